package actions;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import bible.database.BibleDatabase;

/**
 * A tap on a book's title: a dialog with the book's name and its chapter range, for example
 * "Genesis 1-50".
 */
public enum BookTitleAction {

    INSTANCE;

    private AlertDialog dialog;

    public void open(Context context, Integer bookId) {
        close();
        BibleDatabase db = BibleDatabase.getInstance(context);
        // Both lookups open the database themselves when it is not open.
        String bookName = db.getBookName(bookId);
        int chapterCount = db.getChapterCount(bookId);
        dialog = new AlertDialog.Builder(context)
                .setTitle(bookName)
                .setMessage(bookName + " 1-" + chapterCount)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
    }

    public void close() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
