package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evladex.cat.LoloHomeActivity;
import com.evladex.cat.LoloOverlayService;
import com.evladex.cat.LoloPlaybackService;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the Android device that runs the app, under Robolectric, which runs no activity or service by itself.
 * It plays the device's part and no more: it creates each activity and service that the app starts, with the intent
 * it was given (one instance of a service, which gets each later start as onStartCommand until it stops itself),
 * delivers the result of an activity started for a result, shows the overlay-permission and Google sign-in pages as
 * screens to answer, runs the main looper and waits for the app's own loader threads between commands.
 * Commands: tap <label> [n], type <text>, back, launch, allow, deny, signin <name> <email>, signin cancel, cat, stop.
 */
public class Device {
  private static final Pattern NUMBERED = Pattern.compile("(.+) (\\d+)");
  private final Application app = RuntimeEnvironment.getApplication();
  private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
  private final Set<ActivityController<?>> paused = new HashSet<>(), stopped = new HashSet<>();
  private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
  private String page;
  private int pageRequest, toasts, startId;

  public Device() { launch(); settle(); }

  /** Runs one command and returns the screen it leaves. */
  public String run(String command) {
    String[] words = command.trim().split("\\s+", 2);
    String arg = words.length > 1 ? words[1] : "";
    switch (words[0]) {
      case "tap": click(arg); break;
      case "type": field().append(arg); break;
      case "back": back(); break;
      case "launch": launch(); break;
      case "allow": case "deny": answerOverlay(words[0].equals("allow")); break;
      case "signin": signIn(arg); break;
      case "cat": tapCat(); break;
      case "stop": notificationAction(); break;
      default: throw new IllegalArgumentException("commands: tap <label> [n], type <text>, back, launch, allow, deny, signin <name> <email>, signin cancel, cat, stop, quit");
    }
    settle();
    String toast = ShadowToast.shownToastCount() > toasts ? "toast: " + ShadowToast.getTextOfLatestToast() + "\n" : "";
    toasts = ShadowToast.shownToastCount();
    return screen() + toast;
  }

  /** Clicks the shown view with that text (or description), the n-th of equal ones, unless it is disabled; runs no looper. */
  public void click(String label) {
    Matcher numbered = NUMBERED.matcher(label);
    int n = 1;
    List<View> found = find(label);
    if (found.isEmpty() && numbered.matches()) { found = find(numbered.group(1)); n = Integer.parseInt(numbered.group(2)); }
    if (found.size() < n) throw new IllegalArgumentException("nothing to tap: " + label);
    if (found.get(n - 1).isEnabled()) found.get(n - 1).performClick();
  }

  public Activity activity() { return stack.isEmpty() ? null : stack.get(stack.size() - 1).get(); }

  public <T extends Service> T service(Class<T> type) {
    ServiceController<? extends Service> controller = services.get(type.getName());
    return controller == null ? null : type.cast(controller.get());
  }

  /** Lets time pass on the device's clock, running what the main looper has due. */
  public void pass(Duration time) { shadowOf(Looper.getMainLooper()).idleFor(time); sweep(); }

  /** Runs the looper until the screen holds the text or ten seconds have gone by; returns the screen. */
  public String await(String text) {
    for (int i = 0; i < 100 && !screen().contains(text); i++) { pass(Duration.ofMillis(100)); sleep(100); }
    return screen();
  }

  private List<View> find(String label) {
    List<View> views = new ArrayList<>();
    for (View view : shown()) {
      CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
      if (label.equals(String.valueOf(text)) || label.contentEquals(String.valueOf(view.getContentDescription()))) views.add(view);
    }
    // A button whose text only holds the label, such as a country after its flag.
    if (views.isEmpty()) for (View view : shown()) if (view instanceof Button && ((Button) view).getText().toString().contains(label)) views.add(view);
    return views;
  }

  private EditText field() {
    for (View view : shown()) if (view instanceof EditText) return (EditText) view;
    throw new IllegalArgumentException("no text field on screen");
  }

  private void launch() {
    while (!stack.isEmpty()) close(stack.remove(stack.size() - 1));
    page = null;
    open(LoloHomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LoloHomeActivity.class));
  }

  private void back() {
    if ("overlay".equals(page)) answerOverlay(false);
    else if ("signin".equals(page)) signIn("cancel");
    else if (activity() != null) activity().onBackPressed();
  }

  /**
   * The requesting activity gets no onActivityResult here, whereas Android delivers one to an
   * activity that started the page for a result.
   */
  private void answerOverlay(boolean allow) {
    if (!"overlay".equals(page)) throw new IllegalArgumentException("the overlay-permission page is not shown");
    if (allow) ShadowSettings.setCanDrawOverlays(true);
    page = null;
    resumeTop();
  }

  private void signIn(String answer) {
    if (!"signin".equals(page)) throw new IllegalArgumentException("the Google sign-in page is not shown");
    String[] user = answer.split("\\s+");
    Intent result = null;
    if (!answer.equals("cancel")) {
      result = new Intent().putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, user[0]);
      if (user.length > 1) result.putExtra(GoogleSignIn.EXTRA_EMAIL, user[1]);
    }
    page = null;
    shadowOf(activity()).callOnActivityResult(pageRequest, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
    resumeTop();
  }

  private void tapCat() {
    View cat = catView();
    if (cat == null) throw new IllegalArgumentException("the cat overlay is not shown");
    // A tap is a down and an up at the same point 50 ms apart, with no move events between them.
    cat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
    cat.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 20, 20, 0));
  }

  private void notificationAction() {
    Notification notification = notification(service(LoloPlaybackService.class));
    if (notification == null) throw new IllegalArgumentException("no notification");
    try { notification.actions[0].actionIntent.send(); } catch (Exception e) { throw new IllegalStateException(e); }
  }

  /** Runs the looper and waits for the app's loader threads until the screen holds still. */
  public void settle() {
    String last = null;
    for (int i = 0, same = 0; i < 200 && same < 3; i++) {
      for (Thread thread : Thread.getAllStackTraces().keySet()) {
        if (thread.getName().startsWith("Lolo ")) try { thread.join(30000); } catch (InterruptedException e) { return; }
      }
      pass(Duration.ofMillis(50));
      String now = screen();
      same = now.equals(last) ? same + 1 : 0;
      last = now;
      sleep(50);
    }
  }

  /** Hands on what the app started or finished since the last look. */
  private void sweep() {
    for (boolean busy = true; busy; ) {
      busy = false;
      Intent intent;
      while ((intent = shadowOf(app).getNextStartedService()) != null) { busy = true; startService(intent); }
      for (String name : new ArrayList<>(services.keySet())) {
        if (shadowOf(services.get(name).get()).isStoppedBySelf()) { busy = true; services.remove(name).destroy(); }
      }
      ShadowActivity.IntentForResult started;
      while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) { busy = true; startActivity(started.intent, started.requestCode); }
      for (int i = stack.size() - 1; i >= 0; i--) {
        if (!stack.get(i).get().isFinishing()) continue;
        busy = true;
        boolean top = i == stack.size() - 1;
        close(stack.remove(i));
        if (top && page == null) resumeTop();
      }
    }
  }

  private void startService(Intent intent) {
    String name = intent.getComponent().getClassName();
    ServiceController<? extends Service> controller = services.get(name);
    if (controller == null) {
      controller = Robolectric.buildService(Device.<Service>type(name), intent).create();
      services.put(name, controller);
    }
    // One startId counter is shared by all services here, whereas Android numbers the start
    // requests of each service on its own; flags are always 0.
    controller.withIntent(intent).startCommand(0, ++startId);
  }

  /** The app's class of that name: an activity or service that an intent names. */
  @SuppressWarnings("unchecked")
  private static <T> Class<? extends T> type(String name) {
    try { return (Class<? extends T>) Class.forName(name); } catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
  }

  private void startActivity(Intent intent, int request) {
    if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(intent.getAction())) { cover("overlay", request); return; }
    if (GoogleSignInClient.ACTION_SIGN_IN.equals(intent.getAction())) { cover("signin", request); return; }
    // An implicit intent other than the two pages is dropped without error, whereas Android would
    // resolve it or throw ActivityNotFoundException.
    if (intent.getComponent() == null) return;
    String name = intent.getComponent().getClassName();
    for (ActivityController<? extends Activity> controller : stack) {
      if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0 && controller.get().getClass().getName().equals(name)) {
        pauseTop(true);
        stack.remove(controller);
        stack.add(controller);
        resumeTop();
        return;
      }
    }
    open(Device.<Activity>type(name), intent);
  }

  private void open(Class<? extends Activity> type, Intent intent) {
    pauseTop(true);
    stack.add(Robolectric.buildActivity(type, intent).setup());
  }

  /**
   * A covered activity is only paused, whereas on Android a full-screen page on top would normally
   * stop it as well.
   */
  private void cover(String shown, int request) { pauseTop(false); page = shown; pageRequest = request; }

  private void pauseTop(boolean stop) {
    if (stack.isEmpty()) return;
    ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
    if (paused.add(top)) top.pause();
    if (stop && stopped.add(top)) top.stop();
  }

  private void resumeTop() {
    if (stack.isEmpty()) return;
    ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
    if (stopped.remove(top)) top.restart().start();
    if (paused.remove(top)) top.resume();
  }

  private void close(ActivityController<? extends Activity> controller) {
    if (paused.add(controller)) controller.pause();
    if (stopped.add(controller)) controller.stop();
    controller.destroy();
    paused.remove(controller);
    stopped.remove(controller);
  }

  /** The shown views of that type, in order. */
  public <T extends View> List<T> shown(Class<T> type) {
    List<T> found = new ArrayList<>();
    for (View view : shown()) if (type.isInstance(view)) found.add(type.cast(view));
    return found;
  }

  /** The views shown, in order, the player's own controls left out. */
  private List<View> shown() {
    List<View> views = new ArrayList<>();
    if (page == null && activity() != null) collect(activity().getWindow().getDecorView(), views);
    return views;
  }

  private static void collect(View view, List<View> views) {
    if (view.getVisibility() != View.VISIBLE) return;
    views.add(view);
    if (view instanceof ViewGroup && !(view instanceof PlayerView)) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), views);
    }
  }

  /** The screen as a person sees it: its texts, the notification, the player, and the cat. */
  public String screen() {
    StringBuilder out = new StringBuilder();
    if ("overlay".equals(page)) out.append("== Display over other apps: ").append(app.getPackageName()).append("  [allow] [deny]\n");
    else if ("signin".equals(page)) out.append("== Google: choose an account  [signin <name> <email>] [signin cancel]\n");
    else if (activity() == null) out.append("== (the app is closed: launch starts it)\n");
    else out.append("== ").append(activity().getClass().getSimpleName()).append('\n');
    ExoPlayer player = LoloPlaybackService.getExistingPlayer();
    boolean attached = false;
    for (View view : shown()) {
      if (view instanceof PlayerView) {
        attached |= player != null && ((PlayerView) view).getPlayer() == player;
        out.append("[video: ").append(((PlayerView) view).getPlayer() == null ? "empty" : "stream").append("]\n");
      } else if (view instanceof EditText) {
        EditText field = (EditText) view;
        out.append("{").append(field.length() == 0 ? field.getHint() : field.getText()).append("}\n");
      } else if (view instanceof Button) {
        out.append("[").append(((Button) view).getText()).append(view.isEnabled() ? "" : " (disabled)").append("]\n");
      } else if (view instanceof TextView) {
        out.append(((TextView) view).getText().toString().replace('\n', '|')).append('\n');
      }
    }
    if (activity() != null && (activity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) out.append("screen: kept on\n");
    Notification notification = notification(service(LoloPlaybackService.class));
    if (notification != null) {
      out.append("notification: ").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" / ")
          .append(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).append("  [Stop]\n");
    }
    if (player != null && player.getCurrentMediaItem() != null) {
      out.append("player: ").append(player.getCurrentMediaItem().localConfiguration.uri).append(player.getPlayWhenReady() ? " (play)" : " (paused)")
          .append(attached ? ", on screen" : "").append('\n');
    }
    View cat = catView();
    if (cat != null) {
      String bubble = (String) read(cat, "bubble");
      long now = System.currentTimeMillis();
      out.append("cat overlay: shown").append((long) read(cat, "angryUntil") > now ? ", angry" : "")
          .append((long) read(cat, "bubbleUntil") > now ? ", says \"" + bubble + "\"" : "")
          .append((boolean) read(service(LoloOverlayService.class), "transferring") ? ", paper plane flying" : "").append('\n');
    }
    return out.toString();
  }

  private Notification notification(Service service) { return service == null ? null : shadowOf(service).getLastForegroundNotification(); }

  /** The cat overlay's window, when it is shown. */
  public View catView() {
    LoloOverlayService overlay = service(LoloOverlayService.class);
    View view = overlay == null ? null : (View) read(overlay, "view");
    return view != null && view.isAttachedToWindow() ? view : null;
  }

  private static Object read(Object owner, String field) {
    try {
      Field f = owner.getClass().getDeclaredField(field);
      f.setAccessible(true);
      return f.get(owner);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  private static void sleep(long millis) { try { Thread.sleep(millis); } catch (InterruptedException e) { Thread.currentThread().interrupt(); } }
}
