/*
 * Samples the accelerometer through a timer gate, smooths each sample with a low-pass filter and
 * measures how far the raw reading strays from the smoothed one. In active mode it tells
 * CameraActivity's handler whether the camera is moving or has settled. init must run before
 * registerAccelerometer, and the handler behind CameraActivity.g_cbkoxtagsRef drives the gate
 * timer that lets each new sample through.
 */
package com.renvedex.sosnotes.controls;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renvedex.sosnotes.CameraActivity;

public class oxCamAccelerometer implements SensorEventListener {
	
	public final float CAMERA_ACCELEROMETER_THRESHOLD = 0.3f;		// Seuil de declenchement accelerometre camera
	public final float CAMERA_ACCELEROMETER_INTERVAL = 0.2f;		// Intervalle  declenchement accelerometre camera
	/**
	 * Countdown of quiet samples: after movement it restarts at 5 and steps 5→4→3→2→1, so four
	 * quiet samples in a row mark the camera as stable.
	 */
	public final short CAMERA_MOVING_DELAY_TIME = 5;				// Temps de latence de la camera lorsqu'elle ne bouge plus

    private SensorManager mSensorManager = null;
    private Sensor mAccelerometer;
    private float[] accel_prev;
    public boolean activeMode;
    public boolean cameraIsStable;
    private short nRefreshStep;
    
    boolean authorizeMeasure;
    
    // Initialise le capteur et l'etat de l'echantillonnage de l'accéléromètre
	public void init(Context ctxt) {
        mSensorManager = (SensorManager) ctxt.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        accel_prev = new float[3];
        accel_prev[0]=accel_prev[1]=accel_prev[2]=0.31f;	// valeurs initiales du filtre
        activeMode = false;
        cameraIsStable = false;
        nRefreshStep = CAMERA_MOVING_DELAY_TIME;
		authorizeMeasure = false;
	}
	
	public void unRegisterAccelerometer() {
		if (mSensorManager!=null) mSensorManager.unregisterListener(this);
		authorizeMeasure = false;
		// Clearing the flag and removing the pending runnable stops sampling until
		// registerAccelerometer is called again.
		postTimerAuthorize(0, true);
	}
	
	public void registerAccelerometer() {
		if (mSensorManager!=null) {
			mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
			authorizeMeasure = true;
			postTimerAuthorize(200, false);
		}
	}
	
	public void resetStableEvent() {
		// At 10, nine quiet samples are needed before the next stable message.
		nRefreshStep=10;
	}
	
	// a l'expiration du timer, autorise la prochaine mesure
	Runnable mTimerAcceleroRunnable = new Runnable() {
		public void run() {
			authorizeMeasure = true;
	    }
	};

	private void postTimerAuthorize(long timer, boolean stop) {
		Handler cbkoxtags = CameraActivity.g_cbkoxtagsRef.get();
	    // The stop flag chooses between scheduling the runnable and cancelling it.
	    if (cbkoxtags!=null && !stop) cbkoxtags.postDelayed(mTimerAcceleroRunnable, timer);
	    if (stop && cbkoxtags!=null) cbkoxtags.removeCallbacks(mTimerAcceleroRunnable);
	}
    
    @Override
    public void onSensorChanged(SensorEvent event) {
    	if (authorizeMeasure) {
    		// The flag is cleared before measuring and set again by the runnable 200 ms later, so
    		// at most one sample per interval is processed.
    		authorizeMeasure = false;
    		onAccelerometer(event);
    		postTimerAuthorize(200, false);
    	}
    }
    
    private void onAccelerometer(SensorEvent event){
    	
    	// Each step gives filtered = 0.6·raw + 0.4·previous; for example a previous 0.31 and a raw
    	// 9.81 give 5.886 + 0.124 ≈ 6.01.
    	float kFilteringFactor = 0.6f;
 
        // Filtre passe-bas pour eliminer le bruit
        accel_prev[0] = (event.values[0] * kFilteringFactor) +
                (accel_prev[0] * (1.0f - kFilteringFactor));
        accel_prev[1] = (event.values[1] * kFilteringFactor) +
                (accel_prev[1] * (1.0f - kFilteringFactor));
        accel_prev[2] = (event.values[2] * kFilteringFactor) +
                (accel_prev[2] * (1.0f - kFilteringFactor));

        // Ecart entre la mesure et la valeur filtree
        final float dist_x = event.values[0] - accel_prev[0];
        final float dist_y = event.values[1] - accel_prev[1];
        final float dist_z = event.values[2] - accel_prev[2];
		// Each component works out to 0.4·(raw − previous filtered), so the 0.3 threshold is
		// crossed once the raw vector is more than 0.75 away from the earlier filtered vector.
		final float acceleroValue = (float) Math.sqrt( dist_x*dist_x + dist_y*dist_y + dist_z*dist_z );
		
		// intervient dans les modes actifs seulement
		if (activeMode) {
			// Signale via le handler de CameraActivity si la caméra est déplacée ou stable
			if( acceleroValue > CAMERA_ACCELEROMETER_THRESHOLD){
				nRefreshStep=CAMERA_MOVING_DELAY_TIME;
				// The moving message goes out on every sample above the threshold, not only on the
				// first one.
				sendDeviceIsMoving(true);
				cameraIsStable = false;
			} 
			else {
				if (nRefreshStep>0) nRefreshStep--;
				// On reaching 1 the stable message is sent once and the count restarts at 10, so a
				// camera that stays still repeats the message every nine quiet samples.
				if (nRefreshStep==1) {
					sendDeviceIsMoving(false);
					cameraIsStable = true;
					nRefreshStep=10;
				}
			}
		}
    }
    
    private void sendDeviceIsMoving(boolean move) {
    	if (CameraActivity.g_cbkoxtagsRef!=null) {
	    	Handler cbkoxtags = CameraActivity.g_cbkoxtagsRef.get();
	    	if (cbkoxtags==null) return;
			Message msg = cbkoxtags.obtainMessage();
			Bundle msgBundle = new Bundle();
			if (move) msgBundle.putShort(CameraActivity.kmsg, CameraActivity.msgDEVICEMOVING);
			else msgBundle.putShort(CameraActivity.kmsg, CameraActivity.msgDEVICENOTMOVING);
			msg.setData(msgBundle);
			cbkoxtags.sendMessage(msg);
    	}
    }

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
