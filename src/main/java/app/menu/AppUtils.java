/*
 * Shared static helpers for a chat client. They build and theme settings screens in code, localize
 * call-screen text for Arabic, French and English, and normalize digits and locales to Latin
 * numerals. They also write tagged, length-prefixed fields into a Parcel, read a stream fully into
 * a byte array, turn a status into a task result, and assemble Component descriptors. UI builders
 * cast the helper's target to MainActivity and read its languageCode and currentUserId, so they
 * must run while that activity is live. isTraceEnabled caches reflected trace state in the two
 * static fields.
 */
package app.menu;

import app.ui.ActionClickListener2;
import app.ui.FontLoader;
import app.ui.MultiCallback;
import app.ui.ActionRunnable2;
import app.ui.RequestHandler;
import app.ui.SwitchCallback;
import app.ui.WeTalkHelper;

import app.util2.LibraryVersion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Trace;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.draverio.app.MainActivity;
import com.draverio.app.R;
import com.draverio.app.WeTalkApplication;

import components.Component;
import components.Dependency;
import components.ProfileClickListener;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import apierrors.ApiException;
import apierrors.PlainException;

import streams.StreamSource;

import failures.ErrorResult;
import codes.ErrorCode;

import jvm.ArgChecker;
import jvm.ClassReference;

import reflect.KClass;

import messaging.BundleFactory;

import tasks.TaskCompletion;

public abstract class AppUtils {
  /**
   * Cached value of the reflected TRACE_TAG_APP constant, filled by isTraceEnabled on its first
   * reflective call and passed to isTagEnabledMethod afterwards.
   */
  public static long traceTagApp;
  /**
   * Reflected Trace.isTagEnabled, cached by isTraceEnabled; while it is null, isTraceEnabled first
   * tries the direct Trace.isEnabled call.
   */
  public static Method isTagEnabledMethod;

  public static void deliverResult(final Status status, final Parcelable result, final TaskCompletion completion) {
    // A b value of zero or less counts as success and hands over the result; any positive value
    // becomes a failure, and a non-null d selects ApiException over PlainException.
    if (status.b <= 0) {
      completion.setResult(result);
    } else if (status.d != null) {
      completion.setException(new ApiException(status));
    } else {
      completion.setException(new PlainException(status));
    }
  }

  public static GradientDrawable roundedBackground(final View view, final int color, final int radiusDp) {
    final GradientDrawable drawable = new GradientDrawable();
    drawable.setColor(color);
    // The radius is given in dp and converted with the view's display density, so 10 dp on a
    // density of 3.0 gives a 30 px corner.
    drawable.setCornerRadius(dpToPx(view, radiusDp));
    return drawable;
  }

  public static TextView createText(final Activity activity, final String value, final int sp, final int color, final int weight) {
    final TextView label = new TextView(activity);
    label.setText(value);
    label.setTextSize(sp);
    label.setTextColor(color);
    // Weight is passed straight to FontLoader with the "inter" family; callers such as
    // buildSettingsHeader override the typeface afterwards when they need another family.
    label.setTypeface(FontLoader.load(weight, activity, "inter"));
    label.setIncludeFontPadding(false);
    // FIRST_STRONG lets mixed Arabic and Latin strings take their direction from their first
    // strong character rather than from the layout.
    label.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG);
    return label;
  }

  public static String localize(String locale, final String arabic, final String english) {
    // Arabic text is supplied by the caller, while French comes from the table below keyed on the
    // exact English string. A locale of null throws here.
    if (locale.equals("ar")) return arabic;
    if (locale.equals("fr")) {
      // Keys must match the English argument character for character, including the single
      // ellipsis character and the trailing " · " in "Connected · ". Any English string not
      // listed, like every locale other than "ar" and "fr", falls back to the English text.
      switch (english) {
        case "Connecting…": return "Connexion…";
        case "Video call": return "Appel vidéo";
        case "Voice call": return "Appel audio";
        case "Accept": return "Accepter";
        case "Decline": return "Refuser";
        case "Incoming video call": return "Appel vidéo entrant";
        case "Incoming voice call": return "Appel audio entrant";
        case "Close": return "Fermer";
        case "Unmute": return "Activer le micro";
        case "Mute": return "Couper le micro";
        case "Switch": return "Changer";
        case "Speaker": return "Haut-parleur";
        case "End": return "Raccrocher";
        case "Connected": return "Connecté";
        case "Connecting media…": return "Connexion du son…";
        case "Connected · ": return "Connecté · ";
        case "Camera": return "Caméra";
        case "Audio check": return "Vérifier le son";
        case "Use the phone volume keys. Diagnostics contain no audio recordings.":
          return "Utilisez les touches de volume. Le diagnostic ne contient aucun enregistrement audio.";
        case "Copy diagnostics": return "Copier le diagnostic";
        case "Diagnostics copied, without messages or passwords":
          return "Diagnostic copié, sans messages ni mots de passe";
        case "Ongoing call": return "Appel en cours";
        case "Ongoing call — microphone in use":
          return "Appel en cours — microphone utilisé";
        case "Call unavailable": return "Appel indisponible";
        case "Call failed": return "Échec de l’appel";
        case "Network connection failed": return "Échec de la connexion réseau";
        case "Call ended": return "Appel terminé";
        case "The call was not answered": return "L’appel est resté sans réponse";
        case "Waiting for the other person to accept…": return "En attente de réponse…";
        case "Unable to prepare call: ": return "Impossible de préparer l’appel : ";
        case "Calls need microphone permission; video also needs camera permission":
          return "Les appels nécessitent le microphone et la vidéo nécessite la caméra";
        case "No camera available": return "Aucune caméra disponible";
        case "Preparing call…": return "Préparation de l’appel…";
        case "WeTalk member": return "Membre Parlio";
        case "Camera and microphone stay off until you accept":
          return "La caméra et le microphone restent désactivés avant votre acceptation";
        case "Sign in first": return "Connectez-vous d’abord";
        default: return english;
      }
    }
    return english;
  }

  public static byte[] readAllBytes(final StreamSource source) throws IOException {
    // Caps the array at the largest size the code treats as allocatable; reaching it stops the
    // loop and triggers the overflow check after it.
    final int MAX_BUFFER_SIZE = Integer.MAX_VALUE - 8;
    final ArrayDeque<byte[]> buffers = new ArrayDeque<>(20);

    // highestOneBit(0) is 0, so this always yields min(8192, max(128, 0)) = 128 bytes for the
    // first buffer.
    int bufferSize = Math.min(8192, Math.max(128, Integer.highestOneBit(0) * 2));
    int total = 0;
    while (total < MAX_BUFFER_SIZE) {
      final int chunkSize = Math.min(bufferSize, MAX_BUFFER_SIZE - total);
      final byte[] buffer = new byte[chunkSize];
      // The buffer is queued before it is filled, so an end of stream can leave a partly filled or
      // empty last buffer; concatBuffers trims to total.
      buffers.add(buffer);
      int offset = 0;
      while (offset < chunkSize) {
        final int read = source.read(buffer, offset, chunkSize - offset);
        if (read == -1) {
          // End of stream returns at once with the exact byte count read so far; for example, 50
          // bytes gives one 128-byte buffer trimmed to 50.
          return concatBuffers(buffers, total);
        }
        offset += read;
        total += read;
      }
      // Grow the next buffer, saturating at the int range.
      final long next = (long) bufferSize * (bufferSize < 4096 ? 4 : 2);
      if (next > Integer.MAX_VALUE) {
        bufferSize = Integer.MAX_VALUE;
      } else if (next < Integer.MIN_VALUE) {
        bufferSize = Integer.MIN_VALUE;
      } else {
        bufferSize = (int) next;
      }
    }

    // After exactly MAX_BUFFER_SIZE bytes, one extra read tells a stream that ended on the limit
    // apart from one that is larger than any array can hold.
    if (source.read() != -1) {
      throw new OutOfMemoryError("input is too large to fit in a byte array");
    }
    return concatBuffers(buffers, MAX_BUFFER_SIZE);
  }

  public static String normalizeLanguage(final String language) {
    // Only "ar", "en" and "fr" pass through; anything else, including null or a different case
    // such as "EN", becomes "ar".
    return Arrays.asList("ar", "en", "fr").contains(language) ? language : "ar";
  }

  public static void writeBundle(Parcel parcel, int token, Bundle bundle) {
    // A null value writes nothing at all, not even a header, so the field is simply absent from
    // the parcel. The same rule holds for every write method below.
    if (bundle == null) {
      return;
    }

    int startPosition = writeHeader(parcel, token);
    parcel.writeBundle(bundle);
    finishHeader(parcel, startPosition);
  }

  public static void writeByteArray(Parcel parcel, int token, byte[] value) {
    if (value == null) {
      return;
    }

    int startPosition = writeHeader(parcel, token);
    parcel.writeByteArray(value);
    finishHeader(parcel, startPosition);
  }

  public static void writeParcelable(Parcel parcel, int token, Parcelable value, int flags) {
    if (value == null) {
      return;
    }

    int startPosition = writeHeader(parcel, token);
    value.writeToParcel(parcel, flags);
    finishHeader(parcel, startPosition);
  }

  public static void writeString(Parcel parcel, int token, String value) {
    if (value == null) {
      return;
    }

    int startPosition = writeHeader(parcel, token);
    parcel.writeString(value);
    finishHeader(parcel, startPosition);
  }

  public static void writeParcelableArray(Parcel parcel, int token, Parcelable[] values, int flags) {
    if (values == null) {
      return;
    }

    int startPosition = writeHeader(parcel, token);

    int length = values.length;
    parcel.writeInt(length);
    for (int i = 0; i < length; i++) {
      Parcelable value = values[i];
      if (value == null) {
        parcel.writeInt(0);
      } else {
        int parcelableSizePosition = parcel.dataPosition();
        // A placeholder int is written first and later overwritten with the element's byte length;
        // an element writing 12 bytes ends with 12 in this slot.
        parcel.writeInt(1);
        int parcelableStartPosition = parcel.dataPosition();
        value.writeToParcel(parcel, flags);
        int parcelableEndPosition = parcel.dataPosition();
        // Rewinding to patch the size and then restoring the end position keeps the next element
        // written after this one, not over it.
        parcel.setDataPosition(parcelableSizePosition);
        parcel.writeInt(parcelableEndPosition - parcelableStartPosition);
        parcel.setDataPosition(parcelableEndPosition);
      }
    }

    finishHeader(parcel, startPosition);
  }

  public static void writeParcelableList(Parcel parcel, int token, List<? extends Parcelable> list) {
    if (list == null) {
      return;
    }

    int startPosition = writeHeader(parcel, token);

    int size = list.size();
    parcel.writeInt(size);
    for (int i = 0; i < size; i++) {
      Parcelable value = list.get(i);
      if (value == null) {
        parcel.writeInt(0);
      } else {
        int parcelableSizePosition = parcel.dataPosition();
        parcel.writeInt(1);
        int parcelableStartPosition = parcel.dataPosition();
        // List elements are always written with flags 0, unlike writeParcelableArray, which
        // forwards the caller's flags.
        value.writeToParcel(parcel, 0);
        int parcelableEndPosition = parcel.dataPosition();
        parcel.setDataPosition(parcelableSizePosition);
        parcel.writeInt(parcelableEndPosition - parcelableStartPosition);
        parcel.setDataPosition(parcelableEndPosition);
      }
    }

    finishHeader(parcel, startPosition);
  }

  public static int writeHeader(Parcel parcel, int token) {
    // The upper 16 bits are forced to 0xFFFF and the token fills the lower bits, so token 3 is
    // written as 0xFFFF0003. A length placeholder of 0 follows, and the returned position is where
    // the payload starts.
    parcel.writeInt(token | 0xFFFF0000);
    parcel.writeInt(0);
    return parcel.dataPosition();
  }

  /**
   * Must be given the position returned by the matching writeHeader, after the payload has been
   * written; nesting works as long as pairs close in reverse order.
   */
  public static void finishHeader(Parcel parcel, int startPosition) {
    final int endPosition = parcel.dataPosition();
    // The length slot lies 4 bytes before the payload start. A payload from position 8 to 40
    // writes 32 there, and the position then returns to 40.
    parcel.setDataPosition(startPosition - 4);
    parcel.writeInt(endPosition - startPosition);
    parcel.setDataPosition(endPosition);
  }

  public static void writeSmallHeader(Parcel parcel, int token, int value) {
    // Packs a 16-bit value into the upper half and the token into the lower half, so token 3 with
    // value 4 gives 0x00040003. The token must fit in 16 bits or it collides with the value.
    parcel.writeInt(token | value << 16);
  }

  public static final Exception newException(
      final ErrorCode code, final String message, final ErrorResult ignored) {
    return new ErrorResult(code, message);
  }

  public static void buildSettingsHeader(final WeTalkHelper app, final LinearLayout parent, final String title, final Runnable back) {
    // The parent is cleared first, so the header is always its first child and calling this again
    // rebuilds the screen from scratch.
    parent.removeAllViews();
    // The tag combines a fixed prefix with the title, so each settings screen can be found again
    // by its title.
    parent.setTag("followxa-settings-" + title);
    parent.setOrientation(LinearLayout.VERTICAL);
    final MainActivity native_ = (MainActivity) app.target;
    // Arabic gets a right-to-left layout and every other language left-to-right, which also moves
    // the back button to the leading edge.
    parent.setLayoutDirection(native_.languageCode.equals("ar") ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
    parent.setBackgroundColor(0xFFF7F9FA);
    parent.setPadding(dpToPx(parent, 16), dpToPx(parent, 16), dpToPx(parent, 16), dpToPx(parent, 28));
    final LinearLayout row = new LinearLayout(native_);
    row.setGravity(Gravity.CENTER_VERTICAL);
    row.setMinimumHeight(dpToPx(row, 48));
    final ImageButton button = new ImageButton(native_);
    button.setImageResource(R.drawable.wt_wm_back);
    button.setImageTintList(ColorStateList.valueOf(0xFF182B36));
    button.setPadding(0, 0, 0, 0);
    button.setBackgroundColor(Color.TRANSPARENT);
    button.setContentDescription(native_.languageCode.equals("ar") ? "رجوع" : native_.languageCode.equals("fr") ? "Retour" : "Back");
    // The listener is given the user id current at build time along with the back action; mode 1
    // distinguishes it from the navigation rows, which use 0.
    button.setOnClickListener(new ActionClickListener2(app, native_.currentUserId, back, 1));
    row.addView(button, new LinearLayout.LayoutParams(dpToPx(row, 44), dpToPx(row, 44)));
    final TextView heading = createText(native_, title, 20, 0xFF182B36, 500);
    // Replaces the "inter" face that createText applied with the "jakarta" family at the same
    // weight.
    heading.setTypeface(FontLoader.load(500, native_, "jakarta"));
    // Zero width with weight 1 lets the heading take all space left after the fixed 44 dp button.
    final LinearLayout.LayoutParams headingLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
    headingLayout.setMarginStart(dpToPx(row, 12));
    row.addView(heading, headingLayout);
    final LinearLayout.LayoutParams rowLayout = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    rowLayout.bottomMargin = dpToPx(parent, 16);
    parent.addView(row, rowLayout);
  }

  /** Appends the simple class name and identity hash of the object, or "null". */
  public static void appendObjectIdentity(final StringBuilder builder, final Object value) {
    if (value == null) {
      builder.append("null");
      return;
    }
    String simpleName = value.getClass().getSimpleName();
    // Anonymous classes have an empty simple name, so the binary name after its last dot is used
    // instead; for example "app.menu.Foo$1" becomes "Foo$1".
    if (simpleName.length() <= 0) {
      simpleName = value.getClass().getName();
      int lastDot = simpleName.lastIndexOf('.');
      if (lastDot > 0) {
        simpleName = simpleName.substring(lastDot + 1);
      }
    }
    builder.append(simpleName);
    builder.append('{');
    // The identity hash is used rather than hashCode, so the text stays the same for one object
    // whatever its equals and hashCode do.
    builder.append(Integer.toHexString(System.identityHashCode(value)));
  }

  public static void requireNonNull(Object obj, String errorMessage) {
    if (obj == null) {
      throw new NullPointerException(errorMessage);
    }
  }

  /**
   * Concatenates and potentially truncates all the buffers.
   *
   * All the buffers except the last one of them are filled up.
   * The last buffer may be filled up or partially filled.
   *
   * @param buffers the list of buffers to be concatenated.
   * @param totalLen the total length of all the buffers.
   */
  public static byte[] concatBuffers(ArrayDeque<byte[]> buffers, int totalLen) {
    // With no buffers queued there is nothing to join and an empty array is returned.
    if (buffers.isEmpty()) {
      return new byte[0];
    }

    byte[] result = buffers.remove();
    // When everything fits in the first buffer and fills it exactly, that array is returned as is,
    // with no copy.
    if (result.length == totalLen) {
      return result;
    }

    // If totalLen is smaller than the first buffer, remaining goes negative, copyOf truncates, and
    // the loop is skipped. For 50 bytes in a 128-byte buffer, the result is 50 bytes.
    int remaining = totalLen - result.length;
    result = Arrays.copyOf(result, totalLen);
    while (remaining > 0) {
      byte[] buffer = buffers.remove();
      // Copies only what is still owed; with 300 bytes over buffers of 128 and 512, 172 bytes come
      // from the second one and the rest of it is dropped.
      int bufferLen = Math.min(remaining, buffer.length);
      System.arraycopy(buffer, 0, result, totalLen - remaining, bufferLen);
      remaining -= bufferLen;
    }
    return result;
  }

  public static Component createSessionComponent(final String libraryName, final String version) {
    final LibraryVersion libraryVersion = new LibraryVersion(libraryName, version);
    // The component declares no dependencies and provides only LibraryVersion. Its factory is a
    // SwitchCallback carrying the built LibraryVersion, and the sets are copied before they are
    // handed to Component.
    final Set<Dependency> dependencies = new HashSet<>();
    final Set<ProfileClickListener> dependents = new HashSet<>();
    final Set<Class<?>> componentsExposed = new HashSet<>();
    dependents.add(ProfileClickListener.of(LibraryVersion.class));
    return new Component(
        null,
        new HashSet<>(dependents),
        new HashSet<>(dependencies),
        0,
        1,
        new SwitchCallback(5, libraryVersion),
        componentsExposed);
  }

  public static boolean isSameActivity(final WeTalkHelper app, final String userId) {
    final MainActivity native_ = (MainActivity) app.target;
    // True only when the id matches the activity's current user and the activity is neither
    // finishing nor destroyed; a null userId throws.
    return userId.equals(native_.currentUserId) && !native_.isFinishing() && !native_.isDestroyed();
  }

  public static int dpToPx(final View view, final float value) {
    // Rounded rather than truncated, so 16 dp at density 2.75 gives 44 px.
    return Math.round(value * view.getResources().getDisplayMetrics().density);
  }

  public static void applyTheme(final ViewGroup group, final boolean dark) {
    final int bg = dark ? 0xFF18363A : Color.WHITE;
    final int field = dark ? 0xFF23464A : Color.WHITE;
    final int text = dark ? 0xFFEDF4F1 : 0xFF202B3C;
    final int hint = dark ? 0xFFAEC0C2 : 0xFF8995A5;
    final int stroke = dark ? 0xFF315056 : 0xFFE8EEEA;
    group.setBackgroundColor(bg);
    for (int i = 0; i < group.getChildCount(); i++) {
      final View child = group.getChildAt(i);
      // Order matters: EditText, CompoundButton and Button are TextView subclasses, and
      // CompoundButton extends Button, so the more specific checks must come first or they would
      // be styled as plain labels.
      if (child instanceof EditText) {
        final EditText edit = (EditText) child;
        edit.setTextSize(16);
        edit.setTypeface(FontLoader.load(400, edit.getContext(), "inter"));
        edit.setTextColor(text);
        edit.setHintTextColor(hint);
        edit.setPadding(dpToPx(edit, 13), dpToPx(edit, 11), dpToPx(edit, 13), dpToPx(edit, 11));
        final GradientDrawable body = roundedBackground(edit, field, 10);
        body.setStroke(dpToPx(edit, 1), stroke);
        edit.setBackground(body);
        // Keeps any larger minimum height already set and raises smaller ones to 53 dp.
        edit.setMinimumHeight(Math.max(edit.getMinimumHeight(), dpToPx(edit, 53)));
      } else if (child instanceof CompoundButton) {
        final CompoundButton switchView = (CompoundButton) child;
        switchView.setTextColor(text);
        switchView.setTypeface(FontLoader.load(400, switchView.getContext(), "inter"));
      } else if (child instanceof Button) {
        final Button button = (Button) child;
        button.setTextSize(12);
        button.setTypeface(FontLoader.load(500, button.getContext(), "inter"));
        button.setTextColor(0xFFFFFFFF);
        button.setBackground(roundedBackground(button, 0xFF087F83, 9));
        button.setPadding(dpToPx(button, 13), dpToPx(button, 9), dpToPx(button, 13), dpToPx(button, 9));
        button.setMinimumHeight(dpToPx(button, 44));
        // Clearing the animator and the background tint keeps the rounded teal background from
        // being shaded or lifted by the platform button style.
        button.setStateListAnimator(null);
        button.setBackgroundTintList(null);
      } else if (child instanceof Spinner) {
        final Spinner select = (Spinner) child;
        final GradientDrawable body = roundedBackground(select, field, 10);
        body.setStroke(dpToPx(select, 1), stroke);
        select.setBackground(body);
        // A Spinner is a ViewGroup, but matching it here means its children are never themed by
        // the recursive branch below.
        select.setPopupBackgroundDrawable(roundedBackground(select, bg, 10));
      } else if (child instanceof TextView) {
        final TextView label = (TextView) child;
        final int current = label.getCurrentTextColor();
        // Labels already in either theme's hint color stay muted, so switching between dark and
        // light maps a light hint to a dark hint instead of to body text.
        final boolean preserveMuted = current == 0xFF8995A5 || current == 0xFFAEC0C2;
        label.setTextColor(preserveMuted ? hint : text);
        label.setTypeface(FontLoader.load(400, label.getContext(), "inter"));
      } else if (child instanceof ViewGroup) {
        // Only containers not matched above are recursed into, so whole nested layouts are themed
        // in one call from their root.
        applyTheme((ViewGroup) child, dark);
      }
    }
  }

  public static Component createContextComponent(final String packageName, final RequestHandler initializer) {
    final Set<Dependency> dependencies = new HashSet<>();
    final Set<ProfileClickListener> dependents = new HashSet<>();
    final Set<Class<?>> componentsExposed = new HashSet<>();
    dependents.add(ProfileClickListener.of(LibraryVersion.class));
    // The array is empty, so this loop never runs and the component provides only LibraryVersion.
    for (Class<?> extraInterface : new Class<?>[0]) {
      requireNonNull(extraInterface, "Null interface");
      dependents.add(ProfileClickListener.of(extraInterface));
    }
    Dependency needed = Dependency.of(Context.class);
    // A component is refused if it provides the interface it depends on; the check runs before the
    // Context dependency is added.
    if (dependents.contains(needed.interfaceType)) {
      throw new IllegalArgumentException(
          "Components are not allowed to depend on interfaces they themselves provide.");
    }
    dependencies.add(needed);
    return new Component(
        null,
        new HashSet<>(dependents),
        new HashSet<>(dependencies),
        0,
        1,
        new MultiCallback(packageName, initializer, 14),
        componentsExposed);
  }

  public static final Class<?> toObjectClass(final KClass<?> kClass) {
    ArgChecker.checkNotNullParameter(kClass, "<this>");
    // The cast assumes the KClass is a ClassReference; any other implementation throws
    // ClassCastException here.
    final Class<?> java = ((ClassReference) kClass).javaClass();
    if (java.isPrimitive()) {
      // Primitive classes map to their boxed types, with void mapped to Void; reference classes,
      // including arrays of primitives, are returned unchanged.
      switch (java.getName()) {
        case "int": return Integer.class;
        case "boolean": return Boolean.class;
        case "long": return Long.class;
        case "float": return Float.class;
        case "double": return Double.class;
        case "short": return Short.class;
        case "byte": return Byte.class;
        case "char": return Character.class;
        case "void": return Void.class;
      }
    }
    return java;
  }

  public static void initializeProxyNotification(final Context context) {
    // Runs only while the "proxy_notification_initialized" preference is false or missing.
    if (!BundleFactory.getPreferences(context).getBoolean("proxy_notification_initialized", false)) {
      boolean delegationEnabled;
      try {
        final Context applicationContext = context.getApplicationContext();
        final PackageManager packageManager = applicationContext.getPackageManager();
        if (packageManager != null) {
          final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(applicationContext.getPackageName(),
              PackageManager.GET_META_DATA);
          if (applicationInfo != null) {
            final BaseBundle metaData = applicationInfo.metaData;
            // Delegation defaults to enabled unless the manifest metadata carries an explicit
            // boolean for the key. A missing package manager, application info, metadata or
            // package also leaves it enabled.
            if (metaData != null
                && metaData.containsKey("firebase_messaging_notification_delegation_enabled")) {
              delegationEnabled = applicationInfo.metaData.getBoolean("firebase_messaging_notification_delegation_enabled");
            } else {
              delegationEnabled = true;
            }
          } else {
            delegationEnabled = true;
          }
        } else {
          delegationEnabled = true;
        }
      } catch (PackageManager.NameNotFoundException e) {
        delegationEnabled = true;
      }
      // The delegation task needs API 29 or later; on older versions only an empty result is
      // produced.
      if (Build.VERSION.SDK_INT >= 29) {
        final app.tasks.TaskCompletion completion = new app.tasks.TaskCompletion();
        new ActionRunnable2(context, delegationEnabled, completion).run();
      } else {
        BundleFactory.resultOf(null);
      }
    }
  }

  /** Forces Latin digits in the application's locales and the default locale. */
  public static void applyLatinNumerals(final WeTalkApplication application) {
    final Configuration configuration = new Configuration(application.getResources().getConfiguration());
    final LocaleList locales = configuration.getLocales();
    // At least one slot is kept, so an empty locale list still yields one entry built from the
    // default locale.
    final int count = Math.max(1, locales.size());
    final Locale[] latinLocales = new Locale[count];
    for (int i = 0; i < count; i++) {
      // Each locale keeps its language and region but gains the numbering extension from
      // withLatinNumerals.
      latinLocales[i] = withLatinNumerals(locales.isEmpty() ? Locale.getDefault() : locales.get(i));
    }
    configuration.setLocales(new LocaleList(latinLocales));
    // The JVM default is changed as well, so formatting that never consults resources also prints
    // Latin digits.
    Locale.setDefault(withLatinNumerals(Locale.getDefault()));
    application.getResources().updateConfiguration(configuration, application.getResources().getDisplayMetrics());
  }

  public static boolean isTraceEnabled() {
    try {
      // While no reflected method is cached, Trace.isEnabled is tried directly; on platforms
      // without it the error is swallowed and reflection is used.
      if (isTagEnabledMethod == null) {
        return Trace.isEnabled();
      }
    } catch (NoSuchMethodError | NoClassDefFoundError e) {
      // Fall through.
    }

    boolean isTagEnabled = false;
    try {
      if (isTagEnabledMethod == null) {
        // Looked up once and stored in the static fields, so later calls skip the lookup and go
        // straight to invoke.
        traceTagApp = Trace.class.getField("TRACE_TAG_APP").getLong(null);
        isTagEnabledMethod = Trace.class.getMethod("isTagEnabled", long.class);
      }
      isTagEnabled = (Boolean) isTagEnabledMethod.invoke(null, traceTagApp);
    } catch (Exception e) {
      // An exception thrown inside isTagEnabled is rethrown, unwrapped if it is already a
      // RuntimeException. Lookup or access failures are only logged and the method reports false.
      if (e instanceof InvocationTargetException) {
        Throwable cause = e.getCause();
        if (cause instanceof RuntimeException) {
          throw (RuntimeException) cause;
        } else {
          throw new RuntimeException(cause);
        }
      } else {
        Log.v("Trace", "Unable to call isTagEnabled via reflection", e);
      }
    }
    return isTagEnabled;
  }

  public static String resolveLanguage(final Context context, final Intent intent) {
    // An explicit "language" extra on the intent wins over both stored preferences.
    final String fromIntent = intent == null ? null : intent.getStringExtra("language");
    if (fromIntent != null) return normalizeLanguage(fromIntent);
    // The "wetalk_ui" preference is read first, then the legacy "MainActivity" preference, then
    // "ar"; the result is always one of the three supported codes.
    return normalizeLanguage(
        context.getSharedPreferences("wetalk_ui", Context.MODE_PRIVATE)
            .getString(
                "language",
                context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                    .getString("language", "ar")));
  }

  /** Replaces Arabic-Indic and extended Arabic-Indic digits with ASCII digits. */
  public static String toLatinDigits(final String value) {
    if (value == null) {
      return "";
    }
    final StringBuilder builder = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c >= '\u0660' && c <= '\u0669') {
        // U+0660 to U+0669 are shifted down by 1584, so U+0663 (1635) becomes 51, the ASCII '3'.
        c = (char) (c - 1584);
      } else if (c >= '\u06F0' && c <= '\u06F9') {
        // Extended digits U+06F0 to U+06F9 start at 1776, so subtracting 1728 also lands on ASCII
        // '0' (48) through '9'.
        c = (char) (c - 1728);
      }
      builder.append(c);
    }
    return builder.toString();
  }

  public static Locale withLatinNumerals(final Locale locale) {
    // Adds the Unicode "nu" keyword with value "latn" while keeping the locale's language, region
    // and any other extensions.
    return new Locale.Builder().setLocale(locale).setUnicodeLocaleKeyword("nu", "latn").build();
  }

  /** Returns the URL if it is a plain https link to the site, else the site's home page. */
  public static String sanitizeSiteUrl(final String url) {
    // Null input or anything longer than 8192 characters skips parsing and goes straight to the
    // home page.
    if (url != null && url.length() <= 8192) {
      try {
        final URI uri = new URI(url);
        if ("https".equalsIgnoreCase(uri.getScheme()) && !uri.isOpaque() && uri.getHost() != null
            && "chat-home.example".equalsIgnoreCase(uri.getHost()) && uri.getRawUserInfo() == null
            && (uri.getPort() == -1 || uri.getPort() == 443)) {
          // Path, query and fragment are kept, and toASCIIString percent-encodes any non-ASCII
          // characters.
          return uri.toASCIIString();
        }
      } catch (Exception e) {
        // Fall back to the home page.
      }
    }
    return "https://chat-home.example/";
  }

  public static void buildNavigationRow(final WeTalkHelper app, final LinearLayout parent, final String label, final Runnable action) {
    final MainActivity native_ = (MainActivity) app.target;
    final LinearLayout row = new LinearLayout(native_);
    row.setGravity(Gravity.CENTER_VERTICAL);
    // Each row gets its own rounded white background, so the rows read as separate cards on the
    // grey settings background.
    row.setBackground(roundedBackground(row, Color.WHITE, 14));
    row.setPadding(dpToPx(row, 16), dpToPx(row, 12), dpToPx(row, 16), dpToPx(row, 12));
    row.setMinimumHeight(dpToPx(row, 56));
    final LinearLayout text = new LinearLayout(native_);
    text.setOrientation(LinearLayout.VERTICAL);
    text.addView(createText(native_, label, 14, 0xFF182B36, 500));
    row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    final ImageView chevron = new ImageView(native_);
    chevron.setImageResource(R.drawable.wt_back);
    chevron.setImageTintList(ColorStateList.valueOf(0xFF182B36));
    // The chevron drawable is mirrored horizontally for Arabic, so it points toward the trailing
    // edge in right-to-left layouts.
    chevron.setScaleX(native_.languageCode.equals("ar") ? -1f : 1f);
    row.addView(chevron, new LinearLayout.LayoutParams(dpToPx(row, 20), dpToPx(row, 20)));
    // Mode 0 marks a forward navigation row, unlike the back button's 1; the user id is captured
    // when the row is built.
    row.setOnClickListener(new ActionClickListener2(app, native_.currentUserId, action, 0));
    // The label is reused as the accessibility description, so screen readers announce the whole
    // row as one control.
    row.setContentDescription(label);
    final LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    layout.bottomMargin = dpToPx(row, 10);
    parent.addView(row, layout);
  }

  public static void saveLanguage(final Context context, final String language) {
    // Only "wetalk_ui" is written, which resolveLanguage reads before the legacy store, and the
    // value is normalized first; apply writes asynchronously.
    context.getSharedPreferences("wetalk_ui", Context.MODE_PRIVATE)
        .edit()
        .putString("language", normalizeLanguage(language))
        .apply();
  }

  /**
   * Default no-op; subclasses override it when they have setup to do.
   */
  public void prepare() {}

  public abstract void perform();

  public abstract View findView(int id);

  public abstract boolean hasView();
}
