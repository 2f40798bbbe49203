/*
 * Holds a filter entry for a list: its filter type and an optional label with a color.
 */
package org.galmerix.instafilter.resource;

import org.galmerix.lib.filter.gpu.GPUFilterType;
import org.galmerix.lib.resource.BMWBImageRes;

/**
 * A filter shown in a list: its type, and the label drawn with its icon.
 */
public class GPUFilterRes extends BMWBImageRes {
    /**
     * NOFILTER until set.
     */
    private GPUFilterType filterType = GPUFilterType.NOFILTER;
    private String showText;
    /**
     * Tells whether showText is drawn.
     */
    private boolean isShowText;
    /**
     * A packed color integer.
     */
    private int textColor;

    public GPUFilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(GPUFilterType filterType) {
        this.filterType = filterType;
    }

    public String getShowText() {
        return showText;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }

    public boolean isShowText() {
        return isShowText;
    }

    public void setIsShowText(boolean isShowText) {
        this.isShowText = isShowText;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
