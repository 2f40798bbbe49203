/*
 * Generates a one-direction Gaussian blur for OpenGL ES 2.0 with its weights written into the
 * fragment shader as constants. An image rect zooms the sampled area, and the x margin is
 * corrected by the output aspect ratio. getInstance derives an even sampling radius, the shader
 * builder folds neighbouring taps into single fetches, and the constructor receives both shaders.
 * onInit looks up the uniform locations. onOutputSizeChanged sends the aspect ratio and texel
 * step, and setImageRect sends the rect and the step again.
 */
package org.cynefen.lib.filter.gpu.newfilter;

import android.opengl.GLES20;

import java.util.Locale;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageVideoGaussianBlurShadowHFilter4 extends GPUImageFilter {


    /**
     * Stored rect corners, re-sent by onInitialized.
     */
    private float[] leftTopPoint = new float[]{0.0f,0.0f};
    /**
     * Found in onInit. The copy shader used for radius 0 has none of these uniforms, so their
     * locations are -1 there.
     */
    int texelWidthOffsetLocation,texelHeightOffsetLocation,rectUniform;

    protected int mBlurSize = 1;

    private int mImgHeight = 0;
    private int mImgWidth = 0;
    private float[] rightBottomPoint = new float[]{1.0f,1.0f};

    /**
     * Multiplies the tap spacing: 1.5 spreads the taps 1.5 texels apart.
     */
    private float texelSpacingMultiplier = 1.0f;
    /**
     * 0 blurs along y, any other value along x.
     */
    int type = 0;
    public GPUImageVideoGaussianBlurShadowHFilter4(String vertexShader, String fragmentShader, int blurRadius) {
        super(vertexShader, fragmentShader);

        this.mBlurSize = blurRadius;
    }

    /**
     * Location of the aspect uniform, which is written with width/height on every size change.
     */
    int mAspectLocation;
    public static GPUImageVideoGaussianBlurShadowHFilter4 getInstance(int blurRadius) {
        int optimizedKernelRadius = 0;
        if (blurRadius >= 1) {
            double minimumWeightToFindEdgeOfSamplingArea = 1.0 / 256.0;
            double standardDeviation = blurRadius + 0.0;

            // Distance at which a Gaussian with sigma = blurRadius drops to 1/256: blurRadius 4
            // gives sqrt(103.7) ≈ 10.18, floored to 10.
            optimizedKernelRadius = (int)Math.floor(Math.sqrt(-2.0 * Math.pow(standardDeviation, 2.0) * Math.log(minimumWeightToFindEdgeOfSamplingArea * Math.sqrt(2.0 * Math.PI * Math.pow(standardDeviation, 2.0)))));
            // 10 is even and stays; 11 would become 12, keeping a whole number of tap pairs.
            optimizedKernelRadius = optimizedKernelRadius + (optimizedKernelRadius % 2);
        }
        // The first argument sets how far the taps reach, the second the Gaussian spread.
        String shader = fragmentShaderForOptimizedBlurOfRadius(optimizedKernelRadius, blurRadius);
        return  new GPUImageVideoGaussianBlurShadowHFilter4("attribute vec4 position;\n" +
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
     * blurRadius must be even: pair k reads weights 2k+1 and 2k+2, and the last pair reads index
     * blurRadius.
     */
    private static String fragmentShaderForOptimizedBlurOfRadius(int blurRadius, int blurSize) {
        // Dividing left by aspect puts the x margin on the same scale as top. At 1920x1080 (aspect
        // ≈ 1.778), left 0.2 becomes 0.1125, which beats top 0.1, so both axes map [0,1] onto
        // [0.1125, 0.8875].
        String hFragmentShader = "#ifdef GL_FRAGMENT_PRECISION_HIGH \n   precision highp float;\n#else \n   precision mediump float;\n#endif \n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float texelWidthOffset;\n" +
                "uniform float texelHeightOffset;\n"+
                "uniform float aspect;\n"+
                "varying vec2 textureCoordinate;\n"+
                "uniform vec4 imgRect;\n"+
                "void main()\n"+
                "{\n"+
                "       lowp vec4 sum = vec4(0.0);\n"+
                //使用相对imgRect中的left和top为放大后的图像进行采样纹理,left和top取最大值，从而防止imgRect x轴或y轴上的负值刚好相反
                "       float maxScale = max(imgRect.r / aspect,imgRect.g);\n"+
                "       vec2 newCoor = vec2(textureCoordinate.x*(1.0 - 2.0*maxScale)+maxScale, textureCoordinate.y*(1.0 - 2.0*maxScale)+maxScale);\n"+
                "       vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n";

        // For radius 0 the header is dropped and a plain copy shader is returned, without aspect
        // or imgRect.
        if (blurRadius < 1) {
            return "varying highp vec2 textureCoordinate;\n \n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}";
        }
        float sum = 0.0f;
        // Unnormalized Gaussian weight for each distance 0..blurRadius. Distances above 0 count
        // twice in sum because the shader samples both sides.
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
            // Now the centre weight plus twice every side weight equals 1.
            standardGaussianWeights[currentGaussianWeightIndex] = standardGaussianWeights[currentGaussianWeightIndex] / sum;
        }
        // Radius 10 gives 5 pairs, (1,2) through (9,10); beyond 7 pairs the second loop below
        // takes over.
        int numberOfOptimizedOffsets = Math.min(blurRadius / 2 + (blurRadius % 2), 7);
        float[] optimizedGaussianOffsets = new float[numberOfOptimizedOffsets];

        for (int currentOptimizedOffset = 0; currentOptimizedOffset < numberOfOptimizedOffsets; currentOptimizedOffset++) {
            float firstWeight = standardGaussianWeights[currentOptimizedOffset * 2 + 1];
            float secondWeight = standardGaussianWeights[currentOptimizedOffset * 2 + 2];

            float optimizedWeight = firstWeight + secondWeight;
            // Position between the two taps weighted by their weights, so with a linearly filtered
            // texture one fetch gives the same blend as two. For example, w1 = 0.2 and w2 = 0.2
            // give 1.5.
            optimizedGaussianOffsets[currentOptimizedOffset] = (firstWeight * (currentOptimizedOffset * 2 + 1) + secondWeight * (currentOptimizedOffset * 2 + 2)) / optimizedWeight;
        }
        // 插值法得到高斯权重和偏移值数列结束 ////////////////////////////////////////////////////////////////////////////////////////////////

        hFragmentShader += String.format(Locale.ENGLISH,"       sum += texture2D(inputImageTexture, newCoor.xy) * %.5f;\n", standardGaussianWeights[0]);
        // %.5f under Locale.ENGLISH writes a '.' decimal point, which GLSL requires.
        for(int currentBlurCoordinateIndex = 0; currentBlurCoordinateIndex < numberOfOptimizedOffsets; currentBlurCoordinateIndex++)
        {
            float firstWeight = standardGaussianWeights[currentBlurCoordinateIndex * 2 + 1];
            float secondWeight = standardGaussianWeights[currentBlurCoordinateIndex * 2 + 2];
            float optimizedWeight = firstWeight + secondWeight;

            // The fetches on both sides share one weight.
            hFragmentShader += String.format(Locale.ENGLISH,"       sum += texture2D(inputImageTexture, newCoor.xy + singleStepOffset * %.5f) * %.5f;\n", optimizedGaussianOffsets[currentBlurCoordinateIndex], optimizedWeight);
            hFragmentShader += String.format(Locale.ENGLISH,"       sum += texture2D(inputImageTexture, newCoor.xy - singleStepOffset * %.5f) * %.5f;\n", optimizedGaussianOffsets[currentBlurCoordinateIndex], optimizedWeight);
        }
        // Runs only for blurRadius above 14; the extra pairs are computed inline, so no tap is
        // lost to the cap of 7.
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
        mAspectLocation = GLES20.glGetUniformLocation(getProgram(),"aspect");
        // Skipped until both output sizes are positive, since the step divides by one of them.
        if (mOutputWidth > 0 && mOutputHeight > 0) {
            initTexelOffsets();
        }
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Re-sends the stored rect. The default (0,0,1,1) gives maxScale 0, so sampling is
        // unchanged.
        setImageRect(leftTopPoint[0],leftTopPoint[1],rightBottomPoint[0],rightBottomPoint[1]);
    }

    public void initTexelOffsets() {
        // Type 1 at output width 1280 gives an x step of 1/1280 ≈ 0.00078 and a y step of 0.
        if (type == 0) {
            setFloat(texelWidthOffsetLocation,0.0f);
            setFloat(texelHeightOffsetLocation,texelSpacingMultiplier / mOutputHeight);
        } else {
            setFloat(texelWidthOffsetLocation,texelSpacingMultiplier / mOutputWidth);
            setFloat(texelHeightOffsetLocation,0.0f);
        }
    }

    public void setType(int type) {
        // Only stores the value; it is applied at the next initTexelOffsets call, such as from
        // setTexelSpacingMultiplier, setImageRect or a resize.
        this.type = type;
    }

    public void setTexelSpacingMultiplier(float multiplier) {
        texelSpacingMultiplier = multiplier;
        initTexelOffsets();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Only the first nonzero size is kept.
        if (mImgWidth == 0) {
            mImgWidth = width;
        }
        if (mImgHeight == 0) {
            mImgHeight = height;
        }
        // Rebuilds the step for the new size.
        initTexelOffsets();
        //传入长宽比，用于缩放处理
        setFloat(mAspectLocation,(float)width / (float)height);
    }

    /**
     * Stores the rect for onInitialized and sends all four values, though the shader reads only
     * left and top; it also re-sends the texel step.
     */
    public void setImageRect(float left ,float top, float right,float bottom) {
        leftTopPoint = new float[]{left ,top};
        rightBottomPoint = new float[]{right ,bottom};
        setFloatVec4(rectUniform,new float[]{leftTopPoint[0],leftTopPoint[1],rightBottomPoint[0],rightBottomPoint[1]});
        initTexelOffsets();
    }
}
