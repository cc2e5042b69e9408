/*
 * Adds a per-cell holder to SimpleCursorAdapter: the inherited from/to mapping still binds the
 * cursor columns, and each newly inflated cell keeps its text view in a ViewHolder set as its tag.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import study.bible.free.app.R;

/**
 * The chapter grid (cell layout righteo_chaldea). Every new cell carries its ViewHolder as its tag.
 */
public class ChapterAdapter extends SimpleCursorAdapter {

    public ChapterAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
                          int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View cell = super.newView(context, cursor, parent);
        // Runs only when a cell is inflated; a recycled cell goes through bindView with this tag
        // already in place, so the lookup happens once per cell.
        cell.setTag(new ViewHolder(cell));
        return cell;
    }

    public static class ViewHolder {
        public final TextView textView;

        ViewHolder(View cell) {
            // Null when the cell layout has no view with this id.
            textView = cell.findViewById(R.id.wuzziahAnsweri);
        }
    }
}
