/*
 * Holds the parsed response: a status and a list of sticker entries whose values are all kept as
 * text and read through getters. Gson fills the private fields by name, so each field name has to
 * match its JSON key, underscores included.
 */
package com.cynefen.slideshow.database;

import java.util.List;

/**
 * Gson model of the online GIF sticker list. Numbers arrive as strings; GifLibrary parses them.
 */
public class PicsjoinGifBean {
    private int status;
    /**
     * Named exactly as its JSON key; renaming it would leave the list null after parsing.
     */
    private List<GifStickersDataBean> gif_stickers_data;

    public int getStatus() {
        return status;
    }

    public List<GifStickersDataBean> getGif_stickers_data() {
        return gif_stickers_data;
    }

    public static class GifStickersDataBean {
        private String uniqid;
        private String valid;
        private String name;
        private String url;
        private String icon_url;
        private String group;
        private String group_sort;
        private String addtime;
        private String image_url;

        public String getUniqid() {
            return uniqid;
        }

        public String getValid() {
            return valid;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public String getGroup() {
            return group;
        }

        public String getGroup_sort() {
            return group_sort;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getImage_url() {
            return image_url;
        }
    }
}
