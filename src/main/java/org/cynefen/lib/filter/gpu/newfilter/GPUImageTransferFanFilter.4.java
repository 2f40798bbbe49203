package org.cynefen.lib.filter.gpu.newfilter;

/**
 * Subclass of GPUImageTransferFilter whose shown member only builds fragment shader bodies. Each
 * body chooses, per fragment, between the two samples base and overlay according to transPercent.
 */
public class GPUImageTransferFanFilter extends GPUImageTransferFilter {

    // Builds the fragment shader body for the given transition type. When move is set, both
    // samples are scaled and shifted first and fall back to bgColor outside the texture.
    public static String getShader(int type, boolean move) {
        // Scaling about the centre: ((m - 1) * 0.5 + p) / m maps p = 0 to (m - 1) / (2m) and p = 1
        // to (m + 1) / (2m). With mscale 2 the range 0..1 becomes 0.25..0.75, a 2x zoom on the
        // middle, before moveXY shifts it. This block overwrites pt1 and pt2 in place, so they
        // must be writable, and anything after it sees the moved coordinates. Samples that land
        // outside 0..1 take bgColor with alpha forced to 1.0, not the texture edge.
        String move_head = "" +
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

        // The plain head samples both textures at pt1 and pt2 unchanged. Both heads declare base
        // and overlay, which every body below reads, so exactly one head must precede a body.
        String head = "" +
                "   lowp vec4 base = texture2D(inputImageTexture, pt1);\n" +
                "   lowp vec4 overlay = texture2D(inputImageTexture2, pt2);\n";

        // move_head replaces head rather than being added to it, since using both would declare
        // base and overlay twice in one scope.
        if(move == true){
            head = move_head;
        }

        // Every branch returns head plus a body with no separator, so each piece must end on a
        // complete statement or closing brace; GLSL needs no newlines between them. The masks test
        // textureCoordinate2, not pt1 or pt2, so the transition's shape stays fixed to the frame
        // even when move shifts or scales the images.
        if(type == 1) {
            // s = 1 - (1 - transPercent)^2 eases out: 0 gives 0, 0.5 gives 0.75, 1 gives 1.
            // Full-turn fan around (0.5, 0.5): s is split into four quarters, and in quarter k the
            // angle inside one quadrant is compared with (s - k * 0.25) * 2π, which runs 0..π/2.
            // Quadrants already passed are pure overlay and those not yet reached are pure base.
            // The branch conditions keep every atan divisor strictly positive (for example y < 0.5
            // in the first quarter), so the one-argument atan always gets a non-negative ratio and
            // returns 0..π/2.
            String shader_fan_0 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(s<0.25){" +
                    "   if(textureCoordinate2.x<0.5 || textureCoordinate2.y>=0.5){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       highp float angle = atan((textureCoordinate2.x - 0.5)/(0.5 -textureCoordinate2.y));" +
                    "       if(angle < s*2.0*3.141592654){" +
                    "           gl_FragColor = overlay;" +
                    "       }else{" +
                    "           gl_FragColor = base;" +
                    "       }" +
                    "   }" +
                    "}else if(s<0.5){" +
                    "   if(textureCoordinate2.x<=0.5){" +
                    "       gl_FragColor = base;" +
                    "   }else if(textureCoordinate2.y<0.5){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       highp float angle = atan((textureCoordinate2.y - 0.5)/(textureCoordinate2.x - 0.5));" +
                    "       if(angle < (s-0.25)*2.0*3.141592654){" +
                    "           gl_FragColor = overlay;" +
                    "       }else{" +
                    "           gl_FragColor = base;" +
                    "       }" +
                    "   }" +
                    "}else if(s<0.75){" +
                    "   if(textureCoordinate2.x<=0.5 && textureCoordinate2.y<=0.5){" +
                    "       gl_FragColor = base;" +
                    "   }else if(textureCoordinate2.x>=0.5){" +
                    "       gl_FragColor = overlay;" +
                    "   }else {" +
                    "       highp float angle = atan((0.5 - textureCoordinate2.x)/(textureCoordinate2.y - 0.5));" +
                    "       if(angle < (s-0.5)*2.0*3.141592654){" +
                    "           gl_FragColor = overlay;" +
                    "       }else{" +
                    "           gl_FragColor = base;" +
                    "       }" +
                    "   }" +
                    "}else{" +
                    "   if(textureCoordinate2.x>=0.5 || textureCoordinate2.y>=0.5){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       highp float angle = atan((0.5-textureCoordinate2.y)/(0.5 - textureCoordinate2.x));" +
                    "       if(angle < (s-0.75)*2.0*3.141592654){" +
                    "           gl_FragColor = overlay;" +
                    "       }else{" +
                    "           gl_FragColor = base;" +
                    "       }" +
                    "   }" +
                    "}";
            return head + shader_fan_0;
        } else if(type == 2) {
            // Same quarter scheme as type 1 with the quadrants visited in reverse order: x and y
            // below 0.5 first, then x < 0.5 with y > 0.5, then both above 0.5, then x > 0.5 with y
            // < 0.5. The fan therefore turns the other way, and the branch conditions again keep
            // each divisor positive.
            String shader_fan_1 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(s<0.25){" +
                    "   if(textureCoordinate2.x>=0.5 || textureCoordinate2.y>=0.5){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       highp float angle = atan((0.5-textureCoordinate2.x)/(0.5 - textureCoordinate2.y));" +
                    "       if(angle < s*2.0*3.141592654){" +
                    "           gl_FragColor = overlay;" +
                    "       }else{" +
                    "           gl_FragColor = base;" +
                    "       }" +
                    "   }" +
                    "}else if(s<0.5){" +
                    "   if(textureCoordinate2.x<=0.5 && textureCoordinate2.y<=0.5){" +
                    "       gl_FragColor = overlay;" +
                    "   }else if(textureCoordinate2.x>=0.5){" +
                    "       gl_FragColor = base;" +
                    "   }else {" +
                    "       highp float angle = atan((textureCoordinate2.y - 0.5)/(0.5 - textureCoordinate2.x));" +
                    "       if(angle < (s-0.25)*2.0*3.141592654){" +
                    "           gl_FragColor = overlay;" +
                    "       }else{" +
                    "           gl_FragColor = base;" +
                    "       }" +
                    "   }" +
                    "}else if(s<0.75){" +
                    "   if(textureCoordinate2.x<=0.5){" +
                    "       gl_FragColor = overlay;" +
                    "   }else if(textureCoordinate2.y<=0.5){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       highp float angle = atan((textureCoordinate2.x - 0.5)/(textureCoordinate2.y - 0.5));" +
                    "       if(angle < (s-0.5)*2.0*3.141592654){" +
                    "           gl_FragColor = overlay;" +
                    "       }else{" +
                    "           gl_FragColor = base;" +
                    "       }" +
                    "   }" +
                    "}else{" +
                    "   if(textureCoordinate2.x<=0.5 || textureCoordinate2.y>=0.5){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       highp float angle = atan((0.5 -textureCoordinate2.y)/(textureCoordinate2.x - 0.5));" +
                    "       if(angle < (s-0.75)*2.0*3.141592654){" +
                    "           gl_FragColor = overlay;" +
                    "       }else{" +
                    "           gl_FragColor = base;" +
                    "       }" +
                    "   }" +
                    "}";
            return head + shader_fan_1;
        } else if(type == 3){
            // Half fan pivoting at (0, 0.5). The angle is measured from the row y = 0.5 on both
            // sides, so the overlay opens symmetrically from that row toward the y = 0 and y = 1
            // edges and reaches them (π/2) as s reaches 1. The x > 0.0 test keeps the atan divisor
            // non-zero; the column x == 0 switches on s alone.
            String shader_fan_2 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>0.0){" +
                    "highp float angle = 0.0;" +
                    "if(textureCoordinate2.y<=0.5){" +
                    "angle = atan((0.5 -textureCoordinate2.y)/textureCoordinate2.x);" +
                    "}else{" +
                    "angle = atan((textureCoordinate2.y-0.5)/textureCoordinate2.x);" +
                    "}" +
                    "if(angle < s*0.5*3.141592654){" +
                    "gl_FragColor = overlay;" +
                    "}else{" +
                    "gl_FragColor = base;" +
                    "}" +
                    "}else{" +
                    "if(s<1.0){" +
                    "gl_FragColor = base;" +
                    "}else{" +
                    "gl_FragColor = overlay;" +
                    "}" +
                    "}";
            return head + shader_fan_2;
        } else if(type == 4){
            // The same half fan pivoting at (1, 0.5); x < 1.0 keeps 1.0 - x non-zero.
            String shader_fan_3 = "highp float s = 1.0-transPercent;" +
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
            return head + shader_fan_3;
        } else if(type == 5){
            // Half fan pivoting at (0.5, 0), with the angle measured from the column x = 0.5 and
            // opening toward the x = 0 and x = 1 edges; y > 0.0 keeps the divisor non-zero.
            String shader_fan_4 = "highp float s = 1.0-transPercent;" +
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
            return head + shader_fan_4;
        } else if(type == 6){
            // Half fan pivoting at (0.5, 1), with the angle measured from the column x = 0.5.
            String shader_fan_5 = "highp float s = 1.0-transPercent;" +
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
            return head + shader_fan_5;
        } else if(type == 7){
            // Types 7 to 10 measure the angle from the edge the pivot sits on toward the centre
            // line through it. Here the pivot is (0, 0.5) and the ratio is x / |y - 0.5|, so
            // overlay starts as thin wedges along the x = 0 edge and closes toward the row y =
            // 0.5. The test y < 0.5 || y > 0.5 means y != 0.5, which keeps the divisor non-zero;
            // that single row switches on s alone.
            String shader_fan_6 = "highp float s = 1.0-transPercent;" +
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
            return head + shader_fan_6;
        } else if(type == 8){
            // Same as type 7 with the pivot at (1, 0.5), starting along the x = 1 edge.
            String shader_fan_7 = "highp float s = 1.0-transPercent;" +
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
            return head + shader_fan_7;
        } else if(type == 9){
            // Pivot (0.5, 0), starting along the y = 0 edge and closing on the column x = 0.5; x
            // != 0.5 guards the divisor.
            String shader_fan_8 = "highp float s = 1.0-transPercent;" +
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
            return head + shader_fan_8;
        } else if(type == 10){
            // Pivot (0.5, 1), starting along the y = 1 edge and closing on the column x = 0.5.
            String shader_fan_9 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x<0.5 || textureCoordinate2.x>0.5){" +
                    "   highp float angle = 0.0;" +
                    "   if(textureCoordinate2.x<=0.5){" +
                    "      angle = atan((1.0 -textureCoordinate2.y)/(0.5-textureCoordinate2.x));" +
                    "   }else{" +
                    "       angle = atan((1.0-textureCoordinate2.y)/(textureCoordinate2.x-0.5));" +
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
            return head + shader_fan_9;
        } else if(type == 11){
            // Types 11 to 18 are quarter fans on a corner, each sweeping π/2 from one edge at that
            // corner to the other. This one pivots at (0, 0) with atan(y / x), so overlay grows
            // from the y = 0 edge toward the x = 0 edge; s 0.5 reaches π/4, the diagonal y = x. x
            // > 0.0 guards the divisor.
            String shader_fan_10 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>0.0){" +
                    "   highp float angle = atan(textureCoordinate2.y/textureCoordinate2.x);" +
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
            return head + shader_fan_10;
        } else if(type == 12){
            // Pivot (0, 0) with the angle taken from the x = 0 edge toward y = 0; y > 0.0 guards
            // the divisor.
            String shader_fan_11 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.y>0.0){" +
                    "   highp float angle = atan(textureCoordinate2.x/textureCoordinate2.y);" +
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
            return head + shader_fan_11;
        } else if(type == 13){
            // Pivot (0, 1) with the angle taken from the x = 0 edge; y < 1.0 keeps 1.0 - y
            // non-zero.
            String shader_fan_12 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.y<1.0){" +
                    "   highp float angle = atan(textureCoordinate2.x/(1.0-textureCoordinate2.y));" +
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
            return head + shader_fan_12;
        } else if(type == 14){
            // Pivot (0, 1) with the angle taken from the y = 1 edge; x > 0.0 guards the divisor.
            String shader_fan_13 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>0.0){" +
                    "   highp float angle = atan((1.0-textureCoordinate2.y)/textureCoordinate2.x);" +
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
            return head + shader_fan_13;
        } else if(type == 15){
            // Pivot (1, 1) with the angle taken from the y = 1 edge; x < 1.0 keeps 1.0 - x
            // non-zero.
            String shader_fan_14 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x<1.0){" +
                    "   highp float angle = atan((1.0-textureCoordinate2.y)/(1.0-textureCoordinate2.x));" +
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
            return head + shader_fan_14;
        } else if(type == 16){
            // Pivot (1, 1) with the angle taken from the x = 1 edge; y < 1.0 keeps 1.0 - y
            // non-zero.
            String shader_fan_15 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.y<1.0){" +
                    "   highp float angle = atan((1.0-textureCoordinate2.x)/(1.0-textureCoordinate2.y));" +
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
            return head + shader_fan_15;
        } else if(type == 17){
            // Pivot (1, 0) with the angle taken from the x = 1 edge; y > 0.0 guards the divisor.
            String shader_fan_16 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.y>0.0){" +
                    "   highp float angle = atan((1.0-textureCoordinate2.x)/textureCoordinate2.y);" +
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
            return head + shader_fan_16;
        } else if(type == 18){
            // Pivot (1, 0) with the angle taken from the y = 0 edge; x < 1.0 keeps 1.0 - x
            // non-zero.
            String shader_fan_17 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x<1.0){" +
                    "   highp float angle = atan(textureCoordinate2.y/(1.0-textureCoordinate2.x));" +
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
            return head + shader_fan_17;
        } else if(type == 19){
            // Types 19 to 22 draw a wedge centred on the corner's diagonal (π/4) that widens both
            // ways. The bounds use transPercent directly, not the eased s, which only picks the
            // colour of the guarded column. angle1 = π/4 - π/4 * transPercent and angle2 = π/4 +
            // π/4 * transPercent, so 0.5 gives π/8..3π/8 and 1 gives 0..π/2, the whole quarter.
            // angle first holds π/2 and is then reused for the fragment's angle, so both bounds
            // must be computed before that overwrite. This one pivots at (0, 0), with x > 0.0
            // guarding atan(y / x).
            String shader_fan_18 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>0.0){" +
                    "   highp float angle = 0.5*3.141592654;" +
                    "   highp float angle1 = 0.5*angle - angle*transPercent*0.5;" +
                    "   highp float angle2 = 0.5*angle + angle*transPercent*0.5;" +
                    "   angle = atan(textureCoordinate2.y / textureCoordinate2.x);" +
                    "   if(angle>=angle1 && angle<=angle2){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}";
            return head + shader_fan_18;
        } else if(type == 20){
            // The same widening diagonal wedge pivoting at (0, 1), using atan(x / (1 - y)).
            String shader_fan_19 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>0.0){" +
                    "   highp float angle = 0.5*3.141592654;" +
                    "   highp float angle1 = 0.5*angle - angle*transPercent*0.5;" +
                    "   highp float angle2 = 0.5*angle + angle*transPercent*0.5;" +
                    "   angle = atan(textureCoordinate2.x / (1.0 - textureCoordinate2.y));" +
                    "   if(angle>=angle1 && angle<=angle2){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}";
            return head + shader_fan_19;
        } else if(type == 21){
            // The same widening diagonal wedge pivoting at (1, 1), using atan((1 - y) / (1 - x)).
            String shader_fan_20 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>0.0){" +
                    "   highp float angle = 0.5*3.141592654;" +
                    "   highp float angle1 = 0.5*angle - angle*transPercent*0.5;" +
                    "   highp float angle2 = 0.5*angle + angle*transPercent*0.5;" +
                    "   angle = atan((1.0-textureCoordinate2.y) / (1.0 - textureCoordinate2.x));" +
                    "   if(angle>=angle1 && angle<=angle2){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}";
            return head + shader_fan_20;
        } else if(type == 22){
            // The same widening diagonal wedge pivoting at (1, 0), using atan((1 - x) / y).
            String shader_fan_21 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>0.0){" +
                    "   highp float angle = 0.5*3.141592654;" +
                    "   highp float angle1 = 0.5*angle - angle*transPercent*0.5;" +
                    "   highp float angle2 = 0.5*angle + angle*transPercent*0.5;" +
                    "   angle = atan((1.0-textureCoordinate2.x) / textureCoordinate2.y);" +
                    "   if(angle>=angle1 && angle<=angle2){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}";
            return head + shader_fan_21;
        } else if(type == 23){
            // Types 23 to 26 invert 19 to 22: base fills the wedge from π/4 * transPercent to π/2
            // - π/4 * transPercent, with overlay outside it. That wedge starts as the whole
            // quarter and narrows to the single angle π/4 at transPercent 1; at 0.5, base stays
            // between π/8 and 3π/8. This one pivots at (0, 0).
            String shader_fan_22 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>0.0){" +
                    "   highp float angle = 0.5*3.141592654;" +
                    "   highp float angle1 = angle*transPercent*0.5;" +
                    "   highp float angle2 = angle - angle*transPercent*0.5;" +
                    "   angle = atan(textureCoordinate2.y / textureCoordinate2.x);" +
                    "   if(angle>=angle1 && angle<=angle2){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}";
            return head + shader_fan_22;
        } else if(type == 24){
            // The narrowing diagonal wedge of base pivoting at (0, 1).
            String shader_fan_23 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>0.0){" +
                    "   highp float angle = 0.5*3.141592654;" +
                    "   highp float angle1 = angle*transPercent*0.5;" +
                    "   highp float angle2 = angle - angle*transPercent*0.5;" +
                    "   angle = atan(textureCoordinate2.x / (1.0 - textureCoordinate2.y));" +
                    "   if(angle>=angle1 && angle<=angle2){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}";
            return head + shader_fan_23;
        } else if(type == 25){
            // The narrowing diagonal wedge of base pivoting at (1, 1).
            String shader_fan_24 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>0.0){" +
                    "   highp float angle = 0.5*3.141592654;" +
                    "   highp float angle1 = angle*transPercent*0.5;" +
                    "   highp float angle2 = angle - angle*transPercent*0.5;" +
                    "   angle = atan((1.0-textureCoordinate2.y) / (1.0 - textureCoordinate2.x));" +
                    "   if(angle>=angle1 && angle<=angle2){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}";
            return head + shader_fan_24;
        } else if(type == 26){
            // The narrowing diagonal wedge of base pivoting at (1, 0).
            String shader_fan_25 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>0.0){" +
                    "   highp float angle = 0.5*3.141592654;" +
                    "   highp float angle1 = angle*transPercent*0.5;" +
                    "   highp float angle2 = angle - angle*transPercent*0.5;" +
                    "   angle = atan((1.0-textureCoordinate2.x) / textureCoordinate2.y);" +
                    "   if(angle>=angle1 && angle<=angle2){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}";
            return head + shader_fan_25;

        }else if(type == 27){
            // Overlay inside a centred square with half-width s / 2; s 0.75 (transPercent 0.5)
            // gives 0.125 < x, y < 0.875. The bounds are strict, so at s = 1 the square is the
            // open range 0..1.
            String shader_fan_26 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>(0.5-s*0.5) && textureCoordinate2.x<(0.5+0.5*s) && textureCoordinate2.y>(0.5-s*0.5) && textureCoordinate2.y<(0.5+0.5*s)){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_26;

        }
        else if(type == 28){
            // Base inside the square s / 2 .. 1 - s / 2, which shrinks from the whole frame at s =
            // 0 to nothing at s = 1.
            String shader_fan_27 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>s*0.5 && textureCoordinate2.x<(1.0-0.5*s) && textureCoordinate2.y>s*0.5 && textureCoordinate2.y<(1.0-0.5*s)){" +
                    "   gl_FragColor = base;" +
                    "}else{" +
                    "   gl_FragColor = overlay;" +
                    "}";
            return head + shader_fan_27;

        }
        else if(type == 29){
            // Each step() yields 0 or 1, so t counts how many of four half-planes hold, and t >
            // 3.5 means all four without an equality test on a float. The four lines bound |x + y
            // - 1| <= s and |y - x| <= s, a diamond around (0.5, 0.5) that contains all four
            // corners, and so the whole frame, once s reaches 1.
            String shader_fan_28= "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "highp float ny = 1.0 - s - textureCoordinate2.x; " +
                    "highp float  t = step(ny,textureCoordinate2.y);" +
                    "ny = 1.0 + s - textureCoordinate2.x; " +
                    "t = t + step(textureCoordinate2.y,ny);" +
                    "ny = textureCoordinate2.x - s; " +
                    "t = t + step(ny,textureCoordinate2.y);" +
                    "ny = s + textureCoordinate2.x; " +
                    "t = t + step(textureCoordinate2.y,ny);" +
                    "if(t>3.5){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_28;

        }
        else if(type == 30){
            // The same four-line count for s <= x + y <= 2 - s and |y - x| <= 1 - s. Base fills
            // this diamond, which is the whole frame at s = 0 and shrinks to the point (0.5, 0.5)
            // at s = 1, so overlay closes in from the corners.
            String shader_fan_29= "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "highp float ny = s - textureCoordinate2.x; " +
                    "highp float t = step(ny,textureCoordinate2.y);" +
                    "ny = 2.0 - s - textureCoordinate2.x; " +
                    "t = t + step(textureCoordinate2.y,ny);" +
                    "ny = s - 1.0 + textureCoordinate2.x; " +
                    "t = t + step(ny,textureCoordinate2.y);" +
                    "ny = 1.0 - s + textureCoordinate2.x; " +
                    "t = t + step(textureCoordinate2.y,ny);" +
                    "if(t>3.5){" +
                    "   gl_FragColor = base;" +
                    "}else{" +
                    "   gl_FragColor = overlay;" +
                    "}";
            return head + shader_fan_29;
        }
        else if(type == 31){
            // Types 31 to 34 use two half-planes, with t > 1.5 meaning both hold. Here y >= x +
            // 0.5 - 1.5s and y <= 0.5 + 1.5s - x meet at the apex (1.5s, 0.5), giving an arrow of
            // overlay that moves from the x = 0 edge along y = 0.5; s 0.5 puts the apex at (0.75,
            // 0.5). At s = 1 both lines lie outside the frame, so overlay covers it.
            String shader_fan_30= "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "highp float ny = textureCoordinate2.x + 0.5 - 1.5*s; " +
                    "highp float t = step(ny,textureCoordinate2.y);" +
                    "ny = 0.5 + 1.5*s - textureCoordinate2.x; " +
                    "t = t + step(textureCoordinate2.y,ny);" +
                    "if(t>1.5){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_30;
        }
        else if(type == 32){
            // The mirror of type 31: the apex is (1 - 1.5s, 0.5), moving in from the x = 1 edge.
            String shader_fan_31= "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "highp float ny = 1.5 - 1.5*s - textureCoordinate2.x; " +
                    "highp float t = step(ny,textureCoordinate2.y);" +
                    "ny = -0.5 + 1.5*s + textureCoordinate2.x; " +
                    "t = t + step(textureCoordinate2.y,ny);" +
                    "if(t>1.5){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_31;
        }
        else if(type == 33){
            // Both conditions keep y below a line; the apex is (0.5, 1.5s), rising from the y = 0
            // edge.
            String shader_fan_32= "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "highp float ny = -0.5 + 1.5*s + textureCoordinate2.x; " +
                    "highp float t = step(textureCoordinate2.y,ny);" +
                    "ny = 0.5 + 1.5*s - textureCoordinate2.x; " +
                    "t = t + step(textureCoordinate2.y,ny);" +
                    "if(t>1.5){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_32;
        }
        else if(type == 34){
            // Both conditions keep y above a line; the apex is (0.5, 1 - 1.5s), moving in from the
            // y = 1 edge.
            String shader_fan_33= "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "highp float ny = 1.5 - 1.5*s - textureCoordinate2.x; " +
                    "highp float t = step(ny,textureCoordinate2.y);" +
                    "ny = 0.5 - 1.5*s + textureCoordinate2.x; " +
                    "t = t + step(ny,textureCoordinate2.y);" +
                    "if(t>1.5){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_33;
        }
        else if(type == 35){
            // Types 35 to 62 use another easing, s = (transPercent - 0.1 * transPercent^2) / 0.9
            // before any further scaling. It is still 0 at 0 and 1 at 1, and 0.5 gives 0.475 / 0.9
            // ≈ 0.528. Here overlay fills a circle of radius s around (0.5, 0.5); once s passes
            // the half-diagonal ≈ 0.707 (transPercent ≈ 0.68), the whole frame is overlay.
            String shader_fan_34= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s / 0.9;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.5,0.5));" +
                    "if(ds < s){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_34;

        }
        else if(type == 36){
            // Overlay lies beyond distance 1 - s from the centre and closes inward. Since no
            // fragment is farther than ≈ 0.707, none changes until s exceeds ≈ 0.293.
            String shader_fan_35= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s / 0.9;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.5,0.5));" +
                    "if(ds > (1.0 - s)){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_35;

        }
        else if(type == 37){
            // Types 37 to 44 scale by 1.5713485 and centre the circle on a corner. At transPercent
            // 1, s = 0.9 * 1.5713485 ≈ 1.4142, which reaches the opposite corner, so the circle
            // growing from (0, 0) covers the frame at the end.
            String shader_fan_36= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.5713485;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.0,0.0));" +
                    "if(ds < s){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_36;

        }
        else if(type == 38){
            // Overlay lies beyond distance 1 - s from (0, 0). Once s exceeds 1, 1 - s is negative
            // and every fragment is overlay.
            String shader_fan_37= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.5713485;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.0,0.0));" +
                    "if(ds > (1.0 - s)){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_37;

        }
        else if(type == 39){
            // Growing circle of overlay around the corner (0, 1).
            String shader_fan_38= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.5713485;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.0,1.0));" +
                    "if(ds < s){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_38;

        }
        else if(type == 40){
            // Overlay beyond distance 1 - s from (0, 1).
            String shader_fan_39= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.5713485;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.0,1.0));" +
                    "if(ds > (1.0 - s)){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_39;

        }
        else if(type == 41){
            // Growing circle of overlay around the corner (1, 1).
            String shader_fan_40= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.5713485;" +
                    "highp float ds = distance(textureCoordinate2,vec2(1.0,1.0));" +
                    "if(ds < s){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_40;

        }
        else if(type == 42){
            // Overlay beyond distance 1 - s from (1, 1).
            String shader_fan_41= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.5713485;" +
                    "highp float ds = distance(textureCoordinate2,vec2(1.0,1.0));" +
                    "if(ds > (1.0 - s)){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_41;

        }
        else if(type == 43){
            // Growing circle of overlay around the corner (1, 0).
            String shader_fan_42= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.5713485;" +
                    "highp float ds = distance(textureCoordinate2,vec2(1.0,0.0));" +
                    "if(ds < s){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_42;

        }
        else if(type == 44){
            // Overlay beyond distance 1 - s from (1, 0).
            String shader_fan_43= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.5713485;" +
                    "highp float ds = distance(textureCoordinate2,vec2(1.0,0.0));" +
                    "if(ds > (1.0 - s)){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_43;

        }
        else if(type == 45){
            // Types 45 to 52 scale by 1.24226 and centre on an edge midpoint. At transPercent 1, s
            // = 0.9 * 1.24226 ≈ 1.118, the distance from (0, 0.5) to the far corners (1, 0) and
            // (1, 1), so the circle then covers the frame.
            String shader_fan_44= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.24226;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.0,0.5));" +
                    "if(ds < s){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_44;

        }
        else if(type == 46){
            // Overlay beyond distance 1 - s from (0, 0.5); 1 - s is negative by the end, so every
            // fragment is overlay.
            String shader_fan_45= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.24226;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.0,0.5));" +
                    "if(ds > (1.0 - s)){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_45;

        }
        else if(type == 47){
            // Growing circle of overlay around (1, 0.5).
            String shader_fan_46= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.24226;" +
                    "highp float ds = distance(textureCoordinate2,vec2(1.0,0.5));" +
                    "if(ds < s){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_46;

        }
        else if(type == 48){
            // Overlay beyond distance 1 - s from (1, 0.5).
            String shader_fan_47= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.24226;" +
                    "highp float ds = distance(textureCoordinate2,vec2(1.0,0.5));" +
                    "if(ds > (1.0 - s)){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_47;

        }
        else if(type == 49){
            // Growing circle of overlay around (0.5, 0).
            String shader_fan_48= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.24226;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.5,0.0));" +
                    "if(ds < s){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_48;

        }
        else if(type == 50){
            // Overlay beyond distance 1 - s from (0.5, 0).
            String shader_fan_49= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.24226;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.5,0.0));" +
                    "if(ds > (1.0 - s)){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_49;

        }
        else if(type == 51){
            // Growing circle of overlay around (0.5, 1).
            String shader_fan_50= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.24226;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.5,1.0));" +
                    "if(ds < s){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_50;

        }
        else if(type == 52){
            // Overlay beyond distance 1 - s from (0.5, 1).
            String shader_fan_51= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.24226;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.5,1.0));" +
                    "if(ds > (1.0 - s)){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_51;

        }
        else if(type == 53){
            // Types 53 to 60 test an ellipse around (0.5, 0.5) with semi-axis a along x and b
            // along y; tmp = nx²/a² + ny²/b² is below 1 inside. a and b are proportional, so a >
            // 0.0 alone keeps both out of the divisors when they reach 0 (here at transPercent 0,
            // where base is shown). This one is a wide ellipse of overlay with a = s and b = s /
            // 2; s 0.528 (transPercent 0.5) gives a ≈ 0.528 and b ≈ 0.264.
            String shader_fan_52= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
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
            return head + shader_fan_52;
        }
        else if(type == 54){
            // Base fills a wide ellipse with b = (1 - s) / 2 and a = 2b, which shrinks to nothing.
            // At s = 1, a is 0 and the guard shows overlay everywhere.
            String shader_fan_53 = "highp float s = transPercent - 0.1*transPercent*transPercent;" +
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
                    "     }"
                    ;
            return head + shader_fan_53;

        }
        else if(type == 55){
            // A tall ellipse of overlay, a = s / 2 and b = s, growing from the centre.
            String shader_fan_54= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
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
                    "     }"
                    ;
            return head + shader_fan_54;

        }
        else if(type == 56){
            // Base fills a tall ellipse with a = (1 - s) / 2 and b = 2a, which shrinks until a
            // reaches 0 and overlay fills the frame.
            String shader_fan_55 = "highp float s = transPercent - 0.1*transPercent*transPercent;" +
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
                    "     }"
                    ;
            return head + shader_fan_55;

        }
        else if(type == 57){
            // The wide growing ellipse with s stretched by 1.5 (up to 1.5 at the end) and a soft
            // rim. Inside it, mix(overlay, base, smoothstep(0.2, 1.0, tmp)) is pure overlay where
            // tmp <= 0.2 and fades to base as tmp nears 1, so there is no hard step at the
            // boundary.
            String shader_fan_56 = "highp float s = transPercent - 0.1*transPercent*transPercent;" +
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
            return head + shader_fan_56;
        }
        else if(type == 58){
            // A shrinking wide ellipse of base with s stretched by 1.2. b = (1 - s) / 2 reaches 0
            // at s = 1, about transPercent 0.82, after which the a > 0.0 guard shows overlay
            // everywhere. Inside, base sits at the centre and blends toward overlay as tmp goes
            // from 0.2 to 1.
            String shader_fan_57 = "highp float s = transPercent - 0.1*transPercent*transPercent;" +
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
            return head + shader_fan_57;
        }
        else if(type == 59){
            // As type 57 but tall: a = s / 2 and b = s.
            String shader_fan_58 = "" +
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
            return head + shader_fan_58;
        }
        else if(type == 60){
            // As type 58 but tall: a = (1 - s) / 2 and b = 2a.
            String shader_fan_59 = "" +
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
            return head + shader_fan_59;
        }
        else if(type == 61){
            // A circle of radius s (up to 1.5) around the centre with a soft rim: pure overlay
            // within 0.2s, blending to base at s. Because ds is never negative, the ds < s test
            // also keeps smoothstep from running with both edges equal to 0 when s is 0.
            String shader_fan_60= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s / 0.9 * 1.5;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.5,0.5));" +
                    "if(ds < s){" +
                    "     gl_FragColor = mix(overlay, base, smoothstep(0.2*s, s, ds));\n" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_60;

        }
        else if(type == 62){
            // s is flipped to 1 - s before the test, so overlay lies outside a shrinking circle.
            // Inside it, base at the centre blends toward overlay between 0.2s and s.
            String shader_fan_61= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s / 0.9;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.5,0.5));" +
                    "s = 1.0 -s;" +
                    "if(ds > s){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "     gl_FragColor = mix(base, overlay, smoothstep(0.2*s, s, ds));\n" +
                    "}";
            return head + shader_fan_61;

        }
        else{
            // Any type outside 1 to 62, including 0 and negative values, gets this body, which is
            // the same quarter-by-quarter fan as type 1.
            String shader_fan_default = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(s<0.25){" +
                    "   if(textureCoordinate2.x<0.5 || textureCoordinate2.y>=0.5){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       highp float angle = atan((textureCoordinate2.x - 0.5)/(0.5 -textureCoordinate2.y));" +
                    "       if(angle < s*2.0*3.141592654){" +
                    "           gl_FragColor = overlay;" +
                    "       }else{" +
                    "           gl_FragColor = base;" +
                    "       }" +
                    "   }" +
                    "}else if(s<0.5){" +
                    "   if(textureCoordinate2.x<=0.5){" +
                    "       gl_FragColor = base;" +
                    "   }else if(textureCoordinate2.y<0.5){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       highp float angle = atan((textureCoordinate2.y - 0.5)/(textureCoordinate2.x - 0.5));" +
                    "       if(angle < (s-0.25)*2.0*3.141592654){" +
                    "           gl_FragColor = overlay;" +
                    "       }else{" +
                    "           gl_FragColor = base;" +
                    "       }" +
                    "   }" +
                    "}else if(s<0.75){" +
                    "   if(textureCoordinate2.x<=0.5 && textureCoordinate2.y<=0.5){" +
                    "       gl_FragColor = base;" +
                    "   }else if(textureCoordinate2.x>=0.5){" +
                    "       gl_FragColor = overlay;" +
                    "   }else {" +
                    "       highp float angle = atan((0.5 - textureCoordinate2.x)/(textureCoordinate2.y - 0.5));" +
                    "       if(angle < (s-0.5)*2.0*3.141592654){" +
                    "           gl_FragColor = overlay;" +
                    "       }else{" +
                    "           gl_FragColor = base;" +
                    "       }" +
                    "   }" +
                    "}else{" +
                    "   if(textureCoordinate2.x>=0.5 || textureCoordinate2.y>=0.5){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       highp float angle = atan((0.5-textureCoordinate2.y)/(0.5 - textureCoordinate2.x));" +
                    "       if(angle < (s-0.75)*2.0*3.141592654){" +
                    "           gl_FragColor = overlay;" +
                    "       }else{" +
                    "           gl_FragColor = base;" +
                    "       }" +
                    "   }" +
                    "}";
            return head + shader_fan_default;

        }
    }
}
