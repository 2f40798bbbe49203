/*
 * GPU filter with three effects chosen by the ProcType uniform, two of them driven by a progress
 * value named process. Type 0 reveals colour from left to right: pixels with x up to process keep
 * their colour and the rest turn grey using the 0.299/0.587/0.114 luma weights. Type 1 splits the
 * output into four quadrants that each show the central half of the image, and process picks which
 * quadrant is in colour. Any other type ignores process and screens shifted red, green and blue
 * samples over the image. When auto-cycle is on, each onDrawArraysPre call advances process
 * through cycleProcess, which wraps it back to 0.
 */
package org.cynefen.lib.filter.gpu.newfilter;

import android.opengl.GLES20;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageGrayToColorFilter extends GPUImageFilter {


    /**
     * Type 1 shifts each quadrant's coordinate by ±0.25 so every quadrant samples image range 0.25
     * to 0.75. Colour moves with process: low-x low-y for 0 to 0.99, high-x low-y for 0.99 to
     * 1.99, low-x high-y for 1.99 to 2.99, and high-x high-y from 2.99 up. In type 2, coordinates
     * are scaled by 0.98 before adding 0.02 so samples stay within 0..1, and each screened channel
     * is mixed in at 0.6 because its alpha works out to 1.
     */
    public static final String GRAY_TO_COLOR_FRAG_SHADER = "" +
            "#ifdef GL_FRAGMENT_PRECISION_HIGH\n" +
            " precision highp float;\n" +
            "#else\n" +
            " precision mediump float;\n" +
            "#endif\n" +
            " varying highp vec2 textureCoordinate;" +
            " uniform sampler2D inputImageTexture;" +
            " uniform highp float ProcType;" +
            " uniform highp float process;" +
            " void main() {" +
            "     if(ProcType<0.5){" +
            "         highp vec4 base = texture2D(inputImageTexture, textureCoordinate.xy);" +
            "         if(textureCoordinate.x<=process){" +
            "            gl_FragColor = base;" +
            "         }else{" +
            "            highp float cintensity = 0.299*base.r + 0.587*base.g + 0.114*base.b;" +
            "            gl_FragColor = vec4(cintensity,cintensity,cintensity,base.a);" +
            "         }" +
            "     }else if(ProcType<1.5){" +
            "         highp vec2 texture = textureCoordinate.xy;" +
            "         if (texture.x <= 0.5 && texture.y <= 0.5){" +
            "             texture.x = texture.x + 0.25 ;" +
            "             texture.y = texture.y + 0.25 ;" +
            "             highp vec4 base = texture2D(inputImageTexture, texture.xy);" +
            "             if(process>0.99){" +
            "                 highp float cintensity = 0.299*base.r + 0.587*base.g + 0.114*base.b;" +
            "                 gl_FragColor = vec4(cintensity,cintensity,cintensity,base.a);" +
            "             }else{" +
            "                 gl_FragColor = base;" +
            "             }" +
            "         }" +
            "else if (texture.y > 0.5 && texture.x <= 0.5 ){" +
            "             texture.x = texture.x + 0.25 ;" +
            "             texture.y = texture.y - 0.25 ;" +
            "             highp vec4 base = texture2D(inputImageTexture, texture.xy);" +
            "             if(process>2.99 || process<1.99){" +
            "                 highp float cintensity = 0.299*base.r + 0.587*base.g + 0.114*base.b;" +
            "                 gl_FragColor = vec4(cintensity,cintensity,cintensity,base.a);" +
            "             }else{" +
            "                 gl_FragColor = base;" +
            "             }" +
            "         }" +
            "else if (texture.y > 0.5 && texture.x > 0.5){" +
            "             texture.x = texture.x - 0.25 ;" +
            "             texture.y = texture.y - 0.25 ;" +
            "             highp vec4 base = texture2D(inputImageTexture, texture.xy);" +
            "             if(process<2.99){" +
            "                 highp float cintensity = 0.299*base.r + 0.587*base.g + 0.114*base.b;" +
            "                 gl_FragColor = vec4(cintensity,cintensity,cintensity,base.a);" +
            "             }else{" +
            "                 gl_FragColor = base;" +
            "             }" +
            "         }" +
            "else{" +
            "             texture.x = texture.x - 0.25 ;" +
            "             texture.y = texture.y + 0.25 ;" +
            "             highp vec4 base = texture2D(inputImageTexture, texture.xy);" +
            "             if(process>1.99 || process<0.99){" +
            "                 highp float cintensity = 0.299*base.r + 0.587*base.g + 0.114*base.b;" +
            "                 gl_FragColor = vec4(cintensity,cintensity,cintensity,base.a);" +
            "             }else{" +
            "                 gl_FragColor = base;" +
            "             }" +
            "         }" +
            "     }else{" +
            "        vec2 tex1 = vec2(textureCoordinate.x*0.98+0.02,textureCoordinate.y*0.98);\n" +
            "        vec2 tex2 = vec2(textureCoordinate.x*0.98,textureCoordinate.y*0.98+0.02);\n" +
            "        vec2 tex3 = vec2(textureCoordinate.x*0.98+0.02,textureCoordinate.y*0.98+0.02);\n" +
            "        vec4 textureColor = texture2D(inputImageTexture, textureCoordinate.xy);\n" +
            "        vec4 textureColorR = texture2D(inputImageTexture, tex1);\n" +
            "        vec4 textureColorG = texture2D(inputImageTexture, tex2);\n" +
            "        vec4 textureColorB = texture2D(inputImageTexture, tex3);\n" +
            "        vec4 whiteColor = vec4(1.0);\n" +
            "        vec4 textureColor1 = whiteColor - ((whiteColor - vec4(textureColorR.r, 0.0, 0.0, 1.0)) * (whiteColor - textureColor));\n" +
            "        vec4 fragColor1 = vec4(mix(textureColor.rgb, textureColor1.rgb, textureColor1.a* 0.6), textureColor.a);\n" +
            "        vec4 textureColor2 = whiteColor - ((whiteColor - vec4(0.0, textureColorG.g, 0.0, 1.0)) * (whiteColor - fragColor1));\n" +
            "        vec4 fragColor2 = vec4(mix(fragColor1.rgb, textureColor2.rgb, textureColor2.a* 0.6), fragColor1.a);\n" +
            "        vec4 textureColor3 = whiteColor - ((whiteColor - vec4(0.0, 0.0, textureColorB.b, 1.0)) * (whiteColor - fragColor2));\n" +
            "        gl_FragColor = vec4(mix(fragColor2.rgb, textureColor3.rgb, textureColor3.a* 0.6), fragColor2.a);" +
            "     }" +
            " }";

    /**
     * Off by default; when on, process advances on each onDrawArraysPre call instead of only
     * through setProcess.
     */
    boolean isAutoCycle = false;
    /**
     * Halves the step size in cycleProcess, so a cycle takes twice as many calls.
     */
    boolean isSaveMode = false;

    /**
     * 0 selects the reveal, 1 the quadrants, and any other value the channel-screen effect, since
     * the shader tests against 0.5 and 1.5.
     */
    int procType = 0;

    int procTypeUniform = 0;
    int procUniform = 0;

    /**
     * Type 0 uses 0 to 1 as the revealed fraction of the width, type 1 uses 0 to 4 to pick a
     * quadrant, and type 2 ignores it.
     */
    float process = 0f;

    public GPUImageGrayToColorFilter() {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nuniform mat4 transformMatrix;\n\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GRAY_TO_COLOR_FRAG_SHADER);
    }

    public void setAutoCycle(boolean isAutoCycle){
        this.isAutoCycle = isAutoCycle;
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        // The speed of the animation follows how often this hook is called, because each call adds
        // one fixed step.
        if(isAutoCycle){
            cycleProcess();
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        procUniform = GLES20.glGetUniformLocation(getProgram(), "process");
        procTypeUniform = GLES20.glGetUniformLocation(getProgram(), "ProcType");
        // Stored values are sent as soon as the locations are known, so a process or type set
        // earlier is applied when the program is built.
        setProcess(process);
        setProcType(procType);
    }

    public void setProcess(float process) {
        this.process = process;
        setFloat(procUniform, this.process);
    }

    public void setProcType(int procType) {
        this.procType = procType;
        // The int is sent as a float because the shader stores ProcType as a float and compares it
        // against thresholds.
        setFloat(procTypeUniform, this.procType*1.0f);
    }

    public void setSaveMode(boolean saveMode){
        isSaveMode = saveMode;
    }

    public void cycleProcess(){
        // Steps for type 0 are 0.015 per call (0.0075 in save mode), so it wraps after about 67
        // calls; other types step 0.05 (0.025), wrapping after about 80 (160) calls.
        float offset = 1.0f;
        if(isSaveMode){
            offset = 0.5f;
        }
        if(procType<1){
            process = process + offset*0.015f;
            if(process>1.0){
                // The wrap resets to exactly 0, dropping the overshoot instead of carrying it
                // over.
                process = 0.0f;
            }
        }else{
            process = process + offset*0.05f;
            if(process>4.0){
                process = 0.0f;
            }
        }
        // Sends the advanced value to the uniform so the next draw uses it.
        setProcess(process);
    }

}
