/*
 * Handles taps on URL spans in a TextView, so that links starting with "B" open a Bible chapter
 * instead of a browser. On a finger lift it maps the touch to a text offset and reads the first
 * link there. It parses the link and saves that book and chapter as the last ones read, then
 * starts ChapterActivity. Every other event goes to a gesture detector.
 */
package bible.database;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import study.bible.free.app.BaseActivity;
import study.bible.free.app.CouragObtain;

public class BibleLinkMovement extends LinkMovementMethod {
	private static BibleLinkMovement instance;

	/**
	 * Lazily creates one instance and hands the same instance to every caller.
	 */
	public static BibleLinkMovement sharedInstance() {
		if (instance == null) {
			instance = new BibleLinkMovement();
		}
		return instance;
	}

	/**
	 * onFling returning true makes flings report as handled, and long presses do nothing.
	 */
	final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return true;
		}
		@Override
		public void onLongPress(MotionEvent e) {
		}
	});

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();

		if (action == MotionEvent.ACTION_UP) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			// Removing padding and adding scroll turns view coordinates into layout coordinates,
			// which getLineForVertical and getOffsetForHorizontal expect.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

			if (link.length != 0) {
				String url = link[0].getURL();
				if (url.startsWith("B")) {
					Context appContext = CouragObtain.getInstance();
					BaseActivity baseActivity = BaseActivity.getInstance();
					BibleDatabase bibleDatabase = baseActivity.database;
					SharedPreferences sp = baseActivity.getSettings(appContext);
					// Falls back to loading the database when BaseActivity holds none yet.
					if (bibleDatabase == null) {
						bibleDatabase = baseActivity.loadDatabase(appContext);
					}
					// link format: "<prefix>:<book> <chapter>:<verse>[-<verse>]"
					String[] linkParts = url.split(" ");
					// For "B:43 3:16-18", bookPart[1] is "43", numChap is 3 and numVer is 16; the
					// end of a range is ignored. A link without a space, colons or numbers in
					// these places throws from the array indexing or parseInt.
					String[] bookPart = linkParts[0].split(":");
					String[] chapterPart = linkParts[1].split(":");
					int numChap = Integer.parseInt(chapterPart[0]);
					String[] verseRange = chapterPart[1].split("-");
					int numVer = Integer.parseInt(verseRange[0]);
					String bookName = bibleDatabase.getBookNameByNumber(Integer.parseInt(bookPart[1])); //имя книги
					int numberCurrentBook = bibleDatabase.getBookIdByNumber(Integer.parseInt(bookPart[1])); //порядковый номер книги
					int chaptersQuant = bibleDatabase.getChapterCount(numberCurrentBook);
					// The last chapter is saved per book under "last" plus the book name, while
					// "lastBook" holds the book id.
					String chapterKey = "last"+bookName;

					SharedPreferences.Editor editor = sp.edit();
					editor.putString(chapterKey, String.valueOf(numChap));
					editor.putInt("lastBook", numberCurrentBook);
					editor.apply();
					Intent intent = new Intent(appContext, study.bible.free.app.reader.ChapterActivity.class);
					// NEW_TASK is needed because the activity is started from the application
					// context rather than an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("Book", numberCurrentBook);
					intent.putExtra("Chap",numChap);
					intent.putExtra("Ver", numVer);
					intent.putExtra("ChapQuant", chaptersQuant);
					intent.putExtra("BookName", bookName);
					appContext.startActivity(intent);
					return true;
				}
			}
		}
		// Non-"B" links and all other events skip the handling of the LinkMovementMethod
		// superclass and only reach the gesture detector.
		return gestureDetector.onTouchEvent(event);
	}
}
