/*
 * Adds a per-row holder to SimpleCursorAdapter: the inherited from/to mapping binds the cursor
 * columns, and each newly inflated row keeps its seven child views in a ViewHolder tag. Code that
 * fills the parts the mapping leaves out reads them from there instead of searching the row again.
 */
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
 * The reader's verse rows (layout appea_judged). Every new row carries its ViewHolder as its tag;
 * the reader fills the comment, note and subheading itself.
 */
public class VerseAdapter extends SimpleCursorAdapter {

    public VerseAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
                        int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View row = super.newView(context, cursor, parent);
        // Set once per inflated row; a row the list reuses keeps this tag, so the lookups below do
        // not repeat on every bind.
        row.setTag(new ViewHolder(row));
        return row;
    }

    public static class ViewHolder {
        public final TextView verseText, verseNumber, commentText, noteText, subheadingText;
        public final ImageView menuButton, shareButton;

        ViewHolder(View row) {
            // A view missing from the row's layout leaves its field null, so users of the holder
            // check before touching it.
            verseText = row.findViewById(R.id.kbreastsAlmight);
            verseNumber = row.findViewById(R.id.qdevourBonda);
            commentText = row.findViewById(R.id.verse_comment);
            noteText = row.findViewById(R.id.verse_note);
            subheadingText = row.findViewById(R.id.verse_subheading);
            menuButton = row.findViewById(R.id.verse_menu);
            shareButton = row.findViewById(R.id.verse_share);
        }
    }
}
