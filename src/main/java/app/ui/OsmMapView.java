/*
 * Draws a pannable map from square tiles of 256 dp in the Web Mercator projection, with a pin at
 * the starting coordinate. onDraw works out which tile keys cover the view, draws the cached
 * bitmaps, and queues each missing key once on a two-thread executor. The pending and failed sets
 * keep a key from being queued again, and after each draw the cache is trimmed to the visible set.
 * Touch drags move the centre latitude and longitude, and zoomBy changes the level and empties the
 * cache.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

// OpenStreetMap map view: tile-based, panning, pin marker.
public final class OsmMapView extends View {
  private static final int TILE = 256;

  /**
   * Set on detach, and checked before drawing, queueing tiles or handling touches.
   */
  public volatile boolean destroyed;
  public float downX;
  public float downY;
  public double startX;
  public double startY;
  public int zoom = 12;
  public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final ExecutorService executor = Executors.newFixedThreadPool(2);
  public final HashMap<String, Bitmap> tileCache = new HashMap<>();
  public final HashSet<String> pending = new HashSet<>();
  public final HashSet<String> failed = new HashSet<>();
  /**
   * A new set replaces this on each draw; being volatile, other threads always see the latest
   * visible keys.
   */
  public volatile Set<String> visibleKeys = Collections.emptySet();
  public double latitude;
  public final double initialLatitude;
  public double longitude;
  public final double initialLongitude;
  public final BitmapPostTask tileSource;
  public final int tileSize;

  public OsmMapView(Context context, double latitude, double longitude, BitmapPostTask tileSource) {
    super(context);
    this.latitude = latitude;
    this.initialLatitude = latitude;
    this.longitude = longitude;
    this.initialLongitude = longitude;
    this.tileSource = tileSource;
    tileSize = MapUtils.dpToPx(context, TILE);
    setContentDescription("OpenStreetMap");
    setFocusable(true);
  }

  public final double lonToPixelX(double lon) {
    // Global pixel x at the current zoom. For example, zoom 12 and lon 0 give 0.5 × 4096 tiles ×
    // tileSize.
    return (lon + 180.0) / 360.0 * (1 << zoom) * tileSize;
  }

  public final double latToPixelY(double lat) {
    // Latitude is clamped to ±85.05112878, the edge of the Mercator square, so tan and log stay
    // finite; the equator maps to half the world height.
    double rad = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat)));
    return (1.0 - Math.log(Math.tan(rad) + 1.0 / Math.cos(rad)) / Math.PI) / 2.0
        * (1 << zoom) * tileSize;
  }

  public final void zoomBy(int delta) {
    // Zoom stays between 5 and 17. Failed keys are forgotten so those tiles can be tried again.
    zoom = Math.max(5, Math.min(17, zoom + delta));
    failed.clear();
    tileCache.clear();
    invalidate();
  }

  @Override
  public final void onDetachedFromWindow() {
    destroyed = true;
    // shutdownNow interrupts running tile jobs and rejects new ones; onDraw handles a rejection by
    // removing the key from pending.
    executor.shutdownNow();
    tileCache.clear();
    super.onDetachedFromWindow();
  }

  @Override
  public final void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawColor(0xFFE6ECE8);
    if (destroyed || getWidth() == 0 || getHeight() == 0) {
      return;
    }
    // left and top are the global pixel coordinates of the view's top-left corner, with the centre
    // coordinate at the middle of the view.
    double left = lonToPixelX(longitude) - getWidth() / 2.0;
    double top = latToPixelY(latitude) - getHeight() / 2.0;
    int maxTile = 1 << zoom;
    int firstX = (int) Math.floor(left / tileSize);
    int lastX = (int) Math.floor((left + getWidth() - 1) / tileSize);
    // Rows are clamped to the world but columns are not, so a column can be negative or past the
    // edge and is wrapped below.
    int firstY = Math.max(0, (int) Math.floor(top / tileSize));
    int lastY = Math.min(maxTile - 1, (int) Math.floor((top + getHeight() - 1) / tileSize));
    HashSet<String> needed = new HashSet<>();
    for (int x = firstX; x <= lastX; x++) {
      for (int y = firstY; y <= lastY; y++) {
        // floorMod wraps columns, so the map repeats sideways; at zoom 12, column -1 becomes 4095.
        needed.add(zoom + "/" + Math.floorMod(x, maxTile) + "/" + y);
      }
    }
    visibleKeys = needed;
    for (int x = firstX; x <= lastX; x++) {
      for (int y = firstY; y <= lastY; y++) {
        String key = zoom + "/" + Math.floorMod(x, maxTile) + "/" + y;
        Bitmap bitmap = tileCache.get(key);
        float drawX = (float) (x * tileSize - left);
        float drawY = (float) (y * tileSize - top);
        if (bitmap != null) {
          canvas.drawBitmap(
              bitmap, null,
              new RectF(drawX, drawY, drawX + tileSize, drawY + tileSize), paint);
        } else if (!destroyed && !pending.contains(key) && !failed.contains(key)) {
          pending.add(key);
          try {
            executor.execute(new TaskRunner(this, key, 8));
          } catch (RejectedExecutionException ignored) {
            pending.remove(key);
          }
        }
      }
    }
    // Pin marker at the original coordinate, with horizontal wrap-around.
    double markerX = lonToPixelX(initialLongitude) - left;
    // The marker is shifted by whole world widths until it lies within half a world of the view
    // centre, so it is drawn on the copy nearest the view.
    double world = (double) maxTile * tileSize;
    while (markerX - getWidth() / 2.0 > world / 2.0) {
      markerX -= world;
    }
    while (markerX - getWidth() / 2.0 < -world / 2.0) {
      markerX += world;
    }
    double markerY = latToPixelY(initialLatitude) - top;
    paint.setColor(0xFF087F83);
    canvas.drawCircle((float) markerX, (float) markerY, MapUtils.dpToPx(getContext(), 9), paint);
    paint.setColor(0xFFFFFFFF);
    canvas.drawCircle((float) markerX, (float) markerY, MapUtils.dpToPx(getContext(), 4), paint);
    // Drops cached bitmaps that are no longer visible, so the cache holds only the tiles in the
    // current view.
    tileCache.keySet().retainAll(needed);
  }

  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    if (destroyed) {
      return false;
    }
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      // Stops the parent from taking the drag as its own scroll, then records the finger position
      // and the centre pixel at touch-down.
      getParent().requestDisallowInterceptTouchEvent(true);
      downX = event.getX();
      downY = event.getY();
      startX = lonToPixelX(longitude);
      startY = latToPixelY(latitude);
      return true;
    }
    if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
      double world = (double) (1 << zoom) * tileSize;
      double x = startX + downX - event.getX();
      // The new centre is the start pixel moved against the finger. y is clamped to the world, and
      // x wraps to give a longitude in [-180, 180).
      double y = Math.max(0, Math.min(world, startY + downY - event.getY()));
      longitude = ((x % world) + world) % world / world * 360.0 - 180.0;
      // The inverse Mercator formula turns the pixel y back into a latitude.
      latitude = Math.toDegrees(
          Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
      invalidate();
      return true;
    }
    if (event.getActionMasked() == MotionEvent.ACTION_UP
        || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
      getParent().requestDisallowInterceptTouchEvent(false);
      if (event.getActionMasked() == MotionEvent.ACTION_UP) {
        // Every ACTION_UP reports a click, even after a drag; a cancel only releases the parent.
        super.performClick();
      }
      return true;
    }
    return super.onTouchEvent(event);
  }

  @Override
  public final boolean performClick() {
    super.performClick();
    return true;
  }
}
