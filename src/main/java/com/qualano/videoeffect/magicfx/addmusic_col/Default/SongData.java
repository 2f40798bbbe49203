package com.qualano.videoeffect.magicfx.addmusic_col.Default;

/**
 * One song of the online catalogue: the name of its file on the songs server, which is also the
 * name it is saved under.
 */
public class SongData {
    private String sData_filepath;

    public SongData(String sData_filepath) {
        this.sData_filepath = sData_filepath;
    }

    public String getsData_filepath() {
        return sData_filepath;
    }
}
