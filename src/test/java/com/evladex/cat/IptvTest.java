/*
 * Covers the country-grouped IPTV lists and the Free IPTV catalog, served by the Servers that
 * AppTest starts before each test. Where a test needs the loading state, it uses device.click,
 * which runs no looper, and then waits with await or settle; run settles at once. Tests that stop
 * the servers start them again in finally.
 */
package com.evladex.cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.Servers;

public class IptvTest extends AppTest {
  @Test public void countryGroupListsItsChannelsAndPlaysThem() {
    String groups = run("tap English", "tap TV channels 2");
    assertShows(groups, "Free public IPTV channels grouped by country.", "[Казахстан]", "[Украина]", "[Узбекистан]", "[Кыргызстан]",
        "[Россия: 2x2, НВК Саха, детские]", "[США]", "[Канада]", "[Мексика]", "[Южная Корея]", "[Япония]", "[Тайвань]", "[Китай на русском]",
        "[Австралия и Новая Зеландия]", "[Балтик регион]", "[Скандинавия]", "[Беларусь]");
    // click runs no looper, so the next screen still shows the loading line before any channel
    // arrives.
    device.click("Казахстан");
    assertShows(device.screen(), "Казахстан", "[Back]", "[video: empty]", "[360]", "[Auto]", "Volume", "[Fullscreen]", "Loading channels...");
    String channels = device.await("Astana");
    assertShows(channels, "[Fullscreen]", "Khabar|News", "[Play]", "Astana TV|Казахстан", "[Play]");
    assertEquals(2, count(channels, "[Play]"));
    run("tap Play 2", "tap Fullscreen");
    // Play 2 is Astana TV, and its stream stays attached to the shown player after fullscreen is
    // left.
    assertShows(run("tap ↙"), "Казахстан", "Khabar|News", "Astana TV|Казахстан", "player: https://astana.example/live.m3u8 (play), on screen");
  }

  @Test public void russiaGroupKeepsItsTermsOnceAfterItsStation() {
    String channels = run("tap English", "tap TV channels 2", "tap Россия: 2x2, НВК Саха, детские");
    assertShows(channels, "НВК Саха|Республика Саха", "2x2|Animation", "Карусель|Kids", "мультфильмы|Animation");
    assertEquals(4, count(channels, "[Play]"));
    // Names containing Первый or Cinema must not appear in this group.
    assertFalse(channels.contains("Первый") || channels.contains("Cinema"));
  }

  @Test public void failingPlaylistsAreSkipped() {
    assertShows(run("tap English", "tap TV channels 2", "tap Австралия и Новая Зеландия"), "[Fullscreen]", "Kiwi TV|General", "[Play]");
    // One failing playlist still leaves Kiwi TV from the others; Ukraine gets the empty message
    // instead of a list.
    assertShows(run("tap Back", "tap TV channels 2", "tap Украина"), "[Fullscreen]", "No channels were found.");
  }

  @Test public void freeIptvCatalogSearchesAndOpensACountry() {
    run("tap English");
    device.click("Free IPTV");
    assertShows(device.screen(), "Free IPTV", "Public IPTV playlists grouped by country. Streams play inside Lolo Media.", "Loading countries...");
    device.settle();
    String catalog = device.screen();
    assertShows(catalog, "{Search countries}", "[🇩🇪  Germany]", "[🇯🇵  Japan]", "[🇰🇿  Kazakhstan]", "[🇷🇺  Russia]");
    assertFalse(catalog.contains("International"));
    String found = run("type kz");
    // The list shrinks to one country, printed right after the field holding the query.
    assertTrue(found.endsWith("{kz}\n[🇰🇿  Kazakhstan]\n"));
    assertShows(run("tap 🇰🇿  Kazakhstan"), "🇰🇿  Kazakhstan", "Khabar|News", "Astana TV|🇰🇿  Kazakhstan");
  }

  @Test public void catalogNamesFollowTheInterfaceLanguage() {
    String catalog = run("tap Deutsch", "tap Free IPTV", "type an");
    // With German chosen, the same four countries carry German names, and the query an is matched
    // against those names.
    assertTrue(catalog.endsWith("{an}\n[🇩🇪  Deutschland]\n[🇯🇵  Japan]\n[🇰🇿  Kasachstan]\n[🇷🇺  Russland]\n"));
  }

  @Test public void catalogErrorWhileTheSiteIsDown() throws Exception {
    Servers.stop();
    try {
      assertTrue(run("tap English", "tap Free IPTV").endsWith("The country catalog is unavailable. Check the connection and try again.\n"));
    } finally {
      Servers.start();
    }
  }

  @Test public void leavingBeforeTheCatalogArrivesDropsIt() {
    run("tap English");
    device.click("Free IPTV");
    // Back is pressed before the loader's result reaches the looper; the settle afterwards
    // delivers it, and home must stay as it is.
    device.click("Back");
    device.settle();
    assertShows(device.screen(), "== LoloHomeActivity", "[Language]");
    assertFalse(device.screen().contains("Search"));
  }
}
