/*
 * Shows and edits the app settings, all of which live as static fields on MainClass: scan options,
 * the sound alert, the Dropbox and Facebook accounts, plus links to the website and to support
 * email. onResume rebuilds the whole screen from MainClass through ReloadSettings. Each toggle
 * handler flips its MainClass field, updates its own label and calls MainClass.savePreferences.
 * Dropbox gates Facebook: the Facebook row is enabled only while Dropbox is logged in, and logging
 * out of Dropbox also closes Facebook. Network actions first call Utils.connectToInternetViaWifi;
 * if that fails they open AlertDialog with request code 2.
 */
package com.renvedex.sosnotes;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.renvedex.sosnotes.tools.PlaySoundAsync;
import com.renvedex.sosnotes.tools.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class SettingsActivity extends BaseActivity {
	@SuppressWarnings("unused")
	private static final String TAG = "SettingsActivity";
	
	/**
	 * Labels that switch between two strings to show a setting's current value; mSoundAlert is
	 * shown or hidden instead of retitled.
	 */
	private TextView 	mAutoCorrection;
	private TextView 	mModeHD;
	private ImageView 	mSoundAlert;
	
	/**
	 * Dropbox rows; setDropBoxState enables or disables the parent view of the last two and greys
	 * their text.
	 */
	private TextView 	mDropBoxAccount;
	private TextView 	mDropBoxAuto;
	private TextView 	mDropBoxSynchroWifi;
	
	/**
	 * Facebook rows; they follow the Dropbox login state through setFacebookState.
	 */
	private TextView 	mFacebookAccount;
	private TextView 	mFacebookGroup;
	
	private TextView 	mAppVersion;
	
	/* Lifecycle */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws an
        // AndroidRuntimeException.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.activity_settings);
		
		// initActivity looks up views by id, so it must run after setContentView.
		initActivity();
		
		// The section headers are upper-cased with the locale from the app resources, not
		// Locale.getDefault().
		Locale current = getResources().getConfiguration().locale ;
		
		TextView textView;
		textView =(TextView)findViewById(R.id.settingHeader1);
		textView.setText(textView.getText().toString().toUpperCase(current));
		textView =(TextView)findViewById(R.id.settingHeader2);
		textView.setText(textView.getText().toString().toUpperCase(current));
		textView =(TextView)findViewById(R.id.settingHeader3);
		textView.setText(textView.getText().toString().toUpperCase(current));
		// initActivity has already put MainClass.getAppVersion() into this label, so the
		// upper-casing applies to the version string.
		textView =(TextView)findViewById(R.id.appVersion);
		textView.setText(textView.getText().toString().toUpperCase(current));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Runs before ReloadSettings, whose Dropbox row depends on MainClass.IsDropBoxActive.
        MainClass.initFinalDropBox(this);
        
        // Runs on every resume, so changes made while another activity was in front show up when
        // the user returns.
        ReloadSettings();
    }
    
    @Override protected void onStart() {
        super.onStart();
    }
    
    @Override protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { 
    	super.onActivityResult(requestCode, resultCode, data);
    	// Request code 2 is the message dialog; everything else goes to the Facebook session
    	if(requestCode!=2)
    	{
	        // The session is null until Facebook has been opened; in that case the result is
	        // dropped.
	        Session session = MainClass.getFBSession();
	        if (session != null) {
	        	session.onActivityResult(this, requestCode, resultCode, data);
	        }
    	}
    }
	
	/* Set Account */
	
    public void setAccountDropbox(String login)
    {
    	// The login is stored and saved before reloadDropBoxAccount reads it back from MainClass.
    	MainClass.mDropBoxLogin = login;
    	MainClass.savePreferences(this);
    	reloadDropBoxAccount();
		
		// This runs after reloadDropBoxAccount, so it re-enables Facebook even if the reload just
		// disabled it.
		setFacebookState(true);
    }
    
    public void setAccountFacebook(String login)
    {
    	MainClass.mFaceBookLogin = login;
    	
    	MainClass.savePreferences(this);
    	reloadFacebookAccount();
    }
    
    public void updateGroupFacebook() 
    {
		// The group count is shown only when the list is non-null, Facebook is active and a login
		// is stored. An empty list falls back to settings_facebook_4, the same as the inactive
		// case; for example, 3 groups formats settings_facebook_3 with 3.
		ArrayList<String> grpFB = MainClass.getFBGprName();
		if( grpFB!=null && MainClass.IsFacebookActive() && !MainClass.mFaceBookLogin.isEmpty())
        {
			String text = this.getResources().getString(R.string.settings_facebook_3);
        	if(grpFB.size()>0)
        		mFacebookGroup.setText(String.format(text,grpFB.size()));
        	else
        		mFacebookGroup.setText(R.string.settings_facebook_4);
        }
        else
        	mFacebookGroup.setText(R.string.settings_facebook_4);
    }

    
    /* Setup UI */
    
    private void initActivity()
    {
		mAutoCorrection = (TextView) findViewById(R.id.settings_optiscan_1);
		mModeHD = (TextView) findViewById(R.id.settings_optiscan_2);
		mSoundAlert = (ImageView) findViewById(R.id.settings_sound);

		mDropBoxAccount	= (TextView)    findViewById(R.id.settings_dropbox_1);
		mDropBoxAuto    = (TextView)    findViewById(R.id.settings_dropbox_3);
		mDropBoxSynchroWifi = (TextView) findViewById(R.id.settings_dropbox_5);
		
		mFacebookAccount = (TextView) findViewById(R.id.settings_facebook_1);
		mFacebookGroup = (TextView) findViewById(R.id.settings_facebook_3);
		
		mAppVersion = (TextView) findViewById(R.id.appVersion);
		// The version text is set here and upper-cased afterwards in onCreate.
		mAppVersion.setText(MainClass.getAppVersion());
		
    }

    public void ReloadSettings()
    {
		// Any mode other than 0 shows settings_optiscan_2; OnClickColorAuto writes only 0 or 2.
		if( MainClass.mOptiscanMode== 0) mAutoCorrection.setText(R.string.settings_optiscan_1); 
		else mAutoCorrection.setText(R.string.settings_optiscan_2);
		
		if( MainClass.mOptiscanHD== 0) mModeHD.setText(R.string.settings_optiscan_3);
		else mModeHD.setText(R.string.settings_optiscan_4);
		
		// Only the value 1 shows the icon; any other value hides it.
		if(MainClass.mSoundAlert == 1)
	    	mSoundAlert.setVisibility(View.VISIBLE);
		else
			mSoundAlert.setVisibility(View.GONE);

    	// DropBox
    	reloadDropBoxAccount();
    	
		if(MainClass.mDropBoxAuto == 1)
	    	mDropBoxAuto.setText(R.string.settings_dropbox_3);
		else
			mDropBoxAuto.setText(R.string.settings_dropbox_4);
		
		if(MainClass.mSynchroWifi == 1)
			mDropBoxSynchroWifi.setText(R.string.settings_dropbox_5);
		else
			mDropBoxSynchroWifi.setText(R.string.settings_dropbox_6);
		
		
		// Facebook
    	reloadFacebookAccount();
		
    }
    
    public void reloadDropBoxAccount()
    {
    	// OnClickDropbox sets the login to "..." while a login or logout is in progress. The
    	// placeholder is shown with the Dropbox rows disabled, and the Facebook state is left
    	// unchanged.
    	if(MainClass.mDropBoxLogin.equals("..."))
    	{
    		String text = this.getResources().getString(R.string.settings_dropbox_1);
    		mDropBoxAccount.setText(String.format(text,MainClass.mDropBoxLogin));
    		setDropBoxState(false);
    	}
    	else if(!MainClass.mDropBoxLogin.isEmpty()&&MainClass.IsDropBoxActive())
    	{
    		// Logged in and active: the Dropbox rows are enabled, and the Facebook row is enabled
    		// along with them.
    		String text = this.getResources().getString(R.string.settings_dropbox_1);
    		mDropBoxAccount.setText(String.format(text,MainClass.mDropBoxLogin));
    		setDropBoxState(true);
    		setFacebookState(true);
    	}
    	else
    	{
    		// Not logged in: Facebook is disabled too, because it needs a Dropbox account.
    		mDropBoxAccount.setText(R.string.settings_dropbox_2);
    		setDropBoxState(false);
    		setFacebookState(false);
    	} 
    }
    
    private void reloadFacebookAccount()
    {
    	if(!MainClass.mFaceBookLogin.isEmpty()&&MainClass.IsFacebookActive())
    	{
    		String text = this.getResources().getString(R.string.settings_facebook_1);
    		mFacebookAccount.setText(String.format(text,MainClass.mFaceBookLogin));
    		
           	// The group fetch is triggered before the list is read. The list may still be null or
           	// empty at this point, in which case settings_facebook_4 is shown; updateGroupFacebook
           	// applies the same count rule.
           	MainClass.getfaceBookGroup(this);
		
			ArrayList<String> grpFB = MainClass.getFBGprName();
			if(grpFB!=null && grpFB.size()>0 &&MainClass.IsFacebookActive())
        	{
				String textGrp = this.getResources().getString(R.string.settings_facebook_3);
        		mFacebookGroup.setText(String.format(textGrp,grpFB.size()));
			}
        	else
        		mFacebookGroup.setText(R.string.settings_facebook_4);
    	}
    	else
    	{
    		mFacebookAccount.setText(R.string.settings_facebook_2);
    		mFacebookGroup.setText(R.string.settings_facebook_4);
    	}
    }
    
    private void setDropBoxState(boolean state)
    {
    	int textColor;
    	boolean enabled;
    	if(true==state)
    	{
    		textColor = getResources().getColor(R.color.my_black);
    		enabled = true;
    	}
    	else 
    	{
    		textColor = getResources().getColor(R.color.settings_item_text_disabled);
    		enabled = false;
    	}
		((View)mDropBoxAuto.getParent()).setEnabled(enabled);
		mDropBoxAuto.setTextColor(textColor);
		
		((View)mDropBoxSynchroWifi.getParent()).setEnabled(enabled);
		mDropBoxSynchroWifi.setTextColor(textColor);
    }    
    
    private void setFacebookState(boolean state)
    {
    	int textColor;
    	boolean enabled;
    	if(true==state)
    	{
    		textColor = getResources().getColor(R.color.my_black);
    		enabled = true;
    	}
    	else 
    	{
    		textColor = getResources().getColor(R.color.settings_item_text_disabled);
    		enabled = false;
    	}
		((View)mFacebookAccount.getParent()).setEnabled(enabled);
		mFacebookAccount.setTextColor(textColor);
		mFacebookGroup.setTextColor(textColor);
    }    
    
    /* Overrides */
    
    @Override
    public void onBackPressed() {
    	// Back does not finish this screen; it goes to the bookmarks like the bookmark button,
    	// including the click sound.
    	OnClickBookmark(null);
    }
    
	/* Call from UI */

	public void OnClickScan(View view)
	{
		// mLastActivity is recorded before the launch. This activity is not finished, so it stays
		// in the back stack.
		MainClass.mLastActivity = MainClass.ActivityMode.SCAN_ACTIVITY;
		
    	Intent LaunchActivityIntent = new Intent(this, ScanActivity.class);
	    
    	// setFlags replaces all existing flags, leaving only NO_ANIMATION.
    	LaunchActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    	startActivity(LaunchActivityIntent);
    	
    	MainClass.PlayButton3(this);
	}

	public void OnClickCase(View view)
	{
		MainClass.mLastActivity = MainClass.ActivityMode.CASE_ACTIVITY;
		
    	Intent LaunchActivityIntent = new Intent(this, CaseActivity.class);
	    
    	LaunchActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    	startActivity(LaunchActivityIntent);
    	
    	MainClass.PlayButton3(this);
	}
	
	public void OnClickBookmark(View view)
	{
		MainClass.mLastActivity = MainClass.ActivityMode.BOOKMARK_ACTIVITY;
		
    	Intent LaunchActivityIntent = new Intent(this, BookmarkActivity.class);
	    
    	LaunchActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    	startActivity(LaunchActivityIntent);
    	
    	MainClass.PlayButton3(this);
	}
	

	public void OnClickColorAuto(View view)
	{
		// Toggles between 0 and 2; any non-zero value, including one loaded from preferences, goes
		// back to 0.
		if( MainClass.mOptiscanMode==0)
		{
			MainClass.mOptiscanMode = 2;
			mAutoCorrection.setText(R.string.settings_optiscan_2);
		}
		else
		{
			MainClass.mOptiscanMode = 0;
			mAutoCorrection.setText(R.string.settings_optiscan_1);
		}
		MainClass.savePreferences(this);
		MainClass.PlayButton2(this);
	}
	

	public void OnClickResolution(View view)
	{
		// HD can be turned on only when mIs5MpixelsOver is set. Otherwise every click writes 0;
		// for example, HD 0 with the flag false stays 0.
		if( MainClass.mOptiscanHD==0 && MainClass.mIs5MpixelsOver) 
		{
			MainClass.mOptiscanHD = 1;
			mModeHD.setText(R.string.settings_optiscan_4);
		}
		else
		{
			MainClass.mOptiscanHD = 0;
			mModeHD.setText(R.string.settings_optiscan_3);
		}
		MainClass.savePreferences(this);
		MainClass.PlayButton2(this);
	}
	
	
	public void OnClickSound(View view)
	{
		if( MainClass.mSoundAlert==1)
		{
			MainClass.mSoundAlert	= 0;
			mSoundAlert.setVisibility(View.GONE);
		}
		else
		{
			mSoundAlert.setVisibility(View.VISIBLE);
			MainClass.mSoundAlert	= 1;
		}
		MainClass.savePreferences(this);
		
		// The click sound is played through PlaySoundAsync here instead of MainClass.PlayButton2.
		PlaySoundAsync playsound = new PlaySoundAsync(this,R.raw.button2);
		playsound.execute();
	}
	

	public void OnClickDropbox(View view)
	{
		// The connectivity check takes the Wi-Fi synchronisation setting as input, and the same
		// input is used in the other network handlers.
		boolean connected = Utils.connectToInternetViaWifi(getApplicationContext(),MainClass.mSynchroWifi );
		if(connected) 
		{
			// The placeholder is set before either branch, so reloadDropBoxAccount shows the
			// pending state until setAccountDropbox stores a real login.
			MainClass.mDropBoxLogin = "...";
			// DropBox active then disconnect
			if(MainClass.IsDropBoxActive())
			{
				MainClass.logOutDropBox(this);
				// Facebook requires Dropbox, so it is closed together with the Dropbox logout.
				if(MainClass.IsFacebookActive()) MainClass.closeFacebook(this);
			}
			else
			{
				MainClass.logInDropBox(this);
			}
		}
		else
		{
	        Intent popup = new Intent(this, AlertDialog.class);
	        String comment;
	        
	        // The message depends on the Wi-Fi setting: value 1 picks the Wi-Fi-specific string.
	        if( MainClass.mSynchroWifi==1) comment = this.getResources().getString(R.string.document_connectivityfailed_wifi);
			else comment = this.getResources().getString(R.string.document_connectivityfailed);
	        
	        popup.putExtra("title", "Internet");
	        popup.putExtra("comment", comment );

	        popup.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	        // Request code 2 keeps this dialog's result away from the Facebook session in
	        // onActivityResult.
	        this.startActivityForResult(popup,2);
		}
		
		// These checks run after both branches, so they also reset the labels after a failed
		// connection if a service is inactive.
		if( !MainClass.IsDropBoxActive() )
		{
			mDropBoxAccount.setText(R.string.settings_dropbox_2);
		}
		if(!MainClass.IsFacebookActive())
		{
			mFacebookAccount.setText(R.string.settings_facebook_2);
			setFacebookState(false);
		}
		
		MainClass.PlayButton2(this);
	}
	
	public void OnClickDropboxAuto(View view)
    {
    	if( MainClass.mDropBoxAuto ==1)
		{
    		MainClass.mDropBoxAuto = 0;
    		mDropBoxAuto.setText(R.string.settings_dropbox_4);
		}
		else
		{
			mDropBoxAuto.setText(R.string.settings_dropbox_3);
			MainClass.mDropBoxAuto = 1;
		}
		MainClass.savePreferences(this);
		
		MainClass.PlayButton2(this);
    }
    
    public void OnClickDropboxWifi(View view)
    {
    	if( MainClass.mSynchroWifi ==1)
		{
    		MainClass.mSynchroWifi = 0;
    		mDropBoxSynchroWifi.setText(R.string.settings_dropbox_6);
		}
		else
		{
			MainClass.mSynchroWifi = 1;
			mDropBoxSynchroWifi.setText(R.string.settings_dropbox_5);
		}
		MainClass.savePreferences(this);
		
    	MainClass.PlayButton2(this);
    }
    

	public void OnClickFacebook(View view)
	{
		boolean connected = Utils.connectToInternetViaWifi(getApplicationContext(),MainClass.mSynchroWifi );
		if(connected){
			// Facebook can be toggled only while Dropbox is active; otherwise an alert explains
			// that Dropbox must be enabled first.
			if(MainClass.IsDropBoxActive())
			{
				// If Facebook is active it is closed; otherwise the login UI is opened.
				if(MainClass.IsFacebookActive())
					MainClass.closeFacebook(this);
				else
					MainClass.openFaceBookLogUI(this, true);
			}
			else
			{
				Intent popup = new Intent(this, AlertDialog.class);
		        String comment = this.getResources().getString(R.string.alert_active_dropbox);
		        
		        popup.putExtra("title", "Facebook");
		        popup.putExtra("comment", comment );
		        
		        popup.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		        this.startActivityForResult(popup,2);
			}
		}
		else
		{
	        Intent popup = new Intent(this, AlertDialog.class);
	        String comment;
	        
	        if( MainClass.mSynchroWifi==1) comment = this.getResources().getString(R.string.document_connectivityfailed_wifi);
			else comment = this.getResources().getString(R.string.document_connectivityfailed);
	        
	        popup.putExtra("title", "Internet");
	        popup.putExtra("comment", comment );
	        
	        popup.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	        this.startActivityForResult(popup,2);
		}
		
		MainClass.PlayButton2(this);
	}
	
	
	public void OnClickWebSite(View view)
	{    
		boolean connected = Utils.connectToInternetViaWifi(getApplicationContext(),MainClass.mSynchroWifi );

		if(connected) {
	    	// The page opens in whatever app handles ACTION_VIEW for this URI.
	    	Uri webpage = Uri.parse("http://www.product-site.example");
	    	Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
	    	startActivity(webIntent);
	    	// The analytics event is sent only when the browser intent was started.
	    	MainClass.sendEventGoogleAnalytics("android","read","manual",0);
		}
		else
		{
	        Intent popup = new Intent(this, AlertDialog.class);
	        String comment;
	        
	        if( MainClass.mSynchroWifi==1) comment = this.getResources().getString(R.string.document_connectivityfailed_wifi);
			else comment = this.getResources().getString(R.string.document_connectivityfailed);
	        
	        popup.putExtra("title", "Internet");
	        popup.putExtra("comment", comment );
	        
	        popup.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	        this.startActivityForResult(popup,2);
		}
    	MainClass.PlayButton2(this);
	}
	
	public void OnClickContact(View view)
	{
    	Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");

		String contact = "support.en@contact.example";
		
		// The country comes from the default locale, not from the resources locale used in
		// onCreate. If the country is empty or not listed, the default address is kept.
		String country = Locale.getDefault().getCountry();
		
		// The checks are independent ifs, and at most one can match since each compares a
		// different code; for example, "BE" and "LU" get the same address as "NL".
		if(country.compareTo("GB")==0) contact = "support.uk@contact.example";
		if(country.compareTo("FR")==0) contact = "support.fr@contact.example";
		if(country.compareTo("IT")==0) contact = "support.it@contact.example";
		if(country.compareTo("NL")==0) contact = "support.nl@contact.example";
		if(country.compareTo("BE")==0) contact = "support.nl@contact.example";
		if(country.compareTo("LU")==0) contact = "support.nl@contact.example";
		if(country.compareTo("ES")==0) contact = "support.es@contact.example";
		if(country.compareTo("DE")==0) contact = "support.de@contact.example";
		if(country.compareTo("DK")==0) contact = "support.dk@contact.example";
		if(country.compareTo("FI")==0) contact = "support.dk@contact.example";
		if(country.compareTo("SE")==0) contact = "support.dk@contact.example";
		if(country.compareTo("NO")==0) contact = "support.dk@contact.example";
		if(country.compareTo("PL")==0) contact = "support.pl@contact.example";
		if(country.compareTo("PT")==0) contact = "support.pt@contact.example";

		
		share.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{contact});

		String subject = getResources().getString(R.string.settings_email_subject);
		share.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

		String title = getResources().getString(R.string.document_email);
		// The chooser lets the user pick a mail app; its title gets "..." appended.
		startActivity(Intent.createChooser(share, title+"..."));
		
		MainClass.sendEventGoogleAnalytics("android","help","support",0);
	}
}
