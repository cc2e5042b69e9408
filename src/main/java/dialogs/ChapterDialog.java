/*
 * Builds a fresh bottom sheet with a GridView of chapter numbers on each show, and the enum's
 * single instance keeps that sheet so hide can dismiss it. A tap writes the chapter under "last"
 * plus the book name and the book id under lastBook in AppHelper's store, closes the sheet and
 * asks AppHelper to open the reader. The same per-book key is read back on the next show to scroll
 * the grid to that chapter.
 */
package dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import study.bible.free.app.R;
import study.bible.free.app.greekbulwar.AppHelper;

/**
 * The chapter picker: a grid of 1..chapterCount in a bottom sheet. A tap records the chapter as the
 * book's last one, as the reader does, and opens it.
 */
public enum ChapterDialog {

    instance;

    private BottomSheetDialog sheet;

    public void show(final Context context, final int bookId, final int chapterCount,
                     final String bookName) {
        // Dismisses a sheet left open by an earlier call, so at most one is on screen.
        hide();
        List<String> chapters = new ArrayList<>();
        // Labels run 1..chapterCount; a count of 0 or less gives an empty grid.
        for (int i = 1; i <= chapterCount; i++) chapters.add(String.valueOf(i));

        final AppHelper helper = AppHelper.instance;
        GridView grid = new GridView(context);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(context.getResources().getDimensionPixelSize(
                android.R.dimen.app_icon_size));
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setAdapter(new ArrayAdapter<>(context, R.layout.righteo_chaldea,
                R.id.wuzziahAnsweri, chapters));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions start at 0, so position 0 is chapter 1 and position 9 is chapter
                // 10.
                int chapter = position + 1;
                SharedPreferences.Editor editor = helper.getPreferences(context).edit();
                editor.putString("last" + bookName, String.valueOf(chapter));
                editor.putInt("lastBook", bookId);
                editor.apply();
                hide();
                helper.openReader(context, bookName, chapter, bookId, 0, chapterCount, 0);
            }
        });
        // Opens scrolled to the book's last chapter read.
        String last = helper.getLastChapter(context, bookName);
        // Only an all-digit value is used: "12" selects position 11, while a missing or
        // non-numeric value leaves the grid at its top.
        if (last != null && last.matches("\\d+")) grid.setSelection(Integer.parseInt(last) - 1);

        sheet = new BottomSheetDialog(context);
        sheet.setContentView(grid);
        sheet.show();
    }

    public void hide() {
        if (sheet != null) {
            sheet.dismiss();
            sheet = null;
        }
    }
}
