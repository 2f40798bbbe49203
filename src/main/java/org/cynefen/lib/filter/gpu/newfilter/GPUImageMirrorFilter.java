package org.cynefen.lib.filter.gpu.newfilter;

import android.opengl.GLES20;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

/**
 * Mirror effects, picked by style: 1 shows the left half and its reflection on the right; 3 shows
 * the middle third three times side by side, the outer copies reflected. Other styles pass the
 * image through.
 */
public class GPUImageMirrorFilter extends GPUImageFilter {
    public static final String MIRROR_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform int mirrorStyle;\n"
            + "void main(){\n"
            + "  highp vec2 pt = textureCoordinate;\n"
            + "  if (mirrorStyle == 1) {\n"
            + "    if (pt.x > 0.5) { pt.x = 1.0 - pt.x; }\n"
            + "  } else if (mirrorStyle == 3) {\n"
            + "    highp float band = floor(pt.x * 3.0);\n"
            + "    highp float local = pt.x * 3.0 - band;\n"
            + "    if (band != 1.0) { local = 1.0 - local; }\n"
            + "    pt.x = (1.0 + clamp(local, 0.0, 1.0)) / 3.0;\n"
            + "  }\n"
            + "  gl_FragColor = texture2D(inputImageTexture, pt);\n"
            + "}";

    private int mMirrorStyleLocation;
    private int mMirrorStyle;

    public GPUImageMirrorFilter() {
        this(1);
    }

    public GPUImageMirrorFilter(int mirrorStyle) {
        super(NO_FILTER_VERTEX_SHADER, MIRROR_FRAGMENT_SHADER);
        mMirrorStyle = mirrorStyle;
    }

    @Override
    public void onInit() {
        super.onInit();
        mMirrorStyleLocation = GLES20.glGetUniformLocation(getProgram(), "mirrorStyle");
        setMirrorStyle(mMirrorStyle);
    }

    public void setMirrorStyle(int style) {
        mMirrorStyle = style;
        setInteger(mMirrorStyleLocation, mMirrorStyle);
    }
}
