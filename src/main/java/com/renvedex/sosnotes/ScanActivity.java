/*
 * Home screen that starts the camera, case, bookmark, settings and intro screens and, on resume,
 * may slide in a localized event banner. onCreate prepares shared app state through MainClass and
 * sizes the scan photo. onStart reopens whichever screen MainClass.mLastActivity records. onPause
 * and onResume stop and restart the scan photo frame animation. Most click handlers record their
 * target in MainClass.mLastActivity before starting it, so a later onStart returns there.
 * showEventBanner keeps a check counter in default shared preferences to decide whether to show
 * the banner, which hides itself after a timed delay.
 */
package com.renvedex.sosnotes;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renvedex.sosnotes.state.PropertiesActivityState;

import java.util.Calendar;
import java.util.Locale;

public class ScanActivity extends BaseActivity {
    private static final String TAG = "ScanActivity";

    // Events
    private ImageButton imgEvent;
    /**
     * Container that is moved vertically to slide the banner in and out; imgEvent inside it is
     * only made visible or invisible.
     */
    private FrameLayout flEvent;
    /**
     * Slide distance in pixels, set in showEventBanner and read again by the hide animation so
     * both moves cover the same distance.
     */
    private float dimensionBanner = 0;
    /**
     * Key in default shared preferences that holds the running count of banner checks across
     * activity instances.
     */
    final static String PREFS_KEY_SHOWING_INTERVAL = "prefs_key_showing_interval";
    final static int SHOWING_INTERVAL = 3; // the event banner is shown once every SHOWING_INTERVAL checks
    final static long BANNER_DURATION = 5000; // milliseconds
    final static long BANNER_TRANSLATION_DURATION = 750; // milliseconds
    /**
     * Starts at 2 and is only used as the default when the key is not stored yet, so the first
     * stored value is 3.
     */
    private int showingCounter = SHOWING_INTERVAL - 1;

    private AnimationDrawable mScanPhotoAnimation;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // initActivity must run after setContentView, because it looks up the scan photo view from
        // this layout.
        this.setContentView(R.layout.activity_scan);

        initActivity();

        MainClass.LoadPdfLibrary(this);
        MainClass.initDefaultPreferences(this);
        // These MainClass calls set up process-wide state that the other screens use; this
        // activity only starts them.
        MainClass.restoreOldScannedDocument(this);
        MainClass.initDropBoxSession();
        MainClass.initFacebookSession(this);
        MainClass.initGoogleAnalytics(this);

        DisplayMetrics dm = this.getApplicationContext().getResources().getDisplayMetrics();

        ImageView imgScanPhoto = (ImageView) findViewById(R.id.scan_photo);
        ViewGroup.LayoutParams scanPhotoParams = imgScanPhoto.getLayoutParams();
        // widthPixels / 3 is integer division before Math.round, so a 1080 px wide screen gives a
        // 360 px square and 1081 px also gives 360.
        scanPhotoParams.width = Math.round(dm.widthPixels / 3);
        scanPhotoParams.height = Math.round(dm.widthPixels / 3);

        // For the Events banner
        imgEvent = (ImageButton) findViewById(R.id.img_event_banner);
        flEvent = (FrameLayout) findViewById(R.id.frame_event_banner);

        // Reset once to the automatic mode when mOnceAutoCorrection is set
        if (MainClass.mOnceAutoCorrection == 1) {
            // Both flags are cleared and savePreferences is called so the reset also holds after a
            // restart, and it happens only once per set flag.
            MainClass.mOnceAutoCorrection = 0;
            MainClass.mOptiscanMode = 0;
            MainClass.savePreferences(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        return (super.onCreateOptionsMenu(menu));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Null when initActivity found no background drawable; stopping the frame animation while
        // paused and restarting it in onResume keeps it in step with visibility.
        if (mScanPhotoAnimation != null) {
            mScanPhotoAnimation.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mScanPhotoAnimation != null) {
            mScanPhotoAnimation.start();
        }

        // Runs on each resume, not only at creation, so it also applies when coming back from
        // another screen.
        MainClass.initFinalDropBox(this);

        // only check for the event banner when it is not already shown
        if (imgEvent.getVisibility() == View.INVISIBLE) {
            showEventBanner();
        }

    }

    @Override
    protected void onStart() {
        // The launches run before super.onStart. Each branch reassigns the same mode it tested, so
        // at most one screen is started per call; CASE_ACTIVITY and modes not listed here lead to
        // no relaunch and this screen stays.
        if (MainClass.mLastActivity == MainClass.ActivityMode.CAMERA_ACTIVITY) {
            Intent intent = new Intent(this, CameraActivity.class);
            MainClass.mLastActivity = MainClass.ActivityMode.CAMERA_ACTIVITY;
            startActivity(intent);
        }
        if (MainClass.mLastActivity == MainClass.ActivityMode.BOOKMARK_ACTIVITY) {
            Intent intent = new Intent(this, BookmarkActivity.class);
            MainClass.mLastActivity = MainClass.ActivityMode.BOOKMARK_ACTIVITY;
            startActivity(intent);
        }
        if (MainClass.mLastActivity == MainClass.ActivityMode.SETTINGS_ACTIVITY) {
            Intent intent = new Intent(this, SettingsActivity.class);
            MainClass.mLastActivity = MainClass.ActivityMode.SETTINGS_ACTIVITY;
            startActivity(intent);
        }
        if (MainClass.mLastActivity == MainClass.ActivityMode.DOCUMENT_ACTIVITY) {
            Intent intent = new Intent(this, DocumentActivity.class);
            MainClass.mLastActivity = MainClass.ActivityMode.DOCUMENT_ACTIVITY;
            startActivity(intent);
        }
        if (MainClass.mLastActivity == MainClass.ActivityMode.FACEBOOK_ACTIVITY) {
            Intent intent = new Intent(this, FacebookActivity.class);
            MainClass.mLastActivity = MainClass.ActivityMode.FACEBOOK_ACTIVITY;
            startActivity(intent);
        }
        if (MainClass.mLastActivity == MainClass.ActivityMode.INTRO_ACTIVITY) {
            Intent intent = new Intent(this, IntroActivity.class);
            MainClass.mLastActivity = MainClass.ActivityMode.INTRO_ACTIVITY;
            startActivity(intent);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onWindowFocusChanged() {
    }

    //------------------------------------------------------
    //------------------------------------------------------

    private void initActivity() {
        ImageView imgScanPhoto = (ImageView) findViewById(R.id.scan_photo);
        // The scan photo background must be an AnimationDrawable in the layout, otherwise this
        // cast throws; a missing background leaves the field null.
        mScanPhotoAnimation = (AnimationDrawable) imgScanPhoto.getBackground();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resets the shared document properties so the camera begins a new document in the initial
     * folder with no name and zero pages, and clears the last paper code to -1, before recording
     * CAMERA_ACTIVITY as the screen to return to.
     */
    public void OnClickCamera(final View view) {
        MainClass.sendScreenGoogleAnalytics("camera");
        MainClass.getCameraStateActivity().mTagsAreaMode = true;
        PropertiesActivityState properties = MainClass.getPropertiesActivityState();
        // Always create a new one by default !
        properties.mFolderName = getResources().getString(R.string.storage_initialfolder);
        properties.mDocumentName = null;
        properties.mNbPages = 0;
        MainClass.getCameraStateActivity().mlastPaperCode = -1;
        MainClass.mLastActivity = MainClass.ActivityMode.CAMERA_ACTIVITY;
        final Intent myIntent = new Intent(ScanActivity.this, CameraActivity.class);
        startActivity(myIntent);
        MainClass.PlayButton1(this);
    }

    @Override
    public void onBackPressed() {
        // No confirmation, so finish !
        finish();
    }

    /**
     * The mode is stored before the start, and the intent flag turns off the transition animation;
     * the same pattern is used by the bookmark and settings handlers.
     */
    public void OnClickCase(final View view) {
        MainClass.mLastActivity = MainClass.ActivityMode.CASE_ACTIVITY;
        final Intent myIntent = new Intent(ScanActivity.this, CaseActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(myIntent);
        MainClass.PlayButton3(this);
    }

    public void OnClickBookmark(final View view) {
        MainClass.mLastActivity = MainClass.ActivityMode.BOOKMARK_ACTIVITY;
        final Intent myIntent = new Intent(ScanActivity.this, BookmarkActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(myIntent);
        MainClass.PlayButton3(this);
    }

    public void OnClickSettings(final View view) {
        MainClass.mLastActivity = MainClass.ActivityMode.SETTINGS_ACTIVITY;
        final Intent myIntent = new Intent(ScanActivity.this, SettingsActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(myIntent);
        MainClass.PlayButton3(this);
    }

    /**
     * Unlike the other handlers, this leaves mLastActivity unchanged and uses a slide transition
     * instead.
     */
    public void OnClickInfo(final View view) {
        final Intent myIntent = new Intent(this, IntroActivity.class);
        startActivity(myIntent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        MainClass.PlayButton3(this);
    }

    /**
     * Decides whether the banner is due, advances the stored counter, and if due and within the
     * event period sets a language-specific image and click target, then runs a slide-down, 5 s
     * wait, slide-up sequence.
     */
    private void showEventBanner() {
        Boolean show = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        // Trace from a fresh install: no key, so the banner shows and 3 is stored. Next check
        // reads 3, 3 % 3 is 0, it shows and 4 is stored. Then 4 and 5 suppress it, and 6 shows it
        // again, so after the first two checks it is due every third one.
        if (prefs.contains(PREFS_KEY_SHOWING_INTERVAL) && showingCounter > 0) {
            int prefsShowingCounter = prefs.getInt(PREFS_KEY_SHOWING_INTERVAL, 0);
            // modulo of 0 is 0, so don't compute it
            if (prefsShowingCounter != 0 && prefsShowingCounter % SHOWING_INTERVAL != 0)
                show = false;
        }

        // The stored counter is carried on, so a new activity instance keeps the count; the
        // in-memory one starts it on a fresh install.
        showingCounter = prefs.getInt(PREFS_KEY_SHOWING_INTERVAL, showingCounter) + 1;
        // The counter is written whether or not the banner is shown, and commit writes
        // synchronously so the next check already sees it.
        editor.putInt(PREFS_KEY_SHOWING_INTERVAL, showingCounter);
        editor.commit();

        final String localeLanguage = Locale.getDefault().getLanguage();

        // Defines the Events duration
        Calendar now = Calendar.getInstance();
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        start.set(2017, 6, 1, 0, 0);  //année, mois (Janvier = 0), jour, heure, minute
        end.set(2020, 7, 1, 0, 0);

        // Both the interval check and the event period must pass; outside the period the counter
        // still advances but nothing is shown.
        if (show && now.after(start) && now.before(end)) {

            imgEvent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The language is read again at click time, so the URL follows the current
                    // locale even if it changed since the banner was set up.
                    String localeLanguage = Locale.getDefault().getLanguage();
                    // Default target; each matching language test below replaces it, and a
                    // language with no match keeps this one.
                    String url = "https://www.notes-brand.example/gb-en/need-help";

                    if (localeLanguage.compareTo("fr") == 0) {
                        url = "https://www.notes-brand.example/fr-fr/besoin-daide";
                    }
                    if (localeLanguage.compareTo("it") == 0) {
                        url = "https://www.notes-brand.example/gb-en/need-help";
                    }
                    if (localeLanguage.compareTo("nl") == 0) {
                        url = "https://www.notes-brand.example/nl-nl/need-help";
                    }
                    if (localeLanguage.compareTo("es") == 0) {
                        url = "https://www.notes-brand.example/es-es/ayuda";
                    }
                    if (localeLanguage.compareTo("ca") == 0) {
                        url = "https://www.notes-brand.example/es-es/ayuda";
                    }
                    if (localeLanguage.compareTo("de") == 0) {
                        url = "https://www.notes-brand.example/de-de/du-brauchst-hilfe";
                    }
                    if (localeLanguage.compareTo("dk") == 0) {
                        url = "https://www.notes-brand.example/gb-en/need-help";
                    }
                    if (localeLanguage.compareTo("no") == 0) {
                        url = "https://www.notes-brand.example/gb-en/need-help";
                    }
                    if (localeLanguage.compareTo("pl") == 0) {
                        url = "https://www.notes-brand.example/pl-pl/pomoc";
                    }
                    if (localeLanguage.compareTo("pt") == 0) {
                        url = "https://www.notes-brand.example/pt-pt/precisa-de-ajuda";
                    }

                    Intent brows = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(brows);
                }
            });
            // change the event banner
            final ImageButton imgBanner = (ImageButton) findViewById(R.id.img_event_banner);
            // Set before the language tests so any language without its own image keeps this
            // default drawable.
            imgBanner.setImageResource(R.drawable.nav_buzz); // Default Image is english version

            if (localeLanguage.compareTo("fr") == 0) {
                imgBanner.setImageResource(R.drawable.nav_buzz_fr);
            }
            if (localeLanguage.compareTo("it") == 0) {
                imgBanner.setImageResource(R.drawable.nav_buzz_it);
            }
            if (localeLanguage.compareTo("nl") == 0) {
                imgBanner.setImageResource(R.drawable.nav_buzz_nl);
            }
            if (localeLanguage.compareTo("es") == 0) {
                imgBanner.setImageResource(R.drawable.nav_buzz_es);
            }
            if (localeLanguage.compareTo("ca") == 0) {
                imgBanner.setImageResource(R.drawable.nav_buzz_es);
            }
            if (localeLanguage.compareTo("de") == 0) {
                imgBanner.setImageResource(R.drawable.nav_buzz_de);
            }
            if (localeLanguage.compareTo("da") == 0) {
                imgBanner.setImageResource(R.drawable.nav_buzz_da);
            }
            if (localeLanguage.compareTo("no") == 0) {
                imgBanner.setImageResource(R.drawable.nav_buzz_no);
            }
            if (localeLanguage.compareTo("pl") == 0) {
                imgBanner.setImageResource(R.drawable.nav_buzz_pl);
            }
            if (localeLanguage.compareTo("pt") == 0) {
                imgBanner.setImageResource(R.drawable.nav_buzz_pt);
            }

            // banner height: 87dp converted to pixels
            float cptHeight = 87;
            // 160 dpi is the Android baseline density, so at 480 dpi the banner is 3 × 87 = 261 px
            // and at 320 dpi 174 px.
            double dpi = Resources.getSystem().getDisplayMetrics().densityDpi;
            float pixels = (float) dpi / 160F * cptHeight;
            dimensionBanner = Math.round(pixels);

            imgEvent.setVisibility(View.VISIBLE);

            // Moves the frame down by the banner height over 750 ms; the listener added below runs
            // when this move ends.
            ObjectAnimator objectAnimatorShow = ObjectAnimator.ofFloat(flEvent, "translationY", new float[]{0, dimensionBanner});
            objectAnimatorShow.setDuration(BANNER_TRANSLATION_DURATION);
            objectAnimatorShow.start();
            objectAnimatorShow.addListener(new Animator.AnimatorListener() {

                public void onAnimationCancel(Animator arg0) {
                }

                public void onAnimationRepeat(Animator arg0) {
                }

                public void onAnimationStart(Animator arg0) {
                }

                public void onAnimationEnd(Animator arg0) {

                    // The banner stays down for BANNER_DURATION; the tick callback is empty, so
                    // the 1000 ms interval does nothing.
                    new CountDownTimer(BANNER_DURATION, 1000) {

                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            // Reverses the earlier move from dimensionBanner back to 0 with the
                            // same duration.
                            ObjectAnimator objectAnimatorHide = ObjectAnimator.ofFloat(flEvent, "translationY", new float[]{dimensionBanner, 0});
                            objectAnimatorHide.setDuration(BANNER_TRANSLATION_DURATION);
                            objectAnimatorHide.start();

                            objectAnimatorHide.addListener(new Animator.AnimatorListener() {

                                public void onAnimationCancel(Animator arg0) {
                                }

                                public void onAnimationRepeat(Animator arg0) {
                                }

                                public void onAnimationStart(Animator arg0) {
                                }

                                public void onAnimationEnd(Animator arg0) {

                                    // Becoming INVISIBLE again is what lets the next onResume run
                                    // a new check.
                                    imgEvent.setVisibility(View.INVISIBLE);
                                }
                            });
                        }
                    }.start();
                }
            });
        }
    }
}
