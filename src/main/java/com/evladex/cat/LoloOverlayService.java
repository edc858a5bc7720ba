/*
 * Shows a small draggable pixel cat in a system overlay window and animates it from a 900 ms tick
 * on the main-thread handler. Each tick advances the breathing phase, may pop a random speech
 * bubble, may nudge the window, may play a timed sound, and then redraws. The hour of day picks
 * the scene: sleeping from 21:00 to 06:59, settling during 20:xx and waking during 07:xx. Taps
 * purr and speak, or scold while asleep, and three quick taps open the home activity. A transfer
 * broadcast shows a plane shape for 3.5 seconds.
 */
package com.evladex.cat;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.Random;

public class LoloOverlayService extends Service {
  public static final String ACTION_TRANSFER = "com.evladex.cat.TRANSFER";
  private WindowManager wm; private LoloView view; private WindowManager.LayoutParams lp;
  private Handler handler = new Handler(); private Random random = new Random();
  /**
   * lastTap and taps are read and written by LoloView.tap(); transferring is set by the receiver
   * and read in onDraw.
   */
  private long lastTap = 0; private int taps = 0; private boolean transferring = false;

  /**
   * Reposts itself every 900 ms even while view is null, and stops only when onDestroy clears the
   * handler's queue.
   */
  private Runnable tick = new Runnable() { public void run() { if(view!=null){ view.updateMood(); maybeMove(); maybeDaySound(); view.invalidate(); } handler.postDelayed(this,900); } };
  /**
   * Redraws both when the flag is raised and when the reset 3500 ms later clears it, so the plane
   * appears and disappears without waiting for a tick.
   */
  private BroadcastReceiver transferReceiver = new BroadcastReceiver() { public void onReceive(Context c, Intent i){ transferring=true; if(view!=null) view.invalidate(); handler.postDelayed(new Runnable(){public void run(){ transferring=false; if(view!=null) view.invalidate(); }}, 3500); } };

  @Override public IBinder onBind(Intent intent){ return null; }
  /**
   * Without overlay permission on API 23+, this returns before the window, receiver or tick exist,
   * leaving wm, view and lp null. onDestroy's null check and caught unregister cover that case.
   * FLAG_NOT_FOCUSABLE sends key input to the app underneath.
   */
  @Override public void onCreate(){ super.onCreate(); if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) return; wm=(WindowManager)getSystemService(WINDOW_SERVICE); view=new LoloView(this); int type=Build.VERSION.SDK_INT>=Build.VERSION_CODES.O?WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY:WindowManager.LayoutParams.TYPE_PHONE; lp=new WindowManager.LayoutParams(dp(92), dp(110), type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT); lp.gravity=Gravity.TOP|Gravity.START; lp.x=8; lp.y=8; wm.addView(view, lp);
    // Not exported, so broadcasts from other apps do not reach it.
    ContextCompat.registerReceiver(this, transferReceiver, new IntentFilter(ACTION_TRANSFER), ContextCompat.RECEIVER_NOT_EXPORTED);
    handler.post(tick); }
  /**
   * Only one tick in four moves the cat, and never while sleeping or settling. At density 2,
   * dp(39)=78 and dp(19)=38, so x shifts by -38..+39 px; y shifts by about -20..+24 dp. One move
   * in six instead snaps to the top edge at the left or right side. Clamping then keeps x in [0,
   * width-92dp] and y in [0, height-130dp].
   */
  private void maybeMove(){ if(isSleeping() || isSettling() || random.nextInt(4)!=0) return; lp.x += random.nextInt(dp(39))-dp(19); lp.y += random.nextInt(dp(45))-dp(20); if(random.nextInt(6)==0){ lp.y = dp(8); lp.x = random.nextBoolean()? dp(4) : getResources().getDisplayMetrics().widthPixels - dp(100);} lp.x=Math.max(0, Math.min(lp.x, getResources().getDisplayMetrics().widthPixels-dp(92))); lp.y=Math.max(0, Math.min(lp.y, getResources().getDisplayMetrics().heightPixels-dp(130))); try{ wm.updateViewLayout(view,lp); }catch(Exception e){} }
  /**
   * The tick fires about 66 times during the 08:00 minute, each with a 1/45 chance, so the triple
   * meow is likely but can be skipped or repeat. From 11:00 to 16:59 a purr comes on average every
   * 900 ticks, about 13.5 minutes.
   */
  private void maybeDaySound(){ Calendar c=Calendar.getInstance(); int h=c.get(Calendar.HOUR_OF_DAY), m=c.get(Calendar.MINUTE); if(h==8&&m==0&&random.nextInt(45)==0) meow3(); if(h>=11&&h<17&&random.nextInt(900)==0) purr(); }
  /**
   * The night range wraps past midnight, hence the OR.
   */
  private boolean isSleeping(){ int h=Calendar.getInstance().get(Calendar.HOUR_OF_DAY); return h>=21 || h<7; }
  private boolean isWaking(){ int h=Calendar.getInstance().get(Calendar.HOUR_OF_DAY); return h==7; }
  private boolean isSettling(){ int h=Calendar.getInstance().get(Calendar.HOUR_OF_DAY); return h==20; }
  /**
   * NEW_TASK is required to start an activity from a service context.
   */
  private void openApp(){ Intent i=new Intent(this, LoloHomeActivity.class); i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); startActivity(i); }
  /**
   * The second tone starts 480 ms in, just after the 450 ms first tone ends.
   */
  private void purr(){ tone(45,ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD,450); handler.postDelayed(new Runnable(){public void run(){
    tone(40,ToneGenerator.TONE_PROP_BEEP2,500); }}, 480); }
  /**
   * onDraw compares angryUntil with the clock, so later tick redraws drop the angry face after 2.2
   * s.
   */
  private void angry(){ tone(90,ToneGenerator.TONE_CDMA_ABBR_ALERT,900); if(view!=null){ view.angryUntil=System.currentTimeMillis()+2200; view.invalidate(); } }
  /**
   * The three prompts start at 0, 650 and 1300 ms.
   */
  private void meow3(){ for(int k=0;k<3;k++){ final int d=k*650; handler.postDelayed(new Runnable(){public void run(){ tone(75,ToneGenerator.TONE_PROP_PROMPT,360); }}, d);} }
  /**
   * Each tone has its own generator, released once the tone is over.
   */
  private void tone(int volume,int type,int ms){ try{ ToneGenerator g=new ToneGenerator(AudioManager.STREAM_MUSIC,volume); g.startTone(type,ms); handler.postDelayed(g::release, ms); }catch(Exception e){} }

  /**
   * Clearing the handler first stops the tick and any pending tones or resets. unregisterReceiver
   * throws if onCreate returned early, hence the catch.
   */
  @Override public void onDestroy(){ handler.removeCallbacksAndMessages(null); try{unregisterReceiver(transferReceiver);}catch(Exception ignored){} try{ if(wm!=null&&view!=null) wm.removeView(view);}catch(Exception e){} super.onDestroy(); }
  /**
   * Rounds to the nearest pixel: 19 dp at density 1.5 is 28.5 + 0.5, giving 29.
   */
  private int dp(int v){ return (int)(v*getResources().getDisplayMetrics().density+.5f); }

  class LoloView extends View {
    /**
     * One Paint is shared by every draw helper, so each sets style and color before drawing.
     * breath is a phase in radians for the bobbing.
     */
    Paint p=new Paint(Paint.ANTI_ALIAS_FLAG); String bubble=""; long bubbleUntil=0; long angryUntil=0; float breath=0f;
    String[] lines={"Ты опять смотришь YouTube, VK Video, Rumble?","Что ты вечно смотришь Instagram и TikTok?","Перед сном не смотри экран телефона, спи...","Ой, завидую молча...","Ласкай меня","Ну что какие сплетни?"};
    /**
     * Dragging moves the window by the raw finger offset from the down point, added to the window
     * origin saved at down. Any MOVE sets moved, so the under-8-px test on each axis is what still
     * counts a jittery touch as a tap.
     */
    LoloView(Context c){ super(c); setOnTouchListener(new OnTouchListener(){ int ox,oy; float sx,sy; boolean moved=false; public boolean onTouch(View v, MotionEvent e){ if(e.getAction()==MotionEvent.ACTION_DOWN){ sx=e.getRawX(); sy=e.getRawY(); ox=lp.x; oy=lp.y; moved=false; return true;} if(e.getAction()==MotionEvent.ACTION_MOVE){ lp.x=ox+(int)(e.getRawX()-sx); lp.y=oy+(int)(e.getRawY()-sy); moved=true; try{wm.updateViewLayout(LoloView.this,lp);}catch(Exception ex){} return true;} if(e.getAction()==MotionEvent.ACTION_UP){ if(!moved || (Math.abs(e.getRawX()-sx)<8&&Math.abs(e.getRawY()-sy)<8)) tap(); return true;} return true; }}); }
    /**
     * Taps less than 750 ms apart chain: taps at 0, 500 and 1100 ms count 1, 2, 3 and open the
     * app. A 750 ms gap restarts the count at 1. The first two taps still purr or scold.
     */
    void tap(){ long now=System.currentTimeMillis(); if(now-lastTap<750) taps++; else taps=1; lastTap=now; if(taps>=3){ taps=0; openApp(); return; } if(isSleeping()){ angry(); } else { purr(); say(lines[random.nextInt(lines.length)]); } }
    void say(String s){ bubble=s; bubbleUntil=System.currentTimeMillis()+4500; invalidate(); }
    /**
     * At 0.18 per tick, one breath cycle takes about 35 ticks, roughly 31 s. While awake with no
     * bubble showing, each tick has a 1/180 chance to speak.
     */
    void updateMood(){ breath+=.18f; if(System.currentTimeMillis()>bubbleUntil && random.nextInt(180)==0 && !isSleeping()){ say(lines[random.nextInt(lines.length)]); } }
    /**
     * Paint order puts the bed behind the cat and the plane, bubble and Zzz on top.
     */
    @Override protected void onDraw(Canvas g){ super.onDraw(g); float w=getWidth(), h=getHeight(); boolean sleep=isSleeping(); boolean wake=isWaking(); boolean settle=isSettling(); if(sleep||settle||wake) drawBed(g,w,h,sleep,settle,wake); drawCat(g,w,h,sleep,System.currentTimeMillis()<angryUntil); if(transferring) drawPlane(g,w,h); if(System.currentTimeMillis()<bubbleUntil) drawBubble(g,w,h); if(sleep) drawZzz(g,w,h); }
    void drawBed(Canvas g,float w,float h,boolean sleep,boolean settle,boolean wake){ p.setStyle(Paint.Style.FILL); p.setColor(sleep&&random.nextInt(2)==0?Color.rgb(65,35,88):Color.rgb(255,79,216)); g.drawRoundRect(new RectF(4,h-34,w-4,h-6),16,16,p); p.setColor(Color.rgb(30,12,46)); g.drawRoundRect(new RectF(12,h-42,w-16,h-22),12,12,p); if(settle){ p.setColor(Color.WHITE); p.setTextSize(14); g.drawText(random.nextBoolean()?"book":"phone",22,h-45,p); } if(wake){ p.setColor(Color.rgb(255,210,105)); p.setTextSize(13); g.drawText("...",40,18,p); } }
    /**
     * The cat is a grid of u-sized cells; each row of q is {x, y, width, height, color}. With
     * w=253, u=11.5 and ox=(253-230)/2=11.5, which centers the 20-cell width. Asleep, the cat sits
     * near the bottom; awake, 18 px from the top. Extra blocks draw closed eyes, or angry brows
     * and mouth.
     */
    void drawCat(Canvas g,float w,float h,boolean sleep,boolean angry){ float bob=(float)Math.sin(breath)*(sleep?1:2); float u=Math.max(3f, w/22f); float ox=(w-20*u)/2f, oy=sleep? h-18*u-12+bob: 18+bob; int W=Color.WHITE,S=Color.rgb(214,226,236),B=Color.rgb(12,12,16),P=Color.rgb(255,125,210),E=angry?Color.rgb(255,54,120):Color.rgb(91,244,255); int[][] q={{3,1,2,4,W},{15,1,2,4,W},{4,2,2,3,S},{14,2,2,3,S},{2,5,16,1,B},{1,6,18,1,W},{1,7,18,1,W},{2,8,16,1,W},{1,9,18,1,W},{2,10,16,1,W},{3,11,14,1,W},{4,12,12,1,S},{5,13,10,1,W},{6,14,8,1,S},{8,15,4,1,W},{4,5,4,3,B},{13,5,4,3,B},{5,6,2,2,E},{14,6,2,2,E},{6,6,1,2,B},{15,6,1,2,B},{9,8,2,1,P},{8,9,4,1,B},{6,10,2,1,B},{12,10,2,1,B},{3,8,2,1,S},{16,8,2,1,S}}; for(int[] r:q) block(g,ox,oy,u,r); p.setStyle(Paint.Style.FILL); p.setColor(B); if(sleep){ block(g,ox,oy,u,new int[]{5,6,3,1,B}); block(g,ox,oy,u,new int[]{13,6,3,1,B}); } if(angry){ block(g,ox,oy,u,new int[]{5,4,3,1,E}); block(g,ox,oy,u,new int[]{13,4,3,1,E}); block(g,ox,oy,u,new int[]{8,11,4,1,E}); } p.setColor(Color.rgb(255,79,216)); p.setStyle(Paint.Style.STROKE); p.setStrokeWidth(2); g.drawRoundRect(new RectF(ox+u,oy,ox+19*u,oy+16*u),8,8,p); p.setStyle(Paint.Style.FILL); }
    void block(Canvas g,float ox,float oy,float u,int[] r){ p.setStyle(Paint.Style.FILL); p.setColor(r[4]); g.drawRect(ox+r[0]*u, oy+r[1]*u, ox+(r[0]+r[2])*u, oy+(r[1]+r[3])*u, p); }
    /**
     * The bubble covers the top 42 px. Text is cut to 38 characters with no wrapping.
     */
    void drawBubble(Canvas g,float w,float h){ p.setColor(Color.argb(230,255,255,255)); RectF r=new RectF(0,0,w,42); g.drawRoundRect(r,12,12,p); p.setColor(Color.rgb(30,0,36)); p.setTextSize(9); String s=bubble.length()>38?bubble.substring(0,38):bubble; g.drawText(s,6,23,p); }
    void drawZzz(Canvas g,float w,float h){ p.setColor(Color.WHITE); p.setTextSize(15); g.drawText("Zzz", w-36, 20+ (float)Math.sin(breath)*3, p); }
    /**
     * x advances 1 px every 30 ms and wraps at max(20, w-20), offset by 12. With w=253 it runs
     * 12..244 and repeats about every 7 s.
     */
    void drawPlane(Canvas g,float w,float h){ p.setColor(Color.WHITE); Path path=new Path(); float sx=(System.currentTimeMillis()/30)%(int)Math.max(20f,w-20f)+12; path.moveTo(sx,20); path.lineTo(sx+38,30); path.lineTo(sx+7,39); path.lineTo(sx+12,31); path.close(); g.drawPath(path,p); }
  }
}
