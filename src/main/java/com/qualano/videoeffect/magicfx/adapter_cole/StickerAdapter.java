/*
 * Shows one row per VideoSticker, each with a GIF preview and a RangeSeekBar that edits the
 * sticker's start and end scale values in place. onBindViewHolder seeds the bar from
 * sticker.startPosScale and endPosScale. A listener then writes each drag back into that same
 * VideoSticker object, so the caller's list holds the edited range without any other callback. The
 * preview GIF is loaded either from app assets or from a file path, depending on the GifSticker's
 * file type.
 */
package com.qualano.videoeffect.magicfx.adapter_cole;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynefen.slideshow.sticker.GifSticker;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.widget2_cod.RangeSeekBar;

import java.io.IOException;
import java.util.List;

import org.cynefen.slideshow.sticker.VideoSticker;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Used both to inflate rows and to reach the AssetManager when a GIF is stored in the app
     * assets.
     */
    private Context mContext;

    private List<VideoSticker> mVideoStickers;

    public StickerAdapter(Context context, List<VideoSticker> stickers) {
        mContext = context;
        mVideoStickers = stickers;
    }

    /**
     * Replaces the list that getItemCount and onBindViewHolder read; a null list gives a count of
     * zero.
     */
    public void setVideoStickers(List<VideoSticker> videoStickers) {
        mVideoStickers = videoStickers;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_sticker_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {

            ViewHolder viewHolder = (ViewHolder) holder;
            // Declared final so the seek listener created below captures this row's sticker; a new
            // listener is set on every bind.
            final VideoSticker sticker = mVideoStickers.get(position);

                viewHolder.mSeekBar.setRange(sticker.startPosScale, sticker.endPosScale);
                viewHolder.mSeekBar.setRangeStateChangeListener(new RangeSeekBar.RangeStateChangeListener() {
                    @Override
                    public void onSeekStart(float downLeftPosition, float downRightPosition) {
                    }

                    @Override
                    public void onSeekMoving(float downLeftPosition, float downRightPosition) {
                        // Both moving and stopping store the current handle positions, so the
                        // sticker keeps the latest range during a drag, not only when it ends.
                        sticker.startPosScale = downLeftPosition;
                        sticker.endPosScale = downRightPosition;
                    }

                    @Override
                    public void onSeekStop(float upLeftPosition, float upRightPosition) {
                        sticker.startPosScale = upLeftPosition;
                        sticker.endPosScale = upRightPosition;
                    }
                });

            // Only GifSticker rows get their image bound. Rows holding other sticker types keep
            // the image the recycled view had.
            if (sticker.sticker instanceof GifSticker) {
                GifSticker gifSticker = (GifSticker) sticker.sticker;

                // File type 0 opens the path inside the app assets through the AssetManager; any
                // other value treats it as a filesystem path.
                if (gifSticker.getFileType() == 0) {
                    try {
                        GifDrawable gifDrawable = new GifDrawable(mContext.getAssets(), gifSticker.getFilePath());
                        gifDrawable.setLoopCount(0xFFFF);
                        viewHolder.mImageView.setImageDrawable(gifDrawable);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // On a missing or unreadable file the image is cleared, so a recycled row
                        // does not keep showing the previous sticker's GIF.
                        viewHolder.mImageView.setImageDrawable(null);
                    }
                } else {
                    try {
                        GifDrawable gifDrawable = new GifDrawable(gifSticker.getFilePath());
                        gifDrawable.setLoopCount(0xFFFF);
                        viewHolder.mImageView.setImageDrawable(gifDrawable);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Same fallback as the asset branch: a failed file load leaves the row
                        // blank.
                        viewHolder.mImageView.setImageDrawable(null);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mVideoStickers == null ? 0 : mVideoStickers.size();
    }

    /**
     * Holds the row's GIF view and range bar, looked up once for each inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        GifImageView mImageView;
        RangeSeekBar mSeekBar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mImageView = itemView.findViewById(R.id.sticker_icon);
            mSeekBar = itemView.findViewById(R.id.seek_bar);
        }
    }
}
