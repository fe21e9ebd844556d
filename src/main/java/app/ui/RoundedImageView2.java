/*
 * An ImageView that clips its content to a rounded rectangle inside the padding, and can re-fit
 * its height when its width changes.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.draverio.app.MainActivity;

public final class RoundedImageView2 extends ImageView {
	public final int radius;
	public final MainActivity activity;
	public boolean dirty=false;

	public RoundedImageView2(MainActivity ac,int radius) {
		super(ac);
		activity = ac;
		this.radius = radius;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		// The saved count is restored after drawing, so the clip does not affect later drawing on
		// the same canvas.
		int count = canvas.save();
		Path path = new Path();
		RectF rectF = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		// The radius is converted with dp and capped at half the shorter side, never below zero;
		// with a 24 px radius in a 40 by 30 area, the corner is 15.
		float margin = Math.min(activity.dp(radius), Math.max(0.0F, Math.min(rectF.width(), rectF.height()) / 2.0F));
		path.addRoundRect(rectF, margin, margin, Path.Direction.CW);
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restoreToCount(count);
	}

	@Override
	public final void onSizeChanged(int w,int h,int ow,int oh) {
		super.onSizeChanged(w,h,ow,oh);
		// Refitting happens only when dirty is true, the new width is positive and differs from
		// the old one, and the drawable is a bitmap.
		if(dirty) {
			if(w > 0 && w != ow && getDrawable() instanceof BitmapDrawable) {
				Bitmap bm=((BitmapDrawable)getDrawable()).getBitmap();
				activity.fitImageHeight(this,bm);
			}
		}
	}
}
