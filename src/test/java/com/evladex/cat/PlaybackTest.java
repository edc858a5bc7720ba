/*
 * Plays radio and TV through LoloPlaybackService and reads the result from Device.screen: the
 * foreground notification, the player's URL and state, and whether the shown PlayerView holds that
 * player. AppTest stops the player after each test because it sits in a static field. Buttons are
 * picked by position, so Play n is the n-th Play button on the screen.
 */
package com.evladex.cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;

public class PlaybackTest extends AppTest {
  @Test public void radioStationPlaysInTheForegroundUntilStopped() {
    String radio = run("tap English", "tap Radio");
    // The radio list has 28 stations; Play 5 is KEXP.
    assertEquals(28, count(radio, "[Play]"));
    assertShows(run("tap Play 5"), "notification: Lolo Media / KEXP  [Stop]", "player: https://kexp.streamguys1.com/kexp160.aac (play)",
        "toast: Playing: KEXP");
    Notification notification = shadowOf(device.service(LoloPlaybackService.class)).getLastForegroundNotification();
    assertEquals("Stop", notification.actions[0].title);
    // The notification's first action is Stop, and tapping its body opens the home activity.
    assertEquals(LoloHomeActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    assertFalse(run("stop").contains("player:"));
    assertNull(LoloPlaybackService.getExistingPlayer());
    // stop sends that action's intent; the service then stops itself and Device destroys it, so
    // neither player nor service remains.
    assertNull(device.service(LoloPlaybackService.class));
  }

  @Test public void stationWithoutStreamStartsNothing() {
    String screen = run("tap English", "tap Radio", "tap Play 4");
    assertTrue(screen.endsWith("toast: No public direct stream URL was found\n"));
    // A station without a stream URL gets a toast and no notification.
    assertFalse(screen.contains("notification:"));
    assertNull(LoloPlaybackService.getExistingPlayer());
  }

  @Test public void homeStopsPlayback() {
    run("tap English", "tap Radio", "tap Play 1");
    String home = run("tap Back");
    // Leaving Radio for home ends playback and its notification.
    assertFalse(home.contains("notification:"));
    assertNull(LoloPlaybackService.getExistingPlayer());
    // A stop that the service handles only after a newer play leaves that play going.
    run("tap TV channels 1");
    LoloPlaybackService.stop(device.activity());
    // click runs no looper, so the stop and the play wait as two starts of the one service, and
    // the settle below hands them over in that order.
    device.click("Play 2");
    device.settle();
    assertShows(device.screen(), "[video: stream]", "notification: Lolo Media / DW Russian  [Stop]",
        "player: https://dwamdstream103.akamaized.net/hls/live/2015526/dwstream103/master.m3u8 (play), on screen");
  }

  @Test public void volumeBarMovesTheMusicStream() {
    run("tap English", "tap Radio");
    AudioManager audio = (AudioManager) device.activity().getSystemService(Context.AUDIO_SERVICE);
    SeekBar bar = device.shown(SeekBar.class).get(0);
    assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
    int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    // One right-key press on the bar must raise the music volume by exactly one step.
    bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
    assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
  }

  @Test public void tvPlaysOnTheShownPlayerAndKeepsTheScreenOn() {
    run("tap English", "tap TV channels 1");
    assertShows(run("tap Play 1"), "[video: stream]", "screen: kept on", "notification: Lolo Media / Дождь / TV Rain  [Stop]",
        "player: https://wl.tvrain.tv/transcode/ngrp:ses_all/playlist.m3u8 (play), on screen");
    // The player view itself keeps the screen on, besides the window flag that the screen line
    // reports.
    assertTrue(device.shown(PlayerView.class).get(0).getKeepScreenOn());
    assertTrue(run("tap 720").endsWith("toast: Quality: 720\n"));
    assertTrue(run("tap Play 9").endsWith("toast: No public direct stream URL was found\n"));
    // Fullscreen leaves only the video and the ↙ button in the home activity; everything before
    // the notification line is compared whole.
    assertEquals("== LoloHomeActivity\n[video: stream]\n[↙]\nscreen: kept on\n", run("tap Fullscreen").split("notification:")[0]);
    assertShows(run("tap ↙"), "TV channels", "[No censorship]", "[video: stream]", "Дождь / TV Rain|Россия / Нидерланды", "screen: kept on",
        "player: https://wl.tvrain.tv/transcode/ngrp:ses_all/playlist.m3u8 (play), on screen");
    run("tap Back");
    // Once the channel screen is left, the window no longer keeps the screen on.
    assertEquals(0, device.activity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  @Test public void noCensorshipListPlaysAndComesBackFromFullscreen() {
    String list = run("tap English", "tap TV channels 1", "tap No censorship");
    assertShows(list, "Alternative public HLS streams from the Access Point channel set.", "[video: empty]", "[Fullscreen]",
        "Настоящее время|Точка доступа / Primary", "Настоящее время|Точка доступа / Master", "Настоящее время|Точка доступа / Backup",
        "DW на русском|Точка доступа", "Дождь / TV Rain|Нидерланды", "Freedom / FREEДОМ|Украина");
    assertEquals(6, count(list, "[Play]"));
    run("tap Play 3", "tap Fullscreen");
    // Play 3 is the Backup stream of Настоящее время.
    assertShows(run("tap ↙"), "Alternative public HLS streams from the Access Point channel set.", "[video: stream]",
        "player: https://rfe-ingest.akamaized.net/hls/live/2033043-b/tvmc05/playlist.m3u8 (play), on screen");
  }
}
