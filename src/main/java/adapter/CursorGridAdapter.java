package adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * The book grid of the home screen (cell layout brother_bedst, column "nombre"). Abstract, so a
 * screen makes its own subclass; the plain binding of SimpleCursorAdapter fills the cells.
 */
public abstract class CursorGridAdapter extends SimpleCursorAdapter {

    /**
     * Held by the home screen as a field type only.
     */
    public interface Listener {
    }

    public CursorGridAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
                             int flags) {
        super(context, layout, c, from, to, flags);
    }
}
