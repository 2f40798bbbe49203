package org.cynefen.lib.filter.gpu.newfilter;

/**
 * GLSL fragment-shader bodies for fan, circle and ellipse reveals. Each body goes after
 * FanTransfer_FRAGMENT_SHADER_HEADER, which declares transPercent (t), base and overlay and opens
 * main() without closing it; no body closes it either. Each body picks per pixel between base and
 * overlay from t. In the header, pixels that map outside [0,1] take bgColor: mscale 0.5 maps
 * x=0.75 to 1.5, so the right half shows bgColor. The overlay's scale and offset follow t: rs runs
 * from mscale2.x to mscale2.y, dx from moveXY2.r to .b, and dy from .g to .a.
 */
public class GPUImageTransferFanFilter extends GPUImageTransferFilter {
       /**
        * Fan pivoting on (1.0, 0.5). s = 1-(1-t)² eases out: t=0 gives 0, t=0.5 gives 0.75, t=1
        * gives 1. The angle is measured from the line y=0.5 on either side, so the overlay opens
        * symmetrically; at t=0.5 the threshold is 0.375π (67.5°). The x<1.0 test keeps 1.0-x off
        * zero in the division.
        */
       public static final String FanTransfer_FRAGMENT_SHADER_4 =
                  "highp float s = 1.0-transPercent;" +
                  "s = 1.0 - s*s;" +
                  "if(textureCoordinate2.x<1.0){" +
                  "highp float angle = 0.0;" +
                  "if(textureCoordinate2.y<=0.5){" +
                  "angle = atan((0.5 -textureCoordinate2.y)/(1.0-textureCoordinate2.x));" +
                  "}else{" +
                  "angle = atan((textureCoordinate2.y-0.5)/(1.0-textureCoordinate2.x));" +
                  "}" +
                  "if(angle < s*0.5*3.141592654){" +
                  "gl_FragColor = overlay;" +
                  "}else{" +
                  "gl_FragColor = base;" +
                  "}" +
                  "}else{" +
                  "if(s<1.0){" +
                  "gl_FragColor = overlay;" +
                  "}else{" +
                  "gl_FragColor = base;" +
                  "}" +
                  "}";
      /**
       * Same fan as _4 with pivot (0.5, 0.0), angle measured from the line x=0.5; the y>0.0 test
       * keeps the divisor off zero.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_5 =
                  "highp float s = 1.0-transPercent;" +
                  "s = 1.0 - s*s;" +
                  "if(textureCoordinate2.y>0.0){" +
                  "highp float angle = 0.0;" +
                  "if(textureCoordinate2.x<=0.5){" +
                  "angle = atan((0.5 -textureCoordinate2.x)/textureCoordinate2.y);" +
                  "}else{" +
                  "angle = atan((textureCoordinate2.x-0.5)/textureCoordinate2.y);" +
                  "}" +
                  "if(angle < s*0.5*3.141592654){" +
                  "gl_FragColor = overlay;" +
                  "}else{" +
                  "gl_FragColor = base;" +
                  "}" +
                  "}else{" +
                  "if(s<1.0){" +
                  "gl_FragColor = overlay;" +
                  "}else{" +
                  "gl_FragColor = base;" +
                  "}" +
                  "}";

      /**
       * Same fan as _4 with pivot (0.5, 1.0); the angle divides by 1.0-y.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_6 =
                  "highp float s = 1.0-transPercent;" +
                  "s = 1.0 - s*s;" +
                  "if(textureCoordinate2.y>0.0){" +
                  "highp float angle = 0.0;" +
                  "if(textureCoordinate2.x<=0.5){" +
                  "angle = atan((0.5 -textureCoordinate2.x)/(1.0-textureCoordinate2.y));" +
                  "}else{" +
                  "angle = atan((textureCoordinate2.x-0.5)/(1.0-textureCoordinate2.y));" +
                  "}" +
                  "if(angle < s*0.5*3.141592654){" +
                  "gl_FragColor = overlay;" +
                  "}else{" +
                  "gl_FragColor = base;" +
                  "}" +
                  "}else{" +
                  "if(s<1.0){" +
                  "gl_FragColor = overlay;" +
                  "}else{" +
                  "gl_FragColor = base;" +
                  "}" +
                  "}";
      /**
       * Pivot (0.0, 0.5), angle measured from the x=0 edge, so the fan closes on the line y=0.5
       * last. That row would divide by zero and is handled apart: base until s reaches 1, then
       * overlay. Since atan stays below π/2 for finite input, every other pixel is overlay once
       * s=1.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_7 =
                  "highp float s = 1.0-transPercent;" +
                  "s = 1.0 - s*s;" +
                  "if(textureCoordinate2.y<0.5 || textureCoordinate2.y>0.5){" +
                  "   highp float angle = 0.0;" +
                  "   if(textureCoordinate2.y<=0.5){" +
                  "      angle = atan(textureCoordinate2.x/(0.5-textureCoordinate2.y));" +
                  "   }else{" +
                  "       angle = atan(textureCoordinate2.x/(textureCoordinate2.y-0.5));" +
                  "   }" +
                  "   if(angle < s*0.5*3.141592654){" +
                  "       gl_FragColor = overlay;" +
                  "   }else{" +
                  "       gl_FragColor = base;" +
                  "   }" +
                  "}else{" +
                  "   if(s<1.0){" +
                  "       gl_FragColor = base;" +
                  "   }else{" +
                  "       gl_FragColor = overlay;" +
                  "   }" +
                  "}";

      /**
       * As _7 with pivot (1.0, 0.5), angle measured from the x=1 edge.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_8 =
                  "highp float s = 1.0-transPercent;" +
                  "s = 1.0 - s*s;" +
                  "if(textureCoordinate2.y<0.5 || textureCoordinate2.y>0.5){" +
                  "   highp float angle = 0.0;" +
                  "   if(textureCoordinate2.y<=0.5){" +
                  "      angle = atan((1.0-textureCoordinate2.x)/(0.5-textureCoordinate2.y));" +
                  "   }else{" +
                  "       angle = atan((1.0-textureCoordinate2.x)/(textureCoordinate2.y-0.5));" +
                  "   }" +
                  "   if(angle < s*0.5*3.141592654){" +
                  "       gl_FragColor = overlay;" +
                  "   }else{" +
                  "       gl_FragColor = base;" +
                  "   }" +
                  "}else{" +
                  "   if(s<1.0){" +
                  "       gl_FragColor = base;" +
                  "   }else{" +
                  "       gl_FragColor = overlay;" +
                  "   }" +
                  "}";

      /**
       * As _7 with pivot (0.5, 0.0), angle measured from the y=0 edge; the column x=0.5 is the
       * case handled apart.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_9 =
                  "highp float s = 1.0-transPercent;" +
                  "s = 1.0 - s*s;" +
                  "if(textureCoordinate2.x<0.5 || textureCoordinate2.x>0.5){" +
                  "   highp float angle = 0.0;" +
                  "   if(textureCoordinate2.x<=0.5){" +
                  "      angle = atan(textureCoordinate2.y/(0.5-textureCoordinate2.x));" +
                  "   }else{" +
                  "       angle = atan(textureCoordinate2.y/(textureCoordinate2.x-0.5));" +
                  "   }" +
                  "   if(angle < s*0.5*3.141592654){" +
                  "       gl_FragColor = overlay;" +
                  "   }else{" +
                  "       gl_FragColor = base;" +
                  "   }" +
                  "}else{" +
                  "   if(s<1.0){" +
                  "       gl_FragColor = base;" +
                  "   }else{" +
                  "       gl_FragColor = overlay;" +
                  "   }" +
                  "}";

      /**
       * Circle growing from corner (0,0). s = t-0.1t² reaches 0.9 at t=1, and 0.9*1.5713485 ≈
       * 1.4142, the corner-to-corner diagonal, so the far corner (1,1) is covered exactly at t=1.
       * At t=0.5, s ≈ 0.475*1.5713 ≈ 0.746.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_37 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s * 1.5713485;" +
                  "highp float ds = distance(textureCoordinate2,vec2(0.0,0.0));" +
                  "if(ds < s){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";

      /**
       * Complement of _37: overlay lies beyond radius 1-s from (0,0), so it closes in on that
       * corner. At t=1 the threshold is 1-1.414 < 0 and every pixel shows overlay.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_38 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s * 1.5713485;" +
                  "highp float ds = distance(textureCoordinate2,vec2(0.0,0.0));" +
                  "if(ds > (1.0 - s)){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";
      /**
       * As _37, growing from corner (0,1).
       */
      public static final String FanTransfer_FRAGMENT_SHADER_39 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s * 1.5713485;" +
                  "highp float ds = distance(textureCoordinate2,vec2(0.0,1.0));" +
                  "if(ds < s){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";

      /**
       * As _38, closing in on corner (0,1).
       */
      public static final String FanTransfer_FRAGMENT_SHADER_40 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s * 1.5713485;" +
                  "highp float ds = distance(textureCoordinate2,vec2(0.0,1.0));" +
                  "if(ds > (1.0 - s)){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";
      /**
       * As _37, growing from corner (1,1).
       */
      public static final String FanTransfer_FRAGMENT_SHADER_41 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s * 1.5713485;" +
                  "highp float ds = distance(textureCoordinate2,vec2(1.0,1.0));" +
                  "if(ds < s){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";

      /**
       * As _38, closing in on corner (1,1).
       */
      public static final String FanTransfer_FRAGMENT_SHADER_42 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s * 1.5713485;" +
                  "highp float ds = distance(textureCoordinate2,vec2(1.0,1.0));" +
                  "if(ds > (1.0 - s)){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";
      /**
       * As _37, growing from corner (1,0).
       */
      public static final String FanTransfer_FRAGMENT_SHADER_43 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s * 1.5713485;" +
                  "highp float ds = distance(textureCoordinate2,vec2(1.0,0.0));" +
                  "if(ds < s){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";

      /**
       * As _38, closing in on corner (1,0).
       */
      public static final String FanTransfer_FRAGMENT_SHADER_44 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s * 1.5713485;" +
                  "highp float ds = distance(textureCoordinate2,vec2(1.0,0.0));" +
                  "if(ds > (1.0 - s)){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";
      /**
       * Circle from the midpoint of the x=0 edge. 0.9*1.24226 ≈ 1.1180 = √1.25, the distance from
       * an edge midpoint to the two far corners, so those corners are reached exactly at t=1.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_45 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s * 1.24226;" +
                  "highp float ds = distance(textureCoordinate2,vec2(0.0,0.5));" +
                  "if(ds < s){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";

      /**
       * Complement of _45 about (0,0.5); at t=1, 1-s ≈ -0.118, so every pixel shows overlay.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_46 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s * 1.24226;" +
                  "highp float ds = distance(textureCoordinate2,vec2(0.0,0.5));" +
                  "if(ds > (1.0 - s)){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";
      /**
       * As _45 from the midpoint (1,0.5).
       */
      public static final String FanTransfer_FRAGMENT_SHADER_47 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s * 1.24226;" +
                  "highp float ds = distance(textureCoordinate2,vec2(1.0,0.5));" +
                  "if(ds < s){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";

      /**
       * As _46 about (1,0.5).
       */
      public static final String FanTransfer_FRAGMENT_SHADER_48 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s * 1.24226;" +
                  "highp float ds = distance(textureCoordinate2,vec2(1.0,0.5));" +
                  "if(ds > (1.0 - s)){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";
      /**
       * As _45 from the midpoint (0.5,0).
       */
      public static final String FanTransfer_FRAGMENT_SHADER_49 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s * 1.24226;" +
                  "highp float ds = distance(textureCoordinate2,vec2(0.5,0.0));" +
                  "if(ds < s){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";

      /**
       * As _46 about (0.5,0).
       */
      public static final String FanTransfer_FRAGMENT_SHADER_50 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s * 1.24226;" +
                  "highp float ds = distance(textureCoordinate2,vec2(0.5,0.0));" +
                  "if(ds > (1.0 - s)){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";
      /**
       * As _45 from the midpoint (0.5,1).
       */
      public static final String FanTransfer_FRAGMENT_SHADER_51 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s * 1.24226;" +
                  "highp float ds = distance(textureCoordinate2,vec2(0.5,1.0));" +
                  "if(ds < s){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";

      /**
       * As _46 about (0.5,1).
       */
      public static final String FanTransfer_FRAGMENT_SHADER_52 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s * 1.24226;" +
                  "highp float ds = distance(textureCoordinate2,vec2(0.5,1.0));" +
                  "if(ds > (1.0 - s)){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";
      /**
       * Overlay fills an ellipse centred on (0.5,0.5), semi-axis a=s along x and b=s/2 along y.
       * Dividing by 0.9 makes s run 0 to 1: t=0.5 gives 0.475/0.9 ≈ 0.528, so a ≈ 0.528 and b ≈
       * 0.264. At t=0 a is 0; the a>0 test keeps the divisions by a*a and b*b off zero and shows
       * base.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_53 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s / 0.9;" +
                  "     highp float x = textureCoordinate2.x;\n" +
                  "     highp float y = textureCoordinate2.y;\n" +
                  "     highp float b = s/2.0;\n" +
                  "     highp float a = b*2.0;  \n" +
                  "     if(a>0.0){" +
                  "        highp float nx = (x - 0.5);\n" +
                  "        highp float ny = (y - 0.5);\n" +
                  "        highp float tmp = nx*nx/(a*a)+ny*ny/(b*b);" +
                  "        highp float distanceFromCenter = tmp - 1.0;\n" +
                  "        if(distanceFromCenter>0.0){" +
                  "   gl_FragColor = base;" +
                  "        }else{" +
                  "   gl_FragColor = overlay;" +
                  "        }" +
                  "     }else{" +
                  "   gl_FragColor = base;" +
                  "     }";

      /**
       * Shrinking ellipse of base, a=1-s along x and b=(1-s)/2 along y, with overlay outside it.
       * When s reaches 1 at t=1, a is 0 and the else branch shows overlay everywhere without
       * dividing by zero.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_54 =
                    "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s / 0.9;" +
                    "     highp float b = (1.0 - s)/2.0;\n" +
                    "     highp float a = b*2.0;  \n" +
                    "     if(a>0.0){" +
                    "        highp float nx = (textureCoordinate2.x - 0.5);\n" +
                    "        highp float ny = (textureCoordinate2.y - 0.5);\n" +
                    "        highp float distanceFromCenter = nx*nx/(a*a)+ny*ny/(b*b) - 1.0;" +
                    "        if(distanceFromCenter>0.0){" +
                    "            gl_FragColor = overlay;" +
                    "        }else{" +
                    "            gl_FragColor = base;" +
                    "        }" +
                    "     }else{" +
                    "         gl_FragColor = overlay;" +
                    "     }";

      /**
       * Tall form of _53: a=s/2 along x and b=s along y.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_55 =
                    "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s / 0.9;" +
                    "     highp float a = s/2.0;\n" +
                    "     highp float b = s;  \n" +
                    "     if(a>0.0){" +
                    "        highp float nx = (textureCoordinate2.x - 0.5);\n" +
                    "        highp float ny = (textureCoordinate2.y - 0.5);\n" +
                    "        highp float distanceFromCenter = nx*nx/(a*a)+ny*ny/(b*b) - 1.0;" +
                    "        if(distanceFromCenter>0.0){" +
                    "            gl_FragColor = base;" +
                    "        }else{" +
                    "            gl_FragColor = overlay;" +
                    "        }" +
                    "     }else{" +
                    "         gl_FragColor = base;" +
                    "     }";

      /**
       * Tall form of _54: a=(1-s)/2 along x and b=1-s along y.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_56 =
                    "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s / 0.9;" +
                    "     highp float a = (1.0 - s)/2.0;\n" +
                    "     highp float b = a*2.0;  \n" +
                    "     if(a>0.0){" +
                    "        highp float nx = (textureCoordinate2.x - 0.5);\n" +
                    "        highp float ny = (textureCoordinate2.y - 0.5);\n" +
                    "        highp float distanceFromCenter = nx*nx/(a*a)+ny*ny/(b*b) - 1.0;" +
                    "        if(distanceFromCenter>0.0){" +
                    "            gl_FragColor = overlay;" +
                    "        }else{" +
                    "            gl_FragColor = base;" +
                    "        }" +
                    "     }else{" +
                    "         gl_FragColor = overlay;" +
                    "     }";

          /**
           * The 1.5 factor lets s reach 1.5 at t=1 (a=1.5, b=0.75), so the ellipse extends past
           * the frame. tmp is the normalised squared radius: overlay is solid for tmp≤0.2 and
           * blends into base by smoothstep up to the rim at tmp=1, so there is no hard edge.
           */
          public static final String FanTransfer_FRAGMENT_SHADER_57 =
                "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                "s = s / 0.9 * 1.5;" +
                "     highp float b = s/2.0;\n" +
                "     highp float a = b*2.0;  \n" +
                "     if(a>0.0){" +
                "        highp float nx = (textureCoordinate2.x - 0.5);\n" +
                "        highp float ny = (textureCoordinate2.y - 0.5);\n" +
                "        highp float tmp = nx*nx/(a*a)+ny*ny/(b*b);" +
                "        highp float distanceFromCenter = tmp - 1.0;\n" +
                "        if(distanceFromCenter>0.0){" +
                "            gl_FragColor = base;" +
                "        }else{" +
                "            gl_FragColor = mix(overlay, base, smoothstep(0.2, 1.0, tmp));\n" +
                "        }" +
                "     }else{" +
                "         gl_FragColor = base;\n" +
                "     }";

          /**
           * s reaches 1.2 at t=1, so b=(1-s)/2 turns negative once s passes 1; a>0 then fails and
           * the whole frame is overlay. s=1 when t-0.1t²=0.75, i.e. t≈0.817, so the reveal is
           * complete from there on. Inside the ellipse base is solid near the centre and blends to
           * overlay toward the rim.
           */
          public static final String FanTransfer_FRAGMENT_SHADER_58 =
                "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                "s = s / 0.9 * 1.2;" +
                "     highp float b = (1.0-s)/2.0;\n" +
                "     highp float a = b*2.0;  \n" +
                "     if(a>0.0){" +
                "        highp float nx = (textureCoordinate2.x - 0.5);\n" +
                "        highp float ny = (textureCoordinate2.y - 0.5);\n" +
                "        highp float tmp = nx*nx/(a*a)+ny*ny/(b*b);" +
                "        highp float distanceFromCenter = tmp - 1.0;\n" +
                "        if(distanceFromCenter>0.0){" +
                "            gl_FragColor = overlay;" +
                "        }else{" +
                "            gl_FragColor = mix(base, overlay, smoothstep(0.2, 1.0, tmp));\n" +
                "        }" +
                "     }else{" +
                "         gl_FragColor = overlay;\n" +
                "     }";

      /**
       * Tall form of _57: a=s/2 and b=s, up to a=0.75 and b=1.5 at t=1.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_59 =
                    "     highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "     s = s / 0.9 * 1.5;" +
                    "     highp float a = s/2.0;\n" +
                    "     highp float b = a*2.0;  \n" +
                    "     if(a>0.0){" +
                    "        highp float nx = (textureCoordinate2.x - 0.5);\n" +
                    "        highp float ny = (textureCoordinate2.y - 0.5);\n" +
                    "        highp float tmp = nx*nx/(a*a)+ny*ny/(b*b);" +
                    "        highp float distanceFromCenter = tmp - 1.0;\n" +
                    "        if(distanceFromCenter>0.0){" +
                    "             gl_FragColor = base;" +
                    "         }else{" +
                    "            gl_FragColor = mix(overlay, base, smoothstep(0.2, 1.0, tmp));\n" +
                    "        }" +
                    "     }else{" +
                    "        gl_FragColor = base;" +
                    "     }";
      /**
       * Tall form of _58: a=(1-s)/2 and b=1-s, with overlay everywhere from t≈0.817.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_60 =
                    "     highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "     s = s / 0.9 * 1.2;" +
                    "     highp float a = (1.0-s)/2.0;\n" +
                    "     highp float b = a*2.0;  \n" +
                    "     if(a>0.0){" +
                    "        highp float nx = (textureCoordinate2.x - 0.5);\n" +
                    "        highp float ny = (textureCoordinate2.y - 0.5);\n" +
                    "        highp float tmp = nx*nx/(a*a)+ny*ny/(b*b);" +
                    "        highp float distanceFromCenter = tmp - 1.0;\n" +
                    "        if(distanceFromCenter>0.0){" +
                    "            gl_FragColor = overlay;" +
                    "        }else{" +
                    "            gl_FragColor = mix(base, overlay, smoothstep(0.2, 1.0, tmp));\n" +
                    "        }" +
                    "     }else{" +
                    "        gl_FragColor = overlay;" +
                    "     }";
      /**
       * Circle from the centre with a soft rim: overlay is solid within 0.2*s and fades to base at
       * radius s; s reaches 1.5 at t=1.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_61 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s / 0.9 * 1.5;" +
                  "highp float ds = distance(textureCoordinate2,vec2(0.5,0.5));" +
                  "if(ds < s){" +
                  "     gl_FragColor = mix(overlay, base, smoothstep(0.2*s, s, ds));\n" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";

      /**
       * s is reused as the radius of the base disc, 1-(t-0.1t²)/0.9, shrinking from 1 at t=0 to 0
       * at t=1. Inside the disc base fades to overlay between 0.2*s and the rim.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_62 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s / 0.9;" +
                  "highp float ds = distance(textureCoordinate2,vec2(0.5,0.5));" +
                  "s = 1.0 -s;" +
                  "if(ds > s){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "     gl_FragColor = mix(base, overlay, smoothstep(0.2*s, s, ds));\n" +
                  "}";

      // Shader prologue: declares the uniforms and samples "base" and "overlay" for the bodies above.
      public static final String FanTransfer_FRAGMENT_SHADER_HEADER =
                  " varying highp vec2 textureCoordinate;\n" +
                  " varying highp vec2 textureCoordinate2;\n" +
                  " uniform sampler2D inputImageTexture;\n" +
                  " uniform sampler2D inputImageTexture2;\n" +
                  " uniform mediump float mscale;\n" +
                  " uniform mediump vec2 mscale2;\n" +
                  " uniform mediump vec2 moveXY;\n" +
                  " uniform mediump vec4 moveXY2;\n" +
                  " uniform lowp vec4 bgColor;\n" +
                  " uniform lowp float transPercent;\n" +
                  " void main()\n" +
                  " {\n" +
                  "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                  "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                  "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                  "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                  "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                  "       base = texture2D(inputImageTexture, pt1);\n" +
                  "   }" +
                  "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                  "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x;" +
                  "    mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                  "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                  "   pt2.x = (pt2.x - dx)/rs;" +
                  "   pt2.y = (pt2.y - dy)/rs;" +
                  "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                  "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                  "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                  "   }";

      /**
       * p' = ((m-1)*0.5 + p)/m + move scales about the centre: with mscale=2 and moveXY 0, p=0
       * maps to 0.25 and p=1 to 0.75, so the middle half fills the frame. This reads pt1 and pt2
       * without declaring them and declares base and overlay itself, so whatever precedes it must
       * declare pt1 and pt2 but not base or overlay.
       */
      public static final String TRANSFER_FRAGMENT_SHADER_TAIL2 =
                  "   pt1.x = ((mscale - 1.0)*0.5 + pt1.x)/mscale + moveXY.x;" +
                  "   pt1.y = ((mscale - 1.0)*0.5 + pt1.y)/mscale + moveXY.y;" +
                  "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                  "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                  "       base = texture2D(inputImageTexture, pt1);\n" +
                  "   }" +
                  "   pt2.x = ((mscale2 - 1.0)*0.5 + pt2.x)/mscale2 + moveXY2.x;" +
                  "   pt2.y = ((mscale2 - 1.0)*0.5 + pt2.y)/mscale2 + moveXY2.y;" +
                  "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                  "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                  "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                  "   }";

      /**
       * Samples both textures with no range test, so nothing is filled with bgColor; pt1 and pt2
       * must be declared before it.
       */
      public static final String TRANSFER_FRAGMENT_SHADER_TAIL3 =
                  "   lowp vec4 base = texture2D(inputImageTexture, pt1);\n" +
                  "   lowp vec4 overlay = texture2D(inputImageTexture2, pt2);\n";

}
