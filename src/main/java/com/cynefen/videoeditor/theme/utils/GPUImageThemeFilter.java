package com.cynefen.videoeditor.theme.utils;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

/**
 * A filter of a theme. A filter group hands it the framebuffer it must draw into (0 for the
 * screen), so a theme filter that works in several passes can bind its target again for the
 * last one.
 */
public class GPUImageThemeFilter extends GPUImageFilter {

    public GPUImageThemeFilter() {
        super();
    }

    public GPUImageThemeFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /** Draws the texture into the given framebuffer. */
    public void draw(int frameBuffer, int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        draw(textureId, cubeBuffer, textureBuffer);
    }
}
