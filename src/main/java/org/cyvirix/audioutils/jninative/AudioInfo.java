/*
 * Holds probe results for one audio file: bitrate, duration, container format, sample format,
 * channel layout and count, sample rate and frame size, and whether it can be decoded. toString
 * puts every field on its own line for logging.
 */
package org.cyvirix.audioutils.jninative;

public class AudioInfo {

    public long bitrate = 0;              // 比特率
    public long duration = 0;              // 时长

    public String format = null;        //  封装格式
    public String sample_format = null;      // name
    public int sample_format_i = -1;    //  采样格式
    public long channel_layout = 0;     //  通道格式
    public int channels = 0;                // 通道数
    public int sample_rate = 0;             // 采样率
    public int frameSize = 0;
    /**
     * Starts false, so an object left unfilled reports the file as not decodable.
     */
    public boolean isCanDecode = false;     // 是否支持

    /**
     * Both sample-format lines carry the same label, the first showing the numeric code and the
     * second the name.
     */
    public String toString(){
        String res = null;
        res = " Audio BitRate : " + this.bitrate + " \n"
                + " Audio Duration : " + this.duration + " \n"
                + " Audio Format : " + this.format + " \n"
                + " Audio Sample Format : " + this.sample_format_i + " \n"
                + " Audio Sample Format : " + this.sample_format + " \n"
                + " Audio Channel Layout : " + this.channel_layout + " \n"
                + " Audio Channels = " + this.channels + " \n"
                + " Audio Sample Rate : " + this.sample_rate + " \n"
                + " Audio Frame Size = " + this.frameSize + " \n"
                + " isCanDecode = " + this.isCanDecode;
        return res;
    }
}
