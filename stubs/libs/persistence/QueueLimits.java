/*
 * Stand-in for Firebase datatransport's EventStoreConfig, under this renamed name (library
 * internals, not runnable here): only the members the app calls.
 */
package persistence;

public class QueueLimits {
    public static final QueueLimits DEFAULT = new QueueLimits();

    public long maxStorageSizeInBytes;
    public int maxBlobByteSizePerRow;
    public long maxAgeMs;
}
