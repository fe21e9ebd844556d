/*
 * Loads 256×256 OpenStreetMap tiles through a disk cache in the app cache directory. Each PNG is
 * stored beside a JSON record of its expiry, Cache-Control and validators. Tiles are reused while
 * fresh, revalidated with If-None-Match or If-Modified-Since once stale, and the directory is
 * trimmed when it reaches 96 MiB. The class also builds the views of the place dialog, opens map
 * intents with a web search fallback, and parses several timestamp forms, reading zone-less values
 * as Africa/Casablanca time. cacheLock serialises directory creation, cache writes and trimming,
 * while reads run outside it and rely on the renames in writeFileAtomically.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import app.io.ApiClient;

import com.draverio.app.MainActivity;

import javax.net.ssl.HttpsURLConnection;

/** Map helpers: a size-capped, conditionally revalidated OSM tile cache, the place dialog and date parsing. */
public abstract class MapUtils {
    /**
     * Used for date-only and offset-less timestamps in parseTimestamp.
     */
    public static final java.util.TimeZone casablancaZone = java.util.TimeZone.getTimeZone("Africa/Casablanca");
    /**
     * Held while creating the directory and during the write-then-trim block, so a trim never runs
     * while another thread is writing.
     */
    public static final Object cacheLock = new Object();

    public static Bitmap loadTile(Context context, String tilePath) throws java.io.IOException, org.json.JSONException {
        // Only zoom/x/y digits pass, for example "12/2048/1362", so the path can go straight into
        // both the URL and the file name.
        if (!tilePath.matches("[0-9]{1,2}/[0-9]{1,6}/[0-9]{1,6}")) throw new java.io.IOException("Invalid tile");
        java.io.File dir = new java.io.File(context.getCacheDir(), "wetalk-osm-tiles"); synchronized(cacheLock){ if(!dir.exists() && !dir.mkdirs()) throw new java.io.IOException("Tile cache unavailable"); }
        // "12/2048/1362" becomes "12-2048-1362", giving 12-2048-1362.png and 12-2048-1362.json.
        String key = tilePath.replace('/', '-');
        java.io.File tile = new java.io.File(dir, key + ".png"), meta = new java.io.File(dir, key + ".json");
        // Missing, oversized or malformed metadata leaves old empty, so "until" reads as 0 and no
        // validators are sent.
        org.json.JSONObject old = new org.json.JSONObject(); try { old = new org.json.JSONObject(new String(ApiClient.readBounded(new java.io.FileInputStream(meta), 8192), java.nio.charset.StandardCharsets.UTF_8)); } catch (Exception ignored) {}
        long now = System.currentTimeMillis();
        // This is a fresh cache hit; a cached tile that fails to read or decode is deleted, and
        // the request falls through to the network.
        if (tile.exists() && old.optLong("until") > now) try { return decodeTile(ApiClient.readBounded(new java.io.FileInputStream(tile), 1 << 20)); } catch (Exception ignored) { tile.delete(); }
        HttpsURLConnection c = (HttpsURLConnection) new java.net.URL("https://tile.openstreetmap.org/" + tilePath + ".png").openConnection();
        // The empty Cookie header and disabled redirects mean any 3xx other than 304 ends in the
        // "unavailable" error below.
        c.setInstanceFollowRedirects(false); c.setConnectTimeout(8000); c.setReadTimeout(8000); c.setRequestProperty("User-Agent", "ClientAndroid/4.2 (+https://service.example)"); c.setRequestProperty("Accept", "image/png"); c.setRequestProperty("Cookie", "");
        // Validators are sent only while the PNG exists, because a 304 can only be served from the
        // local copy.
        if (tile.exists() && old.has("etag")) c.setRequestProperty("If-None-Match", old.optString("etag"));
        if (tile.exists() && old.has("modified")) c.setRequestProperty("If-Modified-Since", old.optString("modified"));
        try {
            // A 304 reuses the cached bytes, a 200 reads at most 1 MiB of body, and any other
            // status leaves response null, which throws.
            int code = c.getResponseCode(); byte[] response = code == 304 && tile.exists() ? ApiClient.readBounded(new java.io.FileInputStream(tile), 1 << 20) : code == 200 ? ApiClient.readBounded(c.getInputStream(), 1 << 20) : null;
            // Decoding happens before any write, so a bad image throws and nothing is cached. A
            // 304 without Cache-Control reuses the directive stored with the earlier response.
            if (response == null) throw new java.io.IOException("Map tile unavailable"); Bitmap result = decodeTile(response); String control = c.getHeaderField("Cache-Control"); if (control == null && code == 304) control = old.optString("control", null);
            // With no-store, both files are removed and the image is returned without being
            // cached.
            if (control != null && control.toLowerCase(java.util.Locale.ROOT).contains("no-store")) { tile.delete(); meta.delete(); return result; }
            // The default freshness is 7 days, or 604 800 000 ms.
            long until = now + 7L * 24 * 60 * 60 * 1000; java.util.regex.Matcher age = java.util.regex.Pattern.compile("(?:^|,)\\s*max-age=([0-9]+)", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(control == null ? "" : control);
            // max-age is capped at 31 536 000 s, so max-age=86400 gives now + 86 400 000 ms.
            // Without max-age, a positive Expires value from getExpiration is used; otherwise the
            // 7-day default stays.
            if (age.find()) try { until = now + Math.min(Long.parseLong(age.group(1)), 31536000L) * 1000; } catch (Exception ignored) {} else if (c.getExpiration() > 0) until = c.getExpiration();
            // no-cache keeps the copy but marks it stale at once, so the next load revalidates.
            if (control != null && control.toLowerCase(java.util.Locale.ROOT).contains("no-cache")) until = now;
            // Creates the metadata record to be stored next to the PNG.
            org.json.JSONObject next = new org.json.JSONObject().put("until", until); if (control != null) next.put("control", control); String etag = c.getHeaderField("ETag"), modified = c.getHeaderField("Last-Modified");
            // Validators from the previous record are carried over when the response omits them,
            // which often happens on a 304.
            if (etag != null) next.put("etag", etag); else if (old.has("etag")) next.put("etag", old.optString("etag")); if (modified != null) next.put("modified", modified); else if (old.has("modified")) next.put("modified", old.optString("modified"));
            // Once the cache reaches 96 MiB, delete files in sorted order until it is below 80 MiB.
            synchronized (cacheLock) { writeFileAtomically(dir, tile, response); writeFileAtomically(dir, meta, next.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                // The total counts the .json and .tmp files as well as the PNGs; for example, 100
                // MiB goes down until it falls below 80 MiB. A failed delete leaves the total
                // unchanged, so the loop moves on to the next file.
                java.io.File[] files = dir.listFiles(); long bytes = 0; if (files != null) { for (java.io.File f : files) bytes += f.length(); if (bytes >= 96L << 20) { java.util.Arrays.sort(files, java.util.Comparator.comparingLong(new FileModifiedTimeFunction())); for (java.io.File victim : files) { long length = victim.length(); if (victim.delete()) bytes -= length; if (bytes < (80L << 20)) break; } } } }
            return result;
        } finally { c.disconnect(); }
    }

    /**
     * If the Cairo font cannot be loaded, the button keeps the default typeface; clicks go through
     * RunnableClickListener2 with the given action and 11.
     */
    public static Button createButton(WeTalkHelper job, String label, Runnable action) {
        MainActivity a = (MainActivity) job.target;
        Button b = new Button(a);
        b.setText(label);
        b.setAllCaps(false);
        b.setTextSize(12);
        try { b.setTypeface(Typeface.createFromAsset(a.getAssets(), "Cairo-VF.ttf")); }
        catch (Exception ignored) {}
        b.setTextColor(0xFF087F83);
        b.setOnClickListener(new RunnableClickListener2(action, 11));
        return b;
    }

    /**
     * Returns -1 for null or unparseable input. Accepted forms are 13-digit epoch milliseconds,
     * yyyy-MM-dd, and ISO-like date-times.
     */
    public static long parseTimestamp(String value, boolean end) {
        if (value == null) return -1;
        value = value.trim();
        // Only exactly 13 digits count as epoch milliseconds; other digit runs fall through and
        // return -1.
        if (value.matches("[0-9]{13}")) try { return Long.parseLong(value); } catch (Exception e) { return -1; }
        if (value.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}")) {
            java.util.Date day = parseDate(value, "yyyy-MM-dd", casablancaZone); if (day == null) return -1;
            if (!end) return day.getTime();
            // For a date-only end bound this is the next Casablanca midnight minus 1 ms, which
            // stays correct on days that are not 24 hours long.
            java.util.Calendar calendar = java.util.Calendar.getInstance(casablancaZone, java.util.Locale.ROOT); calendar.setTime(day); calendar.add(java.util.Calendar.DATE, 1); return calendar.getTimeInMillis() - 1;
        }
        // The pattern accepts a date, 'T' or a space, HH:mm, optional seconds with 1–9 fraction
        // digits, and an optional Z, ±hhmm or ±hh:mm.
        java.util.regex.Matcher iso = java.util.regex.Pattern.compile("^([0-9]{4}-[0-9]{2}-[0-9]{2})[T ]([0-9]{2}:[0-9]{2})(?::([0-9]{2})(?:\\.([0-9]{1,9}))?)?(Z|[+-][0-9]{2}:?[0-9]{2})?$").matcher(value);
        if (iso.matches()) {
            // The fraction is padded or cut to milliseconds: ".5" gives "500" and ".123456" gives
            // "123".
            String fraction = iso.group(4) == null ? "000" : (iso.group(4) + "000").substring(0, 3);
            // Z becomes +0000 and "+01:00" becomes "+0100", so the explicit offset decides the
            // instant. Without an offset, Casablanca time applies, and strict parsing turns
            // impossible values such as hour 25 into -1.
            String base = iso.group(1) + "T" + iso.group(2) + ":" + (iso.group(3) == null ? "00" : iso.group(3)) + "." + fraction, offset = iso.group(5); java.util.Date parsed = offset == null ? parseDate(base, "yyyy-MM-dd'T'HH:mm:ss.SSS", casablancaZone) : parseDate(base + (offset.equals("Z") ? "+0000" : offset.replace(":", "")), "yyyy-MM-dd'T'HH:mm:ss.SSSZ", java.util.TimeZone.getTimeZone("UTC")); if (parsed != null) return parsed.getTime();
        }
        return -1;
    }

    /**
     * The bounds-only pass reads the dimensions without allocating pixels, so anything other than
     * 256×256 is rejected before the full decode.
     */
    public static Bitmap decodeTile(byte[] data) throws java.io.IOException { BitmapFactory.Options o = new BitmapFactory.Options(); o.inJustDecodeBounds = true; BitmapFactory.decodeByteArray(data, 0, data.length, o); if (o.outWidth != 256 || o.outHeight != 256) throw new java.io.IOException("Invalid map image"); Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length); if (b == null) throw new java.io.IOException("Invalid map image"); return b; }

    /**
     * For example, density 2.0 and 14 dp give 28 px.
     */
    public static int dpToPx(Context c, int dp) { return Math.round(c.getResources().getDisplayMetrics().density * dp); }

    /**
     * If no app handles the target, a geo: URI is retried as an OpenStreetMap web search on the
     * text before '?', so "geo:1,2?z=3" searches "1,2".
     */
    public static void openMap(WeTalkHelper job, String target) {
        Activity a = (MainActivity) job.target;
        try {
            a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
        } catch (Exception first) {
            if (target.startsWith("geo:")) try {
                String query = target.substring(4).split("\\?", 2)[0];
                a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.openstreetmap.org/search?query=" + Uri.encode(query))));
                return;
            } catch (Exception ignored) {}
            // Reached for non-geo targets and when the web fallback also fails.
            job.showMessage(localize(job, "تعذر فتح الخرائط", "Could not open maps", "Impossible d’ouvrir la carte"));
        }
    }

    /**
     * NFKD splits accented letters into a base letter plus combining marks, which are then removed
     * together with Arabic marks U+064B–U+065F, so "É" becomes "e"; null becomes "".
     */
    public static String normalizeText(String value) {
        String n = java.text.Normalizer.normalize(value == null ? "" : value, java.text.Normalizer.Form.NFKD)
            .replaceAll("[\\u0300-\\u036f\\u064b-\\u065f]", "");
        return n.toLowerCase(java.util.Locale.ROOT).trim();
    }

    /**
     * Non-lenient, and the whole string must be consumed, so trailing text or out-of-range fields
     * give null instead of an exception.
     */
    public static java.util.Date parseDate(String value, String pattern, java.util.TimeZone zone) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(pattern, java.util.Locale.ROOT);
        format.setTimeZone(zone); format.setLenient(false); java.text.ParsePosition position = new java.text.ParsePosition(0);
        java.util.Date date = format.parse(value, position); return date == null || position.getIndex() != value.length() ? null : date;
    }

    /**
     * Blank input returns without a dialog; the title is limited to 160 characters.
     */
    public static void showPlaceDialog(WeTalkHelper job, String raw) {
        MainActivity a = (MainActivity) job.target; if (raw.trim().isEmpty()) return;
        String query = raw.trim(); String label = query.length() > 160 ? query.substring(0, 160) : query;
        String generationUserId = a.currentUserId;
        android.widget.LinearLayout content = new android.widget.LinearLayout(a); content.setOrientation(android.widget.LinearLayout.VERTICAL);
        content.setLayoutDirection(a.languageCode.equals("ar") ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        content.setPadding(dpToPx(a, 14), dpToPx(a, 8), dpToPx(a, 14), dpToPx(a, 8));
        content.setBackgroundColor(a.darkMode ? 0xFF172C2D : 0xFFFFFFFF);
        TextView status = createTextView(job, localize(job, "جارٍ تحديد المكان…", "Resolving place…", "Recherche du lieu…"), 12); content.addView(status);
        android.widget.LinearLayout cards = new android.widget.LinearLayout(a); cards.setOrientation(android.widget.LinearLayout.VERTICAL); content.addView(cards);
        TextView hint = createTextView(job, "", 11); content.addView(hint);
        android.widget.LinearLayout mapHolder = new android.widget.LinearLayout(a); content.addView(mapHolder);
        // These one-element arrays are mutable slots shared by reference among the dialog's
        // callbacks; the coordinates stay NaN until they are filled.
        double[] coordinates = {Double.NaN, Double.NaN}; OsmMapView[] map = {null};
        content.addView(createButton(job, localize(job, "فتح في الخرائط", "Open map", "Ouvrir la carte"), new BitmapPostTask(coordinates, label, job, 21)));
        TextView credit = createTextView(job, "© OpenStreetMap contributors", 11); credit.setTextColor(0xFF087F83); credit.setOnClickListener(new SwitchClickListener(3, job)); content.addView(credit);
        ScrollView scroll = new ScrollView(a); scroll.addView(content);
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(a).setTitle(label).setView(scroll)
            .setNegativeButton(localize(job, "إغلاق", "Close", "Fermer"), null).create();
        // The slot breaks a cycle: the Retry button needs the task, and the task needs the button,
        // so RunnableChain reads retry[0], which is filled only after the button exists.
        Runnable[] retry = {null};
        Button retryButton = createButton(job, localize(job, "إعادة المحاولة", "Retry", "Réessayer"), new RunnableChain(retry, 1));
        content.addView(retryButton);
        retry[0] = new PlaceMapTask(job, a, dialog, retryButton, cards, mapHolder, status, hint, label, generationUserId, coordinates, map);
        // The dismiss handler gets the same map slot that PlaceMapTask receives.
        dialog.setOnDismissListener(new DismissHandler(1, map));
        dialog.show();
        // The first attempt runs right after show, just as pressing Retry would.
        retry[0].run();
    }

    /**
     * Colours follow darkMode, and the first-strong text direction lets mixed Arabic and Latin
     * text take its direction from its content.
     */
    public static TextView createTextView(WeTalkHelper job, String text, int size) { MainActivity a = (MainActivity) job.target; TextView t = new TextView(a); t.setText(text); t.setTextSize(size); t.setTextColor(a.darkMode ? 0xFFEEF5F1 : 0xFF202B3C); try { t.setTypeface(Typeface.createFromAsset(a.getAssets(), "Cairo-VF.ttf")); } catch (Exception ignored) {} t.setPadding(0, dpToPx(a,6),0,dpToPx(a,6)); t.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG); return t; }

    /**
     * "fr" and "en" pick those strings, and any other value falls back to Arabic.
     */
    public static String localize(ActivityHost job, String ar, String en, String fr) { String l = job.getDisplayName(); return l.equals("fr") ? fr : l.equals("en") ? en : ar; }

    /**
     * NaN, infinite and out-of-range values all fail; the bounds ±90 and ±180 are inclusive.
     */
    public static boolean isValidCoordinate(double latitude, double longitude) {
        return !Double.isNaN(latitude) && !Double.isInfinite(latitude) && !Double.isNaN(longitude)
            && !Double.isInfinite(longitude) && Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180;
    }

    /**
     * Writing to a temp file in the same directory and then renaming means readers see either the
     * old or the new content. If the rename fails, the target is deleted and the rename is
     * retried; the finally block removes any temp file left over.
     */
    public static void writeFileAtomically(java.io.File directory, java.io.File target, byte[] data) throws java.io.IOException { java.io.File tmp = java.io.File.createTempFile("tile-", ".tmp", directory); try { try (java.io.FileOutputStream out = new java.io.FileOutputStream(tmp)) { out.write(data); } if (!tmp.renameTo(target)) { target.delete(); if (!tmp.renameTo(target)) throw new java.io.IOException("Tile cache failed"); } } finally { tmp.delete(); } }
}
