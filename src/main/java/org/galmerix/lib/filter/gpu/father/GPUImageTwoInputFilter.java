/*
 * Adds a second texture input on unit 3. The constructor builds the second-coordinate buffer at
 * once, so onDrawArraysPre always has one. setBitmap records the bitmap and queues its upload for
 * the next draw; onInitialized queues it again after a new init. Each draw then binds that texture
 * and its coordinates in onDrawArraysPre, between the base filter's attribute setup and
 * glDrawArrays. toBuffer is also used by the group to build its buffers.
 */
package org.galmerix.lib.filter.gpu.father;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.galmerix.lib.filter.gpu.util.OpenGlUtils;
import org.galmerix.lib.filter.gpu.util.Rotation;
import org.galmerix.lib.filter.gpu.util.TextureRotationUtil;

/**
 * A filter with a second input, a bitmap uploaded as a texture and read on unit 3 as
 * {@code inputImageTexture2} with {@code textureCoordinate2}.
 */
public class GPUImageTwoInputFilter extends GPUImageFilter {
    public static final String VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" +
            " \n" +
            "uniform mat4 transformMatrix;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
            "}";

    /**
     * Location of inputTextureCoordinate2, looked up in onInit.
     */
    protected int filterSecondTextureCoordinateAttribute;
    protected int filterInputTextureUniform2;
    protected int filterSourceTexture2 = OpenGlUtils.NO_TEXTURE;
    /**
     * Eight floats, four vertices with two each. setRotation replaces the buffer rather than
     * changing it.
     */
    protected FloatBuffer mTexture2CoordinatesBuffer;
    private Bitmap mBitmap;

    public GPUImageTwoInputFilter(String fragmentShader) {
        this(VERTEX_SHADER, fragmentShader);
    }

    public GPUImageTwoInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        // Called before any GL work exists; it only builds a Java buffer, so it is safe to call
        // from a constructor.
        setRotation(Rotation.NORMAL, false, false);
    }

    @Override
    public void onInit() {
        super.onInit();
        filterSecondTextureCoordinateAttribute = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        filterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        // Enabled here once; onDrawArraysPre enables it again at every draw, since it must be on
        // when glDrawArrays runs.
        GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // After a new init, the bitmap is uploaded again into a fresh texture.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            setBitmap(mBitmap);
        }
    }

    /**
     * The bitmap becomes the second texture at the next draw; a texture loaded for an earlier
     * bitmap is replaced. The bitmap is kept (not recycled) so it can be uploaded again after a
     * new init.
     */
    public void setBitmap(final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        mBitmap = bitmap;
        runOnDraw(new Runnable() {
            public void run() {
                // If setBitmap is called again before a draw, the earlier task sees the newer
                // mBitmap and returns, so one upload is done per draw.
                if (bitmap != mBitmap || bitmap.isRecycled()) {
                    return;
                }
                if (filterSourceTexture2 != OpenGlUtils.NO_TEXTURE) {
                    GLES20.glDeleteTextures(1, new int[]{filterSourceTexture2}, 0);
                }
                // Unit 3 is made active for the upload, so the bind inside loadTexture does not
                // change unit 0's input.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                filterSourceTexture2 = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
            }
        });
    }

    public Bitmap getTextureBitmap() {
        return mBitmap;
    }

    @Override
    public void onDestroy() {
        // The program is deleted by super first; then the texture, and the id goes back to
        // NO_TEXTURE so a later init starts clean.
        super.onDestroy();
        if (filterSourceTexture2 != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{filterSourceTexture2}, 0);
        }
        filterSourceTexture2 = OpenGlUtils.NO_TEXTURE;
    }

    @Override
    public void onDrawArraysPre() {
        // Units 0 and 3 are bound at the same time; unit 3 is left active when the base draw
        // unbinds at the end.
        GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture2);
        GLES20.glUniform1i(filterInputTextureUniform2, 3);

        mTexture2CoordinatesBuffer.position(0);
        GLES20.glVertexAttribPointer(filterSecondTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, mTexture2CoordinatesBuffer);
    }

    /** Texture coordinates of the second input for the given rotation and flips. */
    public void setRotation(final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
        // Takes effect at the next draw. It is separate from setmRotation, which only stores the
        // flags.
        mTexture2CoordinatesBuffer = toBuffer(TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical));
    }

    /**
     * Allocates 4 bytes per float in native order; flip sets position 0 and limit to the length,
     * so eight coordinates take 32 bytes and all of them are readable.
     */
    static FloatBuffer toBuffer(float[] coords) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(coords);
        buffer.flip();
        return buffer;
    }
}
