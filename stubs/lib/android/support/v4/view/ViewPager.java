/*
 * Stand-in for the Android support library's ViewPager: a ViewGroup that shows one page of its
 * PagerAdapter per width, pages by swiping (snapping to the nearest page) or setCurrentItem, keeps
 * the pages next to the current one instantiated and reports to its OnPageChangeListeners.
 */
package android.support.v4.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ViewPager extends ViewGroup {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private PagerAdapter adapter;
    private int currentItem;
    private final Map<Integer, Object> items = new HashMap<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private OnPageChangeListener legacyListener;
    private ValueAnimator settle;
    private final int touchSlop;
    private float downX, lastX;
    private int downScrollX;
    private boolean dragging;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            for (Map.Entry<Integer, Object> item : items.entrySet()) {
                adapter.destroyItem(this, item.getKey(), item.getValue());
            }
        }
        items.clear();
        adapter = newAdapter;
        currentItem = 0;
        scrollTo(0, 0);
        populate();
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        legacyListener = listener;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != currentItem;
        currentItem = item;
        populate();
        if (changed) {
            dispatchSelected(item);
        }
        scrollToItem(smoothScroll && getWidth() > 0);
    }

    /** Instantiates the current page and its neighbours, and destroys the pages further away. */
    private void populate() {
        // Unlike the library's ViewPager, this stub never calls the adapter's startUpdate,
        // setPrimaryItem or finishUpdate around adding and removing pages; it only instantiates
        // and destroys them.
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (Iterator<Map.Entry<Integer, Object>> it = items.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Object> item = it.next();
            if (Math.abs(item.getKey() - currentItem) > 1 || item.getKey() >= count) {
                it.remove();
                adapter.destroyItem(this, item.getKey(), item.getValue());
            }
        }
        for (int position = Math.max(0, currentItem - 1); position <= Math.min(count - 1, currentItem + 1); position++) {
            if (!items.containsKey(position)) {
                items.put(position, adapter.instantiateItem(this, position));
            }
        }
        requestLayout();
    }

    /** The adapter position of a child, matched through isViewFromObject; -1 for none. */
    private int positionOf(View child) {
        for (Map.Entry<Integer, Object> item : items.entrySet()) {
            if (adapter.isViewFromObject(child, item.getValue())) {
                return item.getKey();
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = positionOf(child);
            if (position < 0) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            int left = position * width + getPaddingLeft();
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        if (settle == null && !dragging) {
            scrollTo(currentItem * width, 0);
        }
    }

    private void scrollToItem(boolean smooth) {
        int target = currentItem * getWidth();
        if (settle != null) {
            settle.cancel();
        }
        if (!smooth || getScrollX() == target) {
            scrollTo(target, 0);
            // This reports SCROLL_STATE_IDLE even when the pager is already idle, unlike the
            // library, which reports a scroll state only when it changes.
            dispatchState(SCROLL_STATE_IDLE);
            return;
        }
        dispatchState(SCROLL_STATE_SETTLING);
        settle = ValueAnimator.ofInt(getScrollX(), target);
        // The settle always lasts a fixed 250 ms in this stub, unlike the library, which scales
        // the settle time with the distance and the fling velocity.
        settle.setDuration(250);
        settle.addUpdateListener(animation -> scrollTo((Integer) animation.getAnimatedValue(), 0));
        settle.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                settle = null;
                dispatchState(SCROLL_STATE_IDLE);
            }
        });
        settle.start();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int width = getWidth();
        if (width > 0) {
            int position = l / width;
            int offsetPixels = l - position * width;
            for (OnPageChangeListener listener : allListeners()) {
                listener.onPageScrolled(position, (float) offsetPixels / width, offsetPixels);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = event.getX();
            downScrollX = getScrollX();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
            startDrag();
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downScrollX = getScrollX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    startDrag();
                }
                if (dragging) {
                    int max = (adapter.getCount() - 1) * getWidth();
                    scrollTo((int) Math.max(0, Math.min(max, getScrollX() + lastX - event.getX())), 0);
                }
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    int moved = getScrollX() - downScrollX;
                    int item = currentItem;
                    // The target page comes only from drag distance: more than a third of the
                    // width moves one page. This differs from the library, which also weighs fling
                    // velocity, so a fast short flick stays on the page here.
                    if (Math.abs(moved) > getWidth() / 3) {
                        item += moved > 0 ? 1 : -1;
                    }
                    setCurrentItem(item, true);
                }
                return true;
        }
        return false;
    }

    private void startDrag() {
        dragging = true;
        if (settle != null) {
            settle.cancel();
            settle = null;
        }
        getParent().requestDisallowInterceptTouchEvent(true);
        dispatchState(SCROLL_STATE_DRAGGING);
    }

    private List<OnPageChangeListener> allListeners() {
        List<OnPageChangeListener> all = new ArrayList<>(listeners);
        if (legacyListener != null) {
            all.add(legacyListener);
        }
        return all;
    }

    private void dispatchSelected(int position) {
        for (OnPageChangeListener listener : allListeners()) {
            listener.onPageSelected(position);
        }
    }

    private void dispatchState(int state) {
        for (OnPageChangeListener listener : allListeners()) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
