/*
 * Common parent of the app's activities. On API 14 and later, its onStart launches
 * ForegroundActivity without animation whenever Foreground.get().isBackground() reports true, and
 * only then continues with the normal start.
 */
package com.renvedex.sosnotes;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

public abstract class BaseActivity extends Activity {
	protected static final String TAG = BaseActivity.class.getName();

    @Override
    protected void onStart()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // only ICS device and after
	        if (Foreground.get().isBackground())
	        {
	        	// start splash activity
	        	Intent intent = new Intent(getApplicationContext(), ForegroundActivity.class);
	    		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	            startActivity(intent);
	        }
        }
        super.onStart();
    }
}
