/*
 * Maps a GPUFilterType to a GPUImageFilter. The two blend types get fixed two-input shaders. Each
 * listed look type gets eight numbers from lookOf, which are printed into one shared colour-grade
 * shader. Any other type, null included, gets the pass-through filter. The blend shaders read the
 * second image through inputImageTexture2 and their strength through the mixturePercent uniform.
 */
package org.cynefen.lib.filter.gpu;

import android.content.Context;

import java.util.Locale;

import org.galmerix.lib.filter.gpu.GPUFilterType;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.father.GPUImageTwoInputFilter;

/**
 * Builds the filter for a type. The blend types give a two-input filter that mixes a picture
 * (set with setBitmap) into the frame by setMix; the looks give a one-pass colour grade.
 */
public class GPUFilterFactoryPlus {

    /**
     * Screen blend is 1 - (1 - overlay)(1 - base), mixed with the base by mixturePercent. With
     * base and overlay both 0.5 the screen value is 0.75, and at mixturePercent 0.5 the result is
     * 0.625; the base alpha is kept.
     */
    public static final String BLEND_SCREEN_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform lowp float mixturePercent;\n" +
            "void main()\n" +
            "{\n" +
            "    mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    mediump vec4 whiteColor = vec4(1.0);\n" +
            "    mediump vec4 screen = whiteColor - ((whiteColor - overlay) * (whiteColor - base));\n" +
            "    gl_FragColor = vec4(mix(base.rgb, screen.rgb, mixturePercent), base.a);\n" +
            "}";

    /**
     * Mixes the overlay over the base, weighted by the overlay's own alpha times mixturePercent,
     * so transparent overlay pixels leave the base unchanged; an alpha of 0.5 at mixturePercent
     * 0.8 gives a weight of 0.4.
     */
    public static final String BLEND_NORMAL_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform lowp float mixturePercent;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    gl_FragColor = vec4(mix(base.rgb, overlay.rgb, overlay.a * mixturePercent), base.a);\n" +
            "}";

    /**
     * A colour grade: brightness offset, contrast about mid grey, saturation about the luminance,
     * a per-channel tint mixed in by an amount, and a darkening towards the corners.
     */
    private static final String LOOK_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec3 rgb = color.rgb + %.3f;\n" +
            "    rgb = (rgb - 0.5) * %.3f + 0.5;\n" +
            "    lowp float luminance = dot(rgb, vec3(0.2125, 0.7154, 0.0721));\n" +
            "    rgb = mix(vec3(luminance), rgb, %.3f);\n" +
            "    rgb = mix(rgb, rgb * vec3(%.3f, %.3f, %.3f), %.3f);\n" +
            "    highp float d = distance(textureCoordinate, vec2(0.5, 0.5));\n" +
            "    rgb = rgb * (1.0 - %.3f * smoothstep(0.3, 0.8, d));\n" +
            "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);\n" +
            "}";

    /** brightness, contrast, saturation, tint r, g, b, tint amount, vignette */
    private static float[] lookOf(GPUFilterType type) {
        // Each array's order must match the eight %.3f placeholders of LOOK_FRAGMENT_SHADER. A
        // saturation of 0, as in ASHBY and DOGPATCH, turns the frame grey, and their tint amount
        // of 0 leaves the tint unused.
        switch (type) {
            case AMARO:
                // For a channel at 0.55, brightness makes it 0.60 and contrast gives (0.60 - 0.5)
                // × 1.10 + 0.5 = 0.61. The vignette of 0.2 scales a corner pixel, about 0.71 from
                // the centre, by about 1 - 0.2 × 0.91 = 0.82.
                return new float[]{0.05f, 1.10f, 1.10f, 1.00f, 0.95f, 1.05f, 0.5f, 0.2f};
            case MAYFAIR:
                return new float[]{0.03f, 1.05f, 1.10f, 1.08f, 1.00f, 0.95f, 0.6f, 0.3f};
            case RISE:
                return new float[]{0.06f, 0.95f, 0.95f, 1.10f, 1.02f, 0.90f, 0.5f, 0.1f};
            case HUDSON:
                return new float[]{0.00f, 1.15f, 1.00f, 0.90f, 1.00f, 1.15f, 0.6f, 0.3f};
            case VALENCIA:
                return new float[]{0.03f, 1.05f, 0.90f, 1.08f, 1.00f, 0.92f, 0.6f, 0.0f};
            case SIERRA:
                return new float[]{0.04f, 0.90f, 0.85f, 1.05f, 1.00f, 0.95f, 0.5f, 0.2f};
            case TOASTER:
                return new float[]{0.02f, 1.20f, 1.00f, 1.15f, 0.95f, 0.80f, 0.7f, 0.5f};
            case BRANNAN:
                return new float[]{0.00f, 1.25f, 0.80f, 1.05f, 1.05f, 0.90f, 0.6f, 0.0f};
            case WALDEN:
                return new float[]{0.08f, 0.95f, 1.05f, 1.05f, 1.05f, 0.85f, 0.6f, 0.2f};
            case HEFE:
                return new float[]{0.00f, 1.25f, 1.20f, 1.10f, 1.00f, 0.90f, 0.5f, 0.4f};
            case NASHVILLE:
                return new float[]{0.05f, 1.10f, 0.90f, 1.10f, 0.95f, 1.00f, 0.7f, 0.0f};
            case KELVIN:
                return new float[]{0.05f, 1.10f, 1.10f, 1.20f, 1.00f, 0.80f, 0.8f, 0.0f};
            case ASHBY:
                return new float[]{0.02f, 1.10f, 0.00f, 1.00f, 1.00f, 1.00f, 0.0f, 0.2f};
            case DOGPATCH:
                return new float[]{-0.02f, 1.30f, 0.00f, 1.00f, 1.00f, 1.00f, 0.0f, 0.3f};
            case F4:
                return new float[]{0.05f, 1.05f, 0.90f, 0.85f, 1.00f, 1.15f, 0.8f, 0.0f};
            case F6:
                return new float[]{0.08f, 1.05f, 1.15f, 1.12f, 1.05f, 0.85f, 0.7f, 0.0f};
            case F10:
                return new float[]{-0.03f, 1.10f, 0.90f, 1.10f, 0.95f, 0.80f, 0.7f, 0.2f};
            case F13:
                return new float[]{0.08f, 0.90f, 0.80f, 1.05f, 0.95f, 1.10f, 0.6f, 0.1f};
            // Types with no look fall through to null, which createFilterForType turns into the
            // pass-through filter.
            default:
                return null;
        }
    }

    /**
     * BLEND_SCREEN and BLEND_NORMAL give a GPUImageTwoInputFilter; NOFILTER, or null, gives the
     * plain pass-through filter.
     */
    public static GPUImageFilter createFilterForType(Context context, GPUFilterType type) {
        if (type == null) {
            return new GPUImageFilter();
        }
        switch (type) {
            case BLEND_SCREEN:
                return new GPUImageTwoInputFilter(BLEND_SCREEN_FRAGMENT_SHADER);
            case BLEND_NORMAL:
                return new GPUImageTwoInputFilter(BLEND_NORMAL_FRAGMENT_SHADER);
            default:
                float[] look = lookOf(type);
                if (look == null) {
                    return new GPUImageFilter();
                }
                // Locale.ENGLISH forces a dot as the decimal mark; a locale that prints commas
                // would produce numbers GLSL cannot parse.
                String shader = String.format(Locale.ENGLISH, LOOK_FRAGMENT_SHADER,
                        look[0], look[1], look[2], look[3], look[4], look[5], look[6], look[7]);
                return new GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, shader);
        }
    }
}
