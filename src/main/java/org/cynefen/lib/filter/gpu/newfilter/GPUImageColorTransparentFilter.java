/*
 * GPU filter that draws the input image scaled and offset inside the output, fills the area the
 * image does not cover with an opaque background colour, and blends the image with that colour by
 * a percentage. Each setter keeps its value in a field and sends it to a shader uniform. onInit
 * looks up the uniform locations and onInitialized sends every stored value again, so values set
 * before the program exists take effect once it is ready. The type chooses which way the blend
 * runs.
 */
package org.cynefen.lib.filter.gpu.newfilter;

import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLES20;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageColorTransparentFilter extends GPUImageFilter {

    private int mBgColor = Color.WHITE;
    private float mType = 0.0f;
    private float scale = 1.0f;
    /**
     * Start point in texture coordinates (0 to 1 across the output), not in pixels.
     */
    private PointF startLeftTopPoint = new PointF(0.0f,0.0f);

    private int mBgColorLocation;
    private int mTypeLocation;
    private int scaleLocation;
    private int startXLocation;
    private int startYLocation;

    private float transPercent = 0.0f;
    private int transPercentLocation;

    /**
     * The sample coordinate is (textureCoordinate - start) / mscale, and anything outside 0..1
     * becomes opaque background; with mscale 0.5 and start (0.25,0.25), output 0.25 maps to image
     * 0, output 0.75 maps to image 1, and output 0.1 maps to -0.3, which draws background. Output
     * alpha is always 1.0.
     */
    public final static String Transparent_FRAGMENT_SHADER = " varying highp vec2 textureCoordinate;\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform mediump float mscale;\n" +
            " uniform mediump float startX;\n" +
            " uniform mediump float startY;\n" +
            " uniform lowp float transPercent;\n" +
            " uniform lowp vec3 bgColor;\n" +
            " uniform lowp float mtype;\n" +
            " void main()\n" +
            " {\n" +
            "   mediump float x = textureCoordinate.x/mscale; " +
            "   mediump float y = textureCoordinate.y/mscale; " +
            "   x = x - startX/mscale;" +
            "   y = y - startY/mscale;" +
            "   if(x>1.0 || y>1.0 || x<0.0 || y<0.0){" +
            "       gl_FragColor = vec4(bgColor.rgb, 1.0);" +
            "   }else{" +
            "       lowp vec4 base = texture2D(inputImageTexture, vec2(x,y));\n" +
            "       if(mtype<0.5){" +
            "           gl_FragColor = vec4(mix(bgColor.rgb,base.rgb,transPercent),1.0);" +
            "       }else{" +
            "           gl_FragColor = vec4(mix(base.rgb,bgColor.rgb,transPercent),1.0);" +
            "       }" +
            "   }" +
            " }";



    public  GPUImageColorTransparentFilter() {
        // The vertex shader passes texture coordinates through unchanged and only transforms
        // positions by transformMatrix.
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nuniform mat4 transformMatrix;\n\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                Transparent_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        // The names must match the uniform declarations in the fragment shader;
        // glGetUniformLocation returns -1 for a name that is absent or unused by the compiled
        // program.
        transPercentLocation = GLES20.glGetUniformLocation(getProgram(), "transPercent");
        scaleLocation = GLES20.glGetUniformLocation(getProgram(), "mscale");
        mBgColorLocation = GLES20.glGetUniformLocation(getProgram(), "bgColor");
        mTypeLocation = GLES20.glGetUniformLocation(getProgram(), "mtype");
        startXLocation = GLES20.glGetUniformLocation(getProgram(), "startX");
        startYLocation = GLES20.glGetUniformLocation(getProgram(), "startY");

    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Sends again the values stored before the program existed, so settings made before
        // initialisation still reach the shader.
        setTransPercent(transPercent);
        setScale(scale);
        setBgColor(mBgColor);
        setType(mType);
        setStartLeftTopPoint(startLeftTopPoint);
    }

    public void setTransPercent(float transPercent) {
        this.transPercent = transPercent;
        // 0 shows only the "from" colour and 1 only the "to" colour; which of the two is the image
        // depends on the type.
        setFloat(transPercentLocation, this.transPercent);
    }

    /**
     * 设置图片开始绘制的左上角起始点
     * @param startLeftTopPoint
     */
    public void setStartLeftTopPoint(PointF startLeftTopPoint){
        this.startLeftTopPoint = startLeftTopPoint;
        // Only x and y are read here, so later changes to the same PointF reach the shader only
        // when this setter is called again.
        setFloat(startXLocation, this.startLeftTopPoint.x);
        setFloat(startYLocation, this.startLeftTopPoint.y);

    }

    /**
     * 设置图片的放大倍数
     * @param scale
     */
    public void setScale(float scale) {
        // The shader divides the coordinate by this value, so it must be non-zero; values above 1
        // enlarge the image and crop it, while values below 1 shrink it and show background around
        // it.
        this.scale = scale;
        setFloat(scaleLocation, this.scale);
    }

    /**
     * 混合类型，
     * 0.0f--按transPercent从背景颜色过渡到图片颜色，
     * 1.0f--按transPercent从图片颜色过渡到背景颜色，
     * @param type
     */
    public void setType(float type) {
        this.mType = type;
        // The shader tests mtype < 0.5 rather than equality, so any value below 0.5 acts as 0 and
        // anything else acts as 1.
        setFloat(mTypeLocation, this.mType);
    }

    /**
     * 需要指定的背景颜色
     * @param bgColor
     */
    public void setBgColor(int bgColor) {
        mBgColor = bgColor;
        // The alpha byte is ignored because the shader writes opaque output; 0xFF336699 gives
        // r=51, g=102, b=153, sent as (0.2, 0.4, 0.6).
        int r = (bgColor >> 16) & 0xFF;
        int g = (bgColor >> 8) & 0xFF;
        int b = bgColor & 0xFF;
        setFloatVec3(mBgColorLocation, new float[] {
                (float) r / 255, (float) g / 255, (float) b / 255
        });
    }
}
