/*
 * The event transport's data encoder as the upload backend holds it (TransportAdapter.loadTask):
 * settings is the encoder configuration (object and value encoders, fallback, null handling) that
 * SwitchCallback builds a JsonEncoder from when it writes a batch. Not the app's image loader,
 * which is app.ui.ImageLoadTask.
 */
package app.util2;

public final class ImageLoadTask {
    /**
     * Stored untyped; the backend casts it to EncoderConfig.
     */
    public Object settings;
}
