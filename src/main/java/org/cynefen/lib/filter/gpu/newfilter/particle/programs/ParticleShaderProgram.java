/*
 * Builds and owns one GL program that draws each particle as a point sprite. The vertex shader
 * places a particle at its start position plus its direction times the time since it was emitted.
 * The fragment shader tints the bound sprite texture by the particle colour, darkened as the
 * particle ages. The constructor compiles the shaders and caches every uniform and attribute
 * location, so a draw needs useProgram, then setUniforms, then vertex data bound to the attribute
 * locations, and onDestroy deletes the program. makeDotSheet draws the soft-dot sheet that the
 * snow and solar programs upload as their sprite texture.
 */
package org.cynefen.lib.filter.gpu.newfilter.particle.programs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.opengl.GLES20;

import org.galmerix.lib.filter.gpu.util.OpenGlUtils;

/**
 * The point-sprite program of the particle filters: each particle moves from its start position
 * along its direction vector for the time since it was emitted, is drawn as a textured point of
 * its size in its colour, and fades out as it ages.
 */
public class ParticleShaderProgram {
    /**
     * These names must match the identifiers in the shader sources, including those of subclasses
     * that pass their own shaders; an unknown name yields location -1, and GL ignores values set
     * at -1.
     */
    protected static final String U_MATRIX = "u_Matrix";
    protected static final String U_TIME = "u_Time";
    protected static final String U_TEXTURE_UNIT = "u_TextureUnit";
    protected static final String A_POSITION = "a_Position";
    protected static final String A_COLOR = "a_Color";
    protected static final String A_DIRECTION_VECTOR = "a_DirectionVector";
    protected static final String A_PARTICLE_START_TIME = "a_ParticleStartTime";
    protected static final String A_POINT_SIZE = "a_PointSize";

    /**
     * Position is linear in elapsed time: start (0, 0, 0), direction (0, 0.5, 0), u_Time 4 and
     * start time 2 give elapsed 2 and position (0, 1, 0) before the matrix is applied.
     */
    private static final String VERTEX_SHADER = "" +
            "uniform mat4 u_Matrix;\n" +
            "uniform float u_Time;\n" +
            "attribute vec3 a_Position;\n" +
            "attribute vec3 a_Color;\n" +
            "attribute vec3 a_DirectionVector;\n" +
            "attribute float a_ParticleStartTime;\n" +
            "attribute float a_PointSize;\n" +
            "varying vec3 v_Color;\n" +
            "varying float v_ElapsedTime;\n" +
            "void main()\n" +
            "{\n" +
            "    v_Color = a_Color;\n" +
            "    v_ElapsedTime = u_Time - a_ParticleStartTime;\n" +
            "    vec3 currentPosition = a_Position + (a_DirectionVector * v_ElapsedTime);\n" +
            "    gl_Position = u_Matrix * vec4(currentPosition, 1.0);\n" +
            "    gl_PointSize = a_PointSize;\n" +
            "}";

    /**
     * fade falls linearly from 1 at emission to 0 at 8 time units, so a particle 2 units old gets
     * 0.75. Only the colour is scaled, so an old particle turns black while the sprite's own alpha
     * is kept.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "uniform sampler2D u_TextureUnit;\n" +
            "varying vec3 v_Color;\n" +
            "varying float v_ElapsedTime;\n" +
            "void main()\n" +
            "{\n" +
            "    float fade = clamp(1.0 - v_ElapsedTime / 8.0, 0.0, 1.0);\n" +
            "    gl_FragColor = vec4(v_Color * fade, 1.0) * texture2D(u_TextureUnit, gl_PointCoord);\n" +
            "}";

    protected final Context context;
    protected final int program;

    private final int uMatrixLocation;
    private final int uTimeLocation;
    private final int uTextureUnitLocation;
    private final int aPositionLocation;
    private final int aColorLocation;
    private final int aDirectionVectorLocation;
    private final int aParticleStartTimeLocation;
    private final int aPointSizeLocation;

    /** Type 0, the only kind, is the drifting sprite described above. */
    public static ParticleShaderProgram getInstance(Context context, int type) {
        // Each call compiles and links a new program, so the caller owns it and must release it
        // with onDestroy.
        return new ParticleShaderProgram(context, VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /**
     * Needs a current GL context on the calling thread, as every GL call here does; the locations
     * are fetched once after linking and stay valid for the program's life.
     */
    protected ParticleShaderProgram(Context context, String vertexShader, String fragmentShader) {
        this.context = context;
        program = OpenGlUtils.loadProgram(vertexShader, fragmentShader);
        uMatrixLocation = GLES20.glGetUniformLocation(program, U_MATRIX);
        uTimeLocation = GLES20.glGetUniformLocation(program, U_TIME);
        uTextureUnitLocation = GLES20.glGetUniformLocation(program, U_TEXTURE_UNIT);
        aPositionLocation = GLES20.glGetAttribLocation(program, A_POSITION);
        aColorLocation = GLES20.glGetAttribLocation(program, A_COLOR);
        aDirectionVectorLocation = GLES20.glGetAttribLocation(program, A_DIRECTION_VECTOR);
        aParticleStartTimeLocation = GLES20.glGetAttribLocation(program, A_PARTICLE_START_TIME);
        aPointSizeLocation = GLES20.glGetAttribLocation(program, A_POINT_SIZE);
    }

    public void useProgram() {
        GLES20.glUseProgram(program);
    }

    /**
     * Uniforms apply to the program in use, so useProgram must come first. The texture is bound to
     * unit 0 and the sampler reads unit 0; matrix is read as 16 column-major floats.
     */
    public void setUniforms(float[] matrix, float elapsedTime, int textureId) {
        GLES20.glUniformMatrix4fv(uMatrixLocation, 1, false, matrix, 0);
        GLES20.glUniform1f(uTimeLocation, elapsedTime);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(uTextureUnitLocation, 0);
    }

    /**
     * After this the program id and cached locations are stale, so nothing may be drawn with this
     * object again.
     */
    public void onDestroy() {
        GLES20.glDeleteProgram(program);
    }

    /**
     * These getters return the cached locations for glVertexAttribPointer; -1 means the name is
     * not an active attribute of the linked program.
     */
    public int getPositionAttributeLocation() {
        return aPositionLocation;
    }

    public int getColorAttributeLocation() {
        return aColorLocation;
    }

    public int getDirectionVectorAttributeLocation() {
        return aDirectionVectorLocation;
    }

    public int getParticleStartTimeAttributeLocation() {
        return aParticleStartTimeLocation;
    }

    public int getPointSizeAttributeLocation() {
        return aPointSizeLocation;
    }

    /**
     * A square sprite sheet of cells x cells soft white dots, the dot radius growing from cell to
     * cell; the snow and solar programs pick a cell per particle.
     */
    static Bitmap makeDotSheet(int cells, int cellSize) {
        // The sheet is cells*cellSize pixels on each side, so 4 cells of 32 pixels give a 128 x
        // 128 bitmap holding 16 dots.
        Bitmap sheet = Bitmap.createBitmap(cells * cellSize, cells * cellSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sheet);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Dot i sits in column i % cells and row i / cells; with 4 cells of 32 pixels, dot 5 is
        // centred at (48, 48).
        for (int i = 0; i < cells * cells; i++) {
            float cx = (i % cells + 0.5f) * cellSize;
            float cy = (i / cells + 0.5f) * cellSize;
            // The radius grows from a quarter of a cell for the first dot to half a cell for the
            // last, which is 8 to 16 pixels at size 32, so the largest dot just reaches its cell
            // edges. cells must be at least 2, because the divisor cells*cells-1 is zero
            // otherwise.
            float radius = cellSize * (0.25f + 0.25f * i / (cells * cells - 1f));
            // Each dot fades from opaque white at its centre to transparent at its radius; a new
            // gradient is made per dot because the centre and radius change.
            paint.setShader(new RadialGradient(cx, cy, radius, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP));
            canvas.drawCircle(cx, cy, radius, paint);
        }
        return sheet;
    }
}
