package org.cynefen.slideshow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

/**
 * An image view with a name for the log: lists recycle the bitmaps of their rows, and a draw that
 * meets a recycled bitmap is logged under that name instead of ending the app.
 */
public class MyImageView extends ImageView {

    private String name = "";

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (RuntimeException e) {
            Log.e("MyImageView", name + ": trying to draw a recycled bitmap");
        }
    }
}
