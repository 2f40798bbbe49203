/*
 * Inverts colours on the GPU, either across the whole frame or, in the three-band layout, only in
 * the outer thirds, which also sample the middle third. Fields mirror three shader uniforms:
 * onInit looks up their locations and pushes the stored type, the invert flag and a fixed mix of
 * 1.0. When auto cycling is on, each draw advances a frame counter that toggles the invert flag
 * periodically, switching the inversion on and off over time.
 */
package org.cynefen.lib.filter.gpu.newfilter;

import android.opengl.GLES20;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageReverseFilter extends GPUImageFilter {
    /**
     * Types below 0.5 blend the inverted colour into the original by alpha times mixturePercent,
     * so with alpha 1 and a mix of 1.0 the result is fully inverted; other types split x into
     * thirds, where x 0.1 samples 0.43 and x 0.8 samples 0.47, inverting only those outer bands.
     */
    public static final String REVERSE_FRAGMENT_SHADER = ""
        + "#ifdef GL_FRAGMENT_PRECISION_HIGH \n"
        + "   precision highp float;\n"
        + "#else \n"
        + "   precision mediump float;\n"
        + "#endif \n"
        + " varying vec2 textureCoordinate;\n"
        + " uniform sampler2D inputImageTexture;\n"
        + " uniform float reverseType;\n"
        + " uniform float isReverse;\n"
        + " uniform float mixturePercent;\n"
        + " void main()\n"
        + " {\n"
        + "   if(reverseType<0.5){"
        + "       vec4 base = texture2D(inputImageTexture, textureCoordinate.xy);"
        + "       if(isReverse > 0.5){"
        + "           vec4 newColor = vec4(1.0 - base.r, 1.0 - base.g, 1.0 - base.b ,base.a);"
        + "           gl_FragColor = vec4(mix(base.rgb,newColor.rgb,base.a*mixturePercent),base.a);"
        + "       }else{"
        + "           gl_FragColor = base;"
        + "       }"
        + "   }else{"
        + "       vec2 texture = textureCoordinate.xy;"
        + "       vec4 base = vec4(1.0);"
        + "       if (texture.x < 0.33){"
        + "           texture.x = texture.x + 0.33;"
        + "           base = texture2D(inputImageTexture, texture.xy);"
        + "           if(isReverse > 0.5)"
        + "              base = vec4(1.0 - base.r, 1.0 - base.g, 1.0 - base.b ,base.a);"
        + "       }else if (texture.x >0.66){"
        + "           texture.x = texture.x - 0.33;"
        + "           base = texture2D(inputImageTexture, texture.xy);"
        + "           if(isReverse > 0.5)"
        + "              base = vec4(1.0 - base.r, 1.0 - base.g, 1.0 - base.b ,base.a);"
        + "       }else{"
        + "           base = texture2D(inputImageTexture, textureCoordinate.xy);"
        + "       }"
        + "       gl_FragColor = base;"
        + "   }"
        + " }";
    boolean isAutoCycle = false;
    boolean isReverse = true;
    boolean isSaveMode = false;
    int reverseCnt=0;
    int reverseType=0;
    int reverseTypeUniform = 0;
    int reverseUniform = 0;


    public GPUImageReverseFilter() {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nuniform mat4 transformMatrix;\n\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                REVERSE_FRAGMENT_SHADER);
    }

    public void setAutoCycle(boolean auto){
        isAutoCycle = auto;
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Runs before every draw, so with auto cycling one counter step is taken per rendered
        // frame.
        if(isAutoCycle){
            cycleReverse();
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        reverseTypeUniform = GLES20.glGetUniformLocation(getProgram(), "reverseType");
        setReverseType(reverseType);
        reverseUniform = GLES20.glGetUniformLocation(getProgram(), "isReverse");
        setReverse(isReverse);
        setFloat(GLES20.glGetUniformLocation(getProgram(), "mixturePercent"), 1.0f);
    }

    public void setSaveMode(boolean isSave) {
        isSaveMode = isSave;
    }

    public void cycleReverse(){
        reverseCnt++;
        float fc = 1.0f;
        if(isSaveMode){
            fc = 2.0f;
        }
        // The counter must exceed 12, or 24 in save mode, so the flag flips on every 13th call, or
        // every 25th, and the count restarts from zero.
        if(reverseCnt>fc*12){
            reverseCnt  =0;
            setReverse(!isReverse);
        }
    }

    public void setReverse(boolean b) {
        isReverse = b;
        // Booleans and the int type are sent as floats, which the shader tests against 0.5.
        setFloat(reverseUniform, isReverse?1.0f:0.0f);
    }

    public void setReverseType(int type) {
        reverseType = type;
        setFloat(reverseTypeUniform, 1.0f*reverseType);
    }
}
