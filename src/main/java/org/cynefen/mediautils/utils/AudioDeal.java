/*
 * Extracts the first audio track of a media file into a file, in one of three ways. AAC frames can
 * be copied from the extractor with a 7-byte ADTS header each. Otherwise they are decoded, and the
 * PCM is either re-encoded to AAC or written to a temporary file. That file is then turned into
 * WAV, or passed through AudioNativeUtils for the remaining format. The calls run in this order:
 * the constructor, then setAudioDealListener and setContext if wanted, then initAudioExtractor,
 * which must return true, and then startProc, which blocks until done. stopProc clears isRunning,
 * which every processing loop checks, and release frees the extractor and codecs, since startProc
 * never does.
 */
package org.cynefen.mediautils.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.cynefen.mediautils.audio.AudioNativeUtils;

/***
 * 音频提取
 */
public class AudioDeal {
	
	
	public static final String TAG = "AudioDeal";	//TAG
	
	
	/***
	 * 0. 视频文件路径
	 * 1. 输出的音频文件路径
	 */
	String 		mVideoPath = null;
	/**
	 * startProc and transAudio take the directory as the text before the last '/', so a path
	 * without '/' makes substring throw.
	 */
	String 		mAudioOutputPath = null;
	
	
	/**** 剪切范围 时间是ms ****/
	int 		cutEndMs = 0;
	/**
	 * When isCut is false this is zeroed, but cutEndMs is kept, and transAudio still ends its
	 * input at cutEndMs. initAudioExtractor turns a cutEndMs of -1 into the full duration.
	 */
	int 		cutStartMs = 0;
	boolean 	isCutVideo = false;
	
	/**
	 * Set only at the end of a successful initAudioExtractor, and startProc refuses to run without
	 * it.
	 */
	boolean 	isInit = false;
	/**
	 * Set by startProc and cleared by stopProc and at the end of every run. The copy and transcode
	 * loops exit as soon as it is false.
	 */
	boolean 	isRunning = false;
	
	
	public static final boolean isShowDebugInfo = false;
	
	
	/**
	 * True when the source track's MIME type is AAC. With AAC output and a cut, this picks
	 * cutAndCopyAacAudio(true) over transcoding.
	 */
	boolean 	isSameAACFormat = false;
	
	/**
	 * Both flags are false only for OUT_PUT_MP3, which routes output through the
	 * WAV-then-AudioNativeUtils path.
	 */
	boolean 	isSaveAsAAC = true;
	boolean 	isSaveAsWAV = false;
	
	
	/**
	 * Starts as the selected track's format. It is replaced by the decoder's output format when
	 * that changes, and is later read for WAV parameters and as the ADTS header fallback.
	 */
	MediaFormat		mAudioDecodeFormat = null;
	MediaCodec 		mAudioDecoder = null;
	
	/**
	 * Non-null only when transcoding to AAC. addADTStoPacket reads it before mAudioDecodeFormat.
	 */
	MediaFormat 	mAudioEncodeFormat = null;
	MediaCodec 		mAudioEncoder = null;
	
	/**
	 * Held only while the final conversion runs, so that stopProc can reach it.
	 */
	AudioNativeUtils mAudioNativeUtils = null;
	
	
	/**
	 * Each dequeue waits at most 10 ms, so one pass of the transcode loop never blocks for long,
	 * and a cleared isRunning is seen soon.
	 */
	private static final int TIMEOUT_USEC = 10000;
	
	
	
	public enum OutPutFormat {
		OUT_PUT_AAC,
		OUT_PUT_WAV,
		OUT_PUT_MP3,
	}
	
	
	/**
	 * Fetched only for non-AAC output. stopProc nulls it, and transAudio then treats the
	 * conversion step as failed.
	 */
	AudioRecordUtil 	mAudioRecordUtil = null;
	private Context mContext = null;
	
	/***
	 * 1. 是否直接copy
	 **/
	boolean 	mCopyAudio = false;;
	
	
	/**
	 * Positioned on the selected audio track. Both processing paths read, seek and advance this
	 * one instance.
	 */
	MediaExtractor 	mExtractor = null;
	
	AudioDealListener mListener = null;
	
	
	/**
	 * Duration in ms from the file's metadata. It is the progress denominator for uncut runs.
	 */
	int 		mVideoDuration = 0;
	
	
	/**
	 * Only stores settings and does no I/O. For example, OUT_PUT_WAV gives isSaveAsAAC false and
	 * isSaveAsWAV true, and fetches the AudioRecordUtil instance.
	 */
	public AudioDeal(String videoPath, String outputPath, 
						OutPutFormat format, boolean isCut, int cutStartMs, int cutEndMs) {
		mVideoPath = videoPath;
		mAudioOutputPath = outputPath;
		
		if (format == OutPutFormat.OUT_PUT_AAC) {
			isSaveAsAAC = true;
		} else {
			isSaveAsAAC = false;
			if (format == OutPutFormat.OUT_PUT_WAV) {
				isSaveAsWAV = true;
			} else {
				isSaveAsWAV = false;
			}
		}
		
		
		isCutVideo = isCut;
		this.cutStartMs = cutStartMs;
		this.cutEndMs = cutEndMs;
		
		
		isInit = false;
		
		if (!isCutVideo) {
			this.cutStartMs = 0;
		}
		
		if (!isSaveAsAAC) {
			mAudioRecordUtil = AudioRecordUtil.getInstance();
		}
		
	}
	
	
	public void setAudioDealListener(AudioDealListener listener) {
		mListener = listener;
	}
	
	public void setContext(Context context) {
		mContext = context;
	}
	
	
	/**
	 * Reads the duration, selects the first audio track and decides between copying and
	 * transcoding; for transcoding it starts a decoder, plus an AAC encoder for AAC output. It
	 * returns false on a missing file, on an unreadable duration (onAudioDealNotSupportFormat), on
	 * a cut end not after the cut start, on no audio track (onAudioDealNoAudioTrack), and on codec
	 * failure.
	 */
	public boolean initAudioExtractor() {
		
		File sourceFile = new File(mVideoPath);
		if (!sourceFile.exists()) {
			return false;
		}
		
		/**** 提前根据视频的信息获取时间 ****/
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		
		try {
			String timeStr = null;
			try {
				mmr.setDataSource(mVideoPath);
				timeStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			} finally {
				try {
					mmr.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// A missing duration leaves timeStr null, so parseInt throws and the outer catch
			// reports an unsupported format.
			mVideoDuration = Integer.parseInt(timeStr);
			// -1 is the "to the end" marker and becomes the full duration, for example 183000 for
			// a 3-minute file.
			if (cutEndMs == -1) {
				cutEndMs = mVideoDuration;
			}
			
			if (isCutVideo == true) {
				if (cutEndMs <= cutStartMs) {
					Log.e(TAG, "AudioDeal cut end time < start time");
					return false;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			if (mListener != null) {
				mListener.onAudioDealNotSupportFormat();
			}
			return false;
		}
		
		
		mExtractor = new MediaExtractor();
		
		try {
			// 设置数据源
			mExtractor.setDataSource(mVideoPath);
			
			/**** 找audio track ****/
			mAudioDecodeFormat = null;
			// Stops at the first track whose MIME type starts with "audio/", so any later audio
			// tracks are ignored.
			for (int i = 0; i < mExtractor.getTrackCount(); i++) {
				MediaFormat format = mExtractor.getTrackFormat(i);
				String mime = format.getString(MediaFormat.KEY_MIME);
				if (mime.startsWith("audio/")) {
					mExtractor.selectTrack(i);
					mAudioDecodeFormat = format;
					break;
				}
			}
			
			if (mAudioDecodeFormat == null) {
				Log.e(TAG, "not a valid file with audio track..");
				mExtractor.release();
				mExtractor = null;
				
				if (mListener != null) {
					mListener.onAudioDealNoAudioTrack();
				}
				
				return false;
			}
			
			String mime = mAudioDecodeFormat.getString(MediaFormat.KEY_MIME);
			
			/**** 判断一下是否是AAC 是的话直接copy ****/
			
			if (isCutVideo == false && isSaveAsAAC == true && mime.equals(MediaFormat.MIMETYPE_AUDIO_AAC)) {
				mCopyAudio = true;
				isSameAACFormat = true;
				mAudioEncodeFormat = null;
			} else {
				
				mCopyAudio = false;
				
				if (mime.equals(MediaFormat.MIMETYPE_AUDIO_AAC)) {
					isSameAACFormat = true;
				} else {
					isSameAACFormat = false;
				}
				
				
				//create decoder
				try {
					
					// The decoder is started for every transcode, including PCM output, where no
					// encoder is created.
					mAudioDecoder = MediaCodec.createDecoderByType(mime);
					mAudioDecoder.configure(mAudioDecodeFormat, null, null, 0);
					mAudioDecoder.start();
					
					if (isSaveAsAAC == true) {
				        // Defaults used when the source format lacks a key: 48000 Hz, 64000 bit/s
				        // and 2 channels.
				        int sampleRate = 48000;
				        int bt = 64000;
				        
		                try {
		                	if(mAudioDecodeFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)){
		                		sampleRate = mAudioDecodeFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
		                    }
		                } catch (Exception e) {
		                    e.printStackTrace();
		                }
		                
		                try {
		                	if(mAudioDecodeFormat.containsKey(MediaFormat.KEY_BIT_RATE)){
		                		bt = mAudioDecodeFormat.getInteger(MediaFormat.KEY_BIT_RATE);
		                    }
		                } catch (Exception e) {
		                    e.printStackTrace();
		                }
		                
		                int channelCount = 2;
		                try {
		                	if(mAudioDecodeFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)){
		                		channelCount = mAudioDecodeFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
		                    }
		                } catch (Exception e) {
		                    e.printStackTrace();
		                }
						
						mAudioEncodeFormat = new MediaFormat();
						mAudioEncodeFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
						mAudioEncodeFormat.setInteger(MediaFormat.KEY_BIT_RATE, bt);
						mAudioEncodeFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
						mAudioEncodeFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
						mAudioEncodeFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024 * 10);
						mAudioEncodeFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
						
						mAudioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
						mAudioEncoder.configure(mAudioEncodeFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
						mAudioEncoder.start();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					// release also frees the extractor, so a failed codec setup leaves nothing
					// open, and isInit stays false.
					release();
					return false;
				}
			}
			
			isInit = true;
			
		} catch (Exception e) {
			e.printStackTrace();
			if (mListener != null) {
				mListener.onAudioDealNotSupportFormat();
			}
			return false;
		}
		
		return true;
	}
	
	
	
	/**
	 * Stops and then releases each codec and drops the format fields. Any exception or Throwable
	 * is printed and swallowed, so this never throws.
	 */
	public void release() {
		try {
			if (mExtractor != null) {
		        mExtractor.release();
		        mExtractor = null;
		    }
			
			if (mAudioDecoder != null) {
				mAudioDecoder.stop();
				mAudioDecoder.release();
				mAudioDecoder = null;
			}
			mAudioDecodeFormat = null;
		    
		    
		    if (mAudioEncoder != null) {
		    	mAudioEncoder.stop();
		    	mAudioEncoder.release();
		    	mAudioEncoder = null;
			}
			mAudioEncodeFormat = null;
			
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e){
			e.printStackTrace();
		}
	}
	
	
	
	
	/**
	 * Blocks until processing ends. For example, an AAC source with AAC output and no cut is
	 * copied, the same source with a cut goes to cutAndCopyAacAudio(true), and an MP3 source or
	 * non-AAC output is transcoded.
	 */
	public boolean startProc() {
		if (!isInit) {
			return false;
		}
		
		/**** 创建目录 ****/
		File dstPathFile = new File(mAudioOutputPath.substring(0, mAudioOutputPath.lastIndexOf('/')));
		if (!dstPathFile.exists()) {
			/**** 文件不存在 ****/
			try {
				dstPathFile.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		isRunning = true;
		
		if (isSaveAsAAC == true) {
			if (mCopyAudio == true) {
				return cutAndCopyAacAudio(false);
			} else if (isSameAACFormat == true) {
				return cutAndCopyAacAudio(true);
			} else {
				return transAudio();
			}
		} else {
			return transAudio();
		}
	}
	
	
	/**
	 * Clearing isRunning makes the active loop exit and report onAudioDealStop. The converters are
	 * also stopped so that a running conversion can end.
	 */
	public void stopProc() {
		isRunning = false;
		
		if (mAudioRecordUtil != null) {
			try {
				mAudioRecordUtil.stopRecord();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mAudioRecordUtil = null;
		}
		
		if (mAudioNativeUtils != null) {
			mAudioNativeUtils.stopSave(0);
			mAudioNativeUtils = null;
		}
	}
	
	
	
	/**
	 * Copies compressed samples from the extractor, writing each with a 7-byte ADTS header in
	 * front. With isSameFormat true the cut window is applied; with false the whole track is
	 * copied and cutEnd becomes -1.
	 */
	private boolean cutAndCopyAacAudio(boolean isSameFormat) {
		
		boolean isSuc = true;
		
		long timeDo = 0;
		int 		cutStart = cutStartMs;
		int 		cutEnd = cutEndMs;
		
		try {
			// Cut offsets are measured from the first sample's timestamp, not from zero.
			long startTime = mExtractor.getSampleTime();
			if (isSameFormat == true) {
				if (cutStartMs > 0) {
					// The seek lands on a sync sample at or before the target, then samples are
					// advanced until one is less than 500 ms short of it. For example, with a
					// target of 10000 ms, 9200 is 800 short, so it advances; at 9600 it is 400
					// short, so it stops.
					mExtractor.seekTo(startTime + cutStartMs * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
					boolean isLoopEnd = false;
					while (isLoopEnd == false) {
						if ((startTime / 1000 + cutStart) - mExtractor.getSampleTime() / 1000 < 500) {
							/**** 在500ms 以内 ****/
							break;
						} else {
							isLoopEnd = !mExtractor.advance();
						}
					}
					
					// The track ended before the cut start was reached, so this returns false with
					// no listener callback.
					if (isLoopEnd == true) {
						/**** 直接退出 ****/
						return false;
					}
					
				}
			}
			
			if (isSameFormat == false) {
				cutEnd = -1;
			}
			
			FileOutputStream fos = new FileOutputStream(new File(mAudioOutputPath));
			BufferedOutputStream bos = new BufferedOutputStream(fos, 64 * 1024);
			try {
				ByteBuffer 	inputBuffer = ByteBuffer.allocate(50 * 1024);
				
				int sampleSize = -1;
				int srcCutTime = 0;
				int outputCutTime = 0;
				
				if (true) {
					// The if (true) block always runs. Uncut runs measure progress against the
					// whole duration, cut runs against the window length.
					srcCutTime = cutEndMs - cutStartMs;
					if (isCutVideo == false) {
						outputCutTime = mVideoDuration;
					} else {
						outputCutTime = srcCutTime;
					}
				}
				
				while(isRunning) {
					
					timeDo = mExtractor.getSampleTime();
					
					if (cutEnd != -1) {
						/**** 到剪切的时间 ****/
						if (timeDo / 1000 - startTime / 1000 >= cutEnd) {
							break;
						}
					}
					
					sampleSize = mExtractor.readSampleData(inputBuffer, 0);
					// A negative size means the extractor has no more samples.
					if (sampleSize < 0) {
						break;
					}
					// The lead-in that the seek above leaves before the cut start is not copied.
					if (isSameFormat && timeDo - startTime < cutStart * 1000L) {
						mExtractor.advance();
						continue;
					}
					
					/**** 写文件aac ****/
					inputBuffer.position(0);
					// readSampleData fills from index 0, so position 0 and limit sampleSize cover
					// exactly one sample.
					inputBuffer.limit(sampleSize + 0);
					//copy audio data
					byte[] chunkAudio = new byte[sampleSize + 7]; 
			    	addADTStoPacket(chunkAudio, chunkAudio.length);
		        	inputBuffer.get(chunkAudio, 7, sampleSize);
		        	inputBuffer.position(0);

					try {
						bos.write(chunkAudio, 0, chunkAudio.length);
						// Progress is reported only when another sample follows. For example, a
						// sample at 15000 ms with cutStart 10000 and a window of 10000 gives 0.5.
						if (mExtractor.advance()) {
							if (mListener != null) {
								mListener.onAudioDealProcess((1.0f * (timeDo / 1000 - cutStart) / outputCutTime));
							}
						}
						
					} catch (IOException e) {
						e.printStackTrace();
						Log.e(TAG, "startProc bos.write error!!!");
						isSuc = false;
						break;
					} 
				}
			}catch(Exception e){
				// Returns false at once, skipping the listener callbacks below.
				e.printStackTrace();
				isSuc = false;
				isRunning = false;
				return isSuc;
			}
			
			try {
				bos.flush();
				bos.close();
			} catch (Exception e3) {
				e3.printStackTrace();
				isRunning = false;
				return isSuc;
			}
			
			try {
				fos.close();
			} catch (Exception e2) {
				e2.printStackTrace();
				isRunning = false;
				return isSuc;
			}
		}catch(Exception e){
			// 出错时按当前状态走下面的回调
			isSuc = false;
		}
		
		// A stop always reports onAudioDealStop. A write error while still running returns false
		// with no callback.
		if (isRunning == false) {
			isSuc = false;
			if (mListener != null) {
				mListener.onAudioDealStop();
			}
		} else if (isSuc == true && mListener != null) {
			mListener.onAudioDealFinsh();
		}
		
		isRunning = false;
		return isSuc;
	}
	
	
	
	
	
	
	
	
	/**
	 * Each pass of the loop does three steps: it feeds one extractor sample to the decoder, takes
	 * one decoder output, and for AAC output drains one encoder output. PCM is written straight to
	 * a temporary file, while AAC goes to the output with ADTS headers. After the loop, non-AAC
	 * output turns the PCM file into WAV, and for MP3 then runs it through AudioNativeUtils.
	 */
	private boolean transAudio() {
		
		String outputPath = null;
		String pcmFile = null;
		String wavFile = null;
		boolean isSuc = false;
		
		outputPath = mAudioOutputPath.substring(0, mAudioOutputPath.lastIndexOf('/'));
		
		FileOutputStream fos;
		BufferedOutputStream bos;
		
		float 	baseProgress = 0.0f;
		int 		cutStart = cutStartMs;
		int 		cutEnd = cutEndMs;
		
		try {
			long startMs = mExtractor.getSampleTime();
			// Same seek-and-advance as in cutAndCopyAacAudio, done only for cut runs.
			if (isCutVideo == true) {
				
				if (cutStartMs > 0) {
					mExtractor.seekTo(startMs + cutStartMs * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
					boolean isLoopEnd = false;
					while (isLoopEnd == false) {
						if ((startMs / 1000 + cutStart) - mExtractor.getSampleTime() / 1000 < 500) {
							/**** 在500ms 以内 ****/
							break;
						} else {
							isLoopEnd = !mExtractor.advance();
						}
					}
					
					if (isLoopEnd == true) {
						/**** 直接退出 ****/
						return false;
					}
					
				}
			}
			
			// 输出文件路径
			if (isSaveAsAAC == true) {
				fos = new FileOutputStream(new File(mAudioOutputPath));
				baseProgress = 1.0f;
			} else {
				// The PCM goes to tmp.data in the output directory, after any old copy is deleted.
				pcmFile = outputPath + "/tmp.data";
				
				try {
					/**** 删除文件 ****/
					File tmpPath = new File(pcmFile);
					if (tmpPath.exists()) {
						tmpPath.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				fos = new FileOutputStream(new File(pcmFile));
				// The decode phase's share of progress: MP3 maps decoding to 0–0.2, WAV conversion
				// to 0.2–0.3 and native conversion to 0.3–1.0, while WAV maps decoding to 0–0.9
				// and conversion to 0.9–1.0.
				baseProgress = 0.2f;
				if (isSaveAsWAV) {
					baseProgress = 0.9f;
				}
			}
			bos = new BufferedOutputStream(fos, 64 * 1024);
			
			try {
				// Buffer arrays from the older MediaCodec API. The decoder output and encoder
				// output arrays are refetched on INFO_OUTPUT_BUFFERS_CHANGED.
				ByteBuffer[] mAudioDecInputBuffers = mAudioDecoder.getInputBuffers();
	    	
		    	ByteBuffer[] audioInputBuffers = null;
		    	ByteBuffer[] audioOutputBuffers = null;
		    	
		    	if (isSaveAsAAC == true) {
		    		audioInputBuffers = mAudioEncoder.getInputBuffers();
		    		audioOutputBuffers = mAudioEncoder.getOutputBuffers();
		    	}
		    	
		    	ByteBuffer[] mAudioDecOutputBuffers = mAudioDecoder.getOutputBuffers();
		    	
		    	// The decoder output buffer waiting for a free encoder input, or -1 for none.
		    	// While one is held no new decoder output is dequeued, so mAudioDecInfo still
		    	// describes it.
		    	int mAudioDecoderIndex = -1;
		    	
		    	// 数据输出缓存
		    	MediaCodec.BufferInfo mAudioDecInfo = new MediaCodec.BufferInfo();
		    	MediaCodec.BufferInfo mAudioEncInfo = null;
		    	if (isSaveAsAAC == true) {
		    		mAudioEncInfo = new MediaCodec.BufferInfo();
		    	}
		    	
		        // 数据结束标志 
				boolean sawEOS = false;
				boolean sawAudioEOS = false;
				boolean sawAudioOutputEOS = false;
				
				long presentationTimeUs = 0;
				
				// Encoder output is written only when its timestamp is greater than the last one
				// written, so repeated timestamps are dropped.
				long lastTime = -1;
			
				int srcCutTime = 0;
				int outputCutTime = 0;
				
				if (true) {
					srcCutTime = cutEnd - cutStart;
					if (isCutVideo == false) {
						srcCutTime = mVideoDuration;
					}
					
					outputCutTime = srcCutTime;
				}
				
				int outIndex = 0;
				while (isRunning && !sawEOS) {
					
					// 音频部分
					if (isRunning == true && sawAudioEOS == false) {
						audioInputQueueBegin:
						{
							if (isRunning == true) {
								// 有可用数据
								int index = mAudioDecoder.dequeueInputBuffer(TIMEOUT_USEC);
								// With no free decoder input, this pass skips feeding and goes on
								// to drain outputs.
								if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
									break audioInputQueueBegin;
								}
								
								int size = mExtractor.readSampleData(mAudioDecInputBuffers[index], 0);
								long sampleTime = mExtractor.getSampleTime();
								
								
								if (cutEnd != -1) {
									// Once the sample is past the cut end, an empty end-of-stream
									// buffer is queued instead, and the sample just read is
									// dropped.
									if ((sampleTime - startMs >= cutEnd * 1000L)){
										sawAudioEOS = true;
										// 无数据存在
										mAudioDecoder.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
										break audioInputQueueBegin;
									}
									
								}
							
								if (size >= 0) {
									mAudioDecoder.queueInputBuffer(index, 0, size, sampleTime, mExtractor.getSampleFlags());
									mExtractor.advance();
								}
								
								// A negative size means the track has ended, so the same input
								// index carries the end-of-stream flag instead of data.
								sawAudioEOS = size < 0;
								
								if (sawAudioEOS) {
									mAudioDecoder.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
								}
							}
						}
					}
			
					if (isRunning && !sawAudioOutputEOS && mAudioDecoderIndex == -1) {
						outIndex = mAudioDecoder.dequeueOutputBuffer(mAudioDecInfo, TIMEOUT_USEC);
						if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
							// 暂无输出
						} else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
							mAudioDecOutputBuffers = mAudioDecoder.getOutputBuffers();
						} else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
							// 解码器格式变化
							MediaFormat newFormat = mAudioDecoder.getOutputFormat();
							mAudioDecodeFormat = newFormat;
						} else if ((mAudioDecInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
							mAudioDecoder.releaseOutputBuffer(outIndex, false);
						} else if (isSaveAsAAC == false) {
							// The lead-in that the seek above leaves before the cut start is not
							// written.
							if (mAudioDecInfo.size > 0 && mAudioDecInfo.presentationTimeUs - startMs >= cutStart * 1000L) {
								/**** 自己写解码 ****/
								ByteBuffer out = mAudioDecOutputBuffers[outIndex];
								out.position(mAudioDecInfo.offset);
								out.limit(mAudioDecInfo.offset + mAudioDecInfo.size);
								
								byte[] data = new byte[mAudioDecInfo.size];
								// 获取解码之后的数据
								out.get(data, 0, mAudioDecInfo.size);
								out.position(mAudioDecInfo.offset);
								
								
								try {
									bos.write(data, 0, data.length);
									
									if(mListener != null){
										// For example, with baseProgress 0.9, a buffer 5000 ms
										// after the start, cutStart 0 and srcCutTime 10000, the
										// value is 0.45.
										mListener.onAudioDealProcess(baseProgress * (1.0f * ((mAudioDecInfo.presentationTimeUs - startMs) / 1000 - cutStart) / srcCutTime));
									}
								} catch (IOException e) {
									e.printStackTrace();
									Log.e(TAG, "startProc bos.write error!!!");
									throw e;
								} 
							}
							
							mAudioDecoder.releaseOutputBuffer(outIndex, false);
							
							if ((mAudioDecInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
								// Without an encoder, the decoder's end-of-stream ends the loop.
								sawEOS = true;
							}
						} else if ((mAudioDecInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0
								&& mAudioDecInfo.presentationTimeUs - startMs < cutStart * 1000L) {
							// The lead-in that the seek above leaves before the cut start is not
							// encoded.
							mAudioDecoder.releaseOutputBuffer(outIndex, false);
						} else {
							/**** 需要AAC编码 ****/
							mAudioDecoderIndex = outIndex;
						}
					}
					
					
					/**** 准备压缩为AAC ****/
					if (isSaveAsAAC == true && mAudioDecoderIndex != -1) {
						
						// 有可用数据
						int index = mAudioEncoder.dequeueInputBuffer(TIMEOUT_USEC);
						
						outputAudioData:
						{
							if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
								break outputAudioData;
							}
							
							ByteBuffer audioBuffer = audioInputBuffers[index];
							// The decoder's timestamp and flags pass to the encoder unchanged,
							// including end-of-stream.
							presentationTimeUs = mAudioDecInfo.presentationTimeUs;
							
							if (mAudioDecInfo.size >= 0) {
								// duplicate() gives independent position and limit, so the copy
								// leaves the decoder buffer's own indices as they were.
								ByteBuffer buf = mAudioDecOutputBuffers[mAudioDecoderIndex].duplicate();
								// 设置ByteBuffer的偏移以及需要填充的数据大小
								buf.position(mAudioDecInfo.offset);
								buf.limit(mAudioDecInfo.offset + mAudioDecInfo.size);
								
								audioBuffer.position(0);
								// ByteBuffer的数据内容设置为获取到的解码器数据
								audioBuffer.put(buf);
								
								mAudioEncoder.queueInputBuffer(index, 0, mAudioDecInfo.size, presentationTimeUs, mAudioDecInfo.flags);
							}

							mAudioDecoder.releaseOutputBuffer(mAudioDecoderIndex, false);
							
							// Freeing the slot lets the next pass dequeue decoder output again.
							mAudioDecoderIndex = -1;
							
							if ((mAudioDecInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
								sawAudioOutputEOS = true;
							}
						}
					}
					
					
					// Runs on every pass, so encoded frames are drained while the decoder is still
					// being fed.
					if (!sawEOS && isSaveAsAAC == true) {
						// 音频部分
						outputCodecQueueBegin:
						{
							// 有可用数据
							int index = mAudioEncoder.dequeueOutputBuffer(mAudioEncInfo, TIMEOUT_USEC);
							if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
								mAudioEncodeFormat = mAudioEncoder.getOutputFormat();
							} else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
								break outputCodecQueueBegin;
							} else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
								audioOutputBuffers = mAudioEncoder.getOutputBuffers();
							} else {
								ByteBuffer outBuf = audioOutputBuffers[index];
								if ((mAudioEncInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
									mAudioEncoder.releaseOutputBuffer(index, false);
								} else {
									if (mAudioEncInfo.size != 0) {
										if (lastTime < mAudioEncInfo.presentationTimeUs) {
											lastTime = mAudioEncInfo.presentationTimeUs;
											
											/**** 保存为AAC ****/
									        int aacFileLength = mAudioEncInfo.size + 7;	//增加7个头字节
									        byte[] chunkAudio = new byte[aacFileLength]; 
									        addADTStoPacket(chunkAudio, chunkAudio.length);
									        outBuf.position(mAudioEncInfo.offset);
											outBuf.limit(mAudioEncInfo.offset + mAudioEncInfo.size);
								        	// Bytes 0–6 already hold the header, so the frame data
								        	// is copied in from index 7.
								        	outBuf.get(chunkAudio, 7, mAudioEncInfo.size);
								        	outBuf.position(mAudioEncInfo.offset);
								        	

											try {
												bos.write(chunkAudio, 0, chunkAudio.length);
												
											} catch (IOException e) {
												e.printStackTrace();
												throw e;
											} 
											
											if (mListener != null) {
												mListener.onAudioDealProcess(1.0f * (lastTime / 1000 - cutStart) / outputCutTime);
											}
										} 
									}
									
									if ((mAudioEncInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
										// The encoder's end-of-stream is what ends the loop for
										// AAC output.
										sawEOS = true;
									}
									
									mAudioEncoder.releaseOutputBuffer(index, false);
								}
							}
						}
					}
					
				}
				
				
				// A stop or AAC output counts as a success here, though a stop is turned into
				// false by the final check below. PCM output succeeds only if the temporary file
				// exists.
				if (isRunning == false || isSaveAsAAC == true) {
					isSuc = true;
				} else {
					File tmpPath = new File(pcmFile);
					if (tmpPath.exists()) {
						isSuc = true;
					} else {
						isSuc = false;
					}
					
					try {
						// the PCM still in the buffer is written before the file is converted
						bos.flush();
						// stopProc nulls the converter, so a stop during decoding skips the
						// conversion.
						if (mAudioRecordUtil == null) {
							isSuc = false;
						}
						
						if (isSuc) {
							// Defaults of 44100 Hz, 16-bit and 2 channels, overridden by the
							// decoder's latest output format where it has the keys.
							int sampleRateInHz = 44100;
							int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
							int channelCount = 2;
							
							if (mAudioDecodeFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
								sampleRateInHz = mAudioDecodeFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
							}
							
							// 声道（立体和单声道）
							if (mAudioDecodeFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
								channelCount = mAudioDecodeFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
							}
							
							if (mAudioDecodeFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
								audioFormat = mAudioDecodeFormat.getInteger(MediaFormat.KEY_PCM_ENCODING);
							}
							
							int minBufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelCount == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO, audioFormat);
							final float tmpBase = baseProgress;
							// The WAV step fills the next 0.1 of progress after the decode share.
							mAudioRecordUtil.setAudioUtilListener(new AudioRecordUtil.AudioUtilListener() {
								
								@Override
								public void onAudioUtilProcess(float progress) {
									if (mListener != null) {
										mListener.onAudioDealProcess(progress * 0.1f + tmpBase);
									} 
								}
							});
							
							wavFile = outputPath + "/tmp.wav";
							if (isSaveAsWAV) {
								// WAV output is written directly to the final path. MP3 first goes
								// through tmp.wav in the output directory.
								isSuc = mAudioRecordUtil.convertWaveFile(pcmFile, mAudioOutputPath, sampleRateInHz, minBufferSize, channelCount);	
							} else {
								if (isRunning) {
									isSuc = mAudioRecordUtil.convertWaveFile(pcmFile, wavFile, sampleRateInHz, minBufferSize, channelCount);
									File mp3Path = new File(wavFile);
									
									if (mp3Path.exists()) {
										if (isRunning) {
											// The WAV size divided by 1000 is passed with the
											// native converter's listener.
											long fileSize = getFileSize(mp3Path) / 1000;
											mAudioNativeUtils = new AudioNativeUtils();
											mAudioNativeUtils.initConfig(mContext);
											mAudioNativeUtils.stopSave(85);
											mAudioNativeUtils.setAudioNativeUtilsListener(new AudioNativeUtils.AudioNativeUtilsListener() {
												
												@Override
												public void onAudioNativeUtilsConvertProgress(float progess) {
													if (mListener != null) {
														// The native step fills the remaining range. For
														// example, with a base of 0.2 it maps its progress
														// onto 0.3 to 1.0.
														mListener.onAudioDealProcess((1 - tmpBase - 0.1f) * progess + tmpBase + 0.1f);
													}
												}
											}, fileSize);
											
											if (mAudioNativeUtils.saveAudio(wavFile, mAudioOutputPath, sampleRateInHz, channelCount) < 0) {
												isSuc = false;
											}
											
											mAudioNativeUtils = null;
										}
										
										// The intermediate WAV is deleted whether or not the
										// native conversion succeeded.
										if (mp3Path.exists()) {
											mp3Path.delete();
										}
									}
								}
							}
						}
						
						File pcmPath = new File(pcmFile);
						if (pcmPath.exists()) {
							pcmPath.delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
						isSuc = false;
					}
				}
				
			} catch (Exception e) {
				// Any error in the loop, including a rethrown write error, leaves isSuc false
				// because it was not yet set true.
				e.printStackTrace();
			}
			
			try {
				bos.flush();
				bos.close();
			} catch (Exception e3) {
				e3.printStackTrace();
				isRunning = false;
				return isSuc;
			}
			
			try {
				fos.close();
			} catch (Exception e2) {
				e2.printStackTrace();
				isRunning = false;
				return isSuc;
			}
		} catch (Exception e) {
			// 出错时按当前状态走下面的回调
		}
		
		
		
		// A stop, or a failure while still running, reports onAudioDealStop. Only a success
		// reports onAudioDealFinsh.
		if (isRunning == false) {
			if (mListener != null) {
				mListener.onAudioDealStop();
			}
			isSuc = false;
		} else if (mListener != null) {
			if (isSuc == true) {
				mListener.onAudioDealFinsh();
			} else {
				mListener.onAudioDealStop();
			}
		}
		
		isRunning = false;
		
		return isSuc;
	}
	
	
	
	
	/**
	 * 添加ADTS头
	 * @param packet
	 * @param packetLen
	 */
	private void addADTStoPacket(byte[] packet, int packetLen) {
		// Writes only bytes 0 to 6, which the caller leaves free at the start of packet. The
		// frame length depends on the input; sample rate and channels come from the current
		// format when it has them, else from the defaults below.
		int profile = 2; //AAC LC
		int freqIdx = 4; //44.1KHz
		int chanCfg = 2; //MPEG-4 Audio Channel Configuration. 2 Channels front-left, front-right
		// The encoder format, when present, describes the frames being written. Otherwise the
		// decoder format describes the copied frames.
		MediaFormat adtsFormat = (mAudioEncodeFormat != null) ? mAudioEncodeFormat : mAudioDecodeFormat;
		if (adtsFormat != null && adtsFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
			freqIdx = getAdtsFreqIdx(adtsFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE), freqIdx);
		}
		if (adtsFormat != null && adtsFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
			chanCfg = adtsFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
		}
		
		
		// fill in ADTS data
		packet[0] = (byte) 0xFF;
		packet[1] = (byte) 0xF9;
		// Puts profile-1 in the top two bits, then four bits of frequency index, then the high bit
		// of the channel value. For example, profile 2, index 3 (48000) and 2 channels give
		// 64+12+0 = 0x4C.
		packet[2] = (byte) (((profile-1)<<6) + (freqIdx<<2) +(chanCfg>>2));
		// The 13-bit frame length, header included, is spread over bytes 3 to 5. For 107 bytes,
		// byte 3 gets 0 from the length above the channel bits, byte 4 gets 107>>3 = 13, and byte
		// 5 gets (107&7)<<5 + 0x1F = 127.
		packet[3] = (byte) (((chanCfg&3)<<6) + (packetLen>>11));
		packet[4] = (byte) ((packetLen&0x7FF) >> 3);
		packet[5] = (byte) (((packetLen&7)<<5) + 0x1F);
		packet[6] = (byte) 0xFC;
	}
	
	
	
	/**
	 * Returns the rate's position in the table, for example 48000 gives 3 and 22050 gives 7. A
	 * rate not in the table returns defaultIdx.
	 */
	private int getAdtsFreqIdx(int sampleRate, int defaultIdx) {
		int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
		for (int i = 0; i < rates.length; i++) {
			if (rates[i] == sampleRate) {
				return i;
			}
		}
		return defaultIdx;
	}
	
	/**
	 * Takes the size from available() on a freshly opened stream. A missing file is logged and
	 * gives 0.
	 */
	private long getFileSize(File f) throws Exception
    {
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(f);
            size = fis.available();
            fis.close();
        } else {
        	Log.e("i1--", "File not exist!!!");
        }

        return size;
    }
	

	
	
	/**
	 * Receives progress as a fraction of the whole job, plus one terminal event per outcome.
	 * onAudioDealNotSupportFormat and onAudioDealNoAudioTrack come from initAudioExtractor, while
	 * onAudioDealStop and onAudioDealFinsh come from the end of startProc.
	 */
	public interface AudioDealListener {
		
		void onAudioDealProcess(float progress);
		
		void onAudioDealNotSupportFormat();
		
		void onAudioDealNoAudioTrack();
		
		void onAudioDealStop();
		
		void onAudioDealFinsh();
		
	}
}
