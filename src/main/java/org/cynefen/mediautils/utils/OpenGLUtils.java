/*
 * Turns vertex and fragment shader source into a linked GL program and must run on a thread whose
 * GL context is current. loadProgram calls loadShader once for each stage, then links. Any failure
 * is logged under TAG, the objects made so far are deleted, and 0 is returned.
 */
package org.cynefen.mediautils.utils;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Builds GL programs on the current GL context.
 */
public class OpenGLUtils {

    private static final String TAG = "OpenGLUtils";

    /**
     * Compiles both shaders and links them; returns the program id, or 0 if a shader fails to
     * compile or the program fails to link.
     */
    public static int loadProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) {
            // The vertex shader is already compiled, so it is deleted here to avoid leaking it
            // when the fragment stage fails.
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] link = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, link, 0);
        // Deleting shaders after the link is allowed: attached shaders are only flagged and are
        // freed with the program, and the linked program keeps working.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        // GL_LINK_STATUS is GL_TRUE (1) on success and GL_FALSE (0) on failure.
        if (link[0] <= 0) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            // The failed shader is deleted before returning 0, so a failed compile leaves no
            // shader object behind.
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
