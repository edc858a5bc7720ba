/*
 * Drives the cat overlay through Device commands and checks the screen, the overlay window and the
 * tone generators. Each test either grants the overlay permission with ShadowSettings before
 * tapping Lolo Cat or answers the permission page itself. Tests that depend on the hour move the
 * JVM's default time zone with at() and restore it in a finally block, so later tests see the zone
 * they started with. CountedToneGenerator keeps static counters that a test resets after setup.
 */
package com.evladex.cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.ToneGenerator;
import android.view.WindowManager;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToneGenerator;

public class CatTest extends AppTest {
  @Test public void catAsksForThePermissionThenWalks() {
    run("tap English");
    // Without the permission, tapping Lolo Cat covers the app with the permission page, yet the
    // catEnabled preference is already stored as true.
    assertTrue(run("tap Lolo Cat").startsWith("== Display over other apps: com.evladex.cat"));
    assertTrue(device.activity().getSharedPreferences("lolo", Context.MODE_PRIVATE).getBoolean("catEnabled", false));
    assertTrue(run("allow").endsWith("cat overlay: shown\n"));
    WindowManager.LayoutParams window = (WindowManager.LayoutParams) device.catView().getLayoutParams();
    float density = device.activity().getResources().getDisplayMetrics().density;
    // The window is 92 by 110 dp turned into pixels and rounded; at density 2 that is 184 by 220.
    assertEquals(Math.round(92 * density), window.width);
    assertEquals(Math.round(110 * density), window.height);
  }

  @Test public void deniedCatStartsOnceAllowed() {
    run("tap English", "tap Lolo Cat");
    assertFalse(run("deny").contains("cat overlay"));
    ShadowSettings.setCanDrawOverlays(true);
    // launch rebuilds the home activity, so its start-up check sees the permission granted outside
    // the app.
    assertTrue(run("launch").endsWith("cat overlay: shown\n"));
  }

  @Test public void withThePermissionCatStartsAtOnce() {
    ShadowSettings.setCanDrawOverlays(true);
    assertTrue(run("tap English", "tap Lolo Cat").endsWith("cat overlay: shown\ntoast: Lolo is now walking over your screen.\n"));
  }

  @Test @Config(shadows = CountedToneGenerator.class) public void catPurrsByDayAndIsAngryAtNight() {
    ShadowSettings.setCanDrawOverlays(true);
    run("tap English", "tap Lolo Cat");
    // Reset after setup so that only the tones from the taps below are counted.
    CountedToneGenerator.made = CountedToneGenerator.released = 0;
    TimeZone zone = TimeZone.getDefault();
    try {
      at(12);
      assertTrue(run("cat").contains("cat overlay: shown, says \""));
      at(23);
      device.pass(Duration.ofSeconds(5));
      // The purr's two tones are over, and their generators released.
      assertTrue(CountedToneGenerator.made >= 2);
      assertEquals(CountedToneGenerator.made, CountedToneGenerator.released);
      assertTrue(run("cat").contains("cat overlay: shown, angry"));
    } finally {
      TimeZone.setDefault(zone);
    }
  }

  @Test public void catWandersByDayAndStaysInBedAtNight() {
    ShadowSettings.setCanDrawOverlays(true);
    run("tap English", "tap Lolo Cat");
    WindowManager.LayoutParams window = (WindowManager.LayoutParams) device.catView().getLayoutParams();
    TimeZone zone = TimeZone.getDefault();
    try {
      at(23);
      int x = window.x, y = window.y;
      device.pass(Duration.ofSeconds(90));
      // window is the live LayoutParams object, so reading x and y again after time passes shows
      // any move of the overlay.
      assertEquals(x + "," + y, window.x + "," + window.y);
      at(12);
      device.pass(Duration.ofSeconds(90));
      assertNotEquals(x + "," + y, window.x + "," + window.y);
    } finally {
      TimeZone.setDefault(zone);
    }
  }

  @Test public void threeQuickTapsBringTheAppToTheFront() {
    ShadowSettings.setCanDrawOverlays(true);
    // The messenger is opened first so that a switch back to home is visible; two cat taps leave
    // it in place, and the third, on the next line, switches.
    run("tap English", "tap Lolo Cat", "tap Lolo Messenger", "cat", "cat");
    assertTrue(device.screen().startsWith("== LoloMessengerActivity"));
    assertTrue(run("cat").startsWith("== LoloHomeActivity"));
  }

  /** Counts the tone generators made and released. */
  @Implements(ToneGenerator.class)
  public static class CountedToneGenerator extends ShadowToneGenerator {
    static int made, released;
    @Implementation protected void __constructor__(int stream, int volume) { made++; }
    @Implementation protected void release() { released++; }
  }

  /** Moves the default time zone so that the local hour is this one. */
  private static void at(int hour) {
    int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
    // The offset is the wanted hour minus the UTC hour, brought into -12..+11; for hour 23 at 05
    // UTC, (23 - 5 + 36) % 24 - 12 = -6 gives GMT-6, and 05 - 6 is 23 locally. The +36 keeps the
    // left operand of % positive.
    TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (hour - utc + 36) % 24 - 12)));
  }
}
