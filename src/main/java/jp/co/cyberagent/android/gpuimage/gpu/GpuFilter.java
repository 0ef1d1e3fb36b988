/*
 * Draws one texture unchanged over a quad with a fixed GLSL program that passes the texture
 * through. onInit compiles and links the program and looks up its inputs. onDraw binds the
 * renderer's vertex and texture-coordinate buffers and draws a 4-vertex triangle strip. All GL
 * calls must run on the thread that owns the GL context, after onInit.
 */
package jp.co.cyberagent.android.gpuimage.gpu;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;

/**
 * Draws a texture onto the full-view quad as it is (no colour change). PreviewRenderer calls
 * onInit on the GL thread once the surface exists, then onSizeChanged and onDraw for each frame.
 */
public class GpuFilter {

    private static final String TAG = "GpuFilter";

    public static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";

    public static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private int program;
    private int attribPosition;
    private int attribTextureCoordinate;
    private int uniformTexture;
    private int outputWidth;
    private int outputHeight;
    /**
     * False when linking or compiling failed; onDraw then draws nothing.
     */
    private boolean initialized;

    /** Builds the GL program and looks up its inputs. Must run on the GL thread. */
    public void onInit() {
        program = loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        attribPosition = GLES20.glGetAttribLocation(program, "position");
        attribTextureCoordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        uniformTexture = GLES20.glGetUniformLocation(program, "inputImageTexture");
        // loadProgram returns 0 on any failure, so a broken shader leaves the filter in a
        // non-drawing state instead of throwing.
        initialized = program != 0;
    }

    public int getProgram() {
        return program;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void onSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    /**
     * Draws the texture through the quad. With textureId -1 (no frame yet) nothing is drawn and
     * the cleared background shows.
     */
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The program is made current even when nothing is drawn; with program 0 this clears the
        // current program.
        GLES20.glUseProgram(program);
        if (!initialized || textureId == TextureUploader.NO_TEXTURE) {
            return;
        }
        // Position is rewound because glVertexAttribPointer reads from the buffer's current
        // position. Two floats per vertex over four vertices gives the quad.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(attribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(attribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(attribTextureCoordinate);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // The sampler reads texture unit 0, the unit activated and bound just above.
        GLES20.glUniform1i(uniformTexture, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // The attribute arrays and texture binding are turned off after the draw, so later GL code
        // does not pick up this draw's buffers or texture.
        GLES20.glDisableVertexAttribArray(attribPosition);
        GLES20.glDisableVertexAttribArray(attribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /** Compiles and links the two shaders; 0 when either fails (the log says why). */
    private static int loadProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(vertexSource, GLES20.GL_VERTEX_SHADER);
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = loadShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER);
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vertexShader);
        GLES20.glAttachShader(programId, fragmentShader);
        GLES20.glLinkProgram(programId);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linked, 0);
        // Deleting the shaders after linking only flags them; they stay alive while attached to
        // the program and are freed with it.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        if (linked[0] == 0) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(programId));
            GLES20.glDeleteProgram(programId);
            return 0;
        }
        return programId;
    }

    private static int loadShader(String source, int type) {
        // Returns 0 when compilation fails; the failed shader is deleted here, so callers only
        // clean up shaders that compiled.
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
