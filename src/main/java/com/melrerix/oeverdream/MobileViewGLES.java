/*
 * Sets up a GLES 2.0 surface that draws a frame only when asked. Each touch event stores the first
 * pointer's position and whether a finger is down, then requests a render. The public
 * onSurfaceCreated, onSurfaceChanged and onDrawFrame methods hold the GL work: they link the
 * texture shader program, set the viewport and clear the frame. The ViewRenderer built in the
 * constructor gets this view. flashResume and setSilence restart the GL thread and mute or unmute
 * music.
 */
package com.melrerix.oeverdream;

import android.content.Context;
import android.media.AudioManager;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The game's GL view: it keeps the first touch pointer for ViewRenderer, which draws the
 * touch point over the frame this view clears.
 */
public class MobileViewGLES extends GLSurfaceView {
	/**
	 * Moves each vertex by uMVPMatrix and passes its texture coordinate on to the fragment shader.
	 */
	private static final String VERTEX_SHADER =
			"uniform mat4 uMVPMatrix;\n"
			+ "attribute vec4 aPosition;\n"
			+ "attribute vec2 aTexCoord;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "void main() {\n"
			+ "  gl_Position = uMVPMatrix * aPosition;\n"
			+ "  vTexCoord = aTexCoord;\n"
			+ "}\n";
	/**
	 * Colours each fragment from the bound texture at the interpolated coordinate.
	 */
	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n"
			+ "uniform sampler2D sTexture;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "void main() {\n"
			+ "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
			+ "}\n";

	/**
	 * Package-private so code in this package, including the tests, can read the latest touch
	 * directly.
	 */
	boolean mbDraw1 = false;
	float mTouchX1, mTouchY1;

	public MobileViewGLES(Context context, AttributeSet attrs) {
		super(context, attrs);
		// GLSurfaceView needs the client version before setRenderer, and the render mode only
		// after it.
		setEGLContextClientVersion(2);
		setRenderer(new ViewRenderer(this));
		// With WHEN_DIRTY, nothing is drawn until requestRender, so touches and OnIdle must each
		// request a frame.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The masked action drops the pointer index, so a second finger's ACTION_POINTER_DOWN
		// matches no case: the stored touch stays as it was, yet a render is still requested.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			mbDraw1 = true;
			// Index 0 is the first pointer still down; any other fingers are ignored.
			mTouchX1 = event.getX(0);
			mTouchY1 = event.getY(0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mbDraw1 = false;
			break;
		}
		requestRender();
		// Returning true keeps this view receiving the rest of the gesture, up to ACTION_UP.
		return true;
	}

	/**
	 * Builds the shader program ViewRenderer draws with and returns it.
	 */
	public int onSurfaceCreated() {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);
		return program;
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	public void onSurfaceChanged(int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	public void onDrawFrame() {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}

	/**
	 * Asks for one more frame; GLSurfaceView accepts requestRender from any thread.
	 */
	public void OnIdle() {
		requestRender();
	}

	public void flashResume() {
		// Restarts the GL thread that MobileMain.onPause stopped through GLSurfaceView.onPause.
		onResume();
	}

	public void setSilence(boolean silence) {
		AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		// Flag 0 changes the music stream's mute state without showing any volume UI.
		audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				silence ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
	}
}
