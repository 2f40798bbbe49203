/*
 * Holds the encoder settings as static values: frame rate, a 720x720 frame size, bitrate, the
 * video/avc MIME type and the output path. A lazily built singleton checks that the device has an
 * encoder for that MIME type, and copies the constants into final instance fields.
 */
package org.cynefen.slideshow.save;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Environment;

public class VideoParam {
	private static final String TAG = "VideoParam";
	private static final boolean DEBUG = false;

	public static int FPS = 25;
	public static final int IFI = 1;

	public static int VIDEO_WIDTH = 720;
	public static int VIDEO_HEIGHT = 720;
	/**
	 * This works out to 4,194,304.
	 */
	public static final int BPS = 4096*1024;


	public static int duration=0;

	/**
	 * Evaluated once when the class loads, so OUTPUT is fixed from that moment.
	 */
	public static final String SDCARD = Environment.getExternalStorageDirectory().getPath();

	
	public static final String OUTPUT = SDCARD + "/" + "1Test_720x720_4.mp4";

	public static int ImageIconSize = 100;

	public static final String MIME = "video/avc";


	
	/**
	 * Marked volatile so the double-checked locking in getInstance publishes a fully constructed
	 * instance.
	 */
	private static volatile VideoParam sInstance = null;
	private static final Object sSyncObj = new Object();
	
	public final int mBps;
	public final int mIfi;
	public final String mOutput;
	public final String mMime;
	
	private VideoParam() {
		mBps = BPS;
		mIfi = IFI;
		mOutput = OUTPUT;
		String mime = null;
		
		// Look for an encoder that supports the AVC mime type
		int numCodecs = MediaCodecList.getCodecCount();
	    // Scans every codec, skips decoders, and keeps any encoder that lists the AVC type.
	    for (int i = 0; i < numCodecs; i++) {
	        MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

	        if (!codecInfo.isEncoder()) {
	            continue;
	        }

	        String[] types = codecInfo.getSupportedTypes();
	        for (int j = 0; j < types.length; j++) {
	        	final String type = types[j];
		    	if (MIME.equals(type)) {
		    		mime = type;
				}
	        }
	    }
		
	    // Fails construction when no encoder matched.
	    if (mime == null) {
	    	throw new UnsupportedOperationException(String.format("Not support MIME: %s", MIME));
		}
	    mMime = mime;
	}
	

	/**
	 * If the constructor throws, sInstance stays null and the next call tries again.
	 */
	public static VideoParam getInstance() {
		if(sInstance==null){
			synchronized (sSyncObj) {
				if(sInstance==null){
					sInstance=new VideoParam();
				}
			}
		}
		return sInstance;
	}

	
}
