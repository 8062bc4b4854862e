package galvelia.game;

/**
 * One digit block of an OpenGLNum: num (0-9) picks its digit texture, and only visible blocks are
 * drawn.
 */
public class TimerView extends DrawObject {

	public int num;
	public boolean visible;
	
	public void setNum(int num_)
	{
		num = num_;
	}
	
	public void setVisible(boolean visible_)
	{
		visible = visible_;
	}

}
