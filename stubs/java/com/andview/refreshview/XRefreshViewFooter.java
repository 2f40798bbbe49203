// Stands in for XRefreshView's (com.andview.refreshview, not served here) default load-more footer: a line of
// text that says whether more items are loading or all are shown.
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class XRefreshViewFooter extends TextView {
    public XRefreshViewFooter(Context context) {
        this(context, null);
    }

    public XRefreshViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        onStateFinish();
    }

    void onStateLoading() {
        setText("Loading…");
        setVisibility(VISIBLE);
    }

    void onStateFinish() {
        setText("");
        setVisibility(GONE);
    }

    void onStateComplete() {
        setText("No more");
        setVisibility(VISIBLE);
    }
}
