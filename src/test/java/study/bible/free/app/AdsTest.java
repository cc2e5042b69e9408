/*
 * Checks, under Robolectric, which ad requests the verse card and the reader make, when they make
 * none, and how the purchase screen is reached and answers. Each check drives real screens: menu
 * clicks an item, and next takes the intent that click started, which AppStart.open then builds
 * and resumes. adTrail turns one opened screen into its ordered ad-error events from analytics
 * plus the web view's last loaded address. trails does this for the random verse card and for the
 * reader its verse leads to. buy presses the purchase button and runs the main looper so the
 * billing answer arrives before any assertion.
 */
package study.bible.free.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import billing.Billing;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import study.bible.free.app.greekbulwar.ToolbarActionService;
import study.bible.free.app.mortgagduvg.BelievSpoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ads on the verse card and the reader, and the purchase screen (BelievSpoke). */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * The expected last entry of every trail that ends in the web banner; assertBothScreens
     * appends it.
     */
    private static final String WEB = "http://127.0.0.1:8089/a/study.bible.free.app.banner.html";
    /**
     * Each label is an analytics event name, a space, and that event's Action value, the same form
     * adTrail builds.
     */
    private static final String FB = "Facebook Native", NATIVE = "Admob Native", BANNER = "Admob Banner";

    /**
     * Takes the next started intent off the screen's shadow queue, so two calls return two
     * different starts.
     */
    private static Intent next(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    private static Intent menu(Activity screen, int item) {
        shadowOf(screen).clickMenuItem(item);
        return next(screen);
    }

    /** The ad errors logged while the screen opened, in order, then the web banner's address. */
    private static List<String> adTrail(Intent intent, int webView) {
        // Clearing first keeps events from earlier screens out of this trail.
        FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).clearLoggedEvents();
        Activity screen = AppStart.open(intent).get();
        List<String> trail = new ArrayList<>();
        for (Pair<String, Bundle> event : FirebaseAnalytics.getInstance(screen).getLoggedEvents()) {
            // Only the two ad event names count; any other logged event is skipped.
            if (event.first.equals("Facebook") || event.first.equals("Admob")) {
                trail.add(event.first + " " + event.second.getString("Action"));
            }
        }
        // Null when the web view loaded nothing, which the no-ad checks expect as the only entry.
        trail.add(shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl());
        return trail;
    }

    /** The trails of the random verse card and of the reader its verse opens. */
    private static List<List<String>> trails(Activity home) {
        Intent card = menu(home, R.id.menu_random);
        // The card is opened here only to tap its verse and get the reader's intent; adTrail opens
        // both again on fresh screens, so each trail is measured from that screen's own start.
        Activity opened = AppStart.open(card).get();
        opened.findViewById(R.id.mtimnatTrava).performClick();
        Intent reader = next(opened);
        return Arrays.asList(adTrail(card, R.id.tperforCtyzi), adTrail(reader, R.id.nrepentaNaamit));
    }

    private static void assertBothScreens(List<List<String>> trails, String... expected) {
        // Both screens must show the same chain, each ending with the web banner: on the default
        // short screen that is three banner errors and then the web address.
        List<String> trail = new ArrayList<>(Arrays.asList(expected));
        trail.add(WEB);
        assertEquals(trail, trails.get(0));
        assertEquals(trail, trails.get(1));
    }

    /** The purchase screen's buy button. */
    private static void buy(Activity purchase) {
        // The purchase layout is the first child of the content frame; every Button in it is
        // clicked.
        ViewGroup root = (ViewGroup) ((ViewGroup) purchase.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof Button) root.getChildAt(i).performClick();
        }
        // Runs the main looper so the billing callback, and with it showResult, has run before the
        // caller checks anything.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each ad mode runs its own chain through the stand-ins, which answer "no ad", until the web
     * banner after six tries: AdMob banner (mode 4, a short screen), AdMob native (mode 2, a tall
     * one), Facebook native (mode 1, once a Facebook app is installed).
     */
    @Test
    public void eachAdModeFallsThroughItsChainToTheWebBanner() {
        Activity home = AppStart.start();
        assertBothScreens(trails(home), BANNER, BANNER, BANNER);

        // The plus adds a 640 dp screen height to the current configuration, and the screens
        // trails opens afterwards read the taller size, so the chain alternates native and banner.
        RuntimeEnvironment.setQualifiers("+h640dp");
        assertBothScreens(trails(home), NATIVE, BANNER, NATIVE, BANNER);

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Installing a package with this name puts one more native event at the head of each
        // round: six errors per screen instead of four.
        shadowOf(home.getPackageManager()).installPackage(facebook);
        assertBothScreens(trails(home), FB, NATIVE, BANNER, FB, NATIVE, BANNER);
    }

    /** No ad loads offline, with noBanner, or once the billing stand-in answered paid to a buy. */
    @Test
    public void noAdLoadsOfflineWithNoBannerOrAfterAPaidPurchase() {
        Activity home = AppStart.start();
        // A trail of one null means no ad event was logged and the web view loaded nothing.
        List<List<String>> none = Arrays.asList(Collections.singletonList((String) null),
                Collections.singletonList((String) null));
        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored once the offline case is checked.
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals(none, trails(home));
        shadowOf(network).setActiveNetworkInfo(online);

        // commit writes synchronously, so the flag is in place before the next screens read it; it
        // is cleared again before the purchase case.
        home.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS).edit().putBoolean("noBanner", true).commit();
        assertEquals(none, trails(home));
        home.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS).edit().putBoolean("noBanner", false).commit();

        Activity purchase = AppStart.open(menu(home, R.id.menu_ads)).get();
        // The finally resets the paid answer even if the buy throws, so later tests start unpaid.
        Billing.setPaidForTest(true);
        try {
            buy(purchase);
        } finally {
            Billing.setPaidForTest(false);
        }
        assertTrue(home.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS).getBoolean("isPurchased", false));
        assertEquals(none, trails(home));
        Intent card = menu(home, R.id.menu_random);
        Activity opened = AppStart.open(card).get();
        opened.findViewById(R.id.mtimnatTrava).performClick();
        // The reader opened from a paid user's verse card hides the view with this id.
        assertEquals(View.GONE, AppStart.open(next(opened)).get().findViewById(R.id.dqzifHgwby).getVisibility());
    }

    /**
     * Every menu's remove-ads item, the settings' subscribe item and a toolbar button of a user
     * who is not premium open the purchase screen; its buy asks the billing stand-in, which
     * answers unpaid, and the app stays unpaid.
     */
    @Test
    public void purchaseScreenOpensFromEveryEntryAndABuyStaysUnpaid() {
        Activity home = AppStart.start();
        List<Activity> screens = new ArrayList<>();
        screens.add(home);
        // With home these make the fav, notes, high and settings screens, so settings lands at
        // index 4, which the subscribe click below relies on.
        for (int item : new int[]{R.id.menu_fav, R.id.menu_notes, R.id.menu_high, R.id.menu_settings}) {
            screens.add(AppStart.open(menu(home, item)).get());
        }
        GridView books = home.findViewById(R.id.gshoutDabfp);
        books.performItemClick(books.getAdapter().getView(0, null, books), 0, books.getItemIdAtPosition(0));
        // Opening the first book and then its first chapter adds the chapter grid and the reader,
        // for seven screens with a remove-ads item.
        Activity chapters = AppStart.open(next(home)).get();
        screens.add(chapters);
        GridView grid = chapters.findViewById(R.id.rgnpyvFaint);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getItemIdAtPosition(0));
        screens.add(AppStart.open(next(chapters)).get());
        List<Intent> opened = new ArrayList<>();
        for (Activity screen : screens) {
            opened.add(menu(screen, R.id.menu_ads));
        }
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat)
                ((FragmentActivity) screens.get(4)).getSupportFragmentManager().getFragments().get(0);
        settings.findPreference("pref_subscribe").performClick();
        opened.add(next(screens.get(4)));
        for (Intent intent : opened) {
            assertEquals(BelievSpoke.class.getName(), intent.getComponent().getClassName());
        }
        // Seven menu items plus the subscribe preference.
        assertEquals(8, opened.size());

        // handleIntent runs the service's work directly; its start comes from the application
        // context, so the intent is read from the application's shadow rather than an activity's.
        Robolectric.buildIntentService(ToolbarActionService.class,
                new Intent(home, ToolbarActionService.class).setAction("Daily")).create().handleIntent();
        Intent toolbar = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BelievSpoke.class.getName(), toolbar.getComponent().getClassName());
        assertEquals("Daily", toolbar.getStringExtra("Action"));

        Activity purchase = AppStart.open(toolbar).get();
        buy(purchase);
        assertTrue(AppStart.shownTexts(purchase).contains("The purchase did not go through. The app stays free."));
        assertFalse(purchase.isFinishing());
        // The default true means this passes only if the unpaid answer was actually written as
        // false.
        assertFalse(home.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS).getBoolean("isPurchased", true));
    }
}
