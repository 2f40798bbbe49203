/*
 * Holds every setting for one export and carries it between components as an Android Parcel. The
 * settings include output size, frame rate, bit rate, trim range, audio range and volume, theme,
 * source lists and effect lists. The no-argument constructor fills in defaults, and the Parcel
 * constructor sets the same defaults and then overwrites them with the values it reads back.
 * writeToParcel and the Parcel constructor must stay in lockstep, because each value is read in
 * the exact order and type in which it was written. Adding, removing or reordering a field on one
 * side shifts and corrupts every value after it.
 */
package org.cyvirix.slideshow.save;

import android.os.Parcel;
import android.os.Parcelable;

import com.cynefen.slideshow.save.VideoGif;
import com.cynefen.videoeditor.resouce.InputRes;

import java.util.ArrayList;
import java.util.List;

import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilterHelper;
import org.cynefen.lib.filter.gpu.magicfinger.model.ParticleTrack;
import org.cynefen.slideshow.filter.effect.SpecialEffectRes;
import org.cynefen.slideshow.save.VideoImage;
import org.cynefen.slideshow.utils.VideoImageRes;

public class VideoConvertParam implements Parcelable {
	public boolean isSaveAsMp3;
	public boolean isNeedTestSupport;
	public int endMiSec;
	public int outputHeight;
	public int outputWidth;
	public int startMiSec;
	public int bgColor;
	public int blurSize;
	public int fitState;
	public int videoBPS;
	public int videoFPS;
	public int videoIFI;
	public ArrayList<VideoImage> imags;
	public ArrayList<ParticleTrack> mParticleTracks;
	public ArrayList<SpecialEffectRes> specialEffectLists;// 特效集合
	public String inputFileName;// 输入的视频文件名称
	public String outputFileName;
	public boolean cuted = true;
	public float audioVolume;
	public int audioCycle;
	public int audioEndMs;
	public int audioPlayAtMs;
	public int audioStartMs;
	public int audioTotalMSecs;
	public int durationMSecs;
	public int procMode;
	public int themeIndex;
	public int themeSaveType;

	public List<FunctionFilterHelper> functionFilterHelpers;// 函数滤镜

	public String themeName;
	public List<VideoImageRes> mSrcLists;
	public String audioPath;
	public ArrayList<VideoGif> gifs;
	public String tmpDirPath;
	public ArrayList<InputRes> mInputResAar = null;

	/**
	 * Defaults are a 720 by 720 output at 25 frames per second, full audio volume, a zero trim
	 * range, themeIndex -1 and every list null. durationMSecs starts at 1, not 0.
	 */
	public VideoConvertParam() {

		isSaveAsMp3 = false;
		procMode = 0;
		cuted = true;
		outputFileName = null;
		inputFileName = null;
		startMiSec = 0;
		endMiSec = 0;
		bgColor = 0xFFFFFFFF;
		blurSize = 0;
		cuted = true;
		outputHeight = 720;
		outputWidth = 720;
		fitState = 1;
		audioVolume = 1.0f;// 音量
		audioCycle = 0;
		audioEndMs = 0;
		audioPlayAtMs = 0;
		audioStartMs = 0;
		audioTotalMSecs = 0;
		durationMSecs = 1;// 总时长
		imags = null;
		gifs = null;
		mParticleTracks = null;
		specialEffectLists = null;
		functionFilterHelpers = null;
		tmpDirPath = null;

		videoFPS = 25;
		videoBPS = 0;
		videoIFI = 1;
		themeIndex = -1;
		themeSaveType = 0;

		mInputResAar = null;

		isNeedTestSupport = false;
	}

	/**
	 * Required by the Parcelable contract. createFromParcel delegates to the protected Parcel
	 * constructor, and newArray only allocates an array of nulls.
	 */
	public static final Parcelable.Creator<VideoConvertParam> CREATOR = new Parcelable.Creator<VideoConvertParam>() {
		public VideoConvertParam createFromParcel(Parcel source) {
			VideoConvertParam videoAllParam = new VideoConvertParam(source);
			return videoAllParam;
		}

		public VideoConvertParam[] newArray(int size) {
			return new VideoConvertParam[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero because no field is written as a file descriptor.
		return 0;
	}

	/**
	 * audioTotalMSecs is the only field not written, so a copy read back from a Parcel always has
	 * it at 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.outputFileName);
		dest.writeInt(this.themeIndex);
		dest.writeString(this.themeName);
		dest.writeInt(this.themeSaveType);

		// writeTypedList writes -1 for a null list, and createTypedArrayList turns that back into
		// null, so a null list comes back as null rather than empty.
		dest.writeTypedList(this.mSrcLists);
		dest.writeString(this.audioPath);
		dest.writeInt(this.audioStartMs);
		dest.writeInt(this.audioEndMs);
		dest.writeInt(this.audioPlayAtMs);
		dest.writeInt(this.durationMSecs);

		dest.writeFloat(this.audioVolume);
		dest.writeInt(this.audioCycle);

		dest.writeTypedList(this.imags);
		dest.writeTypedList(this.gifs);
		dest.writeTypedList(this.specialEffectLists);
		dest.writeTypedList(this.mParticleTracks);
		dest.writeTypedList(this.functionFilterHelpers);
		dest.writeString(this.inputFileName);
		// Booleans travel as 1 or 0 and are read back with a greater-than-zero test.
		dest.writeInt(this.isSaveAsMp3 ? 1 : 0);

		dest.writeInt(this.procMode);
		dest.writeInt(this.cuted ? 1 : 0);
		dest.writeInt(this.startMiSec);
		dest.writeInt(this.endMiSec);

		dest.writeInt(this.fitState);
		dest.writeInt(this.bgColor);
		dest.writeInt(this.blurSize);

		dest.writeString(this.tmpDirPath);
		dest.writeInt(this.outputWidth);
		dest.writeInt(this.outputHeight);
		dest.writeInt(this.videoFPS);
		dest.writeInt(this.videoBPS);
		dest.writeInt(this.videoIFI);

		dest.writeTypedList(mInputResAar);
		dest.writeInt(this.isNeedTestSupport ? 1 : 0);

	}

	/**
	 * Each read below must match the write at the same position in writeToParcel. Each list read
	 * must use the CREATOR of the element type that was written there, or everything from that
	 * point on is misread.
	 */
	protected VideoConvertParam(Parcel in) {
		audioCycle = 0;
		audioEndMs = 0;
		audioPlayAtMs = 0;
		audioStartMs = 0;
		audioTotalMSecs = 0;
		audioVolume = 1.0f;
		bgColor = 0xFFFFFFFF;
		blurSize = 0;
		cuted = true;
		durationMSecs = 1;
		endMiSec = 0;
		fitState = 1;
		isSaveAsMp3 = false;
		mParticleTracks = null;
		startMiSec = 0;
		themeIndex = -1;
		themeSaveType = 0;
		videoBPS = 0;
		videoFPS = 25;
		videoIFI = 1;
		mInputResAar = null;

		isNeedTestSupport = false;

		this.outputFileName = in.readString();
		this.themeIndex = in.readInt();
		this.themeName = in.readString();
		this.themeSaveType = in.readInt();
		this.mSrcLists = in.createTypedArrayList(VideoImageRes.CREATOR);
		this.audioPath = in.readString();
		this.audioStartMs = in.readInt();
		this.audioEndMs = in.readInt();
		this.audioPlayAtMs = in.readInt();
		this.durationMSecs = in.readInt();

		this.audioVolume = in.readFloat();
		this.audioCycle = in.readInt();

		this.imags = in.createTypedArrayList(VideoImage.CREATOR);
		this.gifs = in.createTypedArrayList(VideoGif.CREATOR);
		this.specialEffectLists = in.createTypedArrayList(SpecialEffectRes.CREATOR);
		this.mParticleTracks = in.createTypedArrayList(ParticleTrack.CREATOR);
		this.functionFilterHelpers = in.createTypedArrayList(FunctionFilterHelper.CREATOR);
		this.inputFileName = in.readString();
		// Any positive int reads as true, so only the 1 or 0 written above are expected here.
		this.isSaveAsMp3 = in.readInt() > 0;

		this.procMode = in.readInt();
		this.cuted = in.readInt() > 0;
		this.startMiSec = in.readInt();
		this.endMiSec = in.readInt();

		this.fitState = in.readInt();
		this.bgColor = in.readInt();
		this.blurSize = in.readInt();

		this.tmpDirPath = in.readString();
		this.outputWidth = in.readInt();
		this.outputHeight = in.readInt();
		this.videoFPS = in.readInt();
		this.videoBPS = in.readInt();
		this.videoIFI = in.readInt();

		// mInputResAar is written next to last, so it must stay next to last here, just before the
		// final boolean.
		this.mInputResAar = in.createTypedArrayList(InputRes.CREATOR);
		this.isNeedTestSupport = in.readInt() > 0;
	}

}
