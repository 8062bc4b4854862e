package galvelia.game;

import android.graphics.PointF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One tile of the grid: x is its column, y its row, num its value, and color picks its background
 * texture.
 */
public class Cell {

	public int x;
	public int y;
	
	public int num;
	
	public int color;
	public int tex;
	
	private PointF corner;
	
	private final float CELL_WIDTH;
	private final float CELL_REACHED;
	private static final float RADIUS_RATIO = 0.9f * 0.9f;
	
	public boolean moving = false;
	
	private float[] target = {0f, 0f, 0f};
	
	private FloatBuffer vertexBuffer;
    private FloatBuffer texBuffer;

	public float[] translate = {0f, 0f, 0f};
	public float[] scale = {1f, 1f, 1f};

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
		
	public Cell (int x_, int y_, int num_, int color_, float width_, PointF corner_)
	{
		// GL reads vertex data from direct, native-order buffers, at 4 bytes per float.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();
		vertexBuffer.put(vertices);
		// Rewinds so GL reads from the first vertex.
		vertexBuffer.position(0);
		
		//Texture
		ByteBuffer tbb = ByteBuffer.allocateDirect(texCoords.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		texBuffer = tbb.asFloatBuffer();
		texBuffer.put(texCoords);
		texBuffer.position(0);
		
		x = x_;
		y = y_;
		
		num = num_;
		
		color = color_;
		// Engine passes colors 0..2, so tex is 13..15.
		tex = 13 + color_;
		
		CELL_WIDTH = width_;
		// Slide snaps once the remaining gap is under 0.5% of the cell width.
		CELL_REACHED = width_ * 0.005f;
		
		corner = corner_;		

		// The quad spans -1..1, so half the width as scale draws it one cell wide: width 100 gives
		// scale 50, spanning -50..50.
		scale[0] = width_ * 0.5f;
		scale[1] = width_ * 0.5f;
		
		Calibrate();
		
	}
	
	public void draw(GL10 gl, int background, int number)
	{
			
		// Resets the modelview so transforms from earlier objects don't accumulate.
		gl.glLoadIdentity();
		gl.glTranslatef(translate[0], translate[1], 0);
		gl.glScalef(scale[0], scale[1], 1);
		
		// Bind our first texture
	    gl.glBindTexture(GL10.GL_TEXTURE_2D, background);
	    // Point to our buffers
	    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

	    //Set our texture coordinate array
	    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);

	    gl.glColor4f(1, 1, 1, 1);
	    //Draw the vertices as triangle strip
	    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);

	    //Disable the client state before leaving
	    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	    
	    // A number of 0 draws only the background tile.
	    if (number != 0)
	    {
		gl.glLoadIdentity();
		gl.glTranslatef(translate[0], translate[1], 0);
		gl.glScalef(scale[0], scale[1], 1);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, number);
		// Point to our buffers
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

		//Set our texture coordinate array
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);

		gl.glColor4f(1, 1, 1, 1);
		//Draw the vertices as triangle strip
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);

		//Disable the client state before leaving
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
	}
	
	public void Calibrate()
	{
		// Centre of the cell: with corner (10,20), width 100 and x = 2, translate[0] = 10 + 2.5 *
		// 100 = 260.
		translate[0] = corner.x + (x + 0.5f) * CELL_WIDTH;
		translate[1] = corner.y + (y + 0.5f) * CELL_WIDTH;
	}
	
	public boolean InCell(PointF pos_)
	{
		// Squared-distance test avoids a square root. RADIUS_RATIO is 0.9 squared, a radius of 0.9
		// of the half-width, so touches in the square's corners miss.
		return ((pos_.x - translate[0]) * (pos_.x - translate[0]) 
				+ (pos_.y - translate[1]) * (pos_.y - translate[1]) 
				< RADIUS_RATIO *  scale[0] *  scale[0]);
	}
	
	/**
	 * y changes at once for game logic, while the drawn position catches up through Slide. Only
	 * the vertical target moves.
	 */
	public void setTarget(int y_)
	{
		y = y_;
		target[1] = corner.y + (y_ + 0.5f) * CELL_WIDTH;
		target[0] = translate[0];
		moving = true;
	}
	
	public void Slide()
	{
		// Each step closes 20% of the remaining gap: a gap of 100 becomes 80, then 64.
		translate[1] = target[1] + 0.8f * (translate[1] - target[1]);
		
		// Cells only move toward smaller y, so the gap stays positive until this snap.
		if (translate[1] - target[1] < CELL_REACHED)
		{
			moving = false;
			translate[0] = target[0];
			translate[1] = target[1];
		}
	}
}
