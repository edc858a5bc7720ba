package com.evladex.cat;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Device;
import stubs.Servers;

/** Runs the app as the start does: on the stand-in device, with the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
  Device device;

  @Before public void launch() throws Exception {
    Servers.start();
    device = new Device();
  }

  /** The player lives in a static field, which outlives each test's application. */
  @After public void releasePlayer() { LoloPlaybackService.stop(RuntimeEnvironment.getApplication()); }

  String run(String... commands) {
    String screen = null;
    for (String command : commands) screen = device.run(command);
    return screen;
  }

  /** The screen shows these lines, in this order. */
  static void assertShows(String screen, String... lines) {
    int at = 0;
    for (String line : lines) {
      int found = ("\n" + screen).indexOf("\n" + line + "\n", at);
      assertTrue("missing, or out of order: " + line + "\n" + screen, found >= 0);
      at = found + line.length();
    }
  }

  static int count(String screen, String line) { return (int) screen.lines().filter(line::equals).count(); }
}
