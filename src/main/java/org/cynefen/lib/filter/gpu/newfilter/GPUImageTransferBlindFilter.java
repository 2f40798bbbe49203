/*
 * Builds GLSL fragment shaders that switch from a first texture to a second in eight-band patterns
 * as the uniform transPercent goes from 0 to 1. A shared header maps each fragment into both
 * textures and sets bgColor as the default colour. One of six bodies then picks which texture each
 * fragment shows. getInstance joins header, body and a closing brace into a complete shader for a
 * new filter. getShader instead returns a body with a short prelude, to be spliced into a main
 * function that already declares pt1 and pt2.
 */
package org.cynefen.lib.filter.gpu.newfilter;

public class GPUImageTransferBlindFilter extends GPUImageTransferFilter{

	/**
	 * Leaves main open so a body can follow. pt1 subtracts moveXY and divides by mscale: with
	 * mscale 0.5 and moveXY (0.25,0.25), coordinate 0.25 maps to 0 and 0.75 to 1, so the first
	 * image fills the centre half. pt2 does the same with a scale and offset interpolated by
	 * transPercent: rs goes from mscale2.x to mscale2.y, dx from moveXY2.r to moveXY2.b, and dy
	 * from moveXY2.g to moveXY2.a.
	 */
	public static final String BlindTransfer_FRAGMENT_SHADER_Header = " precision highp float;"
			+" varying highp vec2 textureCoordinate;\n"
			+ " varying highp vec2 textureCoordinate2;\n"
			+ " uniform sampler2D inputImageTexture;\n"
			+ " uniform sampler2D inputImageTexture2;\n"
			+ " uniform mediump float mscale;\n"
			+ " uniform mediump vec2 mscale2;\n"
			+ " uniform mediump vec2 moveXY;\n"
			+ " uniform mediump vec4 moveXY2;\n"
			+ " uniform lowp vec4 bgColor;\n"
			+ " uniform lowp float transPercent;\n"
			+ " void main()\n"
			+ " {\n"
			+ "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);"
			+ "   pt1.x = (pt1.x - moveXY.x)/mscale;"
			+ "   pt1.y = (pt1.y - moveXY.y)/mscale;"
			+"   lowp vec4 base = vec4(bgColor.rgb,1.0);"
			+"   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);"
			+"   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; "
			+"   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;"
			+"   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;"
			+"   pt2.x = (pt2.x - dx)/rs;"
			+"   pt2.y = (pt2.y - dy)/rs;"
			+"   lowp vec4 overlay = vec4(bgColor.rgb,1.0);";

	/**
	 * base and overlay are sampled only where their point lies in [0,1], otherwise they keep
	 * bgColor. The seven steps give the band index 0 to 7 along y, and subtracting t*0.125 leaves
	 * the offset within the band. Overlay shows where that offset is at least cy. Example:
	 * transPercent 0.25 gives cy 0.09375, so the top 0.03125 of each band shows overlay.
	 */
	public static final String BlindTransfer_FRAGMENT_SHADER_1 = "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){"
			+ "       base = texture2D(inputImageTexture, pt1);\n"
			+ "   }"
			+ "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){"
			+ "       overlay = texture2D(inputImageTexture2, pt2);\n"
			+ "   }"
			+ "     dy = textureCoordinate2.y;"
			+ "     highp float t = step(0.125,dy)+step(0.25,dy)+step(0.375,dy)+step(0.5,dy)+step(0.625,dy)+step(0.75,dy)+step(0.875,dy);"
			+ "     dy = dy - t*0.125;"
			+ "     highp float cy = 0.125*(1.0 - transPercent);"
			+ "     t = step(cy,dy);"
			+ "     if(t>0.9){"
			+ "         gl_FragColor = overlay;"
			+ "     }else{"
			+ "         gl_FragColor = base;" + "     }";

	/**
	 * Same banding as body 1, but the bands run along textureCoordinate2.x instead of y.
	 */
	public static final String BlindTransfer_FRAGMENT_SHADER_2 = "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){"
			+ "       base = texture2D(inputImageTexture, pt1);\n"
			+ "   }"
			+ "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){"
			+ "       overlay = texture2D(inputImageTexture2, pt2);\n"
			+ "   }"
			+ "     dy = textureCoordinate2.x;"
			+ "     highp float t = step(0.125,dy)+step(0.25,dy)+step(0.375,dy)+step(0.5,dy)+step(0.625,dy)+step(0.75,dy)+step(0.875,dy);"
			+ "     dy = dy - t*0.125;"
			+ "     highp float cy = 0.125*(1.0 - transPercent);"
			+ "     t = step(cy,dy);"
			+ "     if(t>0.9){"
			+ "         gl_FragColor = overlay;"
			+ "     }else{"
			+ "         gl_FragColor = base;" + "     }";
	/**
	 * ds1 grows linearly with x+y. Example: x+y = 0.3 gives ds1 ≈ 0.212, which passes d2 ≈ 0.177
	 * but not 2*d2 ≈ 0.354, so t = 1. The steps therefore fall where x+y crosses multiples of
	 * 0.25, giving diagonal bands. With transPercent 0.5, x 0.1 and y 0.2, ny = 0.125+0.25-0.1 =
	 * 0.275, and y < ny, so that fragment shows overlay.
	 */
	public static final String BlindTransfer_FRAGMENT_SHADER_3 = "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){"
			+ "       base = texture2D(inputImageTexture, pt1);\n"
			+ "   }"
			+ "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){"
			+ "       overlay = texture2D(inputImageTexture2, pt2);\n"
			+ "   }"
			+ "highp float t = textureCoordinate2.x + textureCoordinate2.y;"
			+"float ds1 = 0.5*sqrt(t*t*2.0);"
			+ "float d2 = 0.176776695;"
			+ "t = step(d2,ds1)+step(d2*2.0,ds1)+step(d2*3.0,ds1)+step(d2*4.0,ds1)+step(d2*5.0,ds1)+step(d2*6.0,ds1)+step(d2*7.0,ds1);"
			+"float ny = (0.25*transPercent + t*0.25) - textureCoordinate2.x;"
			+"if(textureCoordinate2.y < ny){"
			+"   gl_FragColor = overlay;"
			+"}else{"+"   gl_FragColor = base;"+"}";

	/**
	 * Both branches below set t to 1+(y-x), so the bands run along the other diagonal. Example: x
	 * 0.6 and y 0.2 give t 0.6, ds1 ≈ 0.424 and band index 2. With transPercent 0.5, ny =
	 * -1+0.125+0.5+0.6 = 0.225, which is above 0.2, so the fragment shows overlay.
	 */
	public static final String BlindTransfer_FRAGMENT_SHADER_4 = "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){"
			+ "       base = texture2D(inputImageTexture, pt1);\n"
			+ "   }"
			+ "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){"
			+ "       overlay = texture2D(inputImageTexture2, pt2);\n"
			+ "   }"
			+ "highp float t = textureCoordinate2.y - textureCoordinate2.x;"
			+ "if(t<0.0) {"
			+ "   t = 1.0 - abs(t);"
			+ "}else{"
			+ "   t = 1.0 + t;"
			+ "}"
			+ "highp float ds1 = 0.5*sqrt(t*t*2.0);"
			+ "highp float d2 = 0.176776695;"
			+ "t = step(d2,ds1)+step(d2*2.0,ds1)+step(d2*3.0,ds1)+step(d2*4.0,ds1)+step(d2*5.0,ds1)+step(d2*6.0,ds1)+step(d2*7.0,ds1);"
			+ "float ny = (-1.0 + 0.25*transPercent + t*0.25) + textureCoordinate2.x;"
			+ "if(textureCoordinate2.y < ny){"
			+ "   gl_FragColor = overlay;"
			+ "}else{" + "   gl_FragColor = base;" + "}";

	/**
	 * s = 1-(1-p)² eases the motion: p 0.5 gives s 0.75. In even bands, x below s samples the
	 * second image shifted by 1-s, and the rest samples the first image moved right by s. Odd
	 * bands mirror this from the right. This body never samples into base or overlay, so a shifted
	 * point outside [0,1] shows bgColor. At p 0, s is 0 and every fragment takes the first image
	 * unshifted.
	 */
	public static final String BlindTransfer_FRAGMENT_SHADER_5 = "highp float s = 1.0-transPercent;"
			+ "s = 1.0 - s*s;"
			+ "dy = textureCoordinate2.y;"
			+ "int usePt1 = 0;"
			+ "if(dy<0.125){"
			+ "   if(textureCoordinate2.x < s){"
			+ "       pt2.x = pt2.x + 1.0 - s;"
			+ "   }else{"
			+ "       pt1.x = pt1.x - s;" + "       usePt1 = 1;" + "   }"
			+ "}else if(dy<0.25){"
			+ "   if(textureCoordinate2.x > 1.0-s){"
			+ "       pt2.x = pt2.x - (1.0 - s);"
			+ "   }else{"
			+ "       pt1.x = pt1.x + s;"
			+ "       usePt1 = 1;"
			+ "   }"
			+ "}else if(dy<0.375){"
			+ "   if(textureCoordinate2.x < s){"
			+ "       pt2.x = pt2.x + 1.0 - s;"
			+ "   }else{"
			+ "       pt1.x = pt1.x - s;" + "       usePt1 = 1;" + "   }"
			+ "}else if(dy<0.5){"
			+ "   if(textureCoordinate2.x > 1.0-s){"
			+ "       pt2.x = pt2.x - (1.0 - s);"
			+ "   }else{"
			+ "       pt1.x = pt1.x + s;"
			+ "       usePt1 = 1;"
			+ "   }"
			+ "}else if(dy<0.625){"
			+ "   if(textureCoordinate2.x < s){"
			+ "       pt2.x = pt2.x + 1.0 - s;"
			+ "   }else{"
			+ "       pt1.x = pt1.x - s;" + "       usePt1 = 1;" + "   }"
			+ "}else if(dy<0.75){"
			+ "   if(textureCoordinate2.x > 1.0-s){"
			+ "       pt2.x = pt2.x - (1.0 - s);"
			+ "   }else{"
			+ "       pt1.x = pt1.x + s;"
			+ "       usePt1 = 1;"
			+ "   }"
			+ "}else if(dy<0.875){"
			+ "   if(textureCoordinate2.x < s){"
			+ "       pt2.x = pt2.x + 1.0 - s;"
			+ "   }else{"
			+ "       pt1.x = pt1.x - s;" + "       usePt1 = 1;" + "   }"
			+ "}else{"
			+ "   if(textureCoordinate2.x > 1.0-s){"
			+ "       pt2.x = pt2.x - (1.0 - s);"
			+ "   }else{"
			+ "       pt1.x = pt1.x + s;"
			+ "       usePt1 = 1;"
			+ "   }"
			+ "}"
			+ "if(usePt1==1){"
			+ "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){"
			+ "       gl_FragColor = texture2D(inputImageTexture, pt1);\n"
			+ "   }else{" + "       gl_FragColor = base;" + "   }"
			+ "}else{"
			+ "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){"
			+ "       gl_FragColor = texture2D(inputImageTexture2, pt2);\n"
			+ "   }else{"
			+ "       gl_FragColor = overlay;"
			+ "   }"
			+ "}";

	/**
	 * Same as body 5 with the axes swapped: the bands run along x and the shifts act on y.
	 */
	public static final String BlindTransfer_FRAGMENT_SHADER_6 = "highp float s = 1.0-transPercent;"
			+ "s = 1.0 - s*s;"
			+ "dy = textureCoordinate2.x;"
			+ "int usePt1 = 0;"
			+ "if(dy<0.125){"
			+ "   if(textureCoordinate2.y < s){"
			+ "       pt2.y = pt2.y + 1.0 - s;"
			+ "   }else{"
			+ "       pt1.y = pt1.y - s;" + "       usePt1 = 1;" + "   }"
			+ "}else if(dy<0.25){"
			+ "   if(textureCoordinate2.y > 1.0-s){"
			+ "       pt2.y = pt2.y - (1.0 - s);"
			+ "   }else{"
			+ "       pt1.y = pt1.y + s;"
			+ "       usePt1 = 1;"
			+ "   }"
			+ "}else if(dy<0.375){"
			+ "   if(textureCoordinate2.y < s){"
			+ "       pt2.y = pt2.y + 1.0 - s;"
			+ "   }else{"
			+ "       pt1.y = pt1.y - s;" + "       usePt1 = 1;" + "   }"
			+ "}else if(dy<0.5){"
			+ "   if(textureCoordinate2.y > 1.0-s){"
			+ "       pt2.y = pt2.y - (1.0 - s);"
			+ "   }else{"
			+ "       pt1.y = pt1.y + s;"
			+ "       usePt1 = 1;"
			+ "   }"
			+ "}else if(dy<0.625){"
			+ "   if(textureCoordinate2.y < s){"
			+ "       pt2.y = pt2.y + 1.0 - s;"
			+ "   }else{"
			+ "       pt1.y = pt1.y - s;" + "       usePt1 = 1;" + "   }"
			+ "}else if(dy<0.75){"
			+ "   if(textureCoordinate2.y > 1.0-s){"
			+ "       pt2.y = pt2.y - (1.0 - s);"
			+ "   }else{"
			+ "       pt1.y = pt1.y + s;"
			+ "       usePt1 = 1;"
			+ "   }"
			+ "}else if(dy<0.875){"
			+ "   if(textureCoordinate2.y < s){"
			+ "       pt2.y = pt2.y + 1.0 - s;"
			+ "   }else{"
			+ "       pt1.y = pt1.y - s;" + "       usePt1 = 1;" + "   }"
			+ "}else{"
			+ "   if(textureCoordinate2.y > 1.0-s){"
			+ "       pt2.y = pt2.y - (1.0 - s);"
			+ "   }else{"
			+ "       pt1.y = pt1.y + s;"
			+ "       usePt1 = 1;"
			+ "   }"
			+ "}"
			+ "if(usePt1==1){"
			+ "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){"
			+ "       gl_FragColor = texture2D(inputImageTexture, pt1);\n"
			+ "   }else{" + "       gl_FragColor = base;" + "   }"
			+ "}else{"
			+ "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){"
			+ "       gl_FragColor = texture2D(inputImageTexture2, pt2);\n"
			+ "   }else{"
			+ "       gl_FragColor = overlay;"
			+ "   }"
			+ "}";

	/**
	 * Needs pt1, pt2 and floats mscale2 and moveXY2 declared by the surrounding shader. Each point
	 * is scaled about the centre and then offset. Example: mscale 2 maps pt1.x 0 to 0.25 and 1 to
	 * 0.75, before moveXY.x is added.
	 */
	public static final String TRANSFER_FRAGMENT_SHADER_TAIL2 = "   lowp vec4 base = vec4(bgColor.rgb,1.0);"
			+ "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);"
			+"   pt1.x = ((mscale - 1.0)*0.5 + pt1.x)/mscale + moveXY.x;"
			+ "   pt1.y = ((mscale - 1.0)*0.5 + pt1.y)/mscale + moveXY.y;"
			+ "   pt2.x = ((mscale2 - 1.0)*0.5 + pt2.x)/mscale2 + moveXY2.x;"
			+ "   pt2.y = ((mscale2 - 1.0)*0.5 + pt2.y)/mscale2 + moveXY2.y;";

	/**
	 * Only sets the bgColor defaults, leaving pt1 and pt2 exactly as the surrounding shader
	 * computed them.
	 */
	public static final String TRANSFER_FRAGMENT_SHADER_TAIL3 = "   lowp vec4 base = vec4(bgColor.rgb,1.0);"
			+ "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);";

	/**
	 * Receives a complete fragment shader source, such as one assembled by getInstance.
	 */
	public GPUImageTransferBlindFilter(String shader) {
		super(shader);
	}

	// Returns only the shader body (no header, no closing brace of main) for embedding elsewhere.
	public static String getShader(int type,boolean withTransform) {
		// dy is declared here because bodies 1, 2, 5 and 6 assign dy, and the header that normally
		// declares it is not included.
		String shader;
		if(withTransform){
			shader = "mediump float dy = 0.0; " + TRANSFER_FRAGMENT_SHADER_TAIL2;
		}else{
			shader = "mediump float dy = 0.0; " + TRANSFER_FRAGMENT_SHADER_TAIL3;
		}
		// Types outside 1 to 6 fall through to body 1 at the end.
		if(type==1){
			return shader + BlindTransfer_FRAGMENT_SHADER_1;
		}
		if(type==2){
			return shader + BlindTransfer_FRAGMENT_SHADER_2;
		}
		if(type==3){
			return shader + BlindTransfer_FRAGMENT_SHADER_3;
		}
		if(type==4){
			return shader + BlindTransfer_FRAGMENT_SHADER_4;
		}
		if(type==5){
			return shader + BlindTransfer_FRAGMENT_SHADER_5;
		}
		if(type==6){
			return shader + BlindTransfer_FRAGMENT_SHADER_6;
		}
		return shader + BlindTransfer_FRAGMENT_SHADER_1;
	}

	/**
	 * Each body ends inside main, so the trailing "}" closes the function that the header opens.
	 * Any unknown type builds body 1.
	 */
	public static GPUImageTransferBlindFilter getInstance(int type) {
		if(type==1){
			return new GPUImageTransferBlindFilter(BlindTransfer_FRAGMENT_SHADER_Header
					+ BlindTransfer_FRAGMENT_SHADER_1 + "}");
		}
		if(type==2){
			return new GPUImageTransferBlindFilter(BlindTransfer_FRAGMENT_SHADER_Header
					+ BlindTransfer_FRAGMENT_SHADER_2 + "}");
		}
		if(type==3){
			return new GPUImageTransferBlindFilter(BlindTransfer_FRAGMENT_SHADER_Header
					+ BlindTransfer_FRAGMENT_SHADER_3 + "}");
		}
		if(type==4){
			return new GPUImageTransferBlindFilter(BlindTransfer_FRAGMENT_SHADER_Header
					+ BlindTransfer_FRAGMENT_SHADER_4 + "}");
		}
		if(type==5){
			return new GPUImageTransferBlindFilter(BlindTransfer_FRAGMENT_SHADER_Header
					+ BlindTransfer_FRAGMENT_SHADER_5 + "}");
		}
		if(type==6){
			return new GPUImageTransferBlindFilter(BlindTransfer_FRAGMENT_SHADER_Header
					+ BlindTransfer_FRAGMENT_SHADER_6 + "}");
		}

		return new GPUImageTransferBlindFilter(BlindTransfer_FRAGMENT_SHADER_Header
				+ BlindTransfer_FRAGMENT_SHADER_1 + "}");
	}

}
