/*
 * Turns flings on a view into swipe callbacks, where up hides controls and down shows them. The
 * listener feeds each touch event to a GestureDetector whose listener decides direction and calls
 * the matching method. Subclasses override the swipe and control methods to act.
 */
package bible.database;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public SwipeTouchListener(Context context){
        gestureDetector = new GestureDetector(context, new SwipeGestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if(action == MotionEvent.ACTION_UP) {
            // Calling performClick on each finger lift keeps click and accessibility handling
            // working while this listener sees the events.
            v.performClick();
        }
        return gestureDetector.onTouchEvent(event);
    }

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            // Distances are in pixels and velocities in pixels per second. The vertical check uses
            // SWIPE_MAX_OFF_PATH as its minimum distance, also 100.
            final int SWIPE_MIN_DISTANCE = 100;
            final int SWIPE_MAX_OFF_PATH = 100;
            final int SWIPE_THRESHOLD_VELOCITY = 100;
            try {
                float diffY = event2.getY() - event1.getY();
                float diffX = event2.getX() - event1.getX();
                // The larger axis decides; for example, diffX -150, diffY 30 and velocityX -500
                // pass the horizontal checks and call onSwipeLeft.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > SWIPE_MAX_OFF_PATH && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                        if (diffY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return false;
        }

    }

    /**
     * throw null raises a NullPointerException. When it comes from onFling, that method's catch
     * prints it, so a horizontal swipe does nothing until a subclass overrides this.
     */
    public void onSwipeRight() {
        throw null;
    }

    public void onSwipeLeft() {
        throw null;
    }

    /**
     * Vertical swipes only forward to the control hooks, so overriding onHideControls and
     * onShowControls is enough to react to them.
     */
    public void onSwipeUp() {
        onHideControls();
    }

    public void onSwipeDown() {
        onShowControls();
    }

    /**
     * Both hooks are empty by default.
     */
    public void onShowControls() {}
    public void onHideControls() {}

}
