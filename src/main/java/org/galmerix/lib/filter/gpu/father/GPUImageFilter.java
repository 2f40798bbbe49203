/*
 * A filter's life runs construct, init, then draw any number of times, then destroy. Construction
 * and the set* methods may run on any thread, but init, draw and destroy need the thread that
 * holds the GL context. The set* methods do not touch GL. They queue a task, and draw runs the
 * queue right after glUseProgram, so each uniform lands in this filter's own program. onInit looks
 * up the attribute and uniform locations that draw and the setters use. Subclasses extend onInit,
 * onInitialized, onDrawArraysPre and onDestroy, calling super, to add inputs.
 */
package org.galmerix.lib.filter.gpu.father;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.util.LinkedList;

import org.galmerix.lib.filter.gpu.util.OpenGlUtils;
import org.galmerix.lib.filter.gpu.util.Rotation;

/**
 * Base of every GL filter: one program, the position and texture-coordinate attributes, the first
 * input texture on unit 0, and uniform setters that run on the GL thread before the next draw.
 * Vertex shaders that read {@code transformMatrix} get the identity unless a subclass changes it.
 */
public class GPUImageFilter {
    public static final String NO_FILTER_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    /**
     * FIFO queue of GL work, locked on itself; runOnDraw appends from any thread and
     * runPendingOnDrawTasks drains it on the GL thread.
     */
    private final LinkedList<Runnable> mRunOnDraw;
    private final String mVertexShader;
    private final String mFragmentShader;
    protected int mGLProgId;
    protected int mGLAttribPosition;
    protected int mGLUniformTexture;
    protected int mGLAttribTextureCoordinate;
    /**
     * Stays -1 until onInit, and stays -1 when the shader has no transformMatrix; GL ignores a
     * glUniform call on location -1.
     */
    protected int mGLUniformTransform = -1;
    protected int mGLUniformMix = -1;
    protected int mOutputWidth;
    protected int mOutputHeight;
    /**
     * Set by onInit and init, and cleared by destroy; draw still drains the queue when this is
     * false, but then draws nothing.
     */
    public boolean mIsInitialized;

    /** Rotation and flips of the frame this filter draws, set by the renderer or group. */
    protected Rotation mRotate = Rotation.NORMAL;
    protected boolean isFlipHorizontal = false;
    protected boolean isFlipVertical2 = false;
    /** True when this filter reads a framebuffer texture (drawn upside down) instead of the source. */
    protected boolean isFilpVertical = false;
    /**
     * RGBA, each 0..1; groups clear their framebuffers to this colour.
     */
    protected float[] gpuBgColors = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
    protected float mMix = 1.0f;
    /**
     * A 4x4 column-major matrix, uploaded to transformMatrix in onInitialized.
     */
    protected float[] mTransform = new float[16];
    /**
     * Groups skip filters that are marked unused, both when drawing and when picking the last
     * filter.
     */
    private boolean isUsed = true;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(final String vertexShader, final String fragmentShader) {
        mRunOnDraw = new LinkedList<Runnable>();
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
        // The matrix is set to the identity here, before init, so onInitialized always has a
        // defined matrix to upload.
        getTransform(mTransform);
    }

    /** Fills a 4x4 matrix with the identity, the transform every filter starts with. */
    public static void getTransform(float[] transform) {
        Matrix.setIdentityM(transform, 0);
    }

    /**
     * onInit must finish before onInitialized, because the uploads queued there use the locations
     * that onInit looked up.
     */
    public void init() {
        onInit();
        mIsInitialized = true;
        onInitialized();
    }

    /**
     * A subclass calls super first, so the program exists before it looks up its own locations
     * with getProgram().
     */
    public void onInit() {
        mGLProgId = OpenGlUtils.loadProgram(mVertexShader, mFragmentShader);
        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
        mGLUniformTransform = GLES20.glGetUniformLocation(mGLProgId, "transformMatrix");
        mGLUniformMix = GLES20.glGetUniformLocation(mGLProgId, "mixturePercent");
        mIsInitialized = true;
    }

    /**
     * These only queue the uploads; they run at the first draw. A mix set before init is queued
     * with location -1, does nothing, and is queued again here with the real location.
     */
    public void onInitialized() {
        setUniformMatrix4f(mGLUniformTransform, mTransform);
        setFloat(mGLUniformMix, mMix);
    }

    /**
     * The flag is cleared before the program is deleted, so a later draw returns after running its
     * queue instead of drawing with a deleted program.
     */
    public void destroy() {
        mIsInitialized = false;
        GLES20.glDeleteProgram(mGLProgId);
        onDestroy();
    }

    public void onDestroy() {
    }

    public void onOutputSizeChanged(final int width, final int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    /**
     * The quad is four vertices as a triangle strip, with two floats per vertex in both buffers.
     */
    public void draw(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer) {
        GLES20.glUseProgram(mGLProgId);
        runPendingOnDrawTasks();
        if (!mIsInitialized) {
            return;
        }

        // glVertexAttribPointer reads from the buffer's current position, so the buffer is rewound
        // first.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        // With NO_TEXTURE, this call leaves unit 0 as it is; subclasses can use that to draw
        // without a first input.
        if (textureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(mGLUniformTexture, 0);
        }
        // Runs after the two base attributes are set and before the draw, so subclasses can bind
        // extra units and attributes there.
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        // The unbind applies to whichever texture unit is active at this point, which a subclass
        // hook may have changed.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public void onDrawArraysPre() {
    }

    /**
     * Tasks queued from inside a running task are added to the same queue (the lock is reentrant)
     * and run in this same drain.
     */
    public void runPendingOnDrawTasks() {
        synchronized (mRunOnDraw) {
            while (!mRunOnDraw.isEmpty()) {
                mRunOnDraw.removeFirst().run();
            }
        }
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public int getOutputWidth() {
        return mOutputWidth;
    }

    public int getOutputHeight() {
        return mOutputHeight;
    }

    public int getProgram() {
        return mGLProgId;
    }

    public int getAttribPosition() {
        return mGLAttribPosition;
    }

    public int getAttribTextureCoordinate() {
        return mGLAttribTextureCoordinate;
    }

    public int getUniformTexture() {
        return mGLUniformTexture;
    }

    /** Rotation and flips of the frame being drawn; groups hand them on to their filters. */
    public void setmRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        mRotate = rotation;
        isFlipHorizontal = flipHorizontal;
        isFlipVertical2 = flipVertical;
    }

    public void setFilpVertical(boolean filpVertical) {
        isFilpVertical = filpVertical;
    }

    /** Strength of a blend, 0..1, uploaded to the shader's {@code mixturePercent} where it has one. */
    public void setMix(float mix) {
        // The value is stored at once and reaches the shader at the next draw.
        mMix = mix;
        setFloat(mGLUniformMix, mMix);
    }

    public float getMix() {
        return mMix;
    }

    /**
     * Each call makes a new array, so groups read the new colour at their next clear.
     */
    public void setGpuBgColors(float r, float g, float b, float a) {
        gpuBgColors = new float[]{r, g, b, a};
    }

    /**
     * Overloaded: the version with no argument reads the flag and the version with a boolean sets
     * it.
     */
    public boolean isUsedThisFilter() {
        return isUsed;
    }

    public void isUsedThisFilter(boolean used) {
        isUsed = used;
    }

    /**
     * Each setter captures the location and the value when it is called; nothing happens until the
     * next draw of this filter.
     */
    protected void setInteger(final int location, final int intValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1i(location, intValue);
            }
        });
    }

    protected void setFloat(final int location, final float floatValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, floatValue);
            }
        });
    }

    protected void setFloatVec2(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    protected void setFloatVec3(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    protected void setFloatVec4(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    /**
     * The element count sent to GL is the array's length, so it must match the size of the uniform
     * array in the shader.
     */
    protected void setFloatArray(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1fv(location, arrayValue.length, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    /**
     * The transpose flag is false, so the matrix must be column-major, the layout
     * android.opengl.Matrix produces.
     */
    protected void setUniformMatrix4f(final int location, final float[] matrix) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
            }
        });
    }

    /**
     * May run on any thread.
     */
    protected void runOnDraw(final Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.addLast(runnable);
        }
    }
}
