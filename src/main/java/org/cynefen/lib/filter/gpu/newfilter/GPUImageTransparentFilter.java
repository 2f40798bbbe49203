/*
 * Draws a second image over a first one, each zoomed about its centre by its own factor, and
 * blends the second in by its alpha times a percentage. Locations are looked up in onInit and
 * stored values re-sent in onInitialized.
 */
package org.cynefen.lib.filter.gpu.newfilter;

import android.opengl.GLES20;

import org.galmerix.lib.filter.gpu.father.GPUImageTwoInputFilter;

public class GPUImageTransparentFilter extends GPUImageTwoInputFilter {
    /**
     * Coordinates map as ((s-1)*0.5 + c)/s, so s = 2 sends 0..1 to 0.25..0.75. Where the second
     * image's point falls outside it, the first image shows, or black if that point is outside
     * too. Inside, the mix weight is overlay alpha times transPercent, output alpha is 1, and
     * overlay pixels with zero alpha leave the base unchanged.
     */
    public static final String Transparent_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n varying highp vec2 textureCoordinate2;\n uniform sampler2D inputImageTexture;\n uniform sampler2D inputImageTexture2;\n uniform mediump float mscale;\n uniform mediump float mscale2;\n uniform lowp float transPercent;\n void main()\n {\n     highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);     highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);     pt1.x = ((mscale - 1.0)*0.5 + pt1.x)/mscale;      pt1.y = ((mscale - 1.0)*0.5 + pt1.y)/mscale;      pt2.x = ((mscale2 - 1.0)*0.5 + pt2.x)/mscale2;      pt2.y = ((mscale2 - 1.0)*0.5 + pt2.y)/mscale2;      lowp vec4 overlay = vec4(0.0,0.0,0.0,1.0);      lowp vec4 base = vec4(0.0,0.0,0.0,1.0);      if(pt2.x>1.0 || pt2.y>1.0 || pt2.x<0.0 || pt2.y<0.0){           if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){                 gl_FragColor = texture2D(inputImageTexture, pt1);           }else{               gl_FragColor = base;           }     }else{           if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){                 base = texture2D(inputImageTexture, pt1);           }           overlay = texture2D(inputImageTexture2, pt2);            if(overlay.a>0.0){               gl_FragColor = vec4(mix(base.rgb,overlay.rgb,overlay.a*transPercent),1.0);           }else{               gl_FragColor = base;           }     } }";

    private float scale = 1;
    private float scale2 = 1;
    /**
     * 0 keeps only the base image, and 1 applies the overlay at its full alpha.
     */
    private float transPercent = 0.0f;
    private int scaleLocation;
    private int scale2Location;
    private int transPercentLocation;

    @Override
    public void onInit() {
        super.onInit();
        transPercentLocation = GLES20.glGetUniformLocation(getProgram(), "transPercent");
        scaleLocation = GLES20.glGetUniformLocation(getProgram(), "mscale");
        scale2Location = GLES20.glGetUniformLocation(getProgram(), "mscale2");
    }


    @Override
    public void onInitialized() {
        super.onInitialized();
        // Re-sends values that were set before the uniform locations existed.
        setTransPercent(transPercent);
        setScale(scale, scale2);
    }

    public GPUImageTransparentFilter() {
        super(Transparent_FRAGMENT_SHADER);
    }

    public void setTransPercent(float transPercent) {
        this.transPercent = transPercent;
        setFloat(transPercentLocation, transPercent);
    }

    public void setScale(float rate, float rate2) {
        // A factor above 1 zooms in and one below 1 zooms out, both about the centre; 1 leaves the
        // image unchanged.
        this.scale = rate;
        this.scale2 = rate2;
        setFloat(scaleLocation, scale);
        setFloat(scale2Location, scale2);
    }
}
