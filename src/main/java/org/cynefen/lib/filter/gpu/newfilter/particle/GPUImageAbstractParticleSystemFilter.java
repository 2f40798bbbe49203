/*
 * Base for particle effects drawn over a background texture. draw renders the input as a
 * full-screen quad, then enables additive blending and hands the elapsed seconds to the subclass's
 * onBlendParticle. Elapsed time comes either from a video clock (startTimeMs and curTimeMs) or
 * from System.nanoTime measured from globalStartTime; pause freezes it and resume subtracts the
 * paused span. onOutputSizeChanged builds viewProjectionMatrix for placing particles, so it must
 * run before that matrix is used.
 */
package org.cynefen.lib.filter.gpu.newfilter.particle;

import android.content.Context;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import org.galmerix.lib.filter.gpu.father.GPUImageTwoInputFilter;
import org.cynefen.lib.filter.gpu.newfilter.particle.util.MatrixHelper;

public abstract class GPUImageAbstractParticleSystemFilter extends GPUImageTwoInputFilter {
    /**
     * Current video time in ms; draw reads it only when startTimeMs is 0 or above.
     */
    protected int curTimeMs;
    protected int mWidth, mHeight;
    /**
     * Wall-clock start in nanoseconds, -1 while unset.
     */
    protected long globalStartTime;
    protected boolean isFirstTime;
    private boolean mPause;
    /**
     * nanoTime of the latest pause; the clock reads this value while paused.
     */
    private long mPauseTime;
    /**
     * Total nanoseconds spent paused, subtracted from the elapsed time.
     */
    private long mResumeTime;
    private final Context mContext;

    private final float[] projectionMatrix;
    protected int showCnt;
    /**
     * Video start in ms; -1 selects the nanoTime clock, and any value of 0 or above selects the
     * video clock.
     */
    protected int startTimeMs;
    private final float[] viewMatrix;
    protected final float[] viewProjectionMatrix;

    public GPUImageAbstractParticleSystemFilter(Context context) {
        super("attribute vec4 position;\n"
                        + "attribute vec4 inputTextureCoordinate;\n"
                        + " \n"
                        + "uniform mat4 transformMatrix;\n"
                        + "\n"
                        + "varying vec2 textureCoordinate;\n"
                        + " \n"
                        + "void main()\n"
                        + "{\n"
                        + "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n"
                        + "    textureCoordinate = inputTextureCoordinate.xy;\n"
                        + "}",
                "varying highp vec2 textureCoordinate;\n"
                        + " \n"
                        + "uniform sampler2D inputImageTexture;\n"
                        + " \n"
                        + "void main()\n"
                        + "{\n"
                        + "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
                        + "}");
        curTimeMs = -1;
        globalStartTime = -1L;
        isFirstTime = true;
        mPauseTime = 0L;
        mResumeTime = 0L;
        projectionMatrix = new float[16];
        showCnt = 0;
        startTimeMs = -1;
        viewMatrix = new float[16];
        viewProjectionMatrix = new float[16];
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        // 45° vertical field of view, aspect width/height (e.g. 1080x1920 gives 0.5625), visible
        // depth from 1 to 10.
        MatrixHelper.perspectiveM(projectionMatrix, 45.0F, (float) width / (float) height, 1.0F, 10.0F);
        Matrix.setIdentityM(viewMatrix, 0);
        // Moves the scene 5 units away from the eye, so points at z=0 fall inside the 1 to 10
        // depth range.
        Matrix.translateM(viewMatrix, 0, 0.0F, 0.0F, -5.0F);
        // Projection times view, in that order, so the view transform is applied to a point first.
        Matrix.multiplyMM(viewProjectionMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
        mWidth = width;
        mHeight = height;
    }

    public void setStartTimeMs(int startTimeMs) {
        this.startTimeMs = startTimeMs;
        // The current time starts equal to the start time, so elapsed time is 0 until setCurTimeMs
        // advances it.
        this.curTimeMs = startTimeMs;
    }

    public int getStartTimeMs() {
        return startTimeMs;
    }

    public void setCurTimeMs(int curTimeMs) {
        this.curTimeMs = curTimeMs;
    }

    /**
     * Empty body; draw below does not call it either.
     */
    @Override
    public void onDrawArraysPre() {
    }

    @Override
    public void draw(int textureId, FloatBuffer vexBuff, FloatBuffer texBuff) {
         // The program is made current before the queued tasks run, so tasks that set uniforms
         // target this program.
         GLES20.glUseProgram(mGLProgId);
         runPendingOnDrawTasks();
        int error;
        if ((error = GLES20.glGetError()) != 0) {
            Log.e("GLES", "1 glGetError: 0x" + Integer.toHexString(error) + " " + getClass().getName());
        }
        if (mIsInitialized) {
            // -1 means no input texture, and whatever is already bound to unit 0 stays bound.
            if (textureId != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                GLES20.glUniform1i(mGLUniformTexture, 0);
            }
            if ((error = GLES20.glGetError()) != 0) {
                Log.e("GLES", "2 glGetError: 0x" + Integer.toHexString(error) + " " + getClass().getName());
            }
            ((Buffer) vexBuff).position(0);
            GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, vexBuff);
            GLES20.glEnableVertexAttribArray(mGLAttribPosition);
            ((Buffer) texBuff).position(0);
            GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, texBuff);
            GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
            // Four vertices of two floats each form the full-screen quad as a triangle strip.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(mGLAttribPosition);
            GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
            GLES20.glEnable(GLES20.GL_BLEND);
            // GL_ONE, GL_ONE: particle colors are added to the pixels already drawn, so
            // overlapping particles brighten.
            GLES10.glBlendFunc(1, 1);
            // With a start time, the clock follows the video, e.g. start 1000, current 3500 gives
            // 2.5 s. Otherwise it uses nanoTime, held at the pause time while paused, since
            // globalStartTime minus the paused time.
            float fTime = startTimeMs >= 0 ? (curTimeMs - startTimeMs) / 1000.0F : (float) ((mPause ? mPauseTime : System.nanoTime()) - globalStartTime - mResumeTime) / 1.0E9F;
            onBlendParticle(fTime);
            // Blending is turned off and the texture unbound again, so later draws are unaffected.
            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    public abstract void onBlendParticle(float sec);

    /**
     * Stores the size without rebuilding the matrices that onOutputSizeChanged computes.
     */
    public void setSize(int mWidth, int mHeight) {
        this.mWidth = mWidth;
        this.mHeight = mHeight;
    }

    /**
     * Resets the wall clock: the start time becomes unset, the pause offsets are zeroed and
     * isFirstTime is raised again.
     */
    public void reStart() {
        globalStartTime = -1L;
        mPauseTime = 0L;
        mResumeTime = 0L;
        isFirstTime = true;
    }

    public final void pause() {
        mPause = true;
        // While mPause is set, draw computes time from this instant, so particles freeze.
        mPauseTime = System.nanoTime();
    }

    public final void resume() {
        mPause = false;
        // Counts a pause only once the clock has started and a pause was recorded. Example: paused
        // at 5 s for 2 s, 2e9 ns are added, so time resumes at 5 s.
        if (mPauseTime > 0L && globalStartTime > 0L) {
            mResumeTime += System.nanoTime() - mPauseTime;
        }
    }
}
