/*
 * Read-only content provider that serves Bible data as cursors from BibleDatabase, choosing the
 * query by matching the URI path. A path such as "books_old" or "favs" maps to a numeric code, and
 * query switches on that code to fetch books, chapters, verses, favorites, notes or highlights.
 * The database handle comes from onCreate and is opened lazily on the first query. Insert, update,
 * delete and getType do nothing.
 */
package study.bible.free.app.greekbulwar;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import bible.database.BibleDatabase;
import study.bible.free.app.CouragObtain;
import study.bible.free.app.R;

public class BibleContentProvider extends ContentProvider {

    /**
     * Holds the object made by getInstance; the framework creates its own provider separately, so
     * this instance is a different object.
     */
    private static BibleContentProvider instance;
    /**
     * Shared split point between the two book groups, read again from a string resource on every
     * query.
     */
    public static int bookLimit;
    BibleDatabase bibleDatabase;
    /**
     * Public content URIs whose last path segments match the paths registered in the constructor.
     */
    public final Uri
            booksUri = Uri.parse("content://study.bible.free.app/books"),
            chaptersUri = Uri.parse("content://study.bible.free.app/chaps"),
            versesUri = Uri.parse("content://study.bible.free.app/vers"),
            favoritesUri = Uri.parse("content://study.bible.free.app/favs"),
            notesUri = Uri.parse("content://study.bible.free.app/nots"),
            highlightsUri = Uri.parse("content://study.bible.free.app/high"),
            booksOldUri = Uri.parse("content://study.bible.free.app/books_old"),
            booksNewUri = Uri.parse("content://study.bible.free.app/books_new");
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Registers each path with its code; "high" takes 8 while "books_old" and "books_new" take 6
     * and 7, and query switches on those same numbers.
     */
    public BibleContentProvider() {

    uriMatcher.

    addURI("study.bible.free.app", "books", 1);
    uriMatcher.

    addURI("study.bible.free.app", "chaps", 2);
    uriMatcher.

    addURI("study.bible.free.app", "vers", 3);
    uriMatcher.

    addURI("study.bible.free.app", "favs", 4);
    uriMatcher.

    addURI("study.bible.free.app", "nots", 5);
    uriMatcher.

    addURI("study.bible.free.app", "high", 8);
    uriMatcher.

    addURI("study.bible.free.app", "books_old", 6);
    uriMatcher.

    addURI("study.bible.free.app", "books_new", 7);
}

/**
 * An instance made here gets no onCreate call from the framework, so its bibleDatabase stays null
 * and its query returns null unless onCreate is called on it.
 */
public static synchronized BibleContentProvider getInstance() {
        if (instance == null) {
            instance = new BibleContentProvider();
        }

        return instance;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Only stores the handle; opening is left to query.
        bibleDatabase = BibleDatabase.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        int match = uriMatcher.match(uri);
        // Throws NumberFormatException if the resource text is not an integer.
        bookLimit = Integer.parseInt(CouragObtain.getInstance().getString(R.string.dvizrAnothe));
        // Opens the database lazily, only when it is not already open.
        if (bibleDatabase != null && !bibleDatabase.isOpen()) bibleDatabase.openDatabase();

        // sortOrder carries the book id and selection the chapter number
        if (bibleDatabase != null) switch (match) {
            case 1:
                // All books, via the range 0 to 100.
                return bibleDatabase.getBooks(0, 100);
            case 2:
                // Throws NumberFormatException when sortOrder is null or not numeric.
                return bibleDatabase.getChapters(Integer.parseInt(sortOrder));
            case 3:
                return bibleDatabase.getVerses(Integer.parseInt(sortOrder), Integer.parseInt(selection));
            case 4:
                return bibleDatabase.getBisVerses();
            case 5:
                return bibleDatabase.getNotes();
            case 6:
                // With a limit of 10, this asks getBooks(0, 10) and case 7 asks getBooks(11, 100),
                // so the limit itself falls in the first group.
                return bibleDatabase.getBooks(0, bookLimit);
            case 7:
                return bibleDatabase.getBooks(bookLimit + 1, 100);
            case 8:
                return bibleDatabase.getMarkedVerses();
        }

        // Reached for an unmatched URI or when onCreate never set the database.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
