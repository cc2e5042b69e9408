/*
 * Robolectric tests of the three verse lists reached from home's menu (ZidonHeshbo for favourites,
 * AfterPresent for notes, HighlightsActivity) and of the reader ChapterActivity. They cover empty
 * messages, row text and colours, row taps into the reader, options menus, each row's context menu
 * and the colour sheet. Verses are seeded directly through BibleDatabase. Screens are built with
 * Robolectric and waited on with waitFor, because their cursors load off the main thread. The
 * results checked are snackbar text, clipboard contents, started intents and the verse's bis and
 * mark columns. expectSnack and quiet pace the snackbar queue so that each message can be read
 * before the next one.
 */
package study.bible.free.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.content.ContextCompat;

import bible.database.BibleDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import study.bible.free.app.activities.WebPageActivity;
import study.bible.free.app.greekbulwar.SettingsActivity;
import study.bible.free.app.mortgagduvg.AfterPresent;
import study.bible.free.app.mortgagduvg.BelievSpoke;
import study.bible.free.app.mortgagduvg.RedeemeAccord;
import study.bible.free.app.mortgagduvg.ZidonHeshbo;
import study.bible.free.app.reader.ChapterActivity;
import study.bible.free.app.ui.HighlightsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites, notes and highlights and the verse actions of their rows. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /** Runs the main looper until cond holds; loaders work on other threads, so this waits for them (up to 20 s). */
    static void waitFor(BooleanSupplier cond) {
        // Each round idles the main looper so that posted loader results are delivered, then
        // sleeps so that worker threads can progress. The test fails after 2000 rounds. The idle
        // after the loop runs work posted in the round that made cond true.
        for (int i = 0; !cond.getAsBoolean(); i++) {
            assertTrue("timed out", i < 2000);
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * The reader uses the platform list id; the three list screens use kkilleAsunder.
     */
    static ListView list(Activity a) { return a.findViewById(a instanceof ChapterActivity ? android.R.id.list : R.id.kkilleAsunder); }

    /** Builds the screen an intent names and waits until its loader has filled the list (no clock jumps: messages stay). */
    static ActivityController<? extends Activity> showing(Intent intent) {
        ActivityController<? extends Activity> c;
        try {
            // setup() takes the screen through create, start and resume. The class comes from the
            // intent's component, so an intent with no component fails here.
            c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The wait below first needs the reader's list to be non-empty, or the list screen's
        // second content child to be hidden. It then needs the list either to hold one row (the
        // position-0 row, as on an empty list) or to be laid out with more than one child.
        Activity a = c.get();
        // The list screens lay a loading overlay over their content until the cursor comes.
        waitFor(() -> (a instanceof ChapterActivity ? list(a).getCount() > 0
                : ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(1).getVisibility() != View.VISIBLE)
                && (list(a).getCount() == 1 || !list(a).isLayoutRequested() && list(a).getChildCount() > 1));
        return c;
    }

    static Activity show(Intent intent) { return showing(intent).get(); }

    /**
     * Earlier launches are drained so that the intent read after the menu click is the one that
     * click started.
     */
    static Activity open(Activity from, int menuId) {
        drain(from);
        shadowOf(from).clickMenuItem(menuId);
        return show(shadowOf(from).getNextStartedActivity());
    }

    /**
     * Pops started intents until none is left. Callers do this before an action, so the next
     * getNextStartedActivity returns that action's launch.
     */
    static void drain(Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null) { }
    }

    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString().trim();
    }

    /**
     * Appends the text of each visible TextView under v, depth first, each followed by a space. A
     * hidden view is skipped together with all its children. texts trims the trailing space.
     */
    static void collect(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) b.append(((TextView) v).getText()).append(" ");
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
    }

    /**
     * pos is a child index of the list, so it counts from the first row on screen, not from the
     * start of the adapter.
     */
    static String row(Activity a, int pos) { return texts(list(a).getChildAt(pos)); }

    /**
     * Expects the row background to be a ColorDrawable; any other background throws
     * ClassCastException.
     */
    static int color(View v) { return ((ColorDrawable) v.getBackground()).getColor(); }

    /**
     * Taps the row's own menu button; the dialog it opens is taken as the latest one shown.
     */
    static AlertDialog menu(Activity a, int pos) {
        list(a).getChildAt(pos).findViewById(R.id.verse_menu).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Each title is followed by ", ", so the expected strings end with that separator.
     */
    static String titles(AlertDialog d) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < d.getListView().getCount(); i++) b.append(d.getListView().getItemAtPosition(i)).append(", ");
        return b.toString();
    }

    /** Opens row pos's context menu with its menu button and picks the item of that title. */
    static void choose(Activity a, int pos, String title) {
        // quiet first lets any showing snackbar run out, so that the message this choice triggers
        // is not queued behind it.
        drain(a);
        quiet();
        AlertDialog d = menu(a, pos);
        ListView items = d.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItemAtPosition(i).toString().equals(title)) {
                // Clicks by position with no view, so the dialog's item listener receives index i;
                // the idle runs whatever the click posted.
                items.performItemClick(null, i, 0);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // On failure, the error lists the titles the menu does offer.
        throw new AssertionError(title + " not in " + titles(d));
    }

    /** The text of the newest snackbar on the screen. */
    static String snack(Activity a) {
        // A message replaces the one showing only after that one has slid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The whole window is walked, and each later snackbar_text match overwrites an earlier
        // one.
        String[] last = {null};
        find(a.getWindow().getDecorView(), last);
        return last[0];
    }

    static void find(View v, String[] last) {
        if (v.getId() == com.google.android.material.R.id.snackbar_text) last[0] = ((TextView) v).getText().toString();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), last);
    }

    /**
     * Reads the first item of the primary clip, and throws if nothing has been copied.
     */
    static String clip(Activity a) {
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The text a started share carries, through the chooser when there is one. */
    static String shared(Activity a) {
        // A chooser wraps the share in EXTRA_INTENT; a direct share has no such extra, so the
        // outer intent's text is read.
        Intent i = shadowOf(a).getNextStartedActivity();
        Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
        return (inner != null ? inner : i).getStringExtra(Intent.EXTRA_TEXT);
    }

    static String mark(Activity a, int id) {
        // Returns the verse's bis and mark as "bis/mark". For example, Genesis 1:1 after
        // startWithVerses gives "1/3": a favourite, highlighted with mark 3.
        android.database.Cursor c = BibleDatabase.getInstance(a).getVerse(10, 1, id);
        String s = c.getString(c.getColumnIndexOrThrow("bis")) + "/" + c.getString(c.getColumnIndexOrThrow("mark"));
        c.close();
        return s;
    }

    /** Genesis 1:1 (with its comment) a favourite, highlighted pink and with a note; 1:2 a favourite. */
    static Activity startWithVerses() {
        Activity home = AppStart.start();
        BibleDatabase db = BibleDatabase.getInstance(home);
        db.toggleBis("1");
        db.toggleBis("2");
        // Mark 3 is pink: in COLOURS and SHADES the pink entry is at index 2, and clicking entry c
        // stores c + 1.
        db.setVerseMarked("1", 3);
        db.saveNote(10, 1, 1, "Light first");
        return home;
    }

    /** Each list starts empty with its message, then lists its verses with colour, comment and note. */
    @Test
    public void listsShowTheirVersesOrTheirEmptyMessage() {
        Activity home = AppStart.start();
        // Each list, opened while empty, shows its empty message in a snackbar.
        expectSnack(open(home, R.id.menu_fav), "No favorites yet");
        expectSnack(open(home, R.id.menu_notes), "No notes yet");
        expectSnack(open(home, R.id.menu_high), "No highlighted verses yet");
        BibleDatabase db = BibleDatabase.getInstance(home);
        db.toggleBis("1");
        db.toggleBis("2");
        db.setVerseMarked("1", 3);
        db.saveNote(10, 1, 1, "Light first");
        int pink = ContextCompat.getColor(home, R.color.SoftPink), plain = ContextCompat.getColor(home, R.color.knudpgLook);

        // Two favourites give a count of 3, because the verses sit at rows 1 and 2 after the
        // position-0 row. Row 1 shows the verse, its comment and its note in pink, while row 2 is
        // plain.
        Activity fav = open(home, R.id.menu_fav);
        assertEquals(3, list(fav).getCount());
        assertEquals("Genesis 1: 1 Placeholder verse text one of chapter 1 in Genesis. Placeholder comment; see John 3:2. Light first", row(fav, 1));
        assertEquals("Genesis 1: 2 Placeholder verse text two of chapter 1 in Genesis.", row(fav, 2));
        assertEquals(pink, color(list(fav).getChildAt(1)));
        assertEquals(plain, color(list(fav).getChildAt(2)));

        Activity notes = open(home, R.id.menu_notes);
        assertEquals(2, list(notes).getCount());
        // The note row carries the note, a parenthesised text matched only by a 20xx year, the
        // comment and then the note again in quotes.
        assertTrue(row(notes, 1), row(notes, 1).matches("Genesis 1: 1 Placeholder verse text one of chapter 1 in Genesis\\. Light first "
                + "\\(.*20\\d\\d.*\\) Placeholder comment; see John 3:2\\. \"Light first\""));
        assertEquals(pink, color(list(notes).getChildAt(1)));

        Activity high = open(home, R.id.menu_high);
        assertEquals(2, list(high).getCount());
        assertEquals("Genesis 1: 1 Placeholder verse text one of chapter 1 in Genesis. Placeholder comment; see John 3:2. Light first", row(high, 1));
        assertEquals(pink, color(list(high).getChildAt(1)));
    }

    /** Waits (on loaders, then on the message clock) until the screen's newest message is text. */
    static void expectSnack(Activity a, String text) {
        for (int i = 0; i < 300 && !text.equals(snack(a)); i++) {
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertEquals(text, snack(a));
        quiet();
    }

    /**
     * Lets the message showing run out, so the next one shows at once: one queued behind another is
     * held only weakly by the snackbar queue and may be lost to the garbage collector.
     */
    static void quiet() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /** A row tap opens the reader at that verse; extra Ver scrolls the list to that row. */
    @Test
    public void rowTapOpensTheReaderAndVerScrolls() {
        Activity home = AppStart.start();
        BibleDatabase db = BibleDatabase.getInstance(home);
        // Seeds fifteen verses, each a favourite with mark 2 and a note. (id + 4) / 5 and (id - 1)
        // % 5 + 1 place them five to a chapter, so id 12 becomes chapter (12 + 4) / 5 = 3, verse
        // 11 % 5 + 1 = 2.
        for (int id = 1; id <= 15; id++) {
            db.toggleBis(String.valueOf(id));
            db.setVerseMarked(String.valueOf(id), 2);
            db.saveNote(10, (id + 4) / 5, (id - 1) % 5 + 1, "n" + id);
        }
        for (Class<?> screen : new Class<?>[]{ZidonHeshbo.class, AfterPresent.class, HighlightsActivity.class}) {
            // Ver 12 scrolls list position 12 to the top. Because position 0 is the extra row,
            // that position holds verse id 12, Genesis 3:2. Tapping child 0 therefore opens the
            // reader there, with ChapQuant 3 and Daily 0. The scroll comes after loading, hence
            // the wait.
            Activity a = show(new Intent(home, screen).putExtra("Ver", 12));
            waitFor(() -> list(a).getFirstVisiblePosition() > 0);
            assertEquals(screen.getName(), 12, list(a).getFirstVisiblePosition());
            drain(a);
            list(a).getChildAt(0).performClick();
            Intent reader = shadowOf(a).getNextStartedActivity();
            assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
            assertEquals("Genesis 3:2 of 3 daily 0", reader.getStringExtra("BookName") + " " + reader.getIntExtra("Chap", 0) + ":"
                    + reader.getIntExtra("Ver", 0) + " of " + reader.getIntExtra("ChapQuant", 0) + " daily " + reader.getIntExtra("Daily", -1));
            assertEquals(1, reader.getIntExtra("Book", 0));
        }
    }

    /** Every options-menu item of the three lists, each hiding its own entry. */
    @Test
    public void optionsMenusOpenTheirScreens() {
        Activity home = AppStart.start();
        // Each list hides its own menu entry, so the inner loop skips the item that would open the
        // same class.
        Object[][] screens = {{R.id.menu_fav, ZidonHeshbo.class}, {R.id.menu_notes, AfterPresent.class}, {R.id.menu_high, HighlightsActivity.class}};
        for (Object[] screen : screens) {
            Activity a = open(home, (Integer) screen[0]);
            MenuBuilder menu = new MenuBuilder(a);
            a.onCreateOptionsMenu(menu);
            assertFalse(menu.findItem((Integer) screen[0]).isVisible());
            for (Object[] item : new Object[][]{{R.id.menu_home, EviquWickedl.class}, {R.id.menu_settings, SettingsActivity.class},
                    {R.id.menu_ads, BelievSpoke.class}, {R.id.menu_store, WebPageActivity.class}, {R.id.menu_video, WebPageActivity.class},
                    {R.id.menu_fav, ZidonHeshbo.class}, {R.id.menu_notes, AfterPresent.class}, {R.id.menu_high, HighlightsActivity.class}}) {
                if (item[1] == screen[1]) continue;
                drain(a);
                // A true result means the screen handled the item.
                assertTrue(shadowOf(a).clickMenuItem((Integer) item[0]));
                Intent next = shadowOf(a).getNextStartedActivity();
                assertEquals(((Class<?>) item[1]).getName(), next.getComponent().getClassName());
                if (item[0].equals(R.id.menu_video)) assertEquals("vid", next.getStringExtra("whoUrl"));
            }
            shadowOf(a).clickMenuItem(R.id.menu_feedback);
            // Feedback again goes through a chooser; the wrapped intent is a mail of type
            // message/rfc822.
            Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("message/rfc822", mail.getType());
            // The up button finishes the list instead of starting a new screen.
            shadowOf(a).clickMenuItem(android.R.id.home);
            assertTrue(a.isFinishing());
        }
    }

    /** The context menu of a row on each list: copy, copy comment, copy note, the shares, share as image, favourite. */
    @Test
    public void contextMenuItemsActOnTheRowsVerse() {
        Activity home = startWithVerses();
        BibleDatabase db = BibleDatabase.getInstance(home);
        // A package with this name is installed so that the direct share item below finds its
        // target.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(home.getPackageManager()).installPackage(whatsApp);
        for (int screen : new int[]{R.id.menu_high, R.id.menu_notes, R.id.menu_fav}) {
            Activity a = open(home, screen);
            // Genesis 1:1 is a favourite, highlighted and noted, so the menu offers remove and
            // edit for those three, plus copy items for both its comment and its note.
            assertEquals("Remove from favorites, Remove highlight, Edit note, Share, Share as image, WhatsApp, Facebook, Copy, Copy comment, Copy note, ",
                    titles(menu(a, 1)));
            choose(a, 1, "Copy");
            // Copy puts the quoted verse, its reference and the app's store link on the clipboard.
            assertEquals("\"Placeholder verse text one of chapter 1 in Genesis.\"\nGenesis 1:1\n\nBible: https://play.google.com/store/apps/details?id=study.bible.free.app", clip(a));
            expectSnack(a, "Copied");
            choose(a, 1, "Copy comment");
            assertEquals("Placeholder comment; see John 3:2.", clip(a));
            choose(a, 1, "Copy note");
            assertTrue(clip(a), clip(a).contains("Light first"));
            choose(a, 1, "Share");
            assertTrue(shared(a).startsWith("\"Placeholder verse text one of chapter 1 in Genesis.\"\nGenesis 1:1\n"));
            // This share is sent straight to the installed package, with the reference in
            // asterisks before the verse text.
            choose(a, 1, "WhatsApp");
            Intent wa = shadowOf(a).getNextStartedActivity();
            assertEquals("com.whatsapp", wa.getPackage());
            assertTrue(wa.getStringExtra(Intent.EXTRA_TEXT).startsWith("*Genesis 1:1*\nPlaceholder verse text one"));
            choose(a, 1, "Facebook");
            assertTrue(shared(a).startsWith("\"Placeholder verse text one of chapter 1 in Genesis.\" Genesis 1:1\nhttps://play.google.com/"));
            // Share as image starts RedeemeAccord with the verse's card extras, with from set to
            // verse and ref set to Verses.
            choose(a, 1, "Share as image");
            Intent card = shadowOf(a).getNextStartedActivity();
            assertEquals(RedeemeAccord.class.getName(), card.getComponent().getClassName());
            assertEquals("Genesis 1:1 of 3 (1) verse Verses", card.getStringExtra("b_name") + " " + card.getIntExtra("c_number", 0) + ":"
                    + card.getIntExtra("v_number", 0) + " of " + card.getIntExtra("ChapQuant", 0) + " (" + card.getIntExtra("b_id", 0) + ") "
                    + card.getStringExtra("from") + " " + card.getStringExtra("ref"));
            assertEquals("Placeholder verse text one of chapter 1 in Genesis.", card.getStringExtra("v_text"));
            // The row's own share button gives the same text as the share item chosen just before.
            list(a).getChildAt(1).findViewById(R.id.verse_share).performClick();
            assertTrue(shared(a).startsWith("\"Placeholder verse text one of chapter 1 in Genesis.\" Genesis 1:1\nhttps://play.google.com/"));
            // Unfavouriting keeps the highlight, so the stored value becomes "0/3".
            choose(a, 1, "Remove from favorites");
            expectSnack(a, "Removed from favorites");
            assertEquals("0/3", mark(a, 1));
            // On favourites, the verse leaves the list (the count drops to 2), and row 1 becomes
            // Genesis 1:2, which is a favourite with no highlight, note or comment. The other
            // lists keep the verse, so it is made a favourite again there.
            if (screen == R.id.menu_fav) {
                waitFor(() -> list(a).getCount() == 2);
                assertEquals("Remove from favorites, Highlight, Add a note, Share, Share as image, WhatsApp, Facebook, Copy, ", titles(menu(a, 1)));
            } else {
                choose(a, 1, "Add to favorites");
                expectSnack(a, "Added to favorites");
                assertEquals("1/3", mark(a, 1));
            }
            // Removing the highlight empties the highlights list; mark 3 is then stored again so
            // the following screens in the loop still see a pink verse.
            if (screen == R.id.menu_high) {
                choose(a, 1, "Remove highlight");
                assertEquals("1/0", mark(a, 1));
                expectSnack(a, "No highlighted verses yet");
                db.setVerseMarked("1", 3);
            }
        }
    }

    static androidx.appcompat.app.AlertDialog editor() {
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String title(Dialog d) { return ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString(); }

    /**
     * The note editor's EditText is the first child of the dialog's custom panel.
     */
    static EditText input(Dialog d) { return (EditText) ((ViewGroup) d.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0); }

    /** The mark of the row's verse in the cursor the screen shows now (it changes when the screen has reloaded). */
    static int shown(Activity a, int pos) {
        // The adapter item is the screen's cursor moved to pos, so its mark changes only when the
        // screen reloads.
        Cursor c = (Cursor) list(a).getItemAtPosition(pos);
        return c.getInt(c.getColumnIndexOrThrow("mark"));
    }

    /**
     * COLOURS[c] and SHADES[c] go together, and clicking COLOURS[c] stores mark c + 1, for example
     * gray 1, pink 3 and brown 10.
     */
    static final int[] COLOURS = {R.id.gray, R.id.blue, R.id.pink, R.id.skyblue, R.id.marineblue, R.id.yellow, R.id.orange, R.id.violet, R.id.green, R.id.brown};
    static final int[] SHADES = {R.color.SoftGray, R.color.SoftBlue, R.color.SoftPink, R.color.SoftSkyblue, R.color.SoftMarineblue,
            R.color.SoftYellow, R.color.SoftOrange, R.color.SoftViolet, R.color.SoftGreen, R.color.SoftBrown};

    /** The colour sheet of a row of Genesis 1:1 on the screen: from the context menu in the lists, a row tap in the reader. */
    static Dialog sheet(Activity a, int pos) {
        drain(a);
        quiet();
        // In the reader, a row tap opens the sheet; in the lists, the sheet comes from the
        // Highlight context item.
        if (a instanceof ChapterActivity) {
            list(a).performItemClick(list(a).getChildAt(pos), pos, list(a).getItemIdAtPosition(pos));
        } else {
            choose(a, pos, "Highlight");
        }
        return ShadowDialog.getLatestDialog();
    }

    /** The one onBottomMenuClick of favourites, notes and the reader: each colour, unmarking, and the sheet's other buttons. */
    @Test
    public void colourSheetMarksClearsAndActs() {
        Activity home = AppStart.start();
        BibleDatabase db = BibleDatabase.getInstance(home);
        db.toggleBis("1");
        db.saveNote(10, 1, 1, "Light first");
        Activity fav = open(home, R.id.menu_fav);
        // Tapping the favourite opens the reader at Genesis 1, and that reader is then tested
        // alongside the two lists.
        list(fav).getChildAt(1).performClick();
        Activity reader = show(shadowOf(fav).getNextStartedActivity());
        Activity notes = open(home, R.id.menu_notes);
        for (Activity a : new Activity[]{fav, notes, reader}) {
            // The reader's list has no extra row, so Genesis 1:1 is child 0 there but child 1 on
            // the lists.
            int pos = a instanceof ChapterActivity ? 0 : 1;
            for (int c = 0; c < COLOURS.length; c++) {
                sheet(a, pos).findViewById(COLOURS[c]).performClick();
                assertEquals(a + " " + c, "1/" + (c + 1), mark(a, 1));
                expectSnack(a, "Verse highlighted");
                int shade = ContextCompat.getColor(home, SHADES[c]), code = c + 1;
                // The database changes at once, but the row shows the new shade only after the
                // screen reloads its cursor.
                waitFor(() -> shown(a, pos) == code && color(list(a).getChildAt(pos)) == shade);
                assertEquals(shade, color(list(a).getChildAt(pos)));
                // In the reader, a tap on a marked verse clears its mark instead of opening the
                // sheet; the lists use the Remove highlight item.
                if (a instanceof ChapterActivity) {
                    list(a).performItemClick(list(a).getChildAt(pos), pos, list(a).getItemIdAtPosition(pos));
                } else {
                    choose(a, pos, "Remove highlight");
                }
                assertEquals("1/0", mark(a, 1));
                expectSnack(a, "Highlight removed");
                waitFor(() -> shown(a, pos) == 0 && color(list(a).getChildAt(pos)) != shade);
            }
            // Then the sheet's other buttons are checked in turn: copy the plain text, share,
            // share as image, the note editor (cancelled) and the favourite toggle.
            sheet(a, pos).findViewById(R.id.ilachishLacking).performClick();
            assertEquals("Placeholder verse text one of chapter 1 in Genesis.", clip(a));
            sheet(a, pos).findViewById(R.id.lxpmvwCame).performClick();
            String text = shared(a);
            assertTrue(text, text.contains("Genesis 1:1"));
            sheet(a, pos).findViewById(R.id.nnearBeauty).performClick();
            Intent card = shadowOf(a).getNextStartedActivity();
            assertEquals("Genesis 1:1 of 3 (1)", card.getStringExtra("b_name") + " " + card.getIntExtra("c_number", 0) + ":"
                    + card.getIntExtra("v_number", 0) + " of " + card.getIntExtra("ChapQuant", 0) + " (" + card.getIntExtra("b_id", 0) + ")");
            sheet(a, pos).findViewById(R.id.nfifteForme).performClick();
            androidx.appcompat.app.AlertDialog editor = editor();
            assertEquals("Genesis 1:1 Light first", title(editor) + " " + input(editor).getText());
            editor.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // On favourites, unfavouriting drops the row, so that case is done once at the end,
            // leaving "0/0" and the empty message.
            if (a != fav) {
                sheet(a, pos).findViewById(R.id.tcorreLiest).performClick();
                expectSnack(a, "Removed from favorites");
                assertEquals("0/0", mark(a, 1));
                sheet(a, pos).findViewById(R.id.tcorreLiest).performClick();
                expectSnack(a, "Added to favorites");
            }
        }
        sheet(fav, 1).findViewById(R.id.tcorreLiest).performClick();
        assertEquals("0/0", mark(fav, 1));
        expectSnack(fav, "No favorites yet");
    }
}
