package galvelia.game;

public class Howto {
	
	public DrawObject closebutton;
	public DrawObject background;
			
	/**
	 * The panel is 0.9 * Width square and centred. The close button sits just inside its top-right
	 * corner.
	 */
	public Howto(float Width,float Height) {

		background = new DrawObject();
		background.scale(0.45f * Width, 0.45f * Width);
		background.Move(0.5f * Width, 0.5f * Height);
		background.tex = 77;
		
		// The close button's half-size is 5% of the panel's 0.9 * Width; subheight is one h below
		// the panel's top edge.
		float h = 0.9f * 0.05f * Width;
		float subheight = 0.5f * Height + 0.45f * Width - h;
		
		closebutton = new DrawObject();
		closebutton.scale(h,h);
		closebutton.Move(0.9f * Width - 0.5f * h, subheight - h * 0.2f);
		closebutton.tex = 75;
		
	}

}
