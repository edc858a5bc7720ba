/*
 * Runs a single-screen group chat: the user signs in with Google, and the Google ID token opens an
 * OkHttp WebSocket to the configured relay. Text messages travel over that socket as JSON packets
 * of type "message". Sent and received messages go into one shared list that is deduplicated by
 * id, pruned of anything older than 24 hours, saved as a JSON array in SharedPreferences and
 * redrawn as bubbles after each change. A handler task repeats the pruning every 15 minutes while
 * the activity lives, and onDestroy cancels it and closes the socket. Socket callbacks arrive off
 * the UI thread, so they hand UI work to runOnUiThread, and the list is guarded by synchronizing
 * on it.
 */
package com.evladex.cat;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoloMessengerActivity extends Activity {
    /**
     * Request code that onActivityResult uses to pick out the result of the Google sign-in screen;
     * results with other codes are passed to super and otherwise ignored.
     */
    private static final int GOOGLE_SIGN_IN = 28233;
    private static final String WEB_CLIENT_ID = BuildConfig.GOOGLE_WEB_CLIENT_ID;
    private static final String CHAT_SOCKET_URL = BuildConfig.MESSENGER_WSS;
    /**
     * SharedPreferences key holding the history as a JSON array of objects with id, sender, text,
     * timestamp and mine.
     */
    private static final String MESSAGE_STORE = "lolo_messages_v2";
    /**
     * 24 hours in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000. A message whose timestamp is
     * older than now minus this is skipped on load, rejected on receipt and removed by
     * purgeExpired.
     */
    private static final long MESSAGE_LIFETIME = 24L * 60L * 60L * 1000L;
    /**
     * Upper bound on message length, enforced by the input filter while typing and again on
     * received packets, which are dropped if their trimmed text is longer.
     */
    private static final int MAX_MESSAGE_LENGTH = 2000;

    private final int pink = Color.rgb(255, 79, 216);
    private final int cyan = Color.rgb(89, 244, 255);
    /**
     * Created on the main thread, so purgeTask runs there; onDestroy removes all of its callbacks.
     */
    private final Handler handler = new Handler();
    private final OkHttpClient socketClient = new OkHttpClient();
    /**
     * Serves as its own lock: adds, purges, the duplicate-id lookup and the render snapshot all
     * synchronize on it.
     */
    private final List<ChatMessage> messages = new ArrayList<ChatMessage>();

    private SharedPreferences prefs;
    private GoogleSignInClient googleClient;
    private GoogleSignInAccount account;
    private WebSocket socket;
    /**
     * True only between onOpen of the current socket and the next disconnect or markOffline;
     * sendMessage refuses to send while it is false.
     */
    private boolean connected;

    private ScrollView scroll;
    private LinearLayout messageList;
    private EditText input;
    private TextView status;
    private Button accountButton;
    private Button sendButton;

    /**
     * Order matters: prefs must exist before tr() and loadMessages, and messages load before
     * buildUi renders them. The UI is built before the session resumes so that status exists for
     * updateStatus.
     */
    @Override public void onCreate(Bundle state) {
        super.onCreate(state);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        prefs = getSharedPreferences("lolo", MODE_PRIVATE);
        configureGoogle();
        loadMessages();
        buildUi();
        resumeGoogleSession();
        // Posting rather than calling directly runs the first purge after onCreate has returned;
        // the task then reschedules itself.
        handler.post(purgeTask);
    }

    private void configureGoogle() {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail();
        // The ID token is requested only with a usable client id; without it onSignedIn finds no
        // token and stops before connecting.
        if (googleConfigured()) builder.requestIdToken(WEB_CLIENT_ID);
        googleClient = GoogleSignIn.getClient(this, builder.build());
    }

    private final Runnable purgeTask = new Runnable() {
        @Override public void run() {
            // Redraws only when something was removed, and purgeExpired has already saved the
            // shorter list. 15 × 60 × 1000 = 900,000 ms, so with no new messages an expired one
            // can stay visible up to 15 minutes past its 24 hours.
            if (purgeExpired()) renderMessages();
            handler.postDelayed(this, 15L * 60L * 1000L);
        }
    };

    private void buildUi() {
        FrameLayout root = new FrameLayout(this);
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[] { Color.rgb(8, 4, 16), Color.rgb(40, 6, 61), Color.rgb(4, 25, 33) });
        root.setBackground(background);

        scroll = new ScrollView(this);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(dp(14), dp(14), dp(14), dp(24));
        scroll.addView(page);
        root.addView(scroll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button back = iconButton("\u2039", tr(14));
        back.setContentDescription(tr(14));
        back.setOnClickListener(v -> finish());
        header.addView(back, new LinearLayout.LayoutParams(dp(48), dp(48)));
        TextView title = label("Lolo Messenger", 23, Color.WHITE, true);
        title.setGravity(Gravity.CENTER_VERTICAL);
        header.addView(title, new LinearLayout.LayoutParams(0, dp(48), 1));
        page.addView(header, margins());

        // Starts with the "sign in first" text; resumeGoogleSession and the connection callbacks
        // replace it later through updateStatus.
        status = label(tr(3), 13, Color.LTGRAY, false);
        status.setGravity(Gravity.CENTER);
        status.setPadding(dp(12), dp(10), dp(12), dp(10));
        neon(status, cyan, 14);
        page.addView(status, margins());

        accountButton = button(tr(0));
        accountButton.setOnClickListener(v -> onAccountClick());
        page.addView(accountButton, margins());

        TextView retention = label(tr(10), 13, Color.LTGRAY, false);
        retention.setGravity(Gravity.CENTER);
        page.addView(retention, margins());

        messageList = new LinearLayout(this);
        messageList.setOrientation(LinearLayout.VERTICAL);
        messageList.setPadding(0, dp(8), 0, dp(8));
        page.addView(messageList, margins());
        // First render of the history loaded in onCreate; messageList must already be assigned,
        // since renderMessages returns early while it is null.
        renderMessages();

        LinearLayout composer = new LinearLayout(this);
        composer.setOrientation(LinearLayout.HORIZONTAL);
        composer.setGravity(Gravity.BOTTOM);
        input = new EditText(this);
        input.setHint(tr(7));
        input.setHintTextColor(Color.GRAY);
        input.setTextColor(Color.WHITE);
        input.setMinLines(1);
        input.setMaxLines(4);
        // Caps typed or pasted text at MAX_MESSAGE_LENGTH characters, so outgoing text never
        // exceeds what receiveMessage accepts.
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_MESSAGE_LENGTH) });
        input.setPadding(dp(12), dp(9), dp(12), dp(9));
        neon(input, cyan, 14);
        composer.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        sendButton = iconButton("\u27A4", tr(8));
        sendButton.setContentDescription(tr(8));
        // Disabled until a socket opens; onOpen enables it, and markOffline and disconnect disable
        // it again.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(v -> sendMessage());
        LinearLayout.LayoutParams send = new LinearLayout.LayoutParams(dp(54), dp(52));
        send.setMargins(dp(8), 0, 0, 0);
        composer.addView(sendButton, send);
        page.addView(composer, margins());
    }

    /**
     * Acts as a toggle: with an account it signs out, without one it starts the interactive
     * sign-in.
     */
    private void onAccountClick() {
        if (account != null) {
            // The socket is closed at once so sending stops, while the account and button text are
            // reset only after Google reports the sign-out complete.
            disconnect();
            googleClient.signOut().addOnCompleteListener(this, task -> {
                account = null;
                accountButton.setText(tr(0));
                updateStatus(tr(3), false);
            });
            return;
        }
        if (!googleConfigured()) {
            toast(tr(2));
            return;
        }
        startActivityForResult(googleClient.getSignInIntent(), GOOGLE_SIGN_IN);
    }

    @Override protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        if (request != GOOGLE_SIGN_IN) return;
        try {
            // getResult throws ApiException when sign-in failed or was cancelled; its status code
            // is appended in parentheses after the localized failure text.
            account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            onSignedIn();
        } catch (ApiException error) {
            updateStatus(tr(11) + " (" + error.getStatusCode() + ")", false);
        }
    }

    /**
     * A silent sign-in at startup lets a previous session reconnect without showing the Google
     * screen; on failure the status asks the user to sign in.
     */
    private void resumeGoogleSession() {
        if (!googleConfigured()) {
            updateStatus(tr(2), false);
            return;
        }
        googleClient.silentSignIn().addOnCompleteListener(this, done -> {
            if (done.isSuccessful()) {
                account = done.getResult();
                onSignedIn();
            } else {
                updateStatus(tr(3), false);
            }
        });
    }

    /**
     * Shared by the silent and interactive sign-in paths. The button shows the name and the
     * sign-out label even when connecting is impossible, so the user can still sign out.
     */
    private void onSignedIn() {
        String name = displayName();
        accountButton.setText(name + " \u00B7 " + tr(1));
        if (!socketConfigured()) {
            updateStatus(tr(2), false);
            return;
        }
        // The token goes to the relay as a bearer credential; an absent or empty token, as when no
        // ID token was requested, counts as a failed sign-in.
        String token = account.getIdToken();
        if (token == null || token.isEmpty()) {
            updateStatus(tr(11), false);
            return;
        }
        connect(token);
    }

    private void connect(String idToken) {
        // Drops any previous socket first, so only one socket is current and stale callbacks can
        // be told apart by identity.
        disconnect();
        updateStatus(tr(4), false);
        Request request = new Request.Builder().url(CHAT_SOCKET_URL)
                .header("Authorization", "Bearer " + idToken).build();
        // newWebSocket connects asynchronously, and its listener methods run on OkHttp's threads
        // rather than the UI thread.
        socket = socketClient.newWebSocket(request, new WebSocketListener() {
            @Override public void onOpen(WebSocket webSocket, Response response) {
                runOnUiThread(() -> {
                    connected = true;
                    sendButton.setEnabled(true);
                    updateStatus(tr(5), true);
                });
            }
            @Override public void onMessage(WebSocket webSocket, String text) {
                // Parsing and validation happen here on the socket thread; only the duplicate
                // check and the insert move to the UI thread.
                receiveMessage(text);
            }
            // A socket that disconnect already let go of is not the current one, and its close
            // leaves the status of a sign-out or a newer connection alone.
            @Override public void onClosed(WebSocket webSocket, int code, String reason) {
                runOnUiThread(() -> { if (webSocket == socket) markOffline(); });
            }
            @Override public void onFailure(WebSocket webSocket, Throwable error, Response response) {
                runOnUiThread(() -> { if (webSocket == socket) markOffline(); });
            }
        });
    }

    private void sendMessage() {
        // Text is trimmed, so input of only spaces sends nothing and leaves the field untouched.
        String text = input.getText().toString().trim();
        if (text.isEmpty()) return;
        if (!connected || socket == null || account == null) {
            toast(tr(12));
            return;
        }
        long now = System.currentTimeMillis();
        String id = UUID.randomUUID().toString();
        try {
            JSONObject packet = new JSONObject();
            packet.put("type", "message");
            packet.put("id", id);
            packet.put("text", text);
            packet.put("timestamp", now);
            // send returns false when the socket is closing or its outgoing queue is full; the
            // message is then neither stored nor cleared from the input, so the user can retry.
            if (!socket.send(packet.toString())) {
                toast(tr(12));
                return;
            }
            // Stored only after send was accepted, under the user's display name and with mine
            // set, which draws it as a right-aligned pink bubble.
            addMessage(new ChatMessage(id, displayName(), text, now, true));
            // The message is on its way: the cat overlay flies its paper plane.
            sendBroadcast(new Intent(LoloOverlayService.ACTION_TRANSFER).setPackage(getPackageName()));
            input.setText("");
        } catch (Exception error) {
            toast(tr(12));
        }
    }

    private void receiveMessage(String raw) {
        try {
            JSONObject packet = new JSONObject(raw);
            // Packets of any other type, and raw text that is not a JSON object, are ignored
            // silently.
            if (!"message".equals(packet.optString("type"))) return;
            String id = packet.optString("id");
            // Missing fields fall back: sender to the localized "User" label, timestamp to the
            // time of receipt, so an undated packet is never treated as expired.
            String sender = packet.optString("sender", tr(13));
            String text = packet.optString("text").trim();
            long timestamp = packet.optLong("timestamp", System.currentTimeMillis());
            // With MAX_MESSAGE_LENGTH at 2000, a packet whose trimmed text has 2001 characters is
            // dropped whole rather than cut.
            if (id.isEmpty() || text.isEmpty() || text.length() > MAX_MESSAGE_LENGTH) return;
            // A packet dated more than 24 hours ago is dropped; one dated in the future passes
            // this check.
            if (timestamp < System.currentTimeMillis() - MESSAGE_LIFETIME) return;
            runOnUiThread(() -> {
                synchronized (messages) {
                    // Looked up on the UI thread, where sendMessage stores its own copy first: a
                    // packet whose id is already stored is dropped, including one echoing a
                    // message sent from here under the same id.
                    for (ChatMessage existing : messages) if (id.equals(existing.id)) return;
                }
                addMessage(new ChatMessage(id, sender, text, timestamp, false));
            });
        } catch (Exception ignored) {}
    }

    /**
     * Every new message goes through here: append, purge and save happen under the lock, then the
     * list is redrawn and scrolled to the bottom.
     */
    private void addMessage(ChatMessage message) {
        synchronized (messages) {
            messages.add(message);
            purgeExpired();
            saveMessages();
        }
        renderMessages();
        // Posted so the scroll runs after the new bubble has been laid out.
        scroll.post(() -> scroll.fullScroll(View.FOCUS_DOWN));
    }

    /**
     * Runs once in onCreate before any socket exists, so it fills messages without taking the
     * lock.
     */
    private void loadMessages() {
        long now = System.currentTimeMillis();
        try {
            long oldest = now - MESSAGE_LIFETIME;
            JSONArray stored = new JSONArray(prefs.getString(MESSAGE_STORE, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                JSONObject item = stored.getJSONObject(i);
                long timestamp = item.optLong("timestamp");
                // A stored item without a timestamp reads as 0 and is therefore skipped as
                // expired.
                if (timestamp < oldest) continue;
                String id = item.optString("id");
                String text = item.optString("text");
                if (id.isEmpty() || text.isEmpty()) continue;
                messages.add(new ChatMessage(id, item.optString("sender", tr(13)), text,
                        timestamp, item.optBoolean("mine")));
            }
        } catch (Exception error) {
            // Any parse failure clears everything read so far, so corrupt data loses the whole
            // history rather than only the bad item.
            messages.clear();
        }
        // Writing back at once drops the skipped expired or invalid items, or the corrupt data,
        // from storage.
        saveMessages();
    }

    /**
     * Walks backwards so that removing index i does not shift the items still to be checked.
     * Returns whether anything was removed so callers can skip a redraw.
     */
    private boolean purgeExpired() {
        synchronized (messages) {
            long oldest = System.currentTimeMillis() - MESSAGE_LIFETIME;
            boolean changed = false;
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).timestamp >= oldest) continue;
                messages.remove(i);
                changed = true;
            }
            if (changed) saveMessages();
            return changed;
        }
    }

    /**
     * Called with the lock held from addMessage and purgeExpired. A JSON error stops the loop, but
     * the items built so far are still written, and apply() saves in the background.
     */
    private void saveMessages() {
        JSONArray stored = new JSONArray();
        try {
            for (ChatMessage message : messages) {
                JSONObject item = new JSONObject();
                item.put("id", message.id);
                item.put("sender", message.sender);
                item.put("text", message.text);
                item.put("timestamp", message.timestamp);
                item.put("mine", message.mine);
                stored.put(item);
            }
        } catch (Exception ignored) {}
        prefs.edit().putString(MESSAGE_STORE, stored.toString()).apply();
    }

    /**
     * Rebuilds every bubble from a copy of the list taken under the lock, so the drawing loop does
     * not hold it.
     */
    private void renderMessages() {
        if (messageList == null) return;
        messageList.removeAllViews();
        List<ChatMessage> snapshot;
        synchronized (messages) { snapshot = new ArrayList<ChatMessage>(messages); }
        if (snapshot.isEmpty()) {
            TextView empty = label(tr(9), 14, Color.GRAY, false);
            empty.setGravity(Gravity.CENTER);
            empty.setPadding(dp(8), dp(30), dp(8), dp(30));
            messageList.addView(empty, margins());
            return;
        }
        for (ChatMessage message : snapshot) {
            TextView bubble = label(message.sender + "\n" + message.text, 15, Color.WHITE, false);
            // Own messages align to the end with a pink border and a 42dp left margin; others
            // align to the start with a cyan border and a 42dp right margin.
            bubble.setGravity(message.mine ? Gravity.END : Gravity.START);
            bubble.setPadding(dp(12), dp(9), dp(12), dp(9));
            neon(bubble, message.mine ? pink : cyan, 16);
            LinearLayout.LayoutParams params = margins();
            if (message.mine) params.setMargins(dp(42), dp(4), 0, dp(4));
            else params.setMargins(0, dp(4), dp(42), dp(4));
            messageList.addView(bubble, params);
        }
    }

    /**
     * Unlike disconnect, keeps the socket reference and only reports the lost link; it is reached
     * from the close and failure callbacks of the current socket.
     */
    private void markOffline() {
        connected = false;
        sendButton.setEnabled(false);
        updateStatus(tr(6), false);
    }

    /**
     * The null checks allow calls from onDestroy or connect with no socket and before the UI
     * exists. Close code 1000 is the WebSocket protocol's normal closure, and clearing socket here
     * makes the later close callback fail its identity check.
     */
    private void disconnect() {
        connected = false;
        if (sendButton != null) sendButton.setEnabled(false);
        if (socket != null) socket.close(1000, "client closed");
        socket = null;
    }

    private boolean googleConfigured() {
        return WEB_CLIENT_ID.endsWith(".apps.googleusercontent.com");
    }

    private boolean socketConfigured() {
        return CHAT_SOCKET_URL.startsWith("wss://");
    }

    /**
     * Falls back from the trimmed display name to the email, then to the localized "User" label.
     */
    private String displayName() {
        if (account == null) return tr(13);
        if (account.getDisplayName() != null && !account.getDisplayName().trim().isEmpty()) {
            return account.getDisplayName().trim();
        }
        return account.getEmail() == null ? tr(13) : account.getEmail();
    }

    /**
     * active turns the text cyan, used only for the connected state; a null status means buildUi
     * has not run yet.
     */
    private void updateStatus(String text, boolean active) {
        if (status == null) return;
        status.setText(text);
        status.setTextColor(active ? cyan : Color.LTGRAY);
    }

    private TextView label(String text, int sp, int color, boolean bold) {
        TextView view = new TextView(this);
        view.setText(text); view.setTextSize(sp); view.setTextColor(color);
        if (bold) view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        return view;
    }

    private Button button(String text) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(15);
        button.setAllCaps(false);
        neon(button, pink, 20);
        return button;
    }

    private Button iconButton(String symbol, String description) {
        Button button = button(symbol);
        button.setTextSize(24);
        button.setContentDescription(description);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setPadding(0, 0, 0, 0);
        return button;
    }

    private void neon(View view, int stroke, int radius) {
        GradientDrawable fill = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] { Color.rgb(49, 11, 79), Color.rgb(111, 18, 139), Color.rgb(25, 13, 66) });
        fill.setCornerRadius(dp(radius));
        fill.setStroke(dp(1), stroke);
        view.setBackground(fill);
    }

    private LinearLayout.LayoutParams margins() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, dp(5), 0, dp(5));
        return params;
    }

    private int dp(int value) {
        // Converts dp to pixels, rounding to the nearest: at density 2.75, dp(14) = (int)(38.5 +
        // 0.5) = 39.
        return (int)(value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void toast(String text) { Toast.makeText(this, text, Toast.LENGTH_LONG).show(); }

    @Override protected void onDestroy() {
        // Removing all callbacks stops purgeTask from rescheduling itself after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        disconnect();
        super.onDestroy();
    }

    private String tr(int key) {
        // Language code from the "lang" preference, defaulting to "ru"; before prefs exist the
        // Russian row is used.
        String language = prefs == null ? "ru" : prefs.getString("lang", "ru");
        String[][] strings = new String[][] {
                { "Войти через Google", "Выйти", "Для общего чата нужны настройки Google и защищённого сервера.", "Сначала войдите через Google.", "Подключение...", "Общая группа подключена", "Нет соединения", "Текст сообщения", "Отправить", "Сообщений пока нет", "Только текст. История хранится на этом устройстве и удаляется через 24 часа.", "Не удалось войти через Google", "Сообщение не отправлено", "Пользователь", "Назад" },
                { "Google аккаунтынан киир", "Тахсыы", "Орто кэпсэтиигэ Google уонна көмүскэллээх сервер туруоруулара наадалар.", "Бастатан туран Google аккаунтынан киир.", "Сибээстэһии...", "Орто бөлөх холбонно", "Ситим суох", "Сурук", "Ыыт", "Суруктар суохтар", "Эргэр текст. История бу тэрилгэ 24 чаас устата хараллар.", "Google аккаунтынан киирии сатаммата", "Сурук ыытылынна суох", "Туһанааччы", "Төнүн" },
                { "Sign in with Google", "Sign out", "Google and secure relay configuration is required for the shared chat.", "Sign in with Google first.", "Connecting...", "Shared group connected", "Offline", "Text message", "Send", "No messages yet", "Text only. History stays on this device and is deleted after 24 hours.", "Google sign-in failed", "Message was not sent", "User", "Back" }
        };
        // "sah" picks row 1, "ru" row 0 and any other code the English row 2. Keys are positions
        // shared by all rows, so tr(13) is the "User" fallback in each language.
        int index = "sah".equals(language) ? 1 : "ru".equals(language) ? 0 : 2;
        return strings[index][key];
    }

    /**
     * Immutable record of one message; mine marks messages sent from this device, which
     * renderMessages draws on the right.
     */
    private static class ChatMessage {
        final String id, sender, text;
        final long timestamp;
        final boolean mine;
        ChatMessage(String id, String sender, String text, long timestamp, boolean mine) {
            this.id = id; this.sender = sender; this.text = text;
            this.timestamp = timestamp; this.mine = mine;
        }
    }
}
