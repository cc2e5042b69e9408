package study.bible.free.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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

    static String note(Activity a, int chapter, int verse) {
        return BibleDatabase.getInstance(a).getNote(10, chapter, verse);
    }

    /** In the reader: a new note, an edit, a delete; each time the reader reloads with From and shows its message. */
    @Test
    public void readerWritesEditsAndDeletesANote() {
        Activity home = AppStart.start();
        System.out.println("EXP t1 " + System.currentTimeMillis());
        ActivityController<? extends Activity> c = showing(new Intent(home, ChapterActivity.class)
                .putExtra("Book", 1).putExtra("Chap", 1).putExtra("ChapQuant", 3).putExtra("BookName", "Genesis"));
        Activity reader = c.get();
        System.out.println("EXP t2 " + System.currentTimeMillis());
        choose(reader, 1, "Add a note");
        System.out.println("EXP t3 " + System.currentTimeMillis());
        assertEquals("Genesis 1:2", title(editor()));
        System.out.println("EXP t4 " + System.currentTimeMillis());
        assertEquals("", input(editor()).getText().toString());
        System.out.println("EXP t5 " + System.currentTimeMillis());
        Intent back = write(reader, "Second | light");
        System.out.println("EXP t6 " + System.currentTimeMillis());
        assertTrue(note(reader, 1, 2), note(reader, 1, 2).startsWith("Second | light|20"));
        System.out.println("EXP t7 " + System.currentTimeMillis());
        assertEquals(ChapterActivity.class.getName(), back.getComponent().getClassName());
        System.out.println("EXP t8 " + System.currentTimeMillis());
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        System.out.println("EXP t9 " + System.currentTimeMillis());
        assertEquals("1 Genesis 1:1:2 of 3", back.getIntExtra("From", 0) + " " + back.getStringExtra("BookName") + " " + back.getIntExtra("Book", 0) + ":"
                + back.getIntExtra("Chap", 0) + ":" + back.getIntExtra("Ver", 0) + " of " + back.getIntExtra("ChapQuant", 0));
        deliver(c, back, "Note saved");
        System.out.println("EXP t10 " + System.currentTimeMillis());
        waitFor(() -> row(reader, 1).contains("Second"));
        System.out.println("EXP t11 " + System.currentTimeMillis());
        assertTrue(row(reader, 1), row(reader, 1).endsWith("Second"));
        System.out.println("EXP t12 " + System.currentTimeMillis());

        choose(reader, 1, "Edit note");
        System.out.println("EXP t13 " + System.currentTimeMillis());
        assertEquals("Second | light", input(editor()).getText().toString());
        System.out.println("EXP t14 " + System.currentTimeMillis());
        int id = BibleDatabase.getInstance(reader).getNoteId(10, 1, 2);
        System.out.println("EXP t15 " + System.currentTimeMillis());
        assertEquals(1, write(reader, "Second day").getIntExtra("From", 0));
        System.out.println("EXP t16 " + System.currentTimeMillis());
        assertTrue(note(reader, 1, 2).startsWith("Second day|"));
        System.out.println("EXP t17 " + System.currentTimeMillis());
        assertEquals(id, BibleDatabase.getInstance(reader).getNoteId(10, 1, 2));
        System.out.println("EXP t18 " + System.currentTimeMillis());

        choose(reader, 1, "Edit note");
        System.out.println("EXP t19 " + System.currentTimeMillis());
        back = write(reader, "  ");
        System.out.println("EXP t20 " + System.currentTimeMillis());
        assertNull(note(reader, 1, 2));
        System.out.println("EXP t21 " + System.currentTimeMillis());
        assertEquals(2, back.getIntExtra("From", 0));
        System.out.println("EXP t22 " + System.currentTimeMillis());
        deliver(c, back, "Note deleted");
        System.out.println("EXP t23 " + System.currentTimeMillis());
        waitFor(() -> !row(reader, 1).contains("Second"));
        System.out.println("EXP t24 " + System.currentTimeMillis());

        // Blank text on a verse with no note, or Cancel: nothing is saved and the reader stays.
        choose(reader, 1, "Add a note");
        System.out.println("EXP t25 " + System.currentTimeMillis());
        assertNull(write(reader, " "));
        System.out.println("EXP t26 " + System.currentTimeMillis());
        choose(reader, 1, "Add a note");
        System.out.println("EXP t27 " + System.currentTimeMillis());
        input(editor()).setText("kept?");
        System.out.println("EXP t28 " + System.currentTimeMillis());
        editor().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        System.out.println("EXP t29 " + System.currentTimeMillis());
        assertNull(note(reader, 1, 2));
        System.out.println("EXP t30 " + System.currentTimeMillis());
        assertNull(shadowOf(reader).getNextStartedActivity());
        System.out.println("EXP t31 " + System.currentTimeMillis());
    }

    /** From the notes list the note shows with its date after the From reload; favourites and highlights are rebuilt with it. */
    @Test
    public void listsGetTheNoteBack() {
        Activity home = AppStart.start();
        BibleDatabase db = BibleDatabase.getInstance(home);
        db.toggleBis("1");
        db.setVerseMarked("1", 2);
        db.saveNote(10, 1, 1, "Light first");
        Object[][] sources = {{R.id.menu_fav, ZidonHeshbo.class, Intent.FLAG_ACTIVITY_CLEAR_TOP},
                {R.id.menu_high, HighlightsActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP}};
        String last = "Light first";
        for (Object[] source : sources) {
            Activity a = open(home, (Integer) source[0]);
            choose(a, 1, "Edit note");
            assertEquals("Genesis 1:1 " + last, title(editor()) + " " + input(editor()).getText());
            Intent back = write(a, last = "Light " + source[0]);
            assertEquals(((Class<?>) source[1]).getName(), back.getComponent().getClassName());
            assertEquals(source[2], back.getFlags());
            assertEquals(1, back.getIntExtra("From", 0));
            assertTrue(row(show(back), 1).endsWith(last));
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
