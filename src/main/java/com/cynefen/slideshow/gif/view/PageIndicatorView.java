/*
 * Row of dot views marking the current page, centred horizontally. initIndicator builds one dot
 * per page with the first highlighted, and setSelectedPage highlights one dot and greys the rest.
 */
package com.cynefen.slideshow.gif.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.qualano.videoeffect.magicfx.R;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.sysutillib.BMScreenInfoUtil;

public class PageIndicatorView extends LinearLayout {

    private Context mContext = null;

    /**
     * 5dp until init converts it to pixels.
     */
    private int dotSize = 5;

    private int margins = 5;

    /**
     * Null until the first initIndicator call.
     */
    private List<View> indicatorViews = null;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.HORIZONTAL);
        // Converted once here; both fields hold pixels afterwards.
        dotSize = BMScreenInfoUtil.dip2px(context, dotSize);
        margins = BMScreenInfoUtil.dip2px(context, margins);
    }

    /**
     * Repeated calls remove the old dots first; a pageSize of 0 leaves the row empty, and every
     * dot shares one LayoutParams.
     */
    public void initIndicator(int pageSize) {
        if (indicatorViews == null) {
            indicatorViews = new ArrayList<View>();
        } else {
            indicatorViews.clear();
            removeAllViews();
        }
        LinearLayout.LayoutParams params = new LayoutParams(dotSize, dotSize);
        params.setMargins(margins, margins, margins, margins);
        for (int i = 0; i < pageSize; i++) {
            View view = new View(mContext);
            view.setBackgroundResource(R.drawable.bg_gray_center);
            addView(view, params);
            indicatorViews.add(view);
        }
        if (indicatorViews.size() > 0) {
            indicatorViews.get(0).setBackgroundResource(R.drawable.bg_main_color_center);
        }
    }

    /**
     * Needs initIndicator to have run, since indicatorViews is null before that; a position
     * outside the range leaves every dot grey.
     */
    public void setSelectedPage(int position) {
        for (int i = 0; i < indicatorViews.size(); i++) {
            if (i == position) {
                indicatorViews.get(i).setBackgroundResource(R.drawable.bg_main_color_center);
            } else {
                indicatorViews.get(i).setBackgroundResource(R.drawable.bg_gray_center);
            }
        }
    }

}
