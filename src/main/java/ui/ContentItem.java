/*
 * One content item as the content host hands it to the main screen together with its id
 * (MainHolder.bindItem); the screen decides how to show it.
 */
package ui;

public class ContentItem {
}
