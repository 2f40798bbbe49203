/*
 * Draws an external OES texture, such as a camera or decoder frame, with the base pass-through
 * vertex shader and a fragment shader that samples through samplerExternalOES. The draw steps are
 * the same as the base filter's, except that the texture goes on the GL_TEXTURE_EXTERNAL_OES
 * target instead of GL_TEXTURE_2D.
 */
package org.galmerix.lib.filter.gpu.core;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

/**
 * Draws a camera or decoder frame, an external OES texture, as it is.
 */
public class GPUImageCameraDrawerFilter extends GPUImageFilter {
    /**
     * The #extension line must come first in the source, or samplerExternalOES is an unknown type
     * and the shader fails to compile.
     */
    public static final String CAMERA_FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    public GPUImageCameraDrawerFilter() {
        super(NO_FILTER_VERTEX_SHADER, CAMERA_FRAGMENT_SHADER);
    }

    /**
     * Unlike the base draw, there is no NO_TEXTURE check, so the id given is bound even when it is
     * zero.
     */
    @Override
    public void draw(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer) {
        GLES20.glUseProgram(mGLProgId);
        runPendingOnDrawTasks();
        if (!mIsInitialized) {
            return;
        }
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(mGLUniformTexture, 0);
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        // Unbinds only the external target on unit 0 and leaves the 2D target as it was.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }
}
