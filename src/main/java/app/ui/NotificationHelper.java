/*
 * Static wrappers that create a Person.Builder, mark a builder as important, and set a
 * notification action's semantic action to none.
 */
package app.ui;

import android.app.Notification;
import android.app.Person;

public abstract class NotificationHelper {
	public static Person.Builder newPersonBuilder() {
		return new Person.Builder();
	}

	public static Person.Builder markImportant(final Person.Builder builder) {
		return builder.setImportant(true);
	}

	public static void clearSemanticAction(final Notification.Action.Builder builder) {
		builder.setSemanticAction(Notification.Action.SEMANTIC_ACTION_NONE);
	}
}
