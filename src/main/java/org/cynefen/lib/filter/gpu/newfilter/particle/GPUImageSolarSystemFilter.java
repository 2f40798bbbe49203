/*
 * Draws particles held in a SolarSystem buffer with a SolarProgram shader and passes the output
 * size to the buffer on each resize. The buffer is filled to capacity on the first frame and
 * topped up by eight particles every 81st frame. Each batch receives the number of texture
 * particles the program reports.
 */
package org.cynefen.lib.filter.gpu.newfilter.particle;

import android.content.Context;
import android.util.Log;

import org.cynefen.lib.filter.gpu.newfilter.particle.objects.AbstractParticleSystem;
import org.cynefen.lib.filter.gpu.newfilter.particle.objects.SolarSystem;
import org.cynefen.lib.filter.gpu.newfilter.particle.programs.SolarProgram;

public class GPUImageSolarSystemFilter extends GPUImageAbstractParticleSystemFilter {

	private static final int DEFAULT_PARTICLE_COUNT = 40;

	private final AbstractParticleSystem mSystem;

	private SolarProgram mProgram;

	private final int mMaxCount;

	public GPUImageSolarSystemFilter(Context context) {
		this(context, DEFAULT_PARTICLE_COUNT);
	}

	public GPUImageSolarSystemFilter(Context context, int maxParticles) {
		super(context);
		mMaxCount = maxParticles;
		mSystem = new SolarSystem(maxParticles);
	}

	@Override
	public void onInit() {
		super.onInit();
		if (null == mProgram) {
			mProgram = new SolarProgram(getContext());

			if (globalStartTime == -1) {
				globalStartTime = System.nanoTime();
			}
		}
	}

	@Override
	public void onOutputSizeChanged(int width, int height) {
		super.onOutputSizeChanged(width, height);
		// Forwards every new output size to the particle buffer.
		mSystem.setSize(width, height);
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
		// Falls back to creating the program here when onInit has not run or after onDestroy, and
		// logs the case.
		if (null == mProgram) {
			mProgram = new SolarProgram(getContext());
			Log.i("SolarSystem", "onBlendParticle: program is null, why?");
		}
		if (isFirstTime) {
			isFirstTime = false;
			// The first batch requests the full capacity, e.g. 40 with the one-argument
			// constructor.
			int count = mMaxCount;
			mSystem.addParticles(count, currentTime, mProgram.getTextureParticleLength());
		}

		showCnt++;
		// The counter resets only after exceeding 80, so the eight-particle refill comes every
		// 81st frame.
		if (showCnt > 80) {
			showCnt = 0;
			int count = 8;
			mSystem.addParticles(count, currentTime, mProgram.getTextureParticleLength());
		}

		// use the stored clock once a start time has been set
		float offsetTime = currentTime;
		if (startTimeMs >= 0) {
			offsetTime = curTimeMs / 1000.0f;
		}

		mProgram.useProgram();
		mProgram.setUniforms(viewProjectionMatrix, offsetTime);
		// Binding takes the program's attribute locations rather than the program object.
		mSystem.bindData(mProgram.getLocations());
		mSystem.draw();
		mSystem.unBindData(mProgram.getLocations());
	}

}
