/*
 * Shows the favourite verses and the actions on each one. onCreate builds the title header, a
 * loading overlay and the adapter, then starts loader 112. Loader 112 queries the favorites URI,
 * and its cursor reaches the adapter in onLoadFinished. For each row, getView reads the mark and
 * libro columns, then fetches the book name, comment and note from bibleDatabase and recolours the
 * row. Verse actions arrive in onContextItemSelected, from a long press or the row's overflow
 * button, and in onBottomMenuClick, from the colour sheet that showVerseSheet opens. The two share
 * the chosen verse through SharedPreferences keys written before the sheet appears. Favourite and
 * mark changes restart loader 112, and so does every bottom-sheet click, so the rows redraw with
 * the new state.
 */
package study.bible.free.app.mortgagduvg;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;

import com.facebook.share.model.ShareLinkContent;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import adapters.VerseCursorAdapter;
import notes.NoteManager;

import study.bible.free.app.BaseActivity;
import study.bible.free.app.CouragObtain;
import study.bible.free.app.EviquWickedl;
import study.bible.free.app.R;
import study.bible.free.app.greekbulwar.SettingsActivity;
import study.bible.free.app.greekbulwar.BibleContentProvider;

/**
 * Screen listing favourite verses from the favorites URI. Each row shows its highlight, comment
 * and note, and a context menu and colour sheet act on single verses. The cursor comes through
 * onCreateLoader, onLoadFinished and onLoaderReset under id 112.
 */
public class ZidonHeshbo extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * The last cursor read back from the adapter in getView or onContextItemSelected, so it is the
     * adapter's current cursor rather than a separate query; onDestroy closes it.
     */
    private Cursor cursor;
    private VerseCursorAdapter adapter;
    private ListView listView;
    /**
     * List position taken from the "Ver" extra, counted with the header row included. 0 means no
     * scroll, so the header can never be the requested target.
     */
    private int initialPosition;
    private TextView headerView;
    /**
     * Setting step read in onCreate and turned into a text scale in onResume. Its default comes
     * from a string resource passed through Integer.parseInt, so that resource must hold digits.
     */
    private int fontSize;
    private ViewGroup rootView;
    private BottomSheetDialog bottomSheet;
    /**
     * Set to this in onCreate; used for LoaderManager lookups and for the isFinishing check before
     * a sheet is shown.
     */
    private androidx.appcompat.app.AppCompatActivity activity;
    /**
     * Holder of the row most recently built by getView; the context-menu methods read their own
     * row's holder from the target view instead.
     */
    private VerseCursorAdapter.VerseViewHolder currentHolder;
    /**
     * Becomes true once any action opens a note through NoteManager, and onDestroy calls
     * NoteManager.instance.release only in that case.
     */
    private boolean noteAdded;
    /**
     * Colour of an unmarked row; onCreateContextMenu compares row backgrounds against it, and
     * onBottomMenuClick uses it as the fallback previous colour.
     */
    private int backgroundColor;
    /**
     * Full-screen overlay with a spinner, added over the content view in onCreate and hidden by
     * onLoadFinished.
     */
    private RelativeLayout loadingContainer;
    /**
     * Passed to the adapter with toViews; entries pair up by index, so "texto" goes with the first
     * view id, "numero" with the second and "capitulo" with the third.
     */
    String[] fromColumns = new String[]{"texto", "numero", "capitulo"};
    int[] toViews = new int[]{R.id.kbreastsAlmight, R.id.fsavedDestroy, R.id.nhorsemeSojou};

    /**
     * Saves the verse picked for colouring and then opens the colour sheet. Nothing is passed to
     * the sheet's buttons directly: onBottomMenuClick reads the same preference keys back, so the
     * keys written here and read there must match. runOnUiThread lets a caller on any thread use
     * it.
     */
    public void showVerseSheet(final String verseId, final int position, final int priorColor, final String verseNumber, final String verseText, final String bookName, final int chapterNumber, final int bookId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The bottom sheet buttons read the selected verse back from these preferences
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("ver_id_color", verseId);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", priorColor);
                editor.putInt("ver_capitulo", chapterNumber);
                editor.putInt("ver_id_libro", bookId);
                editor.putString("fsavedDestroyber", verseNumber);
                editor.putString("ver_text", verseText);
                editor.putString("ver_nombre_libro", bookName);
                // apply updates the in-memory preferences at once and writes to disk later, so a
                // click on the sheet right after it opens already sees these values.
                editor.apply();
                // Devices at API 21 or newer get one sheet layout and older ones the other; the
                // two are expected to carry the same button ids that onBottomMenuClick handles.
                int layout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.layout.knoweth_calves : R.layout.gladne_gospel;
                View view = ZidonHeshbo.this.getLayoutInflater().inflate(layout, null);
                // A new dialog is built on every call and kept in bottomSheet, so onPause,
                // onDestroy and onBottomMenuClick can dismiss it.
                bottomSheet = new BottomSheetDialog(ZidonHeshbo.this);
                bottomSheet.setContentView(view);
                // Showing a dialog for a finishing activity can fail with a window error, so the
                // sheet is shown only while the activity is alive and onCreate has set activity.
                if (activity != null && !activity.isFinishing()) {
                    bottomSheet.show();
                }

            }
        });
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        // swapCursor(null) detaches the adapter from the cursor the loader is releasing and
        // returns that old cursor, which is closed here; with no adapter yet there is nothing to
        // detach.
        if (adapter != null) {
            Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }

    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        // The overlay is hidden for any result, including a null or closed cursor, so the screen
        // never stays stuck on the spinner.
        loadingContainer.setVisibility(View.INVISIBLE);
        if (data != null && !data.isClosed()) {
            // The posted scroll to "Ver" may run before the first cursor comes: scroll again then.
            boolean first = adapter.getCursor() == null;
            adapter.swapCursor(data);
            if (first && this.initialPosition != 0) this.listView.setSelection(this.initialPosition);
            // An empty favourites query still installs the cursor, so only the header remains, and
            // a long message tells the user.
            if (data.getCount() == 0) {
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ejonadLengt)), "LONG", 0);
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position counts the header view as row 0.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int listPosition = info.position;
        cursor = adapter.getCursor();
        // The list has a header view, so cursor rows are shifted by one
        cursor.moveToPosition(listPosition - 1);
        if (cursor.getCount() != 0 && cursor != null) {
            LinearLayout linearLayout = (LinearLayout) info.targetView;
            // The holder's views carry what getView wrote: the chapter ends in ':', the comment
            // and note are shown text, and the verse text is formatted.
            VerseCursorAdapter.VerseViewHolder currentHolder = (VerseCursorAdapter.VerseViewHolder) linearLayout.getTag();
            TextView verseNumber = currentHolder.verseNumber;
            TextView verseTextTV = currentHolder.verseText;
            TextView commentTV = currentHolder.comment;
            TextView noteTV = currentHolder.note;
            TextView chapterNumberTV = currentHolder.chapter;
            TextView bookNameTV = currentHolder.bookName;
            // The adapter's row id for the pressed row; every database call and note call below
            // uses it as the verse id.
            String verseID = String.valueOf(info.id);
            String verseNumber_txt = String.valueOf(verseNumber.getText());
            String chapterNumber_txt = String.valueOf(chapterNumberTV.getText());
            // getView displays the chapter as, say, "5:", so the colon is stripped to "5" before
            // parseInt and the share texts use it.
            chapterNumber_txt = chapterNumber_txt.replace(":", "");
            String verseTextStr = String.valueOf(verseTextTV.getText());
            String bookNameStr = String.valueOf(bookNameTV.getText());
            String commentText = String.valueOf(commentTV.getText());
            String noteText = String.valueOf(noteTV.getText());
            // Three variants of the share text are built with the targets "FB", "Other" and "WA"
            // before the item is known; each branch below uses the one it needs.
            String share_txt = super.appHelper.buildShareText(context, "FB", bookNameStr, chapterNumber_txt, verseNumber_txt, verseTextStr);
            String other_share_txt = super.appHelper.buildShareText(context, "Other", bookNameStr, chapterNumber_txt, verseNumber_txt, verseTextStr);
            String wa_text = super.appHelper.buildShareText(context, "WA", bookNameStr, chapterNumber_txt, verseNumber_txt, verseTextStr);
            int itemId = item.getItemId();
            // toggleBis flips the favourite state, and its result picks one of two messages. The
            // reload that follows drops a removed verse from this list.
            if (itemId == R.id.fav) {
                if (super.bibleDatabase.toggleBis(verseID)) {
                    super.appHelper.showMessage(context, this.rootView, String.valueOf(this.getResources().getText(R.string.gufckOkyiw)), "SHORT", 1);
                } else {
                    super.appHelper.showMessage(context, this.rootView, String.valueOf(this.getResources().getText(R.string.eswvghSeeket)), "SHORT", 1);
                }

                LoaderManager.getInstance(this.activity).restartLoader(112, null, this);
                return true;
            }
            // Plain-text share through the system chooser, using the "Other" share text.
            if (itemId == R.id.share) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.vtyrusCreatu));
                i.putExtra(Intent.EXTRA_TEXT, other_share_txt);
                i.setType("text/plain");
                this.startActivity(Intent.createChooser(i, this.getResources().getString(R.string.uwhosoevRememb)));
                return true;
            }
            // The item does nothing unless the WhatsApp package is installed. If that package
            // cannot take the send, the exception is dropped, and the item still counts as
            // handled.
            if (itemId == R.id.whats) {
                if (super.appHelper.isWhatsAppInstalled(context)) {
                    try {
                        if (super.analytics != null) {
                            super.analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
                        }

                        Intent whatsappIntent = new Intent();
                        whatsappIntent.setAction(Intent.ACTION_SEND);
                        whatsappIntent.setPackage("com.whatsapp");
                        whatsappIntent.putExtra(Intent.EXTRA_TEXT, wa_text);
                        whatsappIntent.setType("text/plain");
                        this.startActivity(whatsappIntent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }

                return true;
            }
            // Opens the Facebook SDK share dialog with the verse quote and a store link built from
            // this app's package name.
            if (itemId == R.id.face) {
                if (super.analytics != null) {
                    super.analytics.logEvent(context, "Chapter", "Menu", "Facebook");
                }

                ShareLinkContent content = (new ShareLinkContent.Builder()).setQuote(share_txt).setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())).build();
                (new com.facebook.share.widget.ShareDialog(this)).show(content);
                return true;
            }
            // Opens the note editor for the verse id and sets the flag so onDestroy releases
            // NoteManager. No reload follows here, so the note line refreshes on the next reload.
            if (itemId == R.id.note) {
                NoteManager.instance.openNote(context, Integer.parseInt(verseID), 1);
                this.noteAdded = true;
                return true;
            }
            // Copies the "Other" share text, which includes the reference, not just the verse
            // text.
            if (itemId == R.id.copy) {
                ClipboardManager clipMan1 = (ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipMan1 != null) {
                    clipMan1.setPrimaryClip(ClipData.newPlainText(this.getResources().getText(R.string.app_name), other_share_txt));
                    super.appHelper.showMessage(context, this.rootView, String.valueOf(this.getResources().getText(R.string.vbenjaUnleav)), "SHORT", 0);
                }

                return true;
            }
            // An empty comment copies nothing, but the item still counts as handled.
            if (itemId == R.id.copycom) {
                if (!commentText.equals("")) {
                    ClipboardManager clipMan = (ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipMan != null) {
                        clipMan.setPrimaryClip(ClipData.newPlainText(this.getResources().getText(R.string.app_name), commentText));
                        super.appHelper.showMessage(context, this.rootView, String.valueOf(this.getResources().getText(R.string.vbenjaUnleav)), "SHORT", 0);
                    }
                }

                return true;
            }
            // Item added in onCreateContextMenu for copying the note
            if (itemId == 7777) {
                // Copies the note as the row shows it, so only the part before the first '|' is
                // copied.
                ClipboardManager noteClipMan = (ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE);
                if (noteClipMan != null) {
                    noteClipMan.setPrimaryClip(ClipData.newPlainText(this.getResources().getText(R.string.app_name), noteText));
                    super.appHelper.showMessage(context, this.rootView, String.valueOf(this.getResources().getText(R.string.vbenjaUnleav)), "SHORT", 0);
                }

                return true;
            }
            if (itemId == R.id.mark) {
                // getView always sets the row colour with setBackgroundColor, which leaves a
                // ColorDrawable behind; that makes this cast work and gives the colour to animate
                // from.
                int priorColor = ((ColorDrawable)linearLayout.getBackground()).getColor();
                String hasMark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                int mybookID = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                // A mark of "0" means the verse is unmarked, so the colour sheet opens. Any other
                // value clears the mark to 0 and fades the row back to the plain background.
                if (hasMark.equals("0")) {
                    this.showVerseSheet(verseID, listPosition, priorColor, verseNumber_txt, verseTextStr, bookNameStr, Integer.parseInt(chapterNumber_txt), mybookID);
                } else {
                    super.bibleDatabase.setVerseMarked(verseID, 0);
                    super.appHelper.animateBackground(context, linearLayout, priorColor, this.backgroundColor, 300, 0);
                    super.appHelper.showMessage(context, this.rootView, String.valueOf(this.getResources().getText(R.string.kwjsdyDigged)), "SHORT", 3);
                }

                // The reload repaints rows from the mark column, so the list matches the database
                // after the change.
                LoaderManager.getInstance(this.activity).restartLoader(112, null, this);
                return true;
            }
            if (itemId == R.id.share_as_img) {
                if (super.analytics != null) {
                    super.analytics.logEvent(context, "Chapter", "Menu", "Share with img");
                }

                // The share-as-image screen gets the verse, the book and its chapter count, the
                // background from getBackgroundId, and the source tags "Verses" and "verse".
                int bookID = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                Intent intent = new Intent(context, RedeemeAccord.class);
                intent.putExtra("ChapQuant", super.bibleDatabase.getChapterCount(bookID));
                intent.putExtra("v_text", verseTextStr);
                intent.putExtra("b_name", bookNameStr);
                intent.putExtra("v_number", Integer.parseInt(verseNumber_txt));
                intent.putExtra("c_number", Integer.parseInt(chapterNumber_txt));
                intent.putExtra("b_id", bookID);
                intent.putExtra("imgBg", super.appHelper.getBackgroundId(context));
                intent.putExtra("ref", "Verses");
                intent.putExtra("from", "verse");
                // Using the current time as the action gives each launch Intent a different action
                // string; no handler for it appears here.
                intent.setAction(Long.toString(System.currentTimeMillis()));
                this.startActivity(intent);
                return true;
            }
        }

        // Items that match no branch, and an empty cursor, go to the default handling.
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        this.setContentView(R.layout.underst_streng);
        // Resets the static CouragObtain.counter to 0 each time this screen is created.
        CouragObtain.counter = 0;
        this.activity = this;
        super.appHelper.styleWindow(context, this.getWindow());
        // The title comes from a custom action bar view, and headerView is looked up inside that
        // view, so it is set only when a support action bar exists.
        androidx.appcompat.app.ActionBar ab = this.getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            View titleView = LayoutInflater.from(this).inflate(R.layout.stretc_voice, null);
            this.headerView = titleView.findViewById(R.id.oiniquSeven);
            ab.setCustomView(titleView);
            ab.setDisplayShowCustomEnabled(true);
        }

        if (super.analytics != null) {
            super.analytics.logScreen(this, "Favorites");
        }

        this.headerView.setText(this.getResources().getString(R.string.wdrinkDrunken));
        // fontSize is read once here, while onResume turns it into a scale each time the screen
        // returns.
        this.fontSize = this.preferences.getInt("fontSize", Integer.parseInt(super.context.getString(R.string.hwherewiGloriou)));
        // Static text mode read by getView through formatVerseText, so every row uses the same
        // mode.
        CouragObtain.textMode = this.preferences.getString("xdividePerizzi", "DEFAULT");
        // Id 112 is the one re-run after every change. onCreateLoader ignores the id.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
        this.backgroundColor = this.getResources().getColor(R.color.knudpgLook);
        this.rootView = this.findViewById(android.R.id.content);
        Bundle recibidos = this.getIntent().getExtras();
        // Without extras, initialPosition stays 0 and no scroll is done.
        if (recibidos != null) {
            this.initialPosition = recibidos.getInt("Ver");
        }

        this.listView = this.findViewById(R.id.kkilleAsunder);
        this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The overlay covers the whole content area until the first result reaches onLoadFinished.
        this.loadingContainer = new RelativeLayout(this);
        this.loadingContainer.setBackgroundColor(this.getResources().getColor(R.color.knudpgLook));
        // The spinner is also registered as the list's empty view. It lives inside the overlay, so
        // hiding the overlay hides it too.
        ProgressBar loadingProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        ViewGroup.LayoutParams progressBarLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingProgressBar.setLayoutParams(progressBarLayoutParams);
        loadingProgressBar.setIndeterminate(true);
        this.listView.setEmptyView(loadingProgressBar);
        // A 100 by 100 pixel spinner, centred in the overlay.
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(100, 100);
        progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.loadingContainer.addView(loadingProgressBar, progressBarParams);
        // Added last to android.R.id.content, so it draws on top of the inflated layout.
        this.rootView.addView(this.loadingContainer);
        // Header row repeating the screen title at 34sp, with 15dp padding on three sides
        // converted to pixels by dpToPx.
        TextView texto = new TextView(this);
        texto.setText(this.getResources().getString(R.string.wdrinkDrunken));
        texto.setTextSize(34.0F);
        texto.setTextColor(this.getResources().getColor(R.color.mtomorroHezekia));
        texto.setPadding(super.appHelper.dpToPx(context, 15.0F), super.appHelper.dpToPx(context, 15.0F), 0, super.appHelper.dpToPx(context, 15.0F));
        texto.setGravity(Gravity.START);
        // A freshly built TextView normally has no layout params, so the else branch supplies
        // AbsListView.LayoutParams, the kind a ListView needs for its children.
        AbsListView.LayoutParams mLayoutParams = (AbsListView.LayoutParams)texto.getLayoutParams();
        if (mLayoutParams != null) {
            mLayoutParams.width = AbsListView.LayoutParams.MATCH_PARENT;
            mLayoutParams.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            mLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        }

        texto.setLayoutParams(mLayoutParams);
        // Added as not selectable. This header is why list positions run one ahead of cursor rows
        // in the context-menu code.
        this.listView.addHeaderView(texto, null, false);
        // Built with no cursor; the cursor arrives through onLoadFinished.
        this.adapter = new VerseCursorAdapter(this, R.layout.excuse_crucif, null, this.fromColumns, this.toViews, 0, 0) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // The mark and libro reads below expect the cursor to sit on this row once
                // super.getView has run.
                cursor = this.getCursor();
                View view = super.getView(position, convertView, parent);
                currentHolder = (VerseCursorAdapter.VerseViewHolder) view.getTag();
                TextView verseTextView = currentHolder.verseText;
                TextView verseNumberView = currentHolder.verseNumber;
                TextView chapterView = currentHolder.chapter;
                TextView bookNameView = currentHolder.bookName;
                TextView commentView = currentHolder.comment;
                TextView noteView = currentHolder.note;
                ImageView overflow = currentHolder.menuButton;
                ImageView btnShare = currentHolder.shareButton;
                // Read before the chapter view is rewritten with a trailing ':'. parseInt then
                // needs bare digits, for example "5".
                String chapterText = chapterView.getText().toString();
                String verseNumberText = verseNumberView.getText().toString();
                String verseTextStr = ZidonHeshbo.this.appHelper.formatVerseText(verseTextView.getText().toString(), CouragObtain.textMode);
                String hasMark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                int myChapterNumber = Integer.parseInt(chapterText);
                int myVerseNumber = Integer.parseInt(verseNumberText);
                int bookID = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                int bookNumber = bibleDatabase.getBookNumber(bookID);
                final String bookName = bibleDatabase.getBookName(bookID);
                // The verse may hold HTML markup, so it is rendered through Html.fromHtml rather
                // than shown as plain text.
                verseTextView.setText(Html.fromHtml(verseTextStr));
                bookNameView.setText(bookName);
                chapterView.setText(String.format("%s:", chapterText));
                int hasMarkInt = Integer.parseInt(hasMark);
                // A non-zero mark picks a named colour through getColorName and resolveColor. With
                // modType 2, icons and labels are also recoloured to suit the highlight.
                if (!hasMark.equals("0")) {
                    view.setBackgroundColor(appHelper.resolveColor(context, appHelper.getColorName(hasMarkInt)));
                    if (preferences.getInt("modType", 1) == 2) {
                        btnShare.setColorFilter(context.getResources().getColor(R.color.fthighAbomi));
                        overflow.setColorFilter(context.getResources().getColor(R.color.nclosedLeviti));
                        chapterView.setTextColor(context.getResources().getColor(R.color.nclosedLeviti));
                        verseNumberView.setTextColor(context.getResources().getColor(R.color.nclosedLeviti));
                        bookNameView.setTextColor(context.getResources().getColor(R.color.nclosedLeviti));
                    }
                } else {
                    // Unmarked rows reset the background and every label and icon colour, so a
                    // recycled view that last showed a marked verse carries no old colours.
                    view.setBackgroundColor(backgroundColor);
                    btnShare.setColorFilter(context.getResources().getColor(R.color.ybsnpBette));
                    overflow.setColorFilter(context.getResources().getColor(R.color.mtomorroHezekia));
                    chapterView.setTextColor(context.getResources().getColor(R.color.fthighAbomi));
                    verseNumberView.setTextColor(context.getResources().getColor(R.color.fthighAbomi));
                    bookNameView.setTextColor(context.getResources().getColor(R.color.fthighAbomi));
                }

                String note;
                // Comments show only when the wperpetuSheph resource equals "1"; otherwise, or
                // when getComment returns null, the view is hidden and emptied.
                if (ZidonHeshbo.this.getResources().getString(R.string.wperpetuSheph).equals("1")) {
                    note = bibleDatabase.getComment(bookNumber, myChapterNumber, myVerseNumber);
                    if (note != null) {
                        commentView.setVisibility(View.VISIBLE);
                        commentView.setText(Html.fromHtml(note));
                    } else {
                        commentView.setVisibility(View.GONE);
                        commentView.setText("");
                    }
                } else {
                    commentView.setVisibility(View.GONE);
                    commentView.setText("");
                }

                // Cleared first, so a recycled row never keeps an earlier verse's note even when
                // notes are off.
                noteView.setText("");
                // Notes are looked up only when the khazezoGross resource equals "1"; a null note
                // hides the view.
                if (ZidonHeshbo.this.getResources().getString(R.string.khazezoGross).equals("1")) {
                    note = bibleDatabase.getNote(bookNumber, myChapterNumber, myVerseNumber);
                    if (note != null) {
                        noteView.setVisibility(View.VISIBLE);
                        // Only the part before the first '|' is shown
                        String[] statusAndNote = note.split("\\|");
                        // For example, "my note|x" shows "my note", a note with no '|' shows
                        // whole, and "|x" shows an empty string.
                        note = statusAndNote[0];
                        noteView.setText(note);
                    } else {
                        noteView.setVisibility(View.GONE);
                    }
                } else {
                    noteView.setVisibility(View.GONE);
                }

                // A tap on the row opens the reader at this verse; the chapter count is fetched on
                // each tap.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        appHelper.openReader(context, bookName, myChapterNumber, bookID, myVerseNumber, bibleDatabase.getChapterCount(bookID), 0);
                    }
                });
                overflow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button's context-menu request travels up to the ListView, which
                        // builds the AdapterContextMenuInfo for this row, so onCreateContextMenu
                        // and onContextItemSelected see the row as targetView.
                        ZidonHeshbo.this.openContextMenu(v);
                    }
                });
                btnShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses chapterText as read before the colon was appended, and the
                        // formatted verse text.
                        String shareText = appHelper.buildShareText(context, "FB", bookName, chapterText, verseNumberText, verseTextStr);
                        if (analytics != null) {
                            analytics.logEvent(context, "Verse", "Menu", "Facebook");
                        }

                        ShareLinkContent content = (new ShareLinkContent.Builder()).setQuote(shareText).setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())).build();
                        (new com.facebook.share.widget.ShareDialog(ZidonHeshbo.this)).show(content);
                    }
                });
                return view;
            }
        };
        this.listView.setAdapter(this.adapter);
        // Long presses on rows open the menu built in onCreateContextMenu.
        this.registerForContextMenu(this.listView);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                // A tap marks the row selected and reloads the query; the row's own click listener
                // set in getView may take the tap first.
                v.setSelected(true);
                LoaderManager.getInstance(activity).restartLoader(112, null, ZidonHeshbo.this);
            }
        });
        if (this.initialPosition != 0) {
            // Posting waits until the list has been laid out before scrolling.
            this.listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(initialPosition);
                }
            });
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.misch_believe, menu);
        MenuItem favItem = menu.findItem(R.id.fav);
        MenuItem markItem = menu.findItem(R.id.mark);
        MenuItem whatsItem = menu.findItem(R.id.whats);
        MenuItem noteItem = menu.findItem(R.id.note);
        MenuItem copycomItem = menu.findItem(R.id.copycom);
        MenuItem listenItem = menu.findItem(R.id.listen);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        LinearLayout linearLayout = (LinearLayout)info.targetView;
        VerseCursorAdapter.VerseViewHolder currentHolder = (VerseCursorAdapter.VerseViewHolder)linearLayout.getTag();
        TextView commentTV = currentHolder.comment;
        TextView noteTV = currentHolder.note;
        String verseID = String.valueOf(info.id);
        String commentText = String.valueOf(commentTV.getText());
        String noteText = String.valueOf(noteTV.getText());
        // The listen item is always hidden on this screen.
        listenItem.setVisible(false);
        if (this.getResources().getString(R.string.wperpetuSheph).equals("0")) {
            copycomItem.setVisible(false);
        }

        // Copy-comment is also hidden when the shown comment is empty or equals the vbenjaUnleav
        // string.
        if (commentText.equals("") || commentText.contentEquals(super.context.getResources().getText(R.string.vbenjaUnleav))) {
            copycomItem.setVisible(false);
        }

        // With notes off, the note item is hidden. With a real note shown, the note item is
        // retitled and item 7777 is added at order 9 to copy that note.
        if (this.getResources().getString(R.string.khazezoGross).equals("0")) {
            noteItem.setVisible(false);
        } else if (!noteText.equals("") && !noteText.contentEquals(super.context.getResources().getText(R.string.ywidowhoOrdain))) {
            noteItem.setTitle(this.getResources().getText(R.string.ndecreeDisguis));
            menu.add(Menu.NONE, 7777, 9, super.context.getResources().getText(R.string.bthriceDistre));
        }

        // Matches the isWhatsAppInstalled check made when the item is chosen.
        whatsItem.setVisible(super.appHelper.isWhatsAppInstalled(context));
        // Already-favourite verses get the other favourite title.
        if (super.bibleDatabase.isBis(verseID)) {
            favItem.setTitle(this.getResources().getText(R.string.djnvtsMhuvp));
        }

        // getView gives unmarked rows exactly backgroundColor, so equal colours mean unmarked and
        // pick the title for adding a mark; any highlight picks the other title.
        int lineColor = ((ColorDrawable)linearLayout.getBackground()).getColor();
        if (lineColor == this.backgroundColor) {
            markItem.setTitle(this.getResources().getText(R.string.iafterwDetermi));
        } else {
            markItem.setTitle(this.getResources().getText(R.string.fwhencShame));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group dividers are turned on before the menu is inflated.
        MenuCompat.setGroupDividerEnabled(menu, true);
        this.getMenuInflater().inflate(R.menu.saith_entered, menu);
        MenuItem menuFav = menu.findItem(R.id.menu_fav);
        MenuItem menuStore = menu.findItem(R.id.menu_store);
        MenuItem menuVideo = menu.findItem(R.id.menu_video);
        // Store and video entries are shown only when appHelper.isEnabled reports their keys "str"
        // and "vid".
        if (!super.appHelper.isEnabled(context, "str")) {
            menuStore.setVisible(false);
        }

        if (!super.appHelper.isEnabled(context, "vid")) {
            menuVideo.setVisible(false);
        }

        // The favourites entry is hidden, since this screen already shows favourites.
        menuFav.setVisible(false);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.adapter != null) {
            // The adapter gives up its cursor before that cursor is closed, and the list drops the
            // adapter after, so no row reads a closed cursor.
            this.adapter.swapCursor(null);
        }

        if (this.cursor != null) {
            this.cursor.close();
        }

        if (this.listView != null) {
            this.listView.setAdapter(null);
        }

        if (this.currentHolder != null) {
            this.currentHolder = null;
        }

        // NoteManager is released only if this screen opened a note.
        if (this.noteAdded) {
            NoteManager.instance.release();
        }

        // Any open colour sheet is closed and dropped so it does not outlive the activity.
        if (this.bottomSheet != null) {
            this.bottomSheet.dismiss();
            this.bottomSheet.cancel();
            this.bottomSheet = null;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch logs its analytics event and picks an Intent that the shared startActivity
        // at the end launches. The store, video, home and back branches, and the ads branch when
        // it has no target, return first.
        Intent i = null;
        int itemId = item.getItemId();
        if (itemId == R.id.menu_notes) {
            if (super.analytics != null) {
                super.analytics.logEvent(super.context, "Fav menu", "Click", "Notes");
            }

            i = new Intent(this, AfterPresent.class);
        } else if (itemId == R.id.menu_high) {
            if (super.analytics != null) {
                super.analytics.logEvent(super.context, "Fav menu", "Click", "Marked");
            }

            i = new Intent(this, study.bible.free.app.ui.HighlightsActivity.class);
        } else if (itemId == R.id.menu_feedback) {
            if (super.analytics != null) {
                super.analytics.logEvent(super.context, "Fav menu", "Click", "Feedback");
            }

            // Feedback goes through an email chooser, addressed from the zbexyhHorsem string and
            // with the package name in the subject.
            i = new Intent(Intent.ACTION_SEND);
            String[] addresses = new String[]{this.getResources().getString(R.string.zbexyhHorsem)};
            i.putExtra(Intent.EXTRA_EMAIL, addresses);
            i.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.ubethleGodspee) + ": " + this.getPackageName());
            i.setType("message/rfc822");
            i = Intent.createChooser(i, this.getResources().getString(R.string.kremalGlorif));
        } else if (itemId == R.id.menu_settings) {
            if (super.analytics != null) {
                super.analytics.logEvent(super.context, "Fav menu", "Click", "Settings");
            }

            i = new Intent(this, SettingsActivity.class);
        } else if (itemId == R.id.menu_store) {
            if (super.analytics != null) {
                super.analytics.logEvent(super.context, "Fav menu", "Click", "Store");
            }

            super.appHelper.openStore(context, "str");
            return true;
        } else if (itemId == R.id.menu_video) {
            if (super.analytics != null) {
                super.analytics.logEvent(super.context, "Fav menu", "Click", "Video");
            }

            super.appHelper.openStore(context, "vid");
            return true;
        } else if (itemId == R.id.menu_ads) {
            if (super.analytics != null) {
                super.analytics.logEvent(super.context, "Fav menu", "Click", "Remove ads");
            }

            // The BelievSpoke screen opens only when both of these string resources are non-empty;
            // otherwise the item does nothing.
            if (!super.context.getResources().getString(R.string.wsavorGazings).equals("") && !super.context.getResources().getString(R.string.esilenceFlame).equals("")) {
                i = new Intent(this, BelievSpoke.class);
            } else {
                return true;
            }
        } else if (itemId == R.id.menu_home) {
            if (super.analytics != null) {
                super.analytics.logEvent(super.context, "Fav menu", "Click", "Home");
            }

            i = new Intent(this, EviquWickedl.class);
        } else if (itemId == android.R.id.home) {
            // The up arrow acts like back and then also passes the item to the default handling.
            this.onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }

        this.startActivity(i);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The sheet closes whenever the screen pauses. The chosen verse stays in preferences, but
        // a new sheet comes only from another showVerseSheet call.
        if (this.bottomSheet != null) {
            this.bottomSheet.dismiss();
            this.bottomSheet.cancel();
            this.bottomSheet = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each setting step adds a tenth to the scale: fontSize 2 gives 1.2, and 12 gives 2.2.
        float fontScale = 1 + this.fontSize / 10f;
        super.appHelper.applyFontScale(this, this.getResources().getConfiguration(), fontScale);
        // "ExtraData" is emptied on every resume.
        super.preferences.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Handles every button on the colour sheet, reading the verse saved by showVerseSheet from
     * preferences. The defaults ("1", 0, "" and backgroundColor) apply only when nothing was
     * saved.
     */
    public void onBottomMenuClick(View v) {
        if (this.bottomSheet != null) {
            this.bottomSheet.dismiss();
            this.bottomSheet.cancel();
            this.bottomSheet = null;
        }

        // The sheet is closed first, so no button can be clicked twice on the same sheet.
        String verseID = this.preferences.getString("ver_id_color", "1");
        String verseNumber_txt = this.preferences.getString("fsavedDestroyber", "1");
        String verseTextStr = this.preferences.getString("ver_text", "");
        String bookNameStr = this.preferences.getString("ver_nombre_libro", "");
        int verseIndex = this.preferences.getInt("ver_position_color", 0);
        int priorColor = this.preferences.getInt("ver_prior_color", this.backgroundColor);
        final int bookChapterNumber = this.preferences.getInt("ver_capitulo", 0);
        int bookID = this.preferences.getInt("ver_id_libro", 0);
        // verseIndex is the list position saved by showVerseSheet, header included. getViewAt
        // resolves it against the list as it is now.
        View targetView = super.appHelper.getViewAt(verseIndex, this.listView);
        // Built from the saved values, and used only by the plain share button.
        String share_txt = super.appHelper.buildShareText(context, "Other", bookNameStr, String.valueOf(bookChapterNumber), verseNumber_txt, verseTextStr);
        Intent i;
        int viewId = v.getId();
        // For the colour buttons a failed update animates the colour back to the previous one
        if (viewId == R.id.gray) {
            // setVerseMarked stores the colour code from getHighlightColor. On success the row
            // fades from its old colour to the new one and a message shows; on failure it fades
            // from the new colour back to the old.
            if (super.bibleDatabase.setVerseMarked(verseID, super.appHelper.getHighlightColor("SoftGray"))) {
                super.appHelper.animateBackground(context, targetView, priorColor, super.appHelper.resolveColor(context, "SoftGray"), 300, 0);
                super.appHelper.showMessage(context, this.rootView, String.valueOf(this.getResources().getText(R.string.whqubWind)), "SHORT", 3);
            } else {
                super.appHelper.animateBackground(context, targetView, super.appHelper.resolveColor(context, "SoftGray"), priorColor, 300, 0);
            }
        } else if (viewId == R.id.blue) {
            if (super.bibleDatabase.setVerseMarked(verseID, super.appHelper.getHighlightColor("SoftBlue"))) {
                super.appHelper.animateBackground(context, targetView, priorColor, super.appHelper.resolveColor(context, "SoftBlue"), 300, 0);
                super.appHelper.showMessage(context, this.rootView, String.valueOf(this.getResources().getText(R.string.whqubWind)), "SHORT", 3);
            } else {
                super.appHelper.animateBackground(context, targetView, super.appHelper.resolveColor(context, "SoftBlue"), priorColor, 300, 0);
            }
        } else if (viewId == R.id.pink) {
            if (super.bibleDatabase.setVerseMarked(verseID, super.appHelper.getHighlightColor("SoftPink"))) {
                super.appHelper.animateBackground(context, targetView, priorColor, super.appHelper.resolveColor(context, "SoftPink"), 300, 0);
                super.appHelper.showMessage(context, this.rootView, String.valueOf(this.getResources().getText(R.string.whqubWind)), "SHORT", 3);
            } else {
                super.appHelper.animateBackground(context, targetView, super.appHelper.resolveColor(context, "SoftPink"), priorColor, 300, 0);
            }
        } else if (viewId == R.id.skyblue) {
            if (super.bibleDatabase.setVerseMarked(verseID, super.appHelper.getHighlightColor("SoftSkyblue"))) {
                super.appHelper.animateBackground(context, targetView, priorColor, super.appHelper.resolveColor(context, "SoftSkyblue"), 300, 0);
                super.appHelper.showMessage(context, this.rootView, String.valueOf(this.getResources().getText(R.string.whqubWind)), "SHORT", 3);
            } else {
                super.appHelper.animateBackground(context, targetView, super.appHelper.resolveColor(context, "SoftSkyblue"), priorColor, 300, 0);
            }
        } else if (viewId == R.id.marineblue) {
            if (super.bibleDatabase.setVerseMarked(verseID, super.appHelper.getHighlightColor("SoftMarineblue"))) {
                super.appHelper.animateBackground(context, targetView, priorColor, super.appHelper.resolveColor(context, "SoftMarineblue"), 300, 0);
                super.appHelper.showMessage(context, this.rootView, String.valueOf(this.getResources().getText(R.string.whqubWind)), "SHORT", 3);
            } else {
                super.appHelper.animateBackground(context, targetView, super.appHelper.resolveColor(context, "SoftMarineblue"), priorColor, 300, 0);
            }
        } else if (viewId == R.id.yellow) {
            if (super.bibleDatabase.setVerseMarked(verseID, super.appHelper.getHighlightColor("SoftYellow"))) {
                super.appHelper.animateBackground(context, targetView, priorColor, super.appHelper.resolveColor(context, "SoftYellow"), 300, 0);
                super.appHelper.showMessage(context, this.rootView, String.valueOf(this.getResources().getText(R.string.whqubWind)), "SHORT", 3);
            } else {
                super.appHelper.animateBackground(context, targetView, super.appHelper.resolveColor(context, "SoftYellow"), priorColor, 300, 0);
            }
        } else if (viewId == R.id.orange) {
            if (super.bibleDatabase.setVerseMarked(verseID, super.appHelper.getHighlightColor("SoftOrange"))) {
                super.appHelper.animateBackground(context, targetView, priorColor, super.appHelper.resolveColor(context, "SoftOrange"), 300, 0);
                super.appHelper.showMessage(context, this.rootView, String.valueOf(this.getResources().getText(R.string.whqubWind)), "SHORT", 3);
            } else {
                super.appHelper.animateBackground(context, targetView, super.appHelper.resolveColor(context, "SoftOrange"), priorColor, 300, 0);
            }
        } else if (viewId == R.id.violet) {
            if (super.bibleDatabase.setVerseMarked(verseID, super.appHelper.getHighlightColor("SoftViolet"))) {
                super.appHelper.animateBackground(context, targetView, priorColor, super.appHelper.resolveColor(context, "SoftViolet"), 300, 0);
                super.appHelper.showMessage(context, this.rootView, String.valueOf(this.getResources().getText(R.string.whqubWind)), "SHORT", 3);
            } else {
                super.appHelper.animateBackground(context, targetView, super.appHelper.resolveColor(context, "SoftViolet"), priorColor, 300, 0);
            }
        } else if (viewId == R.id.green) {
            if (super.bibleDatabase.setVerseMarked(verseID, super.appHelper.getHighlightColor("SoftGreen"))) {
                super.appHelper.animateBackground(context, targetView, priorColor, super.appHelper.resolveColor(context, "SoftGreen"), 300, 0);
                super.appHelper.showMessage(context, this.rootView, String.valueOf(this.getResources().getText(R.string.whqubWind)), "SHORT", 3);
            } else {
                super.appHelper.animateBackground(context, targetView, super.appHelper.resolveColor(context, "SoftGreen"), priorColor, 300, 0);
            }
        } else if (viewId == R.id.brown) {
            if (super.bibleDatabase.setVerseMarked(verseID, super.appHelper.getHighlightColor("SoftBrown"))) {
                super.appHelper.animateBackground(context, targetView, priorColor, super.appHelper.resolveColor(context, "SoftBrown"), 300, 0);
                super.appHelper.showMessage(context, this.rootView, String.valueOf(this.getResources().getText(R.string.whqubWind)), "SHORT", 3);
            } else {
                super.appHelper.animateBackground(context, targetView, super.appHelper.resolveColor(context, "SoftBrown"), priorColor, 300, 0);
            }
        } else if (viewId == R.id.tcorreLiest) {
            // Favourite toggle as in the context menu, with one message for each result of
            // toggleBis.
            if (super.analytics != null) {
                super.analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
            }

            if (super.bibleDatabase.toggleBis(verseID)) {
                super.appHelper.showMessage(context, this.rootView, String.valueOf(this.getResources().getText(R.string.gufckOkyiw)), "SHORT", 1);
            } else {
                super.appHelper.showMessage(context, this.rootView, String.valueOf(this.getResources().getText(R.string.eswvghSeeket)), "SHORT", 1);
            }
        } else if (viewId == R.id.nfifteForme) {
            if (super.analytics != null) {
                super.analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
            }

            // Opens the note editor for the saved verse id and sets the flag for onDestroy.
            NoteManager.instance.openNote(context, Integer.parseInt(verseID), 1);
            this.noteAdded = true;
        } else if (viewId == R.id.ilachishLacking) {
            if (super.analytics != null) {
                super.analytics.logEvent(context, "Chapter", "Menu", "Copy");
            }

            // Copies the bare verse text, unlike the context menu's copy, which includes the
            // reference.
            ClipboardManager clipMan = (ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipMan != null) {
                clipMan.setPrimaryClip(ClipData.newPlainText(this.getResources().getText(R.string.app_name), verseTextStr));
                super.appHelper.showMessage(context, this.rootView, String.valueOf(this.getResources().getText(R.string.vbenjaUnleav)), "SHORT", 0);
            }
        } else if (viewId == R.id.lxpmvwCame) {
            if (super.analytics != null) {
                super.analytics.logEvent(super.context, "Chapter", "Menu", "Share");
            }

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.vtyrusCreatu));
            shareIntent.putExtra(Intent.EXTRA_TEXT, share_txt);
            shareIntent.setType("text/plain");
            i = Intent.createChooser(shareIntent, this.getResources().getString(R.string.uwhosoevRememb));
            this.startActivity(i);
        } else if (viewId == R.id.nnearBeauty) {
            if (super.analytics != null) {
                super.analytics.logEvent(context, "Chapter", "Menu", "Share as img");
            }

            // Same extras as the context menu's share-as-image; here the chapter comes from
            // preferences instead of the row's text.
            i = new Intent(context, RedeemeAccord.class);
            i.putExtra("ChapQuant", super.bibleDatabase.getChapterCount(bookID));
            i.putExtra("v_text", verseTextStr);
            i.putExtra("b_name", bookNameStr);
            i.putExtra("v_number", Integer.parseInt(verseNumber_txt));
            i.putExtra("c_number", bookChapterNumber);
            i.putExtra("b_id", bookID);
            i.putExtra("imgBg", super.appHelper.getBackgroundId(context));
            i.putExtra("ref", "Verses");
            i.putExtra("from", "verse");
            i.setAction(Long.toString(System.currentTimeMillis()));
            this.startActivity(i);
        }

        v.setSelected(true);
        // Runs after every button, including the share and copy buttons, so the list always
        // reloads after a sheet action.
        LoaderManager.getInstance(this.activity).restartLoader(112, null, this);
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = BibleContentProvider.getInstance().favoritesUri;
        return new androidx.loader.content.CursorLoader(context, uri, null, null, null, null);
    }
}
