/*
 * Checks the language picker on first launch, the home screen it leads to, the Russian fallback
 * for missing translations, and that each home button opens its screen.
 */
package com.evladex.cat;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HomeTest extends AppTest {
  @Test public void firstLaunchPicksTheLanguageThenGoesHome() {
    assertShows(device.screen(), "Выберите язык интерфейса", "[Саха тыла]", "[Русский]", "[English]", "[Українська]", "[Қазақша]",
        "[Türkçe]", "[Español]", "[Deutsch]", "[日本語]", "[한국어]", "[中文]", "[العربية]");
    String home = "Lolo Messenger, radio and live TV streams.\n[Lolo Messenger]\n[Radio]\n[TV channels]\n[No censorship]\n"
        + "[TV channels]\n[Free IPTV]\n[Lolo Cat]\n[Language]";
    assertShows(run("tap English"), "Lolo Media", home);
    // A second launch goes straight home, so the language choice outlives the activity.
    assertShows(run("launch"), home);
    assertShows(run("tap Language"), "Выберите язык интерфейса");
    // After Language is tapped, a relaunch keeps showing the picker, with English still offered.
    assertShows(run("launch"), "Выберите язык интерфейса", "[English]");
  }

  @Test public void missingTranslationsFallBackToRussian() {
    // The Ukrainian screen mixes Ukrainian lines with Russian ones such as Без цензуры wherever a
    // string has no Ukrainian form.
    assertShows(run("tap Українська"), "Lolo Messenger, радіо та прямі телеканали.", "[Радіо]", "[Телеканали]", "[Без цензуры]",
        "[TV каналы]", "[Free IPTV]", "[Кіт Лоло]", "[Мова]");
  }

  @Test public void everyHomeButtonOpensItsScreen() {
    run("tap English");
    assertShows(run("tap Radio"), "Radio", "[Back]", "Volume", "Family Radio FM|Монголия");
    // Two buttons read TV channels; the trailing number makes Device.click take the first or the
    // second.
    assertShows(run("tap Back", "tap TV channels 1"), "TV channels", "[No censorship]", "[video: empty]", "KOMO TV|Сиэтл, США");
    assertShows(run("tap Back", "tap No censorship"), "No censorship", "Alternative public HLS streams from the Access Point channel set.");
    assertShows(run("tap Back", "tap TV channels 2"), "Free public IPTV channels grouped by country.", "[Казахстан]", "[Беларусь]");
    assertShows(run("tap Back", "tap Free IPTV"), "Free IPTV", "{Search countries}", "[🇰🇿  Kazakhstan]");
    assertShows(run("tap Back", "tap Lolo Messenger"), "== LoloMessengerActivity", "Lolo Messenger", "[Sign in with Google]");
    assertShows(run("tap Back"), "== LoloHomeActivity", "[Lolo Cat]");
    assertTrue(run("tap Lolo Cat").startsWith("== Display over other apps"));
    assertShows(run("deny"), "== LoloHomeActivity", "[Lolo Cat]");
  }
}
