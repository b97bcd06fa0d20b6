package au.com.prinovan.smoothfm.view.swipelistview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import au.com.prinovan.smoothfm.R;

import java.util.ArrayList;

/**
 * A list whose rows open with a swipe to the left. A row's front view (R.id.front) slides left to
 * show the views behind it, such as a delete button, and stays open until closeOpenedItems() or a
 * swipe back to the right. offsetLeft is the part of the front that stays visible when open.
 */
public class SwipeListView extends RecyclerView {

    private float offsetLeft;
    private final ArrayList<View> openedFronts = new ArrayList<View>();
    private int touchSlop;

    private View swipingFront;
    private float downX;
    private float downY;
    private float startTranslation;
    private boolean swiping;

    public SwipeListView(Context context) {
        super(context);
        init(context);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        addOnItemTouchListener(swipeListener);
    }

    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    /**
     * Slides every open row back.
     */
    public void closeOpenedItems() {
        for (View front : openedFronts) {
            front.setTranslationX(0);
        }
        openedFronts.clear();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Rows are recycled while the list scrolls, so open rows are closed first.
        if (state == SCROLL_STATE_DRAGGING) {
            closeOpenedItems();
        }
    }

    private float getSwipeDistance() {
        return Math.max(0, getWidth() - offsetLeft);
    }

    private OnItemTouchListener swipeListener = new OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    View child = findChildViewUnder(e.getX(), e.getY());
                    swipingFront = child != null ? child.findViewById(R.id.front) : null;
                    downX = e.getX();
                    downY = e.getY();
                    swiping = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = e.getX() - downX;
                    if (swipingFront != null && !swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(e.getY() - downY)) {
                        swiping = true;
                        startTranslation = swipingFront.getTranslationX();
                        // Only one row is open at a time.
                        openedFronts.remove(swipingFront);
                        closeOpenedItems();
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
            }
            return swiping;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            if (swipingFront == null) return;
            float distance = getSwipeDistance();
            float translation = Math.max(-distance, Math.min(0, startTranslation + e.getX() - downX));
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    swipingFront.setTranslationX(translation);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Past half way the row opens, otherwise it closes.
                    if (translation < -distance / 2) {
                        swipingFront.setTranslationX(-distance);
                        openedFronts.add(swipingFront);
                    } else {
                        swipingFront.setTranslationX(0);
                    }
                    swipingFront = null;
                    swiping = false;
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    };
}
