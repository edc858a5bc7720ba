/*
 * Signs in through the Google page that Device shows, then checks the chat against the relay that
 * the Servers run. signIn taps English only when the picker is up, so it also works after a test
 * has already opened other screens. bob opens a second WebSocket as another user and sends raw
 * packets; tests await a later packet to know that the earlier ones were handled. Stored history
 * lives in the lolo preferences under lolo_messages_v2, which one test writes directly.
 */
package com.evladex.cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

import stubs.Servers;

public class MessengerTest extends AppTest {
  private String signIn() {
    if (device.screen().contains("[English]")) run("tap English");
    run("tap Lolo Messenger");
    // The sign-in button leaves the app on the Google page, which the signin command answers with
    // a name and an email.
    assertTrue(run("tap Sign in with Google").startsWith("== Google"));
    run("signin Ann ann@example.com");
    return device.await("Shared group connected");
  }

  @Test public void signInConnectsAndSignOutResets() {
    assertShows(signIn(), "Shared group connected", "[Ann · Sign out]", "[➤]");
    assertShows(run("tap Ann · Sign out"), "Sign in with Google first.", "[Sign in with Google]", "[➤ (disabled)]");
  }

  @Test public void cancelledSignInShowsTheFailure() {
    run("tap English", "tap Lolo Messenger", "tap Sign in with Google");
    assertShows(run("signin cancel"), "Google sign-in failed (12501)", "[Sign in with Google]", "[➤ (disabled)]");
  }

  @Test public void reopeningSignsInSilently() {
    signIn();
    run("back");
    run("tap Lolo Messenger");
    // No signin command is run here, so the connection comes from the earlier account.
    assertShows(device.await("Shared group connected"), "Shared group connected", "[Ann · Sign out]", "[➤]");
  }

  @Test public void chatShowsOwnAndOthersMessagesOnce() {
    signIn();
    // Device trims the command and splits off the first word, so the field receives Hello without
    // its spaces.
    String sent = run("type  Hello ", "tap Send");
    assertEquals(1, count(sent, "Ann|Hello"));
    // The emptied field shows its hint again, printed in braces by Device.screen.
    assertTrue(sent.contains("{Text message}"));
    TextView own = bubble("Ann\nHello");
    bob("{\"type\":\"message\",\"id\":\"b1\",\"text\":\"Hi Ann\",\"timestamp\":" + System.currentTimeMillis() + "}");
    assertShows(device.await("Bob|Hi Ann"), "Ann|Hello", "Bob|Hi Ann");
    assertEquals(1, count(device.screen(), "Ann|Hello"));
    // Own messages sit at the end edge, others at the start.
    assertEquals(Gravity.END, own.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
    assertEquals(Gravity.START, bubble("Bob\nHi Ann").getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
  }

  @Test public void blankInputAndBadPacketsShowNothing() {
    signIn();
    run("type    ", "tap Send");
    long now = System.currentTimeMillis();
    String once = "{\"type\":\"message\",\"id\":\"6\",\"text\":\"once\",\"timestamp\":" + now + "}";
    // None of these should show: a typing packet, a message without id, blank text, 2001
    // characters of text, one 25 hours old, and a packet that is not JSON; once is sent twice with
    // the same id.
    bob("{\"type\":\"typing\",\"id\":\"1\",\"text\":\"typing\",\"timestamp\":" + now + "}",
        "{\"type\":\"message\",\"text\":\"no id\",\"timestamp\":" + now + "}",
        "{\"type\":\"message\",\"id\":\"3\",\"text\":\" \",\"timestamp\":" + now + "}",
        "{\"type\":\"message\",\"id\":\"4\",\"text\":\"" + "x".repeat(2001) + "\",\"timestamp\":" + now + "}",
        "{\"type\":\"message\",\"id\":\"5\",\"text\":\"old\",\"timestamp\":" + (now - Duration.ofHours(25).toMillis()) + "}",
        "not json",
        once, once,
        "{\"type\":\"message\",\"id\":\"7\",\"text\":\"last\",\"timestamp\":" + now + "}");
    String screen = device.await("Bob|last");
    assertShows(screen, "Text only. History stays on this device and is deleted after 24 hours.", "Bob|once", "Bob|last", "{Text message}");
    // The repeated id 6 is shown only once.
    assertEquals(1, count(screen, "Bob|once"));
  }

  @Test public void historyStaysOnTheDeviceForADay() throws Exception {
    signIn();
    run("type Keep me", "tap Send", "back");
    assertShows(run("tap Lolo Messenger"), "Ann|Keep me");
    long day = Duration.ofHours(24).toMillis(), now = System.currentTimeMillis();
    SharedPreferences prefs = device.activity().getSharedPreferences("lolo", Context.MODE_PRIVATE);
    prefs.edit().putString("lolo_messages_v2", "[{\"id\":\"a\",\"sender\":\"Bob\",\"text\":\"gone\",\"timestamp\":" + (now - day - 1000)
        + "},{\"id\":\"b\",\"sender\":\"Bob\",\"text\":\"going\",\"timestamp\":" + (now - day + 3000) + "}]").commit();
    String reopened = run("back", "tap Lolo Messenger");
    assertShows(reopened, "Bob|going");
    assertFalse(reopened.contains("gone"));
    // 3.1 seconds of real time cover going's three-second margin; the 15 minutes of looper time
    // then let scheduled work remove it and store an empty list.
    Thread.sleep(3100);
    device.pass(Duration.ofMinutes(15));
    assertShows(device.screen(), "No messages yet");
    assertEquals("[]", prefs.getString("lolo_messages_v2", null));
  }

  @Test public void closedRelayShowsOffline() throws Exception {
    signIn();
    Servers.stop();
    try {
      assertShows(device.await("Offline"), "Offline", "[Ann · Sign out]", "[➤ (disabled)]");
    } finally {
      Servers.start();
    }
  }

  @Test public void sentMessageFliesThePaperPlaneOverTheCat() {
    ShadowSettings.setCanDrawOverlays(true);
    run("tap English", "tap Lolo Cat");
    signIn();
    // Device.screen reports the plane from the overlay service's transferring field.
    assertTrue(run("type Hi", "tap Send").endsWith(", paper plane flying\n"));
    device.pass(Duration.ofMillis(3500));
    assertFalse(device.screen().contains("paper plane"));
  }

  private TextView bubble(String text) {
    // A bubble holds sender and text on two lines; Device.screen prints them joined by |.
    for (TextView view : device.shown(TextView.class)) if (text.contentEquals(view.getText())) return view;
    throw new AssertionError("no bubble " + text);
  }

  /** Another user of the relay sends these packets. */
  private static void bob(String... packets) {
    // The token has three dot-separated parts with an empty last part; the middle one is the
    // unpadded base64url form of a JSON object naming Bob.
    String claims = Base64.getUrlEncoder().withoutPadding().encodeToString("{\"name\":\"Bob\"}".getBytes(StandardCharsets.UTF_8));
    WebSocket socket = new OkHttpClient().newWebSocket(new Request.Builder().url(BuildConfig.MESSENGER_WSS)
        .header("Authorization", "Bearer e30." + claims + ".").build(), new WebSocketListener() {});
    for (String packet : packets) socket.send(packet);
  }
}
