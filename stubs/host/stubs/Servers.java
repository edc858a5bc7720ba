package stubs;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

import org.json.JSONObject;

/**
 * Stand-ins, on this machine, for the servers that can't be reached from here, behind one certificate authority made
 * at start (okhttp-tls) and written to the trust store that -Djavax.net.ssl.trustStore names:
 * - the playlists site https://iptv-org.github.io (stubs/hosts points the name here): port 443, the files under
 *   stubs/site by their path, 404 for the rest;
 * - the messenger's secure chat relay, wss://localhost:8443: refuses a connection without "Authorization: Bearer
 *   <token>", reads the sender's name from the sign-in stand-in's token, and hands each {"type":"message", id, text,
 *   timestamp} packet, with "sender" added, to every connected client, the sender's own included; drops the rest.
 */
public final class Servers {
  public static final int SITE_PORT = 443, RELAY_PORT = 8443;
  private static final Path SITE = Paths.get("stubs/site").toAbsolutePath();
  private static final Set<WebSocket> clients = new CopyOnWriteArraySet<>();
  private static HandshakeCertificates certificates;
  private static MockWebServer site, relay;

  private Servers() {}

  public static synchronized void start() throws Exception {
    if (certificates == null) {
      HeldCertificate authority = new HeldCertificate.Builder().certificateAuthority(0).commonName("Lolo stand-in authority").build();
      HeldCertificate server = new HeldCertificate.Builder().signedBy(authority).commonName("localhost")
          .addSubjectAlternativeName("localhost").addSubjectAlternativeName("iptv-org.github.io").build();
      KeyStore trust = KeyStore.getInstance("PKCS12");
      trust.load(null, null);
      trust.setCertificateEntry("lolo-stand-in", authority.certificate());
      try (OutputStream out = new FileOutputStream(System.getProperty("javax.net.ssl.trustStore"))) {
        trust.store(out, System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
      }
      certificates = new HandshakeCertificates.Builder().heldCertificate(server).build();
    }
    if (site == null) site = serve(SITE_PORT, new Dispatcher() {
      @Override public MockResponse dispatch(RecordedRequest request) {
        Path file = SITE.resolve(request.getRequestUrl().encodedPath().substring(1)).normalize();
        try {
          if (file.startsWith(SITE) && Files.isRegularFile(file)) return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file)));
        } catch (Exception ignored) {}
        return new MockResponse().setResponseCode(404);
      }
    });
    if (relay == null) relay = serve(RELAY_PORT, new Dispatcher() {
      @Override public MockResponse dispatch(RecordedRequest request) {
        String sender = sender(request.getHeader("Authorization"));
        if (sender == null) return new MockResponse().setResponseCode(401);
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
          @Override public void onOpen(WebSocket socket, Response response) { clients.add(socket); }
          @Override public void onMessage(WebSocket socket, String text) { relay(sender, text); }
          @Override public void onClosing(WebSocket socket, int code, String reason) { clients.remove(socket); socket.close(1000, null); }
          @Override public void onFailure(WebSocket socket, Throwable error, Response response) { clients.remove(socket); }
        });
      }
    });
  }

  /** Takes the site and the relay down, as when they can't be reached; start() brings them back. */
  public static synchronized void stop() throws Exception {
    site.shutdown();
    relay.shutdown();
    site = relay = null;
    clients.clear();
  }

  private static MockWebServer serve(int port, Dispatcher dispatcher) throws Exception {
    MockWebServer server = new MockWebServer();
    server.useHttps(certificates.sslSocketFactory(), false);
    server.setDispatcher(dispatcher);
    server.start(InetAddress.getByName("127.0.0.1"), port);
    return server;
  }

  /** The name in the token's claims (else its email), or null when the header holds no readable token. */
  static String sender(String authorization) {
    try {
      String[] token = authorization.substring("Bearer ".length()).split("\\.");
      JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(token[1]), StandardCharsets.UTF_8));
      String name = claims.optString("name");
      return name.isEmpty() ? claims.getString("email") : name;
    } catch (Exception e) {
      return null;
    }
  }

  private static void relay(String sender, String text) {
    try {
      JSONObject packet = new JSONObject(text);
      if (!"message".equals(packet.optString("type")) || !packet.has("id") || !packet.has("text") || !packet.has("timestamp")) return;
      String out = packet.put("sender", sender).toString();
      for (WebSocket client : clients) client.send(out);
    } catch (Exception ignored) {}
  }
}
