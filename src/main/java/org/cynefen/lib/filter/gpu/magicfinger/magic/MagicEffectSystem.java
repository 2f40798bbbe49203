/*
 * Draws an animated sticker as one textured quad anchored at the last touch point, using a small
 * GL program that samples one texture and applies a 4x4 transform. The constructor compiles the
 * program, looks up its attribute and uniform locations and queues the first uniform writes; those
 * queued writes run only when setUniform(startTime, frameTime) drains them, which is also where
 * the current frame bitmap from MagicRes is uploaded to texture unit 4. addParticles records the
 * anchor, makeCUBE builds the quad's corners around it by the resource's gravity, and bindData,
 * draw and unBindData feed those corners to a four-vertex triangle strip. useProgram must come
 * before setUniform, since glUniform calls apply to the program in use, and every method that
 * touches GLES20 needs a current GL context on the calling thread.
 */
package org.cynefen.lib.filter.gpu.magicfinger.magic;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.util.OpenGlUtils;
import org.cynefen.lib.filter.gpu.magicfinger.system.ParticleSystem;
import org.cynefen.mediautils.utils.OpenGLUtils;

public class MagicEffectSystem implements ParticleSystem {

    private final boolean Debug = false;
    private static final String TAG = "MagicEffectSystem";

    /**
     * Takes only x and y from the 2D corner data and forces w to 1 before applying
     * transformMatrix1; texture coordinates pass through unchanged.
     */
    public static final String MAGIC_EFFECT_VERTEX_SHADER = "" +
            "attribute vec4 position1;\n" +
            "attribute vec4 inputTextureCoordinate1;\n" +
            " \n" +
            "uniform mat4 transformMatrix1;\n" +
            "\n" +
            "varying vec2 textureCoordinate1;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = transformMatrix1 * vec4(position1.xyz, 1.0);\n" +
            "    textureCoordinate1 = inputTextureCoordinate1.xy;\n" +
            "}";

    /**
     * Outputs the sampled texel as is, so any transparency comes from the bitmap's own alpha and
     * the blend function set in setUniform.
     */
    public static final String MAGIC_EFFECT_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate1;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture1;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture1, textureCoordinate1);\n" +
            "}";

    protected int mGLUniformTexture;
    protected int mGLAttribPosition;
    protected int mGLAttribTextureCoordinate;
    /**
     * Quad corners as x,y pairs in triangle-strip order: the two larger-y corners first (left,
     * right), then the two smaller-y corners; makeCUBE replaces the whole array and draw derives
     * its vertex count from its length.
     */
    private float[] CUBE = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
    };
    /**
     * Anchor point from the last addParticles call; makeCUBE places the quad relative to it.
     */
    private float latestX;
    private float latestY;
    public float mMix;
    protected int mMixLocation;
    protected float[] mTransform;
    protected int mTransformLocation;
    private Context context;
    int program;

    private MagicRes magicRes;
    /**
     * Uniform writes deferred until runPendingOnDrawTasks, so they are issued at draw time rather
     * than when the setter is called.
     */
    private final LinkedList<Runnable> mRunOnDraw;
    /**
     * Id of the texture holding the current frame; -1 means none has been uploaded yet or it was
     * released by onDestroy.
     */
    private int mTextureId2 = -1;

    public int createProgram(){
        return OpenGLUtils.loadProgram(MAGIC_EFFECT_VERTEX_SHADER,MAGIC_EFFECT_FRAGMENT_SHADER);
    }

    /**
     * onInit must run before initProgram because initDefaultHandle queues mTransform, which onInit
     * fills; a null magicRes falls back to MagicRes.defaultMagicRes.
     */
    public MagicEffectSystem(Context context, MagicRes magicRes) {
        mRunOnDraw = new LinkedList<>();
        onInit();
        initProgram();
        if (magicRes != null) {
            this.magicRes = magicRes;
        } else {
            this.magicRes = MagicRes.defaultMagicRes(context);
        }
        this.context = context;
    }

    @Override
    public void setUniform(float currentTimes) {
    }

    /**
     * Starts with mix 1 and a matrix filled by GPUImageFilter.getTransform, which
     * initDefaultHandle then queues for upload.
     */
    private void onInit() {
        mMix = 1;
        mTransform = new float[16];
        GPUImageFilter.getTransform(mTransform);
    }

    private void initProgram() {
        program = createProgram();
        initHandle();
        initDefaultHandle();
    }

    private void initDefaultHandle() {
        setMix(mMix);
        setTransform(mTransform);
    }

    /**
     * GLES20 returns -1 for any name that is not an active attribute or uniform of the linked
     * program.
     */
    private void initHandle() {
        mGLAttribPosition = GLES20.glGetAttribLocation(program, "position1");
        mGLUniformTexture = GLES20.glGetUniformLocation(program, "inputImageTexture1");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(program,"inputTextureCoordinate1");
        mMixLocation = GLES20.glGetUniformLocation(program, "mixturePercent");
        mTransformLocation = GLES20.glGetUniformLocation(program, "transformMatrix1");
    }

    /**
     * Keeps the caller's array itself, and the queued task reads its contents only when it runs,
     * so edits to the array before the queue is drained are what gets uploaded.
     */
    public void setTransform(final float[] matrix) {
        mTransform = matrix;
        mRunOnDraw.add(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniformMatrix4fv(mTransformLocation, 1, false, matrix, 0);
            }
        });
    }

    /**
     * The task reads the mMix field when it runs rather than the argument, so if several calls are
     * queued each sends the latest value.
     */
    public void setMix(final float mix) {
        mMix = mix;
        mRunOnDraw.add(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(mMixLocation, mMix);
            }
        });
    }

    /**
     * Only the start point is kept; makeCUBE reads it the next time it builds the quad.
     */
    @Override
    public void addParticles(float startX, float startY, float endX, float endY, float times) {
        latestX = startX;
        latestY = startY;
    }

    /**
     * Returns false once onDestroy has set program to -1, so callers can skip drawing.
     */
    @Override
    public boolean useProgram() {
        if (program == -1) {
            return false;
        }
        GLES20.glUseProgram(program);
        return true;
    }

    /**
     * Drains queued uniform writes first, while the program made current by useProgram is in use,
     * then fetches the frame for this time from MagicRes.
     */
    public void setUniform(float startTime, float frameTime) {
        runPendingOnDrawTasks();
        Bitmap bitmap = magicRes.getCurrentBitmap(context, startTime, frameTime);
        // A null or recycled bitmap uploads nothing and leaves mTextureId2 as it was.
        if (bitmap != null && !bitmap.isRecycled()) {
            // The previous frame's texture is deleted before every upload, so only one texture id
            // is held at a time.
            if (mTextureId2 != -1)
                GLES20.glDeleteTextures(1, new int[]{mTextureId2}, 0);
            mTextureId2 = OpenGlUtils.loadTexture(bitmap, -1, false);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId2);
            // The sampler is pointed at unit 4 to match glActiveTexture just above; changing one
            // without the other samples the wrong texture.
            GLES20.glUniform1i(mGLUniformTexture, 4);
            // GL_ONE for the source factor treats the texel colour as already multiplied by its
            // alpha.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    /**
     * Call after addParticles so the quad uses the newest anchor; gainScale sets the sticker's
     * size.
     */
    public void makeCUBE(int imageWidth, int imageHeight, float gainScale) {
        makeCUBE2(imageWidth, imageHeight, gainScale);
    }

    /**
     * The longer side of the sticker is set to 2 * gainScale and the other follows magicRes.radio
     * (width over height); for example gainScale 0.3 and radio 2 give width 0.6, height 0.3, while
     * radio 0.5 gives height 0.6, width 0.3.
     */
    private void makeCUBE2(int imageWidth, int imageHeight, float gainScale) {

        float aspectRatio = (float) imageWidth / imageHeight;

        float scale = gainScale;
        float width;
        float height;
        float gravityScale = 2;
        // gravity is a String, so a null gravity throws NullPointerException here and any
        // unmatched string takes the CENTER layout; every case computes the same size and differs
        // only in which point of the quad sits on the anchor.
        switch (magicRes.gravity) {
            case MagicRes.CENTER:
            default:
                width = scale * gravityScale;
                height = width / magicRes.radio;
                if (magicRes.radio < 1) {
                    height = scale * gravityScale;
                    width = height * magicRes.radio;
                }
                // Shrinks one axis by the frame's aspect ratio, so that if each axis spans the
                // whole frame the drawn sticker keeps radio on screen: a 1920x1080 frame gives
                // 1.778, and width 0.6 becomes about 0.3375 while height stays 0.3.
                if (aspectRatio > 1) {
                    width /= aspectRatio;
                } else {
                    height *= aspectRatio;
                }
                CUBE = new float[]{
                        latestX - width / 2, latestY + height / 2,
                        latestX + width / 2, latestY + height / 2,
                        latestX - width / 2, latestY - height / 2,
                        latestX + width / 2, latestY - height / 2
                };
                break;
            // Anchor is the middle of the lower edge and the quad extends toward larger y.
            case MagicRes.BOTTOM_CENTER:
                width = scale * gravityScale;
                height = width / magicRes.radio;
                if (magicRes.radio < 1) {
                    height = scale * gravityScale;
                    width = height * magicRes.radio;
                }
                if (aspectRatio > 1) {
                    width /= aspectRatio;
                } else {
                    height *= aspectRatio;
                }
                CUBE = new float[]{
                        latestX - width / 2, latestY + height,
                        latestX + width / 2, latestY + height,
                        latestX - width / 2, latestY,
                        latestX + width / 2, latestY
                };
                break;
            // Anchor is the middle of the upper edge and the quad extends toward smaller y.
            case MagicRes.TOP_CENTER:
                width = scale * gravityScale;
                height = width / magicRes.radio;
                if (magicRes.radio < 1) {
                    height = scale * gravityScale;
                    width = height * magicRes.radio;
                }
                if (aspectRatio > 1) {
                    width /= aspectRatio;
                } else {
                    height *= aspectRatio;
                }
                CUBE = new float[]{
                        latestX - width / 2, latestY,
                        latestX + width / 2, latestY,
                        latestX - width / 2, latestY - height,
                        latestX + width / 2, latestY - height
                };
                break;
            // Anchor is the middle of the left edge and the quad extends toward larger x.
            case MagicRes.LEFT_CENTER:
                width = scale * gravityScale;
                height = width / magicRes.radio;
                if (magicRes.radio < 1) {
                    height = scale * gravityScale;
                    width = height * magicRes.radio;
                }
                if (aspectRatio > 1) {
                    width /= aspectRatio;
                } else {
                    height *= aspectRatio;
                }
                CUBE = new float[]{
                        latestX, latestY + height / 2,
                        latestX + width, latestY + height / 2,
                        latestX, latestY - height / 2,
                        latestX + width, latestY - height / 2
                };
                break;
            // Anchor is the upper-left corner.
            case MagicRes.LEFT_TOP:
                width = scale * gravityScale;
                height = width / magicRes.radio;
                if (magicRes.radio < 1) {
                    height = scale * gravityScale;
                    width = height * magicRes.radio;
                }
                if (aspectRatio > 1) {
                    width /= aspectRatio;
                } else {
                    height *= aspectRatio;
                }
                CUBE = new float[]{
                        latestX, latestY,
                        latestX + width, latestY,
                        latestX, latestY - height,
                        latestX + width, latestY - height
                };
                break;
            // Anchor is the lower-left corner.
            case MagicRes.LEFT_BOTTOM:
                width = scale * gravityScale;
                height = width / magicRes.radio;
                if (magicRes.radio < 1) {
                    height = scale * gravityScale;
                    width = height * magicRes.radio;
                }
                if (aspectRatio > 1) {
                    width /= aspectRatio;
                } else {
                    height *= aspectRatio;
                }
                CUBE = new float[]{
                        latestX, latestY + height,
                        latestX + width, latestY + height,
                        latestX, latestY,
                        latestX + width, latestY
                };
                break;
            // Anchor is the upper-right corner.
            case MagicRes.RIGHT_TOP:
                width = scale * gravityScale;
                height = width / magicRes.radio;
                if (magicRes.radio < 1) {
                    height = scale * gravityScale;
                    width = height * magicRes.radio;
                }
                if (aspectRatio > 1) {
                    width /= aspectRatio;
                } else {
                    height *= aspectRatio;
                }
                CUBE = new float[]{
                        latestX - width, latestY,
                        latestX, latestY,
                        latestX - width, latestY - height,
                        latestX, latestY - height
                };
                break;
            // Anchor is the middle of the right edge and the quad extends toward smaller x.
            case MagicRes.RIGHT_CENTER:
                width = scale * gravityScale;
                height = width / magicRes.radio;
                if (magicRes.radio < 1) {
                    height = scale * gravityScale;
                    width = height * magicRes.radio;
                }
                if (aspectRatio > 1) {
                    width /= aspectRatio;
                } else {
                    height *= aspectRatio;
                }
                CUBE = new float[]{
                        latestX - width, latestY + height / 2,
                        latestX, latestY + height / 2,
                        latestX - width, latestY - height / 2,
                        latestX, latestY - height / 2
                };
                break;
            // Anchor is the lower-right corner.
            case MagicRes.RIGHT_BOTTOM:
                width = scale * gravityScale;
                height = width / magicRes.radio;
                if (magicRes.radio < 1) {
                    height = scale * gravityScale;
                    width = height * magicRes.radio;
                }
                if (aspectRatio > 1) {
                    width /= aspectRatio;
                } else {
                    height *= aspectRatio;
                }
                CUBE = new float[]{
                        latestX - width, latestY + height,
                        latestX, latestY + height,
                        latestX - width, latestY,
                        latestX, latestY
                };
                break;
        }
    }


    /**
     * Builds new direct, native-order buffers on every call because GL reads these client arrays
     * at draw time; it must not run after onDestroy, which nulls CUBE.
     */
    @Override
    public void bindData() {
        // The first two vertices (the larger-y edge) get t = 0, the first row of the uploaded
        // bitmap.
        float TEXTURE[] = {
                0.0f, 0.0f,
                1.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f,
        };
        FloatBuffer textureBuffer;
        FloatBuffer mTextureBuffer = ByteBuffer.allocateDirect(TEXTURE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) mTextureBuffer.put(TEXTURE)).position(0);
        textureBuffer = mTextureBuffer;
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate,
                2,
                GLES20.GL_FLOAT,
                false,
                0,
                textureBuffer);

        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        FloatBuffer cubeBuffer;
        FloatBuffer mGLCubeBuffer;
        mGLCubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) mGLCubeBuffer.put(CUBE)).position(0);
        cubeBuffer = mGLCubeBuffer;
        // Two components per vertex; position1 is a vec4, so GL fills z with 0 and w with 1.
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
    }

    @Override
    public void unBindData() {
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
    }

    @Override
    public void draw() {
        // Four vertices make two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, CUBE.length / 2);
    }

    /**
     * Releases the GL objects and marks them -1 so a second call does nothing; afterwards
     * useProgram returns false and bindData and draw must not be called.
     */
    @Override
    public void onDestroy() {
        if (program != -1) {
            GLES20.glDeleteProgram(program);
            program = -1;
        }
        if (mTextureId2 != -1) {
            GLES20.glDeleteTextures(1, new int[]{mTextureId2}, 0);
            mTextureId2 = -1;
        }
        CUBE = null;
    }

    /**
     * Runs queued tasks in the order they were added, on the calling thread, which must be the GL
     * thread.
     */
    public void runPendingOnDrawTasks() {
        synchronized (mRunOnDraw) {
            while (!mRunOnDraw.isEmpty()) {
                mRunOnDraw.removeFirst().run();
            }
        }
    }
}
