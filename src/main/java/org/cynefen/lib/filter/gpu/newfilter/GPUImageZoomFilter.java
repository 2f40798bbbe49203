/*
 * Applies one of three zoom effects to a single texture, chosen by a float uniform: a zoomed copy
 * blended in at half strength, a horizontal ghost blend, or a plain zoom about the centre. The
 * scale and type live in fields, and their setters push them to uniforms. onInit looks up the
 * locations and re-sends the stored values. With auto-cycle on, each draw first steps the scale
 * through an animation that depends on the type, with half-size steps in save mode.
 */
package org.cynefen.lib.filter.gpu.newfilter;

import android.opengl.GLES20;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageZoomFilter extends GPUImageFilter {
    boolean isAdd = true;
    boolean isAutoCycle = false;
    boolean isSaveMode = false;
    /**
     * For types 0 and 2, ((s-1)/2 + u)/s samples a region about the centre scaled by 1/s. With s =
     * 2, u from 0 to 1 reads 0.25 to 0.75. Outside 0–1 the original pixel is kept. Type 1 averages
     * reads 0.05·s to the left and 0.1·s to the right, then mixes that half-and-half with the
     * original.
     */
    public static final String ZOOM_FRAG_SHADER = "#ifdef GL_FRAGMENT_PRECISION_HIGH \n" +
            "   precision highp float;\n" +
            "#else \n" +
            "   precision mediump float;\n" +
            "#endif \n" +
            "varying vec2 textureCoordinate;"+
            "uniform sampler2D inputImageTexture;"+
            "uniform float scaleType;"+
            "uniform float mscale;"+
            "void main(){     if(scaleType<0.5){         float x = ((mscale - 1.0)*0.5 + textureCoordinate.x)/mscale;  " +
            "        float y = ((mscale - 1.0)*0.5 + textureCoordinate.y)/mscale;  " +
            "        vec4 base = texture2D(inputImageTexture, textureCoordinate.xy);" +
            "         if(x>1.0 || y>1.0 || x<0.0 || y<0.0){" +
            "             gl_FragColor = base;" +
            "         }else{" +
            "             vec4 overlay = texture2D(inputImageTexture, vec2(x,y));" +
            "             gl_FragColor = vec4(mix(base.rgb,overlay.rgb,base.a*0.5),base.a);\n" +
            "         }" +
            "     }else if(scaleType<1.5){"+
            "         vec4 base = texture2D(inputImageTexture, textureCoordinate.xy);"+
            "         vec2 newCoor = textureCoordinate.xy;"+
            "         newCoor.x = textureCoordinate.x - 0.05*mscale;"+
            "         vec4 base2 = base;"+
            "         if(newCoor.x>=0.0)base2 = texture2D(inputImageTexture, newCoor.xy);"+
            "         newCoor.x = textureCoordinate.x + 0.1*mscale;"+
            "         vec4 base3 = base;"+
            "         if(newCoor.x<=1.0)base3 = texture2D(inputImageTexture, newCoor.xy);"+
            "         base2 = vec4(mix(base2.rgb,base3.rgb,0.5),base.a);"+
            "         gl_FragColor = vec4(mix(base.rgb,base2.rgb,0.5),base.a);"+
            "     }else{"+
            "        float x = ((mscale - 1.0)*0.5 + textureCoordinate.x)/mscale;\n" +
            "        float y = ((mscale - 1.0)*0.5 + textureCoordinate.y)/mscale;\n" +
            "        if(x>1.0 || y>1.0 || x<0.0 || y<0.0){\n" +
            "            gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "        }else{\n" +
            "            gl_FragColor = texture2D(inputImageTexture, vec2(x,y));\n" +
            "        }"+
            "     } "+
            "}";
    public void setAutoCycle(boolean autoCycle) {
        isAutoCycle = autoCycle;
    }

    /**
     * When auto-cycle is on, the scale advances once per draw, before the draw uses it.
     */
    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        if(isAutoCycle)cycleScale();
    }

    float zoomScale = 1.0f;
    int zoomType = 0;
    int zoomUniform = 0;

    public GPUImageZoomFilter(){
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "uniform mat4 transformMatrix;\n" +
                "\n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", ZOOM_FRAG_SHADER);
    }

    /**
     * Sends the scale and type stored so far once their locations are known.
     */
    @Override
    public void onInit() {
        super.onInit();
        zoomUniform = GLES20.glGetUniformLocation(getProgram(),
                "mscale");
        setZoomScale(zoomScale);
        zoomTypeUniform = GLES20.glGetUniformLocation(getProgram(),
                "scaleType");
        setZoomType(zoomType);
    }

    int zoomTypeUniform=0;
    public void setZoomScale(float scale) {
        zoomScale = scale;
        setFloat(zoomUniform,zoomScale);
    }

    public void setZoomType(int type) {
        zoomType = type;
        // The shader checks the type against 0.5 and 1.5, so 0, 1 and any other value pick the
        // three branches.
        setFloat(zoomTypeUniform, zoomType*1.0f);
    }

    public void setSaveMode(boolean saveMode)
    {
        isSaveMode = saveMode;
    }

    public boolean isSaveMode()
    {
        return isSaveMode;
    }

    /**
     * Save mode halves each step.
     */
    public void cycleScale()
    {
        float speed = 1.0f;
        if(isSaveMode)speed = 0.5f;

        // Type 0 grows by 0.1 per call and returns to 1.0 once it reaches 2.0.
        if(zoomType == 0){
            zoomScale += 0.1*speed;
            if(zoomScale>=2.0f)
            {
                zoomScale = 1.0f;
            }
            setZoomScale(zoomScale);
        }else if(zoomType == 1){
            if(isAdd){
                zoomScale += 0.075*speed;
                if(zoomScale>=1.0f)
                {
                    zoomScale = 1.f;
                    isAdd = false;
                }
            }else{
                zoomScale -= 0.075*speed;
                if(zoomScale<=0.f)
                {
                    zoomScale = 0.f;
                    isAdd = true;
                }
            }

            setZoomScale(zoomScale);
        }else{
            // Types other than 0 and 1 keep the scale at 1 or more and step by 0.12. From 1.0,
            // nine steps reach 2.08, above 2.05, so it is set to 2.0 and reverses. Going down,
            // 1.04 then 0.92 falls below 1.0, so it jumps to 1.15 and rises again. isAdd is shared
            // with type 1, so switching types keeps the current direction.
            if(zoomScale < 1.0f)zoomScale = 1.0f;
            if(isAdd){
                zoomScale += 0.12*speed;
                if(zoomScale>2.05)
                {
                    zoomScale = 2.0f;
                    isAdd = false;
                }
            }else{
                zoomScale -= 0.12*speed;
                if(zoomScale<1.0f)
                {
                    zoomScale = 1.15f;
                    isAdd = true;
                }
            }

            setZoomScale(zoomScale);
        }
    }
}
