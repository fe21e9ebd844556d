/*
 * Background drawable that paints a solid color and then a bitmap scaled to cover its bounds, plus
 * a static helper that restyles every plain Button in a view tree. Mode 0 wraps a bitmap it is
 * given and biases the crop toward the top. Mode 1 loads a bundled asset itself and centers it.
 * Both modes share one Paint, whose alpha and color filter are set through the Drawable callbacks.
 */
package app.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import com.draverio.app.MainActivity;

import java.io.InputStream;

public final class BackgroundDrawable extends Drawable {
    public final int mode;
    public final Bitmap image;
    public final Paint paint = new Paint(3);

    /**
     * Mode 1 loads the intro image once. A missing or undecodable asset leaves image null, and
     * draw then paints only the fill color.
     */
    public BackgroundDrawable(MainActivity activity) {
        this.mode = 1;

        Bitmap bitmap = null;

        // Try-with-resources closes the asset stream even when decoding throws.
        try (InputStream stream = activity.getAssets().open("intro-background.png")) {
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (Exception ignore) {
        }

        this.image = bitmap;
    }

    public BackgroundDrawable(Bitmap bitmap) {
        this.mode = 0;
        this.image = bitmap;
    }

    /**
     * Walks the whole tree depth-first, so one call on a root styles buttons in every nested
     * layout.
     */
    public static void styleButtons(View view) {
        // CompoundButton subclasses, such as check boxes and switches, are excluded so they keep
        // their own backgrounds.
        if (view instanceof Button && !(view instanceof CompoundButton)) {
            Button button = (Button)view;
            float density = button.getResources().getDisplayMetrics().density;
            // A button tagged auth-submit gets the three-stop gradient, its own ripple color and
            // 3dp of elevation with no border. All other buttons get a two-stop gradient, a border
            // and no elevation.
            boolean auth = "auth-submit".equals(button.getTag());
            GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                auth ?
                    new int[]{-15684708, -16284022, -16294042}
                    : new int[]{-525318, -1181964}
            );
            gd.setCornerRadius(16.0F * density);
            if (!auth) {
                // The border is one dp wide but never below one pixel, so screens with density
                // under 1 still show it.
                gd.setStroke((int)Math.max(1.0F, density), -2364698);
            }

            RippleDrawable ripple = new RippleDrawable(ColorStateList.valueOf(auth ? 905969663 : 570918538), gd, null);
            button.setBackground(ripple);
            button.setElevation(auth ? density * 3.0F : 0.0F);

            // In the pressed state the button shrinks to 97.5 percent in 100 ms; any other state
            // returns it to full size in 150 ms.
            StateListAnimator anim = new StateListAnimator();

            AnimatorSet pressed = new AnimatorSet();
            pressed.playTogether(
                ObjectAnimator.ofFloat(button, "scaleX", 0.975F),
                ObjectAnimator.ofFloat(button, "scaleY", 0.975F)
            );
            pressed.setDuration(100L);

            AnimatorSet released = new AnimatorSet();
            released.playTogether(
                ObjectAnimator.ofFloat(button, "scaleX", 1.0F),
                ObjectAnimator.ofFloat(button, "scaleY", 1.0F)
            );
            released.setDuration(150L);

            anim.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
            // The empty state set matches every state, so it has to be added after the pressed
            // entry, because the animator uses the first entry that matches.
            anim.addState(new int[]{}, released);
            button.setStateListAnimator(anim);
        }

        if (view instanceof ViewGroup) {
            for(int i = 0; i < ((ViewGroup)view).getChildCount(); ++i) {
                styleButtons(((ViewGroup)view).getChildAt(i));
            }
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        switch (this.mode) {
            case 0:
                Rect bounds = this.getBounds();
                Paint p = this.paint;
                // The bounds are filled first, so the base color shows behind transparent pixels
                // and when image is null.
                int alpha = p.getAlpha();
                p.setColor(-16221065);
                p.setAlpha(alpha);
                canvas.drawRect(bounds, p);
                Bitmap img = this.image;
                if (img == null) {
                    return;
                }

                // Taking the larger ratio scales the image to cover the bounds fully, cropping the
                // overflow on one axis.
                float scale = Math.max((float)bounds.width() / img.getWidth(), (float)bounds.height() / img.getHeight());
                float width = (float)img.getWidth() * scale;
                float height = (float)img.getHeight() * scale;
                float left = (float)bounds.left;
                float x = left + ((float)bounds.width() - width) / 2.0F;
                float top = (float)bounds.top;
                // Horizontal overflow is split evenly, but only 14 percent of the vertical
                // overflow is cut from the top. Example: bounds of 2000 by 1000 with a 1000 by
                // 1000 image give scale 2, x offset 0 and y offset -140, so 140 px are cropped
                // above and 860 below.
                float y = top + ((float)bounds.height() - height) * 0.14F;
                canvas.drawBitmap(img, null, new RectF(x, y, x + width, y + height), p);
            return;
            default:
                Rect area = this.getBounds();
                // drawColor fills the canvas's whole clip area, not just the bounds.
                canvas.drawColor(-16220285);
                Bitmap bitmap = this.image;
                if (bitmap == null) {
                    return;
                }

                // Same cover scaling as mode 0, but centered on both axes, so the overflow is
                // cropped equally on each side.
                float fitScale = Math.max((float)area.width() / (float)bitmap.getWidth(), (float)area.height() / (float)bitmap.getHeight());
                float halfWidth = (float)bitmap.getWidth() * fitScale / 2.0F;
                float halfHeight = fitScale * (float)bitmap.getHeight() / 2.0F;
                canvas.drawBitmap(bitmap, null, new RectF((float)area.centerX() - halfWidth, (float)area.centerY() - halfHeight, (float)area.centerX() + halfWidth, (float)area.centerY() + halfHeight), this.paint);
        }
    }

    @Override
    public final int getOpacity() {
        switch (this.mode) {
            case 0:
                // Both modes report the same opacity constant whatever the image or alpha.
                return -1;
            default:
                return -1;
        }
    }

    @Override
    public final void setAlpha(int alpha) {
        switch (this.mode) {
            case 0:
                this.paint.setAlpha(alpha);
                return;
            default:
                this.paint.setAlpha(alpha);
                // Only mode 1 requests a redraw after the change. In mode 0 the new alpha or
                // filter appears on the next draw.
                this.invalidateSelf();
        }
    }

    @Override
    public final void setColorFilter(ColorFilter filter) {
        switch (this.mode) {
            case 0:
                this.paint.setColorFilter(filter);
                return;
            default:
                this.paint.setColorFilter(filter);
                this.invalidateSelf();
        }
    }
}
