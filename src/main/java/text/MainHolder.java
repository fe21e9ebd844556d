/*
 * The part of the content host that binds one content item to its id on the main screen;
 * AppBridge implements it by handing both to the activity's showItem.
 */
package text;

import ui.ContentItem;

public interface MainHolder {
    void bindItem(ContentItem item, String id);
}
