/*
 * Puts the device into call audio for the call activity. start records the earlier mode,
 * speakerphone flag and communication device, then switches to in-communication mode. It takes
 * transient voice focus and routes output: from API 31 through communication devices, preferring a
 * wired or USB headset, otherwise the speaker. Older releases only toggle speakerphone. The
 * started flag makes start act once per instance.
 */
package app.ui;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import com.draverio.app.NativeCallActivity;

public final class AudioRouter {
  public final NativeCallActivity activity;
  public final AudioManager audioManager;
  /**
   * previousCommDevice, previousMode and wasSpeakerphoneOn hold the state captured when start
   * first ran.
   */
  public AudioDeviceInfo previousCommDevice;
  public int previousMode;
  public AudioFocusRequest focusRequest;
  public boolean wasSpeakerphoneOn;
  public final NoOpAudioFocusListener focusListener = new NoOpAudioFocusListener();
  public boolean started;
  /**
   * The requested route; start sets it false when it picks a headset.
   */
  public boolean speakerphoneOn = true;

  public AudioRouter(NativeCallActivity activity) {
    this.activity = activity;
    audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
  }
  /**
   * From API 31, takes the first available device of the wanted built-in type whose
   * setCommunicationDevice call succeeds. If none does, the override is cleared and the system
   * picks the route.
   */
  public final void setSpeakerphone(boolean enabled) {
    speakerphoneOn = enabled;
    if (Build.VERSION.SDK_INT >= 31) {
      int desiredType =
          enabled ? AudioDeviceInfo.TYPE_BUILTIN_SPEAKER : AudioDeviceInfo.TYPE_BUILTIN_EARPIECE;
      for (AudioDeviceInfo device : audioManager.getAvailableCommunicationDevices()) {
        if (device.getType() == desiredType && audioManager.setCommunicationDevice(device)) {
          return;
        }
      }
      audioManager.clearCommunicationDevice();
    } else {
      audioManager.setSpeakerphoneOn(enabled);
    }
  }

  public final void start() {
    if (started) return;
    started = true;
    previousMode = audioManager.getMode();
    wasSpeakerphoneOn = audioManager.isSpeakerphoneOn();
    // getCommunicationDevice exists only from API 31, so on older releases previousCommDevice
    // stays null.
    if (Build.VERSION.SDK_INT >= 31) previousCommDevice = audioManager.getCommunicationDevice();
    activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    NoOpAudioFocusListener listener = focusListener;
    // AudioFocusRequest needs API 26; earlier releases use the stream-based requestAudioFocus with
    // the same no-op listener.
    if (Build.VERSION.SDK_INT >= 26) {
      focusRequest =
          NotificationHelpers.createAudioFocusRequestBuilder()
              .setAudioAttributes(
                  new AudioAttributes.Builder()
                      .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                      .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                      .build())
              .setOnAudioFocusChangeListener(listener)
              .build();
      NotificationHelpers.requestAudioFocus(audioManager, focusRequest);
    } else {
      audioManager.requestAudioFocus(
          listener,
          AudioManager.STREAM_VOICE_CALL,
          AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }
    if (Build.VERSION.SDK_INT >= 31) {
      // Route to a wired or USB headset when one is connected.
      for (AudioDeviceInfo device : audioManager.getAvailableCommunicationDevices()) {
        if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
            || device.getType() == AudioDeviceInfo.TYPE_USB_HEADSET) {
          ApiCompat.setCommDevice(audioManager, device);
          // A headset wins over the speaker default, and returning here skips the
          // setSpeakerphone(true) below.
          speakerphoneOn = false;
          return;
        }
      }
    }
    // Reached with no headset, or below API 31, so the call starts on the speaker.
    setSpeakerphone(true);
  }
}
