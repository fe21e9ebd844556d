/*
 * An animated GIF or WebP decoded from downloaded bytes. isAnimated looks only at the file header:
 * every GIF counts, and a WebP counts when its extended header has the animation flag. decode
 * builds the playable drawable off the UI thread and gives null when the bytes cannot be decoded;
 * releases before Android 9 have no animated decoder, so there the first frame is kept as a still
 * image.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.nio.ByteBuffer;

public final class AnimatedImage {
    public final Drawable drawable;

    private AnimatedImage(Drawable drawable) {
        this.drawable = drawable;
    }

    public static boolean isAnimated(byte[] bytes) {
        if (bytes == null || bytes.length < 21) {
            return false;
        }
        if (bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F' && bytes[3] == '8') {
            return true;
        }
        // RIFF....WEBPVP8X, then the flags byte; bit 1 marks an animation.
        return bytes[0] == 'R' && bytes[1] == 'I' && bytes[2] == 'F' && bytes[3] == 'F'
                && bytes[8] == 'W' && bytes[9] == 'E' && bytes[10] == 'B' && bytes[11] == 'P'
                && bytes[12] == 'V' && bytes[13] == 'P' && bytes[14] == '8' && bytes[15] == 'X'
                && (bytes[20] & 0x02) != 0;
    }

    public static AnimatedImage decode(byte[] bytes) {
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                return new AnimatedImage(ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes))));
            }
            Bitmap firstFrame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            return firstFrame == null ? null : new AnimatedImage(new BitmapDrawable(Resources.getSystem(), firstFrame));
        } catch (Exception error) {
            return null;
        }
    }
}
