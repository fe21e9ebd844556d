/*
 * Runnable that reports a call failure to NativeCallActivity with the exception's message,
 * skipping the report once the call is already finished.
 */
package app.ui;

import com.draverio.app.NativeCallActivity;

public final class CallErrorReporter implements Runnable {

	final public int mode;
	final public NativeCallActivity activity;
	final public Exception error;

	public CallErrorReporter(NativeCallActivity activity, Exception error, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.error = error;
	}

	@Override
	public final void run() {
		var error = this.error;
		var activity = this.activity;
		switch (mode) {
		case 0:
			// Only mode 0 clears acceptSent, and it does so even when the call has already
			// finished.
			activity.acceptSent = false;
			if (!activity.isFinished)
				activity.failCall(error.getMessage());
			break;
		default:
			if (!activity.isFinished)
				activity.failCall(error.getMessage());
			break;
		}
	}
}
