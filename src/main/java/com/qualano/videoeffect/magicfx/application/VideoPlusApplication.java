package com.qualano.videoeffect.magicfx.application;

import androidx.collection.LruCache;

import com.cynefen.videoeditor.material.store.magic.MagicDataWrapper;
import com.qualano.videoeffect.magicfx.module_cole.BitmapAndSize;

import org.cynefen.slideshow.application.MVApplication;

/**
 * The manifest's application. Adds to MVApplication the bitmap cache that the editor's thumbnail
 * strip (PreViewSeekBar2) shares across its rebuilds, and starts loading the online magic list
 * that the editor's MAGIC tool shows.
 */
public class VideoPlusApplication extends MVApplication {

    private static boolean checkoncevidemaker;

    private LruCache<Integer, BitmapAndSize> bitmapLruCache;

    @Override
    public void onCreate() {
        super.onCreate();
        MagicDataWrapper.getInstance().getData(this);
    }

    public static void setcheckoncevidemaker(boolean checked) {
        checkoncevidemaker = checked;
    }

    /**
     * Created on first use, sized to an eighth of the heap and measured in each entry's bytes.
     */
    public LruCache<Integer, BitmapAndSize> getBitmapLruCache() {
        if (bitmapLruCache == null) {
            int maxBytes = (int) (Runtime.getRuntime().maxMemory() / 8);
            bitmapLruCache = new LruCache<Integer, BitmapAndSize>(maxBytes) {
                @Override
                protected int sizeOf(Integer key, BitmapAndSize value) {
                    return value.size;
                }
            };
        }
        return bitmapLruCache;
    }
}
