// Stands in for XRefreshView (com.andview.refreshview, not served here): a container for a RecyclerView that
// asks its listener for more items when the list is scrolled to its end. Pull-to-refresh is not drawn.
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;

public class XRefreshView extends LinearLayout {
    private boolean pullLoadEnable;
    private boolean pullRefreshEnable = true;
    private int pinnedTime;
    private boolean moveForHorizontal;
    private boolean loading;
    private boolean loadComplete;
    private XRefreshViewListener listener;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        loadMore(recyclerView);
                    }
                }
            });
        }
    }

    private void loadMore(RecyclerView recyclerView) {
        if (!pullLoadEnable || loading || loadComplete || listener == null) {
            return;
        }
        loading = true;
        XRefreshViewFooter footer = footer(recyclerView);
        if (footer != null) {
            footer.onStateLoading();
        }
        listener.onLoadMore(false);
    }

    private XRefreshViewFooter footer(RecyclerView recyclerView) {
        if (recyclerView != null && recyclerView.getAdapter() instanceof BaseRecyclerAdapter) {
            View view = ((BaseRecyclerAdapter<?>) recyclerView.getAdapter()).getCustomLoadMoreView();
            if (view instanceof XRefreshViewFooter) {
                return (XRefreshViewFooter) view;
            }
        }
        return null;
    }

    private RecyclerView recyclerView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) getChildAt(i);
            }
        }
        return null;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    /** How long, in ms, the refresh header stays after a refresh. */
    public void setPinnedTime(int time) {
        pinnedTime = time;
    }

    /** Whether horizontal moves inside the list are left to the list. */
    public void setMoveForHorizontal(boolean isForHorizontalMove) {
        moveForHorizontal = isForHorizontalMove;
    }

    public void setXRefreshViewListener(XRefreshViewListener l) {
        listener = l;
    }

    /** Ends the current load-more; the list may ask again at its end. */
    public void stopLoadMore() {
        loading = false;
        XRefreshViewFooter footer = footer(recyclerView());
        if (footer != null) {
            footer.onStateFinish();
        }
    }

    /** True when every item is shown: no further load-more is asked for. */
    public void setLoadComplete(boolean hasComplete) {
        loadComplete = hasComplete;
        loading = false;
        XRefreshViewFooter footer = footer(recyclerView());
        if (footer != null) {
            if (hasComplete) {
                footer.onStateComplete();
            } else {
                footer.onStateFinish();
            }
        }
    }

    public interface XRefreshViewListener {
        void onRefresh();

        void onLoadMore(boolean isSilence);
    }

    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }
    }
}
