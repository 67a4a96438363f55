/*
 * Stand-in for the unserved library com.chauthai.swipereveallayout: a row layout (inflatable from
 * XML) with two children. The first (secondary) sits at the right edge behind the second (main);
 * dragging the main view left reveals the secondary one, and it settles open or closed when let
 * go. The dragging is handed on to androidx.customview's ViewDragHelper.
 */
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.customview.widget.ViewDragHelper;

public class SwipeRevealLayout extends ViewGroup {

    /** Told when the layout comes to rest in the other state (ViewBinderHelper keeps it). */
    interface StateListener {
        void onStateChanged(SwipeRevealLayout layout, boolean open);
    }

    private final ViewDragHelper dragHelper;
    private final int minFlingVelocity;
    private boolean open;
    private StateListener listener;
    private float downX, downY;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    private View secondary() {
        return getChildAt(0);
    }

    private View main() {
        return getChildAt(1);
    }

    private int closedLeft() {
        return getPaddingLeft();
    }

    private int openLeft() {
        return getPaddingLeft() - secondary().getMeasuredWidth();
    }

    void setStateListener(StateListener listener) {
        this.listener = listener;
    }

    /** Opens or closes the row, sliding there when animate is set and the row is laid out. */
    void setOpen(boolean open, boolean animate) {
        if (getChildCount() < 2) {
            this.open = open;
            return;
        }
        int target = open ? openLeft() : closedLeft();
        if (animate && isLaidOut()) {
            this.open = open;
            if (dragHelper.smoothSlideViewTo(main(), target, main().getTop())) {
                postInvalidateOnAnimation();
            }
        } else {
            // A slide still running ends first, and its end is told to the listener.
            dragHelper.abort();
            this.open = open;
            main().offsetLeftAndRight(target - main().getLeft());
            showSecondary();
        }
    }

    /** The secondary view takes touches and shows only while the main one is moved off it. */
    private void showSecondary() {
        secondary().setVisibility(main().getLeft() == closedLeft() ? INVISIBLE : VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        int fillHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, child.getMeasuredWidth());
            if (child.getLayoutParams().height == LayoutParams.MATCH_PARENT) {
                fillHeight = Math.max(fillHeight, child.getMeasuredHeight());
            } else {
                height = Math.max(height, child.getMeasuredHeight());
            }
        }
        // The row is as high as its children of their own height; only when every child asks
        // for the parent's height does it take theirs.
        if (height == 0) {
            height = fillHeight;
        }
        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        // A child that asks for the parent's height gets the row's height.
        int innerHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams().height == LayoutParams.MATCH_PARENT) {
                child.measure(getChildMeasureSpec(widthMeasureSpec,
                                getPaddingLeft() + getPaddingRight(), child.getLayoutParams().width),
                        MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() < 2) {
            return;
        }
        int top = getPaddingTop();
        int right = r - l - getPaddingRight();
        View secondary = secondary();
        secondary.layout(right - secondary.getMeasuredWidth(), top, right,
                top + secondary.getMeasuredHeight());
        View main = main();
        int left = dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE
                ? (open ? openLeft() : closedLeft()) : main.getLeft();
        main.layout(left, top, left + main.getMeasuredWidth(), top + main.getMeasuredHeight());
        showSecondary();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        keepSidewaysDrag(ev);
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        keepSidewaysDrag(ev);
        dragHelper.processTouchEvent(ev);
        return true;
    }

    /** Once a move is clearly sideways, the list around the row may not take the gesture over. */
    private void keepSidewaysDrag(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - downX);
            if (dx > dragHelper.getTouchSlop() && dx > Math.abs(ev.getY() - downY)
                    && getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return getChildCount() == 2 && child == main();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return secondary().getMeasuredWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(openLeft(), Math.min(left, closedLeft()));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            showSecondary();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            boolean toOpen;
            if (xvel <= -minFlingVelocity) {
                toOpen = true;
            } else if (xvel >= minFlingVelocity) {
                toOpen = false;
            } else {
                toOpen = releasedChild.getLeft() < (openLeft() + closedLeft()) / 2;
            }
            dragHelper.settleCapturedViewAt(toOpen ? openLeft() : closedLeft(), releasedChild.getTop());
            postInvalidateOnAnimation();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state != ViewDragHelper.STATE_IDLE) {
                return;
            }
            boolean nowOpen = main().getLeft() != closedLeft();
            if (nowOpen != open) {
                open = nowOpen;
                if (listener != null) {
                    listener.onStateChanged(SwipeRevealLayout.this, open);
                }
            }
        }
    }
}
