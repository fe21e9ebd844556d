/*
 * Uploads the picked media and hands the outcome to an UploadResultTask posted through the
 * activity's mainHandler. run passes the URI and its MIME type, as reported by the content
 * resolver, to the API client. Any failure is caught. The posted task carries the request code,
 * flags, dialog and title together with either the reply or the exception.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;

import com.draverio.app.MainActivity;

import org.json.JSONObject;

/** Uploads the picked media and posts the result back to the UI thread. */
public final class UploadTask implements Runnable {
    public final MainActivity activity;
    public final Uri uri;
    public final int requestCode;
    public final Dialog dialog;
    public final String title;
    public final int flags;

    public UploadTask(MainActivity activity, Uri uri, int requestCode, int flags, AlertDialog dialog, String title) {
        this.activity = activity;
        this.uri = uri;
        this.requestCode = requestCode;
        this.flags = flags;
        this.dialog = dialog;
        this.title = title;
    }

    @Override
    public void run() {
        final var activity = this.activity;
        final var uri = this.uri;
        final var requestCode = this.requestCode;
        final var flags = this.flags;
        final var dialog = this.dialog;
        final var title = this.title;
        boolean sharedFlag = MainActivity.sharedFlag;
        // Exactly one of these is filled in when the call returns or throws. Both stay null only
        // if uploadMedia returns null.
        Exception error = null;
        JSONObject uploaded = null;
        try {
            uploaded = activity.apiClient.uploadMedia(activity, uri,
                    activity.getContentResolver().getType(uri));
        } catch (Exception caught) {
            error = caught;
        }
        // Posted in both outcomes, so the result task always runs and must check error before
        // reading uploaded.
        activity.mainHandler.post(new UploadResultTask(activity, requestCode, flags, dialog, title, error, uploaded));
    }
}
