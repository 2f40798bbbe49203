/*
 * Horizontal preview strip: it inflates a layout with nine thumbnail slots and a color cover view,
 * then adds a white marker view on top of them. Dragging goes through a ViewDragHelper. Touches
 * are intercepted and passed to it, the marker's left edge is clamped, and each move is stored as
 * a ConstraintSet START margin and reported to the slide listener as a fraction. scrollXByMs
 * places the marker the same way from a playback time but does not notify the listener. setVideo
 * fills the slots in the background, and the cover methods delegate to the ColorCoverView.
 */
package com.qualano.videoeffect.magicfx.widget_cdio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.customview.widget.ViewDragHelper;

import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.util_cdi.MediaUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.galmerix.lib.sysutillib.BMScreenInfoUtil;

public class MagicPreviewView extends ConstraintLayout {

    private static final String TAG = "MagicPreviewView";
    private Context         mContext;
    private ColorCoverView  mColorCoverView;
    private ViewDragHelper  mViewDragHelper;
    /**
     * The draggable marker. Its position lives only in the START margin of its constraint, which
     * the drag callback and scrollXByMs both rewrite.
     */
    public ImageView ponit;
    public OnPointSlideListener mPointSlideListener;
    /**
     * Written by the thumbnail consumer; after each write it holds the slot after the one just
     * filled.
     */
    public int                  count          = 0;
    /**
     * Must match the nine img ids looked up in initView, because the array below is sized from it
     * when the field is initialized.
     */
    public int                  imageViewSize  = 9;
    public ImageView[]          mImageView     = new ImageView[imageViewSize];
    /**
     * Right padding of the marker, also added to the drag range. With a 25dp marker, only about
     * 2dp on its left side shows white. Range width minus marker width plus padding lets that
     * strip reach about 2dp from the right edge.
     */
    final int padding = BMScreenInfoUtil.dip2px(getContext(), 23);

    public void setPointSlideListener(OnPointSlideListener pointSlideListener) {
        mPointSlideListener = pointSlideListener;
    }

    public interface OnPointSlideListener {
        /**
         * percent is left divided by (width minus marker width plus padding). Within the clamp
         * this stays between 0 and 1.
         */
        void onMoving(float percent);
    }

    public MagicPreviewView(Context context) {
        super(context);
        initView(context);
    }

    public MagicPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MagicPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // attachToRoot is true, so root is this view, and the lookups below search its inflated
        // children.
        View root = LayoutInflater.from(context).inflate(R.layout.plus_layout_magic_progress_view, this, true);
        View panel = root.findViewById(R.id.panel);
        ponit = new ImageView(context);
        ponit.setBackground(null);
        int width = BMScreenInfoUtil.dip2px(context, 25);
        ponit.setPadding(0, 0, padding, 0);
        ponit.setImageDrawable(new ColorDrawable(Color.WHITE));
        addView(ponit);
        // The id must exist before constraintSet.clone(this), because ConstraintSet requires every
        // child of the layout to have an id.
        ponit.setId(View.generateViewId());
        mImageView[0] = root.findViewById(R.id.img_1);
        mImageView[1] = root.findViewById(R.id.img_2);
        mImageView[2] = root.findViewById(R.id.img_3);
        mImageView[3] = root.findViewById(R.id.img_4);
        mImageView[4] = root.findViewById(R.id.img_5);
        mImageView[5] = root.findViewById(R.id.img_6);
        mImageView[6] = root.findViewById(R.id.img_7);
        mImageView[7] = root.findViewById(R.id.img_8);
        mImageView[8] = root.findViewById(R.id.img_9);
        mColorCoverView = root.findViewById(R.id.color_cover);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);

        constraintSet.connect(panel.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(panel.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(panel.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(panel.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.constrainWidth(panel.getId(), ConstraintSet.MATCH_CONSTRAINT);
        constraintSet.constrainHeight(panel.getId(), ConstraintSet.WRAP_CONTENT);

        constraintSet.connect(ponit.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(ponit.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(ponit.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.constrainWidth(ponit.getId(), width);
        // Height 0 means match constraints, so with top and bottom tied to the parent the marker
        // spans the full height.
        constraintSet.constrainHeight(ponit.getId(), 0);
        constraintSet.applyTo(this);

        mViewDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                // Only the marker can be captured; touches on the thumbnails or the cover never
                // start a drag.
                return child == ponit;
            }

            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                if (child != ponit) {
                    return 0;
                }
                // Example: width 1000px, marker 75px, padding 69px gives left clamped to 0..994.
                return Math.min(Math.max(left, 0), getWidth() - ponit.getWidth()+padding);
            }

            @Override
            public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
                if (changedView == ponit) {
                    ConstraintSet set = new ConstraintSet();
                    set.clone(MagicPreviewView.this);
                    // Stores the dragged left as a constraint margin, so the position survives
                    // later layout passes that would otherwise drop the helper's offset.
                    set.connect(changedView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, left);
                    set.applyTo(MagicPreviewView.this);

                    if (mPointSlideListener != null) {
                        // Example: left 497 with a 994px range reports 0.5.
                        mPointSlideListener.onMoving(left * 1.0f / (getWidth() - changedView.getWidth()+padding));
                    }
                }
            }
        });
    }

    // Extracts evenly spaced thumbnails on a background thread and shows them in the preview strip.
    public void setVideo(final String path, long duration) {
        // Invalid input leaves any thumbnails already shown in place.
        if (path == null || path.length() == 0 || duration < 1) {
            return;
        }
        // Time step between slots, in the same units as duration. For example, 9000 gives frames
        // at 0, 1000, ... 8000.
        int gap = (int) (duration / imageViewSize);
        final int width = BMScreenInfoUtil.screenWidth(getContext());
        final int paddingW = BMScreenInfoUtil.dip2px(getContext(), 48) * 2;
        final int paddingH = BMScreenInfoUtil.dip2px(getContext(), 48);
        // Example: a 1080px screen at 3x density gives (1080 - 288) / 9 = 88px wide and 144px high
        // frames.
        final int w = (width - paddingW) / imageViewSize;
        final int h = paddingH;


        // Frames are decoded on a new thread and emitted with their slot index. A null frame is
        // skipped, so its slot keeps whatever image it had.
        Observable.create(new ObservableOnSubscribe<Pair<Integer, Bitmap>>() {
            @Override
            public void subscribe(ObservableEmitter<Pair<Integer, Bitmap>> emitter) throws Exception {
                for (int i = 0; i < imageViewSize; i++) {
                    Bitmap bit = MediaUtil.getBitmapAtTime(path, i * gap, w, h);
                    if (bit != null) {
                        emitter.onNext(Pair.create(i, bit));
                    }
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Pair<Integer, Bitmap>>() {
                @Override
                public void accept(Pair<Integer, Bitmap> item) throws Exception {

                    count = item.first;
                    // count is taken from the frame's slot index, so this wrap only guards
                    // against indexing past the array.
                    if (count >= imageViewSize) {
                        count = 0;
                    }

                    // Runs on the main thread because of observeOn, so touching the ImageView here
                    // is allowed.
                    mImageView[count++].setImageBitmap(item.second);
                }
            });
    }

    public void addCover(ColorCoverView.Cover cover) {
        mColorCoverView.addCover(cover);
        // Redraws at once so the added cover shows without another trigger.
        mColorCoverView.invalidate();
    }

    public void updateCover() {
        // Only redraws, for covers changed through another reference.
        mColorCoverView.invalidate();
    }

    public void popCoverCache() {
        mColorCoverView.popCoverCache();
    }

    public void pushCoverCache() {
        mColorCoverView.pushCoverCache();
    }

    /**
     * Unlike addCover, this does not invalidate, so the change shows on the next redraw.
     */
    public void clearCover() {
        mColorCoverView.clear();
    }

    public void clearCache() {
        mColorCoverView.clearCoverCache();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper decides when to take the gesture away from the children, for example once a
        // drag on the marker starts.
        return mViewDragHelper.shouldInterceptTouchEvent(ev);
    }

    public void scrollXByMs(int currMs, int maxMs) {
        // Example: 1500 of 3000 gives 0.5, then dx = 994 * 0.5 = 497. If maxMs is 0 and currMs is
        // positive, the result is Infinity and clamps to 1. If both are 0, NaN passes both clamps
        // and casts to 0.
        float percent = currMs * 1.0f / maxMs;
        percent = percent > 1 ? 1 : percent;
        percent = percent < 0 ? 0 : percent;
        int dx = (int) ((getWidth() - ponit.getWidth()+padding) * percent);

        ConstraintSet set = new ConstraintSet();
        set.clone(this);
        set.connect(ponit.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, dx);
        set.applyTo(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mViewDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here so the helper sees move and up
        // events.
        return true;
    }
}
