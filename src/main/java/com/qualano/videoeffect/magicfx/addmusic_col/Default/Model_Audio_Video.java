package com.qualano.videoeffect.magicfx.addmusic_col.Default;

/**
 * One song of a list: its path (a file path or an android.resource URI), its title and its length
 * in milliseconds as text.
 */
public class Model_Audio_Video {
    public String str_path;
    public String str_title;
    public String str_duration;

    public String getStr_path() {
        return str_path;
    }

    public void setStr_path(String str_path) {
        this.str_path = str_path;
    }

    public String getStr_title() {
        return str_title;
    }

    public void setStr_title(String str_title) {
        this.str_title = str_title;
    }

    public void setStr_duration(String str_duration) {
        this.str_duration = str_duration;
    }

    public String getSet_duration() {
        return str_duration;
    }
}
