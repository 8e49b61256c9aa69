/*
 * Frames pass from the caller's thread to the GL thread through the renderer. setFrame copies the
 * three planes into direct buffers under the renderer's lock and marks them new, and requestRender
 * wakes the GL thread. onDrawFrame then uploads the planes as three luminance textures, once per
 * new frame, and draws a full-screen quad that samples all three. onSurfaceCreated builds the
 * program and textures again for every GL context, so a frame given earlier is shown once a
 * surface exists.
 */
package com.zenvevan.lgwifiutils;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL view for the live stream: DrawFrame hands over an I420 frame, and the GLES 2.0 renderer
 * uploads its Y, U and V planes and turns them into RGB in the fragment shader.
 */
public class LgPlayGlView extends GLSurfaceView {

    private final YuvRenderer mRenderer = new YuvRenderer();

    public LgPlayGlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must come before setRenderer, because the shaders need an OpenGL ES 2.0 context.
        setEGLContextClientVersion(2);
        setRenderer(mRenderer);
        // Only a new frame needs a new picture.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Shows one I420 frame: width x height luma bytes, then the quarter-size U and V planes.
     */
    public void DrawFrame(byte[] yuv, int width, int height) {
        mRenderer.setFrame(yuv, width, height);
        // Only schedules a draw on the GL thread. The frame has already been copied, so the caller
        // may reuse yuv once this returns.
        requestRender();
    }

    private static class YuvRenderer implements GLSurfaceView.Renderer {

        private static final String VERTEX_SHADER =
                "attribute vec4 aPosition;\n"
                        + "attribute vec2 aTexCoord;\n"
                        + "varying vec2 vTexCoord;\n"
                        + "void main() {\n"
                        + "    gl_Position = aPosition;\n"
                        + "    vTexCoord = aTexCoord;\n"
                        + "}\n";

        private static final String FRAGMENT_SHADER =
                "precision mediump float;\n"
                        + "varying vec2 vTexCoord;\n"
                        + "uniform sampler2D yTex;\n"
                        + "uniform sampler2D uTex;\n"
                        + "uniform sampler2D vTex;\n"
                        + "void main() {\n"
                        + "    float y = 1.164 * (texture2D(yTex, vTexCoord).r - 0.0625);\n"
                        + "    float u = texture2D(uTex, vTexCoord).r - 0.5;\n"
                        + "    float v = texture2D(vTex, vTexCoord).r - 0.5;\n"
                        + "    gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n"
                        + "}\n";

        // x, y, s, t for a full-screen triangle strip; t runs downwards as the frame's rows do.
        private static final float[] QUAD = {
                -1f, -1f, 0f, 1f,
                1f, -1f, 1f, 1f,
                -1f, 1f, 0f, 0f,
                1f, 1f, 1f, 0f,
        };

        /**
         * A direct, native-order buffer, as GL requires. put leaves its position at the end, so
         * onDrawFrame sets the position before each use.
         */
        private final FloatBuffer mQuad = ByteBuffer.allocateDirect(QUAD.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);
        /**
         * Texture names for Y, U and V. Index i is also the texture unit that sampler i reads.
         */
        private final int[] mTextures = new int[3];
        /**
         * Plane copies shared between the two threads, guarded by the renderer's monitor together
         * with the sizes and mNewFrame.
         */
        private final ByteBuffer[] mPlanes = new ByteBuffer[3];
        /**
         * NewStartActivityTest reads mWidth by name through reflection to see which frame size
         * arrived.
         */
        private int mWidth;
        private int mHeight;
        /**
         * True while the planes hold data the textures do not have yet.
         */
        private boolean mNewFrame;
        private int mProgram;
        private int mPosition;
        private int mTexCoord;

        /**
         * Runs on the caller's thread, so it takes the same lock as onDrawFrame's upload and never
         * rewrites a buffer in the middle of an upload.
         */
        synchronized void setFrame(byte[] yuv, int width, int height) {
            int ySize = width * height;
            int cSize = ySize / 4;
            // Buffers are reallocated only when the size changes; a frame of the same size reuses
            // them. An 8x4 frame needs 32 luma bytes and 8 bytes for each chroma plane.
            if (mPlanes[0] == null || mWidth != width || mHeight != height) {
                mPlanes[0] = ByteBuffer.allocateDirect(ySize);
                mPlanes[1] = ByteBuffer.allocateDirect(cSize);
                mPlanes[2] = ByteBuffer.allocateDirect(cSize);
            }
            // clear resets position and limit, so put refills a reused buffer from its start.
            // position(0) after put lets glTexImage2D read from the first byte. U begins at ySize
            // and V at ySize+cSize: 32 and 40 for 8x4.
            mPlanes[0].clear();
            mPlanes[0].put(yuv, 0, ySize).position(0);
            mPlanes[1].clear();
            mPlanes[1].put(yuv, ySize, cSize).position(0);
            mPlanes[2].clear();
            mPlanes[2].put(yuv, ySize + cSize, cSize).position(0);
            mWidth = width;
            mHeight = height;
            mNewFrame = true;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            mProgram = GLES20.glCreateProgram();
            GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
            GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
            GLES20.glLinkProgram(mProgram);
            // The locations and the samplers' texture units stay as long as the program does.
            mPosition = GLES20.glGetAttribLocation(mProgram, "aPosition");
            mTexCoord = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
            // The program must be in use for glUniform1i to set its samplers.
            GLES20.glUseProgram(mProgram);
            String[] samplers = {"yTex", "uTex", "vTex"};
            for (int i = 0; i < 3; i++) {
                // Sampler i reads texture unit i, which matches the binding loop in onDrawFrame.
                GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, samplers[i]), i);
            }
            GLES20.glGenTextures(3, mTextures, 0);
            for (int texture : mTextures) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
                // Linear filtering without mipmaps makes each texture complete with level 0 alone.
                // Clamping keeps samples at the edges from wrapping across the frame, and ES 2.0
                // needs both for sizes that are not powers of two.
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            }
            // Rows are tightly packed. A 6-wide frame has 3-byte chroma rows, which the default
            // 4-byte alignment would read as padded.
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            // A new surface has empty textures: upload the last frame again.
            synchronized (this) {
                // With no frame yet there is nothing to upload.
                mNewFrame = mPlanes[0] != null;
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // The quad fills whatever size the view has, so the frame is stretched to fit.
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Cleared on every draw, so the screen stays black until the first frame arrives.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            synchronized (this) {
                if (mPlanes[0] == null) {
                    return;
                }
                if (mNewFrame) {
                    // The chroma planes are half width and half height: an 8x4 frame uploads one
                    // 8x4 luma texture and two 4x2 textures.
                    upload(0, mWidth, mHeight);
                    upload(1, mWidth / 2, mHeight / 2);
                    upload(2, mWidth / 2, mHeight / 2);
                    mNewFrame = false;
                }
            }
            // The lock is already released here; only the upload needs the planes.
            GLES20.glUseProgram(mProgram);
            for (int i = 0; i < 3; i++) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[i]);
            }
            mQuad.position(0);
            // Stride 16 bytes is four floats per vertex, with the position at float 0 and the
            // texture coordinate at float 2.
            GLES20.glVertexAttribPointer(mPosition, 2, GLES20.GL_FLOAT, false, 16, mQuad);
            mQuad.position(2);
            GLES20.glVertexAttribPointer(mTexCoord, 2, GLES20.GL_FLOAT, false, 16, mQuad);
            GLES20.glEnableVertexAttribArray(mPosition);
            GLES20.glEnableVertexAttribArray(mTexCoord);
            // Four strip vertices make two triangles that cover all of clip space.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }

        private void upload(int plane, int width, int height) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[plane]);
            // GL_LUMINANCE puts each byte into the red channel the shader reads. A full
            // glTexImage2D each time also resizes the texture when the frame size changes.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, mPlanes[plane]);
        }

        private static int loadShader(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            return shader;
        }
    }
}
