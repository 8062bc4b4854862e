/*
 * Shows a non-negative integer as a row of TimerView digit blocks, one block per possible digit.
 * The constructor sizes and places the blocks. setNum writes the digits, re-centres the ones in
 * use and hides the rest.
 */
package galvelia.game;

import android.graphics.PointF;

import java.util.ArrayList;

public class OpenGLNum 
{
	public ArrayList<TimerView> blocks=new ArrayList<TimerView>();
	public int  maxnum;
	private float fac;
	private final long   maximum;
	public float  center_x,center_y;
	public float  ViewWidth;
	private float width;
	
	
	public OpenGLNum(float Width,float Height,float Fac,int num,PointF center,float alpha)
	{
		fac=Fac;
		width=Width;
		maxnum=num;
		// Largest value that fits in num digits. For example, num=3 gives 999, and setNum clamps
		// input to it.
		maximum=Math.round(Math.pow(10, num))-1;
		
		center_x=center.x;
		center_y=center.y;
		
		float t_w=Width*Fac/maxnum;
		
		ViewWidth=t_w;
		
		float x_pos=center_x-maxnum*t_w;
		
		for(int i=0;i<maxnum;i++)
		{
			TimerView t=new TimerView();
			
			t.scale(t_w, t_w);
			t.Move(x_pos+(i*2+1)*0.5f*t_w, center_y);
			t.setAlpha(alpha);
			blocks.add(t);
		}
	}
	
	public void setNum(long in)
	{
		long t=in;
		if(t<0)t=0;
		
		if(t>maximum)t=maximum;
		
		// Digit count. Zero keeps 1 so a single 0 is shown, and 345 gives floor(2.54)+1=3.
		int decs=1;
		if(t>0)
		{
		if(t==1)decs=1;
		else decs=(int)Math.floor(Math.log10(t))+1;
		}
		
		float t_w=width*0.5F*fac/maxnum;
		// t_w here is half a slot. Block i (ones digit first) sits (2i+1) half-slots left of
		// x_pos, so two digits land at center_x+t_w and center_x-t_w.
		float x_pos=center_x+decs*t_w;
		
		long pow=1;
		for(int i=0;i<maxnum;i++)
		{
			if(i<decs)
			{
				int number=((int)((t/pow)%10));
				pow*=10;
				blocks.get(i).setNum(number);
				blocks.get(i).Move(x_pos-(i*2+1)*t_w, center_y);
				blocks.get(i).setVisible(true);
			}
			else blocks.get(i).setVisible(false);
		}
	}

}
