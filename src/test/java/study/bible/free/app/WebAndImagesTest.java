/*
 * Exercises the home screen's image download against a local ImageServer and the image-name
 * parsing in AsyncImageSaver. It also covers how the web page activity handles links, load errors,
 * back presses and having no network, and how the "analytics" preference gates event logging.
 * Screens are reached from AppStart.start() by clicking menu items and opening the next started
 * intent. The download test needs a real server on a fixed port and polls the main looper while
 * saving runs in the background; the server is stopped in a finally block. events() clears both
 * loggers after reading them, so each call returns only events logged since the one before.
 */
package study.bible.free.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import bible.database.AsyncImageSaver;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import imageserver.ImageServer;
import study.bible.free.app.activities.WebPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebAndImagesTest {

    /** Job 21: the home screen asks the image server for its list and saves two missing images. */
    @Test
    public void homeSavesAtMostTwoMissingImagesFromTheServer() throws Exception {
        // The server serves jpgs numbered 2, 5, 6, 7 and 8.
        File folder = Files.createTempDirectory("images").toFile();
        for (int n : new int[]{2, 5, 6, 7, 8}) {
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(folder, "img_" + n + ".jpg"));
        }
        Context app = RuntimeEnvironment.getApplication();
        // An empty img_5.nomedia marks image 5 as already saved, so it is never fetched and its
        // file stays at zero length. Image 2 is skipped as bundled, which leaves 6, 7 and 8 as
        // candidates; only two are taken, 6 and 7, and 8 is never requested.
        new File(app.getFilesDir(), "img_5.nomedia").createNewFile();
        ImageServer server = new ImageServer(8089, folder);
        // The fixed port may still be held from an earlier run. Start is retried every 200 ms, and
        // the IOException is rethrown after 300 retries, about a minute.
        for (int i = 0; ; i++) {
            try {
                server.start();
                break;
            } catch (IOException busy) {
                if (i == 300) throw busy;
                Thread.sleep(200);
            }
        }
        try {
            AppStart.start();
            File six = new File(app.getFilesDir(), "img_6.nomedia"), seven = new File(app.getFilesDir(), "img_7.nomedia");
            // Polls up to 500 times 20 ms, about 10 s, until both files have content. Each round
            // idles the main looper so callbacks the saver posts there run.
            for (int i = 0; i < 500 && !(six.length() > 0 && seven.length() > 0); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            // Ten more rounds give a third save time to show up, so the checks on image 8 below
            // are meaningful.
            for (int i = 0; i < 10; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            // The image list is asked for with a POST; only the chosen images are then fetched by
            // GET.
            assertTrue(server.getRequests().contains("POST /push/img/"));
            assertFalse(server.getRequests().contains("GET /push/img/img_8.jpg"));
            assertTrue(six.length() > 0 && seven.length() > 0);
            assertFalse(new File(app.getFilesDir(), "img_8.nomedia").exists());
            assertEquals(0, new File(app.getFilesDir(), "img_5.nomedia").length());
        } finally {
            server.stop();
        }
    }

    /** The list keeps only images neither bundled nor saved; malformed JSON or no "img" gives none. */
    @Test
    public void imageListSkipsWhatIsThereAndMalformedJsonGivesNone() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Image 5 is marked as saved; 2 is treated as bundled, as the first assertion shows.
        new File(app.getFilesDir(), "img_5.nomedia").createNewFile();
        AsyncImageSaver saver = new AsyncImageSaver(null);
        // Worked case: 2 is dropped as bundled and 5 because its file exists. 9 and 12 are kept in
        // their order and given the img_ prefix.
        assertEquals(Arrays.asList("img_9", "img_12"), saver.parseImageNames(app, "{\"img\":\"2,5,9,12\"}"));
        // The JSON is cut short here and has a wrong key on the next line, and both give an empty
        // list rather than an exception.
        assertTrue(saver.parseImageNames(app, "{\"img\":\"9\"").isEmpty());
        assertTrue(saver.parseImageNames(app, "{\"images\":\"9\"}").isEmpty());
        assertTrue(saver.parseImageNames(app, "{\"img\":\"\"}").isEmpty());
    }

    /**
     * The cast fails with ClassCastException if the menu item opens some other activity.
     */
    static WebPageActivity openSection(Activity from, int item) {
        shadowOf(from).clickMenuItem(item);
        return (WebPageActivity) AppStart.open(shadowOf(from).getNextStartedActivity()).get();
    }

    /**
     * The title is read from the action bar's custom view, not from the activity's title.
     */
    static String title(WebPageActivity web) {
        return ((TextView) web.getSupportActionBar().getCustomView().findViewById(R.id.oiniquSeven)).getText().toString();
    }

    /** Job 11: the store item loads its page, links go to their apps, and back walks the history. */
    @Test
    public void storePageLoadsItsAddressHandsLinksOnAndBackWalksHistory() {
        Activity home = AppStart.start();
        WebPageActivity web = openSection(home, R.id.menu_store);
        WebView view = web.findViewById(R.id.pmnstePohjd);
        // The store item loads a page from the same local port the image server uses.
        assertEquals("http://127.0.0.1:8089/str/", shadowOf(view).getLastLoadedUrl());
        assertEquals("Store", title(web));

        WebViewClient client = shadowOf(view).getWebViewClient();
        ShadowActivity shadow = shadowOf(web);
        // A mailto link is consumed. A chooser wraps a SEND intent whose address, subject and body
        // are split out of the link's query.
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:ask@example.org?subject=Hi&body=Text"));
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"ask@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text", mail.getStringExtra(Intent.EXTRA_TEXT));
        // Each row holds a link, the action it must start and the data it must carry. The map
        // scheme becomes a maps search with the place as its q parameter.
        String[][] links = {{"tel:123", Intent.ACTION_DIAL, "tel:123"}, {"sms:123", Intent.ACTION_VIEW, "sms:123"},
                {"smsto:123", Intent.ACTION_VIEW, "smsto:123"},
                {"map:Paris", Intent.ACTION_VIEW, "http://maps.google.com/maps?q=Paris"}};
        for (String[] link : links) {
            assertTrue(client.shouldOverrideUrlLoading(view, link[0]));
            Intent started = shadow.getNextStartedActivity();
            assertEquals(link[1], started.getAction());
            assertEquals(Uri.parse(link[2]), started.getData());
        }
        while (shadow.getNextStartedActivity() != null) ;
        // The app-scheme link is consumed, but no activity start is recorded for it. A link on the
        // store's own site returns false and is left to the WebView.
        assertTrue(client.shouldOverrideUrlLoading(view, "whatsapp://send?text=hi"));
        assertFalse(client.shouldOverrideUrlLoading(view, "http://127.0.0.1:8089/str/page"));
        assertNull(shadow.getNextStartedActivity());
        // A page that fails hides the WebView; the next page that loads shows it again.
        client.onPageStarted(view, "http://127.0.0.1:8089/str/gone", null);
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "lookup", "http://127.0.0.1:8089/str/gone");
        client.onPageFinished(view, "http://127.0.0.1:8089/str/gone");
        assertEquals(View.INVISIBLE, view.getVisibility());
        client.onPageStarted(view, "http://127.0.0.1:8089/str/page", null);
        client.onPageFinished(view, "http://127.0.0.1:8089/str/page");
        assertEquals(View.VISIBLE, view.getVisibility());

        // With two history entries, the first back press goes back inside the WebView and keeps
        // the activity. The second has nothing left to go back to and finishes it.
        shadowOf(view).pushEntryToHistory("http://127.0.0.1:8089/str/");
        shadowOf(view).pushEntryToHistory("http://127.0.0.1:8089/str/page");
        web.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    /** The video item titles its bar "Videos"; offline it loads nothing and shows its message. */
    @Test
    public void videoPageOfflineShowsItsMessage() {
        Activity home = AppStart.start();
        // A null active network makes the app see itself as offline.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(home).clickMenuItem(R.id.menu_video);
        // The activity is built and set up directly from the started intent, and the looper is
        // idled so the offline message is posted before it is checked.
        WebPageActivity web = Robolectric.buildActivity(WebPageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Videos", title(web));
        assertNull(shadowOf((WebView) web.findViewById(R.id.pmnstePohjd)).getLastLoadedUrl());
        assertEquals("No connection", ((TextView) web.findViewById(R.id.snackbar_text)).getText().toString());
    }

    /**
     * Each Firebase event becomes "firebase name label", using the Label param or else
     * screen_name. Each Facebook event becomes "facebook name click". A missing param prints as
     * null.
     */
    static List<String> events() {
        List<String> names = new ArrayList<>();
        for (Pair<String, Bundle> event : FirebaseAnalytics.getInstance(null).getLoggedEvents()) {
            names.add("firebase " + event.first + " " + event.second.getString("Label", event.second.getString("screen_name")));
        }
        for (Pair<String, Bundle> event : AppEventsLogger.getLoggedEvents()) {
            names.add("facebook " + event.first + " " + event.second.getString("Click"));
        }
        // Clearing both loggers makes the next call return only newer events.
        FirebaseAnalytics.getInstance(null).clearLoggedEvents();
        AppEventsLogger.clearLoggedEvents();
        return names;
    }

    /** Job 26: menu taps reach Firebase and Facebook while analytics is on, neither once it is off. */
    @Test
    public void eventsReachBothLoggersOnlyWhileAnalyticsIsOn() {
        Activity home = AppStart.start();
        // Startup logs a Facebook Session event with no Click param, hence null.
        assertTrue(events().contains("facebook Session null"));
        shadowOf(home).clickMenuItem(R.id.menu_store);
        // One menu tap logs one event to each logger. The list order comes from events(), Firebase
        // first, not from the order of the calls.
        assertEquals(Arrays.asList("firebase Home_menu Store", "facebook Home menu Store"), events());

        SharedPreferences hp = home.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);
        // commit() writes synchronously, so the flag is off before the next tap.
        hp.edit().putBoolean("analytics", false).commit();
        shadowOf(home).clickMenuItem(R.id.menu_video);
        assertEquals(Collections.emptyList(), events());
    }
}
