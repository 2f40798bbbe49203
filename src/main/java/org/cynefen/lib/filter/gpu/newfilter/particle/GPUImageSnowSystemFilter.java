/*
 * Draws falling particles: white points shot downward from y = 2 with a 90-degree spread, rendered
 * by SnowProgram over a SnowSystem buffer. onInit creates the program once and sets up the
 * shooter. onBlendParticle emits five particles on the first frame and five more every eleventh
 * frame before drawing.
 */
package org.cynefen.lib.filter.gpu.newfilter.particle;

import android.content.Context;
import android.graphics.Color;

import java.util.Random;

import org.cynefen.lib.filter.gpu.newfilter.particle.objects.ParticleShooter;
import org.cynefen.lib.filter.gpu.newfilter.particle.objects.ParticleSystem;
import org.cynefen.lib.filter.gpu.newfilter.particle.objects.SnowSystem;
import org.cynefen.lib.filter.gpu.newfilter.particle.programs.SnowProgram;
import org.cynefen.lib.filter.gpu.newfilter.particle.util.Geometry;

public final class GPUImageSnowSystemFilter extends GPUImageAbstractParticleSystemFilter {

	private static final int DEFAULT_PARTICLE_COUNT = 50;

	private int mCount = DEFAULT_PARTICLE_COUNT;

	/**
	 * Capacity is fixed at construction; onInit and onDestroy do not rebuild it.
	 */
	private final ParticleSystem mSystem;

	private SnowProgram mProgram;

	private ParticleShooter mParticleShooter;

	private Geometry.Point mPosition;

	private float mPointSize = 10.0f;

	private float speedVariance;

	public GPUImageSnowSystemFilter(Context context) {
		this(context, DEFAULT_PARTICLE_COUNT);
	}

	public GPUImageSnowSystemFilter(Context context, int maxParticle) {
		super(context);
		mCount = maxParticle;
		mSystem = new SnowSystem(maxParticle);
	}

	private final Random mRandom = new Random();

	@Override
	public void onInit() {
		super.onInit();
		if (null == mProgram) {
			mProgram = new SnowProgram(getContext());
			if (globalStartTime == -1) {
				globalStartTime = System.nanoTime();
			}

			mPosition = new Geometry.Point(0, 2, 0);
			speedVariance = 1.0f;
			// Random base size of 20 to 34, scaled by output width against 500: base 25 at width
			// 1000 gives 50. If mWidth is still 0 here, the size is 0.
			mPointSize = 20 + mRandom.nextInt(15);
			mPointSize = mPointSize * mWidth / 500.0f;
			initParticleShooter();
		}
	}

	private void initParticleShooter() {
		if (mParticleShooter == null) {
			mParticleShooter = new ParticleShooter(mPosition,
					new Geometry.Vector(0, -0.5f, 0), Color.WHITE, 90,
					speedVariance, mPointSize);
		} else {
			mParticleShooter.setPointSize(mPointSize);
			mParticleShooter.setPosition(mPosition);
			mParticleShooter.setAngleVariance(90);
			mParticleShooter.setSpeedVariance(speedVariance);
		}
		// Position spread is 2 horizontally and 5 vertically, with no colour spread on any
		// channel.
		mParticleShooter.setPositionDiff(2, 5, 0);
		mParticleShooter.setColorDiff(0, 0, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mProgram != null) {
			mProgram.onDestroy();
		}
		mProgram = null;
	}

	@Override
	public void onBlendParticle(float currentTime) {
		// Recreates the program after onDestroy; onInit also rerolls the point size and pushes it
		// into the existing shooter.
		if (null == mProgram) {
			onInit();
		}
		if (isFirstTime) {
			isFirstTime = false;
			if (mParticleShooter == null) {
				initParticleShooter();
			}
			int count = 5;
			mParticleShooter.addParticles(mSystem, currentTime, count);
		}

		showCnt++;
		// The counter resets only after exceeding 10, so each refill comes every 11th frame.
		if (showCnt > 10) {
			showCnt = 0;
			int count = 5;
			mParticleShooter.addParticles(mSystem, currentTime, count);
		}

		// use the stored clock once a start time has been set
		float offsetTime = currentTime;
		if (startTimeMs >= 0) {
			offsetTime = curTimeMs / 1000.0f;
		}

		mProgram.useProgram();
		mProgram.setUniforms(viewProjectionMatrix, offsetTime);
		mSystem.bindData(mProgram);
		mSystem.draw();
		mSystem.unBindData(mProgram);
	}
}
