/*
 * Creates OpenGL ES 2.0 objects: compiles a shader from its source text and turns an image asset
 * into a 2D texture. loadTextureFromAsset reserves a texture name first, decodes the asset into a
 * bitmap, and deletes the name again if decoding gave nothing, so any failure yields 0. Both
 * methods issue GL calls and need a current GL context on the calling thread.
 */
package org.cynefen.lib.filter.gpu.magicfinger.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

public class TextureHelper {

    private static final boolean isDebug = false;

    private static final String TAG = "TextureHelper";

    private TextureHelper() {
    }

    /**
     * The handle is returned just as glCreateShader gave it; compile status is left for the caller
     * to query with glGetShaderiv.
     */
    public static int loadShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * 从asset中创建纹理
     *
     * @return 纹理ID，失败时返回0
     */
    public static int loadTextureFromAsset(Context context, String assetPath) {

        int[] mTextureID = new int[1];
        GLES20.glGenTextures(1, mTextureID, 0);
        // glGenTextures reports failure as name 0, which is also the value this method returns on
        // every failure path.
        if (mTextureID[0] == 0) {
            return 0;
        }
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            // An IOException here is only printed; bitmap stays null and the check after the
            // finally block handles it.
            inputStream = context.getResources().getAssets().open(assetPath, AssetManager.ACCESS_STREAMING);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Covers a missing asset and data BitmapFactory could not decode; the reserved texture
        // name is deleted so it is not left allocated.
        if (bitmap == null || bitmap.isRecycled()) {
            GLES20.glDeleteTextures(1, mTextureID, 0);
            return 0;
        }
        //纹理配置
        //绑定纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureID[0]);
        //过滤方式配置
        //当缩小的时候，使用线性过滤
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR);
        //当放大的时候，使用线性过滤
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
        //缠绕方向：超出部分取临边像素作为颜色值
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);
        //上传位图到纹理，格式由位图类型决定
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

        // texImage2D has already copied the pixels into GL, so the bitmap's memory can be released
        // straight away; afterwards the texture is unbound so later texture calls don't change it
        // by accident.
        bitmap.recycle();

        //取消绑定 = 0
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        return mTextureID[0];
    }

}
