/*
 * Stand-in for play-services-stats' WakeLock (renamed): a counted hold under lock, named by tag.
 */
package app.power;

public class WakeLockHandle {
    public final Object lock = new Object();
    public String tag;
    public int count;

    public boolean isHeld() {
        synchronized (lock) {
            return count > 0;
        }
    }

    public void release() {
        synchronized (lock) {
            if (count > 0) {
                count--;
            }
        }
    }

    public void finishRelease() {
        synchronized (lock) {
            count = 0;
        }
    }
}
