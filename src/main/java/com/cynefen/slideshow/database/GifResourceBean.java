package com.cynefen.slideshow.database;

import java.util.List;

/**
 * Gson model of assets/gif/native_gif.json: the bundled GIFs, each with an asset path as url.
 */
public class GifResourceBean {
    private int count;
    private List<DataBean> data;

    public int getCount() {
        return count;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String name;
        private String url;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
