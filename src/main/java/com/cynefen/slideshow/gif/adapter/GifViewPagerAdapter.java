/*
 * Splits a list of GIF resources into ViewPager pages of countPerPage cells, each page a custom
 * grid whose cells show an icon and a download badge that depend on download state. A tap on a
 * cell is mapped back to the resource in that page's slice and passed to the Talk callback. The
 * image views of all built cells are collected so that dispose can clear their bitmaps. setGifRes
 * must be called before the pager asks for the count.
 */
package com.cynefen.slideshow.gif.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.cynefen.slideshow.gif.view.MaterialItemImageView;
import com.cynefen.slideshow.gif.view.MyGridLayout;
import com.cynefen.slideshow.sticker.GifRes;
import com.qualano.videoeffect.magicfx.R;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.sysutillib.BMScreenInfoUtil;

public class GifViewPagerAdapter extends PagerAdapter {

    private Context mContext;

    private List<GifRes> gifRes;

    public Talk talk;

    private int column, countPerPage;

    /**
     * Grows with every cell built and is not trimmed in destroyItem, so dispose clears every image
     * created.
     */
    private List<MaterialItemImageView> gridLayouts = new ArrayList<>();

    public interface Talk {
        void onClick(View view, GifRes gifRes);
    }

    /**
     * Non-positive values get defaults: a column of 0 becomes 4, and a countPerPage of 0 then
     * becomes 8.
     */
    public GifViewPagerAdapter(Context context, int countPerPage, int column) {
        this.mContext = context;
        if (column <= 0) {
            column = 4;
        }

        if (countPerPage <= 0) {
            countPerPage = column * 2;
        }
        this.column = column;
        this.countPerPage = countPerPage;
    }

    public void setGifRes(List<GifRes> gifRes) {
        if (gifRes == null) {
            this.gifRes = new ArrayList<>();
        } else {
            this.gifRes = gifRes;
        }
    }

    /**
     * Ceiling of size over countPerPage: 10 resources at 8 per page give 2 pages, and an empty
     * list gives 0.
     */
    @Override
    public int getCount() {
        if(gifRes.size() % countPerPage != 0){
            return gifRes.size() / countPerPage + 1;
        }else{
            return gifRes.size() / countPerPage;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Log.e("tag", "instantiateItem");
        View view = LayoutInflater.from(mContext).inflate(R.layout.gif_view_pager_layout, container, false);
        final MyGridLayout gridLayout = view.findViewById(R.id.gif_grid_view);
        container.addView(view);
        gridLayout.setHorizontalSpacing(BMScreenInfoUtil.dip2px(mContext, 17));
        gridLayout.setVerticalSpacing(BMScreenInfoUtil.dip2px(mContext, 16));
        final int page = countPerPage;
        int startIndex = position * page;
        int count = page;
        // Only the last page can be short: with 10 resources, page 1 starts at 8 and holds 2.
        if (startIndex + page > gifRes.size()) {
            count = gifRes.size() - startIndex;
        }
        // The slice is a view of gifRes, and the grid's click index counts from the start of this
        // slice.
        final List<GifRes> res = gifRes.subList(startIndex, startIndex + count);
        for (GifRes s : res) {
            gridLayout.addCustomView(bindItemView(s));
        }
        gridLayout.setOnItemClickListener(new MyGridLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int index) {
                if (talk != null) {
                    talk.onClick(view, res.get(index));
                }
            }
        });
        return view;
    }

    private View bindItemView(GifRes gifRes){
        View gridItemView = LayoutInflater.from(mContext).inflate(R.layout.view_gif_pager_grid_item, null);
        MaterialItemImageView gifGridImage = gridItemView.findViewById(R.id.gif_grid_image);
        gridLayouts.add(gifGridImage);
        ImageView gifDownloadIcon = gridItemView.findViewById(R.id.gif_download_icon);
        // State 2 shows the badge and loads the remote icon, state 0 loads from storage without a
        // badge, and any other state shows neither.
        if(gifRes.getDownloadState() == 2){
            gifDownloadIcon.setVisibility(View.VISIBLE);
            gifGridImage.setImageBitmapFromUrl(gifRes.getIconUrl(), true);
        }else if(gifRes.getDownloadState() == 0){
            gifDownloadIcon.setVisibility(View.GONE);
            gifGridImage.setImageBitmapFromSD(mContext, gifRes.getIconUrl());
        } else{
            gifDownloadIcon.setVisibility(View.GONE);
        }
        return gridItemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View page = (View) object;
        View view = page.findViewById(R.id.gif_grid_view);
        if (view instanceof MyGridLayout) {
            ((MyGridLayout) view).dispose();
        }
        container.removeView(page);
    }

    /**
     * Context is nulled, so no page can be built after this call.
     */
    public void dispose() {
        for (MaterialItemImageView layout : gridLayouts) {
            if (layout != null) {
                layout.clearBitmap();
            }
        }
        gridLayouts.clear();
        gridLayouts = null;
        mContext = null;
    }

    public void setTalk(Talk talk) {
        this.talk = talk;
    }
}
