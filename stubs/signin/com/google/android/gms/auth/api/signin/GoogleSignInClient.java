package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for Google's sign-in client (see GoogleSignIn): the sign-in page, silent sign-in and sign-out. */
public class GoogleSignInClient {
  /** The action of the sign-in page that the device answers. */
  public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
  private final SharedPreferences store;
  private final GoogleSignInOptions options;

  GoogleSignInClient(SharedPreferences store, GoogleSignInOptions options) { this.store = store; this.options = options; }

  public Intent getSignInIntent() { return new Intent(ACTION_SIGN_IN); }

  /** The last account signed in and not signed out, else a failed task (status 4, sign-in required). */
  public Task<GoogleSignInAccount> silentSignIn() {
    String name = store.getString(GoogleSignIn.EXTRA_DISPLAY_NAME, null), email = store.getString(GoogleSignIn.EXTRA_EMAIL, null);
    if (name == null && email == null) return GoogleSignIn.failure(GoogleSignIn.SIGN_IN_REQUIRED);
    return Tasks.forResult(new GoogleSignInAccount(name, email, options.idTokenClientId));
  }

  public Task<Void> signOut() {
    store.edit().clear().apply();
    return Tasks.forResult(null);
  }
}
