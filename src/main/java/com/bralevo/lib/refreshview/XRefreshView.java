/*
 * Turns vertical drags over its first child into refresh and load-more callbacks.
 * onInterceptTouchEvent records where a gesture starts. It takes the gesture over once pull sees a
 * drag beyond the touch slop that the child can't scroll itself, and onTouchEvent then decides on
 * release. The loading flag lets only one onLoadMore through until completeRefresh clears it;
 * refresh has no such guard. This view never calls onRelease or onHeaderMove.
 */
package com.bralevo.lib.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Holds one scrolling child. Pulling down while the child is at its top refreshes; pulling up
 * while it is at its bottom loads more, once until completeRefresh.
 */
public class XRefreshView extends LinearLayout {

    public interface XRefreshViewListener {
        void onRefresh();

        void onLoadMore(boolean isSilence);

        void onRelease(float direction);

        void onHeaderMove(double headerMovePercent, int offsetY);
    }

    private XRefreshViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    /**
     * When true, attaching the view to a window calls onRefresh once at once, so set it to false
     * before attaching to avoid that.
     */
    private boolean autoRefresh = true;
    /**
     * Set by a load-more release and cleared only by completeRefresh.
     */
    private boolean loading;
    /**
     * Y of the last ACTION_DOWN in this view's coordinates; every pull distance is measured from
     * it.
     */
    private float downY;
    /**
     * Smallest drag, in pixels, that counts as a pull.
     */
    private final int touchSlop;

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    /**
     * Calls onRefresh directly, whatever pullRefreshEnable says, and does nothing without a
     * listener.
     */
    public void startRefresh() {
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void completeRefresh() {
        // Only clears the load-more guard; it does not affect refresh.
        loading = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoRefresh) {
            startRefresh();
        }
    }

    /**
     * 1 for a pull down at the top, -1 for a pull up at the bottom, 0 for neither.
     */
    private int pull(float dy) {
        // Needs a first child; with none, getChildAt returns null and the checks below throw.
        View child = getChildAt(0);
        // canScrollVertically(-1) being false means the child is at its top; for example, with a
        // slop of 16 px, a 30 px downward drag there returns 1.
        if (dy > touchSlop && pullRefreshEnable && !child.canScrollVertically(-1)) {
            return 1;
        }
        if (dy < -touchSlop && pullLoadEnable && !child.canScrollVertically(1)) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Returning true takes the rest of the gesture from the child, so later events go to
            // onTouchEvent.
            return pull(ev.getY() - downY) != 0;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            // The pull is checked again at the release point, so dragging back within the slop
            // before lifting cancels it.
            int pull = pull(ev.getY() - downY);
            if (pull == 1) {
                listener.onRefresh();
            } else if (pull == -1 && !loading) {
                loading = true;
                listener.onLoadMore(false);
            }
        }
        // Consumes every event it receives, including ones on which it acts.
        return true;
    }
}
