/*
 * Adds pull-down-to-refresh and pull-up-to-load-more around a ListView, which must be the first
 * child in the layout. Touches go to the list until a vertical move passes the touch slop at an
 * end of the list; then this view intercepts the gesture, and onTouchEvent scrolls the whole
 * layout by half the finger distance. The header or footer switches from pull to release once the
 * scroll passes its height. Lifting the finger in release calls the listener and holds the header
 * or footer in view until the matching complete method scrolls back.
 */
package com.almevel.android.ywy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.almevel.android.ywy.R;

/**
 * 下拉刷新、上拉加载更多：竖直的 LinearLayout，包住布局里的 ListView，上面是刷新头，下面是加载尾。
 * 头和尾在布局时放在可见区外，拉动时整个内容跟着手指滚动（只滚动，不重新布局列表）。
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    /**
     * States of the header and footer. While either one is REFRESHING, no new pull can start.
     */
    private static final int PULL = 0;
    private static final int RELEASE = 1;
    private static final int REFRESHING = 2;

    /**
     * Direction of the current pull; reset on every finger down.
     */
    private static final int NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private ListView mListView;
    private View mHeaderView, mFooterView;
    private TextView mHeaderText, mFooterText;
    private int mHeaderHeight, mFooterHeight;
    private int mHeaderState = PULL, mFooterState = PULL;
    private int mPull = NONE;
    /**
     * Y of the finger down in this view's coordinates; deltas are measured from it, positive
     * downwards.
     */
    private int mDownY;
    private final int mTouchSlop;
    /**
     * Whether pull-up is allowed; pull-down is always allowed.
     */
    private boolean mUp = true;
    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The platform touch slop keeps small jitters from starting a pull.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run before the header is added at index 0, while the list is still child 0.
        mListView = (ListView) getChildAt(0);
        // The list takes the whole height; header and footer lie just outside it.
        mListView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        LayoutInflater inflater = LayoutInflater.from(getContext());
        mHeaderView = inflater.inflate(R.layout.layout_refresh_header, this, false);
        mFooterView = inflater.inflate(R.layout.layout_refresh_footer, this, false);
        mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
        mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
        // Each height comes from the layout's layout_height, which must be a fixed size. A
        // negative margin of the same amount pushes the view out of sight, so scrolling by that
        // height shows it fully.
        LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
        mHeaderHeight = lp.height;
        lp.topMargin = -mHeaderHeight;
        lp = (LayoutParams) mFooterView.getLayoutParams();
        mFooterHeight = lp.height;
        lp.bottomMargin = -mFooterHeight;
        addView(mHeaderView, 0);
        addView(mFooterView);
        showHeader(PULL);
        showFooter(PULL);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int y = (int) e.getY();
        switch (e.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = y;
            // A new gesture clears any earlier pull direction.
            mPull = NONE;
            break;
        case MotionEvent.ACTION_MOVE:
            // Returning true takes the gesture away from the list, so later moves come to
            // onTouchEvent.
            return startPull(y - mDownY);
        default:
            break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int y = (int) e.getY();
        switch (e.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Reached when no child handled the down; returning true keeps the rest of the gesture
            // coming here.
            mDownY = y;
            mPull = NONE;
            return true;
        case MotionEvent.ACTION_MOVE:
            int delta = y - mDownY;
            // Until startPull accepts a move, moves are consumed without scrolling.
            if (mPull == NONE && !startPull(delta)) {
                return true;
            }
            // The content follows the finger at half its speed.
            if (mPull == PULL_DOWN) {
                // Half the distance, never below 0: pulling 300 px down scrolls to -150, and
                // moving back above the start stays at 0 instead of revealing the footer.
                scrollTo(0, -Math.max(delta / 2, 0));
                // For example, with a 100 px header that 150 px scroll shows release.
                showHeader(-getScrollY() >= mHeaderHeight ? RELEASE : PULL);
            } else {
                // Mirror of the pull-down case: moving 300 px up scrolls to 150, revealing the
                // footer from below.
                scrollTo(0, Math.max(-delta / 2, 0));
                showFooter(getScrollY() >= mFooterHeight ? RELEASE : PULL);
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Only a real lift can trigger a refresh; a cancel always springs back.
            boolean lifted = e.getActionMasked() == MotionEvent.ACTION_UP;
            if (lifted && mPull == PULL_DOWN && mHeaderState == RELEASE) {
                headerRefreshing();
            } else if (lifted && mPull == PULL_UP && mFooterState == RELEASE) {
                footerRefreshing();
            } else if (mPull != NONE) {
                scrollTo(0, 0);
                showHeader(PULL);
                showFooter(PULL);
            }
            mPull = NONE;
            return true;
        default:
            return true;
        }
    }

    /** Starts a pull when the finger has moved far enough and the list is at that end. */
    private boolean startPull(int delta) {
        // Nothing starts while either end is refreshing, so a second refresh cannot begin before
        // the first completes.
        if (Math.abs(delta) <= mTouchSlop || mHeaderState == REFRESHING || mFooterState == REFRESHING) {
            return false;
        }
        int count = mListView.getChildCount();
        // Pull-down needs the list at its top: the first item visible and its top not above the
        // top padding. An empty list always qualifies.
        if (delta > 0 && (count == 0 || mListView.getFirstVisiblePosition() == 0
                && mListView.getChildAt(0).getTop() >= mListView.getPaddingTop())) {
            mPull = PULL_DOWN;
        } else if (delta < 0 && mUp && (count == 0
                || mListView.getLastVisiblePosition() == mListView.getCount() - 1
                && mListView.getChildAt(count - 1).getBottom() <= mListView.getHeight() - mListView.getPaddingBottom())) {
            // Pull-up needs mUp and the last item fully visible above the bottom padding; an empty
            // list also qualifies.
            mPull = PULL_UP;
        }
        return mPull != NONE;
    }

    private void showHeader(int state) {
        mHeaderState = state;
        // The progress indicator shows only while refreshing, and the label is picked from the
        // three states.
        mHeaderView.findViewById(R.id.pull_to_refresh_progress).setVisibility(state == REFRESHING ? VISIBLE : GONE);
        mHeaderText.setText(state == REFRESHING ? R.string.pull_to_refresh_refreshing_label
                : state == RELEASE ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
    }

    private void showFooter(int state) {
        mFooterState = state;
        mFooterView.findViewById(R.id.pull_to_refresh_progress).setVisibility(state == REFRESHING ? VISIBLE : GONE);
        mFooterText.setText(state == REFRESHING ? R.string.pull_to_refresh_footer_refreshing_label
                : state == RELEASE ? R.string.pull_to_refresh_footer_release_label : R.string.pull_to_refresh_footer_pull_label);
    }

    /** Shows the header as refreshing and calls the header listener. */
    public void headerRefreshing() {
        // Public, so a caller can start a refresh from code; it shows the header and calls the
        // listener without any gesture.
        showHeader(REFRESHING);
        // Holds the header exactly in view until onHeaderRefreshComplete scrolls back.
        scrollTo(0, -mHeaderHeight);
        if (mOnHeaderRefreshListener != null) {
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    private void footerRefreshing() {
        showFooter(REFRESHING);
        // Holds the footer exactly in view until onFooterRefreshComplete scrolls back.
        scrollTo(0, mFooterHeight);
        if (mOnFooterRefreshListener != null) {
            mOnFooterRefreshListener.onFooterRefresh(this);
        }
    }

    /**
     * Must be called when the refresh ends; until then the header stays shown and new pulls are
     * refused.
     */
    public void onHeaderRefreshComplete() {
        showHeader(PULL);
        scrollTo(0, 0);
    }

    /**
     * Must be called when loading ends; until then the footer stays shown and new pulls are
     * refused.
     */
    public void onFooterRefreshComplete() {
        showFooter(PULL);
        scrollTo(0, 0);
    }

    /** Whether pulling up for more is allowed. */
    public void setUp(boolean up) {
        // false stops new pull-ups; a load already under way still needs onFooterRefreshComplete.
        mUp = up;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
        mOnHeaderRefreshListener = l;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
        mOnFooterRefreshListener = l;
    }
}
