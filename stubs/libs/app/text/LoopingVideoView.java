/*
 * Stand-in for a renamed Play services client-connection holder: its errorListener receives
 * connection errors.
 */
package app.text;

public class LoopingVideoView {
    public OnErrorListener errorListener;

    public interface OnErrorListener {
        void onError(Object error);
    }
}
