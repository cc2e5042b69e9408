/*
 * Checks the database's first copy, its upgrade with bless.sql, and the BibleDatabase queries
 * against the copied file. newProcess mimics a restart: it clears the BibleDatabase singleton by
 * reflection and resets the ready flag, while the file and the preferences stay. rows and
 * dropBless open the file on a separate connection. rows counts a table's rows. dropBless removes
 * the bless table and clears isUpgraded, so the next start treats the file as old.
 */
package study.bible.free.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import bible.database.BibleDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /** The app's own database path, which on a phone depends on its user. */
    static String db() {
        return RuntimeEnvironment.getApplication().getDatabasePath("bible.db").getPath();
    }

    /** A new process: the app's statics are gone, the file and the preferences stay. */
    static void newProcess() throws Exception {
        Field instance = BibleDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        CouragObtain.databaseReady = false;
    }

    static long rows(String table) {
        // A connection of its own, closed in the finally so it never stays open beside the app's.
        SQLiteDatabase file = SQLiteDatabase.openDatabase(db(), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            return DatabaseUtils.queryNumEntries(file, table);
        } finally {
            file.close();
        }
    }

    static void dropBless(SharedPreferences hp) {
        SQLiteDatabase file = SQLiteDatabase.openDatabase(db(), null, SQLiteDatabase.OPEN_READWRITE);
        file.execSQL("DROP TABLE bless");
        file.close();
        // With isUpgraded false, the next start or lookup has to add the table again.
        hp.edit().putBoolean("isUpgraded", false).commit();
    }

    /** Job 19: the first start copies the asset; an older install without bless gets bless.sql once. */
    @Test
    public void firstStartCopiesTheAssetAndAnOlderFileGetsBlessOnce() throws Exception {
        Activity home = AppStart.start();
        SharedPreferences hp = home.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);
        assertTrue(new File(db()).isFile());
        assertTrue(hp.getBoolean("isUpgraded", false));
        assertTrue(hp.getBoolean("iboilScarle", false));
        assertTrue(CouragObtain.databaseReady);
        // The book count comes from the copied file: 66.
        assertEquals(66, hp.getInt("bookTotal", 0));

        dropBless(hp);
        // Zeroed so the restart has to count the books again.
        hp.edit().putInt("bookTotal", 0).commit();
        // Two restarts: the second must find bless present and leave its five rows, so the script
        // runs only once.
        for (int run = 0; run < 2; run++) {
            newProcess();
            Activity splash = AppStart.open(home.getPackageManager().getLaunchIntentForPackage(home.getPackageName())).get();
            AppStart.waitUntilFinished(splash);
            assertEquals(EviquWickedl.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertEquals(5, rows("bless"));
        }
        assertTrue(hp.getBoolean("isUpgraded", false));
        assertTrue(CouragObtain.databaseReady);
        assertEquals(66, hp.getInt("bookTotal", 0));
    }

    /** getRandomBlessing upgrades a file without bless first, then gives the least sent verse. */
    @Test
    public void randomBlessingUpgradesAMissingTableThenCountsWhatItSent() throws Exception {
        Activity home = AppStart.start();
        SharedPreferences hp = home.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);
        dropBless(hp);
        BibleDatabase db = BibleDatabase.getInstance(home);
        // The call that finds the table missing upgrades the file and returns empty; the table
        // then holds five rows.
        assertTrue(db.getRandomBlessing().isEmpty());
        assertEquals(5, rows("bless"));
        for (int i = 0; i < 5; i++) {
            List<String> verse = db.getRandomBlessing();
            assertEquals(5, verse.size());
        }
        SQLiteDatabase file = SQLiteDatabase.openDatabase(db(), null, SQLiteDatabase.OPEN_READONLY);
        // Five picks over five rows with a sum of 5 and a maximum of 1 means each verse was sent
        // exactly once, so every pick took one of the least sent.
        assertEquals(5, DatabaseUtils.longForQuery(file, "SELECT sum(sent) FROM bless", null));
        assertEquals(1, DatabaseUtils.longForQuery(file, "SELECT max(sent) FROM bless", null));
        file.close();
    }

    /** Job 20: favourites and marks toggle, notes are added, changed and removed. */
    @Test
    public void favouritesMarksAndNotesChangeTheirRows() {
        Activity home = AppStart.start();
        BibleDatabase db = BibleDatabase.getInstance(home);
        // A closed connection opens again on the next openDatabase.
        db.close();
        db.openDatabase();
        // toggleBis returns the new state: true when verse 2 becomes a favourite, false when it is
        // removed.
        assertTrue(db.toggleBis("2"));
        assertTrue(db.isBis("2"));
        Cursor favs = db.getBisVerses();
        assertEquals(1, favs.getCount());
        assertEquals(2, favs.getInt(0));
        favs.close();
        assertFalse(db.toggleBis("2"));
        assertFalse(db.isBis("2"));

        // setVerseMarked returns true only when the stored mark changes: the same mark twice gives
        // false, 5 to 6 gives true, and 0 drops the verse from the marked list.
        assertTrue(db.setVerseMarked("3", 1));
        assertTrue(db.isVerseMarked("3"));
        assertFalse(db.setVerseMarked("3", 1));
        assertTrue(db.setVerseMarked("4", 5));
        assertFalse(db.setVerseMarked("4", 5));
        assertTrue(db.setVerseMarked("4", 6));
        Cursor marked = db.getMarkedVerses();
        assertEquals(1, marked.getCount());
        // Column 6 holds the mark, here 6.
        assertEquals(6, marked.getInt(6));
        marked.close();
        db.setVerseMarked("4", 0);
        assertEquals(0, db.getMarkedVerses().getCount());

        assertNull(db.getNote(430, 3, 2));
        // A second save for the same book, chapter and verse keeps the note id and replaces its
        // text.
        db.saveNote(430, 3, 2, "first");
        int id = db.getNoteId(430, 3, 2);
        assertTrue(id > 0);
        assertTrue(db.getNote(430, 3, 2).startsWith("first|"));
        db.saveNote(430, 3, 2, "second");
        assertEquals(id, db.getNoteId(430, 3, 2));
        Cursor notes = db.getNotes();
        assertEquals(1, notes.getCount());
        notes.moveToFirst();
        assertEquals("second", notes.getString(notes.getColumnIndex("notas")));
        // The note is stored under book 43 for book number 430, the same pair getBookIdByNumber
        // maps below.
        assertEquals(43, notes.getInt(notes.getColumnIndex("libro")));
        notes.close();
        db.deleteNote(id);
        assertNull(db.getNote(430, 3, 2));
        assertEquals(0, db.getNotes().getCount());
    }

    /** Job 20: comments, subheadings, search highlighting, look-ups and their caches. */
    @Test
    public void commentsHeadingsSearchAndCachedLookups() {
        Activity home = AppStart.start();
        BibleDatabase db = BibleDatabase.getInstance(home);
        SharedPreferences hp = home.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);
        assertTrue(db.getComment(10, 1, 1).contains("B:430 3:2"));
        assertNull(db.getComment(10, 1, 2));
        assertEquals("Placeholder heading of John", db.getSubheading(430, 1, 1));
        assertNull(db.getSubheading(430, 1, 2));

        // The match ignores case: "TEXT T" finds "text t" inside "two", and the matched text is
        // wrapped in a highlight span.
        Cursor found = db.searchVerses(1, 2, "TEXT T");
        assertEquals(2, found.getCount());
        found.moveToFirst();
        assertTrue(found.getString(4).startsWith("Placeholder verse <span style='background-color: #ffeb3b'><font color='#"));
        assertTrue(found.getString(4).endsWith("'>text t</font></span>wo of chapter 2 in Genesis."));
        // A search with no hits returns a closed cursor.
        assertTrue(db.searchVerses(1, 2, "nowhere").isClosed());

        assertEquals(430, db.getBookNumber(43));
        assertEquals(43, db.getBookIdByNumber(430));
        assertEquals("John", db.getBookName(43));
        assertEquals("John", db.getBookNameByNumber(430));
        assertEquals(3, db.getChapterCount(43));
        assertEquals(1, db.getChapterCount(2));
        // The look-ups cache the book number and chapter count in preferences under keys ending in
        // the book id.
        assertEquals(430, hp.getInt("kbkycfBecko_43", 0));
        assertEquals(3, hp.getInt("zkjeotThresho_43", 0));
        // The overwritten cache entries come back from the look-ups, so preferences are read
        // before the database.
        hp.edit().putString("vverilyAchish_43", "Juan").putInt("zkjeotThresho_43", 21).commit();
        assertEquals("Juan", db.getBookName(43));
        assertEquals(21, db.getChapterCount(43));
        // An unknown number gives 0 and an unknown id gives null.
        assertEquals(0, db.getBookIdByNumber(999));
        assertNull(db.getBookName(99));
    }
}
