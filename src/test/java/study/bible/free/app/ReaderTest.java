/*
 * Exercises the chapter reader under Robolectric: what a chapter shows for each display switch,
 * moving between chapters, the menu, the chapter picker and text size, verse marking and the
 * context menu, search within a chapter, speech, the exit dialog, and links inside comments.
 * Static helpers open screens, find rows, read dialogs and pop the next started activity. Lists
 * are filled by loaders and filtered off the main thread, so list checks go through waitFor
 * instead of a single looper idle. Because open drains the started-activity queue after a screen
 * starts, each later started() call sees only what the following step caused.
 */
package study.bible.free.app;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.*;
import android.widget.*;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import study.bible.free.app.activities.ChaptersActivity;
import study.bible.free.app.greekbulwar.SettingsActivity;
import study.bible.free.app.mortgagduvg.*;
import study.bible.free.app.reader.ChapterActivity;
import study.bible.free.app.ui.HighlightsActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /** Lets time pass, on the main looper and for loaders and filters on other threads, until cond holds. */
    static void waitFor(BooleanSupplier cond) {
        // Runs up to 3000 rounds, each advancing the looper clock 10 ms and sleeping 5 ms of real
        // time so worker threads can progress. It returns as soon as cond holds; otherwise the
        // final assertion fails.
        for (int i = 0; i < 3000 && !cond.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            // An interrupt becomes a test failure rather than an ignored exception.
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertTrue("waited in vain", cond.getAsBoolean());
    }

    /**
     * Sends down, a move to the midpoint, and up, 20 ms apart, then idles so handlers posted by
     * the gesture run. From (300,100) to (20,110) is a 280 px leftward drag; from (100,100) to
     * (60,100) is only 40 px.
     */
    static void swipe(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, y1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The next screen the app asked the system for, or null. */
    static Intent started() {
        // Pops the queue, so each call consumes the intent it returns.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void drain() {
        // The loop body is empty because started() itself removes an entry on every call.
        while (started() != null) { }
    }

    static SharedPreferences store() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);
    }

    static ActivityController<? extends Activity> open(Intent intent) {
        ActivityController<? extends Activity> c = AppStart.open(intent);
        // The list is looked up for every screen but only waited on for ChapterActivity, whose
        // rows come from a loader.
        ListView list = c.get().findViewById(android.R.id.list);
        if (c.get() instanceof ChapterActivity) waitFor(() -> list.getChildCount() > 0);
        // Drained so that intents the screen started while opening don't answer a later started()
        // check.
        drain();
        return c;
    }

    static Intent chapter(int book, int chap, int count, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), ChapterActivity.class).putExtra("Book", book)
                .putExtra("Chap", chap).putExtra("ChapQuant", count).putExtra("BookName", name);
    }

    static ChapterActivity reader(int book, int chap, int count, String name) {
        return (ChapterActivity) open(chapter(book, chap, count, name)).get();
    }

    /**
     * Renders an intent as "ChapterActivity 1 Genesis 3:0 of 3": the simple class name, then Book,
     * BookName, Chap:Ver and ChapQuant, with absent ints shown as 0.
     */
    static String extras(Intent i) {
        return i.getComponent().getClassName().replaceAll(".*\\.", "") + " " + i.getIntExtra("Book", 0) + " "
                + i.getStringExtra("BookName") + " " + i.getIntExtra("Chap", 0) + ":" + i.getIntExtra("Ver", 0)
                + " of " + i.getIntExtra("ChapQuant", 0);
    }

    static View row(Activity r, int i) {
        // getChildAt counts laid-out child views, so the index equals the adapter position only
        // while the list is scrolled to its top.
        return ((ListView) r.findViewById(android.R.id.list)).getChildAt(i);
    }

    /** The text a row shows in view id, null when hidden, "?" while the list has no rows. */
    static String text(View row, int id) {
        if (row == null) return "?";
        TextView v = row.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
    }

    static int background(View row) {
        // Assumes a plain ColorDrawable background; any other drawable throws ClassCastException.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    static String mark(Activity r, int verse) {
        // Always reads getVerses(1, 1), the chapter every caller has open, and maps verse n to
        // cursor row n - 1; try-with-resources closes the cursor.
        try (Cursor c = ((ChapterActivity) r).bibleDatabase.getVerses(1, 1)) {
            c.moveToPosition(verse - 1);
            return c.getString(c.getColumnIndexOrThrow("mark"));
        }
    }

    /** Taps a verse row's menu button and picks the item titled title; returns all titles. */
    static List<String> contextItem(Activity r, int rowIndex, String title) {
        row(r, rowIndex).findViewById(R.id.verse_menu).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) titles.add(items.getAdapter().getItem(i).toString());
        // An absent title clicks nothing but still returns the full list, so callers can check
        // which items exist.
        int at = titles.indexOf(title);
        // A fresh item view is built for the click, and both position and id are passed as the
        // item's index.
        if (at >= 0) items.performItemClick(items.getAdapter().getView(at, null, items), at, at);
        ShadowLooper.idleMainLooper();
        return titles;
    }

    static String clip() {
        ClipboardManager cm = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        // Reads the first item of the primary clip, so a copy must have happened first or this
        // throws.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    static String sent(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Unwraps a chooser: the shared text is the EXTRA_TEXT of the intent inside EXTRA_INTENT.
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    static ViewGroup sheet() {
        // Finds the Material bottom-sheet container in the newest dialog; its first child is the
        // sheet's content.
        return ShadowDialog.getLatestDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet);
    }

    /** Genesis 1 with its subheading, comment and a note; the show switches and a daily-verse start. */
    @Test
    public void chapterShowsWhatTheFlagsSay() {
        AppStart.start();
        ChapterActivity r = reader(1, 1, 3, "Genesis");
        assertEquals("Genesis 1", ((TextView) r.getSupportActionBar().getCustomView().findViewById(R.id.oiniquSeven)).getText());
        // The placeholder Genesis 1 has five verses; the subheading and comment sit in the first
        // verse's row.
        assertEquals(5, ((ListView) r.findViewById(android.R.id.list)).getAdapter().getCount());
        assertEquals("Placeholder heading for the first section", text(row(r, 0), R.id.verse_subheading));
        assertEquals("Placeholder comment; see John 3:2.", text(row(r, 0), R.id.verse_comment));
        assertEquals("Placeholder verse text one of chapter 1 in Genesis.", text(row(r, 0), R.id.kbreastsAlmight));
        assertNull(text(row(r, 1), R.id.verse_subheading));
        // No note saved yet: the notes switch is refused and stays on.
        r.findViewById(R.id.notes).performClick();
        // A second of looper time lets the refusal show; showNotes must stay unwritten.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(store().contains("showNotes"));
        assertTrue(AppStart.shownTexts(r).contains("No notes yet"));
        r.findViewById(R.id.comments).performClick();
        // Hidden comments read as null once the reloaded rows replace the old ones.
        waitFor(() -> text(row(r, 0), R.id.verse_comment) == null);
        r.findViewById(R.id.numbers).performClick();
        // Row 0 can be null while the list rebuilds, so it is checked before its number view is
        // read.
        waitFor(() -> row(r, 0) != null && row(r, 0).findViewById(R.id.qdevourBonda).getVisibility() == View.INVISIBLE);

        r.bibleDatabase.saveNote(10, 1, 2, "My note");
        // A new reader keeps the comment and number switches off and now shows the saved note
        // under verse 2.
        ChapterActivity again = reader(1, 1, 3, "Genesis");
        assertNull(text(row(again, 0), R.id.verse_comment));
        assertEquals(View.INVISIBLE, row(again, 0).findViewById(R.id.qdevourBonda).getVisibility());
        assertEquals("My note", text(row(again, 1), R.id.verse_note));
        // Daily with Ver 4 opens John 2, records it as lastJohn and lastBook, and colours row 3,
        // which is verse 4.
        ChapterActivity daily = (ChapterActivity) open(chapter(43, 2, 3, "John").putExtra("Ver", 4).putExtra("Daily", 1)).get();
        assertEquals("2 43", store().getString("lastJohn", null) + " " + store().getInt("lastBook", 0));
        assertEquals(r.getColor(R.color.mtomorroHezekia), background(row(daily, 3)));
    }

    /** Buttons and swipes move one chapter, across the ends of books, and stop at the ends of the Bible. */
    @Test
    public void previousAndNextByButtonAndSwipe() {
        AppStart.start();
        ChapterActivity r = reader(1, 2, 3, "Genesis");
        r.findViewById(R.id.next).performClick();
        // Next from chapter 2 asks for chapter 3; no Ver is sent, so it reads as 0.
        assertEquals("ChapterActivity 1 Genesis 3:0 of 3", extras(started()));
        r.findViewById(R.id.prev).performClick();
        assertEquals("ChapterActivity 1 Genesis 1:0 of 3", extras(started()));
        // The last move, back to chapter 1, is the one stored as lastGenesis.
        assertEquals("1", store().getString("lastGenesis", null));

        ChapterActivity end = reader(1, 3, 3, "Genesis");
        ListView list = end.findViewById(android.R.id.list);
        // A leftward swipe on Genesis 3 of 3 goes over the book's end to Exodus 1, whose ChapQuant
        // is 1.
        swipe(list, 300, 100, 20, 110);
        assertEquals("ChapterActivity 2 Exodus 1:0 of 1", extras(started()));
        assertEquals("1", store().getString("lastExodus", null));
        // The rightward swipe back from Exodus 1 lands on the last chapter of Genesis.
        swipe(reader(2, 1, 1, "Exodus").findViewById(android.R.id.list), 20, 100, 300, 110);
        assertEquals("ChapterActivity 1 Genesis 3:0 of 3", extras(started()));
        // A short drag is no swipe; up and down hide and show the bottom bar.
        swipe(list, 100, 100, 60, 100);
        assertNull(started());
        swipe(list, 100, 300, 110, 20);
        assertEquals(View.GONE, end.findViewById(R.id.pgrievouLookin).getVisibility());
        swipe(list, 100, 20, 110, 300);
        assertEquals(View.VISIBLE, end.findViewById(R.id.pgrievouLookin).getVisibility());

        reader(1, 1, 3, "Genesis").findViewById(R.id.prev).performClick();
        reader(66, 3, 3, "Revelation").findViewById(R.id.next).performClick();
        assertNull(started());
    }

    /** The menu opens its screens; the picker the chosen chapter; the text size is a step every screen applies. */
    @Test
    public void menuChapterPickerAndTextSize() {
        AppStart.start();
        ChapterActivity r = reader(1, 1, 3, "Genesis");
        // Pairs each menu id with the screen it must start; random and daily both lead to
        // RedeemeAccord.
        Object[][] items = {{R.id.init, EviquWickedl.class}, {R.id.favorites, ZidonHeshbo.class},
                {R.id.notes, AfterPresent.class}, {R.id.highlighted, HighlightsActivity.class},
                {R.id.menu_random, RedeemeAccord.class}, {R.id.menu_daily, RedeemeAccord.class},
                {R.id.menu_ads, BelievSpoke.class}, {R.id.menu_settings, SettingsActivity.class}};
        for (Object[] item : items) {
            // RoboMenuItem calls the handler directly, so no menu has to be inflated.
            r.onOptionsItemSelected(new RoboMenuItem((Integer) item[0]));
            assertEquals(((Class<?>) item[1]).getName(), started().getComponent().getClassName());
        }
        r.findViewById(R.id.home).performClick();
        assertEquals(EviquWickedl.class.getName(), started().getComponent().getClassName());

        // Tapping the title opens a bottom sheet whose grid holds three cells for the three
        // chapters of Genesis.
        r.getSupportActionBar().getCustomView().findViewById(R.id.oiniquSeven).performClick();
        GridView grid = (GridView) sheet().getChildAt(0);
        assertEquals(3, grid.getAdapter().getCount());
        // Cell position 2 is chapter 3, which is opened and stored as lastGenesis.
        grid.performItemClick(null, 2, 2);
        assertEquals("ChapterActivity 1 Genesis 3:0 of 3", extras(started()));
        assertEquals("3", store().getString("lastGenesis", null));

        // The text button opens a size sheet; its fourth child sets step 3, after which the reader
        // finishes and must be restarted.
        r.findViewById(R.id.text).performClick();
        ((ViewGroup) sheet().getChildAt(0)).getChildAt(3).performClick();
        assertEquals(3, store().getInt("fontSize", 0));
        assertTrue(r.isFinishing());
        Activity next = open(started()).get();
        // Step 3 gives a fontScale of 1 + 3/10 = 1.3 on the restarted screen.
        assertEquals(1.3f, next.getResources().getConfiguration().fontScale, 0.001f);
        Class<?>[] screens = {EviquWickedl.class, ChaptersActivity.class, ZidonHeshbo.class,
                AfterPresent.class, HighlightsActivity.class, RedeemeAccord.class};
        for (int size = 0; size < screens.length; size++) {
            // Steps of 10 and more go on growing: 12 gives 2.2, not 1.12.
            store().edit().putInt("fontSize", size * 3).commit();
            Activity other = open(new Intent(r, screens[size]).putExtra("Book", 1).putExtra("BookName", "Genesis")).get();
            // size * 3 is computed as an integer and then divided by 10f; for the last screen,
            // step 15 gives 2.5.
            assertEquals(screens[size].getName(), 1 + size * 3 / 10f, other.getResources().getConfiguration().fontScale, 0.001f);
        }
    }

    /** A tap marks a verse through the colour sheet and a second tap clears it; each context-menu item acts. */
    @Test
    public void verseActionsAndContextMenu() {
        AppStart.start();
        ActivityController<? extends Activity> rc = open(chapter(1, 1, 3, "Genesis"));
        ChapterActivity r = (ChapterActivity) rc.get();
        ListView list = r.findViewById(android.R.id.list);
        // performItemClick with position 1 and id 2 taps verse 2; the colour sheet's blue button
        // then stores mark "2".
        list.performItemClick(row(r, 1), 1, 2);
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.blue).performClick();
        assertEquals("2", mark(r, 2));
        // The second tap reads the mark from the list's cursor: wait until the loader has reloaded it.
        waitFor(() -> r.getColor(R.color.SoftBlue) == background(row(r, 1)) && ListsTest.shown(r, 1) == 2);
        // A second tap on a marked verse clears it to "0" straight away, with no sheet.
        list.performItemClick(row(r, 1), 1, 2);
        assertEquals("0", mark(r, 2));
        list.performItemClick(row(r, 2), 2, 3);
        ShadowLooper.idleMainLooper();
        // On verse 3, the sheet's tcorreLiest button adds "3" to the favourites.
        ShadowDialog.getLatestDialog().findViewById(R.id.tcorreLiest).performClick();
        assertTrue(r.bibleDatabase.isBis("3"));

        assertEquals(Arrays.asList("Add to favorites", "Highlight", "Add a note", "Listen", "Share", "Share as image",
                "Facebook", "Copy", "Copy comment"), contextItem(r, 0, "Add to favorites"));
        assertTrue(r.bibleDatabase.isBis("1"));
        // Verse 2 has no comment, so "Copy comment" is absent; Copy puts the quoted text, a
        // newline and the reference on the clipboard.
        assertFalse(contextItem(r, 1, "Copy").contains("Copy comment"));
        assertTrue(clip().startsWith("\"Placeholder verse text two of chapter 1 in Genesis.\"\nGenesis 1:2"));
        contextItem(r, 0, "Copy comment");
        assertEquals("Placeholder comment; see John 3:2.", clip());
        contextItem(r, 0, "Share");
        assertTrue(sent(started()).startsWith("\"Placeholder verse text one"));
        row(r, 1).findViewById(R.id.verse_share).performClick();
        // The row's own share button joins text and reference with a space and adds a store link
        // on the next line.
        assertTrue(sent(started()).startsWith("\"Placeholder verse text two of chapter 1 in Genesis.\" Genesis 1:2\nhttps://play"));
        contextItem(r, 0, "Facebook");
        assertTrue(sent(started()).startsWith("\"Placeholder verse text one of chapter 1 in Genesis.\" Genesis 1:1\nhttps://play"));
        // Once the package is known, a WhatsApp item appears, and its intent targets that package
        // directly with the reference in asterisks.
        shadowOf(r.getPackageManager()).addPackage("com.whatsapp");
        contextItem(r, 0, "WhatsApp");
        Intent wa = started();
        assertEquals("com.whatsapp", wa.getPackage());
        assertTrue(wa.getStringExtra(Intent.EXTRA_TEXT).startsWith("*Genesis 1:1*"));
        contextItem(r, 3, "Share as image");
        Intent img = started();
        assertEquals(RedeemeAccord.class.getName(), img.getComponent().getClassName());
        // Row 3 is verse 4: its image share opens RedeemeAccord with the verse, the reference,
        // ChapQuant and from "verse".
        assertEquals("Placeholder verse text four of chapter 1 in Genesis. Genesis 1:4 of 3 verse",
                img.getStringExtra("v_text") + " " + img.getStringExtra("b_name") + " " + img.getIntExtra("c_number", 0)
                        + ":" + img.getIntExtra("v_number", 0) + " of " + img.getIntExtra("ChapQuant", 0) + " " + img.getStringExtra("from"));
        contextItem(r, 2, "Highlight");
        ShadowDialog.getLatestDialog().findViewById(R.id.green).performClick();
        // Green on verse 3 stores mark "9".
        assertEquals("9", mark(r, 3));

        // A note written in the editor comes back to the reader, which shows it and offers to copy it.
        contextItem(r, 3, "Add a note");
        // The editor's custom panel holds the EditText as its first child.
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) editor.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("Remember");
        ((androidx.appcompat.app.AlertDialog) editor).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent back = started();
        // OK returns an intent with From 1, which is delivered to the open reader as a new intent.
        assertEquals(1, back.getIntExtra("From", 0));
        rc.newIntent(back);
        waitFor(() -> "Remember".equals(text(row(r, 3), R.id.verse_note)));
        // With a note present, the menu offers both "Copy note" and "Edit note".
        assertTrue(contextItem(r, 3, "Copy note").contains("Edit note"));
        assertEquals("Remember", clip());
    }

    /** Two letters or more keep the matching verses, highlighted; one letter lists the chapter; clearing resets. */
    @Test
    public void searchInChapter() {
        AppStart.start();
        ChapterActivity r = reader(1, 1, 3, "Genesis");
        ListView list = r.findViewById(android.R.id.list);
        // The options menu is built by hand so the search item's action view can be reached.
        MenuBuilder menu = new MenuBuilder(r);
        r.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.mrebellHoles).getActionView();
        // Matching ignores case: "TWO" keeps one verse, and the highlight span covers "two" as
        // written in the verse.
        search.setQuery("TWO", true);
        waitFor(() -> list.getAdapter().getCount() == 1);
        Spanned shown = (Spanned) ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.kbreastsAlmight)).getText();
        BackgroundColorSpan[] hit = shown.getSpans(0, shown.length(), BackgroundColorSpan.class);
        assertEquals("two", shown.subSequence(shown.getSpanStart(hit[0]), shown.getSpanEnd(hit[0])).toString());
        search.setQuery("zz", true);
        waitFor(() -> list.getAdapter().getCount() == 0);
        // With no match, the list's empty view is shown.
        assertEquals(View.VISIBLE, r.findViewById(android.R.id.empty).getVisibility());
        search.setQuery("z", true);
        // A single letter does not filter, so all five verses come back.
        waitFor(() -> list.getAdapter().getCount() == 5);
        search.setQuery("two", true);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Clearing the query without submitting still restores the full chapter.
        search.setQuery("", false);
        waitFor(() -> list.getAdapter().getCount() == 5);
        // Switching the comments off rebuilds the list; the search still filters it.
        r.findViewById(R.id.comments).performClick();
        waitFor(() -> list.getAdapter().getCount() == 5);
        search.setQuery("four", true);
        waitFor(() -> list.getAdapter().getCount() == 1);
    }

    /** The sound button reads the chapter, the context menu one verse, once the engine is ready. */
    @Test
    public void speaksChapterAndVerse() {
        AppStart.start();
        ChapterActivity r = reader(1, 1, 3, "Genesis");
        // The sound button shows a waiting dialog until the engine reports its init result.
        r.findViewById(R.id.sound).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Success reads the title, the heading and all five verses, then closes the dialog.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ShadowLooper.idleMainLooper();
        List<String> verses = new ArrayList<>(Arrays.asList("Genesis 1", "Placeholder heading for the first section"));
        for (String n : new String[]{"one", "two", "three", "four", "five"}) verses.add("Placeholder verse text " + n + " of chapter 1 in Genesis.");
        assertEquals(verses, shadowOf(tts).getSpokenTextList());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        contextItem(r, 2, "Listen");
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        // Listen on row 2, which is verse 3, speaks the reference "Genesis 1 3" and then that
        // verse's text, the fifth entry of the chapter list.
        assertEquals(Arrays.asList("Genesis 1 3", verses.get(4)), spoken.subList(spoken.size() - 2, spoken.size()));
        // A failed engine start only tells the user.
        reader(1, 2, 3, "Genesis").findViewById(R.id.sound).performClick();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.ERROR);
        // An ERROR result shows the first string of znaphtalShalt as a toast.
        assertEquals(r.getResources().getStringArray(R.array.znaphtalShalt)[0], ShadowToast.getTextOfLatestToast());
    }

    /** A ninth back leaves the reader; the tenth asks, and no / more / yes do what the dialog says. */
    @Test
    public void tenthBackOpensExitDialog() {
        AppStart.start();
        // With exitCounter at 8, the next back leaves at once, and the back after it opens the
        // exit dialog.
        CouragObtain.exitCounter = 8;
        ChapterActivity ninth = reader(1, 1, 3, "Genesis");
        ninth.onBackPressed();
        assertTrue(ninth.isFinishing());
        ChapterActivity r = reader(1, 1, 3, "Genesis");
        r.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(r.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertTrue(r.isFinishing());
        // "No" finishes the reader and resets exitCounter to 0.
        assertEquals(0, CouragObtain.exitCounter);

        // exitCounter is set to 9 so that the very next back opens the dialog again.
        CouragObtain.exitCounter = 9;
        ChapterActivity more = reader(1, 1, 3, "Genesis");
        more.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.more).performClick();
        // "More" starts an intent whose data is the jaaronPriests string.
        assertEquals(r.getString(R.string.jaaronPriests), started().getDataString());
        assertTrue(more.isFinishing());
        CouragObtain.exitCounter = 9;
        ChapterActivity yes = reader(1, 1, 3, "Genesis");
        yes.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(yes.isFinishing());
        // "Yes" finishes the reader and stores isActive as false.
        assertFalse(store().getBoolean("isActive", true));
    }

    /** A tap on a B: link in a comment opens the reader at the linked verse and records it. */
    @Test
    public void commentLinkOpensReaderAtVerse() {
        AppStart.start();
        // Robolectric lays text out without glyph widths, so the link is made the comment's whole text.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseTest.db(), null, 0);
        db.execSQL("UPDATE comentarios SET text = ? WHERE book_number = 10", new Object[]{"<a href=\"B:430 3:2\">John 3:2</a>"});
        db.close();
        TextView comment = row(reader(1, 1, 3, "Genesis"), 0).findViewById(R.id.verse_comment);
        long t = SystemClock.uptimeMillis();
        // Down and up at (5, 5), 50 ms apart, make a tap inside the link.
        comment.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        comment.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent link = started();
        // The link "B:430 3:2" opens John 3:2 of 3 as book 43 and records lastJohn "3" and
        // lastBook 43.
        assertEquals("ChapterActivity 43 John 3:2 of 3", extras(link));
        assertEquals("3 43", store().getString("lastJohn", null) + " " + store().getInt("lastBook", 0));
        Activity john = open(link).get();
        // In the linked chapter, row 1, which is verse 2, gets the aexhorteBittern colour.
        assertEquals(john.getColor(R.color.aexhorteBittern), background(row(john, 1)));
    }
}
