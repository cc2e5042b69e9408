/*
 * Shows a list of verse rows loaded from the provider's highlights URI and lets the user act on
 * each one. A CursorLoader with id 112 runs the query, and onLoadFinished hands the cursor to an
 * anonymous VerseCursorAdapter. The adapter's getView colours each row by its "mark" column, adds
 * compare text and footnotes from the database, and wires the row, menu and share buttons.
 * Context-menu actions (favourite, unmark, share, note, copy, image) key on the row id, and any
 * action that changes data restarts loader 112 so the list refreshes. currentCursor and viewHolder
 * are shared between getView and the menu handlers, and onDestroy releases them.
 */
package study.bible.free.app.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;

import com.facebook.share.model.ShareLinkContent;

import adapters.VerseCursorAdapter;
import notes.NoteManager;
import study.bible.free.app.BaseActivity;
import study.bible.free.app.CouragObtain;
import study.bible.free.app.EviquWickedl;
import study.bible.free.app.greekbulwar.BibleContentProvider;
import study.bible.free.app.greekbulwar.SettingsActivity;

public class HighlightsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * A single URI serves both the loader query and the notifyChange that follows an unmark.
	 */
	private final Uri highlightsUri = BibleContentProvider.getInstance().highlightsUri;
	private RelativeLayout progressLayout;
	/**
	 * Holds the holder of whichever row getView bound last; onDestroy clears it.
	 */
	private VerseCursorAdapter.VerseViewHolder viewHolder;
	/**
	 * Set once a note is opened, so onDestroy calls NoteManager.release only when there is
	 * something to release.
	 */
	private boolean noteOpened;
	/**
	 * Points at the adapter's cursor and is refreshed in getView and onContextItemSelected;
	 * onDestroy closes it.
	 */
	private Cursor currentCursor;
	private VerseCursorAdapter adapter;
	private androidx.appcompat.app.AppCompatActivity activity;
	private TextView titleView;
	private ListView verse;
	/**
	 * Background of unmarked rows; onCreateContextMenu compares a row's colour against it to
	 * choose the mark item's title.
	 */
	private int backgroundColor;
	private ViewGroup rt;
	/**
	 * Font size step read from prefs in onCreate and turned into a scale in onResume.
	 */
	private int text_size;
	/**
	 * List position from the "Ver" extra; 0 means no scroll is requested.
	 */
	private int getvid;
	/**
	 * Paired by index with viewIDs and passed together to the adapter constructor.
	 */
	String[] columnString = { "texto", "numero", "capitulo" };
	int[] viewIDs = { study.bible.free.app.R.id.kbreastsAlmight, study.bible.free.app.R.id.fsavedDestroy, study.bible.free.app.R.id.nhorsemeSojou };

	@Override
	public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {
		// The overlay is hidden even when the cursor is null or closed, so the screen never stays
		// stuck behind it.
		progressLayout.setVisibility(View.INVISIBLE);
		if (cursor != null) {
			if (!cursor.isClosed()) {
				// The posted scroll to "Ver" may run before the first cursor comes: scroll again then.
				boolean first = adapter.getCursor() == null;
				adapter.swapCursor(cursor);
				// The position counts the header view, because it is passed straight to the
				// ListView.
				if (first && getvid != 0) verse.setSelection(getvid);

				// Empty results leave only the header, so a long message tells the user that the
				// list is empty.
				if (cursor.getCount() == 0) {
					helper.showMessage(
							ctx, rt,
							String.valueOf(getResources().getText(study.bible.free.app.R.string.thanginAuix)), "LONG", 0);
				}
			}
		}
	}

	@Override
	public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
		if (adapter != null) {
			// swapCursor hands back the previous cursor without closing it, so it is closed here.
			Cursor lastCursor = adapter.swapCursor(null);
			if (lastCursor != null)
				lastCursor.close();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int idx = info.position;
		currentCursor = adapter.getCursor();
		// The header view added in onCreate takes list position 0, so cursor rows sit one position
		// lower; position 3 maps to cursor row 2.
		currentCursor.moveToPosition(idx - 1);
		if (currentCursor.getCount() == 0 || currentCursor == null)
			return super.onContextItemSelected(item);

		LinearLayout list = (LinearLayout) info.targetView;
		// The holder is read from the row's tag, so every field below comes from the texts getView
		// displayed, not from the cursor.
		VerseCursorAdapter.VerseViewHolder vh = (VerseCursorAdapter.VerseViewHolder) list.getTag();

		TextView tvVerse = vh.verseNumber;
		TextView tvText = vh.verseText;
		TextView tvCompare = vh.comment;
		TextView tvNote = vh.note;
		TextView tvChapter = vh.chapter;
		TextView tvBook = vh.bookName;

		// The adapter's row id is the database key used by the favourite, note and mark actions.
		String _id = String.valueOf(info.id);
		String vs = String.valueOf(tvVerse.getText());
		// getView shows the chapter as "N:", so the colon is stripped to get the bare number back;
		// "3:" becomes "3".
		String ch = String.valueOf(tvChapter.getText()).replace(":", "");
		String vtxt = String.valueOf(tvText.getText());
		String bn = String.valueOf(tvBook.getText());
		String _text = String.valueOf(tvCompare.getText());
		String note = String.valueOf(tvNote.getText());
		// All three share texts are built before the action is known, though each branch uses at
		// most one.
		String shareTxt_vbv = helper.buildShareText(ctx, "FB", bn, ch, vs, vtxt);
		String link_text = helper.buildShareText(ctx, "Other", bn, ch, vs, vtxt);
		String shareTxt = helper.buildShareText(ctx, "WA", bn, ch, vs, vtxt);

		int itemId = item.getItemId();
		if (itemId == study.bible.free.app.R.id.fav) {
			// toggleBis reports the new state, and that result picks which message to show; the
			// loader restart then redraws the row.
			if (db.toggleBis(_id)) {
				helper.showMessage(ctx, rt, String.valueOf(getResources().getText(study.bible.free.app.R.string.gufckOkyiw)), "SHORT", 1);
			} else {
				helper.showMessage(ctx, rt, String.valueOf(getResources().getText(study.bible.free.app.R.string.eswvghSeeket)), "SHORT", 1);
			}
			LoaderManager.getInstance(activity).restartLoader(112, null, this);
			return true;

		} else if (itemId == study.bible.free.app.R.id.share) {
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(study.bible.free.app.R.string.vtyrusCreatu));
			shareIntent.putExtra(Intent.EXTRA_TEXT, link_text);
			shareIntent.setType("text/plain");
			startActivity(Intent.createChooser(
					shareIntent,
					getResources().getString(study.bible.free.app.R.string.uwhosoevRememb)));
			return true;

		} else if (itemId == study.bible.free.app.R.id.whats) {
			// When WhatsApp is missing nothing happens, and the item still counts as handled; a
			// missing activity is caught and ignored.
			if (helper.isWhatsAppInstalled(ctx)) {
				try {
					if (analytics != null) {
						analytics.logEvent(ctx, "Chapter", "Menu", "Whatsapp");
					}
					Intent whatsappIntent = new Intent();
					whatsappIntent.setAction(Intent.ACTION_SEND);
					whatsappIntent.setPackage("com.whatsapp");
					whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareTxt);
					whatsappIntent.setType("text/plain");
					startActivity(whatsappIntent);

				} catch (android.content.ActivityNotFoundException ex) {
				}
			}
			return true;

		} else if (itemId == study.bible.free.app.R.id.face) {
			if (analytics != null) {
				analytics.logEvent(ctx, "Chapter", "Menu", "Facebook");
			}
			// The quote carries the verse, and the link points to this package's store page with a
			// referrer query.
			ShareLinkContent content = new ShareLinkContent.Builder().setQuote(shareTxt_vbv)
					.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
							+ getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"
							+ getPackageName())).build();
			com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(this);
			shareDialog.show(content);
			return true;

		} else if (itemId == study.bible.free.app.R.id.note) {
			// Mode 3 is passed through to NoteManager unchanged.
			NoteManager.instance.openNote(ctx, Integer.parseInt(_id), 3);
			noteOpened = true;
			return true;

		} else if (itemId == study.bible.free.app.R.id.copy) {
			android.content.ClipboardManager clipboard1 = (android.content.ClipboardManager) this
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard1 != null) {
				android.content.ClipData clip1 = android.content.ClipData
						.newPlainText(
								getResources().getText(study.bible.free.app.R.string.app_name),
								link_text);

				clipboard1.setPrimaryClip(clip1);
				helper.showMessage(ctx, rt, String.valueOf(getResources().getText(study.bible.free.app.R.string.vbenjaUnleav)), "SHORT", 0);
			}
			return true;

		} else if (itemId == study.bible.free.app.R.id.copycom) {
			// An empty compare text copies nothing, but the item is still consumed.
			if (!_text.equals("")) {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) this
						.getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboard != null) {
					android.content.ClipData clip = android.content.ClipData
							.newPlainText(
									getResources().getText(study.bible.free.app.R.string.app_name),
									_text);

					clipboard.setPrimaryClip(clip);
					helper.showMessage(ctx, rt, String.valueOf(getResources().getText(study.bible.free.app.R.string.vbenjaUnleav)), "SHORT", 0);
				}
			}
			return true;

		} else if (itemId == 7777) {
			// Item added in onCreateContextMenu; copies the verse footnote
			android.content.ClipboardManager clipboard2 = (android.content.ClipboardManager) this
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard2 != null) {
				android.content.ClipData clip2 = android.content.ClipData
						.newPlainText(
								getResources().getText(study.bible.free.app.R.string.app_name),
								note);

				clipboard2.setPrimaryClip(clip2);
				helper.showMessage(ctx, rt, String.valueOf(getResources().getText(study.bible.free.app.R.string.vbenjaUnleav)), "SHORT", 0);
			}
			return true;

		} else if (itemId == study.bible.free.app.R.id.mark) {
			// Setting the mark to 0 clears it; notifyChange alerts observers of the URI, and the
			// restart reloads this list.
			db.setVerseMarked(_id, 0);
			helper.showMessage(ctx, rt, String.valueOf(getResources().getText(study.bible.free.app.R.string.kwjsdyDigged)), "SHORT", 0);
			ctx.getContentResolver().notifyChange(
					highlightsUri, null);
			LoaderManager.getInstance(activity).restartLoader(112, null, this);
			return true;

		} else if (itemId == study.bible.free.app.R.id.share_as_img) {
			if (analytics != null) {
				analytics.logEvent(ctx, "Chapter", "Menu", "Share with img");
			}
			// currentCursor was moved to this row above, so "libro" gives the tapped verse's book
			// id.
			int bookId = Integer
					.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));
			Intent imageIntent;
			imageIntent = new Intent(ctx, study.bible.free.app.mortgagduvg.RedeemeAccord.class);
			imageIntent.putExtra("ChapQuant", db.getChapterCount(bookId));
			imageIntent.putExtra("v_text", vtxt);
			imageIntent.putExtra("b_name", bn);
			// vs and ch come from the displayed texts, so parsing needs ch with its colon already
			// stripped.
			imageIntent.putExtra("v_number", Integer.parseInt(vs));
			imageIntent.putExtra("c_number", Integer.parseInt(ch));
			imageIntent.putExtra("b_id", bookId);
			imageIntent.putExtra("imgBg", helper.getBackgroundId(ctx));
			imageIntent.putExtra("ref", "Verses");
			imageIntent.putExtra("from", "verse");
			// A time-based action makes each launch intent differ from earlier ones.
			imageIntent.setAction(Long.toString(System.currentTimeMillis()));
			startActivity(imageIntent);

			return true;

		} else {
			return super.onContextItemSelected(item);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(study.bible.free.app.R.layout.troub_persec);

		activity = this;
		// The shared helper styles the window before the action bar is configured.
		helper.styleWindow(ctx, getWindow());
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			LayoutInflater inflator = LayoutInflater.from(this);
			// A custom view replaces the default title, and titleView inside it gets the screen
			// title later.
			View v = inflator.inflate(study.bible.free.app.R.layout.stretc_voice, null);
			titleView = v.findViewById(study.bible.free.app.R.id.oiniquSeven);

			actionBar.setCustomView(v);
			actionBar.setDisplayShowCustomEnabled(true);
		}

		// Resets a static counter shared through CouragObtain.
		CouragObtain.counter = 0;
		if (analytics != null) {
			analytics.logScreen(this, "Highlighted");
		}

		titleView.setText(getResources().getString(study.bible.free.app.R.string.pflocksOjagk));
		// The default font step comes from a string resource parsed as an int.
		text_size = prefs.getInt("fontSize", Integer.parseInt(ctx.getString(study.bible.free.app.R.string.hwherewiGloriou)));
		// Stored statically, because getView reads it on every bind when formatting verse text.
		CouragObtain.textMode = prefs.getString("xdividePerizzi", "DEFAULT");
		// forceLoad starts the query at once instead of waiting for the loader to decide.
		LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

		backgroundColor = getResources().getColor(study.bible.free.app.R.color.knudpgLook);

		rt = findViewById(android.R.id.content);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// An intent without the extra leaves getvid at 0, so no scroll is posted.
			getvid = extras.getInt("Ver");
		}
		verse = findViewById(study.bible.free.app.R.id.kkilleAsunder);
		verse.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// A full-screen overlay in the list background colour hides the list until onLoadFinished
		// makes it invisible.
		progressLayout = new RelativeLayout(this);
		progressLayout.setBackgroundColor(getResources().getColor(study.bible.free.app.R.color.knudpgLook));
		ProgressBar pro = new ProgressBar(this, null,
				android.R.attr.progressBarStyleLarge);
		pro.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		pro.setIndeterminate(true);
		// The same spinner also acts as the list's empty view.
		verse.setEmptyView(pro);
		RelativeLayout.LayoutParams params_rl = new RelativeLayout.LayoutParams(
				100, 100);
		params_rl.addRule(RelativeLayout.CENTER_IN_PARENT);

		progressLayout.addView(pro, params_rl);

		rt.addView(progressLayout);
		TextView chapt_title = new TextView(this);
		chapt_title.setText(getResources().getString(
				study.bible.free.app.R.string.pflocksOjagk));
		chapt_title.setTextSize(34);
		chapt_title.setTextColor(getResources().getColor(
				study.bible.free.app.R.color.mtomorroHezekia));
		chapt_title.setPadding(helper.dpToPx(ctx, 15), helper.dpToPx(ctx, 15), 0, helper.dpToPx(ctx, 15));
		chapt_title.setGravity(Gravity.START);

		// A freshly created TextView has no layout params yet, so the else branch normally builds
		// AbsListView params for use as a list child.
		AbsListView.LayoutParams params_lv1 = (AbsListView.LayoutParams) chapt_title
				.getLayoutParams();
		if (params_lv1 != null) {
			params_lv1.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params_lv1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			params_lv1 = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		chapt_title.setLayoutParams(params_lv1);
		// A header that is not selectable; its presence shifts every cursor row down by one list
		// position.
		verse.addHeaderView(chapt_title, null, false);

		// Starts with no cursor, and onLoadFinished supplies one; FLAG_REGISTER_CONTENT_OBSERVER
		// makes the adapter watch its cursor for changes.
		adapter = new VerseCursorAdapter(this,
				study.bible.free.app.R.layout.excuse_crucif, null, columnString, viewIDs, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 1) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView positions the adapter's cursor on this row, so the column reads
				// below belong to it.
				View view = super.getView(position, convertView, parent);
				viewHolder = (VerseCursorAdapter.VerseViewHolder) view.getTag();
				currentCursor = getCursor();

				TextView tv_vt = viewHolder.verseText;
				TextView tv_vn = viewHolder.verseNumber;
				TextView tv_ch = viewHolder.chapter;
				TextView tv_bn = viewHolder.bookName;
				TextView tv_vn_nt = viewHolder.comment;
				TextView tv_tn = viewHolder.note;
				ImageView tv_menu = viewHolder.menuButton;
				ImageView tv_share = viewHolder.shareButton;

				// Chapter and verse are read before the chapter view is rewritten with its colon,
				// because parseInt would fail on "3:".
				final String chapter_no = tv_ch.getText().toString();
				final String vn_digit = tv_vn.getText().toString();
				final String v_text = helper.formatVerseText(tv_vt.getText().toString(), CouragObtain.textMode);
				String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
				String vers_style = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));
				final int c_n = Integer.parseInt(chapter_no);
				final int v_n = Integer.parseInt(vn_digit);
				final int b_id = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));
				// It keys the compare-text and footnote lookups.
				final int bookNumber = db.getBookNumber(b_id);
				final String b_name = db.getBookName(b_id);

				tv_vt.setText(Html.fromHtml(v_text));
				tv_bn.setText(b_name);
				tv_ch.setText(String.format("%s:", chapter_no));

				// "0" means unmarked; any other value is parsed to an int colour index, resolved
				// through getColorName and resolveColor.
				if (!mark.equals("0")) {
					view.setBackgroundColor(helper
							.resolveColor(ctx, helper
									.getColorName(Integer.parseInt(mark))));
					// With modType 2, marked rows also recolour icons and labels; otherwise only
					// the background changes.
					if (prefs.getInt("modType", 1) == 2) {
						tv_share.setColorFilter(ctx.getResources().getColor(
								study.bible.free.app.R.color.fthighAbomi));
						tv_menu.setColorFilter(ctx.getResources().getColor(
								study.bible.free.app.R.color.nclosedLeviti));
						tv_ch.setTextColor(ctx.getResources().getColor(
								study.bible.free.app.R.color.nclosedLeviti));
						tv_vn.setTextColor(ctx.getResources().getColor(
								study.bible.free.app.R.color.nclosedLeviti));
						tv_bn.setTextColor(ctx.getResources().getColor(
								study.bible.free.app.R.color.nclosedLeviti));
					}
				} else {
					// Recycled rows may have carried a marked style, so every colour is reset
					// here.
					view.setBackgroundColor(backgroundColor);
					tv_share.setColorFilter(ctx.getResources().getColor(
							study.bible.free.app.R.color.ybsnpBette));
					tv_menu.setColorFilter(ctx.getResources().getColor(
							study.bible.free.app.R.color.mtomorroHezekia));
					tv_ch.setTextColor(ctx.getResources().getColor(
							study.bible.free.app.R.color.fthighAbomi));
					tv_vn.setTextColor(ctx.getResources().getColor(
							study.bible.free.app.R.color.fthighAbomi));
					tv_bn.setTextColor(ctx.getResources().getColor(
							study.bible.free.app.R.color.fthighAbomi));
				}

				// A "bis" value of "1" renders the verse in italics.
				tv_vt.setTypeface(null, vers_style.equals("1") ? Typeface.ITALIC : Typeface.NORMAL);
				String ot_nt;

				// A string resource equal to "1" switches compare texts on; the database lookup
				// returning null hides the view.
				if (getResources().getString(study.bible.free.app.R.string.wperpetuSheph).equals(
						"1")) {
					if (((ot_nt = db.getComment(bookNumber,
							c_n, v_n)) != null)) {
						tv_vn_nt.setVisibility(View.VISIBLE);
						tv_vn_nt.setText(Html.fromHtml(ot_nt));
					} else {
						tv_vn_nt.setVisibility(View.GONE);
						// The text is cleared as well as hidden, because onCreateContextMenu reads
						// it to decide whether to offer the copy item.
						tv_vn_nt.setText("");
					}
				} else {
					tv_vn_nt.setVisibility(View.GONE);
					tv_vn_nt.setText("");
				}

				String footnote;
				// Cleared first so a recycled row never shows the previous verse's footnote.
				tv_tn.setText("");
				if (getResources().getString(study.bible.free.app.R.string.khazezoGross).equals("1")) {
					if ((footnote = db.getNote(bookNumber,
							c_n, v_n)) != null) {
						tv_tn.setVisibility(View.VISIBLE);
						// Only the part before the first pipe is shown; "a|b" displays "a", and
						// text without a pipe shows whole.
						tv_tn.setText(footnote.split("\\|")[0]);
					} else
						tv_tn.setVisibility(View.GONE);
				} else
					tv_tn.setVisibility(View.GONE);

				// Tapping the row opens the reader at this verse, passing the book's chapter count
				// from the database.
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View clicked) {
						helper.openReader(
								ctx, b_name, c_n, b_id, v_n, db.getChapterCount(b_id), 0);
					}
				});

				tv_menu.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the context menu registered on the list in onCreate, the same one
						// a long press shows.
						openContextMenu(v);
					}
				});

				tv_share.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Uses the row's own final values captured above rather than a cursor,
						// which may have moved on.
						String shareTxt_t = helper.buildShareText(ctx, "FB", b_name,
								chapter_no, vn_digit, v_text);
						if (analytics != null) {
							analytics.logEvent(ctx, "Verse",
									"Menu", "Facebook");
						}
						ShareLinkContent content = new ShareLinkContent.Builder().setQuote(shareTxt_t)
								.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
										+ getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"
										+ getPackageName())).build();
						com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(
								HighlightsActivity.this);
						shareDialog.show(content);
					}
				});

				return view;
			}
		};

		verse.setAdapter(adapter);
		// Long presses, and the menu button, reach onCreateContextMenu.
		registerForContextMenu(verse);
		verse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				view.setSelected(true);
				// Any tap reloads the list through loader 112.
				LoaderManager.getInstance(activity).restartLoader(112, null, HighlightsActivity.this);
			}
		});
		if (getvid != 0) {
			// Posted so the selection is applied after the list lays out; onLoadFinished repeats
			// it for the first cursor.
			verse.post(new Runnable() {
				@Override
				public void run() {
					verse.setSelection(getvid);
				}
			});
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();

		// The inflated items are then shown, hidden or retitled to match the row.
		inflater.inflate(study.bible.free.app.R.menu.misch_believe, menu);
		MenuItem favItem = menu.findItem(study.bible.free.app.R.id.fav);
		MenuItem markItem = menu.findItem(study.bible.free.app.R.id.mark);
		MenuItem whatsItem = menu.findItem(study.bible.free.app.R.id.whats);
		MenuItem noteItem = menu.findItem(study.bible.free.app.R.id.note);
		MenuItem compare = menu.findItem(study.bible.free.app.R.id.copycom);
		MenuItem listen = menu.findItem(study.bible.free.app.R.id.listen);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		LinearLayout list = (LinearLayout) info.targetView;
		VerseCursorAdapter.VerseViewHolder vh = (VerseCursorAdapter.VerseViewHolder) list.getTag();
		TextView tvCompare = vh.comment;
		TextView tvNote = vh.note;
		String _id = String.valueOf(info.id);
		final String com_text = String.valueOf(tvCompare.getText());
		final String mNote = String.valueOf(tvNote.getText());
		// The listen item is always hidden on this screen.
		listen.setVisible(false);

		// Compare copying is hidden when the compare feature is switched off, or when the row
		// shows no compare text or only a fixed resource text.
		if (getResources().getString(study.bible.free.app.R.string.wperpetuSheph).equals("0")) {
			compare.setVisible(false);
		}
		if (com_text.equals("")
				|| com_text.contentEquals(ctx.getResources().getText(
						study.bible.free.app.R.string.vbenjaUnleav))) {
			compare.setVisible(false);
		}

		int picked;
		// With footnotes on and a real footnote present, the note item is retitled and item 7777
		// is added at order 9 to copy the footnote.
		if (getResources().getString(study.bible.free.app.R.string.khazezoGross).equals("0")) {
			noteItem.setVisible(false);
		} else if (!mNote.equals("") && !mNote.contentEquals(ctx.getResources().getText(study.bible.free.app.R.string.ywidowhoOrdain))) {
			noteItem.setTitle(getResources().getText(study.bible.free.app.R.string.ndecreeDisguis));
			menu.add(Menu.NONE, 7777, 9, ctx.getResources().getText(
					study.bible.free.app.R.string.bthriceDistre));
		}

		whatsItem.setVisible(helper.isWhatsAppInstalled(ctx));

		// A verse already flagged by isBis gets the other favourite title.
		if (db.isBis(_id)) {
			favItem.setTitle(getResources().getText(study.bible.free.app.R.string.djnvtsMhuvp));
		}

		// getView always sets a plain colour, so the background is a ColorDrawable; matching
		// backgroundColor means the row is unmarked.
		picked = ((ColorDrawable) list.getBackground()).getColor();
		if (picked == backgroundColor) {
			markItem.setTitle(getResources().getText(study.bible.free.app.R.string.iafterwDetermi));
		} else {
			markItem.setTitle(getResources().getText(study.bible.free.app.R.string.fwhencShame));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuCompat.setGroupDividerEnabled(menu, true);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(study.bible.free.app.R.menu.saith_entered, menu);
		MenuItem highMenu = menu.findItem(study.bible.free.app.R.id.menu_high);
		MenuItem store = menu.findItem(study.bible.free.app.R.id.menu_store);
		MenuItem video = menu.findItem(study.bible.free.app.R.id.menu_video);

		// Store and video entries appear only when the helper reports those features enabled.
		if (!helper.isEnabled(ctx, "str"))
			store.setVisible(false);
		if (!helper.isEnabled(ctx, "vid"))
			video.setVisible(false);

		// This menu entry is always hidden here.
		highMenu.setVisible(false);
		return true; 
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Branches that launch a screen assign i and fall through to the shared startActivity at
		// the end; the rest return early.
		Intent i;
		if (item.getItemId() == study.bible.free.app.R.id.menu_fav) {
			if (analytics != null)
				analytics.logEvent(ctx, "High menu", "Click", "Favorites");
			i = new Intent(this, study.bible.free.app.mortgagduvg.ZidonHeshbo.class);
		} else if (item.getItemId() == study.bible.free.app.R.id.menu_notes) {
			if (analytics != null)
				analytics.logEvent(ctx, "High menu", "Click", "Notes");
			i = new Intent(this, study.bible.free.app.mortgagduvg.AfterPresent.class);
		} else if (item.getItemId() == study.bible.free.app.R.id.menu_feedback) {
			if (analytics != null)
				analytics.logEvent(ctx, "High menu", "Click", "Feedback");
			Intent send = new Intent(Intent.ACTION_SEND);
			send.putExtra(
					Intent.EXTRA_EMAIL,
					new String[] { getResources().getString(
							study.bible.free.app.R.string.zbexyhHorsem) });
			send.putExtra(
					Intent.EXTRA_SUBJECT,
					getResources().getString(study.bible.free.app.R.string.ubethleGodspee) + ": "
							+ getPackageName());
			send.setType("message/rfc822");
			i = Intent.createChooser(
					send,
					getResources().getString(study.bible.free.app.R.string.kremalGlorif));
		} else if (item.getItemId() == study.bible.free.app.R.id.menu_settings) {
			if (analytics != null)
				analytics.logEvent(ctx, "High menu", "Click", "Settings");
			i = new Intent(this, SettingsActivity.class);
		} else if (item.getItemId() == study.bible.free.app.R.id.menu_store) {
			if (analytics != null)
				analytics.logEvent(ctx, "High menu", "Click", "Store");
			helper.openStore(
					ctx, "str");
			return true;
		} else if (item.getItemId() == study.bible.free.app.R.id.menu_video) {
			if (analytics != null)
				analytics.logEvent(ctx, "High menu", "Click", "Video");
			helper.openStore(
					ctx, "vid");
			return true;
		} else if (item.getItemId() == study.bible.free.app.R.id.menu_ads) {
			if (analytics != null)
				analytics.logEvent(ctx, "High menu", "Click", "Remove ads");
			// If either of the two resource strings is empty, the item does nothing.
			if (ctx.getResources()
					.getString(study.bible.free.app.R.string.wsavorGazings).equals("") || ctx.getResources().getString(study.bible.free.app.R.string.esilenceFlame).equals("")) {
				return true;
			} else {
				i = new Intent(this, study.bible.free.app.mortgagduvg.BelievSpoke.class);
			}
		} else if (item.getItemId() == study.bible.free.app.R.id.menu_home) {
			if (analytics != null)
				analytics.logEvent(ctx, "High menu", "Click", "Home");
			i = new Intent(this, EviquWickedl.class);
		} else if (item.getItemId() == android.R.id.home) {
			// Up behaves like Back, and the item is still passed to the superclass.
			onBackPressed();
			return super.onOptionsItemSelected(item);
		} else {
			return super.onOptionsItemSelected(item);
		}
		startActivity(i);
		return true;

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Each font size step adds a tenth to the scale
		float scale = 1 + text_size / 10f;
		// With text_size 3 the scale is 1 + 3/10 = 1.3; with 0 it stays 1.0.
		helper.applyFontScale(
				this, getResources().getConfiguration(), scale);
		// Each resume clears the "ExtraData" preference.
		prefs.edit().putString("ExtraData", "").apply();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter is detached from its cursor before the cursor is closed, so it no longer
		// reads from it.
		if (adapter != null)
			adapter.swapCursor(null);
		if (currentCursor != null)
			currentCursor.close();
		if (verse != null)
			verse.setAdapter(null);
		if (viewHolder != null) {
			viewHolder = null;
		}
		// NoteManager is released only if this screen opened a note.
		if (noteOpened) {
			NoteManager.instance.release();
		}

	}

	@Override
	public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Every loader id gets the same query: all columns of the URI, with no selection and the
		// provider's default order.
		return new androidx.loader.content.CursorLoader(ctx, highlightsUri, null, null, null, null);
	}

}
