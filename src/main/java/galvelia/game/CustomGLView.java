/*
 * Extends GLSurfaceView so that pausing also calls the renderer's putGame, keeping the renderer
 * given to setRenderer as a MyGLRenderer.
 */
package galvelia.game;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

public class CustomGLView extends GLSurfaceView
{

	private MyGLRenderer ren;
		
    public CustomGLView(Context context){
        super(context);
    }
    
	public void onPause()
	{
		super.onPause();
		synchronized(this)
		{
			ren.putGame();
		}
	}
	
	/**
	 * The cast needs a MyGLRenderer; any other renderer throws ClassCastException.
	 */
	public void setRenderer(GLSurfaceView.Renderer renderer) {
        super.setRenderer(renderer);
        ren = (MyGLRenderer)renderer;
	}
	
	public void surfaceDestroyed(SurfaceHolder holder) {
	    super.surfaceDestroyed(holder);
	}

}
