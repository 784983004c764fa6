package com.renvedex.sosnotes;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

/*___________Activity affiche une tache en avant plan__________________*/

public class ForegroundActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//_________________ PORTRAIT MODE_________________
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
		
		//_____________ Main Context____________________
 		setContentView(R.layout.activity_foreground);
 		
 		//_______Init Timer_______________________
 		Handler handler = new Handler();  
		Runnable r=new Runnable(){  
        @Override
        public void run(){  
        	//close this activity after the delay
		  	ForegroundActivity.this.finish();
        }
		};  
		// The activity closes itself 1500 ms after creation. The Handler is created on the UI
		// thread, so finish runs there. The posted runnable is not removed if the activity ends
		// earlier.
		handler.postDelayed(r, 1500); 		

	}
	
}
