/*
 * A horizontally scrolling strip whose items sit in one inner horizontal LinearLayout, created at
 * construction with 10dp padding at each end and no scroll bar. addContentView appends a view to
 * that row and wires its click to report the view and its position to whatever listener is
 * registered when the click happens. removeAllViews clears only that inner row.
 */
package com.cynefen.videoeditor.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import org.galmerix.lib.sysutillib.BMScreenInfoUtil;

public class WHorizontalScrollView extends HorizontalScrollView{
    private LinearLayout linearLayout;

    public WHorizontalScrollView(Context context) {
        super(context);
        init(context);
    }

    public WHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    // Items are added to an inner horizontal LinearLayout rather than to the scroll view itself.
    private void init(Context context) {
        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams lp  = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(lp);
        linearLayout.setPadding(BMScreenInfoUtil.dip2px(context,10),0,BMScreenInfoUtil.dip2px(context,10),0);
        addView(linearLayout);
        setHorizontalScrollBarEnabled(false);
    }

    public void addContentView(final View view){
        linearLayout.addView(view);
        // The count is captured when the view is added, so its position is fixed then: the third
        // view added always reports 2.
        final int count = linearLayout.getChildCount();
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after views were added still
                // receives their clicks.
                if(onItemClickListener!=null){
                    onItemClickListener.onClick(view,count-1);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
       this.onItemClickListener =  onItemClickListener;
    }
    public OnItemClickListener onItemClickListener;

    public static interface OnItemClickListener{
        void onClick(View view,int positinon);
    }
    public LinearLayout getLinearLayout() {
        return linearLayout;
    }
    /**
     * Only the inner row is cleared, so linearLayout stays attached and later addContentView calls
     * keep working.
     */
    public void removeAllViews(){
        if(linearLayout!=null)
        linearLayout.removeAllViews();
    }
}
