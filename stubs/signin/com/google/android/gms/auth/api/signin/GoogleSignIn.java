package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google's sign-in service, which can't be had here and is not rebuilt: just what the app calls.
 * The sign-in page is played by whoever answers getSignInIntent() (the start's device, or a test), with a result
 * intent naming the user in EXTRA_DISPLAY_NAME and EXTRA_EMAIL. The account signed in stays in the app's
 * preferences until signOut.
 */
public final class GoogleSignIn {
  public static final String EXTRA_DISPLAY_NAME = "displayName";
  public static final String EXTRA_EMAIL = "email";
  static final int SIGN_IN_CANCELLED = 12501, SIGN_IN_REQUIRED = 4;
  private static SharedPreferences store;
  private static GoogleSignInOptions options;

  private GoogleSignIn() {}

  public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions signInOptions) {
    store = activity.getApplicationContext().getSharedPreferences("google_sign_in_stand_in", Activity.MODE_PRIVATE);
    options = signInOptions;
    return new GoogleSignInClient(store, signInOptions);
  }

  /** The account that the result intent names, or a failed task (status 12501, cancelled) when it names no one. */
  public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
    String name = data == null ? null : data.getStringExtra(EXTRA_DISPLAY_NAME);
    String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
    if (name == null && email == null) return failure(SIGN_IN_CANCELLED);
    store.edit().putString(EXTRA_DISPLAY_NAME, name).putString(EXTRA_EMAIL, email).apply();
    return Tasks.forResult(new GoogleSignInAccount(name, email, options.idTokenClientId));
  }

  static <T> Task<T> failure(int status) { return Tasks.forException(new ApiException(new Status(status))); }
}
