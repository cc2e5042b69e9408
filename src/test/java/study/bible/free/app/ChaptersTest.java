/*
 * Drives the chapter grid through opening a book from home, marking and storing the last chapter
 * read, and opening the reader. It also covers the restart, the daily-verse path, the helper
 * dialog on even starts and the shared menu. chapters opens the grid directly with Book, BookName
 * and Daily extras and waits until its adapter has items. cell reads one cell's text view for its
 * text and colour.
 */
package study.bible.free.app;

import android.app.Activity;
import android.content.Intent;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import study.bible.free.app.activities.ChaptersActivity;
import study.bible.free.app.reader.ChapterActivity;

import static org.junit.Assert.*;
import static study.bible.free.app.HomeTest.message;
import static study.bible.free.app.ReaderTest.*;

@RunWith(RobolectricTestRunner.class)
public class ChaptersTest {

    static ActivityController<? extends Activity> chapters(int book, String name, int daily) {
        ActivityController<? extends Activity> c = AppStart.open(new Intent(RuntimeEnvironment.getApplication(),
                ChaptersActivity.class).putExtra("Book", book).putExtra("BookName", name).putExtra("Daily", daily));
        GridView grid = c.get().findViewById(R.id.rgnpyvFaint);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        drain();
        return c;
    }

    static TextView cell(Activity a, int i) {
        GridView grid = a.findViewById(R.id.rgnpyvFaint);
        // Built anew with no recycled view, so its text and colour come straight from the adapter.
        return grid.getAdapter().getView(i, null, grid).findViewById(R.id.wuzziahAnsweri);
    }

    /** The book's chapters with the last one read marked; a tap stores it and opens the reader there. */
    @Test
    public void gridMarksLastChapterAndTapOpensReader() {
        Activity home = AppStart.start();
        // Written before the book is tapped, so the grid opens with chapter 2 as the last one
        // read.
        store().edit().putString("lastGenesis", "2").commit();
        GridView books = home.findViewById(R.id.gshoutDabfp);
        drain();
        books.performItemClick(books.getAdapter().getView(0, null, books), 0, books.getAdapter().getItemId(0));
        ActivityController<? extends Activity> c = AppStart.open(started());
        Activity a = c.get();
        GridView grid = a.findViewById(R.id.rgnpyvFaint);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        assertEquals("1 2 3", cell(a, 0).getText() + " " + cell(a, 1).getText() + " " + cell(a, 2).getText());
        // Only the marked cell, position 1 for chapter 2, is white; the others keep fthighAbomi.
        assertEquals(a.getColor(android.R.color.white), cell(a, 1).getCurrentTextColor());
        assertEquals(a.getColor(R.color.fthighAbomi), cell(a, 0).getCurrentTextColor());
        assertTrue(grid.isItemChecked(1));
        drain();
        // Position 2 is chapter 3: the tap stores it as the new last chapter and leaves this grid
        // open.
        grid.performItemClick(grid.getChildAt(2), 2, grid.getAdapter().getItemId(2));
        Intent reader = started();
        assertEquals("ChapterActivity 1 Genesis 3:0 of 3", extras(reader));
        assertEquals("3", store().getString("lastGenesis", null));
        assertFalse(a.isFinishing());
        Activity r = AppStart.open(reader).get();
        assertEquals("Genesis 3", ((TextView) ((ChapterActivity) r).getSupportActionBar().getCustomView()
                .findViewById(R.id.oiniquSeven)).getText().toString());
        // The title shows the book's range; coming back rebuilds the grid.
        ((ChaptersActivity) a).getSupportActionBar().getCustomView().findViewById(R.id.oiniquSeven).performClick();
        assertEquals("Genesis 1-3", message());
        // After a restart the screen finishes and starts a new copy of itself, which is how the
        // grid is rebuilt.
        c.pause().stop().restart();
        assertTrue(a.isFinishing());
        assertEquals(ChaptersActivity.class.getName(), started().getComponent().getClassName());
        // Opened for the daily verse, the grid gives way to the reader.
        Activity daily = chapters(2, "Exodus", 1).get();
        ((GridView) daily.findViewById(R.id.rgnpyvFaint)).performItemClick(cell(daily, 0), 0, 0);
        assertEquals("ChapterActivity 2 Exodus 1:0 of 1", extras(started()));
        // With Daily set to 1 the tap also closes the grid, unlike the Genesis grid above.
        assertTrue(daily.isFinishing());
    }

    /** Even runs ask about the verse after calls; the menu opens its screens, home, and goes up. */
    @Test
    public void runDialogAndMenu() throws ReflectiveOperationException {
        // The second start is an even run, so this grid asks about the verse after calls.
        AppStart.start();
        AppStart.start();
        Activity a = chapters(43, "John", 0).get();
        assertEquals(a.getString(R.string.helper_call_text), message());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_home));
        assertEquals(EviquWickedl.class.getName(), started().getComponent().getClassName());
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(a.isFinishing());
        // A new grid, since the first one is finishing after up.
        HomeTest.commonMenu(chapters(43, "John", 0).get());
    }
}
