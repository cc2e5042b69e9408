package study.bible.free.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import bible.database.BibleDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import notes.NoteManager;
import study.bible.free.app.greekbulwar.AppHelper;
import study.bible.free.app.mortgagduvg.AfterPresent;
import study.bible.free.app.mortgagduvg.ZidonHeshbo;
import study.bible.free.app.reader.ChapterActivity;
import study.bible.free.app.ui.HighlightsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static study.bible.free.app.ListsTest.*;

/** The note editor (NoteManager) opened from the reader and the three lists. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /** Types text into the open editor, presses OK and returns the screen it sends back to, if any. */
    static Intent write(Activity a, String text) {
        drain(a);
        AlertDialog editor = editor();
        input(editor).setText(text);
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    /** Hands the intent back to the screen as the system does for a single-top activity; it shows its message. */
    static void deliver(ActivityController<? extends Activity> c, Intent back, String message) {
        c.newIntent(back);
        expectSnack(c.get(), message);
    }

    /**
     * Hands the intent on as the system does for the launch mode the manifest gives the screen: a
     * single-top screen gets it in onNewIntent; any other is ended (CLEAR_TOP) and built anew.
     */
    static Activity delivered(ActivityController<? extends Activity> c, Intent back) throws Exception {
        if (c.get().getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
            c.newIntent(back);
            shadowOf(Looper.getMainLooper()).idle();
            return c.get();
        }
        c.pause().stop().destroy();
        return show(back);
    }

    static String note(Activity a, int chapter, int verse) {
        return BibleDatabase.getInstance(a).getNote(10, chapter, verse);
    }

    /** In the reader: a new note, an edit, a delete; each time the reader reloads with From and shows its message. */
    @Test
    public void readerWritesEditsAndDeletesANote() {
        Activity home = AppStart.start();
        ActivityController<? extends Activity> c = showing(new Intent(home, ChapterActivity.class)
                .putExtra("Book", 1).putExtra("Chap", 1).putExtra("ChapQuant", 3).putExtra("BookName", "Genesis"));
        Activity reader = c.get();
        choose(reader, 1, "Add a note");
        assertEquals("Genesis 1:2", title(editor()));
        assertEquals("", input(editor()).getText().toString());
        Intent back = write(reader, "Second | light");
        assertTrue(note(reader, 1, 2), note(reader, 1, 2).startsWith("Second | light|20"));
        assertEquals(ChapterActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        assertEquals("1 Genesis 1:1:2 of 3", back.getIntExtra("From", 0) + " " + back.getStringExtra("BookName") + " " + back.getIntExtra("Book", 0) + ":"
                + back.getIntExtra("Chap", 0) + ":" + back.getIntExtra("Ver", 0) + " of " + back.getIntExtra("ChapQuant", 0));
        deliver(c, back, "Note saved");
        waitFor(() -> row(reader, 1).contains("Second"));
        assertTrue(row(reader, 1), row(reader, 1).endsWith("Second"));

        choose(reader, 1, "Edit note");
        assertEquals("Second | light", input(editor()).getText().toString());
        int id = BibleDatabase.getInstance(reader).getNoteId(10, 1, 2);
        assertEquals(1, write(reader, "Second day").getIntExtra("From", 0));
        assertTrue(note(reader, 1, 2).startsWith("Second day|"));
        assertEquals(id, BibleDatabase.getInstance(reader).getNoteId(10, 1, 2));

        choose(reader, 1, "Edit note");
        back = write(reader, "  ");
        assertNull(note(reader, 1, 2));
        assertEquals(2, back.getIntExtra("From", 0));
        deliver(c, back, "Note deleted");
        waitFor(() -> !row(reader, 1).contains("Second"));

        // Blank text on a verse with no note, or Cancel: nothing is saved and the reader stays.
        choose(reader, 1, "Add a note");
        assertNull(write(reader, " "));
        choose(reader, 1, "Add a note");
        input(editor()).setText("kept?");
        editor().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(note(reader, 1, 2));
        assertNull(shadowOf(reader).getNextStartedActivity());
    }

    /** From the notes list the note shows with its date after the From reload; favourites and highlights are rebuilt with it. */
    @Test
    public void listsGetTheNoteBack() throws Exception {
        Activity home = AppStart.start();
        BibleDatabase db = BibleDatabase.getInstance(home);
        db.toggleBis("1");
        db.setVerseMarked("1", 2);
        db.saveNote(10, 1, 1, "Light first");
        Object[][] sources = {{R.id.menu_fav, ZidonHeshbo.class, Intent.FLAG_ACTIVITY_CLEAR_TOP},
                {R.id.menu_high, HighlightsActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP}};
        String last = "Light first";
        for (Object[] source : sources) {
            drain(home);
            shadowOf(home).clickMenuItem((Integer) source[0]);
            ActivityController<? extends Activity> c = showing(shadowOf(home).getNextStartedActivity());
            Activity a = c.get();
            choose(a, 1, "Edit note");
            assertEquals("Genesis 1:1 " + last, title(editor()) + " " + input(editor()).getText());
            Intent back = write(a, last = "Light " + source[0]);
            assertEquals(((Class<?>) source[1]).getName(), back.getComponent().getClassName());
            assertEquals(source[2], back.getFlags());
            assertEquals(1, back.getIntExtra("From", 0));
            assertTrue(row(delivered(c, back), 1).endsWith(last));
        }

        drain(home);
        shadowOf(home).clickMenuItem(R.id.menu_notes);
        ActivityController<? extends Activity> c = showing(shadowOf(home).getNextStartedActivity());
        Activity notes = c.get();
        choose(notes, 1, "Edit note");
        Intent back = write(notes, "Let there be light");
        assertEquals(AfterPresent.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        deliver(c, back, "Note saved");
        String date = note(notes, 1, 1).split("\\|")[1];
        assertEquals("Genesis 1: 1 Placeholder verse text one of chapter 1 in Genesis. Let there be light (" + AppHelper.instance.formatDate(date)
                + ") Placeholder comment; see John 3:2. \"Let there be light\"", row(notes, 1));

        choose(notes, 1, "Edit note");
        back = write(notes, "");
        assertEquals(2, back.getIntExtra("From", 0));
        c.newIntent(back);
        waitFor(() -> list(notes).getCount() == 1);
        expectSnack(notes, "Note deleted");

        // A screen that goes away takes its open editor with it.
        shadowOf(home).clickMenuItem(R.id.menu_fav);
        ActivityController<? extends Activity> f = showing(shadowOf(home).getNextStartedActivity());
        choose(f.get(), 1, "Add a note");
        Dialog open = editor();
        assertTrue(open.isShowing());
        f.pause().stop().destroy();
        assertFalse(open.isShowing());
        // A verse id the database does not have opens nothing.
        NoteManager.instance.openNote(home, 999999, 2);
        assertSame(open, ShadowDialog.getLatestDialog());
    }
}
