/*
 * Shows a nine-page portrait tutorial in which each page pairs a background image with a message,
 * and a row of dots marks the current page in black. onCreate finds the views and sets the page to
 * 1, and onResume draws the current page. Horizontal flings caught by the nested listener step the
 * page index and redraw it. A forward fling on the last page, the back key and the exit button all
 * end in OnClickIntroExit, which records the scan screen as the last activity and closes the
 * intro.
 */
package com.renvedex.sosnotes;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IntroActivity extends BaseActivity {

	private static final String TAG = "IntroActivity";
	private ImageView          mBackgroundImage;
	private GestureDetector    mgGestureDetector;
	private TextView           mTextView;
	private LinearLayout       mProgressDots;
	/**
	 * Current page, from 1 to NB_PAGES. It is kept across pauses, so onResume redraws the same
	 * page.
	 */
	private int                mIndexPage;
	/**
	 * Fling limits in pixels and pixels per second: a fling counts only if it travels more than
	 * 120 px sideways, drifts at most 250 px vertically and moves faster than 200 px/s sideways.
	 */
	private static final int   SWIPE_MIN_DISTANCE = 120;
	private static final int   SWIPE_MAX_OFF_PATH = 250;
	private static final int   SWIPE_THRESHOLD_VELOCITY = 200;
	private static final int   NB_PAGES = 9;


	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		setContentView(R.layout.activity_intro);
		
		initActivity();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onPause() 
	{   
		super.onPause();  
	}
	@Override
	public void onResume() 
	{  
		super.onResume();  
		
		LoadPanel(mIndexPage);
	}
	@Override
	protected void onStart() 
	{
		super.onStart();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Draws the page for a 1-based index. Page 1 has only an image, so its text is hidden; every
	 * other page shows its text. An index outside 1..9 changes neither image nor text. Every dot
	 * is reset to white before the dot at index-1 turns black, so the dot row needs at least index
	 * children.
	 */
	private synchronized void LoadPanel(int index)
	{
		if (index==1) mTextView.setVisibility(View.GONE);
		else mTextView.setVisibility(View.VISIBLE);
		
		switch (index)
		{
		case 1:
			mBackgroundImage.setImageResource(R.drawable.tuto_01);
			break;
		case 2:
			mTextView.setText(R.string.intro_msg_02);
			mBackgroundImage.setImageResource(R.drawable.tuto_02);
			break;
		case 3:
			mTextView.setText(R.string.intro_msg_03);
			mBackgroundImage.setImageResource(R.drawable.tuto_03);
			break;
		case 4:
			mTextView.setText(R.string.intro_msg_04);
			mBackgroundImage.setImageResource(R.drawable.tuto_04);
			break;
		case 5:
			mTextView.setText(R.string.intro_msg_05);
			mBackgroundImage.setImageResource(R.drawable.tuto_05);
			break;
		case 6:
			mTextView.setText(R.string.intro_msg_06);
			mBackgroundImage.setImageResource(R.drawable.tuto_06);
			break;
		case 7:
			mTextView.setText(R.string.intro_msg_07);
			mBackgroundImage.setImageResource(R.drawable.tuto_07);
			break;
		case 8:
			mTextView.setText(R.string.intro_msg_08);
			mBackgroundImage.setImageResource(R.drawable.tuto_08);
			break;
		case 9:
			mTextView.setText(R.string.intro_msg_09);
			mBackgroundImage.setImageResource(R.drawable.tuto_09);
			break;
		}
		for (int j=0;j<mProgressDots.getChildCount();j++)
			mProgressDots.getChildAt(j).setBackgroundResource(R.drawable.circle_white);

		mProgressDots.getChildAt(index-1).setBackgroundResource(R.drawable.circle_black);
	}

	/**
	 ************************************************************
	 * initActivity
	 ************************************************************
	 */
	private void initActivity() 
	{
		mgGestureDetector = new GestureDetector(getApplicationContext(), new MyGestureDetector());
		mBackgroundImage = (ImageView) findViewById(R.id.intro_background);
		mTextView        = (TextView) findViewById(R.id.intro_text);
		mProgressDots    = (LinearLayout)findViewById(R.id.intro_dots);
		mIndexPage       = 1;

		MainClass.PlaysendPdf(this);
		MainClass.sendScreenGoogleAnalytics("intro");
	}
	/**
	 ************************************************************
	 * onBackPressed
	 ************************************************************
	 */
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		OnClickIntroExit(null);
	}
	/**
	 ************************************************************
	 * OnClickIntroExit
	 ************************************************************
	 */
	public void OnClickIntroExit(View target) 
	{
		MainClass.mLastActivity = MainClass.ActivityMode.SCAN_ACTIVITY;
		finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		MainClass.PlayScanPhoto(this);
	}
	/**
	 ************************************************************
	 * onTouchEvent
	 ************************************************************
	 */
    @Override 
    public boolean onTouchEvent(MotionEvent event) 
    {
        // The detector's result is what the activity reports, and the fling listener returns
        // false.
        return (mgGestureDetector.onTouchEvent(event));
    }
    class MyGestureDetector extends SimpleOnGestureListener 
    {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
        {
            // An exception raised while reading the two events is swallowed, and the method still
            // returns false.
            try {
                // Rejects mostly vertical swipes first: a swipe from y=100 to y=400 drifts 300 px
                // and is ignored whatever its sideways travel.
                if (Math.abs(e1.getY()-e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                
                // right to left swipe
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                	// A leftward swipe moves forward, and on page 9 it exits instead. Exiting
                	// leaves the index at 9, so the next check is false. For example, x going from
                	// 500 to 300 at 400 px/s gives 200 > 120 and 400 > 200, so page 3 becomes page
                	// 4.
                	if (mIndexPage >= NB_PAGES)
                		OnClickIntroExit(null);
                	if (mIndexPage < NB_PAGES)
                	{
                		mIndexPage ++;
                		LoadPanel(mIndexPage);
                	}
                }  
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && mIndexPage > 1) {
                	mIndexPage --;
            		LoadPanel(mIndexPage);
                }
            } 
            catch (Exception e) {
            }
            return false;
        }
    }

}
