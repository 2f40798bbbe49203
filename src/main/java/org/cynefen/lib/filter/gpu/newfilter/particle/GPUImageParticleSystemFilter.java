/*
 * Draws textured point particles from one emitter whose origin, direction, spread, speed, colour
 * and size come from a numbered preset. setType fills the preset fields, swaps the shader program
 * and reloads the texture. initParticleShooter then pushes those fields into the shooter, and
 * every public setter ends by calling it so the change reaches newly emitted particles. onInit
 * creates the particle buffer once and applies the preset. onBlendParticle runs each frame: it
 * emits bursts on a frame counter, then draws the buffer with the inherited view-projection
 * matrix.
 */
package org.cynefen.lib.filter.gpu.newfilter.particle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import org.cynefen.lib.filter.gpu.newfilter.particle.objects.ParticleShooter;
import org.cynefen.lib.filter.gpu.newfilter.particle.objects.ParticleSystem;
import org.cynefen.lib.filter.gpu.newfilter.particle.programs.ParticleShaderProgram;
import org.cynefen.lib.filter.gpu.newfilter.particle.util.Geometry;
import org.cynefen.lib.filter.gpu.newfilter.particle.util.TextureHelper;

public class GPUImageParticleSystemFilter extends GPUImageAbstractParticleSystemFilter {

    /**
     * Emitter defaults. setType resets several of these on each preset change, so values set
     * earlier through the setters are lost at that point.
     */
    private float angleVarianceInDegrees = 360.0f;
    /**
     * Per-channel colour spread handed to the shooter's setColorDiff; setType restores 255 on
     * every channel before a preset narrows it.
     */
    private float diffColorB = 255;
    private float diffColorG = 255;
    private float diffColorR = 255;
    private float diffPointSize = 50;
    private float diffX = 0;
    private float diffY = 0;
    private float diffZ = 0;
    /**
     * Set once the point scale has been applied, so sizes and speed are scaled by mPointScale only
     * on the first setType after construction.
     */
    private boolean isAdjustPointSize = false;
    private ParticleShaderProgram particleProgram;
    private ParticleShooter particleShooter;
    private ParticleSystem particleSystem;
    private Geometry.Vector mDirection = new Geometry.Vector(0, 0.5f, 0);
    private float mPointScale = 1.0f;
    private float mPointSize = 160;
    private int mTexureColor = Color.rgb(255, 50, 5);

    private int mType = 0;

    private float speedVariance = 2.0f;
    private Geometry.Point startPoint = new Geometry.Point(0, 0, 0);
    /**
     * GL texture name, or -1 when none is loaded; every path that loads a new texture deletes the
     * old one first.
     */
    private int texture = -1;
    /**
     * Drawable resource id that setType reloads on each preset change; setTexture does not change
     * it.
     */
    private int textureResId = 0;

    public GPUImageParticleSystemFilter(Context context, int type, int resId) {
        super(context);
        mType = type;
        textureResId = resId;
        isAdjustPointSize = false;
    }

    @Override
    public void onInit() {
        super.onInit();

        // Buffer capacity is 20 for presets 1 and 6, which emit larger bursts, and 6 for the rest.
        // It is fixed once the buffer exists, so a later setType to 1 or 6 keeps the old capacity.
        int maxParticleCount = 6;
        if ((mType == 1) || (mType == 6)) {
            maxParticleCount = 20;
        }
        if (null == particleSystem) {
            particleSystem = new ParticleSystem(maxParticleCount);
            globalStartTime = System.nanoTime();
        }

        // Covers a buffer that already exists while the start time is still -1.
        if (globalStartTime == -1) {
            globalStartTime = System.nanoTime();
        }
        // On the first call particleProgram is null, so setType always applies the preset here;
        // later calls with an unchanged type and a live program return at once.
        setType(mType);
    }

    /**
     * Builds the shooter from the current fields on first use, otherwise pushes each field into
     * the existing one, so callers only need to update fields and call this.
     */
    private void initParticleShooter() {
        if (particleShooter == null) {
            particleShooter = new ParticleShooter(startPoint, mDirection, mTexureColor, angleVarianceInDegrees, speedVariance, mPointSize);
        } else {
            particleShooter.setPointSize(mPointSize);
            particleShooter.setPosition(startPoint);
            particleShooter.setDirection(mDirection);
            particleShooter.setTextureColor(mTexureColor);
            particleShooter.setAngleVariance(angleVarianceInDegrees);
            particleShooter.setSpeedVariance(speedVariance);
        }
        // Spread values are applied on both paths because the constructor takes no spread
        // arguments.
        particleShooter.setPointSizeDiff(diffPointSize);
        particleShooter.setPositionDiff(diffX, diffY, diffZ);
        particleShooter.setColorDiff(diffColorR, diffColorG, diffColorB);
        particleShooter.setPointSizeDiff(diffPointSize);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    @Override
    public void onDestroy() {
        // Frees GL objects, which needs the filter's GL context to be current; resetting both
        // markers lets a later onBlendParticle rebuild the program and texture through onInit and
        // setType.
        if (texture != -1) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            texture = -1;
        }
        if (particleProgram != null) {
            particleProgram.onDestroy();
            particleProgram = null;
        }
    }

    @Override
    public void onBlendParticle(float currentTime) {
        // The shooter is built first from the current fields; if onInit then runs, setType pushes
        // the preset into it again.
        if (particleShooter == null) {
            initParticleShooter();
        }
        if ((particleSystem == null) || (particleProgram == null)) {
            onInit();
        }
        // Initial burst is 5 particles for preset 1, 10 for preset 6 and 2 for the others, emitted
        // only while isFirstTime is set.
        int count = 2;
        if (isFirstTime) {
            isFirstTime = false;
            if (mType == 1) {
                count = 5;
            } else if (mType == 6) {
                count = 10;
            }
            particleShooter.addParticles(particleSystem, currentTime, count);
        }
        // showCnt counts frames and resets only after exceeding its threshold: presets 1 and 6 add
        // 3 particles every 21st frame, preset 3 adds 3 every 31st, and the rest add 1 every 21st.
        showCnt++;
        if ((mType == 1) || (mType == 6)) {
            if (showCnt > 20) {
                showCnt = 0;
                particleShooter.addParticles(particleSystem, currentTime, 3);
            }
        } else if (mType == 3) {
            if (showCnt > 30) {
                showCnt = 0;
                particleShooter.addParticles(particleSystem, currentTime, 3);
            }
        } else {
            if (showCnt > 20) {
                showCnt = 0;
                particleShooter.addParticles(particleSystem, currentTime, 1);
            }
        }
        // use the stored clock once a start time has been set
        float offsetTime = currentTime;
        // Dividing by 1000 turns curTimeMs into seconds, e.g. 2500 becomes 2.5f.
        if (startTimeMs >= 0) {
            offsetTime = curTimeMs / 1000.0f;
        }
        // The program must be in use before its uniforms are set; the buffer's attributes are
        // bound to this program, drawn, then unbound again.
        particleProgram.useProgram();
        particleProgram.setUniforms(viewProjectionMatrix, offsetTime, texture);
        particleSystem.bindData(particleProgram);
        particleSystem.draw();
        particleSystem.unBindData(particleProgram);
    }

    /**
     * Changes the base size of newly emitted particles; mPointScale is not applied here.
     */
    public void setPointSize(float pointSize) {
        mPointSize = pointSize;
        initParticleShooter();
    }

    public float getPointSize() {
        return mPointSize;
    }

    /**
     * Returns early only when a program exists and the type is unchanged, so the first call always
     * runs.
     */
    public void setType(final int type) {
        boolean isChanged = (particleProgram == null) || (mType != type);
        if (!isChanged) {
            return;
        }
        mType = type;
        // Geometry, spread and colour spread are reset before each preset. Point size and its
        // spread are set only by presets 1 and 6, and the texture colour only by presets 2 to 4,
        // so otherwise they keep their earlier values.
        startPoint = new Geometry.Point(0, 0, 0);
        mDirection = new Geometry.Vector(0, 0.5f, 0);
        angleVarianceInDegrees = 360.0f;
        speedVariance = 2.0f;

        if (particleProgram != null) {
            particleProgram.onDestroy();
            particleProgram = null;
        }
        diffColorR = 255;
        diffColorG = 255;
        diffColorB = 255;

        diffX = 2;
        diffY = 2;
        diffZ = 2;
        // Preset 1 emits from y = 2 downward with 5 degrees of spread and a horizontal position
        // spread of 3. Preset 2 emits from y = -2 upward in red. Preset 3 emits rightward from x =
        // -2 with vertical spread. Preset 4 emits from (2.1, 2.1) leftward with no angle spread.
        if (type == 1) {
            mPointSize = 35;
            diffPointSize = 15;

            diffX = 3;
            diffY = 0;
            diffZ = 0;
            particleProgram = ParticleShaderProgram.getInstance(getContext(), 0);
            startPoint = new Geometry.Point(0, 2, 0);
            mDirection = new Geometry.Vector(0, -0.5f, 0);
            angleVarianceInDegrees = 5;
        } else if (type == 2) {
            diffX = 3;
            diffY = 0;
            diffZ = 0;
            particleProgram = ParticleShaderProgram.getInstance(getContext(), 0);
            startPoint = new Geometry.Point(0, -2, 0);
            mDirection = new Geometry.Vector(0, 0.5f, 0);
            angleVarianceInDegrees = 5;
            mTexureColor = Color.rgb(220, 20, 5);
            diffColorR = 30;
            diffColorG = 0;
            diffColorB = 0;
        } else if (type == 3) {
            diffX = 0;
            diffY = 1;
            diffZ = 0;

            particleProgram = ParticleShaderProgram.getInstance(getContext(), 0);
            startPoint = new Geometry.Point(-2, 1.5f, 0);
            mDirection = new Geometry.Vector(0.5f, 0, 0);
            angleVarianceInDegrees = 5;

            mTexureColor = Color.rgb(220, 20, 5);
            diffColorR = 30;
            diffColorG = 0;
            diffColorB = 0;
        } else if (type == 4) {
            particleProgram = ParticleShaderProgram.getInstance(getContext(), 0);
            startPoint = new Geometry.Point(2.1f, 2.1f, 0);
            mDirection = new Geometry.Vector(-0.5f, -0.08f, 0);
            angleVarianceInDegrees = 0;

            mTexureColor = Color.rgb(0, 50, 180);
            diffColorR = 0;
            diffColorG = 80;
            diffColorB = 140;
        } else if (type == 5) {
            particleProgram = ParticleShaderProgram.getInstance(getContext(), 0);
        } else if (type == 6) {
            mPointSize = 35;
            diffPointSize = 15;
            speedVariance = 0.6f;
            particleProgram = ParticleShaderProgram.getInstance(getContext(), 0);
        } else {
            particleProgram = ParticleShaderProgram.getInstance(getContext(), 0);
        }
        // The texture is reloaded from textureResId on every preset change, so a texture set
        // through setTexture is replaced here.
        if (texture != -1) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            texture = -1;
        }
        texture = TextureHelper.loadTexture(getContext(), textureResId);

        // Example: with mPointScale 2 and preset 1, point size 35 becomes 70, spread 15 becomes 30
        // and speed variance 2 becomes 4. Later presets reset speed variance to its unscaled value
        // and are not scaled again.
        if (!isAdjustPointSize) {
            isAdjustPointSize = true;
            mPointSize = mPointSize * mPointScale;
            speedVariance = speedVariance * mPointScale;
            diffPointSize = diffPointSize * mPointScale;
        }
        initParticleShooter();
    }

    /**
     * Integer coordinates only; the point is replaced and pushed to the shooter, but the next
     * setType resets it.
     */
    public void setStartPoint(int x, int y, int z) {
        startPoint = new Geometry.Point(x, y, z);
        initParticleShooter();
    }

    public void setDirection(int x, int y, int z) {
        mDirection = new Geometry.Vector(x, y, z);
        initParticleShooter();
    }

    public void setTexureColor(int texureColor) {
        mTexureColor = texureColor;
        initParticleShooter();
    }

    public void setAngleVarianceInDegrees(float _angle) {
        angleVarianceInDegrees = _angle;
        initParticleShooter();
    }

    public void setSpeedVariance(float _speed) {
        speedVariance = _speed;
        initParticleShooter();
    }

    public void setDiffPosition(float x, float y, float z) {
        diffX = x;
        diffY = y;
        diffZ = z;
        initParticleShooter();
    }

    public void setDiffColor(float r, float g, float b) {
        diffColorR = r;
        diffColorG = g;
        diffColorB = b;
        initParticleShooter();
    }

    public void setDiffPointSize(float maxSize) {
        diffPointSize = maxSize;
        initParticleShooter();
    }

    /**
     * Deletes the old GL texture before loading; textureResId is untouched, so the next setType
     * reverts to the constructor's resource.
     */
    public void setTexture(int resId) {
        if (texture != -1) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            texture = -1;
        }
        texture = TextureHelper.loadTexture(getContext(), resId);
    }

    /**
     * Same as above but from a bitmap, with recycle passed through to TextureHelper.
     */
    public void setTexture(final Bitmap bitmap, final boolean recycle) {
        if (texture != -1) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            texture = -1;
        }
        texture = TextureHelper.loadTexture(bitmap, recycle);
    }

    /**
     * Only stored: it affects sizes only if set before the first setType, which onInit triggers.
     */
    public void setPointScale(float scale) {
        mPointScale = scale;
    }
}
