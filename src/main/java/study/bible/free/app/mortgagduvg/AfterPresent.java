/*
 * Lists the verses that come from the content provider's notes URI, loaded by a CursorLoader with
 * id 112 and bound by a VerseCursorAdapter. Each row is styled from its cursor row: a highlight
 * color, italics for the "bis" flag, and an optional comment and note. Tapping a row opens the
 * reader. The context menu and a bottom sheet mark, favor, annotate, share or copy a verse.
 * showVerseSheet hands the chosen verse to onBottomMenuClick through SharedPreferences keys.
 * Marking, favoriting, every bottom-sheet click and onNewIntent restart loader 112, so rows rebind
 * with fresh database values.
 */
package study.bible.free.app.mortgagduvg;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.core.view.MenuCompat;

import adapters.VerseCursorAdapter;

import com.facebook.share.model.ShareLinkContent;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.WeakReference;

import notes.NoteManager;
import study.bible.free.app.BaseActivity;
import study.bible.free.app.CouragObtain;
import study.bible.free.app.EviquWickedl;
import study.bible.free.app.R;
import study.bible.free.app.greekbulwar.SettingsActivity;
import study.bible.free.app.greekbulwar.BibleContentProvider;

/**
 * Receives the notes cursor through the loader callbacks below. preferences, appHelper,
 * bibleDatabase, analytics and context are used here but not declared in this class, so they are
 * inherited.
 */
public class AfterPresent extends BaseActivity implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Column names and view ids are passed together to the adapter and pair up by index, so
	 * "numero" feeds the second id and "capitulo" the third. getView later reads the verse and
	 * chapter numbers back from those views, so both arrays must keep the same length and order.
	 */
	String[] columnNames = { "texto", "numero","capitulo","notas","date" };
    int[] viewIds = { R.id.kbreastsAlmight,R.id.fsavedDestroy,R.id.nhorsemeSojou,R.id.sfulfilMenstr,R.id.xmayestMountai };
    
    /**
     * The content root. It hosts the loading overlay and is the anchor for every showMessage call.
     */
    private ViewGroup rootView;
    private BottomSheetDialog bottomSheet;

	private RelativeLayout loadingLayout;
	private ListView listView;

	/**
	 * Row color for an unmarked verse. onCreateContextMenu compares a row's background to this
	 * value to decide whether the verse counts as marked.
	 */
	private int backgroundColor;
	private TextView titleView;
	/**
	 * Read only in onCreate, so a changed preference takes effect the next time the activity is
	 * created.
	 */
	private int fontSize;

	private VerseCursorAdapter adapter;
	/**
	 * Re-pointed at the adapter's cursor in getView and onContextItemSelected, and closed in
	 * onDestroy.
	 */
	private Cursor cursor;
	
	/**
	 * ListView position from the "Ver" extra, where 0 means no scroll. The header view takes list
	 * position 0, so a value of n lands on cursor row n - 1.
	 */
	private int versePosition;

	/**
	 * Holder of the row bound most recently in getView. It is only read within that call and is
	 * cleared in onDestroy.
	 */
	private VerseCursorAdapter.VerseViewHolder currentHolder;
	private androidx.appcompat.app.AppCompatActivity activity;
	/**
	 * Set whenever a note editor is opened. onDestroy calls NoteManager.instance.release() only
	 * when this flag is true.
	 */
	private boolean notesChanged;
	/**
	 * Delayed message posted by onNewIntent. onPause and onDestroy remove it so it does not run on
	 * a paused or destroyed screen.
	 */
	private Runnable pendingToast;
	/**
	 * Used only to post and remove pendingToast.
	 */
	private final PresentHandler handler = new PresentHandler(this);

	/**
	 * A Handler built with the no-argument constructor posts to the looper of the constructing
	 * thread, which is the UI thread when the activity is created.
	 */
	private static class PresentHandler extends Handler {
		public PresentHandler(AfterPresent activity) {
			new WeakReference<>(activity);
        }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		    // setContentView must run before the findViewById calls below, which look up views in
		    // this layout.
		    super.onCreate(savedInstanceState);
	        setContentView(R.layout.stopped_musicia);
	        activity = this;
	        appHelper.styleWindow(context, getWindow());

			// Replaces the default action-bar title with a custom view whose TextView becomes
			// titleView.
			androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayShowHomeEnabled(true);
				actionBar.setDisplayShowTitleEnabled(false);
		        LayoutInflater mInflater = LayoutInflater.from(this);
				View mCustomView = mInflater.inflate(R.layout.stretc_voice, null);
				titleView = mCustomView.findViewById(R.id.oiniquSeven);
				actionBar.setCustomView(mCustomView);
				actionBar.setDisplayShowCustomEnabled(true);
			}

	    	CouragObtain.counter=0;

	        if( analytics!=null ) {
	        	analytics.logScreen(this, "Notes");
	        }
		    
	        titleView.setText(getResources().getString(R.string.gdeparteVerifie));
	    	
	        // The default comes from a string resource parsed as an int, so that resource must
	        // hold digits or parseInt throws.
	        fontSize = preferences.getInt("fontSize", Integer.parseInt(context.getString(R.string.hwherewiGloriou)));
	    	// Static text mode that getView passes to formatVerseText for every row.
	    	CouragObtain.textMode = preferences.getString("xdividePerizzi", "DEFAULT");


	    	// initLoader reuses an existing loader with id 112 if there is one, and forceLoad
	    	// starts a query at once. Results arrive in onLoadFinished, which uses adapter and
	    	// loadingLayout, both created further down.
	    	androidx.loader.app.LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
	    	
	    	backgroundColor = getResources().getColor(R.color.knudpgLook);
	    	
	    	// android.R.id.content is the frame holding the layout, so the overlay added to it
	    	// covers the whole screen.
	    	rootView = findViewById(android.R.id.content);
	    	
	        // Without extras, versePosition stays 0 and no scroll happens.
	        Bundle bun = getIntent().getExtras();
	    	if(bun!=null){
	    		versePosition = bun.getInt("Ver");
	    	}
	        listView = findViewById(R.id.kkilleAsunder);
	        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	        
	        loadingLayout = new RelativeLayout(this);
	        loadingLayout.setBackgroundColor(getResources().getColor(R.color.knudpgLook));	
	        ProgressBar spinner = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
	        spinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	        spinner.setIndeterminate(true);
	        // The spinner is both the list's empty view and the child of the full-screen loading
	        // overlay that onLoadFinished hides.
	        listView.setEmptyView(spinner);
	        // 100 by 100 pixels, not dp, centered in the overlay.
	        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(100, 100);
	        layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
	        loadingLayout.addView(spinner,layoutParams1);
	        rootView.addView(loadingLayout);
	        
	        TextView topHeader = new TextView(this);
	        topHeader.setText(getResources().getString(R.string.gdeparteVerifie));
	        topHeader.setTextSize(34f);
	        topHeader.setTextColor(getResources().getColor(R.color.mtomorroHezekia));
			topHeader.setPadding(appHelper.dpToPx(context, 15f), appHelper.dpToPx(context, 15f), 0, appHelper.dpToPx(context, 15f));
			topHeader.setGravity(Gravity.START);
			// A TextView created in code has no layout params yet, so the else branch normally
			// runs. ListView header views need AbsListView.LayoutParams.
			AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) topHeader.getLayoutParams();
			if (layoutParams != null) {
				layoutParams.width = AbsListView.LayoutParams.MATCH_PARENT;
				layoutParams.height = AbsListView.LayoutParams.WRAP_CONTENT;
			} else {
				layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			}
			topHeader.setLayoutParams(layoutParams);
			// Added as non-selectable. Because of this header, every list position is one more
			// than its cursor row, and onContextItemSelected subtracts 1 to match.
			listView.addHeaderView(topHeader,null,false);
	        
	        // The cursor starts as null and is supplied by onLoadFinished.
	        // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter observe changes to that cursor.
	        adapter = new VerseCursorAdapter( this,R.layout.baptize_speak,null, columnNames, viewIds,
					SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,2) {

				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {

					cursor = getCursor();

					// super.getView binds this row's columns into the views. The reads of "mark",
					// "bis" and "libro" come after it so they match this row; keep them in that
					// order.
					View v = super.getView(position, convertView, parent);

					// Every part of this row is taken from the holder stored in the view tag.
					currentHolder = (VerseCursorAdapter.VerseViewHolder) v.getTag();
					
			    	TextView texto = currentHolder.verseText;
			    	TextView numero = currentHolder.verseNumber;
			    	TextView capitulo = currentHolder.chapter;
			    	TextView libro = currentHolder.bookName;
			    	TextView comentario = currentHolder.comment;
			    	TextView vnote = currentHolder.note;
			    	ImageView menu = currentHolder.menuButton;
			    	ImageView share = currentHolder.shareButton;
			    	
			    	
			    	// Chapter and verse numbers are read back from the views bound from "capitulo"
			    	// and "numero", and parseInt below throws if they are not plain digits.
			    	String rawText = capitulo.getText().toString();
					String versenum = numero.getText().toString();
					String ttext = appHelper.formatVerseText(texto.getText().toString(),CouragObtain.textMode);
					String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
					String bis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));

					int chapter = Integer.parseInt(rawText);
					int verse = Integer.parseInt(versenum);
					// The "libro" id is used directly for the name, reader and chapter count,
					// while getBookNumber maps it to the number used for the comment and note
					// lookups.
					int book = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
					int book_number = bibleDatabase.getBookNumber(book);
					String book_name = bibleDatabase.getBookName(book);
					
					texto.setText(Html.fromHtml(ttext));
					libro.setText(book_name);
					// Adds the colon shown after the chapter, so "3" displays as "3:".
					// onContextItemSelected strips it again to recover 3.
					capitulo.setText(String.format("%s:", rawText));
					
					// A mark of "0" means unmarked. Any other value is parsed as an int, turned
					// into a color name and resolved into the row background. Icon and label
					// colors change only when the "modType" preference is 2.
					if (!mark.equals("0")){
						v.setBackgroundColor(appHelper.resolveColor(context,appHelper.getColorName(Integer.parseInt(mark))));
						if(preferences.getInt("modType", 1)==2){
				    		share.setColorFilter(context.getResources().getColor(R.color.fthighAbomi));
				    		menu.setColorFilter(context.getResources().getColor(R.color.nclosedLeviti));
				    		capitulo.setTextColor(context.getResources().getColor(R.color.nclosedLeviti));
				    		numero.setTextColor(context.getResources().getColor(R.color.nclosedLeviti));
				    		libro.setTextColor(context.getResources().getColor(R.color.nclosedLeviti));
						}
							
					}else{
						// Unmarked rows get backgroundColor. This exact value is what the context
						// menu and the mark action later read back from the row background.
						v.setBackgroundColor(backgroundColor);
						share.setColorFilter(context.getResources().getColor(R.color.ybsnpBette));
			    		menu.setColorFilter(context.getResources().getColor(R.color.mtomorroHezekia));
			    		capitulo.setTextColor(context.getResources().getColor(R.color.fthighAbomi));
			    		numero.setTextColor(context.getResources().getColor(R.color.fthighAbomi));
			    		libro.setTextColor(context.getResources().getColor(R.color.fthighAbomi));
					}
					
					// "bis" equal to "1" shows the verse in italics. Favoriting toggles this flag
					// in the database.
					if(bis.equals("1")){
						texto.setTypeface(null, Typeface.ITALIC);
					}else{
				    	texto.setTypeface(null, Typeface.NORMAL);
					}
					
	        		//COMMENTS
					String commentText = null;
					// Comments are looked up only when this string resource is "1". Otherwise
					// commentText stays null and the view is hidden.
					if(getResources().getString(R.string.wperpetuSheph).equals("1")){
						commentText = bibleDatabase.getComment(book_number, chapter,verse);
					}
					if(commentText!=null){
						comentario.setVisibility(View.VISIBLE);
						comentario.setText(Html.fromHtml(commentText));
					}else{
						comentario.setVisibility(View.GONE);
						// The text is cleared as well as hidden, because onCreateContextMenu hides
						// the copy-comment item when this text is empty.
						comentario.setText("");
					}
					
	        		//NOTES
					String noteText = null;
					if(getResources().getString(R.string.khazezoGross).equals("1")){
						noteText = bibleDatabase.getNote(book_number, chapter,verse);
					}
					if(noteText!=null){
						vnote.setVisibility(View.VISIBLE);

						// The note is split on a literal "|", since the regex escape keeps the
						// pipe from acting as alternation. Only the first part is shown, in
						// quotes: "Love|x" displays as "Love" in quotes. This quoted text is what
						// the 7777 item copies.
						String [] s = noteText
								.split("\\|");
						vnote.setText(String.format("\"%s\"", s[0]));
					}else{
						vnote.setVisibility(View.GONE);
					}
		    		
					//GO TO VERSE
					v.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View clickedView) {
	    					// The reader opens at this verse, together with the book's chapter
	    					// count.
	    					appHelper.openReader(context,book_name,chapter,book,verse,bibleDatabase.getChapterCount(book),0);
						}
					});	

					//MENU
					menu.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View listItem) {
	                        // The button sits inside a list row, and the list's
	                        // showContextMenuForChild resolves that row, so the menu receives an
	                        // AdapterContextMenuInfo as a long-press would.
	                        openContextMenu(listItem);
	                    }
	                });
					
					//FB SHARE
					share.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View listItem) {
	                    	
							// The "FB" variant becomes the quote, with the store page for this
							// package attached as the link.
							String shareBodyText = appHelper.buildShareText(
									context,
									"FB",
									book_name,
									rawText,
									versenum,
									ttext);
							
					    	if( analytics!=null ) {
					    		analytics.logEvent(context, "Verse", "Menu", "Facebook");
					    	}
							
							ShareLinkContent content = new ShareLinkContent.Builder()
									.setQuote(shareBodyText).setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()+"&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"+getPackageName())).build();
				    		com.facebook.share.widget.ShareDialog facebookShareDialog = new com.facebook.share.widget.ShareDialog(AfterPresent.this);
				    		facebookShareDialog.show(content);
	                    }
	                });					

					return v;
				}
			};

	        listView.setAdapter(adapter);

	        // Registering the list sends long-presses on rows, and the menu button above, to
	        // onCreateContextMenu and onContextItemSelected.
	        registerForContextMenu(listView);
	        
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parentView, View itemView, int itemPosition,
						long itemId) {
					// Only flags the tapped view as selected, which fits the single-choice mode
					// set above.
					itemView.setSelected(true);
				}

	        });
	        
	        if (versePosition!=0) {
		        // Posting defers setSelection until the list has been attached and laid out.
		        listView.post(new Runnable() {
		            @Override
		            public void run() {
		                listView.setSelection(versePosition);
		            }
		        });
	        }
	        
	    }
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position counts the header, so cursor row = position - 1: the first verse, at list
		// position 1, is cursor row 0.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int verse_position = info.position;
		cursor = adapter.getCursor(); 
		cursor.moveToPosition(verse_position - 1);
		if(cursor.getCount()==0 || cursor==null) {
		    return super.onContextItemSelected(item);
		}
        
        LinearLayout linearLayout = (LinearLayout) info.targetView;
        VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) linearLayout.getTag();
        TextView verseNumber =  holder.verseNumber;
        TextView verseText =  holder.verseText;
        TextView comment =  holder.comment;
        TextView vnote =  holder.note;
        TextView chapterText =  holder.chapter;
        TextView bookText =  holder.bookName;
        
        // info.id is the adapter's row id for the item and serves as the verse id in every
        // database call below.
        String id = String.valueOf(info.id);
        String number = String.valueOf(verseNumber.getText());
        // Drops the ":" that getView appended, leaving a number that the mark and image cases
        // parse.
        String chapter = String.valueOf(chapterText.getText()).replace(":", "");
        String text = String.valueOf(verseText.getText());
        String book = String.valueOf(bookText.getText());
        String c = String.valueOf(comment.getText());
        String n = String.valueOf(vnote.getText());

		//Share texts
		String shareBodyText=appHelper.buildShareText(
				context,
				"FB",
				book,
				chapter,
				number,
				text);
		String shareBodyText1=appHelper.buildShareText(
				context,
				"Other",
				book,
				chapter,
				number,
				text);
		String shareBodyText2=appHelper.buildShareText(
				context,
				"WA",
				book,
				chapter,
				number,
				text);
		
		switch (item.getItemId()) {
		
		case R.id.share:

			// Plain-text send through a chooser, with a subject and the "Other" text.
			Intent sendIntent = new Intent();
	    	sendIntent.setAction(Intent.ACTION_SEND);
	    	sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.vtyrusCreatu));
	    	sendIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText1);
	    	sendIntent.setType("text/plain");
	    	startActivity(Intent.createChooser(sendIntent,getResources().getString(R.string.uwhosoevRememb)));

			return true;
			
		case R.id.mark:

	    	// getView set the background with setBackgroundColor, so the row's drawable is a
	    	// ColorDrawable. Its color is the starting point for the animation.
	    	int color = ((ColorDrawable) linearLayout.getBackground()).getColor();

			String mark= cursor.getString(cursor.getColumnIndexOrThrow("mark"));
			int bk = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
			// An unmarked verse opens the color sheet, which marks it later in onBottomMenuClick.
			// A marked verse is reset to 0 here and its row fades back to backgroundColor over 300
			// ms.
			if(mark.equals("0")){
				showVerseSheet(id, verse_position, color, number, text, book, Integer.parseInt(chapter), bk);
			}else{
				bibleDatabase.setVerseMarked(id,0);
	        	appHelper.animateBackground(context, linearLayout,color, backgroundColor, 300, 0);
	        	appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.kwjsdyDigged)), "SHORT",3);
			}
	        // Restarting delivers a new cursor so rows rebind with the updated mark value.
	        androidx.loader.app.LoaderManager.getInstance(activity).restartLoader(112, null, this);

			return true;
			
		case R.id.fav:
        
	        // The boolean returned by toggleBis picks which of two messages shows. The restart
	        // then rebinds the italics.
	        if(bibleDatabase.toggleBis(id)){
	        	appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.gufckOkyiw)), "SHORT",1);
	        }else{
	        	appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.eswvghSeeket)), "SHORT",1);
	        }
	        androidx.loader.app.LoaderManager.getInstance(activity).restartLoader(112, null, this);
			
			return true;
			
			
		case R.id.note:
			// Mode 2 is passed as is. Setting notesChanged makes onDestroy release the
			// NoteManager.
			NoteManager.instance.openNote(context,Integer.parseInt(id),2);
			notesChanged = true;
			return true;
			
			
		case R.id.whats:
			// Sends only when the app is installed, and targets it by package. A missing activity
			// is ignored, and the item counts as handled either way.
			if(appHelper.isWhatsAppInstalled(context)){
				try{
			    	if( analytics!=null ) {
			    		analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
			    	}
					Intent wa = new Intent();
					wa.setAction(Intent.ACTION_SEND);
					wa.setPackage("com.whatsapp");
					wa.putExtra(Intent.EXTRA_TEXT, shareBodyText2);
					wa.setType("text/plain");
					startActivity(wa);
				}catch(ActivityNotFoundException e){}
			}
			return true;			
			
		case R.id.face:
	    	if( analytics!=null ) {
	    		analytics.logEvent(context, "Chapter", "Menu", "Facebook");
	    	}
			
			ShareLinkContent cont = new ShareLinkContent.Builder()
			.setQuote(shareBodyText).setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()+"&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"+getPackageName())).build();
    		com.facebook.share.widget.ShareDialog fd = new com.facebook.share.widget.ShareDialog(AfterPresent.this);
    		fd.show(cont);

			return true;
			
		case R.id.share_as_img:
	    	if( analytics!=null ) {
	    		analytics.logEvent(context, "Chapter", "Menu", "Share with img");
	    	}
	    	
            // The chapter count of the verse's book goes to the image screen along with the verse
            // fields.
            int b = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
	    	int chapt = bibleDatabase.getChapterCount(b);
			
	        Intent i = new Intent(context, RedeemeAccord.class);
			i.putExtra("ChapQuant", chapt);
			i.putExtra("v_text", text);
			i.putExtra("b_name", book);
			i.putExtra("v_number", Integer.parseInt(number));
			i.putExtra("c_number", Integer.parseInt(chapter));
			i.putExtra("b_id", b);
			i.putExtra("imgBg", appHelper.getBackgroundId(context));
			i.putExtra("ref", "Verses");
			i.putExtra("from", "verse");
			// A current-time action makes each launched Intent differ from earlier ones in its
			// action.
			i.setAction(Long.toString(System.currentTimeMillis())); 
	    	startActivity(i);

			return true;			
			
		case R.id.copy:
        	ClipboardManager cm0 = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        	if( cm0!=null ) {
        		cm0.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), shareBodyText1));
        		
        		appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.vbenjaUnleav)), "SHORT",0);
        	}
			
			return true;
			
		case R.id.copycom:
			// The comment is copied only when the bound comment text is not empty.
			if(!c.equals("")){
	        	
	        	ClipboardManager cm1 = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
	        	if( cm1!=null ) {
	        		cm1.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), c));
	        		
	        		appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.vbenjaUnleav)), "SHORT",0);
	        	}
			}	        
			
			return true;
			
		// Id 7777 is not in the inflated menu; onCreateContextMenu adds it only when the row shows
		// a note. It copies the quoted note text.
		case 7777:

        	ClipboardManager cm1 = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        	if( cm1!=null ) {
        		cm1.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), n));
        		appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.vbenjaUnleav)), "SHORT",0);
        	}
			
			return true;
			
		}
		// Items not handled above, such as a hidden item, go to the default handling.
		return super.onContextItemSelected(item);

	}

	
	/**
	 * Stores the verse in preferences before showing the sheet, because onBottomMenuClick reads it
	 * back from these keys, including the row position and prior color used for the animation. The
	 * key names and types here must match the reads there. runOnUiThread runs at once when already
	 * on the UI thread. The sheet is shown only if the activity is not finishing.
	 */
	public void showVerseSheet(final String vid,final int vpos,final int vpriorc,final String v_number,
	        final String v_text,final String b_name,final int c_number,final int b_id){
		
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
        		// Devices at API 21 or higher get one sheet layout and older ones the other.
        		int layout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
        				R.layout.knoweth_calves :
        				R.layout.gladne_gospel;
            	
            	SharedPreferences.Editor ed = preferences.edit();
            	ed.putString("ver_id_color", vid);
            	ed.putInt("ver_position_color", vpos);
            	ed.putInt("ver_prior_color", vpriorc);
            	ed.putInt("ver_capitulo", c_number);
            	ed.putInt("ver_id_libro", b_id);
            	ed.putString("fsavedDestroyber", v_number);
            	ed.putString("ver_text", v_text);
            	ed.putString("ver_nombre_libro", b_name);
            	ed.apply();
        		
            	View dialogLayout = getLayoutInflater().inflate(layout, null);
            	
    			bottomSheet = new BottomSheetDialog(AfterPresent.this);
    			bottomSheet.setContentView(dialogLayout);
    			if(activity != null && !activity.isFinishing()){
    				bottomSheet.show();
    			}
            }
        });
	}
	
	/**
	 * Takes a View parameter so it can serve as the click handler for the sheet's buttons. Color
	 * buttons only set colorName, while the other buttons act straight away. After the switch,
	 * marking runs only when a color was chosen, and the loader restarts for every button.
	 */
	public void onBottomMenuClick(View v) {

		// The sheet is closed and dropped first, so a later showVerseSheet builds a new one.
		if (bottomSheet != null) {
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}

		Intent intent;
		
		// Defaults apply when showVerseSheet has not stored the keys: verse id "1", position 0 and
		// backgroundColor as the prior color.
		String vid = preferences.getString("ver_id_color", "1");
		String numver = preferences.getString("fsavedDestroyber", "1");
		String versetexto = preferences.getString("ver_text", "");	
		String nombrelibro = preferences.getString("ver_nombre_libro", "");
		int ivpos = preferences.getInt("ver_position_color", 0);
		int ivpriorc = preferences.getInt("ver_prior_color", backgroundColor);
		int ivcapitulo = preferences.getInt("ver_capitulo", 0);
		int ivlibro = preferences.getInt("ver_id_libro", 0);

		//Get the list row of the verse
		View v_ = appHelper.getViewAt(ivpos, listView);

		String shareText = appHelper.buildShareText(
				context,
				"Other",
				nombrelibro,
				String.valueOf(ivcapitulo),
				numver,
				versetexto);

		// Stays null for the favorite, note, share, image and copy buttons, so the marking block
		// below is skipped for them.
		String colorName = null;
		
		switch (v.getId())
	        {
	            case R.id.gray:
	            	colorName = "SoftGray";
				break;

	            case R.id.blue:
	            	colorName = "SoftBlue";
				break;

	            case R.id.pink:
	            	colorName = "SoftPink";
				break;

	            case R.id.skyblue:
	            	colorName = "SoftSkyblue";
				break;

	            case R.id.marineblue:
	            	colorName = "SoftMarineblue";
				break;

	            case R.id.yellow:
	            	colorName = "SoftYellow";
				break;

	            case R.id.orange:
	            	colorName = "SoftOrange";
				break;

	            case R.id.violet:
	            	colorName = "SoftViolet";
				break;

	            case R.id.green:
	            	colorName = "SoftGreen";
				break;

	            case R.id.brown:
	            	colorName = "SoftBrown";
				break;

	            case R.id.tcorreLiest:
	            	
			    	if( analytics!=null ) {
			    		analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
			    	}
			        
			        if(bibleDatabase.toggleBis(vid)){
			        	appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.gufckOkyiw)), "SHORT",1);
			        }else{
			        	appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.eswvghSeeket)), "SHORT",1);
			        }

				break;
				
	            case R.id.nfifteForme:
	            
			    	if( analytics!=null ) {
			    		analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
			    	}
					NoteManager.instance.openNote(context,Integer.parseInt(vid),2);
					notesChanged = true;
				break;
				
	            case R.id.lxpmvwCame:

			    	if( analytics!=null ) {
			    		analytics.logEvent(context, "Chapter", "Menu", "Share");
			    	}
			    	 
			    	Intent i = new Intent();
			    	i.setAction(Intent.ACTION_SEND);
			    	i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.vtyrusCreatu));
			    	i.putExtra(Intent.EXTRA_TEXT, shareText);
			    	i.setType("text/plain");
			    	intent = Intent.createChooser(i,getResources().getString(R.string.uwhosoevRememb));
			    	startActivity(intent);
				break;
				
	            case R.id.nnearBeauty:

			    	if( analytics!=null ) {
			    		analytics.logEvent(context, "Chapter", "Menu", "Share as img");
			    	}
			    	
	        		// The chapter count of the stored book goes to the image screen, the same data
	        		// as the context-menu image case.
	        		int chapt = bibleDatabase.getChapterCount(ivlibro);
					
			        intent = new Intent(context, RedeemeAccord.class);
					intent.putExtra("ChapQuant", chapt);
					intent.putExtra("v_text", versetexto);
					intent.putExtra("b_name", nombrelibro);
					intent.putExtra("v_number", Integer.parseInt(numver));
					intent.putExtra("c_number", ivcapitulo);
					intent.putExtra("b_id", ivlibro);
					intent.putExtra("imgBg", appHelper.getBackgroundId(context));
					intent.putExtra("ref", "Verses");
					intent.putExtra("from", "verse");
					intent.setAction(Long.toString(System.currentTimeMillis())); 
			    	startActivity(intent);
				break;	
				
	            case R.id.ilachishLacking:      
	            	
			    	if( analytics!=null ) {
			    		analytics.logEvent(context, "Chapter", "Menu", "Copy");
					}
	            	
	            	ClipboardManager cm0 = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
	            	if( cm0!=null ) {
	            		// Copies only the raw verse text, not the formatted share text.
	            		cm0.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), versetexto));
	            		appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.vbenjaUnleav)), "SHORT",0);
	            	}
				break;

	        }

		//Mark the verse with the chosen color, or animate back when it is not marked
		if (colorName != null) {
			// When setVerseMarked succeeds, the row fades from its prior color to the new one and
			// a message shows. Otherwise the fade runs from the new color back to the prior one.
			if (bibleDatabase.setVerseMarked(vid, appHelper.getHighlightColor(colorName))) {
				appHelper.animateBackground(context, v_, ivpriorc, appHelper.resolveColor(context, colorName), 300, 0);
				appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.whqubWind)), "SHORT",3);
			} else {
				appHelper.animateBackground(context, v_, appHelper.resolveColor(context, colorName), ivpriorc, 300, 0);
			}
		}
		
		// Flags the clicked sheet button as selected.
		v.setSelected(true);

        androidx.loader.app.LoaderManager.getInstance(activity).restartLoader(112, null, this);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
	    // Group dividers show between the menu groups defined in the menu resource.
	    MenuCompat.setGroupDividerEnabled(menu, true);
	    
        MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.saith_entered, menu);

	    MenuItem itemNotes = menu.findItem(R.id.menu_notes);
	    MenuItem itemStore = menu.findItem(R.id.menu_store);
	    MenuItem itemVideo = menu.findItem(R.id.menu_video);
	    
	    // The store and video items stay visible only when appHelper reports their features
	    // enabled. The notes item is always hidden on this screen.
	    if(!appHelper.isEnabled(context, "str")) {
	    	itemStore.setVisible(false);
	    }
	    
	    if(!appHelper.isEnabled(context, "vid")) {
	    	itemVideo.setVisible(false);
	    }
	    
	    itemNotes.setVisible(false);
	    
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	  // Built for each long-press or menu-button tap. Item titles and visibility depend on the
	  // row's comment, note, favorite flag and background color.
	  super.onCreateContextMenu(menu, v, menuInfo);

	  MenuInflater inflater = getMenuInflater();

	  inflater.inflate(R.menu.misch_believe, menu);

      MenuItem itemFav = menu.findItem(R.id.fav);
      MenuItem itemMark = menu.findItem(R.id.mark);
      MenuItem itemWhats = menu.findItem(R.id.whats);
      MenuItem itemNote = menu.findItem(R.id.note);
      MenuItem itemCopycom = menu.findItem(R.id.copycom);
      MenuItem itemListen = menu.findItem(R.id.listen);

      
      // The cast holds because the menu is registered on a ListView, whose menu info is an
      // AdapterContextMenuInfo.
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      
      LinearLayout linearLayout = (LinearLayout) info.targetView;
      VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) linearLayout.getTag();
      TextView comment =  holder.comment;

      TextView vnote =  holder.note;
      
      String id = String.valueOf(info.id);
      String c = String.valueOf(comment.getText());
      String n = String.valueOf(vnote.getText());

      itemListen.setVisible(false);
      
      if(getResources().getString(R.string.wperpetuSheph).equals("0")) {
    	  itemCopycom.setVisible(false);
      }
      // Copy-comment is hidden when the comment is empty or equals the string resource that the
      // copy messages also use.
      if(c.equals("") || c.contentEquals(context.getResources().getText(R.string.vbenjaUnleav))){
    	  itemCopycom.setVisible(false);
      }
      
      if(getResources().getString(R.string.khazezoGross).equals("0")) {
    	  itemNote.setVisible(false);
      }
      else if(!n.equals("")){
    	  itemNote.setTitle(getResources().getText(R.string.ndecreeDisguis));
          menu.add(Menu.NONE, 7777, 9, context.getResources().getText(R.string.bthriceDistre));
      }
      
      if(appHelper.isWhatsAppInstalled(context)) {
    	  itemWhats.setVisible(true);
      }else {
    	  itemWhats.setVisible(false);
      }
      
      if( bibleDatabase.isBis(id)) {
    	  itemFav.setTitle(getResources().getText(R.string.djnvtsMhuvp));
      }
      
      // An exact color comparison: a row whose highlight resolves to backgroundColor is titled as
      // unmarked.
      int color = ((ColorDrawable) linearLayout.getBackground()).getColor();
      
      if(color == backgroundColor){
    	  itemMark.setTitle(getResources().getText(R.string.iafterwDetermi));
      }else{
    	  itemMark.setTitle(getResources().getText(R.string.fwhencShame));
      }
	
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.menu_home:
    	    	if( analytics!=null ) {
    	    		analytics.logEvent(context, "Note menu", "Click", "Home");
    	    	}
	    		startActivity(new Intent(this, EviquWickedl.class));
	    	return true;
	        case R.id.menu_settings:
    	    	if( analytics!=null ) {
    	    		analytics.logEvent(context, "Note menu", "Click", "Settings");
    	    	}
	    		startActivity(new Intent(this, SettingsActivity.class));
	    	return true;
	        case R.id.menu_fav:
    	    	if( analytics!=null ) {
    	    		analytics.logEvent(context, "Note menu", "Click", "Favorites");
    	    	}
	    		startActivity(new Intent(this, ZidonHeshbo.class));
	    	return true;
	        case R.id.menu_high:
    	    	if( analytics!=null ) {
    	    		analytics.logEvent(context, "Note menu", "Click", "Marked");
    	    	}
	    		startActivity(new Intent(this, study.bible.free.app.ui.HighlightsActivity.class));
	    	return true;
	        case R.id.menu_store:
	        	if( analytics!=null ) {
    	    		analytics.logEvent(context, "Note menu", "Click", "Store");
    	    	}
	        	appHelper.openStore(context, "str");
	    	return true;
	        case R.id.menu_video:
	        	if( analytics!=null ) {
    	    		analytics.logEvent(context, "Note menu", "Click", "Video");
    	    	}
	        	appHelper.openStore(context, "vid");
	    	return true;
	        case R.id.menu_ads:
        		if( analytics!=null ) {
    	    		analytics.logEvent(context, "Note menu", "Click", "Remove ads");
    	    	}

        		// Both string resources must be non-empty, or the item does nothing and still
        		// counts as handled.
        		if(context.getResources().getString(R.string.wsavorGazings).equals("")) return true;
        		if(context.getResources().getString(R.string.esilenceFlame).equals("")) return true;
        		
	    		startActivity(new Intent(this, BelievSpoke.class));
	    	return true;
	        case R.id.menu_feedback:
    	    	if( analytics!=null ) {
    	    		analytics.logEvent(context, "Note menu", "Click", "Feedback");
    	    	}
    	    	// The message/rfc822 type limits the chooser to email apps, and the subject
    	    	// carries the package name.
    	    	Intent intent = new Intent(Intent.ACTION_SEND);
    	    	intent.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.zbexyhHorsem) });
    	    	intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ubethleGodspee)+": "+getPackageName());
    	    	intent.setType("message/rfc822");
    	    	Intent i = Intent.createChooser(intent, getResources().getString(R.string.kremalGlorif));
    	    	startActivity(i);
	    	return true;
            case R.id.menu_notes:
            break;
            case android.R.id.home:
            	// The up arrow behaves like the back key.
            	onBackPressed();
            break;
	        default:
	            break;
	    }

	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
        // Each fontSize step adds a tenth to the scale. For example, fontSize 3 gives 1.3.
        float fontScale = 1 + fontSize / 10f;
        appHelper.applyFontScale(this, getResources().getConfiguration(), fontScale);

        // "ExtraData" is reset to an empty string on every resume.
        preferences.edit().putString("ExtraData","").apply();
	}
	
	@Override
	public void onPause() {
      super.onPause();

      // Cancels the delayed message and closes the sheet, so neither outlives the visible screen.
      // The stored sheet keys remain in preferences.
      if (handler != null && pendingToast != null) {
			handler.removeCallbacks(pendingToast);
		}

		if (bottomSheet != null) {
      	bottomSheet.dismiss();
      	bottomSheet.cancel();
      	bottomSheet = null;
      }

	}
	
	@Override
	public void onDestroy()
	{
	    super.onDestroy();

		if (handler != null && pendingToast != null) {
			handler.removeCallbacks(pendingToast);
		}

		// The cursor is detached from the adapter before the field is closed and the list loses
		// its adapter.
		if( adapter!=null ) {
			adapter.swapCursor(null);
		}

		if (cursor != null) {
			cursor.close();
		}

		if (listView != null) {
			listView.setAdapter(null);
		}

		if (currentHolder != null) {
			currentHolder = null;
		}

		// NoteManager is released only if this screen opened a note editor.
		if (notesChanged) {
			NoteManager.instance.release();
		}
	    if (bottomSheet != null) {
        	bottomSheet.dismiss();
        	bottomSheet.cancel();
        	bottomSheet = null;
        }

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent instead of the one that created
		// the activity.
		setIntent(intent);

		Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}
		
		// A missing "From" reads as 0 and returns without reloading. A value of 1 picks one
		// message and any other value the second one.
		int from = extras.getInt("From");
		if (from==0) return;
		else{
	        androidx.loader.app.LoaderManager.getInstance(activity).restartLoader(112, null, this);
	        int messageRes;
			if (from == 1) {
				messageRes = R.string.qlivestMenstru;
			}
			else
				messageRes = R.string.pshinedFight;

			pendingToast = new Runnable()
			{
				@Override
				public void run() {
					appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(messageRes)), "LONG",0);
				}
			};
			// The reload starts first, and the message appears 300 ms later through handler.
			// pendingToast keeps the runnable so onPause or onDestroy can remove it.
			handler.postDelayed(pendingToast, 300);
		}
	}
	
	@Override
	public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Ignores id and args: every load queries the notes URI for all columns, with no selection
        // or sort order.
        Uri uri = BibleContentProvider.getInstance().notesUri;
        
        return new androidx.loader.content.CursorLoader(context, uri, null, null, null, null);
        
	}
	
	@Override
	public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {
        // The overlay is hidden even when the cursor is null or closed and nothing is bound.
        loadingLayout.setVisibility(View.INVISIBLE);
        if(cursor == null || cursor.isClosed()) return;
		// The posted scroll to "Ver" may run before the first cursor comes: scroll again then.
		boolean first = adapter.getCursor() == null;
		// swapCursor returns the old cursor without closing it, so the loader stays responsible
		// for closing it.
		adapter.swapCursor(cursor);
		if (first && versePosition != 0) listView.setSelection(versePosition);
		
		// An empty result leaves the spinner as the list's empty view and also shows a long
		// message.
		if(cursor.getCount()==0){
			appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.premoveConde)), "LONG",0);
		}
			
	}

	@Override
	public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
		if( adapter!=null ) {
			// Detaches the cursor the loader is about to drop and closes it, so the adapter no
			// longer reads it.
			Cursor c = adapter.swapCursor(null);
			if( c!=null ) {
				c.close();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
}
