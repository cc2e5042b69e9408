/*
 * Queries the study.bible.free.app provider under each path after storing one favourite, one
 * highlight and one note, and checks row counts and _id values. An unknown path yields a null
 * cursor.
 */
package study.bible.free.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import bible.database.BibleDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    /**
     * Returns the row count, a space, then the _id values joined by commas, such as "2 11,12", or
     * just "0" for no rows. selection and sortOrder go to the provider as given.
     */
    static String rows(ContentResolver resolver, String path, String selection, String sortOrder) {
        Cursor cursor = resolver.query(Uri.parse("content://study.bible.free.app/" + path), null, selection, null, sortOrder);
        StringBuilder shown = new StringBuilder().append(cursor.getCount());
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            shown.append(cursor.isFirst() ? " " : ",").append(cursor.getString(cursor.getColumnIndex("_id")));
        }
        cursor.close();
        return shown.toString();
    }

    /** Job 18: each URI answers what the code says, split at the strings' 39 books; others null. */
    @Test
    public void eachUriAnswersItsRowsAndAnUnknownOneNull() {
        Activity home = AppStart.start();
        ContentResolver resolver = home.getContentResolver();
        BibleDatabase db = BibleDatabase.getInstance(home);
        db.toggleBis("164");
        db.setVerseMarked("16", 4);
        db.saveNote(430, 1, 2, "a note");

        assertEquals(66, Integer.parseInt(rows(resolver, "books", null, null).split(" ")[0]));
        assertEquals(39, Integer.parseInt(rows(resolver, "books_old", null, null).split(" ")[0]));
        // Split at the first comma, the result keeps the count, 27, and the first _id, 40.
        assertEquals("27 40", rows(resolver, "books_new", null, null).split(",")[0]);
        assertEquals(3, Integer.parseInt(rows(resolver, "chaps", null, "43").split(" ")[0]));
        // With "3" as selection and "1" as sort order, vers yields five rows with _id 11 to 15.
        assertEquals("5 11,12,13,14,15", rows(resolver, "vers", "3", "1"));
        assertEquals("1 164", rows(resolver, "favs", null, null));
        assertEquals("1 164", rows(resolver, "nots", null, null));
        assertEquals("1 16", rows(resolver, "high", null, null));
        assertNull(resolver.query(Uri.parse("content://study.bible.free.app/other"), null, null, null, null));
    }
}
