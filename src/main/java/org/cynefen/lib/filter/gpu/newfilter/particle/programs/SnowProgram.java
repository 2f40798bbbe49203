/*
 * A particle program whose shaders add a shared sideways sway and draw each flake from one cell of
 * a 4 x 4 dot sheet, which the constructor makes and uploads. It reuses the base class for the
 * common uniforms and attributes and adds the a_Location attribute. Its setUniforms binds its own
 * sheet, and onDestroy deletes both the program and the texture.
 */
package org.cynefen.lib.filter.gpu.newfilter.particle.programs;

import android.content.Context;
import android.opengl.GLES20;

import org.cynefen.lib.filter.gpu.newfilter.particle.util.TextureHelper;

/**
 * Snowflakes: the particle program with its own 4 x 4 sheet of flakes; each particle's
 * {@code a_Location} (two cell indices 0..3) picks its flake.
 */
public class SnowProgram extends ParticleShaderProgram {
    /**
     * Must equal the 4.0 divisor in the fragment shader; changing one without the other samples
     * the wrong cells.
     */
    private static final int CELLS = 4;

    /**
     * Elapsed time plus start time is u_Time, so the sway term is the same for every flake at a
     * given moment and the whole field shifts in x together by up to 0.1.
     */
    private static final String VERTEX_SHADER = "" +
            "uniform mat4 u_Matrix;\n" +
            "uniform float u_Time;\n" +
            "attribute vec3 a_Position;\n" +
            "attribute vec3 a_Color;\n" +
            "attribute vec3 a_DirectionVector;\n" +
            "attribute float a_ParticleStartTime;\n" +
            "attribute float a_PointSize;\n" +
            "attribute vec2 a_Location;\n" +
            "varying vec3 v_Color;\n" +
            "varying float v_ElapsedTime;\n" +
            "varying vec2 v_Location;\n" +
            "void main()\n" +
            "{\n" +
            "    v_Color = a_Color;\n" +
            "    v_Location = a_Location;\n" +
            "    v_ElapsedTime = u_Time - a_ParticleStartTime;\n" +
            "    vec3 currentPosition = a_Position + (a_DirectionVector * v_ElapsedTime);\n" +
            "    currentPosition.x += 0.1 * sin(v_ElapsedTime + a_ParticleStartTime);\n" +
            "    gl_Position = u_Matrix * vec4(currentPosition, 1.0);\n" +
            "    gl_PointSize = a_PointSize;\n" +
            "}";

    /**
     * coord maps a point into its cell: location (2, 1) with point coordinate (0.5, 0.5) gives
     * (0.625, 0.375), the centre of column 2, row 1. Unlike the base shader there is no age fade,
     * so a flake keeps its colour.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "uniform sampler2D u_TextureUnit;\n" +
            "varying vec3 v_Color;\n" +
            "varying float v_ElapsedTime;\n" +
            "varying vec2 v_Location;\n" +
            "void main()\n" +
            "{\n" +
            "    vec2 coord = (v_Location + gl_PointCoord) / 4.0;\n" +
            "    gl_FragColor = vec4(v_Color, 1.0) * texture2D(u_TextureUnit, coord);\n" +
            "}";

    private final int aLocationLocation;
    private int texture;

    public SnowProgram(Context context) {
        super(context, VERTEX_SHADER, FRAGMENT_SHADER);
        aLocationLocation = GLES20.glGetAttribLocation(program, "a_Location");
        // The sheet bitmap is recycled once uploaded, and texture is 0 if no texture could be
        // made.
        texture = TextureHelper.loadTexture(makeDotSheet(CELLS, 32), true);
    }

    /**
     * Binds this program's own sheet on unit 0, so callers need no texture id.
     */
    public void setUniforms(float[] matrix, float elapsedTime) {
        setUniforms(matrix, elapsedTime, texture);
    }

    public int getLocation() {
        return aLocationLocation;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The 0 check and the reset keep a second onDestroy from deleting the texture name again.
        if (texture != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            texture = 0;
        }
    }
}
