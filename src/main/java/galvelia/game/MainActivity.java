/*
 * Hosts the game's GL view and renderer, passes touches and dialog choices to the renderer on the
 * GL thread, and submits scores to a leaderboard. A score that cannot be sent is kept under the
 * "TOSEND" preference and retried on the next resume. Each resume builds a new view and
 * MyGLRenderer, so Render refers to the one made by the latest resume.
 */
package galvelia.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.swarmconnect.Swarm;
import com.swarmconnect.SwarmActivity;
import com.swarmconnect.SwarmLeaderboard;

public class MainActivity extends SwarmActivity 
{
	private GLSurfaceView glView;
	private MyGLRenderer Render;
    public SharedPreferences preferences;
    
    private static final int leaderboard_id = 6871;
    
    /**
     * Static, so it outlives the activity; it stays null until the callback receives a board.
     */
    public static SwarmLeaderboard leaderboard;
    
    /**
     * A null result leaves any earlier board in place.
     */
    SwarmLeaderboard.GotLeaderboardCB callback = new SwarmLeaderboard.GotLeaderboardCB() {
                @Override
                public void gotLeaderboard(SwarmLeaderboard leaderboard) {
                    // Check if we got the leaderboard
                    if (leaderboard != null) {
                        MainActivity.leaderboard = leaderboard;
                    }
                }
    };
  
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Window features have to be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);		
				
		Swarm.init(this, 0, "YOUR_SWARM_APP_KEY");

		preferences = this.getSharedPreferences("GALVELIA", Context.MODE_PRIVATE);
			
		glView = new CustomGLView(this);
		setContentView(glView);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		glView.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		preferences = this.getSharedPreferences("GALVELIA", Context.MODE_PRIVATE);
		
		int sendscore = preferences.getInt("TOSEND", 0);
		// A non-zero value is a score that failed to send earlier.
		if(sendscore != 0) {
			SubmitScoreAfter(sendscore);
		}
		
		
		glView = new CustomGLView(this);
		
		glView.setOnTouchListener(new View.OnTouchListener () 
	     {
	         public boolean onTouch(View v, final MotionEvent event) 
	         {
	             
	     		// Forwards touches to the GL thread, so renderer state is only changed there. The
	     		// framework recycles the event once onTouch returns, so the GL thread gets a copy.
	     		final MotionEvent copy = MotionEvent.obtain(event);
	     		glView.queueEvent(new Runnable(){
	     			public void run(){
	     				Render.onTouchEvent(copy);
	     				copy.recycle();
	     				}});
	     		return true;
	         }
	     });
	
		// Dialog handlers and onBackPressed reach the renderer through this field.
		Render = new MyGLRenderer(this);	
		
		glView.setRenderer(Render);

		setContentView(glView);
		glView.onResume();
	}
	
	/**
	 * The reset is queued onto the GL thread so renderer state changes only there; Cancel leaves
	 * the game as it is.
	 */
	public void AskNewGame() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		 
		alertDialogBuilder.setMessage("Restart game?")
			.setCancelable(false)
			.setPositiveButton("OK",
			  new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			    	     	
						glView.queueEvent(new Runnable(){
							public void run(){
								Render.resetGame();
								}});
								
			   }
			  })
			.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
			    }
			  });
		 
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
		
	}
	
	public void AskNewField(final int field_size) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		 
		alertDialogBuilder.setMessage("Adjust field size?")
			.setCancelable(false)
			.setPositiveButton("OK",
			  new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
					
			    	
			    	glView.queueEvent(new Runnable(){
						public void run(){
								// The new size is stored before resetGame runs, and the settings
								// screen is then closed.
								Render.settings.setFieldSize(field_size);
								Render.resetGame();
								Render.SETTINGS = false;
							}});
			    	
			   }
			  })
			.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
			    }
			  });
		 
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
		
	}
	
	/**
	 * Ids 0 to 4 add time, 5 and 6 unlock larger fields, and 7 and 8 raise coin values, as the
	 * messages state. The purchase is queued for the GL thread while the toast is shown at once on
	 * the UI thread, so the toast can appear before the purchase is applied.
	 */
	public void ConfirmBuy(final int item_id) {
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		 
		alertDialogBuilder.setMessage("Buy this item?")
			.setCancelable(false)
			.setPositiveButton("OK",
			  new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			    	
			    	glView.queueEvent(new Runnable(){
						public void run(){
							Render.store.Buy(item_id);
							
							// Buying also swaps the textures of the related settings or coin
							// objects.
							switch (item_id){
							case 5:
								Render.settings.field6txt.tex = 51;
								break;
							case 6:
								Render.settings.field7txt.tex = 52;
								break;
							case 7:
								Render.GOLD_VAL = 4;
								Render.coin_gold.tex = 71;
								break;
							case 8:
								Render.RED_VAL = 3;
								Render.coin_red.tex = 70;
								break;	
							default:
								break;
								}
														
							Render.PlaySound(Render.SoundMap.get(6), 1f);
							}});
					
					String message = "";
					
					switch (item_id){
					case 0:
						message = "Time increased with 15 seconds!";
						break;
					case 1:
						message = "Time increased with 30 seconds!";
						break;
					case 2:
						message = "Time increased with 60 seconds!";
						break;
					case 3:
						message = "Time increased with 90 seconds!";
						break;
					case 4:
						message = "Time increased with 120 seconds!";
						break;
					case 5:
						message = "You unlocked the 6 x 6 field!";
						break;
					case 6:
						message = "You unlocked the 7 x 7 field!";
						break;
					case 7:
						message = "Gold tiles are worth 4 gold now!";
						break;
					case 8:
						message = "Red tiles are worth 3 gold now!";
						break;	
					default:
						break;
							}
					
					
					Toast.makeText( MainActivity.this, message , Toast.LENGTH_LONG).show();
					}
			  })
			.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
			    }
			  });
		 
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();		
		
	}
	
	/**
	 * With the store, settings or how-to screen open, Back closes all three and plays a sound
	 * instead of leaving.
	 */
	@Override
    public void onBackPressed() {
        if (!Render.STORE && !Render.SETTINGS && !Render.HOWTO) finish();
        else
        {
        	Render.PlaySound(Render.SoundMap.get(7), 1f);
        	Render.STORE = false;
        	Render.SETTINGS = false;
        	Render.HOWTO = false;
        }
    }
	
	public void NotifyBank(int cash)
	{
		Toast.makeText( MainActivity.this, "Added " + String.valueOf(cash) + " coins to your account!", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Logs out first, so the login screen starts with no session.
	 */
	public void ShowLogin()
	{	Swarm.logOut();
		Swarm.showLogin();	
	}
	
	public void getLeaderboard() {
		
	    SwarmLeaderboard.getLeaderboardById(leaderboard_id, callback);
	
	}
	
	/**
	 * Requests the board, then after 1200 ms on this thread's looper submits if a board is held
	 * and clears TOSEND, or else stores the score for the next resume. Only one pending score is
	 * kept, so a later failure overwrites an earlier one. new Handler() needs a thread with a
	 * Looper, such as the UI thread.
	 */
	public void SubmitScore(final int score) 
	{
		
		getLeaderboard();
		
		Handler handler = new Handler(); 
	    handler.postDelayed(new Runnable() {  
	         public void run() { 
	        	 
					if(leaderboard != null) { 
						leaderboard.submitScore(score); 
						// commit writes synchronously, so the cleared value is stored before the
						// runnable returns.
						SharedPreferences.Editor edit = preferences.edit();
						edit.putInt("TOSEND", 0);
						edit.commit();

					} else {
							SharedPreferences.Editor edit = preferences.edit();
							edit.putInt("TOSEND", score);
							edit.commit();
							Toast.makeText( MainActivity.this, "Unable to send score! Will try again later...", Toast.LENGTH_SHORT).show();
					}
				}
	    }, 1200);
	    
	}
	
	/**
	 * Checks leaderboard right after requesting it with no delay, so it submits only if
	 * leaderboard is non-null at that point; on failure TOSEND is left as it was for a later try.
	 */
	public void SubmitScoreAfter(int score) 
	{
		
		getLeaderboard();
	        	 
					if(leaderboard != null) { 
						leaderboard.submitScore(score); 
						SharedPreferences.Editor edit = preferences.edit();
						edit.putInt("TOSEND", 0);
						edit.commit();
					}
	    
	}
	
	
	public void ShowLeaderBoard() {		
		Swarm.showLeaderboards();
	}
}
