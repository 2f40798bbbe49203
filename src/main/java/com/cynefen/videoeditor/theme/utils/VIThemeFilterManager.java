/*
 * Supplies a fixed list of eight GPU filter resources through the BMWBManager interface. The
 * constructor builds each entry with initAssetItem, which reads mContext, so the context is
 * assigned before the first entry is made. Callers then look entries up by position or by exact
 * name, and the list is not changed after construction.
 */
package com.cynefen.videoeditor.theme.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.instafilter.resource.GPUFilterRes;
import org.galmerix.lib.filter.gpu.GPUFilterType;
import org.galmerix.lib.resource.BMWBRes;
import org.galmerix.lib.resource.manager.BMWBManager;

public class VIThemeFilterManager implements BMWBManager {
    private List<GPUFilterRes> resList;
    private String strValue;
    private Context mContext;

    public VIThemeFilterManager(Context context) {
        this.resList = new ArrayList<GPUFilterRes>();
        // Must be set before the initAssetItem calls below, since each entry stores this context.
        this.mContext = context;

        // Entries are added in display order, so getRes(0) is this unfiltered entry and getRes(7)
        // is the last one.
        GPUFilterRes item = initAssetItem("ORI",
                "", GPUFilterType.NOFILTER);
        resList.add(item);

        item = initAssetItem("B4",
                "filter/BW/Selium.jpg", GPUFilterType.ASHBY);
        resList.add(item);

        item = initAssetItem("B8",
                "filter/BW/Kopan.jpg", GPUFilterType.DOGPATCH);
        resList.add(item);

        item = initAssetItem("V4",
                "filter/Classic/Icy.jpg", GPUFilterType.HUDSON);
        resList.add(item);

        item = initAssetItem("Sunshine",
                "filter/curve/f6.png", GPUFilterType.F6);
        resList.add(item);

        item = initAssetItem("Chocolate",
                "filter/curve/f10.png", GPUFilterType.F10);
        resList.add(item);

        item = initAssetItem("Dream",
                "filter/curve/f13.png", GPUFilterType.F13);
        resList.add(item);

        item = initAssetItem("Ice",
                "filter/curve/f4.png", GPUFilterType.F4);
        resList.add(item);
    }

    /**
     * Sets the icon location type to FILTERED and the image location type to ASSERT, and labels
     * the entry with its name in white text. It only builds the entry and does not add it to
     * resList.
     */
    public GPUFilterRes initAssetItem(String name, String iconFileName,
                                               GPUFilterType filterType) {
        GPUFilterRes res = new GPUFilterRes();
        res.setContext(mContext);
        res.setName(name);
        res.setFilterType(filterType);
        res.setIconFileName(iconFileName);
        res.setIconType(BMWBRes.LocationType.FILTERED);
        res.setImageType(BMWBRes.LocationType.ASSERT);

        res.setShowText(name);
        res.setIsShowText(true);
        int white = 0xFFFFFFFF;
        res.setTextColor(white);
        return res;
    }

    /**
     * Stores the argument in strValue and returns it unchanged.
     */
    public String getDesStringValue(String string) {
        strValue = string;

        return strValue;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public boolean isRes(String name) {
        return false;
    }

    /**
     * Scans the list in order and returns the first exact name match, or null if none matches; a
     * null name throws once compareTo runs.
     */
    @Override
    public BMWBRes getRes(String name) {
        for (int i = 0; i < resList.size(); i++) {
            BMWBRes res = resList.get(i);
            if (res.getName().compareTo(name) == 0) {
                return res;
            }
        }
        return null;
    }

    /**
     * A pos outside 0 to getCount()-1 throws IndexOutOfBoundsException.
     */
    @Override
    public BMWBRes getRes(int pos) {
        BMWBRes res = (BMWBRes) resList.get(pos);
        return res;
    }


}
