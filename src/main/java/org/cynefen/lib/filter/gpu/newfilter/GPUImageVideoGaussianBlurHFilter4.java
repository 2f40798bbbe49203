/*
 * Builds a one-direction Gaussian blur filter for OpenGL ES 2.0. Its fragment shader is generated
 * in Java with the weights baked in as constants. getInstance turns the requested radius into an
 * even sampling radius, and fragmentShaderForOptimizedBlurOfRadius normalizes the weights and
 * folds neighbouring taps into single fetches. onInit looks up the uniform locations, and
 * initTexelOffsets writes a one-texel step along y for type 0 or along x otherwise. setImageRect,
 * setTexelSpacingMultiplier and onOutputSizeChanged each re-send that step.
 */
package org.cynefen.lib.filter.gpu.newfilter;

import android.opengl.GLES20;

import java.util.Locale;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageVideoGaussianBlurHFilter4 extends GPUImageFilter {


    /**
     * Left and top of the image rect, kept so onInitialized can send them again.
     */
    private float[] leftTopPoint = new float[]{0.0f,0.0f};
    /**
     * Filled by onInit. The copy shader used for radius 0 declares none of these uniforms, so
     * there glGetUniformLocation returns -1.
     */
    int texelWidthOffsetLocation,texelHeightOffsetLocation,rectUniform;

    protected int mBlurSize = 1;

    private int mImgHeight = 0;
    private int mImgWidth = 0;
    private float[] rightBottomPoint = new float[]{1.0f,1.0f};

    /**
     * Scales the step between taps: 2.0 places them two texels apart, widening the blur with the
     * same number of fetches.
     */
    private float texelSpacingMultiplier = 1.0f;
    int type = 0;
    public GPUImageVideoGaussianBlurHFilter4(String vertexShader, String fragmentShader, int blurRadius) {
        super(vertexShader, fragmentShader);

        this.mBlurSize = blurRadius;
    }

    public static GPUImageVideoGaussianBlurHFilter4 getInstance(int blurRadius) {
        // Stays 0 when blurRadius is below 1, which selects the plain copy shader.
        int optimizedKernelRadius = 0;
        if (blurRadius >= 1) {
            double minimumWeightToFindEdgeOfSamplingArea = 1.0 / 256.0;
            double standardDeviation = blurRadius + 0.0;

            // Finds the distance where a Gaussian with sigma = blurRadius falls to 1/256:
            // blurRadius 2 gives floor(5.61) = 5. From blurRadius 103 up the log argument exceeds
            // 1, the square root is NaN and the int cast gives 0.
            optimizedKernelRadius = (int)Math.floor(Math.sqrt(-2.0 * Math.pow(standardDeviation, 2.0) * Math.log(minimumWeightToFindEdgeOfSamplingArea * Math.sqrt(2.0 * Math.PI * Math.pow(standardDeviation, 2.0)))));
            // Odd results go up by one (5 becomes 6) so the taps split into whole pairs.
            optimizedKernelRadius = optimizedKernelRadius + (optimizedKernelRadius % 2);
        }
        String shader = fragmentShaderForOptimizedBlurOfRadius(optimizedKernelRadius, blurRadius);
        return  new GPUImageVideoGaussianBlurHFilter4("attribute vec4 position;\n" +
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
                "}",shader,blurRadius);
    }
    /**
     * blurRadius is the sampling radius and blurSize the sigma. blurRadius must be even, since
     * pair k reads index 2k+2 and the last pair reaches index blurRadius; getInstance guarantees
     * this.
     */
    private static String fragmentShaderForOptimizedBlurOfRadius(int blurRadius, int blurSize) {
        // newCoor maps [0,1] onto [m, 1-m] with m = max(left, top): m = 0.1 samples 0.1 to 0.9 and
        // enlarges the image, while m = -0.1 samples -0.1 to 1.1 and shrinks it.
        String hFragmentShader = "#ifdef GL_FRAGMENT_PRECISION_HIGH \n   precision highp float;\n#else \n   precision mediump float;\n#endif \n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float texelWidthOffset;\n" +
                "uniform float texelHeightOffset;\n"+
                "varying vec2 textureCoordinate;\n"+
                "uniform vec4 imgRect;\n"+ //left,top,right,bottom
                "void main()\n"+
                "{\n"+
                "       lowp vec4 sum = vec4(0.0);\n"+
                //使用相对imgRect中的left和top为放大后的图像进行采样纹理,left和top取最大值，从而防止imgRect x轴或y轴上的负值刚好相反
                "       float minx = max(imgRect.r,imgRect.g);\n"+
                "       vec2 newCoor = vec2(textureCoordinate.x*(1.0 - 2.0*minx)+minx, textureCoordinate.y*(1.0 - 2.0*minx)+minx);\n";

        // Radius 0 returns a copy shader and discards the header built above.
        if (blurRadius < 1) {
            return "varying highp vec2 textureCoordinate;\n \n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}";
        }
        hFragmentShader += "       vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n";

        float sum = 0.0f;
        // Index i holds the weight at distance i. Every index except 0 is added to sum twice
        // because the shader samples it on both sides.
        float[] standardGaussianWeights = new float[blurRadius + 1];
        for (int currentGaussianWeightIndex = 0; currentGaussianWeightIndex < blurRadius + 1; currentGaussianWeightIndex++) {
            double tBaseDenominator = Math.sqrt(2.0 * Math.PI * Math.pow(blurSize, 2.0));
            double tExp = Math.pow(currentGaussianWeightIndex, 2.0) / (2.0 * Math.pow(blurSize, 2.0));
            standardGaussianWeights[currentGaussianWeightIndex] = (float) (1.0 / tBaseDenominator * Math.exp(-tExp));

            if (currentGaussianWeightIndex == 0) {
                sum += standardGaussianWeights[currentGaussianWeightIndex];
            }
            else {
                sum += 2.0 * standardGaussianWeights[currentGaussianWeightIndex];
            }
        }

        // 归一化各权重值，得到标准化高斯权重数列 //////////////////////////////////////////////////////////////////////////////////////////////

        for (int currentGaussianWeightIndex = 0; currentGaussianWeightIndex < blurRadius + 1; currentGaussianWeightIndex++) {
            // Afterwards w[0] + 2*(w[1] + ... + w[r]) equals 1, so overall brightness is kept.
            standardGaussianWeights[currentGaussianWeightIndex] = standardGaussianWeights[currentGaussianWeightIndex] / sum;
        }
        // Radius 6 gives 3 pairs: (1,2), (3,4), (5,6). The cap of 7 only splits the work, because
        // the loop further down emits the remaining pairs.
        int numberOfOptimizedOffsets = Math.min(blurRadius / 2 + (blurRadius % 2), 7);
        float[] optimizedGaussianOffsets = new float[numberOfOptimizedOffsets];

        for (int currentOptimizedOffset = 0; currentOptimizedOffset < numberOfOptimizedOffsets; currentOptimizedOffset++) {
            float firstWeight = standardGaussianWeights[currentOptimizedOffset * 2 + 1];
            float secondWeight = standardGaussianWeights[currentOptimizedOffset * 2 + 2];

            float optimizedWeight = firstWeight + secondWeight;
            // Weighted position between the two taps, so one linearly filtered fetch there returns
            // their blend. For example, w1 = 0.3 at 1 and w2 = 0.1 at 2 give (0.3 + 0.2) / 0.4 =
            // 1.25.
            optimizedGaussianOffsets[currentOptimizedOffset] = (firstWeight * (currentOptimizedOffset * 2 + 1) + secondWeight * (currentOptimizedOffset * 2 + 2)) / optimizedWeight;
        }
        // 插值法得到高斯权重和偏移值数列结束 ////////////////////////////////////////////////////////////////////////////////////////////////

        hFragmentShader += String.format(Locale.ENGLISH,"       sum += texture2D(inputImageTexture, newCoor.xy) * %.5f;\n", standardGaussianWeights[0]);
        // Locale.ENGLISH keeps '.' as the decimal separator so GLSL can parse the constants. Each
        // pair is fetched at +offset and -offset with its combined weight.
        for(int currentBlurCoordinateIndex = 0; currentBlurCoordinateIndex < numberOfOptimizedOffsets; currentBlurCoordinateIndex++)
        {
            float firstWeight = standardGaussianWeights[currentBlurCoordinateIndex * 2 + 1];
            float secondWeight = standardGaussianWeights[currentBlurCoordinateIndex * 2 + 2];
            float optimizedWeight = firstWeight + secondWeight;

            hFragmentShader += String.format(Locale.ENGLISH,"       sum += texture2D(inputImageTexture, newCoor.xy + singleStepOffset * %.5f) * %.5f;\n", optimizedGaussianOffsets[currentBlurCoordinateIndex], optimizedWeight);
            hFragmentShader += String.format(Locale.ENGLISH,"       sum += texture2D(inputImageTexture, newCoor.xy - singleStepOffset * %.5f) * %.5f;\n", optimizedGaussianOffsets[currentBlurCoordinateIndex], optimizedWeight);
        }
        // True only above 7 pairs, that is for blurRadius over 14; the remaining pairs are then
        // emitted the same way.
        if((numberOfOptimizedOffsets < blurRadius / 2 + (blurRadius % 2))){
            for (int current = numberOfOptimizedOffsets;  current < blurRadius / 2 + (blurRadius % 2) ; current++) {
                float firstWeight = standardGaussianWeights[current * 2 + 1];
                float secondWeight = standardGaussianWeights[current * 2 + 2];
                float optWeight = firstWeight + secondWeight;
                float optOffset = (firstWeight * (current * 2 + 1) + secondWeight * (current * 2 + 2)) / optWeight;
                hFragmentShader += String.format(Locale.ENGLISH,"       sum += texture2D(inputImageTexture, newCoor.xy + singleStepOffset * %.5f) * %.5f;\n", optOffset, optWeight);
                hFragmentShader += String.format(Locale.ENGLISH,"       sum += texture2D(inputImageTexture, newCoor.xy - singleStepOffset * %.5f) * %.5f;\n", optOffset, optWeight);
            }
        }
        hFragmentShader += "       gl_FragColor = sum;\n" +
                "}\n";

        return hFragmentShader;
    }

    @Override
    public void onInit() {
        super.onInit();
        texelWidthOffsetLocation = GLES20.glGetUniformLocation(getProgram(),"texelWidthOffset");
        texelHeightOffsetLocation = GLES20.glGetUniformLocation(getProgram(),"texelHeightOffset");

        rectUniform = GLES20.glGetUniformLocation(getProgram(),"imgRect");
        initTexelOffsets();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // The default rect (0,0,1,1) gives m = 0, so sampling is unchanged until setImageRect
        // moves it.
        setImageRect(leftTopPoint[0],leftTopPoint[1],rightBottomPoint[0],rightBottomPoint[1]);
    }

    public void initTexelOffsets() {
        // Type 0 at output height 720 with multiplier 1 gives a y step of 1/720 ≈ 0.00139 and an x
        // step of 0, so one pass blurs one axis only.
        if (type == 0) {
            setFloat(texelWidthOffsetLocation,0.0f);
            setFloat(texelHeightOffsetLocation,texelSpacingMultiplier / mOutputHeight);
        } else {
            setFloat(texelWidthOffsetLocation,texelSpacingMultiplier / mOutputWidth);
            setFloat(texelHeightOffsetLocation,0.0f);
        }
    }

    public void setType(int type) {
        // Does not re-send the step; the new axis takes effect at the next initTexelOffsets call.
        this.type = type;
    }

    public void setTexelSpacingMultiplier(float multiplier) {
        texelSpacingMultiplier = multiplier;
        initTexelOffsets();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        if (mImgWidth == 0) {
            mImgWidth = width;
        }
        if (mImgHeight == 0) {
            mImgHeight = height;
        }
        // The step is multiplier divided by the size, so it is rebuilt on every resize.
        initTexelOffsets();
    }

    //缩放图像，矩形区域指定图像应该填充的区域(输出纹理所占画面比例的坐标点，而不是纹理自身的坐标点)
    public void setImageRect(float left ,float top, float right,float bottom) {
        leftTopPoint = new float[]{left ,top};
        rightBottomPoint = new float[]{right ,bottom};
        // The shader reads only the first two values, left and top.
        setFloatVec4(rectUniform,new float[]{leftTopPoint[0],leftTopPoint[1],rightBottomPoint[0],rightBottomPoint[1]});
        initTexelOffsets();
    }
}
