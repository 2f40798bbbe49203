/*
 * Zooms the input image about its center by the factor mscale and adds a red, green and blue
 * ghosting effect whose strength grows with the zoom. zoomScale holds the factor. setZoomScale
 * pushes it to the shader, and onInit pushes it again once the program exists. With auto cycle on,
 * each frame's onDrawArraysPre calls cycleScale, which steps the factor back and forth between
 * about 1 and 2 and writes the uniform directly.
 */
package org.cynefen.lib.filter.gpu.newfilter;

import android.opengl.GLES20;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageZoomFilter2 extends GPUImageFilter {

    /**
     * Direction of the auto cycle: true while zoomScale rises toward 2, false while it falls back
     * toward 1.
     */
    boolean isAdd = true;
    boolean isAutoCycle = false;
    /**
     * When true, halves the auto-cycle step from 0.1 to 0.05 per frame.
     */
    boolean isSaveMode = false;
    /**
     * Zoom factor: 1 shows the whole image, and 2 shows the central half in each axis.
     */
    float zoomScale = 1f;
    int zoomType = 0;
    int zoomTypeUniform = 0;
    int zoomUniform = 0;

    public GPUImageZoomFilter2(){
        // The vertex stage multiplies each position by transformMatrix and passes the texture
        // coordinate through unchanged; all zoom work is done in ZOOM_FRAG_SHADER.
        super("attribute vec4 position;\n"
                + "attribute vec4 inputTextureCoordinate;\n"
                + " \n"
                + "uniform mat4 transformMatrix;\n"
                + "\n"
                + "varying vec2 textureCoordinate;\n"
                + " \n"
                + "void main()\n"
                + "{\n"
                + "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n"
                + "    textureCoordinate = inputTextureCoordinate.xy;\n"
                + "}", ZOOM_FRAG_SHADER);
    }

    public void setAutoCycle(boolean autoCycle) { isAutoCycle = autoCycle; }

    @Override
    public void onDrawArraysPre(){
        super.onDrawArraysPre();
        if(isAutoCycle)
            cycleScale();
    }

    @Override
    public void onInit(){
        // Uniform locations are read from the program returned by getProgram, so they are looked
        // up only after super.onInit.
        super.onInit();
        zoomUniform = GLES20.glGetUniformLocation(getProgram(), "mscale");
        // Sends the stored factor again, so a value set before initialization still reaches the
        // shader.
        setZoomScale(zoomScale);
        zoomTypeUniform = GLES20.glGetUniformLocation(getProgram(), "scaleType");
        setZoomType(zoomType);
    }

    public void setZoomScale(float aScale){
        zoomScale = aScale;
        setFloat(zoomUniform, zoomScale);
    }

    public void setSaveMode(boolean saveMode) { isSaveMode = saveMode; }

    public void setZoomType(int aType){
    }

    public void cycleScale(){
        // Example: in normal mode, rising from 1, the factor goes 1.1, 1.2 and so on. Once it
        // passes 2.05, at about 2.1, it is clamped to 2 and turns down. Falling, once it drops
        // below 1 it restarts at 1.15 and rises again.
        final float off = isSaveMode? 0.5f : 1f;
        // A factor set below 1 is raised to 1, so the cycle starts from no zoom.
        if(zoomScale < 1f) zoomScale = 1f;
        if(isAdd){
            zoomScale += (double)off * 0.1;
            if(zoomScale > 2.05){
                zoomScale = 2f;
                isAdd = false;
            }
        }else{
            zoomScale -= (double)off * 0.1;
            if(zoomScale < 1f){
                zoomScale = 1.15f;
                isAdd = true;
            }
        }
        // Writes straight to the program currently in use, so it depends on running inside the
        // draw pass, as it does when called from onDrawArraysPre.
        GLES20.glUniform1f(zoomUniform, zoomScale);
    }

    /**
     * Maps each coordinate u to ((mscale-1)/2 + u)/mscale, so at mscale 2 the range 0..1 samples
     * 0.25..0.75. Three copies shifted by 0.02 are then screen-blended in, one per channel.
     * Because the blended alpha is always 1, each has weight 0.6*(mscale-1): none at 1 and 0.6 at
     * 2.
     */
    public static final String ZOOM_FRAG_SHADER =
            "#ifdef GL_FRAGMENT_PRECISION_HIGH \n"
            +"   precision highp float;\n"
            + "#else \n"
            +"   precision mediump float;\n"
            + "#endif \n"

            + "varying vec2 textureCoordinate;"

            +"uniform sampler2D inputImageTexture;"
            +"uniform float scaleType;"

            +"uniform float mscale;"

            +"const vec4 whiteColor = vec4(1.0,1.0,1.0,1.0);"
            +"void main(){"
            +"        float x = ((mscale - 1.0)*0.5 + textureCoordinate.x)/mscale;\n"
            +"        float y = ((mscale - 1.0)*0.5 + textureCoordinate.y)/mscale;\n"

            +"           vec4 textureColor = texture2D(inputImageTexture, vec2(x,y));\n"

            +"           vec4 textureColorR = texture2D(inputImageTexture, vec2(x*0.98+0.02,y*0.98));\n"

            +"           vec4 textureColorG = texture2D(inputImageTexture, vec2(x*0.98,y*0.98+0.02));\n"

            +"           vec4 textureColorB = texture2D(inputImageTexture, vec2(x*0.98+0.02,y*0.98+0.02));\n"


            +"           vec4 textureColor1 = whiteColor - ((whiteColor - vec4(textureColorR.r, 0.0, 0.0, 1.0)) * (whiteColor - textureColor));\n"

            +"           vec4 fragColor1 = vec4(mix(textureColor.rgb, textureColor1.rgb, textureColor1.a* 0.6 * (mscale - 1.0)), textureColor.a);\n"

            +"           textureColor1 = whiteColor - ((whiteColor - vec4(0.0, textureColorG.g, 0.0, 1.0)) * (whiteColor - fragColor1));\n"

            +"           fragColor1 = vec4(mix(fragColor1.rgb, textureColor1.rgb, textureColor1.a* 0.6 * (mscale - 1.0)), fragColor1.a);\n"

            +"           textureColor1 = whiteColor - ((whiteColor - vec4(0.0, 0.0, textureColorB.b, 1.0)) * (whiteColor - fragColor1));\n"

            +"           gl_FragColor = vec4(mix(fragColor1.rgb, textureColor1.rgb, textureColor1.a* 0.6 * (mscale - 1.0)), fragColor1.a); }";
}
