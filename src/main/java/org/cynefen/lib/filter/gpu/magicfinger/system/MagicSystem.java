/*
 * Keeps a fixed-size ring of point-sprite particles in a float array, one 16-float record per
 * particle, and draws them with a GLES 2.0 program whose vertex shader moves each point from its
 * spawn position by speed and acceleration over the time since its birth. Construction sets the dp
 * scale, allocates the array, compiles the program through the overridable createProgram, looks up
 * attribute handles and copies defaults from the MagicBean, so it needs a current GL context on
 * the calling thread. Every addParticle overload ends in the 15-argument one, which writes a
 * record at the ring index and uploads it. draw only works after useProgram, setUniform and
 * bindData have set the program, time, texture and attributes.
 */
package org.cynefen.lib.filter.gpu.magicfinger.system;

import android.content.Context;
import android.opengl.GLES20;

import com.qualano.videoeffect.magicfx.R;

import java.util.concurrent.atomic.AtomicInteger;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.cynefen.lib.filter.gpu.magicfinger.utils.TextureHelper;
import org.cynefen.lib.filter.gpu.newfilter.particle.data.VertexArray;
import org.cynefen.mediautils.utils.OpenGLUtils;

public class MagicSystem implements ParticleSystem {
    /**
     * Draws each point as a disc: fragments farther than 0.5 from the sprite centre stay
     * transparent black. Inside, the sprite coordinate is rotated by rotation[0] + rotation[1]
     * times elapsed time, then mapped into cell (ranks[2], ranks[3]) of a ranks[0]-row by
     * ranks[1]-column texture atlas. Example: with 4 columns and ranks[3] = 2, x runs from 0.5 to
     * 0.75. Subclasses assign new source to this static field in createProgram.
     */
    protected static String FRAGMENT_SHADER =

            "precision mediump float;\n" +
                    "uniform sampler2D texture;\n" +
                    "varying vec2 time;\n" +
                    "varying vec4 ranks;\n" +
                    "varying vec3 rotation;\n"+
                    "vec2 rotate(vec2 r, float angle) \n" +
                    " {\n" +
                    "  vec2 vRot = vec2(cos(angle), sin(angle));\n" +
                    "  mat2 textureRot;\n" +
                    "  textureRot[0] = vec2(vRot.x, -vRot.y);\n" +
                    "  textureRot[1] = vec2(vRot.y, vRot.x);\n" +
                    "  return textureRot * r;\n" +
                    " }\n" +
                    "void main() {\n" +
                    "    vec2 coord= gl_PointCoord;\n" +
                    "    float r=rotation[0]+rotation[1]*time[0];\n" +
                    "    vec4 color=vec4(0.0);\n"+
                    "    if(length(gl_PointCoord-vec2(0.5))<0.5){\n"+
                    "       coord=rotate(coord-vec2(0.5),r)+vec2(0.5);\n" +
                    "       coord.x=coord.x/ranks[1]+ranks[3]/ranks[1];\n" +
                    "       coord.y=coord.y/ranks[0]+ranks[2]/ranks[0];\n" +
                    "       color=texture2D(texture,coord);\n"+
                    "    }\n"+
                    "    gl_FragColor =color;\n" +
                    "}";

    /**
     * Positions are clip-space and follow p + v*t + a*t^2/2 with t = u_curTime - a_time[0]. For v
     * = 0.1, a = 0.2 and t = 2, x moves by 0.2 + 0.4 = 0.6. Point size is 33.3 times
     * a_rotation[3], which carries oneDp.
     */
    protected static String VERTEX_SHADER =
            "uniform float u_curTime;\n" +
                    "attribute vec2 position;\n" +
                    "attribute vec4 speed;\n" +
                    "attribute vec2 a_time;\n" +
                    "attribute vec4 a_ranks;\n" +
                    "attribute vec4 a_rotation;\n" +
                    "varying vec2 time;\n" +
                    "varying vec4 ranks;\n" +
                    "varying vec3 rotation;\n" +
                    "void main() {\n" +
                    "     float runTime=u_curTime-a_time[0];\n" +
                    "     time=vec2(runTime,a_time[1]);\n" +
                    "     ranks=a_ranks;\n" +
                    "     rotation=vec3(a_rotation[0],a_rotation[1],a_rotation[2]);\n" +
                    "     vec2 curPosition;\n" +
                    "     curPosition.x=position.x+speed[0]*time[0]+speed[2]*pow(time[0],2.0)/2.0;\n" +
                    "     curPosition.y=position.y+speed[1]*time[0]+speed[3]*pow(time[0],2.0)/2.0;\n" +
                    "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n" +
                    "     gl_PointSize = 33.3*a_rotation[3];\n" +
                    "    }";

    private static final String VERTEX_POSITION = "position";
    private static final String VERTEX_SPEED = "speed";
    private static final String VERTEX_TIME = "a_time";
    private static final String VERTEX_RANKS = "a_ranks";
    private static final String VERTEX_ROTATION = "a_rotation";
    private static final String VERTEX_CURRENT_TIME = "u_curTime";
    /**
     * 16 floats of 4 bytes, 64 bytes in all. The attribute sizes 2+4+2+4+4 must add up to
     * LOCATION_COMPONENT_COUNT or records fall out of step with bindData.
     */
    private static final int STRIDE = (2 + 4 + 2 + 4 + 4) * 4;
    /**
     * Floats per particle record in data, and the count uploaded by each add.
     */
    private static final int LOCATION_COMPONENT_COUNT = 16;
    private static final boolean isDebug = false;

    private int mPositionHandle;
    private int mSpeedHandle;
    private int mTimeHandle;
    private int mRanksHandle;
    private int mRotationHandle;
    private int mCurTimeHandle;

    private int program;
    private int maxParticles;
    /**
     * Next ring slot to write. It wraps to 0 on reaching maxParticles, so the oldest record is
     * overwritten.
     */
    private int index;
    /**
     * Number of slots drawn. It grows with each add and stops at maxParticles.
     */
    private int current_particle_count;
    private MagicBean mMagicBean;

    private float[] data;

    private VertexArray mVertexArray;

    /**
     * Point-size scale written into the last slot of every record. It is kept non-zero.
     */
    private float oneDp = 1.0f;


    private int mTextureId;
    /**
     * Bean values cached once for the short addParticle overloads. They all stay 0 when the bean
     * is null.
     */
    private float mParticleDuration;
    private float mStartRotation;
    private float mStartRotationSpeed;
    private float mStartSpeedX;
    private float mStartSpeedY;
    private float mStartAccSpeedX;
    private float mStartAccSpeedY;
    private float mImageRow;
    private float mImageColumn;
    private static final String TAG = "MagicSystem";

    /**
     * Counts every add since the last reset and is not capped like current_particle_count.
     * NewYearSystem uses it to pick atlas cells.
     */
    private AtomicInteger particleCount = new AtomicInteger(0);

    private Context mContext;

    /**
     * initDp runs before any add so records carry the scale. initProgram calls the overridable
     * createProgram, so a subclass override runs before that subclass's own field initializers.
     */
    public MagicSystem(Context context, int maxParticles, MagicBean magicBean) {
        this.current_particle_count = 0;
        this.index = 0;
        this.mContext = context;
        this.mMagicBean = magicBean;
        initDp(false, 0);
        initData(maxParticles);
        initProgram();
    }

    /**
     * Reads the one_dp dimension in pixels and replaces 0 with 1. With isFixed it rescales to dp
     * over the screen width: 3 px, dp 360 and width 1080 give 1.0. The final guard turns a 0
     * result, such as from dp 0, back into 1. With no Context the current value stays. Only
     * records added later see a new value.
     */
    public void initDp(boolean isFixed, int dp) {
        if (mContext != null) {
            oneDp = mContext.getResources().getDimension(R.dimen.one_dp);
            oneDp = oneDp == 0 ? 1 : oneDp;
            if (isFixed) {
                oneDp = oneDp * dp / mContext.getResources().getDisplayMetrics().widthPixels;
            }
        }
        oneDp = oneDp == 0 ? 1 : oneDp;
    }

    private void initData(int maxParticles) {
        this.maxParticles = maxParticles;
        // Capacity is fixed here; nothing grows it later.
        this.data = new float[maxParticles * LOCATION_COMPONENT_COUNT];
        this.mVertexArray = new VertexArray(data);
    }

    /**
     * Handles are looked up on the program just built, so createProgram must come before
     * initHandle.
     */
    public void initProgram() {
        program = createProgram();
        initHandle();
        initDefaultParameter();
    }

    public int createProgram() {
        return OpenGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public int getProgram() {
        return program;
    }

    private void initHandle() {
        mPositionHandle = GLES20.glGetAttribLocation(program, VERTEX_POSITION);
        mSpeedHandle = GLES20.glGetAttribLocation(program, VERTEX_SPEED);
        mTimeHandle = GLES20.glGetAttribLocation(program, VERTEX_TIME);
        mRanksHandle = GLES20.glGetAttribLocation(program, VERTEX_RANKS);
        mRotationHandle = GLES20.glGetAttribLocation(program, VERTEX_ROTATION);
        mCurTimeHandle = GLES20.glGetUniformLocation(program, VERTEX_CURRENT_TIME);
    }

    private void initDefaultParameter() {
        if (mMagicBean != null) {
            mTextureId = TextureHelper.loadTextureFromAsset(mContext, mMagicBean.getImageName());
            mParticleDuration = mMagicBean.getDuration();
            mStartRotation = mMagicBean.getRotation();
            mStartRotationSpeed = mMagicBean.getRotationSpeed();
            mStartSpeedX = mMagicBean.getSpeedX();
            mStartSpeedY = mMagicBean.getSpeedY();
            mStartAccSpeedX=mMagicBean.getAccSpeedX();
            mStartAccSpeedY=mMagicBean.getAccSpeedY();
            mImageRow = mMagicBean.getRow();
            mImageColumn = mMagicBean.getColumn();
        }
    }

    public MagicBean getMagicBean() {
        return mMagicBean;
    }

    @Override
    public boolean useProgram() {
        // -1 marks a program released by onDestroy.
        if (program == -1) {
            return false;
        }
        GLES20.glUseProgram(program);
        return true;
    }

    @Override
    public void addParticles(float currentX, float currentY, float lastX, float lastY, float x) {
        int particleCount = 1;
        if (mMagicBean != null) {
            particleCount = mMagicBean.getParticleCount();
            particleCount = particleCount == 0 ? 1 : particleCount;
        }
        float diffX;
        float diffY;
        diffX = (lastX - currentX) / particleCount;
        diffY = (lastY - currentY) / particleCount;
        for (int i = 0; i < particleCount; i++) {
            addParticle(currentX + i * diffX, currentY + i * diffY, x);
        }
    }

    /**
     * Uses the cached defaults and atlas cell (0, 0); lastX is stored as the birth time.
     */
    public void addParticle(float currentX, float currentY, float lastX) {
        addParticle(currentX, currentY, mStartSpeedX, mStartSpeedY, mStartAccSpeedX,mStartAccSpeedY,lastX, mParticleDuration, mImageRow, mImageColumn, 0, 0, mStartRotation, mStartRotationSpeed, 0);
    }

    /**
     * Like the overload above, but isFlicker is stored in a_rotation[2].
     */
    public void addParticle(float currentX, float currentY, float lastX, float isFlicker) {
        addParticle(currentX, currentY, mStartSpeedX, mStartSpeedY, mStartAccSpeedX,mStartAccSpeedY,lastX, mParticleDuration, mImageRow, mImageColumn, 0, 0, mStartRotation, mStartRotationSpeed, isFlicker);
    }

    /**
     * This overload and those below read the bean directly, so they need a non-null MagicBean.
     * Here lastY and x end up as the atlas row and column cell.
     */
    public void addParticle(float currentX, float currentY, float lastX, float lastY, float x, float isFlicker) {
        addParticle(currentX, currentY, mMagicBean.getSpeedX(), mMagicBean.getSpeedY(), lastX, lastY, x, isFlicker);
    }

    public void addParticle(float currentX, float currentY, float startSpeedX, float startSpeedY, float startAccSpeedX, float startAccSpeedY, float lastX, float lastY, float x, float particleRotation, float isFlicker) {
        addParticle(currentX, currentY, startSpeedX, startSpeedY,startAccSpeedX,startAccSpeedY, lastX, mMagicBean.getDuration(), mMagicBean.getRow(), mMagicBean.getColumn(), lastY, x, particleRotation, mMagicBean.getRotationSpeed(), isFlicker);
    }

    public void addParticle(float currentX, float currentY, float startSpeedX, float startSpeedY, float startAccSpeedX, float startAccSpeedY, float lastX, float lastY, float x, float isFlicker) {
        addParticle(currentX, currentY, startSpeedX, startSpeedY,startAccSpeedX,startAccSpeedY, lastX, mMagicBean.getDuration(), mMagicBean.getRow(), mMagicBean.getColumn(), lastY, x, mMagicBean.getRotation(), mMagicBean.getRotationSpeed(), isFlicker);
    }

    public void addParticle(float currentX, float currentY, float startSpeedX, float startSpeedY, float lastX, float lastY, float x, float isFlicker) {
        addParticle(currentX, currentY, startSpeedX, startSpeedY,  mMagicBean.getAccSpeedX(),mMagicBean.getAccSpeedY(),lastX, mMagicBean.getDuration(), mMagicBean.getRow(), mMagicBean.getColumn(), lastY, x, mMagicBean.getRotation(), mMagicBean.getRotationSpeed(), isFlicker);
    }

    public void addParticle(float currentX, float currentY, float startSpeedX, float startSpeedY,
                            float startAccSpeedX,float startAccSpeedY,
                            float lastX,
                            float particleDuration, float row, float column, float lastY,
                            float x, float particleRotation, float particleRotationSpeed, float isFlicker) {
        // Counted before the slot is written, so the total includes records later overwritten.
        particleCount.getAndIncrement();
        if (current_particle_count < maxParticles) {
            current_particle_count++;
        }
        // The wrap only checks equality. setIndex must keep index within 0..maxParticles or the
        // writes below go out of bounds.
        if (index == maxParticles) {
            index = 0;
        }
        int offset = index * LOCATION_COMPONENT_COUNT;
        int buffer = offset;
        // Record layout, matching bindData: position (0-1), speed and acceleration (2-5), birth
        // time and duration (6-7), atlas rows, columns, row cell and column cell (8-11), then
        // rotation, rotation speed, isFlicker and oneDp (12-15).
        data[buffer++] = currentX;
        data[buffer++] = currentY;
        data[buffer++] = startSpeedX;
        data[buffer++] = startSpeedY;
        data[buffer++] = startAccSpeedX;
        data[buffer++] = startAccSpeedY;
        data[buffer++] = lastX;
        data[buffer++] = particleDuration;
        data[buffer++] = row;
        data[buffer++] = column;
        data[buffer++] = lastY;
        data[buffer++] = x;
        data[buffer++] = particleRotation;
        data[buffer++] = particleRotationSpeed;
        data[buffer++] = isFlicker;
        data[buffer++] = oneDp;
        this.index++;
        // Hands only this record's 16 floats, from its offset, to the vertex array.
        mVertexArray.updateBuffer(data, offset, LOCATION_COMPONENT_COUNT);
    }

    @Override
    public void draw() {
        // Draws slots from 0 up to current_particle_count regardless of index, so after a wrap
        // every slot is drawn until overwritten or reset.
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, current_particle_count);
    }

    @Override
    public void onDestroy() {
        // The -1 and 0 sentinels make a second call skip the GL deletes. data is dropped, so
        // addParticle must not run afterwards.
        if (program != -1) {
            GLES20.glDeleteProgram(program);
            program = -1;
        }
        if (mTextureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            mTextureId = 0;
        }
        data = null;
    }

    @Override
    public void setUniform(float curTime) {
        // The sampler uniform is never set, so it keeps its post-link default of unit 0. That is
        // why the texture is bound to GL_TEXTURE0.
        GLES20.glUniform1f(mCurTimeHandle, curTime);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
    }

    @Override
    public void bindData() {
        // Offsets are in floats and match the record layout in addParticle: 0, 2, 6, 8 and 12,
        // each with the 64-byte stride.
        mVertexArray.setVertexAttribPointer(
                0,
                mPositionHandle,
                2,
                STRIDE
        );

        mVertexArray.setVertexAttribPointer(
                2 * 1,
                mSpeedHandle,
                4,
                STRIDE
        );


        mVertexArray.setVertexAttribPointer(
                2 * 3,
                mTimeHandle,
                2,
                STRIDE
        );

        mVertexArray.setVertexAttribPointer(
                2 * 4,
                mRanksHandle,
                4,
                STRIDE
        );

        mVertexArray.setVertexAttribPointer(
                2 * 6,
                mRotationHandle,
                4,
                STRIDE
        );
    }

    @Override
    public void unBindData() {
        if (mVertexArray != null) {
            mVertexArray.disableVertexAttribPointer(mPositionHandle);
            mVertexArray.disableVertexAttribPointer(mSpeedHandle);
            mVertexArray.disableVertexAttribPointer(mTimeHandle);
            mVertexArray.disableVertexAttribPointer(mRanksHandle);
            mVertexArray.disableVertexAttribPointer(mRotationHandle);
        }

    }

    public int getIndex() {
        return this.index;
    }

    public int getMaxParticles() {
        return this.maxParticles;
    }

    /**
     * No range check here; see addParticle.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Only the counters are cleared. Old records stay in data but are not drawn, since the draw
     * count is 0.
     */
    public void reset() {
        current_particle_count = 0;
        index = 0;
        particleCount.set(0);
    }

    public int getParticleCount() {
        return particleCount.get();
    }
}
