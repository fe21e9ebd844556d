/*
 * Runs one of two UI steps, selected by mode, which the constructor used sets. Mode 0 finishes an
 * image load for MainActivity: it drops results for an old page or a destroyed activity and caches
 * the loaded bytes or bitmap. It shows them only if the target view still expects the same media
 * path. Mode 1 handles the AdvertAnalytics image button, starting an image pick through a
 * MediaUrlConsumer unless an upload or host operation is in progress.
 */
package app.ui;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.draverio.app.MainActivity;
import com.draverio.app.R;

import java.util.WeakHashMap;

public final class ImageLoadTask implements Runnable {

    /**
     * 0 for the MainActivity constructor, 1 for the AdvertAnalytics one; in mode 1 the data field
     * holds an AlertDialog array and the bitmap field a String array.
     */
    public final int mode;
    public final Object owner;
    public final Object extra;
    public final int requestId;
    public final String mediaKey;
    public final Object data;
    public final Object bitmap;
    public final ImageView imageView;

    public ImageLoadTask(MainActivity owner, ImageView imageView, int requestId, AnimatedImage extra, String mediaKey, byte[] data, Bitmap bitmap) {
        mode = 0;
        this.owner=owner;
        this.imageView=imageView;
        this.requestId=requestId;
        this.extra=extra;
        this.mediaKey=mediaKey;
        this.data=data;
        this.bitmap=bitmap;
    }

    @Override
    public final void run() {
        switch(mode){
            case 0: {//MainActivity
                MainActivity activity2 = (MainActivity) this.owner;
                ImageView iv = imageView;
                int n = requestId;
                AnimatedImage image = (AnimatedImage) extra;
                String mediaPath = mediaKey;
                byte[] bytes = (byte[]) data;
                Bitmap bitmap = (Bitmap) this.bitmap;
                WeakHashMap<ImageView, String> vr = activity2.viewRefs;
                WeakHashMap<ImageView, String> av = activity2.animatedViews;
                // Removed before any early return, so the view leaves activeViews whatever the
                // outcome.
                activity2.activeViews.remove(iv);
                // A result whose requestId no longer equals sessionGeneration belongs to an earlier
                // session and is dropped without caching.
                if (n != activity2.sessionGeneration || activity2.isDestroyed()) {
                    return;
                }
                if (image != null) {
                    // Caching happens before the view checks, so the bytes stay available even
                    // when the view has since been reused for another path.
                    activity2.bitmapCache.put(mediaPath, bytes);
                    // A recycled view carries a different media path tag; the animated case also
                    // requires the view to still be attached.
                    if (!mediaPath.equals(iv.getTag(R.id.wetalk_media_path)) || !mediaPath.equals(av.get(iv)) || !iv.isAttachedToWindow()) {
                        return;
                    }
                    activity2.showImage(iv, image);
                } else {
                    // With neither an animated image nor a bitmap, nothing is cached or shown.
                    if (bitmap == null) {
                        return;
                    }
                    activity2.imageCache.put(mediaPath, bitmap);
                    if (!mediaPath.equals(iv.getTag(R.id.wetalk_media_path)) || !mediaPath.equals(av.get(iv))) {
                        return;
                    }
                    iv.setImageBitmap(bitmap);
                    activity2.fitImageHeight(iv, bitmap);
                }
                // Reached only when the view actually displays mediaPath, so viewRefs records what
                // each view shows.
                vr.put(iv, mediaPath);
                return;
            }
            default: {//AdvertAnalytics
                HubPanels a = (HubPanels)owner;
                TextView TextView = (TextView)extra;
                int i = requestId;
                String ph = mediaKey;
                AlertDialog[] iv2 = (AlertDialog[])data;
                String[]ph2=(String[])bitmap;
                ImageView iv = imageView;
                WeTalkHelper whp = a.host;
                // Both the panel's own saving flag and the host's busy state must be clear before
                // another pick can start.
                if (!a.saving && !whp.isBusy()) {
                    TextView.setText("");
                    MediaUrlConsumer sph = new MediaUrlConsumer(i,a,iv,TextView,ph,iv2,ph2);
                    MainActivity activity = (MainActivity)whp.target;
                    activity.pickImage(sph);
                }
                else{
                    TextView.setText(a.localize("انتظر اكتمال رفع الصورة","Wait for the image upload to finish","Attendez la fin du téléversement de l’image"));
                }
                return;
            }
        }
    }

    public ImageLoadTask(int requestId, HubPanels owner, ImageView imageView, TextView TextView, String ph, AlertDialog[] iv, String[] ph2) {
        mode = 1;
        this.owner=owner;
        this.extra=TextView;
        this.requestId=requestId;
        this.mediaKey=ph;
        this.data=iv;
        this.bitmap=ph2;
        this.imageView=imageView;
    }
}
