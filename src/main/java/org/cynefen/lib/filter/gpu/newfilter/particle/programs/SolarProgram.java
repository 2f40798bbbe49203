/*
 * Draws sparks orbiting the origin in the z = 0 plane as point sprites, with no base class. The
 * vertex shader computes each spark's angle and size from the time since its start. The fragment
 * shader samples one cell of a 4 x 4 dot sheet and fades it out. The constructor compiles the
 * program, caches the uniform locations and an array of attribute locations, and uploads the
 * sheet. A draw needs useProgram, then setUniforms, then vertex data bound to getLocations in that
 * array's order, and onDestroy deletes the program and the texture.
 */
package org.cynefen.lib.filter.gpu.newfilter.particle.programs;

import android.content.Context;
import android.opengl.GLES20;

import org.cynefen.lib.filter.gpu.newfilter.particle.util.TextureHelper;
import org.galmerix.lib.filter.gpu.util.OpenGlUtils;

/**
 * Sparks circling the centre: a particle sits at its radius and turns from its angle by its
 * angular speed, its point size changes by its size speed, and it shows one cell (picked by its
 * location) of a sheet of glowing dots.
 */
public class SolarProgram {
    /**
     * Must equal the 4.0 divisor in the fragment shader; it also bounds the a_Location indices
     * reported through getTextureParticleLength.
     */
    private static final int CELLS = 4;

    /**
     * With radius 0.5, start angle 0 and angular speed pi/2 per time unit, t = 1 puts the spark at
     * (0, 0.5). A size of 10 shrinking by 2 per unit reaches 0 at t = 5, and max keeps it from
     * going negative after that. Alpha falls from 1 to 0 over 10 units, giving 0.6 at t = 4.
     */
    private static final String VERTEX_SHADER = "" +
            "uniform mat4 u_Matrix;\n" +
            "uniform float u_Time;\n" +
            "attribute float a_Radius;\n" +
            "attribute float a_PointSize;\n" +
            "attribute float a_Theta;\n" +
            "attribute float a_DeltaTheta;\n" +
            "attribute float a_StartTime;\n" +
            "attribute vec2 a_Location;\n" +
            "attribute float a_DeltaPointSize;\n" +
            "varying vec2 v_Location;\n" +
            "varying float v_Alpha;\n" +
            "void main()\n" +
            "{\n" +
            "    float t = u_Time - a_StartTime;\n" +
            "    float theta = a_Theta + a_DeltaTheta * t;\n" +
            "    gl_Position = u_Matrix * vec4(a_Radius * cos(theta), a_Radius * sin(theta), 0.0, 1.0);\n" +
            "    gl_PointSize = max(a_PointSize + a_DeltaPointSize * t, 0.0);\n" +
            "    v_Location = a_Location;\n" +
            "    v_Alpha = clamp(1.0 - t / 10.0, 0.0, 1.0);\n" +
            "}";

    /**
     * Both the sampled colour and its alpha are scaled by v_Alpha, so a fading spark dims and
     * turns transparent at the same rate.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "uniform sampler2D u_TextureUnit;\n" +
            "varying vec2 v_Location;\n" +
            "varying float v_Alpha;\n" +
            "void main()\n" +
            "{\n" +
            "    vec2 coord = (v_Location + gl_PointCoord) / 4.0;\n" +
            "    gl_FragColor = texture2D(u_TextureUnit, coord) * v_Alpha;\n" +
            "}";

    private final int program;
    private final int uMatrixLocation;
    private final int uTimeLocation;
    private final int uTextureUnitLocation;
    private final int[] locations;
    private int texture;

    public SolarProgram(Context context) {
        program = OpenGlUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        uMatrixLocation = GLES20.glGetUniformLocation(program, "u_Matrix");
        uTimeLocation = GLES20.glGetUniformLocation(program, "u_Time");
        uTextureUnitLocation = GLES20.glGetUniformLocation(program, "u_TextureUnit");
        // In the order SolarSystem writes each particle's floats.
        locations = new int[]{
                GLES20.glGetAttribLocation(program, "a_Radius"),
                GLES20.glGetAttribLocation(program, "a_PointSize"),
                GLES20.glGetAttribLocation(program, "a_Theta"),
                GLES20.glGetAttribLocation(program, "a_DeltaTheta"),
                GLES20.glGetAttribLocation(program, "a_StartTime"),
                GLES20.glGetAttribLocation(program, "a_Location"),
                GLES20.glGetAttribLocation(program, "a_DeltaPointSize")
        };
        // The sheet is recycled after upload, and texture stays 0 if no texture object could be
        // made.
        texture = TextureHelper.loadTexture(ParticleShaderProgram.makeDotSheet(CELLS, 32), true);
    }

    public void useProgram() {
        GLES20.glUseProgram(program);
    }

    /**
     * Must follow useProgram, because uniforms apply to the current program; the sheet is bound on
     * unit 0.
     */
    public void setUniforms(float[] matrix, float elapsedTime) {
        GLES20.glUniformMatrix4fv(uMatrixLocation, 1, false, matrix, 0);
        GLES20.glUniform1f(uTimeLocation, elapsedTime);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(uTextureUnitLocation, 0);
    }

    /** Cells per side of the dot sheet; a particle's location indices run below it. */
    public int getTextureParticleLength() {
        return CELLS;
    }

    /**
     * Returns the cached array itself, so a caller writing into it changes what later callers see.
     */
    public int[] getLocations() {
        return locations;
    }

    public void onDestroy() {
        GLES20.glDeleteProgram(program);
        // The 0 check and the reset stop a repeated onDestroy from deleting the texture name
        // twice.
        if (texture != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            texture = 0;
        }
    }
}
