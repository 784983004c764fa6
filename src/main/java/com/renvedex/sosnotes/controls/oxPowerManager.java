/*
 * Keeps the screen on at full brightness: acquireLock creates and acquires a new wake lock tagged
 * with the given name, and releaseLock releases it.
 */
package com.renvedex.sosnotes.controls;

import android.content.Context;
import android.os.PowerManager;

public class oxPowerManager 
{
    private PowerManager.WakeLock mWakeLock;
    
    public void acquireLock(Context ctxt,String appname) 
    {
        final PowerManager pm = (PowerManager)ctxt.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, appname);
        if(mWakeLock != null)
        {
        	mWakeLock.acquire();
        }
    }
    public void releaseLock() 
    {
    	mWakeLock.release();
    }
}
