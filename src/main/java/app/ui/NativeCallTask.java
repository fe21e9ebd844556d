/*
 * Runnable that reports a failed call for the stored id to the call activity; both kinds do the
 * same thing.
 */
package app.ui;

import com.draverio.app.NativeCallActivity;

public final class NativeCallTask implements Runnable {
  public final int kind;
  public final SdpObserverBase owner;
  public final String id;

  public NativeCallTask(SdpObserverBase owner, String id, int kind) {
    this.kind = kind;
    this.owner = owner;
    this.id = id;
  }
  @Override
  public final void run() {
    switch (kind) {
      case 0:
        ((NativeCallActivity) owner.host).failCall(id);
        break;
      default:
        ((NativeCallActivity) owner.host).failCall(id);
    }
  }
}
