package com.google.android.gms.auth.api.signin;

/** Stand-in for Google's sign-in options (see GoogleSignIn): whether an ID token, and for which client, is asked. */
public class GoogleSignInOptions {
  public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);
  final String idTokenClientId;

  GoogleSignInOptions(String idTokenClientId) { this.idTokenClientId = idTokenClientId; }

  public static final class Builder {
    private String idTokenClientId;

    public Builder(GoogleSignInOptions options) { idTokenClientId = options.idTokenClientId; }
    public Builder requestEmail() { return this; }
    public Builder requestIdToken(String serverClientId) { idTokenClientId = serverClientId; return this; }
    public GoogleSignInOptions build() { return new GoogleSignInOptions(idTokenClientId); }
  }
}
