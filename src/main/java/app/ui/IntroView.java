/*
 * Draws a static intro screen: a light background, the logo asset cropped to a fixed source
 * rectangle and centred in a 150 by 50 dp box, and a caption 60 dp below centre, all styled
 * through the shared paint.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.draverio.app.IntroActivity;

import java.io.InputStream;

public final class IntroView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public IntroView(IntroActivity a) {
        super(a);
        setContentDescription("WeTalk");
        // Decodes the intro images up front; the decoded bitmaps are not kept.
        try (InputStream bg = a.getAssets().open("intro-background.png"); InputStream lg = a.getAssets().open("intro-logo.png")) { BitmapFactory.Options o = new BitmapFactory.Options(); o.inSampleSize=2; BitmapFactory.decodeStream(bg, null, o); BitmapFactory.decodeStream(lg, null, o); } catch (Exception ignored) {}
    }

    @Override public final void onDraw(Canvas c) {
        c.drawColor(0xFFF5F6F3);
        float d = getResources().getDisplayMetrics().density;
        Bitmap logo=null; try (InputStream s = getContext().getAssets().open("we-talk-logo.png")) { logo = BitmapFactory.decodeStream(s); } catch (Exception ignored) {}
        Paint p = paint;
        if (logo != null) {
            // At density 3 on a 1080 by 1920 view the box is 450 by 150 px, x 315 to 765 and y 885
            // to 1035; each draw decodes its own bitmap and then recycles it.
            float w=150*d,h=50*d; c.drawBitmap(logo,new Rect(609,510,1285,735),new RectF((getWidth()-w)/2,(getHeight()-h)/2,(getWidth()+w)/2,(getHeight()+h)/2),p); logo.recycle();
        }
        p.setColor(0xFF8995A5); p.setTypeface(FontLoader.load(400, getContext(), "web")); p.setTextSize(13*d); p.setTextAlign(Paint.Align.CENTER);
        c.drawText("نجهّز مساحتك…", getWidth()/2f, getHeight()/2f + 60*d, p);
    }

}
