/*
 * Starts a place search around a typed city. It checks the input, locks the form, and builds a
 * queue of up to 20 distinct city names: the typed city first, then listing locations from the
 * activity's entities. It hands the queue, a shared index and one-element arrays for the lock,
 * counter and callbacks to a PlaceSearchStep and starts that step at once. The one-element arrays
 * act as mutable cells shared between this task and the step.
 */
package app.ui;

import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.text.TextUtil;

import com.draverio.app.MainActivity;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

import org.json.JSONObject;

public final class CitySearchTask implements Runnable {
  public final EditText cityInput;
  public final MainActivity activity; 
  public final SectionLayout filter; 
  public final Runnable[] callbacks;
  public final Spinner spinner;
  public final String label; 
  public final TextView resultView;
  public final String tag; 
  public final boolean[] searchLock; 
  public final Button[] searchButtons;
  public final int[] searchCounter; 
  public final int[] spinnerValues; 
  public final int limit; 
  public final int mode;
  public CitySearchTask(MainActivity activity, boolean[] searchLock, EditText cityInput, Spinner spinner, Button[] searchButtons, int[] searchCounter, int[] spinnerValues, int mode, String label, int limit, String tag, SectionLayout filter, TextView resultView, Runnable[] callbacks) { this.activity = activity; this.searchLock = searchLock; this.cityInput = cityInput; this.spinner = spinner; this.searchButtons = searchButtons; this.searchCounter = searchCounter; this.spinnerValues = spinnerValues; this.mode = mode; this.label = label; this.limit = limit; this.tag = tag; this.filter = filter; this.resultView = resultView; this.callbacks = callbacks; }
  @Override public final void run() {
    MainActivity activity = this.activity; boolean[] searchLock = this.searchLock; EditText cityInput = this.cityInput; Spinner spinner = this.spinner; Button[] searchButtons = this.searchButtons; int[] searchCounter = this.searchCounter; int[] spinnerValues = this.spinnerValues; int mode = this.mode; String label = this.label; int limit = this.limit; String tag = this.tag; SectionLayout filter = this.filter; TextView resultView = this.resultView; Runnable[] callbacks = this.callbacks;
    // The call ends without disabling anything if a search is already running or the city is
    // shorter than two characters. Otherwise the lock is set and the input, the spinner and the
    // first button are disabled. Names are deduplicated on their MapUtils.normalizeText keys, and
    // the cap of 20 includes the typed city. For example, typing "Rome" when listings are in
    // "Milan", "Milan" and "Turin" gives the queue Rome, Milan, Turin. Each search takes the next
    // value of searchCounter as its id. searchStep is filled in after the step is built, so the
    // step receives a holder that contains itself.
    if(searchLock[0]) { return; } String city = TextUtil.getTrimmedText(cityInput); if(city.length() < 2) { cityInput.setError(activity.localize("أدخل مدينة البحث", "Enter a search city", "Saisissez une ville")); return; } searchLock[0] = true; cityInput.setEnabled(false); spinner.setEnabled(false); searchButtons[0].setEnabled(false); int requestId = ++searchCounter[0]; int radius = spinnerValues[spinner.getSelectedItemPosition()]; AbstractCollection cities = new LinkedHashSet(); HashSet seenCities = new HashSet(); cities.add(city); seenCities.add(MapUtils.normalizeText(city)); for(int index = 0; index < activity.getArray("entities").length() && cities.size() < 20; index++) { JSONObject item = activity.getArray("entities").optJSONObject(index); if(item != null && item.optString("kind").equals("listing")) { String listedCity = MainActivity.parseMeta(item).optString("location").trim(); String key = MapUtils.normalizeText(listedCity); if(!listedCity.isEmpty() && seenCities.add(key)) { cities.add(listedCity); } } } ArrayList cityQueue = new ArrayList(cities); int[] cityIndex = {0}; Runnable[] searchStep = {null}; searchStep[0] = new PlaceSearchStep(activity, mode, requestId, searchCounter, label, limit, tag, filter, cityIndex, cityQueue, searchLock, cityInput, spinner, searchButtons, city, resultView, radius, callbacks, searchStep); searchStep[0].run();
  }
}
