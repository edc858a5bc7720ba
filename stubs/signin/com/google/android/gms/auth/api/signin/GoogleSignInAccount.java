package com.google.android.gms.auth.api.signin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;

/**
 * Stand-in for a Google account (see GoogleSignIn). Its ID token, issued only when one was asked, is an unsigned
 * JWT whose claims name the user (name, email) for the client id (aud), so that a chat server reads the sender.
 */
public class GoogleSignInAccount {
  private final String displayName, email, idToken;

  GoogleSignInAccount(String displayName, String email, String idTokenClientId) {
    this.displayName = displayName; this.email = email;
    idToken = idTokenClientId == null ? null : part("{\"alg\":\"none\"}") + "." + part("{\"aud\":"
        + JSONObject.quote(idTokenClientId) + ",\"name\":" + JSONObject.quote(displayName) + ",\"email\":" + JSONObject.quote(email) + "}") + ".";
  }

  private static String part(String json) {
    return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
  }

  public String getDisplayName() { return displayName; }
  public String getEmail() { return email; }
  public String getIdToken() { return idToken; }
}
