/*
 * Shows the latest I420 frame and can also turn it into a Bitmap. ReDraw copies a frame into a
 * shared buffer. onDrawFrame, on the GL thread, uploads that buffer's three planes into the
 * textures from onSurfaceCreated and draws one strip that covers the view. screenShot converts the
 * same buffer on the CPU. The frame and its size are read and written only while this object's
 * lock is held, and onSurfaceCreated must run before onDrawFrame.
 */
package com.telririo.ipcamlibrary;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.telririo.ipcamlibrary.listener.OnScreenShotListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws I420 frames (the Y plane, then the U and V planes at half width and height) with OpenGL
 * ES 2.0: the three planes go into three luminance textures, which a fragment shader turns into
 * RGB across the whole view. ReDraw keeps a copy of the latest frame for the next onDrawFrame;
 * screenShot turns that frame into a Bitmap.
 */
public class ViEAndroidGLES20 implements GLSurfaceView.Renderer {
    private static final String VERTEX_SHADER = "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";
    /**
     * Each plane is a luminance texture, so its byte is read from the red channel as 0..1; taking
     * off 0.5 centres the chroma, as taking off 128 does in screenShot.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D yTex;\n"
            + "uniform sampler2D uTex;\n"
            + "uniform sampler2D vTex;\n"
            + "void main() {\n"
            + "  float y = texture2D(yTex, vTexCoord).r;\n"
            + "  float u = texture2D(uTex, vTexCoord).r - 0.5;\n"
            + "  float v = texture2D(vTex, vTexCoord).r - 0.5;\n"
            + "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n"
            + "}\n";
    // x, y, s, t of a strip that covers the view, the frame's first row at the top
    private static final float[] QUAD = {-1, -1, 0, 1, 1, -1, 1, 1, -1, 1, 0, 0, 1, 1, 1, 0};
    private static final String[] SAMPLERS = {"yTex", "uTex", "vTex"};

    private final FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);
    private final int[] textures = new int[3];
    private int program;
    /**
     * The frame's I420 bytes, width*height*3/2 long; null until the first ReDraw, and until then
     * onDrawFrame and screenShot draw or give nothing.
     */
    private byte[] frame;
    private int frameWidth, frameHeight;

    /**
     * Keeps a copy of the frame; a shorter one leaves the rest of the last frame in place.
     */
    public synchronized void ReDraw(byte[] data, int length, int width, int height) {
        // For example, 640x480 gives 307200 bytes of Y plus two 76800-byte chroma planes, 460800
        // in all.
        int size = width * height * 3 / 2;
        // A buffer of a new size starts zero-filled, so after a size change a short copy leaves
        // zeros behind it; data must hold at least min(length, size) bytes, or arraycopy throws.
        if (frame == null || frame.length != size) {
            frame = new byte[size];
        }
        System.arraycopy(data, 0, frame, 0, Math.min(length, size));
        frameWidth = width;
        frameHeight = height;
    }

    /**
     * Gives the current frame as a Bitmap, on the caller's thread; nothing before the first frame.
     */
    public void screenShot(OnScreenShotListener listener) {
        Bitmap bitmap;
        synchronized (this) {
            if (frame == null) {
                return;
            }
            int w = frameWidth, h = frameHeight;
            int[] argb = new int[w * h];
            for (int j = 0; j < h; j++) {
                for (int i = 0; i < w; i++) {
                    // Each 2x2 block of pixels shares one chroma sample; for w=4, h=4 and pixel
                    // (3, 2), uv is 1*2+1=3, so U is byte 16+3=19 and V is byte 20+3=23.
                    int uv = j / 2 * (w / 2) + i / 2;
                    int y = frame[j * w + i] & 0xff;
                    int u = (frame[w * h + uv] & 0xff) - 128;
                    int v = (frame[w * h * 5 / 4 + uv] & 0xff) - 128;
                    // The shader uses the same coefficients, so the shot matches the screen; y=128
                    // with u=v=128 gives 0xff808080.
                    argb[j * w + i] = 0xff000000 | clamp(y + 1.402 * v) << 16
                            | clamp(y - 0.344 * u - 0.714 * v) << 8 | clamp(y + 1.772 * u);
                }
            }
            bitmap = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
        }
        // The listener is called after the lock is released, so a slow listener does not hold up
        // ReDraw or the GL thread.
        listener.onScreenShot(bitmap);
    }

    /**
     * Limits a channel to 0..255 before the cast drops the fraction; 390.2 gives 255 and 127.9
     * gives 127.
     */
    private static int clamp(double c) {
        return (int) Math.max(0, Math.min(255, c));
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        GLES20.glGenTextures(3, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            // LINEAR minification means the textures need no mipmaps to be complete, and
            // CLAMP_TO_EDGE lets sizes that are not powers of two be sampled in ES 2.0.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // Plane rows are tightly packed; with the default 4-byte alignment, a 25-byte chroma row
        // of a 50-wide frame would be read as padded.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The view is cleared even when there is no frame, so it shows black until the first
        // ReDraw.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        synchronized (this) {
            if (frame == null) {
                return;
            }
            GLES20.glUseProgram(program);
            int w = frameWidth, h = frameHeight;
            int[] offsets = {0, w * h, w * h * 5 / 4};
            for (int i = 0; i < 3; i++) {
                int pw = i == 0 ? w : w / 2, ph = i == 0 ? h : h / 2;
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
                // The whole plane is uploaded on every draw; slice gives a buffer that starts at
                // the plane's first byte.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, pw, ph, 0,
                        GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(frame, offsets[i], pw * ph).slice());
                GLES20.glUniform1i(GLES20.glGetUniformLocation(program, SAMPLERS[i]), i);
            }
        }
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        quad.position(0);
        // Both attributes read the same interleaved floats with a 16-byte stride: the position
        // from float 0 and the texture coordinate from float 2 of each corner.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
