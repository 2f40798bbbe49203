package org.cynefen.lib.filter.gpu.gifsticker;

/**
 * One GIF sticker, or the head of a sticker group. resType 0: the files are assets (paths
 * relative to the assets root); resType 1: the group is downloaded from zipUrl and its files are
 * on the device. dataPath is the GIF the sticker shows, iconPath what the list shows.
 */
public class PlusGifRes {
    private String name;
    private String iconPath;
    private String dataPath;
    private String zipUrl;
    private int resType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }
}
