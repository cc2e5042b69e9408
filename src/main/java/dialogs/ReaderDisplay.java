package dialogs;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import study.bible.free.app.R;
import study.bible.free.app.greekbulwar.AppHelper;

/**
 * The text-size sheet. Each button is one "fontSize" step, stored in the app store and read by every
 * screen as the scale 1 + fontSize / 10, so step 3 gives 1.3. A new step re-opens the reader at the same
 * verse, or recreates the settings screen when opened from there (daily 7).
 */
public enum ReaderDisplay {

    instance;

    /**
     * Steps offered: scales 1.0 to 1.5.
     */
    private static final int[] SIZES = {0, 1, 2, 3, 4, 5};

    private Context context;
    private BottomSheetDialog sheet;
    private LinearLayout buttons;
    private int verse, bookId, chapter, chapterCount, daily;
    private String bookName;

    public void show(Context ctx, int verse, int bookId, int chapter, int chapterCount,
                     String bookName, int daily) {
        release();
        this.context = ctx;
        this.verse = verse;
        this.bookId = bookId;
        this.chapter = chapter;
        this.chapterCount = chapterCount;
        this.bookName = bookName;
        this.daily = daily;

        buttons = new LinearLayout(ctx);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                ctx.getResources().getDisplayMetrics());
        buttons.setPadding(pad, pad, pad, pad);
        for (final int size : SIZES) {
            Button button = new Button(ctx);
            button.setText("A");
            button.setAllCaps(false);
            // In dp, so the label shows the step's own scale and not the one already applied.
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    14 * (1 + size / 10f));
            button.setTag(size);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(size);
                }
            });
            buttons.addView(button, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        sheet = new BottomSheetDialog(ctx);
        sheet.setContentView(buttons);
        refresh();
        sheet.show();
    }

    /**
     * Marks the button of the stored size. A sheet whose screen has gone is let go.
     */
    public void refresh() {
        if (sheet == null || context == null) return;
        if (context instanceof Activity && (((Activity) context).isFinishing()
                || ((Activity) context).isDestroyed())) {
            release();
            return;
        }
        int fontSize = AppHelper.instance.getPreferences(context).getInt("fontSize",
                Integer.parseInt(context.getString(R.string.hwherewiGloriou)));
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View button = buttons.getChildAt(i);
            button.setSelected((Integer) button.getTag() == fontSize);
            button.setAlpha(button.isSelected() ? 1f : 0.6f);
        }
    }

    public void release() {
        if (sheet != null) {
            sheet.dismiss();
            sheet = null;
        }
        buttons = null;
        context = null;
    }

    private void choose(int size) {
        Context ctx = context;
        int fontSize = AppHelper.instance.getPreferences(ctx).getInt("fontSize",
                Integer.parseInt(ctx.getString(R.string.hwherewiGloriou)));
        if (size == fontSize) {
            release();
            return;
        }
        // commit, not apply: the screen rebuilt below reads the size in onCreate.
        AppHelper.instance.getPreferences(ctx).edit().putInt("fontSize", size).commit();
        release();
        if (daily == 7) {
            if (ctx instanceof Activity) ((Activity) ctx).recreate();
        } else {
            AppHelper.instance.openReader(ctx, bookName, chapter, bookId, verse, chapterCount, daily);
            // The reader reads the size only in onCreate, so this one gives way to the new one.
            if (ctx instanceof Activity) ((Activity) ctx).finish();
        }
    }
}
