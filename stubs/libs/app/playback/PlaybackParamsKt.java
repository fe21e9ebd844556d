/*
 * Stand-in for Play services' Tasks.forResult (renamed here): the result is not used by callers,
 * so nothing is built.
 */
package app.playback;

public class PlaybackParamsKt {
    public static void B(Object result) {
    }
}
