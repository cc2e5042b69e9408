/*
 * Text view that paints a translucent black box behind each laid-out line of text before drawing
 * the text itself. The boxes follow each line's left and right edges with 10 pixels of padding on
 * both sides.
 */
package study.bible.free.app.greekbulwar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class LineBackgroundTextView extends AppCompatTextView {

    public LineBackgroundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        Layout layout = getLayout();
        // Before the first layout pass there are no lines, so only the text is drawn.
        if (layout != null) {
            int linesCount = layout.getLineCount();

            Rect mRect = new Rect();
            Paint mPaint = new Paint();
            mPaint.setColor(Color.BLACK);
            // Alpha 200 out of 255 leaves the box slightly see-through.
            mPaint.setAlpha(200);

            // Translucent box behind each line; line spacing is left out except after the last line
            for (int i = 0; i < linesCount; i++) {
                mRect.top = getLayout().getLineTop(i);
                mRect.left = (int) (getLayout().getLineLeft(i) - 10);
                mRect.right = (int) getLayout().getLineRight(i) + 10;
                // With extra spacing of 8 and a line bottom of 50, a middle line's box ends at 42
                // while the last line's box ends at 50.
                mRect.bottom = (int) (getLayout().getLineBottom(i) - (i + 1 == linesCount ? 0 :getLayout().getSpacingAdd()));
                canvas.drawRect(mRect, mPaint);
            }
        }

        // The text is drawn after the boxes so it sits on top of them.
        super.draw(canvas);
    }
}
