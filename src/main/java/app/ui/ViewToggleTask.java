/*
 * Shows exactly one of two layouts: mode 0 shows first and hides second, and any other mode does
 * the reverse. The hidden layout is GONE, so it takes no space in the layout.
 */
package app.ui;

public final class ViewToggleTask implements Runnable {

	public final int mode;
	public final android.widget.LinearLayout first;

	public final android.widget.LinearLayout second;

	public ViewToggleTask(android.widget.LinearLayout first, android.widget.LinearLayout second, int mode) {
		this.mode = mode;
		this.first = first;
		this.second = second;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0:
				first.setVisibility(android.view.View.VISIBLE);
				second.setVisibility(android.view.View.GONE);
				break;
			default:
				first.setVisibility(android.view.View.GONE);
				second.setVisibility(android.view.View.VISIBLE);
				break;
		}
	}
}
