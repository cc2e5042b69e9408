/*
 * Shows the home screen: a grid of books filled from a content provider, which can be switched
 * between three tabs that each query a different book Uri. The selected tab sets currentUri, and
 * the cursor loader with id 112 is restarted to query that Uri; onLoadFinished and onLoaderReset
 * swap the resulting cursor into the grid adapter. The last tab and the last tapped book are saved
 * in preferences, and on the next start selectTab uses them to highlight the tab and scroll back
 * to the book. On a fresh start from the splash or intro screen it also counts runs and may show
 * tooltip or promo dialogs. Menu items, the back-press dialog and a pending ExtraData preference
 * open other screens.
 */
package study.bible.free.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;

import adapter.CursorGridAdapter;
import bible.database.SwipeTouchListener;
import pub.devrel.easypermissions.EasyPermissions;
import study.bible.free.app.greekbulwar.SettingsActivity;
import study.bible.free.app.greekbulwar.BibleContentProvider;
import study.bible.free.app.mortgagduvg.AfterPresent;
import study.bible.free.app.mortgagduvg.BelievSpoke;
import study.bible.free.app.activities.ChaptersActivity;
import study.bible.free.app.mortgagduvg.RedeemeAccord;
import study.bible.free.app.ui.HighlightsActivity;
import study.bible.free.app.mortgagduvg.ZidonHeshbo;

/**
 * Displays a grid of books split into three tabs. On a start from the splash or
 * intro screen it schedules the daily alarm if none is set yet.
 */
public class EviquWickedl extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Holds an AppCompatDelegate night-mode value read from "modType": 1 (MODE_NIGHT_NO) or 2
	 * (MODE_NIGHT_YES). It is passed straight to setDefaultNightMode, and the menu toggles it.
	 */
	private int themeMode;
	/**
	 * The "Ref" extra of the starting intent. A missing or empty value becomes "nulo", so the
	 * equals checks in onCreate never see null.
	 */
	private String refSource = "nulo";
	private GridView bookGrid;
	private CursorGridAdapter bookAdapter;
	private TextView selectedBookView;
	private TextView tabOne, tabTwo, tabThree;
	/**
	 * These two arrays are parallel: the cursor column "nombre" at index 0 is bound to the
	 * TextView R.id.owalketFulfi at index 0 of viewIds. The item click handler reads the book name
	 * back from that same view.
	 */
	private final String[] columnNames = { "nombre" };
	private final int[] viewIds = { R.id.owalketFulfi };
	private CursorGridAdapter.Listener adapterListener;
	/**
	 * The cursor row id of the last tapped book, saved under "lastBook". selectTab converts it to
	 * a grid position for whichever tab is shown.
	 */
	private int lastBookIndex;
	/**
	 * Parsed from a string resource in onCreate. selectTab uses it to split lastBookIndex between
	 * the second and third tab. A value under 30 hides the whole tab bar.
	 */
	public static int maxBookCount;
	private int fontSize;
	private TextView titleView;
	private androidx.appcompat.app.AppCompatActivity activity;
	/**
	 * One of the three provider Uris. It is compared by reference in switchTab, so it must always
	 * be assigned from the provider's own fields.
	 */
	private Uri currentUri;
	/**
	 * A one-shot navigation request read from the "ExtraData" preference. onResume consumes it and
	 * clears both this field and the stored value.
	 */
	private String extraData;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Only the most recently posted scroll runnable is kept here, and that is the one onPause and
	 * onDestroy remove.
	 */
	private Runnable scrollRunnable;
	/**
	 * Kept as fields so that onDestroy can dismiss any dialog still showing. A dialog left open on
	 * a destroyed activity leaks its window.
	 */
	private Dialog exitDialog, promoDialog, toolDialog;


	/**
	 * Highlights the selected tab, sets the current data and scrolls to the last
	 * book.
	 */
	public void selectTab(String verTab, GridView bookGrid) {
		// Any unknown tab key falls through to the first tab. Example with maxBookCount 39:
		// lastBookIndex 45 shows the third tab scrolled to position 6. lastBookIndex 10 on the
		// third tab scrolls to 0, which scrollToPosition treats as no scroll.
		switch (verTab) {
		case "nwithsJezreel":
		default:
			tabOne.setBackgroundResource(R.drawable.peopl_neither);
			tabThree.setBackgroundResource(0);
			tabTwo.setBackgroundResource(0);
			tabOne.setTextColor(getResources().getColor(R.color.nclosedLeviti));
			tabThree.setTextColor(Color.WHITE);
			tabTwo.setTextColor(Color.WHITE);
			currentUri = BibleContentProvider.getInstance().booksUri;
			scrollToPosition(bookGrid, lastBookIndex);
			break;
		case "gchasedGcovd":
			tabTwo.setBackgroundResource(R.drawable.peopl_neither);
			tabThree.setBackgroundResource(0);
			tabOne.setBackgroundResource(0);
			tabOne.setTextColor(Color.WHITE);
			tabThree.setTextColor(Color.WHITE);
			tabTwo.setTextColor(getResources().getColor(R.color.nclosedLeviti));
			currentUri = BibleContentProvider.getInstance().booksOldUri;
			// On the second tab, an index past maxBookCount belongs to the other tab, so the grid
			// stays at the top.
			if (lastBookIndex > maxBookCount) {
				scrollToPosition(bookGrid, 0);
			} else {
				scrollToPosition(bookGrid, lastBookIndex);
			}
			break;
		case "kfettersBeriah":
			tabThree.setBackgroundResource(R.drawable.peopl_neither);
			tabOne.setBackgroundResource(0);
			tabTwo.setBackgroundResource(0);
			tabOne.setTextColor(Color.WHITE);
			tabThree.setTextColor(getResources().getColor(R.color.nclosedLeviti));
			tabTwo.setTextColor(Color.WHITE);
			currentUri = BibleContentProvider.getInstance().booksNewUri;
			// The third tab's rows start after maxBookCount, so the saved index is shifted down by
			// that amount. Indices below it reset to the top.
			if (lastBookIndex < maxBookCount) {
				scrollToPosition(bookGrid, 0);
			} else {
				scrollToPosition(bookGrid, lastBookIndex - maxBookCount);
			}
			break;
		}
	}

	/**
	 * Triggers a tab when swiping the book list
	 */
	public void switchTab(String dir) {
		// Tabs cycle in a ring: "next" goes first, second, third and back to first, and "prev"
		// goes the opposite way. performClick runs the tab's own listener, so swiping also saves
		// the tab and restarts the loader. If currentUri matches none of the three, nothing
		// happens.
		switch (dir) {
		case "next":
			if (currentUri == BibleContentProvider.getInstance().booksUri) {
				tabTwo.performClick();
			} else if (currentUri == BibleContentProvider.getInstance().booksOldUri) {
				tabThree.performClick();
			} else if (currentUri == BibleContentProvider.getInstance().booksNewUri) {
				tabOne.performClick();
			}
			break;
		case "prev":
			if (currentUri == BibleContentProvider.getInstance().booksUri) {
				tabThree.performClick();
			} else if (currentUri == BibleContentProvider.getInstance().booksOldUri) {
				tabOne.performClick();
			} else if (currentUri == BibleContentProvider.getInstance().booksNewUri) {
				tabTwo.performClick();
			}
			break;
		}
	}

	/**
	 * Selects a position in the grid and scrolls to it after a set amount of
	 * time
	 */
	public void scrollToPosition(final GridView grid, final int position) {
		// The 500 ms delay gives the loader time to fill the grid before scrolling. Position is
		// treated as 1-based: position 5 selects item 4 and scrolls so that item 3 sits at the
		// top, over 120 ms. Position 0 or below does nothing.
		if (grid != null) {
			scrollRunnable = new Runnable() {
				@Override
				public void run() {
					if (position > 0) {
						grid.setSelection(position - 1);
						grid.smoothScrollToPositionFromTop(position - 2, 0, 120);
					}
				}
			};
			grid.postDelayed(scrollRunnable, 500);
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Null or already closed cursors are ignored, so the adapter keeps its current data.
		if (data != null && !data.isClosed()) {
			bookAdapter.swapCursor(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// swapCursor hands back the old cursor without closing it, so it is closed here once the
		// loader's data is no longer valid.
		if (this.bookAdapter != null) {
			Cursor cursor = this.bookAdapter.swapCursor(null);
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so back never closes the screen by itself. A fresh
		// dialog is built on every press, and only its buttons can end the app.
		exitDialog = new Dialog(this, R.style.popupRationaleStyle);
		// It must be requested before setContentView.
		exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		exitDialog.setCancelable(true);
		LinearLayout buttonLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.knowin_solomo, null);
		final Button yesButton = buttonLayout.findViewById(R.id.yes);
		Button moreButton = buttonLayout.findViewById(R.id.more);
		Button noButton = buttonLayout.findViewById(R.id.no);
		ImageView exitIcon = buttonLayout.findViewById(R.id.hleatherNaamah);
		exitDialog.setContentView(buttonLayout);
		// The dialog is shown only while the activity is not finishing.
		if (activity != null && !activity.isFinishing()) {
			exitDialog.show();
		}

		yesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exitDialog.dismiss();
				exitDialog.cancel();
				// The state is saved before finishAffinity, which finishes this activity and the
				// ones below it that share its affinity.
				appHelper.saveState(getApplicationContext(), false);
				finishAffinity();
			}
		});
		moreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exitDialog.dismiss();
				exitDialog.cancel();
				if (analytics != null) {
					analytics.logEvent(context, "Exit menu", "Button", "More");
				}
				// Opens the link held in string resource jaaronPriests, then ends the app the same
				// way as the yes button.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(getString(R.string.jaaronPriests)));
				startActivity(intent);
				appHelper.saveState(getApplicationContext(), false);
				finishAffinity();
			}
		});
		noButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exitDialog.dismiss();
			}
		});

		exitIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (exitDialog != null) {
					exitDialog.dismiss();
				}
			}
		});
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.people_wilder);
		activity = this;
		appHelper.styleWindow(context, getWindow());
		tabOne = findViewById(R.id.nwithsJezreel);
		tabTwo = findViewById(R.id.gchasedGcovd);
		tabThree = findViewById(R.id.kfettersBeriah);
		// This must run before selectTab, whose scroll offsets depend on maxBookCount. A
		// non-numeric resource would throw NumberFormatException here.
		maxBookCount = Integer.parseInt(context.getString(R.string.dvizrAnothe));
		LinearLayout tabLayout = findViewById(R.id.pgatherComma);
		if (maxBookCount < 30) {
			tabLayout.setVisibility(View.GONE);
		}
		SharedPreferences deviceSettings = PreferenceManager.getDefaultSharedPreferences(this);
		// Most settings come from the inherited prefs, while verTime and the permission flags live
		// in the default shared preferences.
		CouragObtain.textMode = prefs.getString("xdividePerizzi", "DEFAULT");
		fontSize = prefs.getInt("fontSize",
				Integer.parseInt(context.getString(R.string.hwherewiGloriou)));
		lastBookIndex = prefs.getInt("lastBook", 0);
		String verTab = prefs.getString("lastTab", "nwithsJezreel");
		int numRun = prefs.getInt("numRun", 0);
		int isAlarm = prefs.getInt("isAlarm", 0);
		themeMode = prefs.getInt("modType", 1);
		String startTime = deviceSettings.getString("verTime", appHelper.defaultTime());
		extraData = prefs.getString("ExtraData", "");
		int shownRateNow = prefs.getInt("rateMeNow", 0);
		int shownToolNote = prefs.getInt("rateMeTool", 0);
		boolean hasLocAccess = EasyPermissions.hasPermissions(activity.getApplicationContext(),
				Manifest.permission.ACCESS_COARSE_LOCATION);
		boolean hasPhoneAccess = EasyPermissions.hasPermissions(activity.getApplicationContext(),
				Manifest.permission.READ_PHONE_STATE);
		// Settings.canDrawOverlays exists only from API 23. The && short-circuit skips that call
		// on older devices and stores false there.
		boolean SDK23 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
		boolean CanDrawOverlays = SDK23 && (Settings.canDrawOverlays(context));
		deviceSettings.edit().putBoolean("pref_perm_location", hasLocAccess).apply();
		deviceSettings.edit().putBoolean("pref_perm_state", hasPhoneAccess).apply();
		deviceSettings.edit().putBoolean("pref_perm_overlay", CanDrawOverlays).apply();
		// With readAgain set to false, the defaults from R.xml.pref are applied only if they have
		// not been applied before.
		PreferenceManager.setDefaultValues(this, R.xml.pref, false);
		prefsEditor = prefs.edit();
		androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(themeMode);
		Bundle extras = getIntent().getExtras();
		if (extras != null && !extras.isEmpty()) {
			refSource = extras.getString("Ref");
		}
		if (refSource == null || refSource.isEmpty()) {
			refSource = "nulo";
		}
		// Set helper libraries
		appHelper.initAds(context.getApplicationContext());
		appHelper.initServices(context.getApplicationContext());

		if (analytics != null) {
			analytics.logScreen(this, "Home");
		}
		// Count runs started from the splash or intro screen
		if ((refSource.equals("Splash") || refSource.equals("IntroActivity")) && savedInstanceState == null) {
			numRun++;
			prefs.edit().putInt("numRun", numRun).apply();
			new bible.database.AsyncImageSaver(this).execute();
			// If no alarm is set yet, schedule it
			if (isAlarm == 0 && getResources().getString(R.string.gnettlesBeelz).equals("1")) {
				// verTime must look like "H:M". A value without a colon throws when index 1 is
				// read. Parsing and rejoining drops leading zeros, so "07:05" becomes "7:5".
				String[] stringTime = startTime.split(":");
				int minute = Integer.parseInt(stringTime[1]);
				int hour = Integer.parseInt(stringTime[0]);
				String pickedTime = hour + ":" + minute;
				appHelper.scheduleAlarm(1, pickedTime, context, "day", "blowinobey.DoingPhilip", 1, "verTime");
				// isAlarm is set to 1 after scheduling, so later starts skip this block.
				prefs.edit().putInt("isAlarm", 1).apply();
			}
			// Show tooltip dialog
			if (shownToolNote == 0 && numRun >= 2) {
				// Runs 2, 4, 6 and so on build the tooltip dialog, while shownToolNote is still 0.
				if (numRun % 2 == 0) {
					toolDialog = appHelper.buildDialog(context, "tool");
				}
			}
			// Show Promo dialog if conditions match
			if (shownRateNow == 0) {
				// The promo is offered only on these eleven run counts, and only when the rate
				// flag is 0, the eligibility check passes and analytics exists.
				if (numRun == 3 || numRun == 5 || numRun == 7 || numRun == 11 || numRun == 15 || numRun == 19
						|| numRun == 23 || numRun == 27 || numRun == 33 || numRun == 39 || numRun == 45) {
					if (appHelper.isEligible(context)) {
						if (refSource != null) {
							if (analytics != null) {
								promoDialog = appHelper.createDialog(context, this);
							}
						}
					}
				}
			}
		}
		// Custom action bar title
		final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			// A custom view replaces the built-in title. titleView is assigned only when an action
			// bar exists.
			View actionBarLayout = inflater.inflate(R.layout.stretc_voice, null);
			titleView = actionBarLayout.findViewById(R.id.oiniquSeven);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setCustomView(actionBarLayout);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setElevation(0.0F);
			titleView.setText(getResources().getString(R.string.tcomprAileth));
		}
		bookGrid = findViewById(R.id.gshoutDabfp);
		bookGrid.setTextFilterEnabled(true);
		bookGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		// selectTab sets currentUri before initLoader, because onCreateLoader reads that field to
		// choose the query Uri.
		selectTab(verTab, bookGrid);
		LoaderManager.getInstance(activity).initLoader(112, null, this);
		// FLAG_REGISTER_CONTENT_OBSERVER makes the adapter observe content changes on the cursor
		// it is given.
		bookAdapter = new CursorGridAdapter(context, R.layout.brother_bedst, null, columnNames, viewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {};
		bookGrid.setAdapter(bookAdapter);

		// Tabs listeners
		tabOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				appHelper.flashView(bookGrid, 1000);
				// Each tab listener follows the same order: save the tab, let selectTab change
				// currentUri, then restart loader 112 so it queries the new Uri.
				prefsEditor.putString("lastTab", "nwithsJezreel").apply();
				selectTab("nwithsJezreel", bookGrid);
				LoaderManager.getInstance(activity).restartLoader(112, null, EviquWickedl.this);
			}
		});
		tabTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				appHelper.flashView(bookGrid, 1000);
				prefsEditor.putString("lastTab", "gchasedGcovd").apply();
				selectTab("gchasedGcovd", bookGrid);
				LoaderManager.getInstance(activity).restartLoader(112, null, EviquWickedl.this);
			}
		});
		tabThree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				appHelper.flashView(bookGrid, 1000);
				prefsEditor.putString("lastTab", "kfettersBeriah").apply();
				selectTab("kfettersBeriah", bookGrid);
				LoaderManager.getInstance(activity).restartLoader(112, null, EviquWickedl.this);
			}
		});

		// Open the chapters of the clicked book
		bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				selectedBookView = row.findViewById(R.id.owalketFulfi);
				String bookName = selectedBookView.getText().toString();
				// The row id from the cursor, not the grid position, identifies the book. It is
				// saved as lastBook and sent as the "Book" extra.
				int bookPosition = (int) id;
				prefsEditor.putInt("lastBook", bookPosition);
				prefsEditor.apply();
				row.setSelected(true);
				Intent chaptersIntent = new Intent(EviquWickedl.this, ChaptersActivity.class);
				chaptersIntent.putExtra("Book", bookPosition);
				chaptersIntent.putExtra("BookName", bookName);
				startActivity(chaptersIntent);
			}
		});

		// Show the promo dialog when the title is clicked
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (analytics != null) {
					analytics.logEvent(context, "Home title", "Click", "Play");
					promoDialog = appHelper.createDialog(context, EviquWickedl.this);
				}
			}
		});

		// Swipe to change tab
		bookGrid.setOnTouchListener(new SwipeTouchListener(this) {
			@Override
			public void onSwipeRight() {
				switchTab("prev");
			}

			@Override
			public void onSwipeLeft() {
				switchTab("next");
			}
		});

		// Track the session
		appHelper.trackSession(CouragObtain.getInstance());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuCompat.setGroupDividerEnabled(menu, true);
		getMenuInflater().inflate(R.menu.methuse_branche, menu);
		MenuItem nightItem = menu.findItem(R.id.menu_night);
		MenuItem storeItem = menu.findItem(R.id.menu_store);
		MenuItem videoItem = menu.findItem(R.id.menu_video);
		// The store and video items stay visible only while their "str" and "vid" flags are
		// enabled.
		if (!appHelper.isEnabled(context, "str")) {
			storeItem.setVisible(false);
		}
		if (!appHelper.isEnabled(context, "vid")) {
			videoItem.setVisible(false);
		}
		// In night mode (2), the night item gets a different title.
		if (themeMode == 2) {
			nightItem.setTitle(getResources().getString(R.string.lcandlesStocks));
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		appHelper.setActive(false, this);
		extraData = null;
		// The adapter is detached from the grid first, then given a null cursor. swapCursor does
		// not close the old one.
		if (bookGrid != null) {
			bookGrid.setAdapter(null);
		}
		if (bookAdapter != null) {
			bookAdapter.swapCursor(null);
		}
		if (adapterListener != null) {
			adapterListener = null;
		}
		if (exitDialog != null) {
			exitDialog.dismiss();
			exitDialog.cancel();
		}
		if (promoDialog != null) {
			promoDialog.dismiss();
			promoDialog.cancel();
		}
		if (toolDialog != null) {
			toolDialog.dismiss();
			toolDialog.cancel();
		}
		// Removing the pending runnable stops a delayed scroll from touching the grid after
		// destroy.
		if (bookGrid != null) {
			if (scrollRunnable != null) {
				bookGrid.removeCallbacks(scrollRunnable);
			}
		}
		// A pending ExtraData request in the "BiblePreferences" file is cleared so that it does
		// not fire on a later start.
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("BiblePreferences", MODE_MULTI_PROCESS);
		prefs.edit().putString("ExtraData", "").apply();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Branches that end in return true handle the item themselves. All others set
		// optionsIntent and fall through to startActivity at the end.
		Intent optionsIntent = null;
		int id = item.getItemId();
		if (id == R.id.menu_fav) {
			// Show bookmarks
			if (analytics != null) {
				analytics.logEvent(context, "Home menu", "Click", "Favorites");
			}
			optionsIntent = new Intent(this, ZidonHeshbo.class);
		} else if (id == R.id.menu_notes) {
			// Show notes
			if (analytics != null) {
				analytics.logEvent(context, "Home menu", "Click", "Notes");
			}
			optionsIntent = new Intent(this, AfterPresent.class);
		} else if (id == R.id.menu_high) {
			// Show highlighted
			if (analytics != null) {
				analytics.logEvent(context, "Home menu", "Click", "Marked");
			}
			optionsIntent = new Intent(this, HighlightsActivity.class);
		} else if (id == R.id.menu_daily) {
			// Show daily verse
			if (analytics != null) {
				analytics.logEvent(context, "Chapter menu", "Click", "Daily");
			}
			optionsIntent = new Intent(this, RedeemeAccord.class);
			// Index 6 of the daily list is skipped. If the list is empty, the screen opens without
			// any verse extras. A non-numeric entry at 0, 2, 4, 5 or 7 throws
			// NumberFormatException.
			ArrayList<String> daily = appHelper.getDailyVerse(context);
			if (daily.size() > 0) {
				int dailyChapQuant = Integer.parseInt(daily.get(0));
				String dailyVerseText = daily.get(1);
				int dailybId = Integer.parseInt(daily.get(2));
				String dailyBookName = daily.get(3);
				int dailyClickedVerse = Integer.parseInt(daily.get(4));
				int dailyclickedChap = Integer.parseInt(daily.get(5));
				int dailyimgBg = Integer.parseInt(daily.get(7));

				optionsIntent.putExtra("ChapQuant", dailyChapQuant);
				optionsIntent.putExtra("v_text", dailyVerseText);
				optionsIntent.putExtra("b_name", dailyBookName);
				optionsIntent.putExtra("v_number", dailyClickedVerse);
				optionsIntent.putExtra("c_number", dailyclickedChap);
				optionsIntent.putExtra("b_id", dailybId);
				optionsIntent.putExtra("imgBg", dailyimgBg);
				optionsIntent.putExtra("from", "daily");
			}
		} else if (id == R.id.menu_random) {
			// Show random verse
			if (analytics != null) {
				analytics.logEvent(context, "Chapter menu", "Click", "Random");
			}
			optionsIntent = new Intent(this, RedeemeAccord.class);
		} else if (id == R.id.menu_night) {
			// Change theme
			if (analytics != null) {
				analytics.logEvent(context, "Home menu", "Click", "Night");
			}
			// Any mode other than 1 switches to day mode (1). Only mode 1 switches to night mode
			// (2). The choice is saved, then recreate applies it.
			if (themeMode == 2 || themeMode != 1) {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
				themeMode = 1;
			} else {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
				themeMode = 2;
			}
			prefs.edit().putInt("modType", themeMode).apply();
			if (activity != null && !activity.isFinishing()) {
				activity.recreate();
			}
			return true;
		} else if (id == R.id.menu_rateus) {
			// Rate us
			if (analytics != null) {
				analytics.logEvent(context, "Home menu", "Click", "Rate Us");
			}
			appHelper.openRateDialog(context);
			return true;
		} else if (id == R.id.menu_more) {
			// More apps
			if (analytics != null) {
				analytics.logEvent(context, "Home menu", "Click", "More apps");
			}
			optionsIntent = new Intent(Intent.ACTION_VIEW);
			optionsIntent.setData(Uri.parse(getResources().getString(R.string.jaaronPriests)));
		} else if (id == R.id.menu_feedback) {
			// Send feedback
			if (analytics != null) {
				analytics.logEvent(context, "Home menu", "Click", "Feedback");
			}
			// The message/rfc822 type narrows the chooser to email apps. The subject is a resource
			// string followed by the package name.
			Intent feedbackIntent = new Intent(Intent.ACTION_SEND);
			feedbackIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { getResources().getString(R.string.zbexyhHorsem) });
			feedbackIntent
					.putExtra(
							Intent.EXTRA_SUBJECT, getResources().getString(R.string.ubethleGodspee) + ": "
									+ getPackageName());
			feedbackIntent.setType("message/rfc822");
			optionsIntent = Intent.createChooser(
					feedbackIntent, getResources().getString(R.string.kremalGlorif));
		} else if (id == R.id.menu_settings) {
			// Show settings
			if (analytics != null) {
				analytics.logEvent(context, "Home menu", "Click", "Settings");
			}
			optionsIntent = new Intent(this, SettingsActivity.class);
		} else if (id == R.id.menu_ads) {
			// Remove ads
			if (analytics != null) {
				analytics.logEvent(context, "Home menu", "Click", "Remove ads");
			}
			if (getResources().getString(R.string.wsavorGazings).equals("")
					|| getResources().getString(R.string.esilenceFlame).equals("")) {
				return true;
			}
			optionsIntent = new Intent(this, BelievSpoke.class);
		} else if (id == R.id.menu_share) {
			// Share app
			if (analytics != null) {
				analytics.logEvent(context, "Home menu", "Click", "Share app");
			}
			optionsIntent = new Intent();
			optionsIntent.setAction(Intent.ACTION_SEND);
			optionsIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.gmezahaJericho));
			// The shared text is a resource string followed by a Play Store link built from this
			// app's package name.
			optionsIntent.putExtra(
					Intent.EXTRA_TEXT,
					getResources().getString(R.string.vcrsvEgyptia)
							+ "\n https://play.google.com/store/apps/details?id=" + this.getApplicationContext().getPackageName());
			optionsIntent.setType("text/plain");
			optionsIntent = Intent.createChooser(
					optionsIntent, getResources().getString(R.string.vobedienMidst));
		} else if (id == R.id.menu_store) {
			// Show store
			if (analytics != null) {
				analytics.logEvent(context, "Home menu", "Click", "Store");
			}
			appHelper.openStore(context, "str");
			return true;
		} else if (id == R.id.menu_video) {
			if (analytics != null) {
				analytics.logEvent(context, "Home menu", "Click", "Video");
			}
			appHelper.openStore(context, "vid");
			return true;
		} else {
			return true;
		}
		startActivity(optionsIntent);
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Remove scrolling on view pause
		if (bookGrid != null) {
			if (scrollRunnable != null) {
				bookGrid.removeCallbacks(scrollRunnable);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (appHelper.isBlocked(this)) {
			finish();
		}
		// Set font size
		appHelper.applyFontScale(this, getResources().getConfiguration(), 1 + fontSize / 10f);
		Intent nextIntent = null;
		if (extraData != null) {
			if (!extraData.equals("")) {
				// Only these five values start a screen. Any other value leaves nextIntent null,
				// so extraData and the stored preference are kept.
				switch (extraData) {
				case "Daily":
					nextIntent = new Intent(context, RedeemeAccord.class);
					ArrayList<String> daily = appHelper.getDailyVerse(context);
					if (daily.size() > 0) {
						int dailyChapQuant = Integer.parseInt(daily.get(0));
						String dailyVerseText = daily.get(1);
						int dailybId = Integer.parseInt(daily.get(2));
						String dailyBookName = daily.get(3);
						int dailyClickedVerse = Integer.parseInt(daily.get(4));
						int dailyclickedChap = Integer.parseInt(daily.get(5));
						int dailyimgBg = Integer.parseInt(daily.get(7));

						nextIntent.putExtra("ChapQuant", dailyChapQuant);
						nextIntent.putExtra("v_text", dailyVerseText);
						nextIntent.putExtra("b_name", dailyBookName);
						nextIntent.putExtra("v_number", dailyClickedVerse);
						nextIntent.putExtra("c_number", dailyclickedChap);
						nextIntent.putExtra("b_id", dailybId);
						nextIntent.putExtra("imgBg", dailyimgBg);
						nextIntent.putExtra("from", "daily");
					}
					break;
				case "Random":
					nextIntent = new Intent(context, RedeemeAccord.class);
					break;
				case "Favorites":
					nextIntent = new Intent(context, ZidonHeshbo.class);
					break;
				case "Settings":
					nextIntent = new Intent(context, SettingsActivity.class);
					break;
				case "Notes":
					nextIntent = new Intent(context, AfterPresent.class);
					break;
				}
				if (nextIntent != null) {
					// Both the field and the stored value are cleared before starting, so the
					// request runs once.
					extraData = null;
					prefs.edit().putString("ExtraData", "").apply();
					nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(nextIntent);
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// This blocked check repeats the one in onResume, so a blocked user is sent away as soon
		// as the screen becomes visible.
		if (appHelper.isBlocked(this)) {
			finish();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// If no tab has set currentUri, the loader falls back to the all-books Uri. The
		// CursorLoader asks for every column, with no filter and the provider's default order.
		if (currentUri == null) {
			currentUri = BibleContentProvider.getInstance().booksUri;
		}
		return new CursorLoader(activity, currentUri, null, null, null, null);
	}
}
