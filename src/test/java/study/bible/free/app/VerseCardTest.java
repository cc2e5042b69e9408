/*
 * Drives the verse card the ways a user reaches it: a phone call that ends, the home menu's Daily
 * and Random items, the reader's colour sheet and the favourites' context menu. Each test checks
 * the card's text, reference and background, and the intents its buttons start. Helpers click a
 * menu item or view, idle the main looper so posted work runs, and then pop the next started
 * intent from Robolectric's shadow activity. That intent is opened with AppStart.open, so each
 * screen is built from exactly what the previous one sent.
 */
package study.bible.free.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import bible.database.BibleDatabase;
import study.bible.free.app.mortgagduvg.RedeemeAccord;
import study.bible.free.app.reader.ChapterActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The verse card (RedeemeAccord) and its share buttons, reached as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class VerseCardTest {

    /**
     * These are the only references a call card or a random card is expected to show. Each test
     * that checks a picked verse tests membership in this set rather than one fixed value.
     */
    private static final Set<String> BLESSINGS = new HashSet<>(Arrays.asList(
            "Genesis 1:1", "Psalms 2:3", "Matthew 1:5", "John 3:2", "Revelation 3:4"));

    /** The home screen with a stored daily verse John 3:2 on background 4. */
    private static Activity home() {
        // The daily verse is written after start, so home() must be called before the Daily menu
        // item is tapped. apply() updates the in-memory preferences at once, so the card opened
        // next in this process reads it; the daily test reads it back as John 3:2 with Book 43 on
        // img_4.
        Activity home = AppStart.start();
        home.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS).edit()
                .putString("dailyVerse", "43|430|3|2|4|3|John|Rabbi, we know").apply();
        return home;
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so each call yields a
     * newer start, or null if the item started nothing.
     */
    private static Intent menu(Activity screen, int item) {
        shadowOf(screen).clickMenuItem(item);
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Assumes the view with that id is a TextView; any other view type fails with
     * ClassCastException.
     */
    private static String text(Activity card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * Compares backgrounds by the drawable resource they were inflated from, so tests can check
     * against R.drawable.img_N ids.
     */
    private static int background(Activity card) {
        Drawable drawable = card.findViewById(R.id.eturnedSanctua).getBackground();
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Idling the main looper lets handlers posted by the click run before the started intent is
     * read.
     */
    private static Intent click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Opens the row's context menu by its menu button and picks the item with that id. */
    private static Intent contextItem(Activity screen, View row, int itemId) {
        // The menu is opened through the row's own menu button, not a long press, and is then read
        // back as the latest alert dialog.
        row.findViewById(R.id.verse_menu).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Matching by item id, not by position, keeps this helper working if the menu's order
        // changes; an absent id fails the test with the id in its message.
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getListView().getAdapter().getItem(i)).getItemId() == itemId) {
                shadowOf(menu).clickOnItem(i);
                ShadowLooper.idleMainLooper();
                return shadowOf(screen).getNextStartedActivity();
            }
        }
        throw new AssertionError("no item " + itemId);
    }

    /** The phone states the system broadcasts, in turn; returns the screen they opened, if any. */
    private static Intent phone(String... states) {
        // Any intents already started are drained first, so the returned intent can only come from
        // these broadcasts.
        ReaderTest.drain();
        for (String state : states) {
            // Each state is a separate broadcast, idled one at a time, so the receiver sees a call
            // as the ordered sequence RINGING, OFFHOOK, IDLE.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, state));
            ShadowLooper.idleMainLooper();
        }
        return ReaderTest.started();
    }

    /** A call that ends opens the card from "call" with a verse of bless; a lone idle, or the setting off, opens nothing. */
    @Test
    public void endedCallOpensTheCardUnlessVerseAfterCallsIsOff() {
        Activity home = AppStart.start();
        // Ringing, answered, then hung up is the full call that should end in the card.
        Intent call = phone(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(RedeemeAccord.class.getName(), call.getComponent().getClassName());
        assertEquals("call", call.getStringExtra("from"));
        Activity card = AppStart.open(call).get();
        // The reference is also passed as the assertion message, so a failure shows which verse
        // was picked.
        assertTrue(text(card, R.id.mhumbleHaving), BLESSINGS.contains(text(card, R.id.mhumbleHaving)));
        // The card wraps verse text in quotes, as the daily test shows, so a length above 2 means
        // the quotes hold some text.
        assertTrue(text(card, R.id.mtimnatTrava).length() > 2);
        // A tap on the verse must open the reader with the chapter count of whatever book was
        // picked.
        assertReaderHasTheBooksChapterCount(click(card, R.id.mtimnatTrava));

        // An IDLE with no ringing before it is not treated as an ended call.
        assertNull(phone(TelephonyManager.EXTRA_STATE_IDLE));
        // This switch lives in the default preferences, not in BiblePreferences. With it off, even
        // a ring followed by idle opens nothing.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("pref_caller", false).apply();
        assertNull(phone(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE));
    }

    /** Home menu Daily: the stored daily verse on its background; kept on recreation; a tap opens the reader with Daily = 1. */
    @Test
    public void dailyCardShowsTheStoredVerseAndOpensTheReader() {
        Intent daily = menu(home(), R.id.menu_daily);
        assertEquals("daily", daily.getStringExtra("from"));
        // recreate() rebuilds the activity as on rotation, and controller.get() then returns the
        // new instance. The assertions below check state after that rebuild.
        ActivityController<? extends Activity> controller = AppStart.open(daily);
        controller.recreate();
        ShadowLooper.idleMainLooper();
        Activity card = controller.get();
        // The verse is shown wrapped in double quotes, while the reference is plain text.
        assertEquals("\"Rabbi, we know\"", text(card, R.id.mtimnatTrava));
        assertEquals("John 3:2", text(card, R.id.mhumbleHaving));
        assertEquals(R.drawable.img_4, background(card));

        // The reader intent carries the stored verse's book 43, chapter 3, verse 2 and a chapter
        // count of 3, with Daily set to 1.
        Intent reader = click(card, R.id.mtimnatTrava);
        assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("Daily", 0));
        assertEquals(43, reader.getIntExtra("Book", 0));
        assertEquals(3, reader.getIntExtra("Chap", 0));
        assertEquals(2, reader.getIntExtra("Ver", 0));
        assertEquals(3, reader.getIntExtra("ChapQuant", 0));
        assertEquals("John", reader.getStringExtra("BookName"));
    }

    /**
     * Home menu Random opens the card with no extras: a verse of the bless list on a bundled
     * background; it stays on recreation, and the background button then still brings another verse.
     */
    @Test
    public void randomCardKeepsItsVerseAcrossRecreationAndTheBackgroundButtonBringsAnother() {
        Intent random = menu(home(), R.id.menu_random);
        // With no extras, the card chooses its own verse from bless.
        assertNull(random.getExtras());
        ActivityController<? extends Activity> controller = AppStart.open(random);
        String reference = text(controller.get(), R.id.mhumbleHaving);
        String verse = text(controller.get(), R.id.mtimnatTrava);
        assertTrue(reference, BLESSINGS.contains(reference));
        assertTrue(verse.startsWith("\"Placeholder verse text"));
        int bg = background(controller.get());
        assertTrue(Arrays.asList(R.drawable.img_1, R.drawable.img_2, R.drawable.img_3, R.drawable.img_4).contains(bg));

        controller.recreate();
        ShadowLooper.idleMainLooper();
        Activity card = controller.get();
        assertEquals(reference, text(card, R.id.mhumbleHaving));
        assertEquals(verse, text(card, R.id.mtimnatTrava));
        assertEquals(bg, background(card));

        // Backgrounds are random. Thirty taps make it very unlikely that one background repeats
        // every time, so more than one distinct id is expected.
        Set<Integer> backgrounds = new HashSet<>();
        for (int i = 0; i < 30; i++) {
            click(card, R.id.pgwpxbCyhmr);
            backgrounds.add(background(card));
            if (i == 0) {
                // Only the first tap is checked against the old reference; later taps may land on
                // any verse in the set.
                assertNotEquals(reference, text(card, R.id.mhumbleHaving));
                assertTrue(BLESSINGS.contains(text(card, R.id.mhumbleHaving)));
            }
        }
        assertTrue(backgrounds.size() > 1);

        // With no verse in bless to show, the card still opens.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseTest.db(), null, 0);
        db.execSQL("DELETE FROM bless");
        db.close();
        // The same Random intent is reopened against the emptied table, and the card must not
        // finish itself.
        assertFalse(AppStart.open(random).get().isFinishing());
    }

    /** Share as image from the reader's colour sheet and from the favourites' context menu. */
    @Test
    public void shareAsImageFromTheReaderAndTheFavouritesOpensTheCard() {
        Activity home = home();
        // Home leads to the Daily card, and a tap on its verse gives the reader intent for John 3.
        Intent toReader = click(AppStart.open(menu(home, R.id.menu_daily)).get(), R.id.mtimnatTrava);
        Activity reader = AppStart.open(toReader).get();
        ListView verses = reader.findViewById(android.R.id.list);
        // The second visible row is used, and its text is captured so the card's text can be
        // compared with it later.
        View row = verses.getChildAt(1);
        String verseText = ((TextView) row.findViewById(R.id.kbreastsAlmight)).getText().toString();
        // A plain item click opens the colour sheet dialog; the button found in it is the
        // share-as-image action.
        verses.performItemClick(row, 1, verses.getItemIdAtPosition(1));
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.nnearBeauty).performClick();
        ShadowLooper.idleMainLooper();
        assertShareCard(shadowOf(reader).getNextStartedActivity(), verseText);

        // The same row is added to favourites through its context menu. The intent returned here
        // is ignored, since only the side effect matters.
        contextItem(reader, verses.getChildAt(1), R.id.fav);
        Activity favourites = AppStart.open(menu(home, R.id.menu_fav)).get();
        ListView list = favourites.findViewById(R.id.kkilleAsunder);
        // The second favourites row is shared as an image; it must carry the same extras as the
        // reader's share.
        Intent fromList = contextItem(favourites, list.getChildAt(1), R.id.share_as_img);
        assertShareCard(fromList, verseText);
        Activity card = AppStart.open(fromList).get();
        // The card built from those extras quotes the verse and forms its reference from the book
        // name, chapter and verse numbers.
        assertEquals("\"" + verseText + "\"", text(card, R.id.mtimnatTrava));
        assertEquals("John 3:2", text(card, R.id.mhumbleHaving));
    }

    private static void assertReaderHasTheBooksChapterCount(Intent reader) {
        int book = reader.getIntExtra("Book", 0);
        // The default of -1 for ChapQuant makes a missing extra fail the assertion. A missing Book
        // reads as 0 and is looked up as book 0.
        assertEquals(BibleDatabase.getInstance(RuntimeEnvironment.getApplication()).getChapterCount(book), reader.getIntExtra("ChapQuant", -1));
    }

    /**
     * This is the full set of extras both share paths must send for John 3:2 with 3 chapters,
     * including the "verse" origin and the "Verses" ref.
     */
    private static void assertShareCard(Intent intent, String verseText) {
        assertEquals(RedeemeAccord.class.getName(), intent.getComponent().getClassName());
        assertEquals("verse", intent.getStringExtra("from"));
        assertEquals("Verses", intent.getStringExtra("ref"));
        assertEquals(verseText, intent.getStringExtra("v_text"));
        assertEquals("John", intent.getStringExtra("b_name"));
        assertEquals(43, intent.getIntExtra("b_id", 0));
        assertEquals(3, intent.getIntExtra("c_number", 0));
        assertEquals(2, intent.getIntExtra("v_number", 0));
        assertEquals(3, intent.getIntExtra("ChapQuant", 0));
    }

    /**
     * The share buttons send the verse as text while no app takes an image; once apps take
     * image/jpeg they capture the card, save it and hand its Uri on, Facebook, WhatsApp and
     * Instagram to their own app. The reader row's Facebook button goes through the share stand-in
     * as a plain share intent, and Home opens the home screen.
     */
    @Test
    public void shareButtonsSendTheCardImageOrItsText() throws Exception {
        Activity home = home();
        Activity card = AppStart.open(menu(home, R.id.menu_daily)).get();
        // With no app yet registered for images, the share button falls back to a text share
        // wrapped in a chooser's EXTRA_INTENT.
        Intent text = (Intent) click(card, R.id.eisaiahWithout).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", text.getType());
        assertNull(text.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).startsWith("\"Rabbi, we know\"\nJohn 3:2"));

        // Each package gets an activity with a default-category SEND filter for image/jpeg, so a
        // package manager query for image handlers finds all four.
        ShadowPackageManager packages = shadowOf(card.getPackageManager());
        String[] apps = {"com.other", "com.facebook.katana", "com.whatsapp", "com.instagram.android"};
        for (String app : apps) {
            ComponentName send = new ComponentName(app, app + ".Send");
            packages.addActivityIfNotPresent(send);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("image/jpeg");
            packages.addIntentFilterForActivity(send, filter);
        }
        // The buttons are in the same order as apps. The first is a general share with no target
        // package, and each later one names its own app's package.
        int[] buttons = {R.id.lxpmvwCame, R.id.xpoisonFilthin, R.id.oburiaGiant, R.id.asettethQkgh};
        for (int i = 0; i < buttons.length; i++) {
            Intent image = (Intent) click(card, buttons[i]).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("image/jpeg", image.getType());
            assertEquals(i == 0 ? null : apps[i], image.getPackage());
            // The image goes out as a content Uri from the app's file provider authority, not as a
            // file path.
            Uri uri = image.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content", uri.getScheme());
            assertEquals("study.bible.free.app.fileprovider", uri.getAuthority());
        }
        // The captured card is saved under this fixed name in the cache directory and must not be
        // empty.
        assertTrue(new File(card.getCacheDir(), "study.bible.free.app_4332.jpg").length() > 0);

        // A tap on the reference also opens the reader.
        Activity reader = AppStart.open(click(card, R.id.mhumbleHaving)).get();
        ListView verses = reader.findViewById(android.R.id.list);
        verses.getChildAt(1).findViewById(R.id.verse_share).performClick();
        Intent facebook = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, facebook.getAction());
        assertEquals("text/plain", facebook.getType());
        // The shared text ends with the reference, a newline and a store link whose URL-encoded
        // referrer parameters name fb as the medium.
        assertTrue(facebook.getStringExtra(Intent.EXTRA_TEXT).endsWith("John 3:2\n"
                + "https://play.google.com/store/apps/details?id=study.bible.free.app&referrer="
                + "utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3Dstudy.bible.free.app"));

        // The card's Home button starts the home activity directly.
        assertEquals(EviquWickedl.class.getName(), click(card, R.id.foverGehazi).getComponent().getClassName());
    }
}
