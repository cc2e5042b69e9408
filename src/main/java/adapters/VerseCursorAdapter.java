package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import study.bible.free.app.R;

/**
 * The verse rows of the favourites, highlights and notes lists (layouts excuse_crucif and
 * baptize_speak). Every new row carries its VerseViewHolder as its tag; each screen fills the book
 * name, comment and note itself.
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {

    /**
     * The screen the rows belong to: 0 favourites, 1 highlights, 2 notes.
     */
    protected final int mode;

    public VerseCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
                              int flags, int mode) {
        super(context, layout, c, from, to, flags);
        this.mode = mode;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View row = super.newView(context, cursor, parent);
        row.setTag(new VerseViewHolder(row));
        return row;
    }

    public static class VerseViewHolder {
        public final TextView verseText, verseNumber, chapter, bookName, comment, note;
        public final ImageView menuButton, shareButton;

        VerseViewHolder(View row) {
            verseText = row.findViewById(R.id.kbreastsAlmight);
            verseNumber = row.findViewById(R.id.fsavedDestroy);
            chapter = row.findViewById(R.id.nhorsemeSojou);
            bookName = row.findViewById(R.id.verse_book);
            comment = row.findViewById(R.id.verse_comment);
            note = row.findViewById(R.id.verse_note);
            menuButton = row.findViewById(R.id.verse_menu);
            shareButton = row.findViewById(R.id.verse_share);
        }
    }
}
