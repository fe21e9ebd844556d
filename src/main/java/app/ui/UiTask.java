/*
 * Packs deferred MainActivity work into a Runnable whose constructor picks the mode and fills three
 * untyped slots plus an int token. One class thereby serves as a request callback, a guarded dialog
 * action, a settings submit, an event post and the builder of the discovery card grid. Most modes
 * first compare token with a counter held by the activity, sessionGeneration or, for the grid,
 * gridGeneration. When that counter has moved on, the work is dropped silently.
 */
package app.ui;

import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draverio.app.MainActivity;
import com.draverio.app.R;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Runs one of several UI tasks for {@link MainActivity}, selected by {@link #mode}.
 * The task-specific values are stored as {@link Object} and cast back in {@link #run()}.
 */
public final class UiTask implements Runnable {
    /** Selects which task {@link #run()} performs. */
    public final int mode;

    public final MainActivity activity;
    /**
     * Generation stamp matched against sessionGeneration in modes 0 to 2 and against gridGeneration
     * in the grid mode; mode 3 instead sends it as the priority value.
     */
    public final int token;
    /**
     * run() casts first, second and extra back to the types its mode expects, so a mismatched
     * object fails with ClassCastException only when the task runs.
     */
    public final Object first;
    public final Object second;
    public final Object extra;

    /**
     * Grid task for the default branch: board receives the cards, meta the result summary, and
     * kind selects which entities are listed.
     */
    public UiTask(MainActivity activity, int token, LinearLayout board, TextView meta, String kind) {
        this.mode = 4; this.activity = activity; this.token = token; this.first = board; this.second = meta; this.extra = kind;
    }

    @Override public final void run() {
        switch (mode) {
            case 3: {
                MainActivity a = activity;
                // Checkbox states are read at run time, not at construction; the MainMenuRunnable
                // with mode 8 receives the reply.
                a.sendRequest("/api/news", MainActivity.jsonOf("op", "source", "id", ((JSONObject) extra).optString("id"), "enabled", ((CheckBox) first).isChecked(), "autoPublish", ((CheckBox) second).isChecked(), "priority", token), new MainMenuRunnable(a, 8));
                break;
            }
            case 2: {
                MainActivity a = activity;
                // Runs the action only if the dialog is still open and neither the session
                // generation nor the signed-in user changed since construction.
                if (((Dialog) first).isShowing() && token == a.sessionGeneration && ((String) extra).equals(a.currentUserId)) {
                    (((UiTask2) second)).run();
                }
                break;
            }
            case 1: {
                MainActivity a = activity;
                Exception error = (Exception) extra;
                JsonCallback3 callback = (JsonCallback3) first;
                JSONObject data = (JSONObject) second;
                // Replies arriving after the activity began closing or after sessionGeneration
                // advanced are discarded before any view is touched.
                if (a.isFinishing() || a.isDestroyed() || token != a.sessionGeneration) break;
                try {
                    // Only a null error reaches callback.onResult2; other errors show their
                    // message, or the localized connection text when the message is null.
                    if (error != null) {
                        if ((error instanceof HttpStatusException) && ((HttpStatusException) error).statusCode == 401) {
                            // Incrementing sessionGeneration before anything else makes every other
                            // task still holding the old token drop out; then session, user data
                            // and cached images are cleared and the sign-in form shown.
                            a.sessionGeneration++;
                            a.resetState();
                            if (a.chooserDialog != null) a.chooserDialog.dismiss();
                            ((WeTalkHelper) a.apiClient.helper).clearSession();
                            a.currentUserId = "";
                            a.currentUser = new JSONObject();
                            a.imageCache.evictAll();
                            a.showAuthForm(false);
                        } else a.showToast(error.getMessage() == null ? a.localize("تعذّر الاتصال، حاول مجددًا", "Connection failed. Retry.", "Connexion impossible. Réessayez.") : error.getMessage());
                    } else callback.onResult2(data);
                } catch (Exception e) {
                    // Exceptions thrown while the callback renders are logged and shown as a toast
                    // rather than escaping run().
                    Log.e("WeTalkUI", "Unable to display native content", e);
                    a.showToast(a.localize("تعذّر عرض المحتوى", "Unable to display content", "Impossible d’afficher le contenu"));
                }
                break;
            }
            case 0: {
                MainActivity a = activity;
                if (token == a.sessionGeneration && ((String) extra).equals(a.currentUserId)) {
                    // Posts only for the same session generation and user, and ignores any failure.
                    try { a.apiClient.post("/api/community", MainActivity.jsonOf("op", "advertEvent", "id", (String) first, "kind", (String) second)); } catch (Exception ignored) {}
                }
                break;
            }
            default: {
                MainActivity a = activity;
                // A newer rebuild request changes gridGeneration, turning this one into a no-op.
                if (token != a.gridGeneration) break;
                LinearLayout board = (LinearLayout) first;
                TextView meta = (TextView) second;
                String kind = (String) extra;
                HashMap<String, JSONObject> cache = a.cache;
                // Empty date texts become -1, meaning no bound; query and location filter are
                // normalized once so every entity is compared in the same form.
                board.removeAllViews(); String q=MapUtils.normalizeText(a.discoveryQuery), loc=MapUtils.normalizeText(a.locationFilter); long eventsFrom=a.fromDate.isEmpty()?-1:MapUtils.parseTimestamp(a.fromDate,false), eventsTo=a.toDate.isEmpty()?-1:MapUtils.parseTimestamp(a.toDate,true);
                // For events, a bound that was typed but parses below zero, or a start after the
                // end, shows a date-range message and leaves the cleared board empty.
                if(kind.equals("event")&&((!a.fromDate.isEmpty()&&eventsFrom<0)||(!a.toDate.isEmpty()&&eventsTo<0)||(eventsFrom>=0&&eventsTo>=0&&eventsFrom>eventsTo))){meta.setText(a.localize("تحقق من نطاق التاريخ","Check the date range","Vérifiez la période"));break;}
                // Distance filtering needs a listing kind, a positive nearbyRadius in km and a
                // cached centre with valid coordinates; top is 1 column at 480 dp wide or less,
                // else 2; h counts unresolved listings and n shown cards.
                JSONObject center=cache.get(a.cacheKey(a.cityFilter)); boolean nearby=kind.equals("listing")&&a.nearbyRadius>0&&center!=null&&MapUtils.isValidCoordinate(center.optDouble("lat",Double.NaN),center.optDouble("lon",Double.NaN)); int top=a.getResources().getConfiguration().screenWidthDp<=480?1:2; LinearLayout row=null; int h=0,n=0;
                // Skips entities of another kind, or whose normalized title plus body lacks the
                // query, or whose meta location lacks the location filter.
                for(int i=0;i<a.getArray("entities").length();i++){JSONObject e=a.getArray("entities").optJSONObject(i); if(e==null||!kind.equals(e.optString("kind")))continue;JSONObject mm=MainActivity.parseMeta(e); if((!q.isEmpty()&&!MapUtils.normalizeText(e.optString("title")+" "+e.optString("body")).contains(q))||(!loc.isEmpty()&&!MapUtils.normalizeText(mm.optString("location")).contains(loc)))continue;
                    // While myGroupsOnly, groups are limited to those the current user owns or is
                    // a member of.
                    if(kind.equals("group")&&a.myGroupsOnly&&!a.currentUserId.equals(e.optString("owner"))&&!a.hasEdge(a.currentUserId,e.optString("id"),"member"))continue;
                    // Since && binds tighter than ||, an event is dropped when it lacks a
                    // parseable date while a bound or upcomingOnly is set, falls outside a set
                    // bound, or is past under upcomingOnly.
                    if(kind.equals("event")){long day=MapUtils.parseTimestamp(mm.optString("date"),false);if((eventsFrom>=0||eventsTo>=0||a.upcomingOnly)&&day<0||eventsFrom>=0&&day<eventsFrom||eventsTo>=0&&day>eventsTo||a.upcomingOnly&&MapUtils.parseTimestamp(mm.optString("date"),true)<System.currentTimeMillis())continue;}
                    // savedOnly requires a saved edge; price bounds from minPrice and
                    // maxPrice are inclusive, and an empty or non-numeric price is dropped,
                    // so with 10 and 50 a price of 50 stays while 50.01 and blank go.
                    if(kind.equals("listing")){boolean saved=a.hasEdge(a.currentUserId,e.optString("id"),"saved");if(a.savedOnly&&!saved)continue;if(!a.minPrice.isEmpty()||!a.maxPrice.isEmpty()){try{String rawPrice=mm.optString("price").trim();if(rawPrice.isEmpty())continue;BigDecimal price=new BigDecimal(rawPrice);if(!a.minPrice.isEmpty()&&price.compareTo(new BigDecimal(a.minPrice))<0||!a.maxPrice.isEmpty()&&price.compareTo(new BigDecimal(a.maxPrice))>0)continue;}catch(NumberFormatException bad){continue;}}}
                    // A listing whose location has no cached valid coordinates is counted in h and
                    // left out.
                    if(nearby){JSONObject place=cache.get(a.cacheKey(mm.optString("location")));if(place==null||!MapUtils.isValidCoordinate(place.optDouble("lat",Double.NaN),place.optDouble("lon",Double.NaN))){h++;continue;}
                        // Great-circle (haversine) distance in km, 12742 being the Earth's
                        // diameter.
                        double lat1=center.optDouble("lat"),lon1=center.optDouble("lon"),lat2=place.optDouble("lat"),lon2=place.optDouble("lon");double distance;
                        // Degrees become radians and hav is clamped to 0..1 against rounding
                        // before the square roots; one degree of latitude gives hav near 0.0000762
                        // and about 111.2 km.
                        if(MapUtils.isValidCoordinate(lat1,lon1)&&MapUtils.isValidCoordinate(lat2,lon2)){double sinLat=Math.pow(Math.sin((lat2-lat1)*0.017453292519943295/2.0),2.0);double cosProduct=Math.cos(lat2*0.017453292519943295)*Math.cos(lat1*0.017453292519943295);double hav=Math.max(0.0,Math.min(1.0,Math.pow(Math.sin((lon2-lon1)*0.017453292519943295/2.0),2.0)*cosProduct+sinLat));distance=Math.atan2(Math.sqrt(hav),Math.sqrt(1.0-hav))*12742.0;}else distance=Double.POSITIVE_INFINITY;
                        // The radius is inclusive: a listing exactly nearbyRadius km away is kept.
                        if(distance>a.nearbyRadius)continue;}
                    // A new row starts every top cards, so in two columns cards 0 and 1 share a
                    // row and card 2 opens the next.
                    if(n%top==0){row=a.createRow();row.setGravity(Gravity.TOP);LinearLayout.LayoutParams rp=new LinearLayout.LayoutParams(-1,-2);rp.bottomMargin=a.dp(8);board.addView(row,rp);}
                    UiTask2 display=new UiTask2(a,kind,e.optString("id"),e,1);
                    
                    LinearLayout card=a.newVerticalLayout(); card.setTag("discovery-card-"+e.optString("id")); GradientDrawable cardShape=a.roundedBackground(a.cardColor,18); cardShape.setStroke(a.dp(1),a.borderColor); card.setBackground(cardShape); card.setClipToOutline(true);
                    // The kind's icon sits centred as a placeholder; with media present the scale
                    // crops and loadAvatar fills the image.
                    ImageView image=new ImageView(a); image.setTag("discovery-cover-"+e.optString("id")); image.setBackgroundColor(a.cardColor2); image.setScaleType(e.optString("media").isEmpty()?ImageView.ScaleType.CENTER:ImageView.ScaleType.CENTER_CROP); image.setImageResource(kind.equals("group")?R.drawable.wt_compass:kind.equals("page")?R.drawable.wt_flag:kind.equals("event")?R.drawable.wt_calendar:R.drawable.wt_store);card.addView(image,new LinearLayout.LayoutParams(-1,a.dp(155)));if(!e.optString("media").isEmpty())a.loadAvatar(image,e.optString("media"));
                    LinearLayout info=a.newVerticalLayout();info.setPadding(a.dp(14),a.dp(12),a.dp(14),a.dp(12));card.addView(info);
                    TextView title=a.createTextView(e.optString("title"),13,a.textColor);title.setTypeface(a.typeface,Typeface.BOLD);title.setMaxLines(2);title.setEllipsize(TextUtils.TruncateAt.END);info.addView(title);
                    TextView description=a.createTextView(e.optString("body"),10,a.mutedColor);description.setMaxLines(2);description.setEllipsize(TextUtils.TruncateAt.END);description.setMinHeight(a.dp(39));info.addView(description);
                    // The detail line shows the date for events, the price for listings and the
                    // category otherwise; a non-empty location becomes a clickable line.
                    String primary=kind.equals("event")?"date":kind.equals("listing")?"price":"category";String valueText=mm.optString(primary);if(!valueText.isEmpty())info.addView(a.createTextView(valueText,9,a.mutedColor));String place=mm.optString("location");if(!place.isEmpty()){TextView location=a.createTextView(place,9,a.accentColor);location.setMaxLines(1);location.setEllipsize(TextUtils.TruncateAt.END);location.setOnClickListener(new ActionClickListener5(4,a,place));info.addView(location);}
                    
                    LinearLayout actions=a.createRow();actions.setPadding(0,a.dp(8),0,0);actions.addView(a.createButton(display,a.localize("عرض","Open","Voir"),false),new LinearLayout.LayoutParams(0,a.dp(34),1));View action=null;
                    // A pending join request outranks membership when the group button label is
                    // chosen.
                    if(kind.equals("group")){String id=e.optString("id");String en,fr,ar;if(a.hasEdge(a.currentUserId,id,"join_request")){en="Requested";fr="Demandé";ar="طلب مُرسل";}else if(a.hasEdge(a.currentUserId,id,"member")){en="Member ✓";fr="Membre ✓";ar="عضو ✓";}else{en="Join";fr="Rejoindre";ar="انضمام";}action=a.createButton(new ActivityRunnable(5,a,id),a.localize(ar,en,fr),true);}
                    else if(kind.equals("page")){boolean following=a.hasEdge(a.currentUserId,e.optString("id"),"follow");action=a.createButton(new ActivityRunnable(6,a,e.optString("id")),a.localize(following?"تتابعها ✓":"متابعة",following?"Following ✓":"Follow",following?"Abonné ✓":"Suivre"),true);}
                    else if(kind.equals("event")){boolean attending=a.hasEdge(a.currentUserId,e.optString("id"),"rsvp");action=a.createButton(new ActivityRunnable(7,a,e.optString("id")),a.localize(attending?"سأحضر ✓":"سأحضر",attending?"Attending ✓":"Attend",attending?"Inscrit ✓":"Participer"),true);}
                    else if(!e.optString("owner").equals(a.currentUserId))action=a.createButton(new SocketEventTask(a,e,1),a.localize("مراسلة","Message","Contacter"),true);
                    // When no action applies, such as a listing the current user owns, Open alone
                    // takes the full row.
                    if(action!=null){LinearLayout.LayoutParams ap=new LinearLayout.LayoutParams(0,a.dp(34),1);ap.setMarginStart(a.dp(6));actions.addView(action,ap);}info.addView(actions);a.addActionButtons(info,e);title.setOnClickListener(new ActionClickListener6(display,0));image.setOnClickListener(new ActionClickListener6(display,1));
                    // In two columns the first card of each row gets an end margin to separate it
                    // from its neighbour.
                    LinearLayout.LayoutParams cp=new LinearLayout.LayoutParams(0,-2,1);if(top==2&&n%2==0)cp.setMarginEnd(a.dp(14));row.addView(card,cp);n++;
                }
                // An odd count in two columns gets a weighted empty filler so the last card keeps
                // half width; when nearby is on, the summary adds city, radius, a distance note
                // and h.
                if(top==2&&n%2==1&&row!=null)row.addView(new View(a),new LinearLayout.LayoutParams(0,1,1));String base=n+" "+a.localize("نتيجة","results","résultats");meta.setText(nearby?base+" · "+center.optString("label",a.cityFilter)+" · "+a.nearbyRadius+" km\n"+a.localize("المسافات تقريبية بين مراكز المدن","Approximate distances between city centers","Distances approximatives entre centres des villes")+(h>0?"\n"+a.localize("عروض دون موقع قابل للتحديد: ","Listings without a resolved location: ","Annonces non localisées : ")+h:""):base);
                // With nothing shown, a no-results line fills the board before visible images are
                // refreshed.
                if(n==0)board.addView(a.createTextView(a.localize("لا توجد نتائج مطابقة","No matching results","Aucun résultat correspondant"),12,a.mutedColor));a.updateVisibleImages();break;
            }
        }
    }

    public UiTask(MainActivity activity, int token, Serializable extra, Object first, Object second, int mode) {
        this.mode = mode; this.activity = activity; this.token = token; this.extra = extra; this.first = first; this.second = second;
    }

    public UiTask(MainActivity activity, Dialog dialog, int pageIndex, String currentUserId, UiTask2 action) {
        this.mode = 2; this.activity = activity; this.first = dialog; this.token = pageIndex; this.extra = currentUserId; this.second = action;
    }

    public UiTask(MainActivity activity, JSONObject item, CheckBox enabled, CheckBox autoPublish, int token) {
        this.mode = 3; this.activity = activity; this.extra = item; this.first = enabled; this.second = autoPublish; this.token = token;
    }
}
