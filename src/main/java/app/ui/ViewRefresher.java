/*
 * Runs one of three map actions on an OsmMapView, picked by kind: 0 recentres on the initial
 * coordinates and redraws, 1 passes +1 to zoomBy, and any other value passes -1.
 */
package app.ui;

public final class ViewRefresher implements Runnable {
    public final int kind;
    public final OsmMapView target;

    public ViewRefresher(OsmMapView target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                OsmMapView target = this.target;
                target.latitude = target.initialLatitude;
                target.longitude = target.initialLongitude;
                target.invalidate();
                return;
            case 1:
                this.target.zoomBy(1);
                return;
            default:
                this.target.zoomBy(-1);
                return;
        }
    }
}
