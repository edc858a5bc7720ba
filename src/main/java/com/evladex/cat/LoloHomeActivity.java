/*
 * Builds every screen of the media app's home activity in code, and switches between them by
 * clearing and refilling a single scrolling column. A first launch shows a language picker. After
 * that, the home menu leads to radio, fixed TV lists, curated country groups and a searchable
 * country catalogue; the last two fetch M3U playlists or a JSON list on background threads.
 * Playback runs in LoloPlaybackService, and each video screen attaches that service's existing
 * player to a new PlayerView, so a stream outlives screen changes until showHome stops it.
 * Screen-on flags follow whether a video is playing, and tr/translated supply all interface text
 * with a Russian fallback.
 */
package com.evladex.cat;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.ui.PlayerView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each call to base replaces content with a fresh column, so any reference to content kept across
 * a screen change points at a dead layout. The loaders rely on this to detect that the user has
 * left.
 */
public class LoloHomeActivity extends Activity {
    /**
     * Expected to return a JSON array of objects with "code", "name" and "flag" fields;
     * loadCountries reads only those three.
     */
    private static final String COUNTRIES_API = "https://iptv-org.github.io/api/countries.json";
    /**
     * Holds the keys "lang" (the chosen interface language) and "catEnabled" (whether the overlay
     * service should run); onCreate opens it before anything calls tr.
     */
    private SharedPreferences prefs;
    /**
     * The activity's content view for its whole life; base and fullscreenVideo empty it and
     * rebuild its children.
     */
    private FrameLayout root;
    private LinearLayout content;
    /**
     * Replaced with a new view on every video screen; the old one is detached from the shared
     * player first so only the current view renders it.
     */
    private PlayerView playerView;
    /**
     * Run by the fullscreen exit button to rebuild the screen the video was opened from. showTv,
     * showUncensoredTv and showCountryTv each set it, and it starts as showTv.
     */
    private Runnable restoreVideoScreen = this::showTv;
    /**
     * Pink borders every button drawn by button, cyan borders station rows and the search box and
     * colours loading labels and the volume heading, and purple is not read in this class.
     */
    private final int pink = Color.rgb(255, 79, 216);
    private final int purple = Color.rgb(125, 44, 255);
    private final int cyan = Color.rgb(89, 244, 255);

    /**
     * Each entry is name, place label and stream URL. An empty URL is kept so the station still
     * lists, and pressing play then shows the no_public_stream toast instead of calling the
     * service.
     */
    private final Station[] radios = {
        new Station("Тэтим / Саха араадьыыйата", "Республика Саха", "https://icecast-saha.cdnvideo.ru/saha"),
        new Station("Сахалыы Виктория", "Республика Саха", "http://37.139.33.202:8000/stream.mp3"),
        new Station("OTON FM", "Республика Саха", "https://s4.radio.co/s696f24a77/listen"),
        new Station("Ыччат Radio iR", "Республика Саха", ""),
        new Station("KEXP", "США", "https://kexp.streamguys1.com/kexp160.aac"),
        new Station("SomaFM Indie Pop Rocks", "США", "https://ice6.somafm.com/indiepop-128-mp3"),
        new Station("SomaFM The Trip", "США", "https://ice6.somafm.com/thetrip-128-mp3"),
        new Station("SomaFM Underground 80s", "США", "https://ice6.somafm.com/u80s-128-mp3"),
        new Station("Radio Paradise", "США", "https://stream.radioparadise.com/mp3-128"),
        new Station("CBC Radio One Toronto", "Канада", "https://cbcradiolive.akamaized.net/hls/live/2041035/ES_R1ETR/master.m3u8"),
        new Station("CBC Music Toronto", "Канада", "https://cbcradiolive.akamaized.net/hls/live/2041054/ES_R2ETR/master.m3u8"),
        new Station("CIRK K-97 Classic Rock", "Канада", "https://newcap.leanstream.co/CIRKFM"),
        new Station("Europa Plus", "Россия", "https://ep256.hostingradio.ru:8052/europaplus256.mp3"),
        new Station("Retro FM", "Россия", "https://retroserver.streamr.ru:8043/retro256.mp3"),
        new Station("Deutschlandfunk", "Германия", "https://st01.sslstream.dlf.de/dlf/01/128/mp3/stream.mp3"),
        new Station("Bayern 1 Oberbayern", "Германия", "https://dispatcher.rndfnk.com/br/br1/obb/mp3/mid"),
        new Station("ABC Triple J", "Австралия", "https://mediaserviceslive.akamaized.net/hls/live/2038308/triplejnsw/master.m3u8"),
        new Station("ABC Double J", "Австралия", "https://mediaserviceslive.akamaized.net/hls/live/2038311/doublejnsw/master.m3u8"),
        new Station("ABC Classic", "Австралия", "https://mediaserviceslive.akamaized.net/hls/live/2038312/classicfmnsw/master.m3u8"),
        new Station("Qingting Hit FM", "Китай", "https://lhttp.qingting.fm/live/5022038/64k.mp3"),
        new Station("Qingting China Music", "Китай", "https://lhttp.qtfm.cn/live/15318317/64k.mp3"),
        new Station("J1 HITS", "Япония", "https://jenny.torontocast.com:2000/stream/J1HITS"),
        new Station("J1 GOLD", "Япония", "https://jenny.torontocast.com:2000/stream/J1GOLD"),
        new Station("Anison.FM", "Япония", "https://pool.anison.fm/AniSonFM(320)"),
        new Station("Qazaq Radiosy", "Казахстан", "https://radio-streams.kaztrk.kz/qazradio/qazradio/icecast.audio"),
        new Station("Shalqar", "Казахстан", "https://radio-streams.kaztrk.kz/shalqar/shalqar/icecast.audio"),
        new Station("Astana Radio", "Казахстан", "https://radio-streams.kaztrk.kz/astana/astana/playlist.m3u8"),
        new Station("Family Radio FM", "Монголия", "https://c2.radioboss.fm/stream/394")
    };
    /**
     * Shown by showTv with the player window above the list; entries with an empty URL behave as
     * in the radio list.
     */
    private final Station[] tvs = {
        new Station("Дождь / TV Rain", "Россия / Нидерланды", "https://wl.tvrain.tv/transcode/ngrp:ses_all/playlist.m3u8"),
        new Station("DW Russian", "Германия", "https://dwamdstream103.akamaized.net/hls/live/2015526/dwstream103/master.m3u8"),
        new Station("Настоящее время", "США / Чехия", "https://rfe-ingest.akamaized.net/hls/live/2033043/tvmc05/playlist.m3u8"),
        new Station("Freedom / FREEДОМ", "Украина", "https://dash2.antik.sk/live/test_uatv/playlist.m3u8"),
        new Station("НВК Саха", "Республика Саха", "https://live-saha.cdnvideo.ru/saha/saha/playlist.m3u8"),
        new Station("КТК", "Казахстан", "https://wz-kt.ktk.kz/ktklive/smil:ktk-live.smil/playlist.m3u8"),
        new Station("Qazaqstan", "Казахстан", "https://qazaqstantv-stream.qazcdn.com/qazaqstantv/qazaqstantv/playlist.m3u8"),
        new Station("Qazaqstan International", "Казахстан", "https://qazaqstantv-stream.qazcdn.com/international/international/playlist.m3u8"),
        new Station("Хабар", "Казахстан", ""),
        new Station("KIRO TV", "Сиэтл, США", ""),
        new Station("KOMO TV", "Сиэтл, США", "")
    };

    /**
     * The same channel can appear several times with different URLs; the place column labels each
     * entry so the user can try another address when one fails.
     */
    private final Station[] uncensoredTvs = {
        new Station("Настоящее время", "Точка доступа / Primary", "https://rfe-ingest.akamaized.net/hls/live/2033043/tvmc05/playlist.m3u8"),
        new Station("Настоящее время", "Точка доступа / Master", "https://rfe-ingest.akamaized.net/hls/live/2033043/tvmc05/master.m3u8"),
        new Station("Настоящее время", "Точка доступа / Backup", "https://rfe-ingest.akamaized.net/hls/live/2033043-b/tvmc05/playlist.m3u8"),
        new Station("DW на русском", "Точка доступа", "https://dwamdstream103.akamaized.net/hls/live/2015526/dwstream103/master.m3u8"),
        new Station("Дождь / TV Rain", "Нидерланды", "https://wl.tvrain.tv/transcode/ngrp:ses_all/playlist.m3u8"),
        new Station("Freedom / FREEДОМ", "Украина", "https://dash2.antik.sk/live/test_uatv/playlist.m3u8")
    };

    /**
     * Each group merges all of its playlists in order. A null filter list lets every parsed
     * channel through, while a term list keeps only channels whose name, group title or URL
     * contains one of the terms. Extra Station arguments are listed before anything from the
     * network.
     */
    private final CountryGroup[] tvCountryGroups = {
        new CountryGroup("Казахстан", urls("https://iptv-org.github.io/iptv/countries/kz.m3u"), null),
        new CountryGroup("Украина", urls("https://iptv-org.github.io/iptv/countries/ua.m3u"), null),
        new CountryGroup("Узбекистан", urls("https://iptv-org.github.io/iptv/countries/uz.m3u"), null),
        new CountryGroup("Кыргызстан", urls("https://iptv-org.github.io/iptv/countries/kg.m3u"), null),
        new CountryGroup("Россия: 2x2, НВК Саха, детские", urls(
            "https://iptv-org.github.io/iptv/countries/ru.m3u",
            "https://iptv-org.github.io/iptv/categories/kids.m3u"
        ), terms("2x2", "2×2", "нвк", "саха", "карусель", "мульт", "дет", "kid", "kids", "children"),
            new Station("НВК Саха", "Республика Саха", "https://live-saha.cdnvideo.ru/saha/saha/playlist.m3u8")),
        new CountryGroup("США", urls("https://iptv-org.github.io/iptv/countries/us.m3u"), null),
        new CountryGroup("Канада", urls("https://iptv-org.github.io/iptv/countries/ca.m3u"), null),
        new CountryGroup("Мексика", urls("https://iptv-org.github.io/iptv/countries/mx.m3u"), null),
        new CountryGroup("Южная Корея", urls("https://iptv-org.github.io/iptv/countries/kr.m3u"), null),
        new CountryGroup("Япония", urls("https://iptv-org.github.io/iptv/countries/jp.m3u"), null),
        new CountryGroup("Тайвань", urls("https://iptv-org.github.io/iptv/countries/tw.m3u"), null),
        new CountryGroup("Китай на русском", urls(
            "https://iptv-org.github.io/iptv/countries/cn.m3u",
            "https://iptv-org.github.io/iptv/languages/rus.m3u"
        ), terms("cgtn", "china", "китай", "рус", "russian")),
        new CountryGroup("Австралия и Новая Зеландия", urls(
            "https://iptv-org.github.io/iptv/countries/au.m3u",
            "https://iptv-org.github.io/iptv/countries/nz.m3u"
        ), null),
        new CountryGroup("Балтик регион", urls(
            "https://iptv-org.github.io/iptv/countries/ee.m3u",
            "https://iptv-org.github.io/iptv/countries/lv.m3u",
            "https://iptv-org.github.io/iptv/countries/lt.m3u"
        ), null),
        new CountryGroup("Скандинавия", urls(
            "https://iptv-org.github.io/iptv/countries/fi.m3u",
            "https://iptv-org.github.io/iptv/countries/no.m3u",
            "https://iptv-org.github.io/iptv/countries/se.m3u",
            "https://iptv-org.github.io/iptv/countries/dk.m3u",
            "https://iptv-org.github.io/iptv/countries/is.m3u"
        ), null),
        new CountryGroup("Беларусь", urls("https://iptv-org.github.io/iptv/countries/by.m3u"), null)
    };

    /**
     * prefs must be assigned before showLanguage or showHome, because tr and the language buttons
     * read it, and root must exist before base clears it.
     */
    @Override public void onCreate(Bundle state) {
        super.onCreate(state);
        // Window features have to be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        allowScreenSleep();
        prefs = getSharedPreferences("lolo", MODE_PRIVATE);
        root = new FrameLayout(this);
        root.setKeepScreenOn(false);
        setContentView(root);
        // A missing "lang" key means no language was ever chosen, or the user pressed the language
        // button, which removes it.
        if (prefs.getString("lang", null) == null) showLanguage();
        else showHome();
    }

    /**
     * Every label here is fixed text rather than tr output, since no language has been chosen yet.
     */
    private void showLanguage() {
        base("Lolo Media"); addLogo(0.28f);
        text("Выберите язык интерфейса", 18, Color.WHITE, true);
        langButton("Саха тыла", "sah"); langButton("Русский", "ru"); langButton("English", "en");
        langButton("Українська", "uk"); langButton("Қазақша", "kk"); langButton("Türkçe", "tr");
        langButton("Español", "es"); langButton("Deutsch", "de"); langButton("日本語", "ja");
        langButton("한국어", "ko"); langButton("中文", "zh"); langButton("العربية", "ar");
    }

    /**
     * Saving with apply is asynchronous, but showHome reads the same SharedPreferences instance,
     * which already holds the new value in memory.
     */
    private void langButton(String label, String code) {
        content.addView(button(label, v -> { prefs.edit().putString("lang", code).apply(); showHome(); }), lp());
    }

    /**
     * Stopping playback here means the back button on any screen, which always calls showHome,
     * ends radio and video alike.
     */
    private void showHome() {
        stopMedia();
        base("Lolo Media"); addLogo(0.2f);
        text(tr("home_title"), 24, Color.WHITE, true);
        text(tr("home_subtitle"), 14, Color.LTGRAY, false);
        content.addView(button("Lolo Messenger", v -> startActivity(new Intent(this, LoloMessengerActivity.class))), lp());
        content.addView(button(tr("radio"), v -> showRadio()), lp());
        content.addView(button(tr("tv"), v -> showTv()), lp());
        content.addView(button(tr("uncensored"), v -> showUncensoredTv()), lp());
        content.addView(button(tr("tv_countries"), v -> showTvCountries()), lp());
        content.addView(button("Free IPTV", v -> showFreeIptv()), lp());
        // Starts the overlay service, or first sends the user to the overlay permission settings.
        content.addView(redButton(tr("lolo_cat"), v -> startOverlay()), lp());
        // Removing the key, rather than overwriting it, also makes the picker appear on the next
        // cold start if the user leaves without choosing.
        content.addView(button(tr("language"), v -> { prefs.edit().remove("lang").apply(); showLanguage(); }), lp());
    }

    /**
     * Radio stations get no player view; playback continues in the service while this list is
     * shown.
     */
    private void showRadio() {
        base(tr("radio")); addBack(); addVolume();
        for (Station s : radios) addStation(s, false);
    }

    /**
     * Records itself as the fullscreen return target before building, so leaving fullscreen comes
     * back to this list.
     */
    private void showTv() {
        uncensoredMode = false;
        restoreVideoScreen = this::showTv;
        showTvScreen(tr("tv"), tvs, true);
    }

    /**
     * Set true only by showUncensoredTv and false by the other list and video screens.
     */
    private boolean uncensoredMode;

    /**
     * Passing false hides the button that leads here and shows the uncensored_note text in its
     * place.
     */
    private void showUncensoredTv() {
        uncensoredMode = true;
        restoreVideoScreen = this::showUncensoredTv;
        showTvScreen(tr("uncensored"), uncensoredTvs, false);
    }

    /**
     * Each button's lambda captures its own group, so tapping it loads exactly that group's
     * playlists.
     */
    private void showTvCountries() {
        uncensoredMode = false; base(tr("tv_countries")); addBack();
        text(tr("tv_countries_note"), 13, Color.LTGRAY, false);
        for (CountryGroup group : tvCountryGroups)
            content.addView(button(group.name, v -> showCountryTv(group)), lp());
    }

    /**
     * The country list is fetched off the main thread, because Android does not allow network
     * access there; a loading label stands in until the result is posted back.
     */
    private void showFreeIptv() {
        uncensoredMode = false; base("Free IPTV"); addBack();
        text(tr("free_iptv_note"), 13, Color.LTGRAY, false);
        TextView loading = textView(tr("loading_countries"), 14, cyan, true);
        content.addView(loading, lp());
        // Captures the column that was current when the fetch began so the callback can tell
        // whether the user has moved on.
        LinearLayout target = content;
        new Thread(() -> {
            List<IptvCountry> countries = loadCountries();
            runOnUiThread(() -> {
                // If base ran meanwhile, content is a different object and the result is dropped
                // instead of being added to a screen that is no longer shown.
                if (content != target) return;
                target.removeView(loading);
                // Empty means the request or parsing failed, since loadCountries clears on any
                // exception, or that no entry had a two-letter code.
                if (countries.isEmpty()) {
                    text(tr("countries_error"), 14, Color.LTGRAY, false);
                    return;
                }
                EditText search = new EditText(this);
                search.setHint(tr("search_countries")); search.setHintTextColor(Color.GRAY);
                search.setTextColor(Color.WHITE); search.setSingleLine(true); neon(search, cyan, 16);
                target.addView(search, lp());
                LinearLayout list = new LinearLayout(this); list.setOrientation(LinearLayout.VERTICAL);
                target.addView(list, lp());
                // An empty query passes every country, so the full sorted list appears first.
                renderCountries(list, countries, "");
                search.addTextChangedListener(new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s,int a,int b,int c) {}
                    // The list is rebuilt from scratch on every change of the text, using the same
                    // loaded country list each time.
                    @Override public void onTextChanged(CharSequence s,int a,int b,int c) { renderCountries(list, countries, s.toString()); }
                    @Override public void afterTextChanged(Editable s) {}
                });
            });
        }, "Lolo country catalog").start();
    }

    /**
     * A country passes when the trimmed, lower-cased query occurs in its flag-and-name label or in
     * its code. For example, " DE " becomes "de" and matches the code "DE" as well as any name
     * containing "de"; a blank query matches all.
     */
    private void renderCountries(LinearLayout list, List<IptvCountry> countries, String query) {
        list.removeAllViews();
        String needle = query.trim().toLowerCase(Locale.ROOT);
        for (IptvCountry country : countries) {
            String label = country.flag + "  " + country.name;
            if (!needle.isEmpty() && !label.toLowerCase(Locale.ROOT).contains(needle)
                && !country.code.toLowerCase(Locale.ROOT).contains(needle)) continue;
            list.addView(button(label, v -> showFreeCountry(country)), lp());
        }
    }

    /**
     * The playlist address is built from the lower-cased code, so code "JP" gives
     * ".../countries/jp.m3u"; the result is a one-off group with no filter and no fixed stations.
     */
    private void showFreeCountry(IptvCountry country) {
        String playlist = "https://iptv-org.github.io/iptv/countries/" + country.code.toLowerCase(Locale.ROOT) + ".m3u";
        showCountryTv(new CountryGroup(country.flag + "  " + country.name, urls(playlist), null));
    }

    /**
     * Runs on a worker thread and never throws. It returns a sorted list, or an empty one on any
     * network or JSON failure, and always disconnects.
     */
    private List<IptvCountry> loadCountries() {
        List<IptvCountry> result = new ArrayList<>();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(COUNTRIES_API).openConnection();
            // Connecting may take up to 12 seconds and each read up to 18, so a dead host ends the
            // attempt instead of hanging the thread.
            connection.setConnectTimeout(12000); connection.setReadTimeout(18000);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android) LoloMedia/2.0");
            StringBuilder json = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                // Lines are joined without separators, which is harmless for JSON because line
                // breaks are only whitespace between tokens.
                String line; while ((line = reader.readLine()) != null) json.append(line);
            }
            JSONArray array = new JSONArray(json.toString());
            Locale displayLocale = interfaceLocale();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i); String code = item.optString("code");
                // Only exact two-character codes are kept, because the code is used both as a
                // Locale country and as the playlist file name.
                if (code.length() != 2) continue;
                // Asks the platform for the country name in the interface language; if that comes
                // back null or empty, the JSON "name" is used, and then the code itself.
                String localized = new Locale("", code).getDisplayCountry(displayLocale);
                String name = localized == null || localized.isEmpty() ? item.optString("name", code) : localized;
                result.add(new IptvCountry(code, name, item.optString("flag")));
            }
            // Compares lower-cased names with String.compareTo, which orders by character code,
            // not by the language's alphabet rules.
            Collections.sort(result, new Comparator<IptvCountry>() {
                @Override public int compare(IptvCountry left, IptvCountry right) {
                    return left.name.toLowerCase(displayLocale).compareTo(right.name.toLowerCase(displayLocale));
                }
            });
        } catch (Exception e) {
            // Clearing drops any countries added before the failure, so the caller sees one clear
            // case, empty, and shows the error text.
            result.clear();
        } finally {
            if (connection != null) connection.disconnect();
        }
        return result;
    }

    /**
     * Unset prefs fall back to "ru". "zh" maps to simplified Chinese and every other stored code
     * becomes a language-only Locale.
     */
    private Locale interfaceLocale() {
        String code = prefs.getString("lang", "ru");
        if ("sah".equals(code)) return new Locale("sah");
        if ("zh".equals(code)) return Locale.SIMPLIFIED_CHINESE;
        return new Locale(code);
    }

    /**
     * From API 23 onwards the overlay needs the draw-over-apps permission. Without it the flag is
     * still saved and the settings page opened, so onResume can start the service once the user
     * returns having granted it.
     */
    private void startOverlay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            prefs.edit().putBoolean("catEnabled", true).apply();
            Intent permission = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivity(permission); return;
        }
        prefs.edit().putBoolean("catEnabled", true).apply();
        startService(new Intent(this, LoloOverlayService.class)); toast(tr("cat_started"));
    }

    /**
     * Restarts the overlay service on every resume while the flag is set and the permission is
     * held; the null check covers prefs being unset.
     */
    @Override protected void onResume() {
        super.onResume();
        if (prefs != null && prefs.getBoolean("catEnabled", false) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)))
            startService(new Intent(this, LoloOverlayService.class));
    }

    /**
     * The fullscreen return target re-runs this whole method, so coming back from fullscreen
     * fetches the group's playlists again.
     */
    private void showCountryTv(CountryGroup group) {
        uncensoredMode = false;
        restoreVideoScreen = () -> showCountryTv(group);
        // The player is added before the loading label, so the channel rows end up below the
        // player and its controls.
        base(group.name); addBack(); setupPlayerWindow();
        TextView loading = textView(tr("loading_channels"), 14, cyan, true);
        content.addView(loading, lp());
        LinearLayout target = content;
        new Thread(() -> {
            List<Station> stations = loadCountryStations(group);
            runOnUiThread(() -> {
                // Same stale-screen check as in showFreeIptv: results for a screen the user has
                // left are thrown away.
                if (content != target) return;
                target.removeView(loading);
                if (stations.isEmpty()) text(tr("no_channels"), 14, Color.LTGRAY, false);
                else for (Station s : stations) addStation(s, true);
            });
        }, "Lolo IPTV loader").start();
    }

    /**
     * Builds a fixed-list video screen: header, back button, either the uncensored button or its
     * note, the player block, then one row per station.
     */
    private void showTvScreen(String title, Station[] stations, boolean showUncensoredButton) {
        base(title); addBack();
        if (showUncensoredButton) content.addView(button(tr("uncensored"), v -> showUncensoredTv()), lp());
        else text(tr("uncensored_note"), 13, Color.LTGRAY, false);
        setupPlayerWindow();
        for (Station s : stations) addStation(s, true);
    }

    /**
     * Reattaching the service's existing player lets a stream that is already playing keep showing
     * after the screen is rebuilt, for example after leaving fullscreen.
     */
    private void setupPlayerWindow() {
        // The view of the screen before lets go of the long-lived player, which would keep it.
        if (playerView != null) playerView.setPlayer(null);
        playerView = new PlayerView(this);
        playerView.setBackgroundColor(Color.BLACK); playerView.setUseController(true); playerView.setControllerAutoShow(true);
        playerView.setPlayer(LoloPlaybackService.getExistingPlayer());
        // Full width, 220 dp high.
        content.addView(playerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(220)));
        // Sets screen-on flags from the service's video state, not from this screen, so reopening
        // a list while video plays keeps the display awake.
        applyScreenPolicy();
        LinearLayout q = new LinearLayout(this); q.setOrientation(LinearLayout.HORIZONTAL);
        String[] qualities = {"360", "720", "1080", "Auto"};
        // Width 0 with weight 1 splits the row into four equal columns.
        for (String label : qualities) q.addView(button(label, v -> toast(tr("quality") + ": " + ((Button)v).getText())), new LinearLayout.LayoutParams(0, dp(48), 1));
        content.addView(q, lp()); addVolume();
        content.addView(button(tr("fullscreen"), v -> fullscreenVideo()), lp());
    }

    /**
     * Builds one row: the name and place text take all spare width through weight 1, and a fixed
     * 104 by 52 dp play button sits at the end. The tv flag decides whether play goes to the video
     * or the audio path.
     */
    private void addStation(Station s, boolean tv) {
        LinearLayout row = new LinearLayout(this); row.setOrientation(LinearLayout.HORIZONTAL); row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(12), dp(10), dp(12), dp(10)); neon(row, cyan, 16);
        TextView name = textView(s.name + "\n" + s.place, 15, Color.WHITE, false);
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(button(tr("play"), v -> {
            if (s.url.length() == 0) toast(tr("no_public_stream"));
            else if (tv) playTv(s);
            else playRadio(s);
        }), new LinearLayout.LayoutParams(dp(104), dp(52)));
        content.addView(row, lp());
    }

    /**
     * The player returned by the service is not attached to any view, and the screen may sleep
     * because only audio is playing.
     */
    private void playRadio(Station s) {
        try {
            // Any exception from the service is caught below and reported as a stream error toast
            // naming the station.
            LoloPlaybackService.play(this, s.url, s.name, false);
            allowScreenSleep();
            toast(tr("playing") + ": " + s.name);
        } catch (Exception e) { toast(tr("stream_error") + ": " + s.name); }
    }

    /**
     * The returned player is attached only when a player view exists, which is true on every
     * screen that passes tv as true.
     */
    private void playTv(Station s) {
        try {
            if (playerView != null) playerView.setPlayer(LoloPlaybackService.play(this, s.url, s.name, true));
            // Keeps the display on only after play returned, so a failing stream does not leave
            // the screen held awake.
            keepScreenAwakeForVideo();
            toast(tr("playing") + ": " + s.name);
        }
        catch (Exception e) { toast(tr("stream_error") + ": " + s.name); }
    }

    /**
     * Moves the current player view over the whole window instead of creating a new one, so the
     * stream keeps playing without interruption. The scrolling list is dropped and is rebuilt only
     * through restoreVideoScreen.
     */
    private void fullscreenVideo() {
        if (playerView == null) return;
        // A view with a parent cannot be added elsewhere; Android throws IllegalStateException, so
        // it is detached from the column first.
        ViewGroup parent = (ViewGroup) playerView.getParent(); if (parent != null) parent.removeView(playerView);
        root.removeAllViews(); root.addView(playerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Clearing root's children also removes the flags set on them, so the policy is applied
        // again to the moved view.
        applyScreenPolicy();
        // Exiting rebuilds the original screen through base and setupPlayerWindow, which builds a
        // new PlayerView and reattaches the same service player.
        Button small = tinyButton("↙", v -> restoreVideoScreen.run());
        // A 24 by 18 dp button pinned to the bottom-right corner and inset 4 dp from both edges.
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(dp(24), dp(18), Gravity.BOTTOM | Gravity.END);
        p.setMargins(0, 0, dp(4), dp(4)); root.addView(small, p);
    }

    /**
     * The bar runs from 0 to the device's maximum music-stream volume and starts at the current
     * level. Only changes made by the user are applied, so the initial setProgress does not write
     * the volume back.
     */
    private void addVolume() {
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        text(tr("volume"), 14, cyan, true); SeekBar bar = new SeekBar(this);
        bar.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        bar.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Flag 0 changes the volume without showing the system volume panel.
            @Override public void onProgressChanged(SeekBar s,int p,boolean u) { if (u) am.setStreamVolume(AudioManager.STREAM_MUSIC,p,0); }
            @Override public void onStartTrackingTouch(SeekBar s) {}
            @Override public void onStopTrackingTouch(SeekBar s) {}
        });
        content.addView(bar, lp());
    }

    /**
     * Every back button goes home, which also stops playback through showHome.
     */
    private void addBack() { content.addView(button(tr("back"), v -> showHome()), lp()); }
    /**
     * Every screen starts here. It empties root, resets the screen-on state, builds a fresh scroll
     * view and column and assigns it to content, then adds the centred title, so later helpers add
     * to the new screen.
     */
    private void base(String title) {
        root.removeAllViews();
        root.setKeepScreenOn(false);
        allowScreenSleep();
        // A diagonal three-colour gradient from the top-left to the bottom-right corner.
        GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.rgb(8,4,16), Color.rgb(35,7,56), Color.rgb(4,21,30)});
        root.setBackground(bg);
        ScrollView scroll = new ScrollView(this); content = new LinearLayout(this); content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(16), dp(18), dp(16), dp(24)); scroll.addView(content); root.addView(scroll);
        // Make sure no view of the new screen keeps the display on.
        clearKeepScreenOn(root);
        TextView header = textView(title, 28, Color.WHITE, true); header.setGravity(Gravity.CENTER);
        content.addView(header, lp());
    }
    /**
     * The logo fills the full width at 180 dp high, cropped to fit; alpha dims it, with 0.28 on
     * the picker and 0.2 on home.
     */
    private void addLogo(float alpha) { ImageView logo = new ImageView(this); logo.setImageResource(R.drawable.lolo_logo); logo.setAdjustViewBounds(true); logo.setAlpha(alpha); logo.setScaleType(ImageView.ScaleType.CENTER_CROP); content.addView(logo, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(180))); }
    /**
     * Every button shares this look: white 15 sp text without forced capitals on a rounded
     * gradient with a 1 dp pink border of 24 dp radius.
     */
    private Button button(String label, View.OnClickListener l) { Button b = new Button(this); b.setText(label); b.setTextColor(Color.WHITE); b.setTextSize(15); b.setAllCaps(false); neon(b, pink, 24); b.setOnClickListener(l); return b; }
    /**
     * Keeps the shared button's text and listener but swaps its background for a red gradient with
     * a lighter red border.
     */
    private Button redButton(String label, View.OnClickListener l) { Button b = button(label, l); GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,new int[]{Color.rgb(104,9,30),Color.rgb(214,30,72),Color.rgb(94,5,45)}); g.setCornerRadius(dp(24)); g.setStroke(dp(1),Color.rgb(255,108,128)); b.setBackground(g); return b; }
    /**
     * Clearing both sets of minimum sizes and the padding is what lets the button shrink to the 24
     * by 18 dp layout that fullscreenVideo gives it; otherwise the platform minimum button size
     * would win.
     */
    private Button tinyButton(String label, View.OnClickListener l) { Button b = button(label, l); b.setTextSize(8); b.setAlpha(0.58f); b.setMinWidth(0); b.setMinHeight(0); b.setMinimumWidth(0); b.setMinimumHeight(0); b.setPadding(0,0,0,0); return b; }
    /**
     * Adds a text view to whatever column is current at call time, so after an async callback it
     * writes to the column that is current then.
     */
    private void text(String value,int sp,int color,boolean b) { content.addView(textView(value,sp,color,b), lp()); }
    /**
     * Text size is in sp and padding 6 dp on all sides; the last flag only switches to bold.
     */
    private TextView textView(String value,int sp,int color,boolean b) { TextView t = new TextView(this); t.setText(value); t.setTextSize(sp); t.setTextColor(color); t.setPadding(dp(6),dp(6),dp(6),dp(6)); if(b)t.setTypeface(Typeface.DEFAULT, Typeface.BOLD); return t; }
    /**
     * Callers pick the border colour and corner radius, while the purple gradient fill is the same
     * for every element.
     */
    private void neon(View v,int stroke,int radius) { GradientDrawable g=new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,new int[]{Color.rgb(52,13,86),Color.rgb(119,20,146),Color.rgb(30,13,74)}); g.setCornerRadius(dp(radius)); g.setStroke(dp(1),stroke); v.setBackground(g); }
    /**
     * A fresh instance is needed for each addView, because layout parameters are stored on the
     * child view they are set on.
     */
    private LinearLayout.LayoutParams lp() { LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT); p.setMargins(0,dp(6),0,dp(6)); return p; }
    private Map<String,String> headers() { Map<String,String> h=new HashMap<>(); h.put("User-Agent","Mozilla/5.0 (Linux; Android) Lolo/1.0"); h.put("Accept","*/*"); return h; }

    /**
     * Clears the window flag and every per-view flag in both trees. Either alone can keep the
     * display on, and root is still null when onCreate calls this.
     */
    private void allowScreenSleep() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (root != null) clearKeepScreenOn(root);
        if (playerView != null) clearKeepScreenOn(playerView);
    }

    /**
     * Sets the window flag and the view flags together, matching what allowScreenSleep clears.
     */
    private void keepScreenAwakeForVideo() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (root != null) root.setKeepScreenOn(true);
        if (playerView != null) playerView.setKeepScreenOn(true);
    }

    /**
     * Lets a rebuilt screen inherit the right screen-on state from the service rather than from
     * its last toggle here.
     */
    private void applyScreenPolicy() {
        if (LoloPlaybackService.isVideoPlaying()) keepScreenAwakeForVideo(); else allowScreenSleep();
    }

    /**
     * Walks the view tree depth first, clearing the flag on the view and then on each child in
     * order.
     */
    private void clearKeepScreenOn(View view) {
        view.setKeepScreenOn(false);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) clearKeepScreenOn(group.getChildAt(i));
        }
    }

    /**
     * Fixed stations come first, then each playlist in order. A playlist that fails is skipped so
     * the others still contribute, and an empty result makes the caller show no_channels.
     */
    private List<Station> loadCountryStations(CountryGroup group) {
        List<Station> result = new ArrayList<>(); Set<String> seen = new HashSet<>();
        for (Station s : group.staticStations) addStationIfAllowed(result, seen, group, s);
        for (String playlistUrl : group.playlists) {
            try { parsePlaylist(group, playlistUrl, result, seen); } catch (Exception ignored) {}
        }
        return result;
    }

    private void parsePlaylist(CountryGroup group, String playlistUrl, List<Station> result, Set<String> seen) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(playlistUrl).openConnection();
        connection.setConnectTimeout(12000); connection.setReadTimeout(18000);
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android) Lolo/1.0");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
            String line, name = null, place = group.name;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#EXTINF")) {
                    name = extinfName(line); String groupTitle = extinfAttr(line, "group-title");
                    // A missing or empty group-title falls back to the group's own name as the
                    // place label.
                    place = groupTitle == null || groupTitle.length() == 0 ? group.name : groupTitle;
                } else if (line.startsWith("http://") || line.startsWith("https://")) {
                    if (name != null) addStationIfAllowed(result, seen, group, new Station(name, place, line));
                    // Resetting after each URL stops a following URL that has no #EXTINF of its
                    // own from reusing this name.
                    name = null; place = group.name;
                }
            }
        } finally { connection.disconnect(); }
    }

    /**
     * The key is name and URL lower-cased, so a channel listed in two merged playlists, such as a
     * country list and a category list, is kept once, in first-seen order.
     */
    private void addStationIfAllowed(List<Station> result, Set<String> seen, CountryGroup group, Station station) {
        if (!matches(group, station)) return;
        String key = (station.name + "|" + station.url).toLowerCase(Locale.ROOT);
        if (seen.add(key)) result.add(station);
    }

    /**
     * A null or empty term list lets everything through. Otherwise the name, place and URL are
     * joined and lower-cased, and any one term found as a substring is enough; for example, a name
     * containing "Kids" matches the term "kid".
     */
    private boolean matches(CountryGroup group, Station station) {
        if (group.filterTerms == null || group.filterTerms.length == 0) return true;
        String haystack = (station.name + " " + station.place + " " + station.url).toLowerCase(Locale.ROOT);
        for (String term : group.filterTerms)
            if (haystack.contains(term.toLowerCase(Locale.ROOT))) return true;
        return false;
    }

    /**
     * Returns the trimmed text after the last comma, or "TV" when there is no comma or nothing
     * follows it. For example, #EXTINF:-1 tvg-id="a",Channel A gives "Channel A".
     */
    private String extinfName(String line) {
        int comma = line.lastIndexOf(',');
        return comma >= 0 && comma + 1 < line.length() ? line.substring(comma + 1).trim() : "TV";
    }

    /**
     * Finds attr="..." and returns the text between the quotes. For example, group-title="News"
     * gives "News"; it returns null when the attribute is missing or its closing quote is absent.
     */
    private String extinfAttr(String line, String attr) {
        String needle = attr + "=\""; int start = line.indexOf(needle);
        if (start < 0) return null; start += needle.length(); int end = line.indexOf('"', start);
        return end < 0 ? null : line.substring(start, end);
    }

    /**
     * Varargs helpers that let the group table pass string arrays inline.
     */
    private static String[] urls(String... values) { return values; }
    private static String[] terms(String... values) { return values; }

    /**
     * Groups given a null or absent fixed-station list get an empty array, so loadCountryStations
     * can loop over it without a null check.
     */
    static class CountryGroup {
        final String name; final String[] playlists; final String[] filterTerms; final Station[] staticStations;
        /**
         * When the third argument is a literal null and nothing follows, Java passes an empty
         * array for staticStations, not null.
         */
        CountryGroup(String name, String[] playlists, String[] filterTerms, Station... staticStations) {
            this.name = name; this.playlists = playlists; this.filterTerms = filterTerms;
            this.staticStations = staticStations == null ? new Station[0] : staticStations;
        }
    }
    /**
     * A missing flag becomes an empty string, so labels built from it never contain the text
     * "null".
     */
    static class IptvCountry {
        final String code, name, flag;
        IptvCountry(String code, String name, String flag) {
            this.code=code; this.name=name; this.flag=flag == null ? "" : flag;
        }
    }
    /**
     * Holds the name, the place label shown under it, and the stream URL, which may be empty.
     */
    static class Station{final String name,place,url;Station(String n,String p,String u){name=n;place=p;url=u;}}
    /**
     * Looks up the key in the stored language, then in "ru", and finally returns the key itself,
     * so a key missing everywhere shows up on screen as its raw name.
     */
    private String tr(String key) {
        String lang = prefs.getString("lang", "ru");
        String value = translated(lang, key);
        if (value != null) return value;
        value = translated("ru", key);
        return value == null ? key : value;
    }

    /**
     * Keys are matched in three passes: two keys fixed for every language, then one block per
     * language for the cat and country-catalogue keys, where the final else covers every other
     * code, including "ru". Next come the per-language blocks for the remaining keys, and a shared
     * Russian tail answers any key that is still unmatched.
     */
    private String translated(String lang, String key) {
        // Answered before any language check, so every language gets this value for these two
        // keys.
        if ("home_title".equals(key)) return "Lolo Media";
        if ("messenger".equals(key)) return "Lolo Messenger";
        if ("sah".equals(lang)) {
            if ("lolo_cat".equals(key)) return "Лоло куоска";
            if ("free_iptv_note".equals(key)) return "Дойдуларынан араарыллыбыт аһаҕас IPTV плейлистара. Эфир Lolo Media иһигэр көстөр.";
            if ("loading_countries".equals(key)) return "Дойдулары хачайдааһын...";
            if ("countries_error".equals(key)) return "Дойдулар испииһэ кэлбэтэ. Ситими тургутан хат ыыт.";
            if ("search_countries".equals(key)) return "Дойдуну көрдөө";
            if ("cat_started".equals(key)) return "Лоло экран үстүгэр көстөн таҕыста.";
        }
        else if ("en".equals(lang)) {
            if ("lolo_cat".equals(key)) return "Lolo Cat";
            if ("free_iptv_note".equals(key)) return "Public IPTV playlists grouped by country. Streams play inside Lolo Media.";
            if ("loading_countries".equals(key)) return "Loading countries...";
            if ("countries_error".equals(key)) return "The country catalog is unavailable. Check the connection and try again.";
            if ("search_countries".equals(key)) return "Search countries";
            if ("cat_started".equals(key)) return "Lolo is now walking over your screen.";
        } else if ("uk".equals(lang)) {
            if ("lolo_cat".equals(key)) return "Кіт Лоло";
            if ("free_iptv_note".equals(key)) return "Публічні IPTV-плейлисти за країнами. Ефір відтворюється у Lolo Media.";
            if ("loading_countries".equals(key)) return "Завантаження країн...";
            if ("countries_error".equals(key)) return "Каталог країн недоступний. Перевірте з'єднання та спробуйте ще раз.";
            if ("search_countries".equals(key)) return "Пошук країни";
            if ("cat_started".equals(key)) return "Лоло з'явився поверх екрана.";
        } else if ("kk".equals(lang)) {
            if ("lolo_cat".equals(key)) return "Лоло мысығы";
            if ("free_iptv_note".equals(key)) return "Елдер бойынша бөлінген ашық IPTV ойнату тізімдері. Арна Lolo Media ішінде көрсетіледі.";
            if ("loading_countries".equals(key)) return "Елдер жүктелуде...";
            if ("countries_error".equals(key)) return "Елдер каталогы қолжетімсіз. Байланысты тексеріп, қайталап көріңіз.";
            if ("search_countries".equals(key)) return "Елді іздеу";
            if ("cat_started".equals(key)) return "Лоло экранның үстінде пайда болды.";
        } else if ("tr".equals(lang)) {
            if ("lolo_cat".equals(key)) return "Lolo Kedi";
            if ("free_iptv_note".equals(key)) return "Ülkelere göre açık IPTV listeleri. Yayın Lolo Media içinde oynatılır.";
            if ("loading_countries".equals(key)) return "Ülkeler yükleniyor...";
            if ("countries_error".equals(key)) return "Ülke kataloğu kullanılamıyor. Bağlantıyı kontrol edip yeniden deneyin.";
            if ("search_countries".equals(key)) return "Ülke ara";
            if ("cat_started".equals(key)) return "Lolo ekranınızın üzerinde belirdi.";
        } else if ("es".equals(lang)) {
            if ("lolo_cat".equals(key)) return "Gato Lolo";
            if ("free_iptv_note".equals(key)) return "Listas IPTV públicas por país. La emisión se reproduce dentro de Lolo Media.";
            if ("loading_countries".equals(key)) return "Cargando países...";
            if ("countries_error".equals(key)) return "El catálogo de países no está disponible. Revisa la conexión e inténtalo de nuevo.";
            if ("search_countries".equals(key)) return "Buscar país";
            if ("cat_started".equals(key)) return "Lolo apareció sobre la pantalla.";
        } else if ("de".equals(lang)) {
            if ("lolo_cat".equals(key)) return "Kater Lolo";
            if ("free_iptv_note".equals(key)) return "Öffentliche IPTV-Listen nach Ländern. Der Stream läuft direkt in Lolo Media.";
            if ("loading_countries".equals(key)) return "Länder werden geladen...";
            if ("countries_error".equals(key)) return "Der Länderkatalog ist nicht verfügbar. Verbindung prüfen und erneut versuchen.";
            if ("search_countries".equals(key)) return "Land suchen";
            if ("cat_started".equals(key)) return "Lolo ist jetzt über dem Bildschirm zu sehen.";
        } else if ("ja".equals(lang)) {
            if ("lolo_cat".equals(key)) return "ロロ猫";
            if ("free_iptv_note".equals(key)) return "国別の公開IPTVプレイリストです。配信はLolo Media内で再生されます。";
            if ("loading_countries".equals(key)) return "国一覧を読み込み中...";
            if ("countries_error".equals(key)) return "国一覧を取得できません。接続を確認して再試行してください。";
            if ("search_countries".equals(key)) return "国を検索";
            if ("cat_started".equals(key)) return "ロロが画面の上に現れました。";
        } else if ("ko".equals(lang)) {
            if ("lolo_cat".equals(key)) return "고양이 Lolo";
            if ("free_iptv_note".equals(key)) return "국가별 공개 IPTV 목록입니다. 방송은 Lolo Media 안에서 재생됩니다.";
            if ("loading_countries".equals(key)) return "국가 목록 불러오는 중...";
            if ("countries_error".equals(key)) return "국가 목록을 불러올 수 없습니다. 연결을 확인하고 다시 시도하세요.";
            if ("search_countries".equals(key)) return "국가 검색";
            if ("cat_started".equals(key)) return "Lolo가 화면 위에 나타났습니다.";
        } else if ("zh".equals(lang)) {
            if ("lolo_cat".equals(key)) return "Lolo 猫";
            if ("free_iptv_note".equals(key)) return "按国家分类的公共 IPTV 播放列表，直播会在 Lolo Media 内播放。";
            if ("loading_countries".equals(key)) return "正在加载国家列表...";
            if ("countries_error".equals(key)) return "无法获取国家列表，请检查网络后重试。";
            if ("search_countries".equals(key)) return "搜索国家";
            if ("cat_started".equals(key)) return "Lolo 已出现在屏幕上方。";
        } else if ("ar".equals(lang)) {
            if ("lolo_cat".equals(key)) return "القط لولو";
            if ("free_iptv_note".equals(key)) return "قوائم IPTV عامة حسب الدولة، ويعمل البث داخل Lolo Media.";
            if ("loading_countries".equals(key)) return "جار تحميل الدول...";
            if ("countries_error".equals(key)) return "تعذر تحميل قائمة الدول. تحقق من الاتصال وحاول مجدداً.";
            if ("search_countries".equals(key)) return "البحث عن دولة";
            if ("cat_started".equals(key)) return "ظهر لولو فوق الشاشة.";
        } else {
            if ("lolo_cat".equals(key)) return "Кот Лоло";
            if ("free_iptv_note".equals(key)) return "Публичные IPTV-плейлисты по всем странам. Эфир воспроизводится внутри Lolo Media.";
            if ("loading_countries".equals(key)) return "Загружаю страны...";
            if ("countries_error".equals(key)) return "Каталог стран недоступен. Проверьте соединение и повторите попытку.";
            if ("search_countries".equals(key)) return "Поиск страны";
            if ("cat_started".equals(key)) return "Лоло появился поверх экрана.";
        }
        // A language block returns only the keys it lists; others fall through to the shared tail.
        // For example, "uk" with key "uncensored" reaches the Russian text at the end.
        if ("sah".equals(lang)) {
            if ("home_title".equals(key)) return "Лоло";
            if ("home_subtitle".equals(key)) return "Lolo Messenger, араадьыйа уонна тута эфирдээх телеканаллар.";
            if ("messenger".equals(key)) return "Суруйсуулар";
            if ("radio".equals(key)) return "Араадьыйа";
            if ("tv".equals(key)) return "Телеканаллар";
            if ("uncensored".equals(key)) return "Цензурата суох";
            if ("uncensored_note".equals(key)) return "Точка Доступа туһанар аһаҕас HLS эфирдэргэ туруоруулар.";
            if ("tv_countries".equals(key)) return "TV канааллар";
            if ("tv_countries_note".equals(key)) return "Дойдуларынан араарыллыбыт аһаҕас IPTV канааллар.";
            if ("loading_channels".equals(key)) return "Канааллары хачайдааһын...";
            if ("no_channels".equals(key)) return "Канааллар табыллыбатылар.";
            if ("language".equals(key)) return "Тылы уларыт";
            if ("play".equals(key)) return "Саҕалаа";
            if ("back".equals(key)) return "Төнүн";
            if ("volume".equals(key)) return "Тыас";
            if ("fullscreen".equals(key)) return "Толору экран";
            if ("small".equals(key)) return "Кыра экран";
            if ("quality".equals(key)) return "Качыстыба";
            if ("playing".equals(key)) return "Эфир саҕаланна";
            if ("stream_error".equals(key)) return "Эфири арыйар сатамматта";
            if ("no_public_stream".equals(key)) return "Бу станцияҕа аһаҕас тута эфир URL табыллыбата.";
        }
        if ("en".equals(lang)) {
            if ("home_title".equals(key)) return "Lolo";
            if ("home_subtitle".equals(key)) return "Lolo Messenger, radio and live TV streams.";
            if ("messenger".equals(key)) return "Messenger";
            if ("radio".equals(key)) return "Radio";
            if ("tv".equals(key)) return "TV channels";
            if ("uncensored".equals(key)) return "No censorship";
            if ("uncensored_note".equals(key)) return "Alternative public HLS streams from the Access Point channel set.";
            if ("tv_countries".equals(key)) return "TV channels";
            if ("tv_countries_note".equals(key)) return "Free public IPTV channels grouped by country.";
            if ("loading_channels".equals(key)) return "Loading channels...";
            if ("no_channels".equals(key)) return "No channels were found.";
            if ("language".equals(key)) return "Language";
            if ("play".equals(key)) return "Play";
            if ("back".equals(key)) return "Back";
            if ("volume".equals(key)) return "Volume";
            if ("fullscreen".equals(key)) return "Fullscreen";
            if ("small".equals(key)) return "Small screen";
            if ("quality".equals(key)) return "Quality";
            if ("playing".equals(key)) return "Playing";
            if ("stream_error".equals(key)) return "Could not open stream";
            if ("no_public_stream".equals(key)) return "No public direct stream URL was found";
        }
        if ("uk".equals(lang)) {
            if ("home_title".equals(key)) return "Лоло";
            if ("home_subtitle".equals(key)) return "Lolo Messenger, радіо та прямі телеканали.";
            if ("messenger".equals(key)) return "Месенджер";
            if ("radio".equals(key)) return "Радіо";
            if ("tv".equals(key)) return "Телеканали";
            if ("language".equals(key)) return "Мова";
            if ("play".equals(key)) return "Увімкнути";
            if ("back".equals(key)) return "Назад";
            if ("volume".equals(key)) return "Гучність";
            if ("fullscreen".equals(key)) return "На весь екран";
            if ("small".equals(key)) return "Малий екран";
            if ("quality".equals(key)) return "Якість";
            if ("playing".equals(key)) return "Відтворюється";
            if ("stream_error".equals(key)) return "Не вдалося відкрити потік";
            if ("no_public_stream".equals(key)) return "Публічний прямий URL для цього потоку не знайдено";
        }
        if ("kk".equals(lang)) {
            if ("home_title".equals(key)) return "Лоло";
            if ("home_subtitle".equals(key)) return "Lolo Messenger, радио және тікелей телеарналар.";
            if ("messenger".equals(key)) return "Мессенджер";
            if ("radio".equals(key)) return "Радио";
            if ("tv".equals(key)) return "Телеарналар";
            if ("language".equals(key)) return "Тіл";
            if ("play".equals(key)) return "Қосу";
            if ("back".equals(key)) return "Артқа";
            if ("volume".equals(key)) return "Дыбыс";
            if ("fullscreen".equals(key)) return "Толық экран";
            if ("small".equals(key)) return "Кіші экран";
            if ("quality".equals(key)) return "Сапа";
            if ("playing".equals(key)) return "Ойнатылып жатыр";
            if ("stream_error".equals(key)) return "Ағынды ашу мүмкін болмады";
            if ("no_public_stream".equals(key)) return "Бұл ағын үшін ашық тікелей URL табылмады";
        }
        if ("tr".equals(lang)) {
            if ("home_title".equals(key)) return "Lolo";
            if ("home_subtitle".equals(key)) return "Lolo Messenger, radyo ve canlı TV yayınları.";
            if ("messenger".equals(key)) return "Mesajlaşma";
            if ("radio".equals(key)) return "Radyo";
            if ("tv".equals(key)) return "TV kanalları";
            if ("language".equals(key)) return "Dil";
            if ("play".equals(key)) return "Oynat";
            if ("back".equals(key)) return "Geri";
            if ("volume".equals(key)) return "Ses";
            if ("fullscreen".equals(key)) return "Tam ekran";
            if ("small".equals(key)) return "Küçük ekran";
            if ("quality".equals(key)) return "Kalite";
            if ("playing".equals(key)) return "Oynatılıyor";
            if ("stream_error".equals(key)) return "Yayın açılamadı";
            if ("no_public_stream".equals(key)) return "Bu yayın için herkese açık doğrudan URL bulunamadı";
        }
        if ("es".equals(lang)) {
            if ("home_title".equals(key)) return "Lolo";
            if ("home_subtitle".equals(key)) return "Lolo Messenger, radio y TV en directo.";
            if ("messenger".equals(key)) return "Mensajero";
            if ("radio".equals(key)) return "Radio";
            if ("tv".equals(key)) return "Canales de TV";
            if ("language".equals(key)) return "Idioma";
            if ("play".equals(key)) return "Reproducir";
            if ("back".equals(key)) return "Atrás";
            if ("volume".equals(key)) return "Volumen";
            if ("fullscreen".equals(key)) return "Pantalla completa";
            if ("small".equals(key)) return "Pantalla pequeña";
            if ("quality".equals(key)) return "Calidad";
            if ("playing".equals(key)) return "Reproduciendo";
            if ("stream_error".equals(key)) return "No se pudo abrir la emisión";
            if ("no_public_stream".equals(key)) return "No se encontró una URL pública directa para esta emisión";
        }
        if ("de".equals(lang)) {
            if ("home_title".equals(key)) return "Lolo";
            if ("home_subtitle".equals(key)) return "Lolo Messenger, Radio und Live-TV.";
            if ("messenger".equals(key)) return "Messenger";
            if ("radio".equals(key)) return "Radio";
            if ("tv".equals(key)) return "TV-Sender";
            if ("language".equals(key)) return "Sprache";
            if ("play".equals(key)) return "Abspielen";
            if ("back".equals(key)) return "Zurück";
            if ("volume".equals(key)) return "Lautstärke";
            if ("fullscreen".equals(key)) return "Vollbild";
            if ("small".equals(key)) return "Kleines Bild";
            if ("quality".equals(key)) return "Qualität";
            if ("playing".equals(key)) return "Wiedergabe läuft";
            if ("stream_error".equals(key)) return "Stream konnte nicht geöffnet werden";
            if ("no_public_stream".equals(key)) return "Keine öffentliche direkte Stream-URL gefunden";
        }
        if ("ja".equals(lang)) {
            if ("home_title".equals(key)) return "Lolo";
            if ("home_subtitle".equals(key)) return "Lolo Messenger、ラジオ、ライブTV。";
            if ("messenger".equals(key)) return "メッセンジャー";
            if ("radio".equals(key)) return "ラジオ";
            if ("tv".equals(key)) return "テレビチャンネル";
            if ("language".equals(key)) return "言語";
            if ("play".equals(key)) return "再生";
            if ("back".equals(key)) return "戻る";
            if ("volume".equals(key)) return "音量";
            if ("fullscreen".equals(key)) return "全画面";
            if ("small".equals(key)) return "小画面";
            if ("quality".equals(key)) return "画質";
            if ("playing".equals(key)) return "再生中";
            if ("stream_error".equals(key)) return "ストリームを開けません";
            if ("no_public_stream".equals(key)) return "公開された直接URLが見つかりません";
        }
        if ("ko".equals(lang)) {
            if ("home_title".equals(key)) return "Lolo";
            if ("home_subtitle".equals(key)) return "Lolo Messenger, 라디오와 라이브 TV.";
            if ("messenger".equals(key)) return "메신저";
            if ("radio".equals(key)) return "라디오";
            if ("tv".equals(key)) return "TV 채널";
            if ("language".equals(key)) return "언어";
            if ("play".equals(key)) return "재생";
            if ("back".equals(key)) return "뒤로";
            if ("volume".equals(key)) return "음량";
            if ("fullscreen".equals(key)) return "전체 화면";
            if ("small".equals(key)) return "작은 화면";
            if ("quality".equals(key)) return "화질";
            if ("playing".equals(key)) return "재생 중";
            if ("stream_error".equals(key)) return "스트림을 열 수 없습니다";
            if ("no_public_stream".equals(key)) return "공개된 직접 스트림 URL을 찾지 못했습니다";
        }
        if ("zh".equals(lang)) {
            if ("home_title".equals(key)) return "Lolo";
            if ("home_subtitle".equals(key)) return "Lolo Messenger、广播和直播电视。";
            if ("messenger".equals(key)) return "消息";
            if ("radio".equals(key)) return "广播";
            if ("tv".equals(key)) return "电视频道";
            if ("language".equals(key)) return "语言";
            if ("play".equals(key)) return "播放";
            if ("back".equals(key)) return "返回";
            if ("volume".equals(key)) return "音量";
            if ("fullscreen".equals(key)) return "全屏";
            if ("small".equals(key)) return "小窗口";
            if ("quality".equals(key)) return "画质";
            if ("playing".equals(key)) return "正在播放";
            if ("stream_error".equals(key)) return "无法打开直播流";
            if ("no_public_stream".equals(key)) return "未找到公开的直接直播 URL";
        }
        if ("ar".equals(lang)) {
            if ("home_title".equals(key)) return "Lolo";
            if ("home_subtitle".equals(key)) return "Lolo Messenger مع راديو وتلفزيون مباشر.";
            if ("messenger".equals(key)) return "المراسلة";
            if ("radio".equals(key)) return "الراديو";
            if ("tv".equals(key)) return "القنوات التلفزيونية";
            if ("language".equals(key)) return "اللغة";
            if ("play".equals(key)) return "تشغيل";
            if ("back".equals(key)) return "رجوع";
            if ("volume".equals(key)) return "الصوت";
            if ("fullscreen".equals(key)) return "ملء الشاشة";
            if ("small".equals(key)) return "شاشة صغيرة";
            if ("quality".equals(key)) return "الجودة";
            if ("playing".equals(key)) return "قيد التشغيل";
            if ("stream_error".equals(key)) return "تعذر فتح البث";
            if ("no_public_stream".equals(key)) return "لم يتم العثور على رابط بث مباشر عام";
        }
        // Runs for every language, so any key listed here never yields null, whatever the
        // language.
        if ("home_title".equals(key)) return "Lolo";
        if ("home_subtitle".equals(key)) return "Lolo Messenger, радио и телеканалы прямым эфиром.";
        if ("messenger".equals(key)) return "Мессенджер";
        if ("radio".equals(key)) return "Радио";
        if ("tv".equals(key)) return "Телеканалы";
        if ("uncensored".equals(key)) return "Без цензуры";
        if ("uncensored_note".equals(key)) return "Альтернативные прямые HLS-ссылки из набора каналов «Точка Доступа» и официальных источников.";
        if ("tv_countries".equals(key)) return "TV каналы";
        if ("tv_countries_note".equals(key)) return "Бесплатные публичные IPTV-каналы по странам. Потоки загружаются как прямые M3U/HLS-ссылки и открываются внутри Lolo.";
        if ("loading_channels".equals(key)) return "Загружаю каналы...";
        if ("no_channels".equals(key)) return "Каналы не найдены или плейлист сейчас недоступен.";
        if ("language".equals(key)) return "Язык";
        if ("play".equals(key)) return "Включить";
        if ("back".equals(key)) return "Назад";
        if ("volume".equals(key)) return "Звук";
        if ("fullscreen".equals(key)) return "Полный экран";
        if ("small".equals(key)) return "Маленький экран";
        if ("quality".equals(key)) return "Качество";
        if ("playing".equals(key)) return "Запущено";
        if ("stream_error".equals(key)) return "Не удалось открыть поток";
        if ("no_public_stream".equals(key)) return "Публичный прямой URL для этого потока не найден";
        // Only keys found in no block reach this, and tr then tries "ru" and finally returns the
        // key.
        return null;
    }
    /**
     * Stops the service's playback and detaches the player from the view so the stopped player is
     * no longer rendered.
     */
    private void stopMedia() { LoloPlaybackService.stop(this); if (playerView != null) playerView.setPlayer(null); }
    /**
     * Converts dp to pixels with rounding. At density 1.33, 220 dp gives 292.6 + 0.5, which
     * truncates to 293.
     */
    private int dp(int v){return (int)(v*getResources().getDisplayMetrics().density+0.5f);}
    private void toast(String s){Toast.makeText(this,s,Toast.LENGTH_LONG).show();}
    /**
     * Detaches the view from the service-held player so it is not left rendering into a destroyed
     * activity; playback itself is not stopped here.
     */
    @Override protected void onDestroy(){if(playerView!=null){playerView.setPlayer(null);}super.onDestroy();}
}
