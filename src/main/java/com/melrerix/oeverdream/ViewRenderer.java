/*
 * GLSurfaceView renderer that lets MobileViewGLES draw each frame and supply the shader program,
 * then overlays a quad textured with the touch_point drawable at the first touch position while
 * mbDraw1 is set. Surface creation takes the program handle from the view, looks up its attribute
 * and uniform locations and uploads the texture. Surface change records the height and builds the
 * view-projection matrix. Each frame ends by posting a message that makes RendererHandler call the
 * view's OnIdle.
 */
package com.melrerix.oeverdream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Handler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ViewRenderer implements GLSurfaceView.Renderer {
	MobileViewGLES mMobileView;
	private FloatBuffer mVertices;
	private float[] mVPMatrix;
	private ShortBuffer mIndices;
	private int mProObject;
	private float[] mVerticesData 			= new float[20];
	/**
	 * Triangles (0,1,2) and (0,2,3) together cover the four corners.
	 */
	private short[] mIndicesData 			= new short[] { 0, 1, 2, 0, 2, 3 };
	private int mTextureID, mShaderMVPMatrix;
	private int mShaderPosition, mShaderTexCoord;
	/**
	 * mHeight is the surface height; the quad's Y is built as mHeight minus the touch Y.
	 */
	private int mImgWidth, mImgHeight, mHeight;
	
	private Handler mHandlerUpdateView;
	
	public ViewRenderer(MobileViewGLES mobileView)
	{
		mVPMatrix = new float[16];
		mHandlerUpdateView = new RendererHandler(this);
		mMobileView = mobileView;
		
		// A direct native-order buffer with 2 bytes per short, rewound to 0 so glDrawElements
		// reads from the first index.
		mIndices = ByteBuffer.allocateDirect(mIndicesData.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		mIndices.put(mIndicesData).position(0);
	}
	
	public void glOnDrawFrame()
	{
		if(mMobileView.mbDraw1)
		{
			// quad centred on the touch point: x, y, z, u, v per vertex
			mVerticesData[0] = mMobileView.mTouchX1 - mImgWidth/2; 
			// Example: height 800, touch (100,200) and a 64x64 image give corners (68,632),
			// (68,568), (132,568), (132,632); the halves use integer division, so an odd size
			// drops half a pixel.
			mVerticesData[1] = mHeight - mMobileView.mTouchY1 + mImgHeight/2;
			mVerticesData[2] = 0;
			mVerticesData[3] = 0;
			mVerticesData[4] = 0;
			
			mVerticesData[5] = mMobileView.mTouchX1 - mImgWidth/2;
			mVerticesData[6] = mHeight - mMobileView.mTouchY1 - mImgHeight/2;
			mVerticesData[7] = 0;
			mVerticesData[8] = 0;
			mVerticesData[9] = 1;
			
			mVerticesData[10] = mMobileView.mTouchX1 + mImgWidth/2;
			mVerticesData[11] = mHeight - mMobileView.mTouchY1 - mImgHeight/2;
			mVerticesData[12] = 0;
			mVerticesData[13] = 1;
			mVerticesData[14] = 1;
			
			mVerticesData[15] = mMobileView.mTouchX1 + mImgWidth/2;
			mVerticesData[16] = mHeight - mMobileView.mTouchY1 + mImgHeight/2;
			mVerticesData[17] = 0;
			mVerticesData[18] = 1;
			mVerticesData[19] = 0;
			
			// A new direct buffer of 20 floats × 4 bytes is allocated on every frame that draws
			// the quad.
			mVertices = ByteBuffer.allocateDirect(mVerticesData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			mVertices.put(mVerticesData).position(0);
			GLES20.glUseProgram (mProObject);
			{
				GLES20.glEnable(GLES20.GL_BLEND);
				GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureID);
				mVertices.position(0);
				// Stride 20 bytes is one 5-float vertex; position 0 starts at x, and position 3
				// below starts at u.
				GLES20.glVertexAttribPointer(mShaderPosition, 3, GLES20.GL_FLOAT, false, 20, mVertices);
				GLES20.glEnableVertexAttribArray(mShaderPosition);
				mVertices.position(3);
				GLES20.glVertexAttribPointer(mShaderTexCoord, 2, GLES20.GL_FLOAT, false, 20, mVertices);
				GLES20.glEnableVertexAttribArray(mShaderTexCoord);
				GLES20.glUniformMatrix4fv(mShaderMVPMatrix, 1, false, mVPMatrix, 0);
				GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, mIndices);
				
				// Blending is disabled again so the next frame starts without it.
				GLES20.glDisable(GLES20.GL_BLEND);
			}
		}
	}
	
	public void glSurfaceCreated()
	{
		// mProObject must already be set by onSurfaceCreated, or these lookups fail.
		mShaderPosition = GLES20.glGetAttribLocation(mProObject, "aPosition");
		mShaderTexCoord = GLES20.glGetAttribLocation(mProObject, "aTexCoord");
		mShaderMVPMatrix = GLES20.glGetUniformLocation(mProObject, "uMVPMatrix");
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		mTextureID = textures[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureID);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		Bitmap bitmap = BitmapFactory.decodeResource(mMobileView.getResources(), R.drawable.touch_point);
		mImgWidth = bitmap.getWidth();
		mImgHeight = bitmap.getHeight();
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		// The image size is kept to size the quad; the bitmap can be recycled because texImage2D
		// has already copied its pixels into GL.
		bitmap.recycle();
	}
	
	public void glOnSurfaceChanged(int width, int height)
	{
		float[] m_PrjMatrix = new float[16];
		float[] m_CamMatrix = new float[16];
		float[] m_MdlMatrix	= new float[16];
		
		// The right bound is -width because the camera below looks down +z, which negates x;
		// together x from 0 to width maps left to right.
		Matrix.orthoM(m_PrjMatrix, 0, 0, -width, 0, height, 5, -5);
		Matrix.setLookAtM(m_CamMatrix, 0, 0.0f, 0.0f, -5.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
		// An angle of 0 makes the model matrix identity.
		Matrix.setRotateM(m_MdlMatrix, 0, 0, 0, 0, 1);
		Matrix.multiplyMM(mVPMatrix, 0, m_CamMatrix, 0, m_MdlMatrix, 0);
		// The result is projection × camera × model.
		Matrix.multiplyMM(mVPMatrix, 0, m_PrjMatrix, 0, mVPMatrix, 0);
	}
	
	@Override
	public void onDrawFrame(GL10 arg0) 
	{
		// The view draws first, so the touch quad lands on top.
		mMobileView.onDrawFrame();
		glOnDrawFrame();
		mHandlerUpdateView.sendEmptyMessage(0);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) 
	{
		// Stored before glOnDrawFrame uses it to place the quad.
		mHeight = height;
		mMobileView.onSurfaceChanged(width, height);
		glOnSurfaceChanged(width, height);
	}
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig conf) 
	{
		// The program handle has to be set before glSurfaceCreated looks up locations in it.
		mProObject = mMobileView.onSurfaceCreated();
		glSurfaceCreated();
	}
}
