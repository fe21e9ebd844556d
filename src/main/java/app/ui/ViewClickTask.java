/*
 * Simulates a tap on the stored view by calling performClick, which runs its click listener. A
 * null view is skipped, and all three modes behave the same.
 */
package app.ui;

public final class ViewClickTask implements Runnable {

	public final int mode;
	public final android.view.View view;

	public ViewClickTask(android.view.View view, int mode) {
		this.mode = mode;
		this.view = view;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0:
				android.view.View toolbar = (android.view.View) this.view;
				if (toolbar != null) {
					toolbar.performClick();
				}
				break;
			case 1:
				android.view.View menu = (android.view.View) this.view;
				if (menu != null) {
					menu.performClick();
				}
				break;
			default:
				android.view.View contentView = (android.view.View) this.view;
				if (contentView != null) {
					contentView.performClick();
				}
				break;
		}
	}
}
