/*
 * Draws a custom square check box in place of the stock CheckBox look, with the shape chosen by
 * variant at construction. Variants 0 and 1 take sizes and the unchecked color from a ThemeHost,
 * and any other variant takes both colors from an AdvertAnalytics host. The host must be of the
 * matching type, or the cast fails when the view is drawn. A checked box is filled and gets a
 * two-stroke tick, and an unchecked box is outlined only.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.CheckBox;

public final class CustomCheckBox extends CheckBox {
  public final int variant; public final Object host; 
  public CustomCheckBox(Object host, Context context, int variant) { super(context); this.variant = variant; this.host = host; }
  /**
   * super.onDraw is never called, so the widget's own button and text are not drawn and only this
   * box appears. A new Paint is built on every draw.
   */
  @Override public final void onDraw(Canvas canvas) { 
    switch (variant) { 
      case 0: {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        AudienceSelector a = (AudienceSelector) host;
        // Variant 0 places the box at a fixed offset of dp(1), dp(4) from the top-left instead of
        // centring it.
        float size = a.dp(17);
        float left = a.dp(1);
        float top = a.dp(4);
        p.setColor(isChecked() ? -16220285 : a.hintColor);
        p.setStyle(isChecked() ? Paint.Style.FILL : Paint.Style.STROKE);
        p.setStrokeWidth(a.dp(1));
        canvas.drawRoundRect(left, top, left + size, top + size, a.dp(3), a.dp(3), p);
        if (isChecked()) {
          p.setColor(-1);
          p.setStyle(Paint.Style.STROKE);
          p.setStrokeWidth(a.dp(2));
          // The tick points are relative to the box corner, all in dp units: down from (3,8) to
          // (6,11), then up to (13,4).
          canvas.drawLine(left + a.dp(3), top + a.dp(8), left + a.dp(6), top + a.dp(11), p);
          canvas.drawLine(left + a.dp(6), top + a.dp(11), left + a.dp(13), top + a.dp(4), p);
        }
        break;
      } 
      case 1: {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        AudienceSelector a = (AudienceSelector) host;
        float size = a.dp(16);
        // Centres the box in the view: if dp(16) returns 32 and the view is 48 by 48, left and top
        // are both 8.
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        p.setColor(isChecked() ? -16220285 : a.hintColor);
        p.setStyle(isChecked() ? Paint.Style.FILL : Paint.Style.STROKE);
        p.setStrokeWidth(a.dp(1));
        canvas.drawRoundRect(left, top, left + size, top + size, a.dp(3), a.dp(3), p);
        if (isChecked()) {
          p.setColor(-1);
          p.setStyle(Paint.Style.STROKE);
          p.setStrokeWidth(a.dp(2));
          canvas.drawLine(left + a.dp(3), top + a.dp(8), left + a.dp(6), top + a.dp(11), p);
          canvas.drawLine(left + a.dp(6), top + a.dp(11), left + a.dp(13), top + a.dp(4), p);
        }
        break;
      } 
      default: {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        HubPanels a = (HubPanels) host;
        float size = a.dp(16);
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        p.setColor(isChecked() ? a.accentColor : a.mutedColor);
        p.setStyle(isChecked() ? Paint.Style.FILL : Paint.Style.STROKE);
        p.setStrokeWidth(a.dp(1));
        canvas.drawRoundRect(left, top, left + size, top + size, a.dp(3), a.dp(3), p);
        if (isChecked()) {
          p.setStyle(Paint.Style.STROKE);
          p.setColor(-1);
          p.setStrokeWidth(a.dp(2));
          canvas.drawLine(left + a.dp(3), top + a.dp(8), left + a.dp(6), top + a.dp(11), p);
          canvas.drawLine(left + a.dp(6), top + a.dp(11), left + a.dp(13), top + a.dp(4), p);
        }
      }
    }
  } }
