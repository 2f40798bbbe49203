/*
 * Holds one input track for audio mixing: its source and wav paths, volume, its start point in the
 * mix, cut range, duration and sample layout. copy returns a new item with every field assigned
 * from this one.
 */
package org.cyvirix.audioutils.jninative;

public class AudioComposeItem {
    public String fileName = null;// 输入音频文件路径
    public float audioVolume = 1.0f;// 音量
    public int composeStartMs = 0;  // 叠加起始时间
    public int mCutStartMs = 0;  // 裁剪时开始位置
    /**
     * The cut end and the duration both default to -1 rather than 0, a value no real millisecond
     * position takes.
     */
    public int mCutEndMs = -1;   // 裁剪时结束位置
    public int mAudioDurationMs = -1;  // 音频时长

    public String wavFileName = null;// wav文件
    public int sampleRate = 44100;      // 采样率
    public int sampleChannels = 2;      // 通道数量
    public int sampleFormat = 2;   // 采样格式
    public boolean isRepeat = false; // 是否音频重复

    /**
     * Field-by-field copy; the path strings are shared references, which String's immutability
     * allows.
     */
    public AudioComposeItem copy() {
        AudioComposeItem item = new AudioComposeItem();
        item.fileName = this.fileName;
        item.wavFileName = this.wavFileName;
        item.composeStartMs = this.composeStartMs;
        item.audioVolume = this.audioVolume;
        item.mCutStartMs = this.mCutStartMs;
        item.mCutEndMs = this.mCutEndMs;
        item.mAudioDurationMs = this.mAudioDurationMs;

        item.sampleRate = this.sampleRate;
        item.sampleChannels = this.sampleChannels;
        item.sampleFormat = this.sampleFormat;
        item.isRepeat = this.isRepeat;
        return item;
    }
}
