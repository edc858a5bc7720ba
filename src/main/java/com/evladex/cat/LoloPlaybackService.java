/*
 * Plays one streamed URL through a single shared ExoPlayer held in static fields, wrapped in a
 * foreground service with an ongoing notification. play() sends a start intent and also prepares
 * the player at once, so the caller gets it back immediately. onStartCommand then sees the same
 * URL, only resumes, and posts the notification. stop() releases the player right away and sends a
 * stop intent tagged with the play counter, so a stale stop cannot kill a newer play.
 */
package com.evladex.cat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.util.HashMap;
import java.util.Map;

public class LoloPlaybackService extends Service {
  private static final String CHANNEL_ID = "lolo_media";
  private static final int NOTIFICATION_ID = 28233;
  private static final String ACTION_PLAY = "com.evladex.cat.PLAY";
  private static final String ACTION_STOP = "com.evladex.cat.STOP";
  private static final String EXTRA_URL = "url";
  private static final String EXTRA_TITLE = "title";
  private static final String EXTRA_VIDEO = "video";
  private static final String EXTRA_PLAYS = "plays";
  /**
   * These statics are shared by the static API and the running service instance.
   */
  private static ExoPlayer player;
  private static String currentUrl;
  private static String currentTitle = "Lolo Media";
  private static boolean currentVideo;
  /**
   * Counts play calls. A stop intent carries the count it was sent at, so a stop that a newer play
   * overtook leaves that play's player alone.
   */
  private static int plays;

  /**
   * The service's onStartCommand runs later, after prepare here has stored currentUrl, so its own
   * prepare only calls play(). startForegroundService obliges the service to call startForeground
   * soon, which the PLAY path does.
   */
  public static ExoPlayer play(Context context, String url, String title, boolean video){
    Context appContext = context.getApplicationContext();
    Intent intent = new Intent(appContext, LoloPlaybackService.class)
      .setAction(ACTION_PLAY)
      .putExtra(EXTRA_URL, url)
      .putExtra(EXTRA_TITLE, title)
      .putExtra(EXTRA_VIDEO, video);
    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) appContext.startForegroundService(intent);
    else appContext.startService(intent);
    plays++;
    prepare(appContext, url, title, video);
    return player;
  }

  public static ExoPlayer getExistingPlayer(){ return player; }
  public static boolean isVideoPlaying(){ return player != null && currentVideo; }

  public static void stop(Context context){
    Context appContext = context.getApplicationContext();
    // Example: a stop sent at plays=2 followed by a play makes plays 3, so the arriving stop sees
    // 2 != 3 and is ignored.
    Intent intent = new Intent(appContext, LoloPlaybackService.class).setAction(ACTION_STOP).putExtra(EXTRA_PLAYS, plays);
    appContext.startService(intent);
    // The service releases again only if no play came after this stop; releasePlayer tolerates a
    // null player.
    releasePlayer();
  }

  @Override public IBinder onBind(Intent intent){ return null; }

  @Override public int onStartCommand(Intent intent, int flags, int startId){
    // A sticky restart delivers a null intent. Its player died with the old process, so it stops.
    String action = intent == null ? null : intent.getAction();
    // A stop without the extra defaults to the current count and always acts. intent is non-null
    // here because the action matched.
    if(ACTION_STOP.equals(action) && intent.getIntExtra(EXTRA_PLAYS, plays) != plays) return START_STICKY;
    if(ACTION_STOP.equals(action) || intent == null){
      releasePlayer();
      stopForeground(true);
      stopSelf();
      return START_NOT_STICKY;
    }
    if(ACTION_PLAY.equals(action)){
      String url = intent.getStringExtra(EXTRA_URL);
      String title = intent.getStringExtra(EXTRA_TITLE);
      boolean video = intent.getBooleanExtra(EXTRA_VIDEO, false);
      // A play intent without a URL skips prepare but still goes foreground.
      if(url != null) prepare(this, url, title == null ? "Lolo Media" : title, video);
    }
    // The notification is rebuilt on each start so the title and the stop action's play count stay
    // current.
    startForeground(NOTIFICATION_ID, notification());
    return START_STICKY;
  }

  @Override public void onDestroy(){ releasePlayer(); super.onDestroy(); }

  private static void prepare(Context context, String url, String title, boolean video){
    currentTitle = title == null ? "Lolo Media" : title;
    currentVideo = video;
    ExoPlayer exo = ensurePlayer(context.getApplicationContext());
    // An unchanged URL is not re-prepared. After releasePlayer clears currentUrl, a fresh player
    // always gets its media item.
    if(!url.equals(currentUrl)){
      currentUrl = url;
      exo.setMediaItem(MediaItem.fromUri(Uri.parse(url)));
      exo.prepare();
    }
    exo.play();
  }

  private static ExoPlayer ensurePlayer(Context context){
    // Built lazily. Play-when-ready means prepare alone starts playback, and the true argument
    // lets the player handle audio focus.
    if(player != null) return player;
    DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
      .setUserAgent("Mozilla/5.0 (Linux; Android) LoloMedia/2.0")
      .setDefaultRequestProperties(headers());
    player = new ExoPlayer.Builder(context)
      .setMediaSourceFactory(new DefaultMediaSourceFactory(httpFactory))
      .build();
    player.setAudioAttributes(new AudioAttributes.Builder()
      .setUsage(C.USAGE_MEDIA)
      .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
      .build(), true);
    player.setPlayWhenReady(true);
    return player;
  }

  private static void releasePlayer(){
    if(player != null){ player.release(); player = null; }
    currentUrl = null;
    currentVideo = false;
  }

  private static Map<String,String> headers(){
    Map<String,String> h = new HashMap<>();
    h.put("User-Agent", "Mozilla/5.0 (Linux; Android) LoloMedia/2.0");
    h.put("Accept", "*/*");
    return h;
  }

  /**
   * Recreating the channel with the same id on each call leaves an existing channel unchanged.
   */
  @SuppressWarnings("deprecation") private Notification notification(){
    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
      NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Lolo Media", NotificationManager.IMPORTANCE_LOW);
      channel.setDescription("Radio and TV playback");
      manager.createNotificationChannel(channel);
    }
    Intent openIntent = new Intent(this, LoloHomeActivity.class);
    PendingIntent openPending = PendingIntent.getActivity(this, 0, openIntent,
      PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag());
    // Request code 1 keeps this pending intent separate from the open intent's code 0.
    // FLAG_UPDATE_CURRENT replaces the stored play count.
    Intent stopIntent = new Intent(this, LoloPlaybackService.class).setAction(ACTION_STOP).putExtra(EXTRA_PLAYS, plays);
    PendingIntent stopPending = PendingIntent.getService(this, 1, stopIntent,
      PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag());
    Notification.Builder builder = Build.VERSION.SDK_INT>=Build.VERSION_CODES.O
      ? new Notification.Builder(this, CHANNEL_ID)
      : new Notification.Builder(this);
    return builder
      .setSmallIcon(R.drawable.ic_notification)
      .setContentTitle("Lolo Media")
      .setContentText(currentTitle)
      .setContentIntent(openPending)
      .setOngoing(true)
      .setShowWhen(false)
      .addAction(R.drawable.ic_stop, "Stop", stopPending)
      .build();
  }

  private static int immutableFlag(){
    // FLAG_IMMUTABLE exists only from API 23, so older versions pass no flag.
    return Build.VERSION.SDK_INT>=Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
  }
}
