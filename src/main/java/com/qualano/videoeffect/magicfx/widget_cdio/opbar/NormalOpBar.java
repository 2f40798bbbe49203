/*
 * Base for bottom operation bars with a title and cancel and confirm buttons. Each constructor
 * calls the overridable init, which inflates the default layout. afterInit then sets the title
 * from getTile and routes the buttons to cancel and confirm; a subclass that overrides init must
 * call afterInit itself. dispatchTouchEvent reports each first-finger down through onActionDown
 * before normal dispatch, and removeThis slides the bar down and detaches it.
 */
package com.qualano.videoeffect.magicfx.widget_cdio.opbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualano.videoeffect.magicfx.R;

import java.util.Random;

public abstract class NormalOpBar extends RelativeLayout {
    public NormalOpBar(Context context) {
        super(context);
        // init runs during construction, so an override sees its own class's initialized fields
        // not yet assigned.
        init(context);
    }

    public NormalOpBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NormalOpBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public abstract String getTile();

    public abstract void cancel();

    public abstract void confirm();

    public void onSelfClick() {

    }

    public void onActionDown() {

    }

    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.plus_view_op_confirm_cancel, this, true);
        afterInit();
    }


    public void afterInit() {
        // getTile is also called during construction, before subclass field initializers run.
        TextView tv = findViewById(R.id.op_bar_title);
        tv.setText(getTile());
        findViewById(R.id.op_bar_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        findViewById(R.id.op_bar_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelfClick();
            }
        });
    }

    public void setTitle(String title){
        TextView tv = findViewById(R.id.op_bar_title);
        tv.setText(title);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ACTION_MASK strips the pointer index bits, and only the first finger's down equals
        // ACTION_DOWN.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            onActionDown();
        }
        return super.dispatchTouchEvent(ev);
    }

    public void removeThis() {
        if (this.getParent() != null) {
            // Slides down by the bar's own height over 300 ms.
            Animation animation = new TranslateAnimation(0, 0, 0, getHeight());
            animation.setDuration(300);
            this.startAnimation(animation);
            ((ViewGroup) this.getParent()).removeView(this);
        }
    }

    public int getRandomColor() {
        int[] colors = getResources().getIntArray(R.array.magic_color);
        Random random = new Random();
        // Picks uniformly from the magic_color array; Random.nextInt throws on an empty array.
        int color = colors[random.nextInt(colors.length)];
        return color;
    }
}
