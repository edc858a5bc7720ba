package stubs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): runs the app as its users do, LoloHomeActivity under Robolectric on the stand-in Device, with
 * the stand-in servers. Reads one command a line from standard input and prints the screen after each, until quit.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  public static void main(String[] args) { System.exit(new JUnitCore().run(Start.class).wasSuccessful() ? 0 : 1); }

  @Test public void run() throws Exception {
    Servers.start();
    Device device = new Device();
    System.out.print(device.screen());
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
      if (line.trim().isEmpty()) continue;
      System.out.println("> " + line.trim());
      try {
        System.out.print(device.run(line));
      } catch (RuntimeException e) {
        System.out.println("! " + e.getMessage());
      }
    }
  }
}
