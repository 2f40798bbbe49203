package org.galmerix.lib.filter.gpu.father;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import org.galmerix.lib.filter.gpu.util.OpenGlUtils;
import org.galmerix.lib.filter.gpu.util.Rotation;
import org.galmerix.lib.filter.gpu.util.TextureRotationUtil;

/**
 * A filter whose second input is a texture another pass already holds (for example the group's
 * source frame), read on unit 3 as {@code inputImageTexture2} with {@code textureCoordinate2}.
 * The second input's coordinates follow the rotation and flips of the frame.
 */
public class GPUImageTwoSrcInputFilter extends GPUImageFilter {

    protected int filterSecondTextureCoordinateAttribute;
    protected int filterInputTextureUniform2;
    protected int filterSourceTexture2 = OpenGlUtils.NO_TEXTURE;
    protected FloatBuffer mTexture2CoordinatesBuffer;

    public GPUImageTwoSrcInputFilter(String fragmentShader) {
        super(GPUImageTwoInputFilter.VERTEX_SHADER, fragmentShader);
        setRotation(Rotation.NORMAL, false, false);
    }

    @Override
    public void onInit() {
        super.onInit();
        filterSecondTextureCoordinateAttribute = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        filterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute);
    }

    /**
     * Sets the second input; -1 means none. With delOld the texture held before is deleted (the
     * caller hands its ownership over).
     */
    public void setSecondTexture(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, boolean delOld) {
        if (delOld && filterSourceTexture2 != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{filterSourceTexture2}, 0);
        }
        filterSourceTexture2 = textureId;
        if (textureId == OpenGlUtils.NO_TEXTURE) {
            setRotation(Rotation.NORMAL, false, false);
        } else {
            setRotation(mRotate, isFlipHorizontal, isFlipVertical2);
        }
    }

    @Override
    public void onDrawArraysPre() {
        GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture2);
        GLES20.glUniform1i(filterInputTextureUniform2, 3);

        mTexture2CoordinatesBuffer.position(0);
        GLES20.glVertexAttribPointer(filterSecondTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, mTexture2CoordinatesBuffer);
    }

    public void setRotation(final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
        mTexture2CoordinatesBuffer = GPUImageTwoInputFilter.toBuffer(TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical));
    }
}
