package galvelia.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows an ad with a close button that stays disabled while a countdown runs, then opens
 * MainActivity.
 */
public class AdActivity extends Activity{
	
	protected AdView adView;
	
	private Button close;
	
	private Timer myTimer;
	private static final int blink = 1000;
	private int time = 5;
	private Boolean running = true;
	
	public void onCreate(Bundle savedInstanceState)
	{super.onCreate(savedInstanceState);
	setContentView(R.layout.adlayout);

	adView = this.findViewById(R.id.ad);
	adView.loadAd(new AdRequest());
	
    ImageView img = findViewById(R.id.img);
    img.setImageDrawable(getResources().getDrawable(R.drawable.oxsoftlogo));
	
	close = findViewById(R.id.close);
    close.setEnabled(false);
    close.setText(String.valueOf(time));
    close.setOnClickListener(new Button.OnClickListener() { 
        public void onClick(View arg0) {
        	Intent myIntent = new Intent(AdActivity.this, MainActivity.class);
    		startActivity(myIntent);
    		finish();   	
        }
        });
	
    // The first tick fires at once, so "5" is replaced by "4" immediately. The button enables on
    // the sixth tick, about five seconds in.
    if (myTimer == null) {
 	    myTimer = new Timer();
 	    myTimer.schedule(new TimerTask() {
 	          @Override
 	          public void run() {
 	              // Once the countdown ends, running stops UI updates, but the timer keeps ticking
 	              // until onDestroy cancels it.
 	              if (running) TimerMethod();
 	          }
 	    }, 0, blink);
 	}  
	
	}

	private void TimerMethod()
	{
 	//This method is called directly by the timer
 	//and runs in the same thread as the timer.
 	//We call the method that will work with the UI
 	//through the runOnUiThread method.
 	this.runOnUiThread(Timer_Tick);
	}
	
	private Runnable Timer_Tick = new Runnable() {
        public void run() {


        //This method runs in the same thread as the UI.               	
    	
    time--;
    // Shows 4 down to 0; the tick that takes time to -1 switches to "Let's go!".
    if(time >= 0) 	{
    	    	
    	close.setText(String.valueOf(time));
    	
    	} else { 
    		
    		running = false; 
    		close.setText("Let's go!");
    		close.setEnabled(true);
    		
    	    } 
    	}
    };
    
    @Override
    protected void onDestroy() {
      super.onDestroy();
      // Stops the timer thread from posting to a finished activity.
      if (myTimer != null)
    	  myTimer.cancel();

}

}
