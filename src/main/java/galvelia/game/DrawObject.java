/*
 * Holds one textured square drawn through the GL10 fixed pipeline: its centre is in translate, its
 * half-sizes are in scale, and Move and scale keep the hit rectangle rec in step with them. draw
 * only binds the texture and draws the unit quad. It leaves the modelview matrix as the caller set
 * it, so the caller applies translate and scale.
 */
package galvelia.game;

import android.graphics.PointF;
import android.graphics.RectF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class DrawObject {

	public float a;
	public float[] translate = {0f, 0f, 0f};
	public float[] scale = {1f, 1f, 1f};
	/**
	 * Updated only by Move and scale; writing translate or scale directly leaves it out of step.
	 */
	RectF rec = new RectF();
	
	int tex;
	
	private FloatBuffer vertexBuffer;
    private FloatBuffer texBuffer;

	/**
	 * Square from -1 to 1 in triangle-strip order, so scale values act as half-widths.
	 */
	private float vertices[] = 
		{
 			-1f, -1f, 0f,        
			 1f, -1f, 0f,		 
			-1f,  1f, 0f,          
			 1f,  1f, 0f,

		};
	
	float[] texCoords = {
			0f, 1f, // s1, t1
			1f, 1f, // s2, t1
			0f, 0f, // s1, t2	
			1f, 0f, // s2, t2	
	};
		
	public DrawObject ()
	{
		a = 1f;
		
		// Direct buffer in native byte order, 4 bytes per float, as glVertexPointer reads it.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
		
		//Texture
		ByteBuffer tbb = ByteBuffer.allocateDirect(texCoords.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		texBuffer = tbb.asFloatBuffer();
		texBuffer.put(texCoords);
		texBuffer.position(0);
	}
	
	public void draw(GL10 gl, int txid)
	{		
		// Bind our first texture
	    gl.glBindTexture(GL10.GL_TEXTURE_2D, txid);
	    // Point to our buffers
	    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

	    //Set our texture coordinate array
	    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);

	    // White with alpha a; under the default modulate mode this multiplies the texture's alpha
	    // by a.
	    gl.glColor4f(1, 1, 1, a);
	    //Draw the vertices as triangle strip
	    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);

	    //Disable the client state before leaving
	    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	    
	}
	
	/**
	 * Example: centre (100, 200) with scale (10, 10) gives left 90, right 110, bottom 190, top
	 * 210.
	 */
	public void Move(float horizontal, float vertical)
	{
		translate[0] = horizontal;
		translate[1] = vertical;
		
		//update rectangle
		rec.right = translate[0] + scale[0];
		rec.top = translate[1] + scale[1];
		rec.left = translate[0] - scale[0];
		rec.bottom = translate[1] - scale[1];
	}
	
	public void scale(float scaleX, float scaleY)
	{
		scale[0] = scaleX;
		scale[1] = scaleY;
		
		//update rectangle
		rec.right = translate[0] + scale[0];
		rec.top = translate[1] + scale[1];
		rec.left = translate[0] - scale[0];
		rec.bottom = translate[1] - scale[1];
		
	}
	
	public void setAlpha(float a_)
	{
		a = a_;
	}

	/**
	 * Comparisons are strict, so points on an edge miss; top exceeds bottom only while scale is
	 * positive.
	 */
	public boolean inRect(PointF in) {
		return (in.x < rec.right) && (in.x > rec.left) && (in.y < rec.top) && (in.y > rec.bottom);
	}
	
}
