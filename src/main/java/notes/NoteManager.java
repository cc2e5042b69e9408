/*
 * Shows an edit dialog for one verse's note and keeps the shared BibleDatabase open while that
 * dialog exists. openNote turns the verse id into book, chapter and verse, loads any existing note
 * text, and on OK saves, deletes or does nothing. After a save or delete it starts the screen
 * chosen by getScreen with a "From" extra. The enum's single instance keeps the current dialog;
 * release dismisses it and each openNote calls release first, so at most one editor stays open.
 */
package notes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import bible.database.BibleDatabase;
import study.bible.free.app.R;
import study.bible.free.app.mortgagduvg.AfterPresent;
import study.bible.free.app.mortgagduvg.ZidonHeshbo;
import study.bible.free.app.reader.ChapterActivity;
import study.bible.free.app.ui.HighlightsActivity;

/**
 * The note editor of one verse. OK saves the text, or deletes the note when the text is cleared;
 * then the calling screen is brought back with "From" 1 (saved) or 2 (deleted). source: 0 reader,
 * 1 favourites, 2 notes, 3 highlights.
 */
public enum NoteManager {

    instance;

    private AlertDialog dialog;

    public void openNote(final Context context, final int verseId, final int source) {
        // Dismissing an earlier dialog fires its dismiss listener, which closes the database once
        // for that dialog's own open.
        release();
        final BibleDatabase db = BibleDatabase.getInstance(context);
        // Balanced by closeDatabase when the dialog goes away.
        db.openDatabase();
        Cursor cursor = db.getVerseById(verseId);
        // An unknown verse id ends here without a dialog, so the database open just made is undone
        // before returning.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) cursor.close();
            db.closeDatabase();
            return;
        }
        final int book = cursor.getInt(cursor.getColumnIndexOrThrow("libro"));
        final int chapter = cursor.getInt(cursor.getColumnIndexOrThrow("capitulo"));
        final int verse = cursor.getInt(cursor.getColumnIndexOrThrow("numero"));
        cursor.close();
        // Note lookups, saves and deletes all use this book number, not the book id read from the
        // verse row.
        final int bookNumber = db.getBookNumber(book);
        final String bookName = db.getBookName(book);

        // getNote gives "text|date|_id"; the text itself may hold '|'.
        String note = db.getNote(bookNumber, chapter, verse);
        // Cut at the second-to-last '|': for "a|b|D|7" the last bar is at 5 and the one before it
        // at 3, so the text is "a|b"; with no note it stays null.
        final String oldText = note == null ? null
                : note.substring(0, note.lastIndexOf('|', note.lastIndexOf('|') - 1));

        final EditText input = new EditText(context);
        input.setHint(R.string.ywidowhoOrdain);
        if (oldText != null) {
            input.setText(oldText);
            input.setSelection(oldText.length());
        }

        dialog = new AlertDialog.Builder(context)
                .setTitle(bookName + " " + chapter + ":" + verse)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // trim makes whitespace-only input count as cleared text.
                        String text = input.getText().toString().trim();
                        int from;
                        if (text.length() > 0) {
                            db.saveNote(bookNumber, chapter, verse, text);
                            from = 1;
                        } else if (oldText != null) {
                            // Deletion goes through the note's id, looked up again by book number,
                            // chapter and verse.
                            db.deleteNote(db.getNoteId(bookNumber, chapter, verse));
                            from = 2;
                        } else {
                            // Empty input on a verse that had no note changes nothing, so no
                            // screen is restarted.
                            return;
                        }
                        Intent intent = new Intent(context, getScreen(source));
                        intent.putExtra("From", from);
                        if (source == 0) {
                            // The reader keeps this intent (setIntent), so it gets its full extras.
                            intent.putExtra("Book", book);
                            intent.putExtra("Chap", chapter);
                            intent.putExtra("Ver", verse);
                            intent.putExtra("ChapQuant", db.getChapterCount(book));
                            intent.putExtra("BookName", bookName);
                        }
                        // The reader and the notes list reload in onNewIntent; favourites and
                        // highlights have none, so they are rebuilt to show the change.
                        intent.addFlags(source == 0 || source == 2
                                ? Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                : Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // startActivity from a context that is not an Activity needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        // Fires on OK, Cancel, back and release alike, balancing the open in
                        // openNote; the OK handler runs before the dismissal, so its database
                        // calls still find it open.
                        db.closeDatabase();
                    }
                })
                .create();
        dialog.show();
    }

    public void release() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Any source other than 1, 2 or 3, including 0, maps to the reader.
     */
    private Class<?> getScreen(int source) {
        switch (source) {
            case 1:
                return ZidonHeshbo.class;
            case 2:
                return AfterPresent.class;
            case 3:
                return HighlightsActivity.class;
            default:
                return ChapterActivity.class;
        }
    }
}
