/*
 * Applies the outcome of an AudienceSelector load. Kind 0 handles the friends, lists and gifs
 * response, and any other kind handles a GIF result. Both first check the token with
 * isRequestCurrent, so results of superseded requests are ignored, and both end by refreshing the
 * selector's labels or status text.
 */
package app.ui;

import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LoadResultTask implements Runnable {
  public final AudienceSelector owner;
  public final Exception error;
  public final int token;
  public final JSONObject result;
  public final int kind;
  public LoadResultTask(AudienceSelector owner, int token, Exception error, JSONObject result, int kind) {
    this.kind = kind;
    this.owner = owner;
    this.token = token;
    this.error = error;
    this.result = result;
  }
  @Override
  public final void run() {
    switch (kind) {
    case 0:
    AudienceSelector selector = this.owner;
    if (selector.isRequestCurrent(this.token)) {
      // Success needs no error, a result and all three arrays. The containers are then cleared for
      // redrawing, the selector is marked loaded and the retry click is removed.
      if (this.error == null && this.result != null) {
        selector.friends = this.result.optJSONArray("friends");
        selector.friendLists = this.result.optJSONArray("lists");
        selector.gifs = this.result.optJSONArray("gifs");
        if (selector.friends != null && selector.friendLists != null && selector.gifs != null) {
        selector.includeContainer.removeAllViews();
        selector.excludeContainer.removeAllViews();
        selector.mentionContainer.removeAllViews();
        ViewGroup gifContainer = selector.gifContainer;
        if (gifContainer != null) {
          gifContainer.removeAllViews();
        }
        selector.friendsLoaded = true;
        selector.loadStatus.setText("");
        selector.loadStatus.setOnClickListener(null);
        } else {
          // A response missing any array leaves empty arrays rather than nulls, marks the load
          // incomplete and offers a retry through ActionClickListener3 kind 1.
          selector.friends = new JSONArray();
          selector.friendLists = new JSONArray();
          selector.gifs = new JSONArray();
          selector.friendsLoaded = false;
          selector.loadStatus.setText(selector.localize("أعد المحاولة لتحميل الأدوات الجديدة", "Retry to load the new tools", "Réessayez pour charger les nouveaux outils"));
          selector.loadStatus.setOnClickListener(new ActionClickListener3(selector, 1));
        }
      } else {
        // A failed request or null result offers a retry through kind 0 instead.
        selector.friendsLoaded = false;
        selector.loadStatus.setText(selector.localize("تعذر تحميل الأصدقاء. يمكنك إعادة المحاولة؛ الخيارات التي لم تغيّرها محفوظة.", "Could not load friends. Retry; unchanged choices will be preserved.", "Impossible de charger les amis. Réessayez ; les choix inchangés sont conservés."));
        selector.loadStatus.setOnClickListener(new ActionClickListener3(selector, 0));
      }
      selector.refreshLabels();
    }
    return;
    
    default:
    final AudienceSelector selector2 = this.owner;
    
    if (selector2.isRequestCurrent(this.token)) {
      // Loading is marked finished before the outcome is checked, so labels refresh even on error.
      selector2.gifLoading = false;
      selector2.refreshLabels();
      
      if (this.error != null) {
        selector2.statusText.setText(this.error.getMessage());
      } else {
        String resultUrl = "";
        if (this.result != null) {
          resultUrl = this.result.optString("url");
        }
        
        // matches needs the whole url to be /api/media/ followed by 1 to 200 letters, digits or
        // hyphens: /api/media/abc-12 passes, /api/media/abc?x fails. Because the pattern needs at
        // least one id character, the default url never matches, and result is non-null whenever
        // mediaType is read.
        boolean urlValid = resultUrl.matches("/api/media/[A-Za-z0-9-]{1,200}");
        boolean isGif = urlValid && "image/gif".equals(this.result.optString("mediaType"));
        
        if (isGif) {
          selector2.statusText.setText("");
          // Only a valid GIF reaches onChange, which receives the whole result object.
          selector2.onChange.accept(this.result);
        } else {
          selector2.statusText.setText(selector2.localize("تعذر تحميل GIF", "Could not load GIF", "Impossible de charger le GIF"));
        }
      }
    }
    return;
    }
  }
}
