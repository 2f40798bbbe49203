/*
 * Adds a third texture input on unit 4 on top of the two-input filter. setBitmap3 records the
 * bitmap and queues the upload for the next draw; onInitialized queues it again after a new init.
 * onDrawArraysPre binds the third texture after the parent has bound the second, and onDestroy
 * deletes it after the parent's cleanup.
 */
package org.galmerix.lib.filter.gpu.father;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import org.galmerix.lib.filter.gpu.util.OpenGlUtils;

/**
 * A two-input filter with a third bitmap, read on unit 4 as {@code inputImageTexture3}; it shares
 * the second input's coordinates ({@code textureCoordinate3} equals {@code textureCoordinate2}).
 */
public class GPUImageThreeInputFilter extends GPUImageTwoInputFilter {
    /**
     * The third coordinate comes from the second attribute, so the third input needs no attribute
     * or buffer of its own.
     */
    public static final String VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" +
            " \n" +
            "uniform mat4 transformMatrix;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            "varying vec2 textureCoordinate3;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
            "    textureCoordinate3 = inputTextureCoordinate2.xy;\n" +
            "}";

    protected int filterInputTextureUniform3;
    /**
     * Stays NO_TEXTURE until the first queued upload runs, and goes back to NO_TEXTURE after
     * onDestroy.
     */
    protected int filterSourceTexture3 = OpenGlUtils.NO_TEXTURE;
    private Bitmap mBitmap3;

    public GPUImageThreeInputFilter(String fragmentShader) {
        super(VERTEX_SHADER, fragmentShader);
    }

    @Override
    public void onInit() {
        // super runs first, so the program and the second-input locations exist before this
        // lookup.
        super.onInit();
        filterInputTextureUniform3 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture3");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Queues the upload again after a new init, because onDestroy deleted the old texture.
        if (mBitmap3 != null && !mBitmap3.isRecycled()) {
            setBitmap3(mBitmap3);
        }
    }

    /** The third input; replaces the texture of an earlier bitmap at the next draw. */
    public void setBitmap3(final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        mBitmap3 = bitmap;
        runOnDraw(new Runnable() {
            public void run() {
                // If setBitmap3 is called twice before a draw, the first task sees a newer
                // mBitmap3 and returns, so only the latest bitmap is uploaded.
                if (bitmap != mBitmap3 || bitmap.isRecycled()) {
                    return;
                }
                if (filterSourceTexture3 != OpenGlUtils.NO_TEXTURE) {
                    GLES20.glDeleteTextures(1, new int[]{filterSourceTexture3}, 0);
                }
                // Unit 4 is made active for the upload, so the bind inside loadTexture does not
                // disturb units 0 and 3.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
                filterSourceTexture3 = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // super has already deleted the program and the second texture by this point.
        if (filterSourceTexture3 != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{filterSourceTexture3}, 0);
        }
        filterSourceTexture3 = OpenGlUtils.NO_TEXTURE;
    }

    @Override
    public void onDrawArraysPre() {
        // The parent binds unit 3 and its coordinates first; unit 4 is still the active unit when
        // the base draw unbinds at the end.
        super.onDrawArraysPre();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture3);
        GLES20.glUniform1i(filterInputTextureUniform3, 4);
    }
}
