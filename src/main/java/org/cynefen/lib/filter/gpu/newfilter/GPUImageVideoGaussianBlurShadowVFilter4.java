/*
 * Builds a two-input GPU filter. Its generated fragment shader draws the second texture inside a
 * rectangle and, around it, a one-direction Gaussian blur of the first texture, with a gray rim
 * that fades into the blur. getInstance turns a blur size (sigma) into an even sample radius and
 * bakes normalized Gaussian weights into the shader source. onInit then looks up the uniforms, and
 * onInitialized re-sends the stored rectangle and rotate flag. Output size, type and spacing
 * multiplier all feed the texelOffset uniform through initTexelOffsets: type 0 blurs horizontally
 * and any other value blurs vertically.
 */
package org.cynefen.lib.filter.gpu.newfilter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.Locale;

import org.galmerix.lib.filter.gpu.father.GPUImageTwoSrcInputFilter;
import org.galmerix.lib.filter.gpu.util.Rotation;

/**
 * 这个是双输入类型的高斯模糊陪衬的滤镜，需要传一个陪衬的素材进来
 */
public class GPUImageVideoGaussianBlurShadowVFilter4 extends GPUImageTwoSrcInputFilter {
    /**
     * Location of the aspect uniform, set to width/height on every output size change; the shader
     * multiplies the x coordinate by it, so the rectangle's x values live in that scaled space.
     */
    int mAspectLocation;

    /**
     * The rectangle corners default to the whole frame and are kept here so onInitialized can
     * re-send them once the program exists.
     */
    private float[] leftTopPoint = new float[]{0.0f, 0.0f};
    private float[] rightBottomPoint = new float[]{1.0f, 1.0f};

    // Uniform locations
    int texelOffsetLocation;
    int rectUniform;
    int rotateUniform;
    /**
     * Holds 0 or 1 as chosen by setSecondTexture; the shader treats values of 0.5 or more as
     * rotated.
     */
    float rotateIndex = 0.0f;
    private float texelSpacingMultiplier = 1.0f;
    /**
     * A change here only reaches the GPU at the next initTexelOffsets call, for example through
     * setTexelSpacingMultiplier, setImageRect or an output size change.
     */
    int type = 0;

    /**
     * Record the first output size received, since they are only written while still zero.
     */
    private int mImgWidth = 0;
    private int mImgHeight = 0;

    protected int mBlurSize = 1;

    /**
     * Picks the smallest radius whose Gaussian weight is still at least 1/256, rounded up to even.
     * Example, blurSize 2: sqrt(2π·4) ≈ 5.013, times 1/256 ≈ 0.0196, ln ≈ -3.93, sqrt(-8 · -3.93)
     * ≈ 5.61, floor gives 5, and rounding up gives 6.
     */
    public static GPUImageVideoGaussianBlurShadowVFilter4 getInstance(int blurSize) {
        int radius;
        if (blurSize >= 1) {
            double minimumWeightToFindEdgeOfSamplingArea = 1/256.0;
            radius = (int)Math.floor(Math.sqrt(-2.0 * Math.pow(blurSize, 2.0) * Math.log(minimumWeightToFindEdgeOfSamplingArea * Math.sqrt(2.0 * Math.PI * Math.pow(blurSize, 2.0)))) );
            // Odd radii are bumped to the next even number because the shader builder merges taps
            // in pairs 2i+1 and 2i+2, which must both exist in the weight array.
            radius += radius % 2;
        }else {
            // A blur size below 1 yields radius 0, which selects the plain pass-through shader.
            radius = 0;
        }
        return new GPUImageVideoGaussianBlurShadowVFilter4(fragmentShaderForOptimizedBlurOfRadius(radius, blurSize), blurSize);
    }

    private static String fragmentShaderForOptimizedBlurOfRadius(int radius, int blurSize) {
        // The pass-through shader declares none of the rectangle, aspect, rotate or offset
        // uniforms, so the lookups in onInit find nothing for it.
        if (radius < 1) {
            return "varying highp vec2 textureCoordinate;\n" +
                    " \n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}";
        }

        float[] standardGaussianWeights = new float[radius + 1];
        float sumOfWeights = 0.0f;
        for (int currentGaussianWeightIndex = 0; currentGaussianWeightIndex < radius + 1; currentGaussianWeightIndex++) {
            // Each weight is the normal density at distance i for sigma blurSize.
            standardGaussianWeights[currentGaussianWeightIndex] = (float)((1.0 / Math.sqrt(2.0 * Math.PI * Math.pow(blurSize, 2.0))) * Math.exp(-Math.pow(currentGaussianWeightIndex, 2.0) / (2.0 * Math.pow(blurSize, 2.0))));
            if (currentGaussianWeightIndex == 0) {
                sumOfWeights += standardGaussianWeights[currentGaussianWeightIndex];
            }else {
                // Every weight except the centre is applied on both sides of the pixel, so it
                // counts twice toward the total.
                sumOfWeights += 2.0 * standardGaussianWeights[currentGaussianWeightIndex];
            }
        }

        // Dividing by that total makes centre plus both sides sum to 1, keeping the blurred
        // image's brightness.
        for (int currentGaussianWeightIndex = 0; currentGaussianWeightIndex < radius + 1; currentGaussianWeightIndex++) {
            standardGaussianWeights[currentGaussianWeightIndex] = standardGaussianWeights[currentGaussianWeightIndex] / sumOfWeights;
        }

        // With an even radius the remainder term is 0, so the count is radius/2 merged pairs; the
        // first loop handles at most seven and the later loop emits the rest, so every pair ends
        // up in the shader.
        int numberOfOptimizedOffsets = Math.min(radius / 2 + (radius % 2), 7);
        int trueNumberOfOptimizedOffsets = radius / 2 + (radius % 2);

        // The step sum t is above 0.5 when the pixel lies left of, above, right of or below the
        // rectangle shrunk inward by about 0.03, which selects the blurred branch. Otherwise the
        // second texture is sampled with coordinates stretched so the inset margin maps to 0..1.
        // For example, with rotate 0, aspect 1 and left edge 0.1, the margin becomes 0.13, so 0.13
        // maps to 0 and 0.87 maps to 1. When rotated, the x and y margins swap sources and the
        // aspect division moves to y.
        String fragmentShaderString =
                "" +
                        "#ifdef GL_FRAGMENT_PRECISION_HIGH \n" +
                        "   precision highp float;\n" +
                        "#else \n" +
                        "   precision mediump float;\n" +
                        "#endif \n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform sampler2D inputImageTexture2;\n" +
                        "uniform vec2 texelOffset;\n" +
                        "uniform vec4 imgRect;\n" +
                        "uniform float aspect;\n" +
                        "uniform float rotate;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "varying vec2 textureCoordinate2;\n" +
                        "void main()\n" +
                        "{\n" +
                        "   float x0 = textureCoordinate.x * aspect;\n" +
                        "   float t = step(x0,imgRect.r-0.0001 + 0.03) + step(textureCoordinate.y,imgRect.g-0.0001 + 0.03)  + step(imgRect.b+0.0001 - 0.03,x0) + step(imgRect.a+0.0001 - 0.03,textureCoordinate.y);\n" +
                        "   if(t > 0.5){" +
                        "       lowp vec4 sum = vec4(0.0);\n" +
                        String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy) * %.5f;\n", standardGaussianWeights[0]);

        float[] firstWeights = new float[numberOfOptimizedOffsets];
        float[] secondWeights = new float[numberOfOptimizedOffsets];
        float optimizedGaussianOffsetsData;
        for (int currentOptimizedOffset = 0; currentOptimizedOffset < numberOfOptimizedOffsets; currentOptimizedOffset++) {
            // Two neighbouring taps are merged into one sample placed at their weight-averaged
            // offset, relying on linear texture filtering. Taps at 1 and 2 with weights a and b
            // become offset (a+2b)/(a+b) and weight a+b. The arrays are reused: secondWeights ends
            // as the combined weight and firstWeights as the offset.
            firstWeights[currentOptimizedOffset] = standardGaussianWeights[currentOptimizedOffset * 2 + 1];
            secondWeights[currentOptimizedOffset] = standardGaussianWeights[currentOptimizedOffset * 2 + 2];

            optimizedGaussianOffsetsData = (firstWeights[currentOptimizedOffset] * (currentOptimizedOffset * 2 + 1)) + (secondWeights[currentOptimizedOffset] * (currentOptimizedOffset * 2 + 2));
            optimizedGaussianOffsetsData = optimizedGaussianOffsetsData / (firstWeights[currentOptimizedOffset] + secondWeights[currentOptimizedOffset]);

            secondWeights[currentOptimizedOffset] = 1.0f * (firstWeights[currentOptimizedOffset] + secondWeights[currentOptimizedOffset]);
            firstWeights[currentOptimizedOffset] = optimizedGaussianOffsetsData;
        }
        // Each merged sample is emitted at plus and minus its offset along texelOffset.
        for (int currentOptimizedOffset = 0; currentOptimizedOffset < numberOfOptimizedOffsets; currentOptimizedOffset++) {
            fragmentShaderString += String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy + texelOffset * %.5f) * %.5f;\n", firstWeights[currentOptimizedOffset], secondWeights[currentOptimizedOffset]) +
                    String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy - texelOffset * %.5f) * %.5f;\n", firstWeights[currentOptimizedOffset], secondWeights[currentOptimizedOffset]);
        }

        // Offsets beyond the first seven are appended as additional sample pairs
        if (trueNumberOfOptimizedOffsets > numberOfOptimizedOffsets) {
            // Same pairing maths as above, computed inline without storing the results.
            for (int currentOptimizedOffset = numberOfOptimizedOffsets; currentOptimizedOffset < trueNumberOfOptimizedOffsets; currentOptimizedOffset++) {

                float firstWeight = standardGaussianWeights[currentOptimizedOffset * 2 + 1];
                float secondWeight = standardGaussianWeights[currentOptimizedOffset * 2 + 2];

                float weightSum = firstWeight + secondWeight;
                float weightedOffset = ((currentOptimizedOffset * 2 + 1) * firstWeight + (currentOptimizedOffset * 2 + 2) * secondWeight) / weightSum;

                fragmentShaderString += String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy + texelOffset * %.5f) * %.5f;\n", weightedOffset, weightSum) +
                        String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy - texelOffset * %.5f) * %.5f;\n", weightedOffset, weightSum);
            }
        }
        // Inside the blurred region, a band about 0.03 wide outside the inner rectangle blends
        // from gray 0.2 at the inner edge to the full blur sum; smoothstep over 0.03 saturates
        // beyond the band. Corner zones use the radial distance from the inner corner so the rim
        // is rounded, while straight edges use the distance along one axis.
        fragmentShaderString += "       if(x0 > imgRect.z - 0.03) {\n" +
                "            if (textureCoordinate.y > imgRect.w - 0.03) {\n" +
                "                float ds = distance(vec2(imgRect.z - 0.03,imgRect.w - 0.03), vec2(x0,textureCoordinate.y));\n" +
                "                float mixtmp = smoothstep(0.0, 0.03, ds);\n" +
                "                gl_FragColor = vec4(mix(vec3(0.2), sum.rgb, mixtmp), 1.0);\n" +
                "            } else if (textureCoordinate.y < imgRect.y + 0.03) {\n" +
                "                float ds = distance(vec2(imgRect.z - 0.03, imgRect.y + 0.03), vec2(x0,textureCoordinate.y));\n" +
                "                float mixtmp = smoothstep(0.0, 0.03, ds);\n" +
                "                gl_FragColor = vec4(mix(vec3(0.2), sum.rgb, mixtmp), 1.0);\n" +
                "            } else {\n" +
                "                float mixtmp = smoothstep(0.0, 0.03,x0 - (imgRect.z - 0.03));\n" +
                "                gl_FragColor = vec4(mix(vec3(0.2, 0.2, 0.2),sum.rgb, mixtmp), 1.0);\n" +
                "            }\n" +
                "        }else if(x0 < imgRect.x + 0.03){\n" +
                "            if (textureCoordinate.y > imgRect.w - 0.03) {\n" +
                "                float ds = distance(vec2(imgRect.x + 0.03,imgRect.w - 0.03), vec2(x0,textureCoordinate.y));\n" +
                "                float mixtmp = smoothstep(0.0, 0.03, ds);\n" +
                "                gl_FragColor = vec4(mix(vec3(0.2), sum.rgb, mixtmp), 1.0);\n" +
                "            } else if (textureCoordinate.y < imgRect.y+0.03) {\n" +
                "                float ds = distance(vec2(imgRect.x + 0.03,imgRect.y+0.03), vec2(x0,textureCoordinate.y));\n" +
                "                float mixtmp = smoothstep(0.0, 0.03, ds);\n" +
                "                gl_FragColor = vec4(mix(vec3(0.2), sum.rgb, mixtmp), 1.0);\n" +
                "            } else {\n" +
                "                float mixtmp = smoothstep(0.0, 0.03,imgRect.x + 0.03 - x0);\n" +
                "                gl_FragColor = vec4(mix(vec3(0.2, 0.2, 0.2),sum.rgb, mixtmp), 1.0);\n" +
                "            }\n" +
                "        }else if(textureCoordinate.y < imgRect.y + 0.03){\n" +
                "            float mixtmp = smoothstep(0.0, 0.03,imgRect.y + 0.03 - textureCoordinate.y);\n" +
                "            gl_FragColor = vec4(mix(vec3(0.2, 0.2, 0.2),sum.rgb, mixtmp), 1.0);\n" +
                "        }else if(textureCoordinate.y > imgRect.w - 0.03){\n" +
                "            float mixtmp = smoothstep(0.0, 0.03,textureCoordinate.y - (imgRect.w - 0.03));\n" +
                "            gl_FragColor = vec4(mix(vec3(0.2, 0.2, 0.2),sum.rgb, mixtmp), 1.0);\n" +
                "        }   }else{" +
                "       float nx = 0.0;" +
                "       float ny = 0.0;" +
                "       if(rotate<0.5){" +
                "           nx = min(imgRect.r ,imgRect.b);\n" +
                "           ny = min(imgRect.g ,imgRect.a);\n" +
                "           nx = (nx + 0.03)/aspect;" +
                "           ny = ny + 0.03;" +
                "           nx = (textureCoordinate2.x - nx) / (1.0 - nx - nx);" +
                "           ny = (textureCoordinate2.y - ny) / (1.0 - ny - ny);" +
                "       }else{" +
                "           nx = min(imgRect.g ,imgRect.a);\n" +
                "           ny = min(imgRect.r ,imgRect.b);\n" +
                "           nx = nx + 0.03;" +
                "           nx = (textureCoordinate2.x - nx) / (1.0 - nx - nx);" +
                "           ny = (ny + 0.03)/aspect;" +
                "           ny = (textureCoordinate2.y - ny) / (1.0 - ny - ny);" +
                "       }" +
                "       gl_FragColor = texture2D(inputImageTexture2,vec2(nx,ny));" +
                "   }" +
                "}\n";

        return fragmentShaderString;
    }

    /**
     * The shader source is already built by this point; size is only stored for reference.
     */
    public GPUImageVideoGaussianBlurShadowVFilter4(String fragmentShader, int size) {
        super(fragmentShader);
        mBlurSize = size;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Uniform locations
        texelOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelOffset");
        rectUniform = GLES20.glGetUniformLocation(getProgram(), "imgRect");
        mAspectLocation = GLES20.glGetUniformLocation(getProgram(), "aspect");

        rotateUniform = GLES20.glGetUniformLocation(getProgram(), "rotate");
        // Uses whatever output size is known now; onOutputSizeChanged recomputes it once the real
        // size arrives.
        initTexelOffsets();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Uniform values set before the program existed are pushed again from the stored fields.
        setImageRect(leftTopPoint[0], leftTopPoint[1], rightBottomPoint[0], rightBottomPoint[1]);
        setRotateIndex(rotateIndex);
    }

    public void initTexelOffsets() {
        if (type == 0) {
            // One step is the spacing multiplier divided by the output dimension; for a width of
            // 720 and multiplier 1 that is about 0.00139 in x.
            setTexelOffset((float) texelSpacingMultiplier / (float) mOutputWidth, 0.0f);
        } else {
            setTexelOffset(0.0f, texelSpacingMultiplier / (float) mOutputHeight);
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTexelSpacingMultiplier(float parsedNumber) {
        texelSpacingMultiplier = parsedNumber;
        // Recomputes immediately so the new spacing reaches the shader.
        initTexelOffsets();
    }

    public void setTexelOffset(final float _offsetX, final float _offsetY) {
        setFloatVec2(texelOffsetLocation, new float[]{_offsetX, _offsetY});
    }
    public void setRotateIndex(final float index) {
        rotateIndex = index;
        // Stored as well as sent, so onInitialized can restore it.
        setFloat(rotateUniform, index);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        // Only the first width and height received are kept; later size changes do not replace
        // them.
        if(mImgWidth == 0){
            mImgWidth = width;
        }
        if(mImgHeight == 0){
            mImgHeight = height;
        }
        initTexelOffsets();
        // For example, 1280×720 gives an aspect of about 1.7778, which the shader multiplies into
        // every x coordinate.
        setFloat(mAspectLocation, width / (float) height);
    }


    /**
     * x0 and x1 must be given in aspect-scaled units, since the shader compares them with
     * x·aspect, while y0 and y1 are plain texture coordinates. The corners are passed as left,
     * top, right, bottom.
     */
    public void setImageRect(float x0, float y0, float x1, float y1) {
        leftTopPoint = new float[]{x0, y0};
        rightBottomPoint = new float[]{x1, y1};
        setFloatVec4(rectUniform, new float[]{leftTopPoint[0], leftTopPoint[1], rightBottomPoint[0], rightBottomPoint[1]});
        initTexelOffsets();
    }

    @Override
    public void setSecondTexture(int id, FloatBuffer textureBuffer, FloatBuffer cubeBuffer,boolean needDeleteOldTexture){
        // The old texture is deleted only when the caller asks and one exists; -1 marks the
        // absence of a second texture.
        if (needDeleteOldTexture && filterSourceTexture2 != -1){
            GLES20.glDeleteTextures(1, new int[]{
                    filterSourceTexture2
            }, 0);
        }
        filterSourceTexture2 = id;
        // With no texture, rotation resets to normal without flips and the method returns before
        // the rotate flag is touched, so it keeps its previous value.
        if(filterSourceTexture2 == -1){
            setRotation(Rotation.NORMAL, false, false);
            return;
        }
        // Quarter turns set the flag to 1 so the shader swaps which rectangle margins it uses for
        // x and y.
        if (mRotate == Rotation.ROTATION_90 ||
                mRotate == Rotation.ROTATION_270) {
            setRotateIndex(1.0f);
        }else{
            setRotateIndex(0.0f);
        }
        setRotation(mRotate, isFlipHorizontal, isFlipVertical2);
    }


}
