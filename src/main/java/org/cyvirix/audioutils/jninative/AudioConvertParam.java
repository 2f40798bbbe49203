/*
 * Carries the settings for an audio conversion or mix: input and output paths, length, an optional
 * cut window, input and output sample rate, channels and format, and a list of tracks to overlay.
 * copy makes a shallow clone with the track list dropped, and getSampleFormat maps one format code
 * to another.
 */
package org.cyvirix.audioutils.jninative;

import java.io.Serializable;
import java.util.ArrayList;

public class AudioConvertParam implements Serializable, Cloneable {
    public String inputFileName = null;
    public String outputFileName = null;

    public int durationMs = 1; //时长，单位毫秒

    // 剪切参数
    public boolean isCut = false;
    public int startMiSec = 0;  //剪切开始时间
    public int endMiSec = 0;  //剪切结束时间

    //wav参数
    public int inputSampleRate = 44100;
    public int inputChannels = 2;
    public int inputSampleFmt = -1;
    public int outputSampleRate = 44100;
    public int outputChannels = 2;
    public int outputSampleFmt = -1;

    //叠加参数
    public ArrayList<AudioComposeItem> audioList = null;

    public AudioConvertParam copy() {
        AudioConvertParam param = null;
        try {
            param = (AudioConvertParam) this.clone();
            // A plain clone would share the same list object, so the copy gets no list at all and
            // callers must attach their own tracks.
            param.audioList = null;
        } catch (CloneNotSupportedException e) {
            // This cannot occur here because the class implements Cloneable; if it did, copy would
            // return null.
            e.printStackTrace();
        }
        return param;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Maps 2 to 2, 3 to 1 and 4 to 3; any other code, including the default -1, yields -1.
     */
    public int getSampleFormat(int sampleFmtEnum) {
        if (sampleFmtEnum == 2) {
            return 2;
        } else if (sampleFmtEnum == 3) {
            return 1;
        } else if (sampleFmtEnum == 4) {
            return 3;
        }
        return -1;
    }
}
