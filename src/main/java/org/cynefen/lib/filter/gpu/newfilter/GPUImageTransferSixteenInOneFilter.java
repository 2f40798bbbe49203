/*
 * Renders one transition frame from three textures. The first image is drawn scaled and shifted
 * over a solid background colour. The second image gets a scale and offset that move from start
 * values to end values as the step index goes from 0 to 15. The two are blended through one cell
 * of a 4x4 mask atlas held in the third texture. Uniform locations are looked up in onInit, and
 * onInitialized re-sends every stored value, so the setters can be called before the program
 * exists.
 */
package org.cynefen.lib.filter.gpu.newfilter;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.util.Random;

import org.galmerix.lib.filter.gpu.father.GPUImageThreeInputFilter;

/**
 * A three-input filter whose step index selects both the interpolation point for the second image
 * and the mask cell.
 */
public class GPUImageTransferSixteenInOneFilter extends GPUImageThreeInputFilter {
    /**
     * The mask row is the count of the thresholds 3.5, 7.5 and 11.5 that procIndex reaches, and
     * the column is the count of 0.5, 1.5 and 2.5 above four times the row. So procIndex 6 gives
     * row 1 and column 2, which samples x in 0.5..0.75 and y in 0.25..0.5. The mix weight is one
     * minus the mask's red channel when overlyMode is below 0.5, and the red channel itself
     * otherwise. Output alpha comes from the base sample.
     */
    public static final String AllInOneTransfer_FRAGMENT_SHADER = " varying highp vec2 textureCoordinate;\n varying highp vec2 textureCoordinate2;\n varying highp vec2 textureCoordinate3;\n uniform sampler2D inputImageTexture;\n uniform sampler2D inputImageTexture2;\n uniform sampler2D inputImageTexture3;\n uniform mediump float mscale;\n uniform mediump vec2 mscale2;\n uniform mediump vec2 moveXY;\n uniform mediump vec4 moveXY2;\n uniform lowp vec4 bgColor;\n uniform mediump float overlyMode; uniform mediump float procIndex; void main()\n {\n   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);   pt1.x = (pt1.x - moveXY.x)/mscale;   pt1.y = (pt1.y - moveXY.y)/mscale;   lowp vec4 base = vec4(bgColor.rgb,1.0);   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){       base = texture2D(inputImageTexture, pt1);\n   }   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);   mediump float rs = (mscale2.y - mscale2.x)*(procIndex/15.0) + mscale2.x;    mediump float dx = (moveXY2.b - moveXY2.r)*(procIndex/15.0) + moveXY2.r;   mediump float dy = (moveXY2.a - moveXY2.g)*(procIndex/15.0) + moveXY2.g;   pt2.x = (pt2.x - dx)/rs;   pt2.y = (pt2.y - dy)/rs;   lowp vec4 overlay = vec4(bgColor.rgb,1.0);   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){       overlay = texture2D(inputImageTexture2, pt2);\n   }     highp vec2 pt3 = vec2(textureCoordinate2.x,textureCoordinate2.y);     highp float t = step(3.5,procIndex) + step(7.5,procIndex) + step(11.5,procIndex);     pt3.y = pt3.y*0.25 + t*0.25;     t = t * 4.0;      pt3.x = pt3.x*0.25 + step(0.5+t,procIndex)*0.25 + step(1.5+t,procIndex)*0.25 + step(2.5+t,procIndex)*0.25;     lowp vec4 trans = texture2D(inputImageTexture3, pt3.xy);\n     t = step(0.5,overlyMode);     gl_FragColor = vec4(mix(base.rgb, overlay.rgb, (1.0-t)*(1.0-trans.r)+t*trans.r), base.a); }";

    /**
     * This shader body expects pt1 and pt2 to be declared before it. It samples both images at
     * those points directly and applies the same atlas-cell mask blend.
     */
    public static final String TRANSFER_FRAGMENT_SHADER_TAIL3 = "   lowp vec4 base = texture2D(inputImageTexture, pt1);\n   lowp vec4 overlay = texture2D(inputImageTexture2, pt2);\n   highp vec2 pt3 = vec2(textureCoordinate2.x,textureCoordinate2.y);   highp float t = step(3.5,procIndex) + step(7.5,procIndex) + step(11.5,procIndex);   pt3.y = pt3.y*0.25 + t*0.25;   t = t * 4.0;    pt3.x = pt3.x*0.25 + step(0.5+t,procIndex)*0.25 + step(1.5+t,procIndex)*0.25 + step(2.5+t,procIndex)*0.25;   lowp vec4 trans = texture2D(inputImageTexture3, pt3.xy);\n   t = step(0.5,overlyMode);   gl_FragColor = vec4(mix(base.rgb, overlay.rgb, (1.0-t)*(1.0-trans.r)+t*trans.r), base.a);";
    /**
     * This shader body zooms each image about its centre, then shifts it, fills points outside it
     * with the background colour, and applies the same mask blend.
     */
    public static final String TRANSFER_FRAGMENT_SHADER_TAIL2 = "   pt1.x = ((mscale - 1.0)*0.5 + pt1.x)/mscale + moveXY.x;   pt1.y = ((mscale - 1.0)*0.5 + pt1.y)/mscale + moveXY.y;   lowp vec4 base = vec4(bgColor.rgb,1.0);   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){       base = texture2D(inputImageTexture, pt1);\n   }   pt2.x = ((mscale2 - 1.0)*0.5 + pt2.x)/mscale2 + moveXY2.x;   pt2.y = ((mscale2 - 1.0)*0.5 + pt2.y)/mscale2 + moveXY2.y;   lowp vec4 overlay = vec4(bgColor.rgb,1.0);   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){       overlay = texture2D(inputImageTexture2, pt2);\n   }   highp vec2 pt3 = vec2(textureCoordinate2.x,textureCoordinate2.y);   highp float t = step(3.5,procIndex) + step(7.5,procIndex) + step(11.5,procIndex);   pt3.y = pt3.y*0.25 + t*0.25;   t = t * 4.0;    pt3.x = pt3.x*0.25 + step(0.5+t,procIndex)*0.25 + step(1.5+t,procIndex)*0.25 + step(2.5+t,procIndex)*0.25;   lowp vec4 trans = texture2D(inputImageTexture3, pt3.xy);\n   t = step(0.5,overlyMode);   gl_FragColor = vec4(mix(base.rgb, overlay.rgb, (1.0-t)*(1.0-trans.r)+t*trans.r), base.a);";

    /**
     * Current step, kept within 0..15 by setCurProcIndex and re-sent in onInitialized.
     */
    private float curIndex = 0; //参与变换的序号
    private int scaleLocation; // 参与变换的比例
    private int scale2Location;
    private int moveLocation;
    private int move2Location;
    private int curIndexLocation = -1; // shaderLocation
    private int overlyModeLocation = 0;
    /**
     * When true, each setCurProcIndex call may jitter both offset uniforms.
     */
    private boolean isRandomShakeMode = false;
    /**
     * Packed ARGB; the full shader takes only the RGB part and forces alpha to 1.
     */
    private int mBgColor = 0xFF000000; // 临时背景色，默认黑色
    private int mBgColorLocation;
    /**
     * Set by onOutputSizeChanged; both shake offsets are divided by mWidth.
     */
    int mWidth = 0, mHeight = 0;
    /**
     * Top-left offset of the first image in texture coordinates; the shader subtracts it before
     * dividing by mscale.
     */
    private PointF move = new PointF(0, 0);// 全局偏移
    /**
     * Start and end offsets of the second image, sent together as one vec4 and interpolated by
     * procIndex/15.
     */
    private PointF moveStart = new PointF(0, 0);
    private PointF moveEnd = new PointF(0, 0);
    /**
     * Below 0.5 the mask's red channel is inverted before blending; from 0.5 up it is used as is.
     */
    private float overlyMode = 0;

    @Override
    public void onInit() {
        super.onInit();
        overlyModeLocation = GLES20.glGetUniformLocation(getProgram(), "overlyMode");
        curIndexLocation = GLES20.glGetUniformLocation(getProgram(), "procIndex");
        scaleLocation = GLES20.glGetUniformLocation(getProgram(), "mscale");
        scale2Location = GLES20.glGetUniformLocation(getProgram(), "mscale2");
        moveLocation = GLES20.glGetUniformLocation(getProgram(), "moveXY");
        move2Location = GLES20.glGetUniformLocation(getProgram(), "moveXY2");
        mBgColorLocation = GLES20.glGetUniformLocation(getProgram(), "bgColor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Stored values are re-sent here so anything set before the uniform locations were looked
        // up reaches the program.
        setOverlyMode(overlyMode);
        setCurProcIndex(curIndex);
        setScale(scale, scale2.x, scale2.y);
        // 位移整个框
        setStartLeftTopPoint(move, moveStart, moveEnd);
        setBgColor(mBgColor);
    }

    public static String getShader(boolean cramMode) {
        // True selects the body that zooms about the centre with a background fill; false selects
        // the one that samples directly.
        String s = cramMode ? TRANSFER_FRAGMENT_SHADER_TAIL2 : TRANSFER_FRAGMENT_SHADER_TAIL3;
        return "" + s;
    }

    public GPUImageTransferSixteenInOneFilter() {
        // Always built from the full three-texture shader, not from getShader.
        super(AllInOneTransfer_FRAGMENT_SHADER);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        mWidth = width;
        mHeight = height;
    }

    // 0.0-1.0
    public void setOverlyMode(float overlyMode) {
        // Stored so that onInitialized can send it again.
        this.overlyMode = overlyMode;
        setFloat(overlyModeLocation, overlyMode);
    }

    /**
     * 设置当前的过程 0.0 - 15.0 的值
     *
     * @param procIndex 第几个过程
     */
    public void setCurProcIndex(float procIndex) {
        // Clamped because the shader divides by 15 and the atlas has 16 cells; for example, 20
        // becomes 15 and -3 becomes 0.
        if (procIndex < 0.0f) procIndex = 0.0f;
        curIndex = procIndex > 15.0f ? 15.0f : procIndex;
        setFloat(curIndexLocation, curIndex);

        if (isRandomShakeMode) {
            // nextInt() % 2 is -1, 0 or 1, and Math.abs folds the negative case, so this branch
            // runs on about half the calls.
            if (Math.abs(random.nextInt() % 2) == 0) {
                // Each offset is -1, 0 or 1 divided by mWidth, and that holds for the y axis as
                // well.
                float sx = (float) (random.nextInt() % 2) / mWidth;
                float sy = (float) (random.nextInt() % 2) / mWidth;
                // 随机扰动偏移
                setFloatVec2(moveLocation, new float[]{move.x + sx, move.y + sy});
                setFloatVec4(move2Location, new float[]{moveStart.x + sx, moveStart.y + sy, moveEnd.x + sx, moveEnd.y + sy});
            }
        }
    }

    private float scale = 1;
    /**
     * Seeded from the clock, so the jitter sequence differs between runs.
     */
    Random random = new Random(System.currentTimeMillis());

    /**
     * x is the second image's scale at step 0 and y its scale at step 15. For example, (1, 2) at
     * procIndex 7.5 gives 1.5, and dividing the coordinates by 1.5 enlarges that image.
     */
    private PointF scale2 = new PointF(1, 1);

    /**
     * @param rate  表示 全局放大倍数
     * @param rate2 表示参与过程的扩大倍数比例
     */
    public void setScale(float rate, float rate2) {
        this.scale = rate;
        // Using the same value for both ends keeps the second image's scale fixed across all
        // steps.
        this.scale2 = new PointF(rate2, rate2);
        setFloat(scaleLocation, scale);
        setFloatVec2(scale2Location, new float[]{rate2, rate2});
    }

    public void setScale(float rate, float rateX, float rateY) {
        this.scale = rate;
        this.scale2 = new PointF(rateX, rateY);
        setFloat(scaleLocation, scale);
        setFloatVec2(scale2Location, new float[]{rateX, rateY});
    }

    /**
     * 参与过程的初始化操作点和结束点，左上角点的位置。最终会从moveStart-moveEnd的变化。
     *
     * @param move      主图，左上角点的位置
     * @param moveStart 从参与过程开始，左上角的位置
     */
    public void setStartLeftTopPoint(PointF move, PointF moveStart) {
        this.move = move;
        this.moveStart = moveStart;
        // Setting the end equal to the start keeps the second image at one offset for every step.
        // The PointF objects passed in are kept by reference.
        this.moveEnd = new PointF(moveStart.x, moveStart.y);
        setFloatVec2(moveLocation, new float[]{move.x, move.y});
        setFloatVec4(move2Location, new float[]{moveStart.x, moveStart.y, moveStart.x, moveStart.y});// rangx rangey看做结束位置的移动
    }

    /**
     * 参与过程的初始化操作点和结束点，左上角点的位置。
     *
     * @param move      主图，左上角点的位置
     * @param moveStart 从参与过程开始，左上角的位置
     * @param moveEnd   从参与过程结束，左上角的位置
     */
    public void setStartLeftTopPoint(PointF move, PointF moveStart, PointF moveEnd) {
        this.move = move;
        this.moveStart = moveStart;
        // These are stored by reference, so later changes to the caller's points only reach the
        // shader when the uniforms are next sent, as in onInitialized or a shake.
        this.moveEnd = moveEnd;
        setFloatVec2(moveLocation, new float[]{move.x, move.y});// 主图偏移位置
        setFloatVec4(move2Location, new float[]{moveStart.x, moveStart.y, moveEnd.x, moveEnd.y});// 模版图偏移位置
    }

    public void setBgColor(int color) {
        mBgColor = color;
        // Unpacks the ARGB bytes into floats in 0..1; for example, 0xFF336699 gives red 0.2, green
        // 0.4, blue 0.6 and alpha 1.0.
        float red = ((mBgColor >> 16) & 0xFF) / 255.0f;
        float green = ((mBgColor >> 8) & 0xFF) / 255.0f;
        float blue = (mBgColor & 0xFF) / 255.0f;
        float alpha = ((mBgColor >> 24) & 0xff) / 255.0f;
        setFloatVec4(mBgColorLocation, new float[]{red, green, blue, alpha});
    }

    /**
     * 扰动模式
     */
    public void setRandomShakeMode(boolean isRandomShakeMode) {
        // Takes effect on the next setCurProcIndex call; turning it off leaves any already
        // jittered uniforms as they are.
        this.isRandomShakeMode = isRandomShakeMode;
    }

    public boolean isRandomShakeMode() {
        return isRandomShakeMode;
    }
}
