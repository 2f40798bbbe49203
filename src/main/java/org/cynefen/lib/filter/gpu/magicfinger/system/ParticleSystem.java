/*
 * Contract for a GL point-particle renderer: add particles, select the program, set time and
 * texture, bind attributes, draw and release.
 */
package org.cynefen.lib.filter.gpu.magicfinger.system;

public interface ParticleSystem {
    boolean useProgram();
    void addParticles(float currentX,float currentY, float lastX,float lastY,float x);
    void draw();
    void onDestroy();
    void setUniform(float curTime);
    void bindData();
    void unBindData();

}
