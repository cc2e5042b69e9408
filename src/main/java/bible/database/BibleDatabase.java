/*
 * Gives the app access to a bundled Bible database, "bible.db", which is copied from the app's
 * assets rather than built by SQLiteOpenHelper, so onCreate and onUpgrade do nothing. initialize
 * either marks the database ready at once or runs DatabaseCopyTask, which copies the asset or adds
 * the bless table, then sets CouragObtain.databaseReady. All queries share one connection in the
 * database field, opened by openDatabase and released by closeDatabase under the openCount
 * counter. Many methods use that field as it stands and need a prior openDatabase; the book
 * lookups open it on demand and cache results in SharedPreferences. Verse, book-name, comment and
 * subheading text pass through prefsHelper.formatVerseText with CouragObtain.textMode, and each
 * write runs in its own transaction.
 */
package bible.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import study.bible.free.app.CouragObtain;
import study.bible.free.app.R;
import study.bible.free.app.greekbulwar.AppHelper;
import study.bible.free.app.greekbulwar.Analytics;

public class BibleDatabase extends SQLiteOpenHelper {
    /**
     * Lazily created by getInstance; it keeps the Context from the first call for as long as it
     * lives.
     */
    private static BibleDatabase instance;
    private final AppHelper prefsHelper = AppHelper.instance;
    private final Analytics logger = Analytics.instance;
    /**
     * The one shared connection. It is null until openDatabase succeeds, and it can hold a closed
     * connection after closeDatabase or close().
     */
    private SQLiteDatabase database;
    private SharedPreferences preferences;
    private Context context;
    /**
     * Counts openDatabase calls not yet matched by closeDatabase. The connection is closed when
     * the count drops to zero, and close() leaves the count unchanged.
     */
    private AtomicInteger openCount = new AtomicInteger();
    /**
     * Mirrors the "isUpgraded" preference, which is set once the asset has been copied or the
     * bless table has been added. initialize reads the value loaded here, while upgradeBlessTable
     * and getRandomBlessing reload it from preferences.
     */
    private boolean isUpgraded;

    public BibleDatabase(Context context) {
        // Name "bible.db", no cursor factory, version 1. The schema comes from the copied asset,
        // not from onCreate.
        super(context, "bible.db", null, 1);
        this.context = context;
        // getVerses fetches the preferences again from prefsHelper on each call.
        preferences = prefsHelper.getPreferences(context);
        isUpgraded = preferences.getBoolean("isUpgraded", false);
        // The text mode is loaded once at construction. All formatVerseText calls below use
        // CouragObtain.textMode.
        CouragObtain.textMode = preferences.getString("xdividePerizzi", "DEFAULT");
        File dbFile = context.getDatabasePath("bible.db");
        if (dbFile != null) {
            String.valueOf(dbFile);
        }

    }


    /**
     * Empty because the tables arrive with the asset copied by copyDatabaseFromAssets and with
     * upgradeBlessTable, and the class opens the file itself in openDatabase.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Overwrites the app's database file with the bundled asset, copied in 1024-byte chunks. An
     * IOException is rethrown as an Error, which IOException handlers do not catch.
     */
    private void copyDatabaseFromAssets() {
        // On first install the databases directory may not exist yet, and without it the
        // FileOutputStream below could not create the file.
        context.getDatabasePath("bible.db").getParentFile().mkdirs();
        try (InputStream myInput = context.getAssets().open("bible.db");
             OutputStream myOutput = new FileOutputStream(context.getDatabasePath("bible.db"))) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                // Only the bytes actually read are written, so a 2348-byte asset becomes two full
                // 1024-byte chunks plus one 300-byte chunk, with no padding.
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
        } catch (IOException e) {
            logger.logEvent(context, "DB Helper", "Copy db file", "Error: " + e);
            throw new Error("Problem copying database from resource file: " + e.getMessage());
        }
    }

    /**
     * Synchronized so two threads calling at once cannot build two helpers with two separate
     * counters and connections.
     */
    public static synchronized BibleDatabase getInstance(Context context) {
        if (instance == null)
            instance = new BibleDatabase(context);
        return instance;
    }

    /**
     * Reads the whole stream as UTF-8 text in blocks of 2048 chars. The finally block closes the
     * input stream even when a read throws, and the IOException still reaches the caller.
     */
    private static String readStream(InputStream is) throws IOException {
        Writer writer = new StringWriter();

        char[] buffer = new char[2048];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            is.close();
        }
        return writer.toString();
    }

    /**
     * Returns true only when the file exists, is not a directory and opens read-write. That
     * separate connection is given the default locale and user version 1, then closed; it is not
     * the shared database field.
     */
    private boolean databaseExists() {
        boolean dbExists = true;
        SQLiteDatabase checkDb = null;
        try {
            File f = context.getDatabasePath("bible.db");
            if (f.exists() && !f.isDirectory()) {
                checkDb = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READWRITE);

                checkDb.setLocale(Locale.getDefault());
                checkDb.setLockingEnabled(true);
                checkDb.setVersion(1);
            } else {
                dbExists = false;
            }
        } catch (SQLiteException e) {
            logger.logEvent(context, "DB Helper", "Db exists?", "Error: " + e);
        }

        if (checkDb != null) {
            checkDb.close();
        }

        // A missing file sets dbExists false and gives false. A file that throws SQLiteException
        // leaves checkDb null and also gives false, so DatabaseCopyTask then copies the asset over
        // it. Only a successful open returns true.
        return (checkDb != null ? dbExists : false);
    }


    /**
     * Runs only while the "isUpgraded" preference is false. It creates the bless table and runs
     * every line of the bless.sql asset in one transaction, then releases the connection and sets
     * the preference.
     */
    private void upgradeBlessTable() {
        // The assignment reloads the field, so a preference set by another path, such as
        // DatabaseCopyTask after a copy, stops the work here.
        if (!(isUpgraded = preferences.getBoolean("isUpgraded", false))) {
            try {
                InputStream inputStream;

                // Raises openCount; the closeDatabase in the finally block lowers it again, so a
                // caller that already held the connection keeps it open.
                openDatabase();

                // A non-exclusive transaction lets readers keep reading while the bless rows are
                // inserted under the WAL journal set in openDatabase.
                database.beginTransactionNonExclusive();
                // IF NOT EXISTS lets a rerun pass an existing table. The column order id, book,
                // chapter, verse, sent is what getRandomBlessing reads by index 0 to 4.
                database.execSQL("CREATE TABLE IF NOT EXISTS bless (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, book int(11) NOT NULL, chapter int(11) NOT NULL, verse TEXT NOT NULL, sent int(4) NOT NULL);");

                AssetManager assetManager = context.getResources().getAssets();
                String statements;
                inputStream = assetManager.open("bless.sql");
                statements = readStream(inputStream);

                // one SQL statement per line
                Scanner sc = new Scanner(statements);
                while (sc.hasNextLine()) {
                    String s = sc.nextLine();
                    // Each line runs inside the transaction opened above, so all the lines become
                    // visible together when it ends.
                    database.execSQL(s);
                }
                sc.close();
            } catch (IOException e) {
                logger.logEvent(context, "DB Helper", "Add update", "Error: " + e);
                e.printStackTrace();
            } finally {
                // The transaction is marked successful on every path, so statements that ran
                // before an IOException are committed. The preference is then set to true either
                // way, so this method does not run its work again.
                database.setTransactionSuccessful();
                database.endTransaction();
                closeDatabase();

                preferences.edit().putBoolean("isUpgraded", true).apply();
            }
        }
    }

    /**
     * Maps a libros _id to its book_number. The result is cached in preferences under
     * "kbkycfBecko_" plus the id, and 0 means not cached, so a missing row is queried again on
     * every call. If the connection is opened here, it is left open.
     */
    public int getBookNumber(int bookId) {
        int bookNumber = preferences.getInt("kbkycfBecko_" + bookId, 0);
        if (bookNumber == 0) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                String query = "SELECT book_number FROM libros WHERE _id = " + bookId;
                Cursor cursor = database.rawQuery(query, null);
                if (cursor != null && cursor.moveToFirst()) {
                    bookNumber = cursor.getInt(0);
                    preferences.edit().putInt("kbkycfBecko_" + bookId, bookNumber).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return bookNumber;
    }

    /**
     * Journal mode is set to WAL on every open. If the open fails, the error is logged, the field
     * keeps its earlier value, and openCount stays raised.
     */
    public void openDatabase() {
        // The first caller opens the database, and so does any caller after close() or a failed
        // open.
        if (openCount.incrementAndGet() == 1 || database == null || !database.isOpen()) {
            try {
                database = SQLiteDatabase.openDatabase(context.getDatabasePath("bible.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                database.execSQL("PRAGMA journal_mode=WAL;");
            } catch (SQLiteException e) {
                logger.logEvent(context, "DB Helper", "Open db", "Error: " + e);
            }
        }
    }

    public void closeDatabase() {
        // After two opens, the first close takes the count from 2 to 1 and keeps the connection;
        // the second takes it from 1 to 0 and closes it.
        if (openCount.decrementAndGet() == 0) {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Joins every notas row, in _id order, with its verse. Each note gives one row holding the
     * verse's columns, the note text under "notas" and its formatted date. It needs the connection
     * to be open already.
     */
    public Cursor getNotes() {
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark", "notas", "date"});
        String[] projection = {"_id", "book_number", "chapter", "verse", "text", "date"};

        Cursor cursor = database.query("notas", projection, null, null, null, null, "_id");
        Cursor _cursor = null;
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int book_number = cursor.getInt(cursor.getColumnIndexOrThrow("book_number"));
                int chapter = cursor.getInt(cursor.getColumnIndexOrThrow("chapter"));
                int verse = cursor.getInt(cursor.getColumnIndexOrThrow("verse"));
                // getVerse takes a book_number and converts it to a libros _id. The cursor it
                // returns is already on its first row, so the reads below need the note's verse to
                // exist in versiculos.
                _cursor = getVerse(book_number, chapter, verse);
                int _id = _cursor.getInt(_cursor.getColumnIndexOrThrow("_id"));
                int numero = _cursor.getInt(_cursor.getColumnIndexOrThrow("numero"));
                int capitulo = _cursor.getInt(_cursor.getColumnIndexOrThrow("capitulo"));
                int libro = _cursor.getInt(_cursor.getColumnIndexOrThrow("libro"));
                String texto = _cursor.getString(_cursor.getColumnIndexOrThrow("texto"));
                int bis = _cursor.getInt(_cursor.getColumnIndexOrThrow("bis"));
                int mark = _cursor.getInt(_cursor.getColumnIndexOrThrow("mark"));
                // The formatted date is wrapped in parentheses, so a formatDate result of X is
                // shown as "(X)".
                String notes_date = "(" + prefsHelper.formatDate(cursor.getString(cursor.getColumnIndexOrThrow("date"))) + ")";

                matrixCursor.addRow(new Object[]{_id, numero, capitulo, libro, texto, bis, mark, cursor.getString(cursor.getColumnIndexOrThrow("text")), notes_date});
                // Each verse cursor is closed before the next note is read, so only one is open at
                // a time.
                _cursor.close();
                cursor.moveToNext();
            }
            cursor.close();
        }

        if (_cursor != null) {
            _cursor.close();
        }
        return matrixCursor;
    }

    /**
     * Returns the note as text, date and _id joined by '|', or null when the verse has no note. A
     * note text that itself contains '|' shifts those parts when the string is split.
     */
    public String getNote(int book_number, int chapter, int verse) {
        String note = null;
        String selectQuery = "SELECT _id,text,date FROM notas WHERE book_number = " + book_number + " AND chapter = " + chapter + " AND verse = " + verse;
        Cursor cursor = database.rawQuery(selectQuery, null);

        if (cursor != null && cursor.moveToFirst()) {
            note = cursor.getString(1) + "|" + cursor.getString(2) + "|" + cursor.getString(0);
        }

        if (cursor != null) {
            cursor.close();
        }

        return note;
    }

    /**
     * Picks one blessing verse and returns, as strings, its verse number, book _id, chapter, book
     * name and formatted text, in that order. It then raises that row's sent count. The list is
     * empty when nothing was found or the table is missing or not yet set up.
     */
    public ArrayList<String> getRandomBlessing() {
        ArrayList<String> blessingVerse;
        blessingVerse = new ArrayList<>();

        // Reloaded here because DatabaseCopyTask or upgradeBlessTable may have set the preference
        // since the constructor ran.
        isUpgraded = preferences.getBoolean("isUpgraded", false);

        if (database != null) {
            if (isUpgraded && tableExists(database, "bless")) {
                try {
                    Cursor verse_cursor = null;
                    // least often sent blessing first, random among equals
                    Cursor cursor = database.rawQuery("SELECT * FROM bless ORDER BY sent ASC, RANDOM() ASC LIMIT 1", null);

                    if (cursor != null && cursor.moveToFirst()) {
                        // Columns 1 to 3 are book, chapter and verse, in the order
                        // upgradeBlessTable created them. The book value is a book_number, which
                        // getVerse converts to a libros _id.
                        verse_cursor = getVerse(cursor.getInt(1), cursor.getInt(2), cursor.getInt(3));

                        if (verse_cursor != null && verse_cursor.moveToFirst()) {
                            blessingVerse.add(verse_cursor.getString(verse_cursor.getColumnIndexOrThrow("numero")));
                            blessingVerse.add(verse_cursor.getString(verse_cursor.getColumnIndexOrThrow("libro")));
                            blessingVerse.add(verse_cursor.getString(verse_cursor.getColumnIndexOrThrow("capitulo")));
                            // The book name is looked up by the libros _id from the verse row, not
                            // by the book_number in the bless row.
                            blessingVerse.add(getBookName(Integer.parseInt(verse_cursor.getString(verse_cursor.getColumnIndexOrThrow("libro")))));
                            blessingVerse.add(prefsHelper.formatVerseText(verse_cursor.getString(verse_cursor.getColumnIndexOrThrow("texto")), CouragObtain.textMode));

                            ContentValues cv = new ContentValues();
                            // Column 4 is sent. A row at 3 becomes 4, so it sorts after rows still
                            // at 3 on the next pick.
                            cv.put("sent", cursor.getInt(4) + 1);

                            String whereClause = "id=?";
                            // Column 0 is the bless id, which the update below is keyed on.
                            String[] whereArgs = new String[]{String.valueOf(cursor.getInt(0))};

                            try {
                                database.beginTransaction();
                                database.update("bless", cv, whereClause, whereArgs);
                                database.setTransactionSuccessful();

                            } finally {

                                database.endTransaction();
                            }

                        }

                    }

                    if (verse_cursor != null)
                        verse_cursor.close();
                    if (cursor != null)
                        cursor.close();

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                // CouragObtain.blessingRetries is shared and is not reset in this method. Counting
                // from 0, the calls that raise it to 1 through 9 each retry and the call that
                // raises it to 10 stops, so there are at most nine retries.
                if (blessingVerse.isEmpty() && (++CouragObtain.blessingRetries) < 10) {
                    blessingVerse = getRandomBlessing();
                }
            } else if (!tableExists(database, "bless")) {
                // If the preference is already true while the table is missing, upgradeBlessTable
                // does nothing, and the list stays empty.
                upgradeBlessTable();
            }
        }

        return blessingVerse;
    }

    public void initialize() {
        // databaseExists opens its own connection to check the file. isUpgraded here is the value
        // loaded by the constructor.
        if (databaseExists() && isUpgraded) {
            preferences.edit().putBoolean("iboilScarle", true).apply();
            CouragObtain.databaseReady = true;
        } else {
            // The task does its file work off the main thread. The ready flag is set only in
            // onPostExecute, so CouragObtain.databaseReady is still false when this method
            // returns.
            new DatabaseCopyTask(this).execute();
        }
    }

    /**
     * Looks the verse up by its versiculos _id given as a string. A missing row counts as
     * unmarked.
     */
    public boolean isVerseMarked(String _id) {
        String[] projection = {"mark"};
        String selection = "_id = ?";
        String[] selectionArgs = {_id};

        Cursor cursor = database.query("versiculos", projection, selection, selectionArgs, null, null, null);

        boolean isMarked = false;
        if (cursor != null && cursor.moveToFirst()) {
            // Any non-zero mark, whatever its colour, counts as marked.
            if (cursor.getInt(0) != 0)
                isMarked = true;

        }
        if (cursor != null)
            cursor.close();

        return isMarked;
    }

    /**
     * Toggle: an unmarked verse gets markColor and a marked one gets "0". Returns the new state.
     */
    public boolean setVerseMarked(String _id, int markColor) {
        ContentValues cv = new ContentValues();

        String whereClause = "_id = ?";
        String[] whereArgs = {_id};

        boolean newMarkState = false;

        // The current state is read by a separate query before the transaction starts.
        if (!isVerseMarked(_id)) {
            cv.put("mark", markColor);
            newMarkState = true;

        } else {
            cv.put("mark", "0");
            newMarkState = false;
        }

        try {
            database.beginTransaction();
            // If no row has this _id, nothing is updated, but the returned state still flips.
            database.update("versiculos", cv, whereClause, whereArgs);
            database.setTransactionSuccessful();

        } finally {

            database.endTransaction();
        }

        return newMarkState;
    }

    /**
     * Runs only when a comentarios table exists in the file. It matches the starting chapter and
     * verse only, and returns the first row's text formatted with textMode, or null.
     */
    public String getComment(int book_number, int chapter, int verse) {
        String comment = null;

        boolean exists = tableExists(database, "comentarios");

        if (exists) {

            String selectQuery = "SELECT text FROM comentarios WHERE book_number = " + book_number + " AND chapter_number_from = " + chapter + " AND verse_number_from = " + verse;

            Cursor cursor = database.rawQuery(selectQuery, null);

            if (cursor != null && cursor.moveToFirst()) {
                comment = prefsHelper.formatVerseText(cursor.getString(0), CouragObtain.textMode);
            }

            if (cursor != null)
                cursor.close();
        }

        return comment;
    }


    public boolean tableExists(SQLiteDatabase db, String tableName) {
        // The name is bound as an argument. The table exists when sqlite_master has at least one
        // row with that tbl_name.
        String selectQuery = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{tableName});
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            if (count > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The texto in this cursor is raw, unlike the formatted text in getVerses. The cursor is
     * already on its first row, and the caller must close it.
     */
    public Cursor getMarkedVerses() {
        String[] projection = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};

        // Any non-zero mark is returned here, as isVerseMarked counts it.
        String where = "mark != 0";

        Cursor cursor = database.query("versiculos", projection, where, null, null, null, null);

        if (cursor != null)
            cursor.moveToFirst();

        return cursor;
    }

    public boolean isBis(String _id) {
        String[] projection = {"bis"};
        String selection = "_id = ?";
        String[] selectionArgs = {_id};

        Cursor cursor = database.query("versiculos", projection, selection, selectionArgs, null, null, null);

        boolean isBis = false;
        if (cursor != null && cursor.moveToFirst()) {
            // getString on a stored integer 1 yields "1". A missing row leaves isBis false.
            if (cursor.getString(0).equals("1"))
                isBis = true;

        }
        if (cursor != null)
            cursor.close();

        return isBis;
    }

    /**
     * Works the same way as setVerseMarked but stores "1" or "0". The state is read first by
     * isBis, and the method returns the new state.
     */
    public boolean toggleBis(String _id) {
        ContentValues cv = new ContentValues();

        String whereClause = "_id = ?";
        String[] whereArgs = {_id};

        boolean newBisState = false;

        if (!isBis(_id)) {
            cv.put("bis", "1");
            newBisState = true;

        } else {
            cv.put("bis", "0");
            newBisState = false;
        }

        try {
            database.beginTransaction();
            database.update("versiculos", cv, whereClause, whereArgs);
            database.setTransactionSuccessful();

        } finally {

            database.endTransaction();
        }

        return newBisState;
    }

    /**
     * Like getMarkedVerses, it returns raw texto in a cursor already on its first row.
     */
    public Cursor getBisVerses() {
        String[] projection = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};

        String where = "bis = 1";

        Cursor cursor = database.query("versiculos", projection, where, null, null, null, null);

        if (cursor != null)
            cursor.moveToFirst();

        return cursor;
    }

    public Cursor searchVerses(int bookId, int chapter, String search) {
        // The mask removes the alpha byte, so a color of 0xFFFFEB3B gives "ffeb3b" for the markup
        // below.
        String selectedtextHighlightColor = Integer.toHexString(ContextCompat.getColor(context, R.color.searchHighlightText) & 0x00ffffff);
        String selectedtextBackgroundColor = Integer.toHexString(ContextCompat.getColor(context, R.color.searchHighlightBackground) & 0x00ffffff);
        String[] projection = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        MatrixCursor matrixCursor = new MatrixCursor(projection);

        // Search runs on the text after formatVerseText, so matches follow the current
        // CouragObtain.textMode.
        Cursor cursor = getVerses(bookId, chapter);
        if (cursor != null) {
            String texto;
            String highlightedText;
            int _id;
            int numero;
            int capitulo;
            int libro;
            int bis;
            int mark;
            int count = 0;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                texto = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
                // wrap every case-insensitive match in highlight markup
                highlightedText = texto.replaceAll("(?i)" + Pattern.quote(String.valueOf(search)), "<span style='background-color: #" + selectedtextBackgroundColor + "'><font color='#" + selectedtextHighlightColor + "'>$0</font></span>");

                _id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                numero = cursor.getInt(cursor.getColumnIndexOrThrow("numero"));
                capitulo = cursor.getInt(cursor.getColumnIndexOrThrow("capitulo"));
                libro = cursor.getInt(cursor.getColumnIndexOrThrow("libro"));
                bis = cursor.getInt(cursor.getColumnIndexOrThrow("bis"));
                mark = cursor.getInt(cursor.getColumnIndexOrThrow("mark"));

                // A verse is kept only when the replacement changed its text, that is, when it had
                // at least one match. An empty search matches at every position, so every
                // non-empty verse is kept.
                if (!highlightedText.equals(texto)) {
                    matrixCursor.addRow(new Object[]{_id, numero, capitulo, libro, highlightedText, bis, mark});
                    count++;
                }
                cursor.moveToNext();
            }
            if (count == 0) {
                // When nothing matched, the caller receives a closed cursor.
                matrixCursor.close();
            }
        }

        return matrixCursor;
    }

    /**
     * Inserts or updates the one note for a verse, keyed by book_number, chapter and verse through
     * getNoteId. The date is stamped in local time as yyyy-MM-dd HH:mm:ss.
     */
    public void saveNote(int book_number, int chapter, int verse, String text) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();

        int note_id = getNoteId(book_number, chapter, verse);

        ContentValues cv = new ContentValues();

        cv.put("book_number", book_number);
        cv.put("chapter", chapter);
        cv.put("verse", verse);
        cv.put("text", text);
        cv.put("date", dateFormat.format(date));

        // getNoteId returns 0 when no note exists, and AUTOINCREMENT-style ids start at 1, so 0
        // here means insert.
        if (note_id == 0) {
            try {
                database.beginTransaction();
                database.insert("notas", null, cv);
                database.setTransactionSuccessful();

            } finally {

                database.endTransaction();
            }
        } else {
            try {
                database.beginTransaction();
                database.update("notas", cv, "_id = " + note_id, null);
                database.setTransactionSuccessful();

            } finally {

                database.endTransaction();
            }
        }

    }

    public void deleteNote(int _id) {
        try {
            database.beginTransaction();
            database.delete("notas", "_id = " + _id, null);
            database.setTransactionSuccessful();

        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns the _id of the first note for the verse, or 0 when there is none.
     */
    public int getNoteId(int book_number, int chapter, int verse) {
        int id = 0;
        String selectQuery = "SELECT _id FROM notas WHERE book_number = " + book_number + " AND chapter = " + chapter + " AND verse = " + verse;
        Cursor cursor = database.rawQuery(selectQuery, null);

        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }

        if (cursor != null)
            cursor.close();

        return id;
    }

    public String getSubheading(int book_number, int chapter, int verse) {
        String txt = null;

        // Creating the table when it is absent makes the SELECT below return nothing instead of
        // failing on a file without cabezales.
        database.execSQL("CREATE TABLE IF NOT EXISTS cabezales (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_number int(11) NOT NULL, chapter int(11) NOT NULL, verse int(11) NOT NULL, subheading text NOT NULL);");

        String query = "SELECT subheading FROM cabezales WHERE book_number = " + book_number + " AND chapter = " + chapter + " AND verse = " + verse;
        Cursor cursor = database.rawQuery(query, null);

        if (cursor != null && cursor.moveToFirst()) {
            txt = prefsHelper.formatVerseText(cursor.getString(0), CouragObtain.textMode);
        }

        if (cursor != null)
            cursor.close();

        return txt;
    }

    /**
     * The reverse of getBookNumber, cached under "nhebronTowar_" plus the number. 0 means not
     * cached or not found, and getVerse uses the result directly.
     */
    public int getBookIdByNumber(int bookNumber) {
        int book_id = preferences.getInt("nhebronTowar_" + bookNumber, 0);
        if (book_id == 0) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                String query = "SELECT _id FROM libros WHERE book_number = " + bookNumber;
                Cursor cursor = database.rawQuery(query, null);
                if (cursor != null && cursor.moveToFirst()) {
                    book_id = cursor.getInt(0);
                    preferences.edit().putInt("nhebronTowar_" + bookNumber, book_id).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return book_id;
    }

    /**
     * The cached name was formatted with the textMode in effect when it was cached. A later
     * textMode change does not reformat names already stored under "zcoupleLentils_".
     */
    public String getBookNameByNumber(int bookNumber) {
        String book_name = preferences.getString("zcoupleLentils_" + bookNumber, null);
        if (book_name == null) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                String query = "SELECT nombre FROM libros WHERE book_number = " + bookNumber;
                Cursor cursor = database.rawQuery(query, null);
                if (cursor != null && cursor.moveToFirst()) {
                    book_name = prefsHelper.formatVerseText(cursor.getString(0), CouragObtain.textMode);
                    preferences.edit().putString("zcoupleLentils_" + bookNumber, book_name).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return book_name;
    }

    /**
     * The same caching as getBookNameByNumber, keyed by libros _id under "vverilyAchish_".
     */
    public String getBookName(int _id) {
        String book_name = preferences.getString("vverilyAchish_" + _id, null);
        if (book_name == null) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                String query = "SELECT nombre FROM libros WHERE _id = " + _id;
                Cursor cursor = database.rawQuery(query, null);
                if (cursor != null && cursor.moveToFirst()) {
                    book_name = prefsHelper.formatVerseText(cursor.getString(0), CouragObtain.textMode);
                    preferences.edit().putString("vverilyAchish_" + _id, book_name).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return book_name;
    }

    public int getChapterCount(int book) {
        int chapter_count = preferences.getInt("zkjeotThresho_" + book, 0);
        if (chapter_count == 0) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                // Counts the distinct capitulo values among the book's verses, so a book with
                // chapters 1 to 50 gives 50. A count of 0 is not cached and is queried again.
                String query = "SELECT count(DISTINCT capitulo) FROM versiculos WHERE libro = " + book;
                Cursor cursor = database.rawQuery(query, null);
                if (cursor != null && cursor.moveToFirst()) {
                    chapter_count = cursor.getInt(0);
                    preferences.edit().putInt("zkjeotThresho_" + book, chapter_count).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return chapter_count;
    }

    /**
     * Checks only that the field is non-null, not that the connection is open, and returns 0 when
     * there is no connection.
     */
    public int getBookCount() {
        int book_count = 0;
        if (database != null) {
            String query = "SELECT count(DISTINCT _id) FROM libros";
            Cursor cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                book_count = cursor.getInt(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return book_count;
    }

    public Cursor getBooks(int book_id_start, int book_id_stop) {
        String[] projection = {"_id", "nombre"};
        if (database == null || !database.isOpen()) {
            openDatabase();
        }
        Cursor cursor = null;
        if (database != null && database.isOpen()) {
            // BETWEEN is inclusive, so 1 and 39 cover every _id from 1 to 39. The method returns
            // null when the connection cannot be opened.
            cursor = database.query("libros", projection, "_id BETWEEN " + book_id_start + " AND " + book_id_stop, null, null, null, null);

            if (cursor != null)
                cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getChapters(int book) {
        String[] projection = {"_id", "capitulo"};
        String where = "libro = " + book;
        // Grouping by capitulo gives one row per chapter. Its _id comes from one verse row of that
        // chapter, and no ORDER BY is given.
        Cursor cursor = database.query("versiculos", projection, where, null, "capitulo", null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        return cursor;
    }

    /**
     * Copies the chapter's rows into a MatrixCursor with texto already formatted and closes the
     * source cursor, so the result holds no database cursor.
     */
    public Cursor getVerses(int book, int chapter) {
        preferences = prefsHelper.getPreferences(context);
        String[] columnNames = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        MatrixCursor matrixCursor = new MatrixCursor(columnNames);

        String[] projection = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};

        String where = "libro = " + book + " AND capitulo = " + chapter;
        Cursor cursor = database.query("versiculos", projection, where, null, null, null, null);
        if (cursor != null) {
            String texto;
            int _id;
            int numero;
            int capitulo;

            int libro;
            int bis;
            int mark;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                texto = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
                texto = prefsHelper.formatVerseText(texto, CouragObtain.textMode);

                _id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                numero = cursor.getInt(cursor.getColumnIndexOrThrow("numero"));
                capitulo = cursor.getInt(cursor.getColumnIndexOrThrow("capitulo"));
                libro = cursor.getInt(cursor.getColumnIndexOrThrow("libro"));
                bis = cursor.getInt(cursor.getColumnIndexOrThrow("bis"));
                mark = cursor.getInt(cursor.getColumnIndexOrThrow("mark"));

                matrixCursor.addRow(new Object[]{_id, numero, capitulo, libro, texto, bis, mark});
                cursor.moveToNext();
            }
            cursor.close();
        }
        return matrixCursor;
    }

    public Cursor getVerseById(int _id) {
        // Unlike the other verse queries, this one has no mark column. The cursor is already on
        // its first row.
        String[] projection = {"_id", "numero", "capitulo", "libro", "texto", "bis"};

        String where = "_id = " + _id;
        Cursor cursor = database.query("versiculos", projection, where, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    public Cursor getVerse(int bookNumber, int chapter, int verse) {
        // If the book number has no libros row, bookId is 0, and the query returns an empty
        // cursor.
        int bookId = getBookIdByNumber(bookNumber);

        String[] projection = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};

        String where = "libro = " + bookId + " AND capitulo = " + chapter + " AND numero = " + verse;
        Cursor cursor = database.query("versiculos", projection, where, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    /**
     * Closes the shared connection regardless of openCount, which is left unchanged. The next
     * openDatabase opens it again.
     */
    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        // Also closes any connection the SQLiteOpenHelper base class opened itself.
        super.close();
    }

    public boolean isOpen() {
        if (database != null) {
            return database.isOpen();
        }
        return false;
    }

    /**
     * As an inner class, it uses the outer helper's preferences, context and methods directly.
     */
    private class DatabaseCopyTask extends AsyncTask<Void, Void, Void> {

        DatabaseCopyTask(BibleDatabase context) {
            new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // check if database exists
            if (!databaseExists()) {
                // Copying overwrites whatever is at the database path, and the preference set
                // right after makes later upgradeBlessTable calls skip their work.
                copyDatabaseFromAssets();
                preferences.edit().putBoolean("isUpgraded", true).apply();
            } else {
                // database exists: run the bless table upgrade
                upgradeBlessTable();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the main thread once doInBackground has finished, whichever branch it took.
            preferences.edit().putBoolean("iboilScarle", true).apply();
            CouragObtain.databaseReady = true;
            // 0 means the book total has not been stored yet. The open and close are paired here,
            // so openCount returns to its earlier value. A count result of 0 leaves the total to
            // be computed again next time.
            if (preferences.getInt("bookTotal", 0) == 0) {
                openDatabase();
                preferences.edit().putInt("bookTotal", getBookCount()).apply();
                closeDatabase();
            }
        }
    }
}
