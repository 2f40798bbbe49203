/*
 * ViewGroup that lays children out in a fixed number of equal-width columns, with 24dp on each
 * side and pixel spacing between cells. onMeasure computes the cell width, measures each child and
 * sums one height per row, storing the child count that onLayout then reads to place rows from the
 * top. Children come either all at once from a GridAdatper or one by one through addCustomView,
 * which reports clicks with their position. dispose recycles the bitmaps of every
 * MaterialItemImageView below it.
 */
package com.cynefen.slideshow.gif.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.qualano.videoeffect.magicfx.R;

import org.galmerix.lib.sysutillib.BMScreenInfoUtil;

public class MyGridLayout extends ViewGroup {
    public final String TAG = "MyGridLayout";
    private int mHorizontalSpacing = 0;
    private int mVerticalSpacing = 0;
    /**
     * From the styleable attribute at index 3, default 4.
     */
    private int colums = DEFAULT_COLUMS;
    /**
     * Set in onMeasure and read by onLayout, so layout depends on a prior measure.
     */
    private int count = 0;
    private GridAdatper adapter;
    private int mItemHeight = 0;

    /**
     * Defaults used when attributes are missing; the spacings are used directly as pixels, not
     * converted from dp.
     */
    public static int DEFAULT_COLUMS = 4;
    public static int DEFAULT_HORIZONTAL_SPACING = 20;
    public static int DEFAULT_VERTICAL_SPACING = 20;
    public static int DEFAULT_ITEM_HEIGHT = 40;


    public MyGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyGridLayout(Context context) {
        this(context, null);
    }

    public MyGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        // Attributes are read by raw index into R.styleable.MyGridLayout, so the indices must
        // match the order of its entries.
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(
                    attrs, R.styleable.MyGridLayout);
            colums = array.getInteger(3, DEFAULT_COLUMS);
            mHorizontalSpacing = array.getInteger(1, DEFAULT_HORIZONTAL_SPACING);
            mVerticalSpacing = array.getInteger(5, DEFAULT_VERTICAL_SPACING);
            mItemHeight = array.getInteger(2, DEFAULT_ITEM_HEIGHT);
            array.recycle();
        }
    }

    public int getHorizontalSpacing() {
        return mHorizontalSpacing;
    }

    /**
     * Takes effect at the next measure pass; nothing here requests one.
     */
    public void setHorizontalSpacing(int mHorizontalSpacing) {
        this.mHorizontalSpacing = mHorizontalSpacing;
    }

    public int getVerticalSpacing() {
        return mVerticalSpacing;
    }

    public void setVerticalSpacing(int mVerticalSpacing) {
        this.mVerticalSpacing = mVerticalSpacing;
    }

    public int getItemHeight() {
        return mItemHeight;
    }

    public void setItemHeight(int mItemHeight) {
        this.mItemHeight = mItemHeight;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // E.g. width 1080, spacing 20, 4 columns, 24dp = 72px at density 3: (1080 − 60 − 144) / 4
        // = 219.
        int childWidth = (width - mHorizontalSpacing * (colums - 1) - BMScreenInfoUtil.dip2px(getContext(), 24.0f) * 2) / colums;
        int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        count = getChildCount();
        if (count == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int height = 0;
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view.getVisibility() == View.GONE) {
                continue;
            }
            // Each child is offered a childWidth square, both specs EXACTLY.
            view.measure(childWidthSpec, childWidthSpec);
            // Only a row's first child adds height, plus spacing after the first row; 6 children
            // in 4 columns add child 0, spacing and child 4, and a GONE child at a row start adds
            // nothing for that row.
            if (i % colums == 0) {
                height += view.getMeasuredHeight();
                if (i != 0) {
                    height += mVerticalSpacing;
                }
            }
        }
        // The height spec is ignored; height is the row sum.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        // Ceiling division: 6 children in 4 columns give 1 + 1 = 2 lines.
        int countLine = count / colums + (count % colums == 0 ? 0 : 1);
        if (count == 0) {
            return;
        }
        int childWidth = (width - mHorizontalSpacing * (colums - 1) - BMScreenInfoUtil.dip2px(getContext(), 24.0f) * 2) / colums;
        int childHeight = 0;
        int baseY = 0;
        for (int i = 0; i < countLine; i++) {
            for (int j = 0; j < colums; j++) {
                // Row-major index; getChildAt returns null past the last child, which ends layout
                // inside a partial last row.
                View view = getChildAt(colums * i + j);
                if (view == null) {
                    return;
                }
                // Left edge is 24dp plus j cells and gaps, e.g. j = 2 with the numbers above gives
                // 72 + 2 × 239 = 550.
                int left = BMScreenInfoUtil.dip2px(getContext(), 24.0f) + (mHorizontalSpacing + childWidth) * j;
                // Remeasures when the width at layout differs from the one measured.
                if (childWidth != view.getMeasuredWidth()) {
                    view.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST));
                }
                childHeight = view.getMeasuredHeight();
                view.layout(left, baseY, left + childWidth, baseY + childHeight);
            }
            // The next row starts below the height of this row's last placed child.
            baseY += (childHeight + mVerticalSpacing);
        }
    }

    /**
     * The views keep their recycled bitmaps, so call this only once the grid will not draw again.
     */
    public void dispose() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            recycleView(child);
        }
    }

    /**
     * Recurses through nested groups; only MaterialItemImageView leaves with a bitmap drawable are
     * recycled.
     */
    private void recycleView(View child) {
        if (child instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) child).getChildCount(); i++) {
                View childView = ((ViewGroup) child).getChildAt(i);
                recycleView(childView);
            }
        } else {
            if (child instanceof MaterialItemImageView) {
                Drawable drawable = ((MaterialItemImageView) child).getDrawable();
                if (drawable != null && drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null) {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                            bitmap = null;
                        }
                    }
                }
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface GridAdatper {
        public int getCount();

        public View getView(int index);

    }


    /**
     * Appends one view per adapter item to any existing children without clearing them, and
     * attaches no click listeners.
     */
    public void setGridAdapter(GridAdatper adapter) {
        this.adapter = adapter;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View childView = adapter.getView(i);
            addView(childView);
        }
    }

    /**
     * The position is the child index at the moment of adding and is not updated if earlier
     * children are removed.
     */
    public void addCustomView(final View view) {
        addView(view);
        final int position = getChildCount() - 1;
        view.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (click != null)
                    click.onItemClick(view, position);
            }
        });
    }

    /**
     * Read at click time, so it can be set before or after views are added; clicks do nothing
     * while it is null.
     */
    public OnItemClickListener click;

    public void setOnItemClickListener(OnItemClickListener click) {
        this.click = click;
    }
}
