/*
 * Draws one texture per frame through a GPUImageFilter onto the current GL surface. It runs either
 * as a GLSurfaceView renderer or, in record mode, driven directly by requestRender, with a
 * UtilsBase swapping buffers. Other threads queue GL work with runOnDraw (texture setup, filter
 * swaps, bitmap uploads, deletions), and onDrawFrame drains that queue before drawing, so the
 * queued GL calls run on the drawing thread. The source is either the SurfaceTexture-backed
 * mGLTextureId or the bitmap texture mGLTextureId2, chosen by switchImagePlayer.
 * adjustImageScaling turns image size, output size, rotation, flips and scale type into the vertex
 * and texture-coordinate buffers the filter draws with.
 */
package org.cynefen.lib.filter.gpu.video;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.galmerix.lib.filter.gpu.core.GPUImage;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.util.OpenGlUtils;
import org.galmerix.lib.filter.gpu.util.Rotation;
import org.galmerix.lib.filter.gpu.util.TextureRotationUtil;
import org.cynefen.lib.filter.gpu.utils.UtilsBase;

/**
 * Also acts as the frame listener of its own SurfaceTexture, forwarding each frame signal to
 * mListener.
 */
public class GPUVideoRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

	private boolean changeCamera = false;

	/**
	 * Full-output quad as four x,y pairs: (-1,-1), (1,-1), (-1,1), (1,1); adjustImageScaling
	 * builds scaled copies and never writes into this array.
	 */
	public static final float CUBE[] = { -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f, };

	public GPUImageFilter mFilter;

	/**
	 * onSurfaceChanged notifies on this after the viewport, filter size and buffers are set, so a
	 * thread waiting on it wakes with a valid output size.
	 */
	public final Object mSurfaceChangedWaiter = new Object();

	/**
	 * Either id equal to NO_IMAGE makes onDrawFrame skip drawing when that texture is the selected
	 * source.
	 */
	public int mGLTextureId = NO_IMAGE;
	public int mGLTextureId2 = NO_IMAGE;
	public SurfaceTexture mSurfaceTexture = null;
	/**
	 * Both buffers are direct and in native order, sized for twice the 8 floats they hold, and
	 * left at position 0 after each fill so the filter reads from the start.
	 */
	private FloatBuffer mGLCubeBuffer;
	private FloatBuffer mGLTextureBuffer;
	private IntBuffer mGLRgbBuffer;

	public int mImageWidth;
	public int mImageHeight;

	private Queue<Runnable> mRunOnDraw;

	private Rotation mRotation;
	private boolean mFlipHorizontal;
	private boolean mFlipVertical;
	private GPUImage.ScaleType mScaleType = GPUImage.ScaleType.CENTER_CROP;

	/**
	 * Null means frames are cleared to transparent black and the filter gets zeros.
	 */
	private float gpuBgColors[];// 播放界面背景色值

	public OnSurfaceTextureFrameAvailableListener mListener;
	/**
	 * Set only by setRecorder with a non-null UtilsBase; it enables the two-pass requestRender
	 * logic and stops onDrawFrame latching SurfaceTexture frames.
	 */
	boolean isRecordMode = false;
	/**
	 * Set by the queued SurfaceTexture rebuild, which runs inside onDrawFrame's queue drain, so
	 * the same frame sees it and returns without drawing.
	 */
	boolean isResetGLTexture = false;

	public boolean isShowDebugInfo = false;

	/**
	 * Cleared when a new SurfaceTexture is requested and set again on its first frame callback.
	 */
	boolean isSurfaceTextureAvalid = true;

	UtilsBase dealUtils;

	private boolean isArm64V8a = false;

	private boolean isAutoCleanBeforeDraw = false;

	private boolean isCameraRotation =false;

	private boolean isSwitchImagePlay = false;

	private boolean isCleanBeforeDraw = true;

	/**
	 * In record mode no frame is drawn until the second pass of a requestRender call clears this.
	 */
	private boolean isRecordFirstFrame = true;
	public int mOutputWidth;
	public int mOutputHeight;
	/**
	 * Filled by saveRenderState and rebound by restoreRenderState.
	 */
	private EGLContext mSavedEglContext = null;
	private EGLDisplay mSavedEglDisplay = null;
	private EGLSurface mSavedEglDrawSurface = null;
	private EGLSurface mSavedEglReadSurface = null;

	public GPUVideoRenderer(GPUImageFilter filter) {
		initResource(filter);
	}

	/**
	 * Runs the surface callbacks itself, so a GL context must be current on the calling thread.
	 * The image size and recorder are set first so onSurfaceChanged computes scaling with them and
	 * record mode is already on.
	 */
	public GPUVideoRenderer(UtilsBase utils, GPUImageFilter filter, int imgW, int imgH, int mOutputWidth, int mOutputHeight){
		initResource(filter);
		this.mImageWidth = imgW;
		this.mImageHeight = imgH;
		setRecorder(utils);
		this.onSurfaceCreated(null, null);
		this.onSurfaceChanged(null, mOutputWidth, mOutputHeight);
	}

	/**
	 * Does not rescale; the new size applies at the next adjustImageScaling. The log prints the
	 * values being replaced.
	 */
	public void setImageSize(int mImageWidth, int mImageHeight) {
		if (isShowDebugInfo) {
			Log.i("SlideShow", "set mImageWidth:" + this.mImageWidth + " mImageHeight:" + this.mImageHeight);
		}
		this.mImageWidth = mImageWidth;
		this.mImageHeight = mImageHeight;
	}

	/**
	 * Logs at most the ten innermost frames of the current call stack.
	 */
	private void printCallStrackInfo() {
		StackTraceElement[] stackTrace = (new Throwable()).getStackTrace();
		if (stackTrace.length >= 1) {
			for (int i = 0; (i < stackTrace.length) && (i < 10); i++) {
				Log.e("SlideShow", "File:" + stackTrace[i].getFileName() + ", Line: " + stackTrace[i].getLineNumber() + ", MethodName:"
						+ stackTrace[i].getMethodName());
			}
		}
	}

	/**
	 * Only stores the filter; its init needs a GL context and happens in onSurfaceCreated. The
	 * closing setRotation fills both buffers, with scale ratios of 1 while the output size is
	 * still 0.
	 */
	private void initResource(GPUImageFilter filter) {
		mFilter = filter;
		mRunOnDraw = new LinkedList<Runnable>();

		mGLCubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4 * 2).order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		mGLCubeBuffer.put(CUBE).position(0);

		// Left empty here; setRotation below writes the texture coordinates.
		mGLTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4 * 2)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();

		setRotation(Rotation.NORMAL, false, false);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0, 0, 0, 0);
		GLES20.glDisable(GL10.GL_DEPTH_TEST);
		// The filter must be initialised before onSurfaceChanged uses its program.
		mFilter.init();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mOutputWidth = width;
		mOutputHeight = height;
		// The program is bound before onOutputSizeChanged, and scaling is recomputed last because
		// it reads the new output size.
		GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
		GLES20.glUseProgram(mFilter.getProgram());
		mFilter.onOutputSizeChanged(mOutputWidth, mOutputHeight);
		adjustImageScaling();
		synchronized (mSurfaceChangedWaiter) {
			mSurfaceChangedWaiter.notifyAll();
		}
	}

	/**
	 * Stays 0 when driven by GLSurfaceView; requestRender sets it to 1, then 2, around its two
	 * draw passes.
	 */
	int requestCnt = 0;

	@Override
	public void onDrawFrame(GL10 gl) {
		if(isShowDebugInfo) {
			Log.i("SlideShow", "---------GPUVideoRenderer onDrawFrame !!!! isCleanBeforeDraw:"+isCleanBeforeDraw);
		}
		checkGlError("draw_S");
		// Draining under the lock makes runOnDraw callers wait for the batch; a runnable that
		// queues another on this thread has it run in the same pass.
		synchronized (mRunOnDraw) {
			while (!mRunOnDraw.isEmpty()) {
				mRunOnDraw.poll().run();
			}
			checkGlError("mRunOnDraw");
		}

		// Trace with a recorder: first requestRender, pass 1 returns here, pass 2 only clears the
		// flag, so nothing is drawn. Later calls take the else branch, draw on both passes and
		// swap only on the second.
		if (isRecordMode && isRecordFirstFrame) {
			if (requestCnt == 2) {
				isRecordFirstFrame = false;
			} else {
				return;
			}

		} else {
			// The bitmap texture is used in image-play mode, otherwise the SurfaceTexture one; a
			// missing selected texture skips the frame.
			if(isSwitchImagePlay){
				if (mGLTextureId2 == NO_IMAGE) {
					return;
				}
			}else {
				if (mGLTextureId == NO_IMAGE) {
					return;
				}
			}

			if (isResetGLTexture) {
				isResetGLTexture = false;
				return;
			}

			// isAutoCleanBeforeDraw is one-shot and consumed here. The first clear uses the
			// previous clear colour; with a background set, the colour is changed and the buffer
			// cleared again, otherwise the clear colour is reset to zero for later frames.
			if (isCleanBeforeDraw || isAutoCleanBeforeDraw) {
				isAutoCleanBeforeDraw = false;
				GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
				if ((gpuBgColors != null) && (gpuBgColors.length >= 4)) {
					GLES20.glClearColor(gpuBgColors[0], gpuBgColors[1], gpuBgColors[2], gpuBgColors[3]);
					GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
				} else {
					GLES20.glClearColor(0, 0, 0, 0);
				}
			}
			checkGlError("draw_2");

			// Exceptions from latching, such as on a released SurfaceTexture, are ignored, and the
			// texture keeps its last content.
			if (!isRecordMode) {
				if (mSurfaceTexture != null) {
					try {
						mSurfaceTexture.updateTexImage();
					} catch (Exception e) {

					}
				}
			}
			checkGlError("draw_1");
			if (mFilter != null) {
				// Background and rotation are pushed to the filter every frame, in addition to
				// rotation being baked into the texture coordinates.
				if ((gpuBgColors != null) && (gpuBgColors.length == 4) && (mFilter != null)) {
					mFilter.setGpuBgColors(gpuBgColors[0], gpuBgColors[1], gpuBgColors[2], gpuBgColors[3]);
				} else {
					mFilter.setGpuBgColors(0, 0, 0, 0);
				}
				mFilter.setmRotation(mRotation, mFlipHorizontal, mFlipVertical);// rotate

				if(isSwitchImagePlay){
					if (isShowDebugInfo) {
						Log.i("SlideShow", "---------GPUVideoRenderer onDrawFrame use tex 2 !!!!");
					}
					mFilter.draw(mGLTextureId2, mGLCubeBuffer, mGLTextureBuffer);
				} else {
					if (isShowDebugInfo) {
						Log.i("SlideShow", "---------GPUVideoRenderer onDrawFrame use tex 1 !!!!");
					}
					mFilter.draw(mGLTextureId, mGLCubeBuffer, mGLTextureBuffer);
				}
			}

			// Only the second pass swaps, so each requestRender call after the first presents one
			// frame.
			if (isRecordMode && requestCnt == 2) {
				if (dealUtils != null && mFilter != null) {// 实时视频编码
					dealUtils.swapBuffers();
					checkGlError("draw_end");
				}
				return;
			}
		}
	}

	/**
	 * Draws on the caller's thread, which needs the target GL context current.
	 */
	public void requestRender() {
		requestCnt = 1;
		onDrawFrame(null);
		requestCnt = 2;
		onDrawFrame(null);
	}
	
	/**
	 * The listener is stored at once, but the rebuild waits for the next onDrawFrame: the old
	 * SurfaceTexture is detached and released, its texture deleted, a new texture and
	 * SurfaceTexture created, and the listener given the new surface to render into.
	 */
	public void setUpSurfaceTexture(final OnSurfaceTextureFrameAvailableListener listener) {
		mListener = listener;
		isSurfaceTextureAvalid = false;
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				if (isShowDebugInfo) {
					Log.i("SlideShow", "---------GPUVideoRenderer setUpSurfaceTexture !!!!");
				}
				if (mSurfaceTexture != null) {
					mSurfaceTexture.setOnFrameAvailableListener(null);
					mSurfaceTexture.release();
				}
				if (mGLTextureId != NO_IMAGE) {
					GLES20.glDeleteTextures(1, new int[] { mGLTextureId }, 0);
				}
				isResetGLTexture = true;
				mGLTextureId = createTextureID();
				mSurfaceTexture = new SurfaceTexture(mGLTextureId);
				mSurfaceTexture.setOnFrameAvailableListener(GPUVideoRenderer.this);
				if (null != mListener) {
					mListener.onSurfaceTextureCreated(mSurfaceTexture);
				}
			}
		});
	}

	@Override
	public void onFrameAvailable(SurfaceTexture st) {
		isSurfaceTextureAvalid = true;
		if (null != mListener) {
			mListener.onSurfaceTextureFrameAvailable();
		}
	}

	public SurfaceTexture getSurfaceTexture() {
		return mSurfaceTexture;
	}

	/**
	 * Needs a current GL context; creates one texture on the hex target below with linear
	 * filtering and edge clamping, the target the SurfaceTexture constructor is given.
	 */
	public int createTextureID() {
		int[] texture = new int[1];
		GLES20.glGenTextures(1, texture, 0);
		GLES20.glBindTexture(0x8D65, texture[0]);
		GLES20.glTexParameterf(0x8D65, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		GLES20.glTexParameterf(0x8D65, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLES20.glTexParameteri(0x8D65, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(0x8D65, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		return texture[0];
	}

	/**
	 * The old filter is destroyed before the new one is initialised, and the current output size
	 * is reapplied; a null filter leaves onDrawFrame drawing nothing.
	 */
	public void setFilter(final GPUImageFilter filter) {
		runOnDraw(new Runnable() {

			@Override
			public void run() {
				if (isShowDebugInfo) {
					Log.i("SlideShow", "---------GPUVideoRenderer setFilter !!!!");
				}
				final GPUImageFilter oldFilter = mFilter;
				mFilter = filter;
				if (oldFilter != null) {
					oldFilter.destroy();
				}
				if (mFilter != null) {
					mFilter.init();
					GLES20.glUseProgram(mFilter.getProgram());
					mFilter.onOutputSizeChanged(mOutputWidth, mOutputHeight);
				}
			}
		});
	}

	/**
	 * Deletes both textures on the drawing thread and marks them NO_IMAGE so drawing stops.
	 */
	public void deleteImage() {
		runOnDraw(new Runnable() {

			@Override
			public void run() {
				if (isShowDebugInfo) {
					Log.i("SlideShow", "---------GPUVideoRenderer deleteImage !!!!");
				}
				if (mGLTextureId != NO_IMAGE) {
					GLES20.glDeleteTextures(1, new int[] { mGLTextureId }, 0);
					mGLTextureId = NO_IMAGE;
				}
				if (mGLTextureId2 != NO_IMAGE) {
					GLES20.glDeleteTextures(1, new int[] { mGLTextureId2 }, 0);
					mGLTextureId2 = NO_IMAGE;
				}
			}
		});
	}

	/**
	 * Deletes only the SurfaceTexture-side texture; mSurfaceTexture itself is left as is.
	 */
	public void deleteImage1() {
		runOnDraw(new Runnable() {

			@Override
			public void run() {
				if (isShowDebugInfo) {
					Log.i("SlideShow", "---------GPUVideoRenderer deleteImage1 !!!!");
				}
				if (mGLTextureId != NO_IMAGE) {
					GLES20.glDeleteTextures(1, new int[] { mGLTextureId }, 0);
					mGLTextureId = NO_IMAGE;
				}

			}
		});
	}

	public void deleteImage2() {
		runOnDraw(new Runnable() {

			@Override
			public void run() {
				if (isShowDebugInfo) {
					Log.i("SlideShow", "---------GPUVideoRenderer deleteImage2 !!!!");
				}
				if (mGLTextureId2 != NO_IMAGE) {
					GLES20.glDeleteTextures(1, new int[] { mGLTextureId2 }, 0);
					mGLTextureId2 = NO_IMAGE;
				}
			}
		});
	}

	/**
	 * Passes recycle as true to OpenGlUtils.loadTexture.
	 */
	public void setImageBitmap(final Bitmap bitmap) {
		setImageBitmap(bitmap, true);
	}

	/**
	 * A null or recycled bitmap queues removal of the bitmap texture instead. The check is
	 * repeated when the work runs, since the bitmap may be recycled while queued.
	 */
	public void setImageBitmap(final Bitmap bitmap, final boolean recycle) {
		if ((bitmap == null) || bitmap.isRecycled()) {
			deleteImage2();
			return;
		}
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				if(isShowDebugInfo) {
					Log.i("SlideShow", "---------GPUVideoRenderer setImageBitmap !!!!");
				}
				if ((bitmap == null) || bitmap.isRecycled()) {
					if(isShowDebugInfo){
						Log.i("SlideShow", "bitmap is null or is recycled!");
					}
					return;
				}
				Bitmap resizedBitmap = null;
				// Odd widths are copied into a bitmap one pixel narrower, dropping the right
				// column: 641x480 uploads as 640x480, while mImageWidth below still takes 641 from
				// the original.
				if (bitmap.getWidth() % 2 == 1) {
					resizedBitmap = Bitmap.createBitmap(bitmap.getWidth() - 1, bitmap.getHeight(),
							Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(resizedBitmap);
					canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
					if ((bitmap != null) && (!bitmap.isRecycled())) {
						canvas.drawBitmap(bitmap, 0, 0, null);
					}
				}

				// The old texture is deleted first, so loadTexture receives NO_IMAGE as the
				// existing id.
				if (mGLTextureId2 != NO_IMAGE) {
					GLES20.glDeleteTextures(1, new int[] { mGLTextureId2 }, 0);
					mGLTextureId2 = NO_IMAGE;
				}

				mGLTextureId2 = OpenGlUtils
						.loadTexture(resizedBitmap != null ? resizedBitmap : bitmap, mGLTextureId2, recycle);
				// Only the temporary copy is recycled here; the original is left to loadTexture's
				// recycle flag.
				if ((resizedBitmap != null) && (resizedBitmap != bitmap)) {
					resizedBitmap.recycle();
					resizedBitmap = null;
				}

				mImageWidth = bitmap.getWidth();
				mImageHeight = bitmap.getHeight();
				if(isShowDebugInfo) {
					Log.i("SlideShow", "set bitmap mImageWidth:" + mImageWidth + " mImageHeight:" + mImageHeight);
				}
				adjustImageScaling();
			}

		});
	}

	/**
	 * Takes effect at the next adjustImageScaling call, which this setter does not make.
	 */
	public void setScaleType(GPUImage.ScaleType scaleType) {
		mScaleType = scaleType;
	}

	public int getFrameWidth() {
		return mOutputWidth;
	}

	public int getFrameHeight() {
		return mOutputHeight;
	}

	/**
	 * Example, NORMAL rotation, output 1080x1920, image 1920x1080: scales 0.5625 and 1.778, min
	 * 0.5625, scaled image 1080x608. Width fits, so ratioWidth=1 and ratioHeight=608/1920≈0.317.
	 * Fit keeps the quad at ±0.317 in y; CENTER_CROP keeps the full quad and trims texture x to
	 * 0.342..0.658.
	 */
	public synchronized void adjustImageScaling() {
		float outputWidth = mOutputWidth;
		float outputHeight = mOutputHeight;
		// For 90 and 270 degrees the output axes are swapped so ratios compare the image with the
		// frame as it appears after rotation.
		if (mRotation == Rotation.ROTATION_270 || mRotation == Rotation.ROTATION_90) {
			outputWidth = mOutputHeight;
			outputHeight = mOutputWidth;
		}

		float ratioWidth;
		float ratioHeight;
		// Any zero size leaves both ratios at 1, a full quad with no cropping, and avoids dividing
		// by zero.
		if ((mImageWidth != 0) && (mImageHeight != 0) && (outputWidth != 0) && (outputHeight != 0)) {
			float widthScale = outputWidth / mImageWidth;
			float heightScale = outputHeight / mImageHeight;
			float ratioMax = Math.min(widthScale, heightScale);
			int imageWidthNew = Math.round(mImageWidth * ratioMax);
			int imageHeightNew = Math.round(mImageHeight * ratioMax);
			// only the axis that does not fill the output is scaled
			if (imageWidthNew != outputWidth) {
				ratioWidth = imageWidthNew / outputWidth;
				ratioHeight = 1;
			} else if (imageHeightNew != outputHeight) {
				ratioWidth = 1;
				ratioHeight = imageHeightNew / outputHeight;
			} else {
				ratioWidth = ratioHeight = 1;
			}
		} else {
			ratioWidth = ratioHeight = 1;
		}

		float[] cube = CUBE;
		float[] textureCords = TextureRotationUtil.getRotation(mRotation, mFlipHorizontal, mFlipVertical);
		if (mScaleType == GPUImage.ScaleType.CENTER_CROP) {
			// Each texture coordinate moves inward by the same margin on both sides via
			// addDistance; the quad stays full size.
			float distHorizontal = (1 - ratioHeight) / 2;
			float distVertical = (1 - ratioWidth) / 2;
			textureCords = new float[] { addDistance(textureCords[0], distHorizontal),
					addDistance(textureCords[1], distVertical), addDistance(textureCords[2], distHorizontal),
					addDistance(textureCords[3], distVertical), addDistance(textureCords[4], distHorizontal),
					addDistance(textureCords[5], distVertical), addDistance(textureCords[6], distHorizontal),
					addDistance(textureCords[7], distVertical), };
		} else if (mScaleType == GPUImage.ScaleType.LEFT_INSIDE) {
			// Shrinks the quad and shifts it so its left edge stays at -1: ratio is 1 - r, so the
			// right edge is 2r - 1 (r=0.5 gives x from -1 to 0). Under 90/270 the x scale comes
			// from ratioHeight.
			if (mRotation == Rotation.ROTATION_90 || mRotation == Rotation.ROTATION_270) {
				float ratio = 1.0f + CUBE[0] * ratioHeight;
				cube = new float[] { CUBE[0], CUBE[1] * ratioWidth, CUBE[2] * ratioHeight - ratio, CUBE[3] * ratioWidth,
						CUBE[4], CUBE[5] * ratioWidth, CUBE[6] * ratioHeight - ratio, CUBE[7] * ratioWidth, };
			} else {
				float ratio = 1.0f + CUBE[0] * ratioWidth;
				cube = new float[] { CUBE[0], CUBE[1] * ratioHeight, CUBE[2] * ratioWidth - ratio, CUBE[3] * ratioHeight,
						CUBE[4], CUBE[5] * ratioHeight, CUBE[6] * ratioWidth - ratio, CUBE[7] * ratioHeight, };
			}

		} else if (mScaleType == GPUImage.ScaleType.RIGHT_INSIDE) {
			// Mirror of the left case: ratio is r - 1, the left edge becomes 1 - 2r and the right
			// edge stays at 1 (r=0.5 gives x from 0 to 1).
			if (mRotation == Rotation.ROTATION_90 || mRotation == Rotation.ROTATION_270) {
				float ratio = CUBE[2] * ratioHeight - 1.0f;
				cube = new float[] { CUBE[0] * ratioHeight - ratio, CUBE[1] * ratioWidth, CUBE[2], CUBE[3] * ratioWidth,
						CUBE[4] * ratioHeight - ratio, CUBE[5] * ratioWidth, CUBE[6], CUBE[7] * ratioWidth, };
			} else {
				float ratio = CUBE[2] * ratioWidth - 1.0f;
				cube = new float[] { CUBE[0] * ratioWidth - ratio, CUBE[1] * ratioHeight, CUBE[2], CUBE[3] * ratioHeight,
						CUBE[4] * ratioWidth - ratio, CUBE[5] * ratioHeight, CUBE[6], CUBE[7] * ratioHeight, };
			}

		} else {
			// Centred fit; after setRotationCamera, x always uses ratioWidth whatever the
			// rotation.
			if(!isCameraRotation) {
				if (mRotation == Rotation.ROTATION_90 || mRotation == Rotation.ROTATION_270) {
					cube = new float[] { CUBE[0] * ratioHeight, CUBE[1] * ratioWidth, CUBE[2] * ratioHeight,
							CUBE[3] * ratioWidth, CUBE[4] * ratioHeight, CUBE[5] * ratioWidth, CUBE[6] * ratioHeight,
							CUBE[7] * ratioWidth, };
				} else {
					cube = new float[] { CUBE[0] * ratioWidth, CUBE[1] * ratioHeight, CUBE[2] * ratioWidth,
							CUBE[3] * ratioHeight, CUBE[4] * ratioWidth, CUBE[5] * ratioHeight, CUBE[6] * ratioWidth,
							CUBE[7] * ratioHeight, };
				}
			}else{
				cube = new float[] { CUBE[0] * ratioWidth, CUBE[1] * ratioHeight, CUBE[2] * ratioWidth,
						CUBE[3] * ratioHeight, CUBE[4] * ratioWidth, CUBE[5] * ratioHeight, CUBE[6] * ratioWidth,
						CUBE[7] * ratioHeight, };
			}
		}
		if (isShowDebugInfo) {
			Log.i("SlideShow", "scaleType:" + mScaleType + " iw:" + mImageWidth + " ih:" + mImageHeight + " ow:"
				+ mOutputWidth + " oh:" + mOutputHeight + " rotate:" + mRotation + " hf:" + mFlipHorizontal
				+ " vf:" + mFlipVertical);
			String str = "cube :";
			for (int i = 0; i < 8; i++) {
				str += " " + cube[i];
			}
			Log.i("SlideShow", str);
			str = "textureCords :";
			for (int i = 0; i < 8; i++) {
				str += " " + textureCords[i];
			}
			Log.i("SlideShow", str);
		}

		// Both buffers are overwritten from position 0 and rewound so the filter reads all 8
		// values.
		mGLCubeBuffer.clear();
		mGLCubeBuffer.position(0);
		mGLCubeBuffer.put(cube).position(0);
		mGLTextureBuffer.clear();
		mGLTextureBuffer.position(0);
		mGLTextureBuffer.put(textureCords).position(0);
	}

	/**
	 * Stores flipVertical in mFlipHorizontal and flipHorizontal in mFlipVertical. It also sets
	 * isCameraRotation, which no shown method clears, so later scaling stays in the camera branch.
	 */
	public void setRotationCamera(final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
		mRotation = rotation;
		mFlipHorizontal = flipVertical;
		mFlipVertical = flipHorizontal;
		isCameraRotation = true;
		adjustImageScaling();
	}

	/**
	 * Each rotation or flip setter recomputes the buffers at once on the caller's thread, not
	 * through the draw queue.
	 */
	public void setRotate(final Rotation rotation) {
		mRotation = rotation;
		adjustImageScaling();
	}

	public void setFlipHorizontally(final boolean flipHorizontal) {
		mFlipHorizontal = flipHorizontal;
		adjustImageScaling();
	}

	public void setFlipVertically(final boolean flipVertical) {
		mFlipVertical = flipVertical;
		adjustImageScaling();
	}

	public void setRotation(final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
		mRotation = rotation;
		mFlipHorizontal = flipHorizontal;
		mFlipVertical = flipVertical;
		adjustImageScaling();
	}

	public Rotation getRotation() {
		return mRotation;
	}

	public boolean isFlippedHorizontally() {
		return mFlipHorizontal;
	}

	public boolean isFlippedVertically() {
		return mFlipVertical;
	}

	/**
	 * Queued work runs in FIFO order at the start of the next onDrawFrame, or of each
	 * requestRender pass.
	 */
	public void runOnDraw(final Runnable runnable) {
		synchronized (mRunOnDraw) {
			mRunOnDraw.add(runnable);
		}
	}

	/**
	 * Reports width and height as displayed, swapped under 90 or 270 degree rotation.
	 */
	public int getmImageWidth() {
		if (mRotation == Rotation.ROTATION_270 || mRotation == Rotation.ROTATION_90) {
			return mImageHeight;
		}
		return mImageWidth;
	}

	public int getmImageHeight() {
		if (mRotation == Rotation.ROTATION_270 || mRotation == Rotation.ROTATION_90) {
			return mImageWidth;
		}
		return mImageHeight;
	}

	public float[] getGpuBgColors() {
		return gpuBgColors;
	}

	/**
	 * Replaces the array, so a previously returned array keeps the old colour.
	 */
	public void setGpuBgColors(float r, float g, float b, float a) {
		this.gpuBgColors = new float[] { r, g, b, a };
	}

	/**
	 * A null argument is ignored; otherwise record mode starts again from the first-frame state,
	 * so the next requestRender draws nothing.
	 */
	public void setRecorder(UtilsBase dealUtils) {
		if(dealUtils != null) {
			this.dealUtils = dealUtils;
			isRecordMode = true;
			isRecordFirstFrame = true;
		}
	}

	public static final int NO_IMAGE = -1;

	/**
	 * onSurfaceTextureCreated is called from the queued rebuild, on the drawing thread.
	 */
	public interface OnSurfaceTextureFrameAvailableListener {
		void onSurfaceTextureCreated(SurfaceTexture surface);

		void onSurfaceTextureFrameAvailable();
	}

	/**
	 * Captures the current EGL display, surfaces and context; restoreRenderState rebinds them and
	 * throws if eglMakeCurrent fails.
	 */
	private void saveRenderState() {
		mSavedEglDisplay = EGL14.eglGetCurrentDisplay();
		mSavedEglDrawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
		mSavedEglReadSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
		mSavedEglContext = EGL14.eglGetCurrentContext();
	}

	private void restoreRenderState() {
		if (!EGL14.eglMakeCurrent(mSavedEglDisplay, mSavedEglDrawSurface,
				mSavedEglReadSurface, mSavedEglContext)) {
			throw new RuntimeException("eglMakeCurrent failed");
		}
	}

	/**
	 * Reads /proc/cpuinfo as key: value lines and returns true once a key containing Processor or
	 * processor has a value containing 64. Lines without exactly one colon are skipped, and read
	 * errors give false.
	 */
	public static boolean isArm64CpuArchitecture() {
		FileInputStream fin = null;
		InputStreamReader isr = null;
		BufferedReader bufferedReader = null;
		String fileName = "/proc/cpuinfo";

		try {
			fin = new FileInputStream(fileName);
			isr = new InputStreamReader(fin);
			bufferedReader = new BufferedReader(isr);
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				String[] config = line.split(":");
				if (config.length == 2) {
					String configType = config[0].trim();
					String configValue = config[1].trim();
					Log.i("i1--", "Key:" + configType + " : " + configValue);
					if ("Processor".equalsIgnoreCase(configType) && configValue.contains("64")) {
						bufferedReader.close();
						isr.close();
						fin.close();
						return true;
					}
					if ((configType.contains("Processor") || configType.contains("processor"))
							&& configValue.contains("64")) {
						bufferedReader.close();
						isr.close();
						fin.close();
						return true;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bufferedReader != null) {
					bufferedReader.close();
				} else if (fin != null) {
					fin.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * glGetError returns and clears one pending error; it is logged only in debug mode, so errors
	 * are otherwise just discarded.
	 */
	private void checkGlError(String op) {
		int error = GLES20.glGetError();
		if (error != GLES20.GL_NO_ERROR) {
			if(isShowDebugInfo) {
				Log.e("GLES", op + ": glGetError: 0x" + Integer.toHexString(error));
			}
		}
	}

	/**
	 * True draws mGLTextureId2, false draws mGLTextureId, from the next frame.
	 */
	public void switchImagePlayer(boolean isPlay) {
		this.isSwitchImagePlay = isPlay;
	}

	public boolean isPlayImageMode(){
		return isSwitchImagePlay;
	}

	/**
	 * Persistent switch; setAutoCleanBeforeDraw instead forces a single clear on the next drawn
	 * frame.
	 */
	public void setCleanBeforeDraw(boolean isCleanBeforeDraw) {
		this.isCleanBeforeDraw = isCleanBeforeDraw;
	}

	public void setAutoCleanBeforeDraw(boolean flag) {
		this.isAutoCleanBeforeDraw = flag;
	}

	/**
	 * Latches the newest frame on the caller's thread; unlike onDrawFrame, exceptions propagate.
	 */
	public void updateSurfaceTexture() {
		if (mSurfaceTexture != null) {
			mSurfaceTexture.updateTexImage();
		}

	}

	/**
	 * Exact compare with 0: with distance 0.25, a coordinate of 0 becomes 0.25 and any other
	 * becomes 0.75.
	 */
	private float addDistance(float coordinate, float distance) {
		return coordinate == 0.0f ? distance : 1 - distance;
	}
}
