/*
 * Shows the chapters of one book as a grid of numbers and opens the reader for the tapped chapter.
 * onCreate reads the book id, name and daily flag from the launching intent and starts loader 112.
 * onCreateLoader queries the chapters URI with the book id, and onLoadFinished swaps the cursor
 * into the adapter and records the row count as the chapter total. The chapter from
 * appHelper.getLastChapter is highlighted in getView and scrolled to after layout. A tap stores
 * the new chapter before the reader starts. The options menu opens other screens, or toggles night
 * mode and stores it as modType.
 */
package study.bible.free.app.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import actions.BookTitleAction;
import adapters.ChapterAdapter;

import java.util.ArrayList;

import study.bible.free.app.CouragObtain;
import study.bible.free.app.BaseActivity;
import study.bible.free.app.EviquWickedl;
import study.bible.free.app.R;
import study.bible.free.app.greekbulwar.BibleContentProvider;
import study.bible.free.app.greekbulwar.SettingsActivity;

/**
 * Receives the chapter Cursor through the loader callbacks; onLoaderReset closes the last cursor
 * the adapter held.
 */
@SuppressWarnings({"deprecation", "unchecked"})
@SuppressLint("IconColor")
public class ChaptersActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    // Chapter number as text, compared with each cell's text in getView and parsed to a grid
    // position for scrolling; null when no extras arrived.
    private String selectedChapter;
    private GridView gridView;
    private TextView selectedText;
    // Holder of the cell drawn most recently; each getView call overwrites it, and onDestroy
    // clears it.
    private ChapterAdapter.ViewHolder holder;
    // modType is 1 for day and 2 for night, as read from and written back to preferences; fontSize
    // is read in onCreate and turned into a scale factor in onResume.
    private int modType, fontSize;
    private TextView titleView;
    // A nonzero daily makes this screen finish when a chapter opens. chapterCount is null until
    // the first load finishes.
    private Integer daily, bookId, chapterCount;
    private Dialog dialog;
    // Set once the title has opened BookTitleAction, so that onStop and onDestroy call its close.
    private boolean stopAd;
    private String bookName;
    private ChapterAdapter cursorAdapter;
    // Holds this same activity so the night toggle can recreate it.
    private AppCompatActivity activity;

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Takes the old cursor out of the adapter and closes it, so the grid holds no cursor once
        // the loader resets.
        if (cursorAdapter != null) {final Cursor c = cursorAdapter.swapCursor(null); if (c != null) c.close(); }
    }

    // Binds the capitulo column of each row to the cell's text view, so each cell shows one
    // chapter number.
    String[] columns = {"capitulo"};
    int[] viewIds = {R.id.wuzziahAnsweri};

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null or closed cursor is ignored, and the previous cursor and chapterCount stay in
        // place.
        if (cursor != null && !cursor.isClosed()){
            cursorAdapter.swapCursor(cursor);
            // One row per chapter, so a book whose query returns 50 rows passes 50 on to the
            // reader as ChapQuant.
            chapterCount = cursor.getCount();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dancing_yxgrp);
        activity = this;
        appHelper.styleWindow(appContext, getWindow());
        CouragObtain.counter = 0;
        ActionBar mActionBar = getSupportActionBar();
        if (analytics != null) analytics.logScreen(this, "Chapters");
        Bundle bundle = getIntent().getExtras();

        // The loader, preferences, action bar view, adapter and click handler are set up only when
        // the intent carries extras.
        if (bundle != null) {
            // getInt gives 0 for a missing key, so a missing Daily extra counts as not daily.
            bookId = bundle.getInt("Book");
            bookName = bundle.getString("BookName");
            daily = bundle.getInt("Daily");
            // forceLoad asks the loader for a fresh query now; the same id 112 reaches
            // onCreateLoader.
            LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
            selectedChapter = appHelper.getLastChapter(appContext, bookName);
            modType = prefs.getInt("modType", 1);
            // The default font size is a string resource parsed as an integer.
            fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.hwherewiGloriou)));
            int shortcut = prefs.getInt("ShorcutInstalled", 0);
            int numRun = prefs.getInt("numRun", 0);
            int rateMeCall = prefs.getInt("rateMeCall", 0);
            // From the second recorded run on, even run counts with no rate call recorded build
            // the dialog, and every other such run installs the shortcut when its stored code
            // differs. For example, numRun 4 with rateMeCall 0 builds the dialog, while numRun 3
            // checks the shortcut.
            if (numRun >= 2){
                if (numRun%2 == 0 && rateMeCall == 0){
                    dialog = appHelper.buildDialog(appContext, "dial");
                }
                else {
                    if (shortcut != appHelper.getShortcutCode(appContext) && appHelper.canAddShortcut(appContext)){
                        appHelper.addShortcut(appContext);
                    }
                }
            }
            if (mActionBar != null) {
                mActionBar.setDisplayHomeAsUpEnabled(true);
                mActionBar.setDisplayShowHomeEnabled(true);
                mActionBar.setDisplayShowTitleEnabled(false);
                // The custom view replaces the plain title so the book name can take clicks;
                // titleView is assigned only in this branch.
                LayoutInflater inflater = LayoutInflater.from(this);
                @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.stretc_voice, null);
                titleView = v.findViewById(R.id.oiniquSeven);
                mActionBar.setCustomView(v);
                mActionBar.setDisplayShowCustomEnabled(true);
                titleView.setText(bookName);
            }

            gridView = findViewById(R.id.rgnpyvFaint);
            // Single choice mode lets setItemChecked mark one cell as checked.
            gridView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            cursorAdapter = new ChapterAdapter(this, R.layout.righteo_chaldea, null, columns, viewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER){
                @SuppressWarnings("deprecation")
                @SuppressLint("ResourceAsColor")
                @Override
                public View getView(int i, View view, ViewGroup viewGroup) {
                    // Both branches below set the background and the text colour. Cells are
                    // reused, so without the else branch a recycled cell would keep the selected
                    // look.
                    View v = super.getView(i, view, viewGroup);
                    holder = (ChapterAdapter.ViewHolder) v.getTag();
                    if (holder != null) {
                        TextView textView = holder.textView;
                        String text = textView.getText().toString();
                        // Compares cell text with the stored chapter as strings, so a cell showing
                        // "3" matches a stored "3".
                        if (text.equals(selectedChapter)) {
                            gridView.setItemChecked(i, true);
                            textView.setBackground(androidx.core.content.ContextCompat.getDrawable(appContext, R.drawable.cross_xzirm));
                            textView.setTextColor(getResources().getColor(android.R.color.white));
                        } else {
                            textView.setBackground(androidx.core.content.ContextCompat.getDrawable(appContext,R.drawable.delic_vessel));
                            textView.setTextColor(getResources().getColor(R.color.fthighAbomi));
                        }
                    }
                    return v;
                }
            };

            gridView.setAdapter(cursorAdapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressWarnings("ConstantConditions")
                @SuppressLint("ResourceAsColor")
                @Override
                public void onItemClick(AdapterView adapterView, View view, int position, long id) {
                    // The chapter number is read back from the cell text, so that text must parse
                    // as an integer.
                    selectedText = view.findViewById(R.id.wuzziahAnsweri);
                    Integer chapterNumber = Integer.valueOf(selectedText.getText().toString());
                    // Restyles the tapped cell at once, before the reader screen covers it.
                    view.setSelected(true);
                    selectedText.setBackgroundResource(R.drawable.terrors_answer);
                    selectedText.setTextColor(getResources().getColor(android.R.color.white));
                    SharedPreferences.Editor editor = prefs.edit();
                    // Stores the tapped chapter under a key made from "last" and the book name, so
                    // each book keeps its own last chapter.
                    editor.putString("last"+ bookName, String.valueOf(chapterNumber));
                    editor.apply();

                    Intent i = new Intent(ChaptersActivity.this, study.bible.free.app.reader.ChapterActivity.class);
                    i.putExtra("Book", bookId);
                    i.putExtra("Chap",chapterNumber);
                    // Row count from the loaded cursor; a cell can only be tapped after a load, so
                    // by then this is set.
                    i.putExtra("ChapQuant", chapterCount);
                    i.putExtra("BookName", bookName);
                    // On the daily path this screen finishes before the reader starts, so Back
                    // from the reader does not return here.
                    if (daily != 0) finish();
                    startActivity(i);
                }
            });
        }

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookTitleAction.INSTANCE.open(appContext, bookId);
                // Marks that BookTitleAction was opened, so it is closed when this screen stops or
                // is destroyed.
                stopAd = true;
            }
        });

        // Scrolling is posted so it runs after the grid lays out its cells. Chapters count from 1
        // and positions from 0, so a stored "5" scrolls to position 4.
        if (selectedChapter != null) {
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    gridView.setSelection(Integer.parseInt(selectedChapter) - 1);
                }
            });
        }
    }
    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.methuse_branche, menu);
        MenuItem itemNight = menu.findItem(R.id.menu_night);
        MenuItem itemHome = menu.findItem(R.id.menu_home);
        MenuItem itemStore = menu.findItem(R.id.menu_store);
        MenuItem itemVideo = menu.findItem(R.id.menu_video);
        // Home is always shown. Store and video are hidden unless their feature keys are enabled.
        itemHome.setVisible(true);
        if (!appHelper.isEnabled(appContext, "str")){
            itemStore.setVisible(false);
        }
        if (!appHelper.isEnabled(appContext, "vid")){
            itemVideo.setVisible(false);
        }
        // In night mode the night item switches to its alternate title.
        if (modType == 2) itemNight.setTitle(getResources().getString(R.string.lcandlesStocks));
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the cursor and the adapter so the grid and the adapter do not keep each other
        // or the cursor alive.
        if (cursorAdapter != null) cursorAdapter.swapCursor(null);
        if (gridView != null) gridView.setAdapter(null);
        if (holder != null) holder = null;
        if (stopAd) BookTitleAction.INSTANCE.close();
        // A dialog built in onCreate is dismissed here so it does not outlive the window.
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();}
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Cases that build an intent break out to the shared startActivity at the end. Cases that
        // act directly return true themselves.
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.menu_home:
                if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Home");
                intent = new Intent(this, EviquWickedl.class);
                break;
            case R.id.menu_fav:
                if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Favorites");
                intent = new Intent(this, study.bible.free.app.mortgagduvg.ZidonHeshbo.class);
                break;
            case R.id.menu_daily:
                if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Daily");
                intent = new Intent(this, study.bible.free.app.mortgagduvg.RedeemeAccord.class);
                // The daily verse fields are read by position: 0 chapter count, 1 verse text, 2
                // book id, 3 book name, 4 verse number, 5 chapter number, 7 image id; index 6 is
                // not read. An empty list opens the screen with no extras.
                ArrayList<String> attrsList = appHelper.getDailyVerse(appContext);
                if (attrsList.size() > 0) {
                    int ChapQuant = Integer.parseInt(attrsList.get(0));
                    String verse = attrsList.get(1);
                    int bookID = Integer.parseInt(attrsList.get(2));
                    String bookName = attrsList.get(3);
                    int verseN = Integer.parseInt(attrsList.get(4));
                    int chapN = Integer.parseInt(attrsList.get(5));
                    int imgId = Integer.parseInt(attrsList.get(7));
                    intent.putExtra("ChapQuant", ChapQuant);
                    intent.putExtra("v_text", verse);
                    intent.putExtra("b_name", bookName);
                    intent.putExtra("v_number", verseN);
                    intent.putExtra("c_number", chapN);
                    intent.putExtra("b_id", bookID);
                    intent.putExtra("imgBg", imgId);
                    intent.putExtra("from", "daily");
                }
                break;
            case R.id.menu_random:
                if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Random");
                intent = new Intent(this, study.bible.free.app.mortgagduvg.RedeemeAccord.class);
                break;
            case R.id.menu_high:
                if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Marked");
                intent = new Intent(this, study.bible.free.app.ui.HighlightsActivity.class);
                break;
            case R.id.menu_notes:
                if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click","Notes");
                intent = new Intent(this, study.bible.free.app.mortgagduvg.AfterPresent.class);
                break;
            case R.id.menu_night:
                if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click","Night");
                // Mode 1 switches to night. Mode 2 and any other stored value switch to day.
                if (modType != 2 && modType == 1){
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    modType = 2;
                }else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    modType = 1;
                }
                prefs.edit().putInt("modType", modType).apply();
                // Recreating the activity applies the new night mode to this screen at once.
                if(activity != null && !activity.isFinishing()){
                    activity.recreate();
                }
                return true;

            case R.id.menu_store:
                if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Store");
                appHelper.openStore(appContext, "str");
                return true;

            case R.id.menu_rateus:
                if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Rate Us");
                appHelper.openRateDialog(appContext);
                return true;

            case R.id.menu_more:
                if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "More apps");
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getResources().getString(R.string.jaaronPriests)));
                break;

            case R.id.menu_feedback:
                if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Feedback");
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.zbexyhHorsem)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ubethleGodspee) + ": " + getPackageName());
                emailIntent.setType("message/rfc822");
                // Wraps the email intent in a chooser titled from resources.
                intent = Intent.createChooser(emailIntent, getResources().getString(R.string.kremalGlorif));
                break;

            case R.id.menu_settings:
                if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click","Settings");
                intent = new Intent(ChaptersActivity.this, SettingsActivity.class);
                break;

            case R.id.menu_ads:
                if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Remove ads");
                // Remove ads opens only when both string resources are non-empty; otherwise the
                // tap is consumed and nothing opens.
                if (appContext.getResources().getString(R.string.wsavorGazings).equals("") || appContext.getResources().getString(R.string.esilenceFlame).equals("")){
                    return true;
                }
                intent = new Intent(ChaptersActivity.this, study.bible.free.app.mortgagduvg.BelievSpoke.class);
                break;

            case R.id.menu_video:
                if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Video");
                appHelper.openStore(appContext, "vid");
                return true;

            case R.id.menu_share:
                if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Share app");
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.gmezahaJericho));
                // The shared text ends with a store listing address built from this app's package
                // name.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.vcrsvEgyptia) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                sendIntent.setType("text/plain");
                intent = Intent.createChooser(sendIntent, getResources().getString(R.string.vobedienMidst));
                break;

            case android.R.id.home:
                // Up acts like Back, and the item is then also passed to the superclass.
                onBackPressed();
                return super.onOptionsItemSelected(item);

            default:
                return super.onOptionsItemSelected(item);
        }

        // Every case that breaks out of the switch has assigned intent before reaching this line.
        startActivity(intent);
        return true;
    }


    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Whenever the screen returns from being stopped it relaunches with its own intent, so
        // onCreate runs again. That pass reads mode, font size and the last chapter afresh.
        finish();
        startActivity(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();
        // each stored font size step adds a tenth to the scale factor
        float zoom = 1 + fontSize / 10f;
        // A stored 2 gives a scale of 1.2, and 10 gives 2.0.
        appHelper.applyFontScale(this, getResources().getConfiguration(), zoom);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the title action as soon as the screen is no longer visible, not only when it is
        // destroyed.
        if (stopAd) BookTitleAction.INSTANCE.close();
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The book id travels as the sortOrder argument; projection, selection and selection args
        // are all null.
        Uri uri = BibleContentProvider.getInstance().chaptersUri;
        return new CursorLoader(this,uri,null,null,null, String.valueOf(bookId));
    }
}
