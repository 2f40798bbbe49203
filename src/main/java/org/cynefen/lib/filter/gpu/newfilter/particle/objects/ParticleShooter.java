/*
 * Builds particles with random spread around one emitter's settings and passes each one to a
 * particle system. The constructor and setters store the base position, direction, colour, size
 * and variances. The position, colour and size diffs start at zero, so particles match the base
 * values on those until the diffs are set. Each addParticles call reads the current settings and,
 * for every particle, turns and scales the direction, jitters position, colour and size, and adds
 * the particle with the given time.
 */
package org.cynefen.lib.filter.gpu.newfilter.particle.objects;

import android.graphics.Color;
import android.opengl.Matrix;

import java.util.Random;

import org.cynefen.lib.filter.gpu.newfilter.particle.util.Geometry;

/**
 * Emits particles from a point in a direction. Each particle's direction is turned by up to the
 * angle variance and scaled by up to the speed variance; its position, colour and size spread by
 * the diffs around the shooter's values.
 */
public class ParticleShooter {
    private Geometry.Point position;
    private Geometry.Vector direction;
    private int color;
    private float angleVariance;
    private float speedVariance;
    private float pointSize;
    private float pointSizeDiff;
    private final float[] positionDiff = new float[3];
    private final float[] colorDiff = new float[3];

    private final Random random = new Random();
    /**
     * Scratch arrays reused for every particle and every call, so overlapping calls on one shooter
     * would share them.
     */
    private final float[] rotationMatrix = new float[16];
    private final float[] directionVector = new float[4];
    private final float[] resultVector = new float[4];

    public ParticleShooter(Geometry.Point position, Geometry.Vector direction, int color,
                           float angleVarianceInDegrees, float speedVariance, float pointSize) {
        this.position = position;
        this.direction = direction;
        this.color = color;
        this.angleVariance = angleVarianceInDegrees;
        this.speedVariance = speedVariance;
        this.pointSize = pointSize;
    }

    public void setPosition(Geometry.Point position) {
        this.position = position;
    }

    public void setDirection(Geometry.Vector direction) {
        this.direction = direction;
    }

    public void setTextureColor(int color) {
        this.color = color;
    }

    public void setAngleVariance(float angleVarianceInDegrees) {
        this.angleVariance = angleVarianceInDegrees;
    }

    public void setSpeedVariance(float speedVariance) {
        this.speedVariance = speedVariance;
    }

    public void setPointSize(float pointSize) {
        this.pointSize = pointSize;
    }

    public void setPointSizeDiff(float pointSizeDiff) {
        this.pointSizeDiff = pointSizeDiff;
    }

    /** Positions spread uniformly over ±diff/2 on each axis. */
    public void setPositionDiff(float x, float y, float z) {
        positionDiff[0] = x;
        positionDiff[1] = y;
        positionDiff[2] = z;
    }

    /** Colour channels (0..255) spread by up to the diff, kept within 0..255. */
    public void setColorDiff(float r, float g, float b) {
        colorDiff[0] = r;
        colorDiff[1] = g;
        colorDiff[2] = b;
    }

    public void addParticles(ParticleSystem particleSystem, float currentTime, int count) {
        // The fourth component stays 0 from creation, so the product with the rotation matrix
        // treats the vector as a direction.
        directionVector[0] = direction.x;
        directionVector[1] = direction.y;
        directionVector[2] = direction.z;
        for (int i = 0; i < count; i++) {
            // Each Euler angle, in degrees, falls within ±variance/2: a variance of 30 turns each
            // axis by up to 15°.
            Matrix.setRotateEulerM(rotationMatrix, 0,
                    (random.nextFloat() - 0.5f) * angleVariance,
                    (random.nextFloat() - 0.5f) * angleVariance,
                    (random.nextFloat() - 0.5f) * angleVariance);
            Matrix.multiplyMV(resultVector, 0, rotationMatrix, 0, directionVector, 0);
            // The factor only raises speed: a variance of 0.5 gives a factor from 1 up to just
            // under 1.5.
            float speedAdjustment = 1f + random.nextFloat() * speedVariance;
            Geometry.Vector thisDirection = new Geometry.Vector(
                    resultVector[0] * speedAdjustment,
                    resultVector[1] * speedAdjustment,
                    resultVector[2] * speedAdjustment);
            Geometry.Point thisPosition = new Geometry.Point(
                    position.x + (random.nextFloat() - 0.5f) * positionDiff[0],
                    position.y + (random.nextFloat() - 0.5f) * positionDiff[1],
                    position.z + (random.nextFloat() - 0.5f) * positionDiff[2]);
            int thisColor = Color.rgb(
                    spread(Color.red(color), colorDiff[0]),
                    spread(Color.green(color), colorDiff[1]),
                    spread(Color.blue(color), colorDiff[2]));
            // Size is never below 1: size 2 with a diff of 4 draws from 0 to 4, and the lower part
            // is raised to 1.
            float thisSize = Math.max(1f, pointSize + (random.nextFloat() - 0.5f) * pointSizeDiff);
            particleSystem.addParticle(thisPosition, thisColor, thisDirection, currentTime, thisSize);
        }
    }

    private int spread(int channel, float diff) {
        // A zero or negative diff skips the random draw and leaves the channel unchanged.
        if (diff <= 0) {
            return channel;
        }
        // The cast truncates toward zero, so the offset stays within ±diff/2: a diff of 40 on 250
        // gives 230 to 269, which is then clamped to 255.
        int value = channel + (int) ((random.nextFloat() - 0.5f) * diff);
        return Math.max(0, Math.min(255, value));
    }
}
