/*
 * Wraps a sticker canvas view. It adds bitmap and GIF stickers, each scaled to a fifth of the
 * canvas width and centred, and tracks which sticker is selected. It also relays the canvas's
 * state callbacks to registered spreaders and an OnStickerChangedListener. The constructor
 * registers this object as the canvas callback, so selection, edit-button and double-click events
 * arrive through the BMStickerStateCallback methods. Those methods keep curSelStickerId and
 * mCurrentFace in step, with -1 and null meaning nothing is selected. Bitmaps added as stickers
 * are kept in stickerBitmapList so the edit button can recycle the removed sticker's bitmap, and
 * showSticker shows or hides each sticker held by a VideoStickerManager according to the playback
 * position.
 */
package com.cynefen.videoeditor.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.cynefen.slideshow.sticker.GifSticker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.bitmap.output.save.BMSaveDoneListener;
import org.galmerix.lib.sticker.core.BMSticker;
import org.galmerix.lib.sticker.drawonview.BMStickerCanvasView;
import org.galmerix.lib.sticker.resource.BMSingleStickerRes;
import org.galmerix.lib.sticker.util.BMStickerStateCallback;
import org.cynefen.slideshow.sticker.VideoSticker;
import org.cynefen.slideshow.sticker.VideoStickerManager;

public class StickerControl implements BMStickerStateCallback {
    /**
     * Holds -1 when no sticker is selected; the callbacks below set it from mCurrentFace.stickerId
     * or reset it to -1.
     */
    private int curSelStickerId = -1;
    private BMSticker mCurrentFace;
    private List<Bitmap> stickerBitmapList = new ArrayList<>();
    private BMStickerCanvasView sfcView_faces;
    VideoStickerManager stickerManager;
    /**
     * Created only when the constructor gets a non-null canvas; otherwise adding or clearing
     * spreaders does nothing and events are not forwarded.
     */
    private List<BMStickerStateCallback> stickerStateCallSpreaders;

    public interface OnStickerChangedListener{
        void stickerSelect(int stickerId);
        void stickerChanged();
        void stickerEdit();
        void stickerDelete(int stickerId);
    }

    public OnStickerChangedListener mStickerChangedListener;

    public void setOnStickerChangedListener(OnStickerChangedListener listener){
        this.mStickerChangedListener = listener;
    }

    /**
     * With a null canvas nothing is started or registered, and the spreader list stays null.
     */
    public StickerControl(BMStickerCanvasView canvasView) {
        sfcView_faces = canvasView;
        if (sfcView_faces != null) {
            sfcView_faces.startRender();
            sfcView_faces.onShow();
            sfcView_faces.setStickerCallBack(this);
            stickerStateCallSpreaders = new ArrayList<>();
        }
    }

    /**
     * Drops recycled bitmaps from the list. With [a, r, b] where r is recycled, i=1 removes r and
     * the loop checks b at index 1 next. The size check is needed because len is fixed before the
     * list shrinks.
     */
    public void cleanStickerBitmap() {
        if (stickerBitmapList != null) {
            for (int i = 0, len = stickerBitmapList.size(); i < len; i++) {
                if (i >= stickerBitmapList.size()){
                    break;
                }
                Bitmap bitmap = stickerBitmapList.get(i);
                if( bitmap != null && bitmap.isRecycled()){
                    stickerBitmapList.remove(i);
                    // re-check the element that moved into this index
                    i--;
                }
            }
        }
    }

    public void addStickerBitmap(Bitmap bitmap) {
        if (stickerBitmapList != null) {
            stickerBitmapList.add(bitmap);
        }
    }

    /**
     * A srcType of 0 loads the path from the app assets; any other value reads it as an external
     * file. A failed load is only printed, and the sticker is still added and returned.
     */
    public BMSticker addGifSticker(Context context, int srcType, String path, int width, int height){
        float wantSize = width / 5.0f;
        float heightSize = height / 5.0f;

        GifSticker sticker = new GifSticker(width);
        if(srcType == 0){
            try {
                sticker.setAssetsRes(context.getAssets(), path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            try {
                sticker.setExternalRes(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The GIF is scaled to a fifth of the canvas width, matching the box the offset below
        // centres. With width 1000, height 500 and a 250-pixel GIF, the scale is 0.8 and the
        // offset is (400, 200).
        float stickerScale = wantSize / sticker.getWidth();

        Matrix flip = new Matrix();
        Matrix translation = new Matrix();
        Matrix scale = new Matrix();
        scale.postScale(stickerScale, stickerScale);
        translation.postTranslate((width - wantSize) / 2.0f, (height - heightSize) / 2.0f);
        sfcView_faces.addSticker(sticker, flip, translation, scale);
        // The new sticker is left unselected on the canvas while mCurrentFace still points to it;
        // curSelStickerId is not changed.
        sfcView_faces.cancelSelected();
        mCurrentFace = sticker;
        sfcView_faces.invalidate();
        return sticker;
    }

    /**
     * Returns -1 without touching the canvas when the bitmap is null, recycled or empty, or when
     * the canvas size is not positive; otherwise it returns the id the canvas assigns.
     */
    public int addSticker(Bitmap bitmap, int width, int height) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0 || width <= 0 || height <= 0) {
            return -1;
        }

        float wantSize = width / 5.0f;
        float heightSize = height / 5.0f;

        BMSticker sticker = new BMSticker(width);
        sticker.setBitmap(bitmap);
        // Only the canvas width sets the scale; the height is used just to centre the box
        // vertically.
        float stickerScale = wantSize / sticker.getWidth();

        Matrix flip = new Matrix();
        Matrix translation = new Matrix();
        Matrix scale = new Matrix();
        scale.postScale(stickerScale, stickerScale);
        translation.postTranslate((width - wantSize) / 2.0f, (height - heightSize) / 2.0f);
        // Recorded so editButtonClicked can find this exact bitmap object and recycle it when the
        // sticker is removed.
        stickerBitmapList.add(bitmap);
        int stickerId = sfcView_faces.addSticker(sticker, flip, translation, scale);
        sfcView_faces.cancelSelected();
        mCurrentFace = sticker;
        sfcView_faces.invalidate();

        return stickerId;
    }

    public int getCurSelStickerId() {
        return curSelStickerId;
    }

    /**
     * Selects the given sticker on the canvas and takes its id. A null sticker only resets the id
     * and leaves the canvas selection as it is.
     */
    public void setCurSelSticker(BMSticker curSelSticker){
        mCurrentFace = curSelSticker;
        if( mCurrentFace != null){
            curSelStickerId = mCurrentFace.stickerId;

            if (sfcView_faces != null){
                sfcView_faces.cancelSelected();
                sfcView_faces.setCurSelected(curSelStickerId);
                sfcView_faces.invalidate();
            }
        }else{
            curSelStickerId = -1;
        }
    }

    /**
     * Re-selects on the canvas only when the id differs from the current one. mCurrentFace is then
     * taken from the canvas's getCurRemoveSticker. The id is stored even when there is no canvas.
     */
    public void curSelectSticker(int id){
        if( sfcView_faces != null){
            if(curSelStickerId != id){
                sfcView_faces.cancelSelected();
                sfcView_faces.setCurSelected(id);
                sfcView_faces.invalidate();
            }
            BMSticker curRemove = sfcView_faces.getCurRemoveSticker();
            mCurrentFace = curRemove;
        }else {
            mCurrentFace = null;
        }
        curSelStickerId = id;
    }

    public void unSelectAllSticker(){
        curSelStickerId = -1;
        mCurrentFace = null;
        if( sfcView_faces != null){
            sfcView_faces.cancelSelected();
            sfcView_faces.invalidate();
        }
    }

    /**
     * Updates local selection state first, then notifies the spreaders. The listener hears about
     * the selection only when a sticker is actually focused.
     */
    @Override
    public void stickerSelected(BMSticker focusedSticker) {
        mCurrentFace = focusedSticker;
        if( mCurrentFace != null){
            curSelStickerId = mCurrentFace.stickerId;
        }else{
            curSelStickerId = -1;
        }

        if (stickerStateCallSpreaders != null) {
            for (BMStickerStateCallback spreader : stickerStateCallSpreaders) {
                spreader.stickerSelected(focusedSticker);
            }
        }

        if(mStickerChangedListener != null){
            if( focusedSticker != null){
                mStickerChangedListener.stickerSelect(focusedSticker.stickerId);
            }
        }
    }

    /**
     * Removes the selected sticker from the canvas. The listener's stickerDelete gets that
     * sticker's id; if no sticker was held, it gets the previous curSelStickerId, which may be -1.
     */
    @Override
    public void editButtonClicked() {
        int curStickerId = curSelStickerId;

        if (mCurrentFace != null) {
            sfcView_faces.removeCurSelectedSticker();

            curStickerId = mCurrentFace.stickerId;
            Bitmap oldBitmap = mCurrentFace.getBitmap();

            // Matches by object identity. The bitmap is removed from the list before it is
            // recycled, so cleanStickerBitmap will not meet it again.
            for (int i = 0; i < stickerBitmapList.size(); i++) {
                if (oldBitmap == stickerBitmapList.get(i)) {
                    stickerBitmapList.remove(oldBitmap);
                    oldBitmap.recycle();
                    curStickerId = mCurrentFace.stickerId;
                    break;
                }
            }
            mCurrentFace = null;
            curSelStickerId = -1;
        }

        if (mStickerChangedListener != null) {
            mStickerChangedListener.stickerDelete(curStickerId);
        }

        if (stickerStateCallSpreaders != null) {
            for (BMStickerStateCallback spreader : stickerStateCallSpreaders) {
                spreader.editButtonClicked();
            }
        }

    }

    @Override
    public void noStickerSelected() {
        mCurrentFace = null;
        curSelStickerId = -1;

        if (stickerStateCallSpreaders != null) {
            for (BMStickerStateCallback spreader : stickerStateCallSpreaders) {
                spreader.noStickerSelected();
            }
        }

    }

    /**
     * Spreaders are notified before the listener's stickerEdit.
     */
    @Override
    public void onDoubleClicked() {
        if (stickerStateCallSpreaders != null) {
            for (BMStickerStateCallback spreader : stickerStateCallSpreaders) {
                spreader.onDoubleClicked();
            }
        }
        if(mStickerChangedListener != null){
            mStickerChangedListener.stickerEdit();
        }
    }

    @Override
    public void onStickerChanged() {
        if(mStickerChangedListener != null){
            mStickerChangedListener.stickerChanged();
        }
    }

    public void setStickerManager(VideoStickerManager manager){
        stickerManager = manager;
    }
    public VideoStickerManager getStickerManager(){
        return stickerManager;
    }

    public int getStickerCount(){
        if(sfcView_faces != null){
            return sfcView_faces.getStickersCount();
        }else
            return 0;
    }

    public Bitmap getResultSticker(){
        if(sfcView_faces != null){
            return sfcView_faces.getResultBitmap();
        }else
            return null;
    }

    /**
     *
     * @param size 获取的bmp的尺寸
     * @return StickerRes
     */
    public List<BMSingleStickerRes> getResultSticker(int size){
        if(sfcView_faces != null){
            return sfcView_faces.getResultBitmapSingle(size);
        }else
            return null;
    }

    /**
     * 保存贴纸到本地
     * @param dir 保存贴纸文件夹名
     * @param fileName 文件名
     * @param format 格式
     * @param maxSize 直径
     * @param quality 质量
     * @param listener 回调
     * @return 返回贴纸信息
     */
    public List<BMSingleStickerRes> saveStickerToSD(Context context, String dir,
                                                    final String fileName,
                                                    int format,
                                                    int maxSize,
                                                    int quality,
                                                    BMSaveDoneListener listener){
        if(sfcView_faces != null){
            return sfcView_faces.saveStickerToSD(context, dir, fileName,
                    format, maxSize, quality, listener);
        }else
            return null;
    }

    /**
     * The position becomes a fraction of the duration: timePos 3000 with duration 10000 gives 0.3.
     * A sticker with start 0.2 and end 0.5 is then shown, because both bounds are inclusive. With
     * duration 0, a positive timePos gives Infinity, which hides stickers with a finite end. A
     * timePos of 0 gives NaN, whose comparisons are all false, so every sticker is shown.
     */
    public void showSticker(int timePos, int duration){
        if(stickerManager != null){
            float curPos = (float) timePos;
            float mCurPosScale = curPos * 1.0f / duration;

            if(stickerManager.getCount() > 0){
                if( stickerManager != null && sfcView_faces != null){
                    for (int i= 0; i < stickerManager.getCount(); i++){
                        VideoSticker sticker = stickerManager.get(i);
                        if( mCurPosScale < sticker.startPosScale || mCurPosScale > sticker.endPosScale ){
                            sfcView_faces.hideSticker(sticker.StickerID);
                            if( sticker.StickerID == curSelStickerId){
                                // Hiding the selected sticker also drops its selection on the
                                // canvas, but curSelStickerId keeps its value.
                                sfcView_faces.cancelSelected();
                            }
                        }else {
                            sfcView_faces.showSticker(sticker.StickerID);
                        }
                    }
                    // The canvas is redrawn once, after all stickers are updated.
                    sfcView_faces.invalidate();
                }
            }
        }
    }

    @Override
    public void onImageDown(BMSticker focusedSticker) {
        mCurrentFace = focusedSticker;
    }

    public BMStickerCanvasView getSfcView_faces(){
        return sfcView_faces;
    }
    /**
     * Swapping the view does not start rendering or register this object as its callback.
     */
    public void setSfcView_faces( BMStickerCanvasView sfcView_faces){
        this.sfcView_faces = sfcView_faces;
    }

    /**
     * Ignored when the spreader list was never created.
     */
    public void addStickerStateCallSpreader(BMStickerStateCallback spreader) {
        if (stickerStateCallSpreaders != null) {
            stickerStateCallSpreaders.add(spreader);
        }
    }

    public void clearStickerStateCallSpreader() {
        if (stickerStateCallSpreaders != null) {
            stickerStateCallSpreaders.clear();
        }
    }
}
