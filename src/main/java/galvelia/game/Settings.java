/*
 * Builds the settings panel as a stack of DrawObject sprites laid out top-down over a square
 * background centred on screen. Two of the textures are picked from stored preferences. The panel
 * also writes field size and sound choices back to SharedPreferences. Every preference access
 * casts the context to MainActivity, so the context passed in must be one.
 */
package galvelia.game;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings 
{
	public  DrawObject background;
	public  DrawObject settingtxt;
	public  DrawObject closebutton;
	public  DrawObject midbar1;
	public  DrawObject fieldtxt;
	public  DrawObject field5txt;
	public  DrawObject field6txt;
	public  DrawObject field7txt;
	public  DrawObject midbar2;
	public  DrawObject soundtxt;
	public  DrawObject soundsettxt;
	public  DrawObject midbar3;
	public  DrawObject account;
	private Context context;
	
	public Settings(float Width,float Height,Context context_)
	{
		context  =context_;
		background  =new DrawObject();
		background.scale(0.45F*Width,0.45F*Width);
		background.Move(0.5F*Width,0.5F*Height);
		background.tex=16;
		
		// h is the row unit. The background reaches 0.45*Width above screen centre, so the title
		// row starts 2h below that top edge, and each later row drops by 2h or 4h.
		float h=0.045f*Width;
		float subheight=0.5f*Height+0.45f*Width-2*h;
		
		settingtxt=new DrawObject();
		settingtxt.scale(5*h,1.2f*h);
		settingtxt.Move(0.5F*Width,subheight);
		settingtxt.tex=17;
		
		closebutton  =new DrawObject();
		closebutton.scale(h,h);
		// Places the close button near the panel's right edge, 0.2h above the title row.
		closebutton.Move(0.9F*Width-0.8F*h,subheight+h*0.2f);
		closebutton.tex=75;                  

		midbar1  =new DrawObject();
		midbar1.scale(0.45F*Width,Width*0.05625F);
		midbar1.Move(0.5F*Width,subheight-2*h);
		// Divider bars are drawn at 60% opacity.
		midbar1.a=0.6f;
		midbar1.tex=59;
		
		subheight-=4*h;
		
		fieldtxt  =new DrawObject();
		fieldtxt.scale(4*h,h);
		fieldtxt.Move(0.5F*Width,subheight);
		fieldtxt.tex=18;
		
		subheight-=2*h;
		
		field5txt  =new DrawObject();
		field5txt.scale(2*h,h);
		field5txt.Move(0.28F*Width,subheight);
		field5txt.tex=50;
		
		field6txt  =new DrawObject();
		field6txt.scale(2*h,h);
		field6txt.Move(0.5F*Width,subheight);
		
		// The stored FIELD6 flag picks the texture, and a missing key reads as false.
		if(((MainActivity)context).preferences.getBoolean("FIELD6", false))field6txt.tex=51;
		else field6txt.tex=53;
		
		field7txt=new DrawObject();
		field7txt.scale(2*h,h);
		field7txt.Move(0.72F*Width,subheight);
		
		// Same choice as for FIELD6, keyed on FIELD7.
		if(((MainActivity)context).preferences.getBoolean("FIELD7", false))field7txt.tex=52;
		else field7txt.tex=54;

		
		midbar2 =new DrawObject();
		midbar2.scale(0.45F*Width,Width*0.05625F);
		midbar2.Move(0.5F*Width,subheight-2*h);
		midbar2.a=0.6f;
		midbar2.tex=59;
		
		subheight-=4*h;
		
		soundtxt=new DrawObject();
		soundtxt.scale(4*h,h);
		soundtxt.Move(0.5F*Width,subheight);
		soundtxt.tex=55;
		
		subheight-=2*h;
		
		soundsettxt=new DrawObject();
		soundsettxt.scale(2*h,h);
		soundsettxt.Move(0.5F*Width,subheight);
		soundsettxt.tex=56;
		
		midbar3 =new DrawObject();
		midbar3.scale(0.45F*Width,Width*0.05625F);
		midbar3.Move(0.5F*Width,subheight-2*h);
		midbar3.a=0.6f;
		midbar3.tex=59;
		
		subheight-=4*h;
		
		account=new DrawObject();
		account.scale(4*h,h);
		account.Move(0.5F*Width,subheight);
		account.tex=58;
		
		
	}

	public void setFieldSize(int field_size)
	{
		// commit writes to storage synchronously before returning.
		SharedPreferences.Editor editor=((MainActivity)context).preferences.edit();
		editor.putInt("SIZE", field_size);
		editor.commit();
	}
	
	public void setSound(boolean sound)
	{
		SharedPreferences.Editor editor=((MainActivity)context).preferences.edit();
		// The value is stored under the key SOUND, committed the same way as SIZE.
		editor.putBoolean("SOUND",sound);
		editor.commit();
	}
	
}
