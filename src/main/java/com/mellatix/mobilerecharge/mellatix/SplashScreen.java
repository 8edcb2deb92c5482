/*
 * Shows the splash layout for up to three seconds on a background thread, then stores
 * activitystack as 1 so the settings back button returns to the main screen, and opens
 * MobileRechargeActivity. A touch ends the wait early by clearing _active, which the thread checks
 * every 100 ms.
 */
package com.mellatix.mobilerecharge.mellatix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

public class SplashScreen extends Activity {
	/**
	 * Volatile because onTouchEvent writes it on the UI thread while the splash thread reads it.
	 */
	protected volatile boolean _active = true;
	protected int _splashTime = 3000; // time to display the splash screen in
										// ms

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		Thread splashTread = new Thread() {
			@Override
			public void run() {
				int waited = 0;
				try {
					// 3000 ms in 100 ms steps is 30 sleeps; after a touch, the loop ends at the
					// next check.
					while (_active && (waited < _splashTime)) {
						sleep(100);
						if (_active) {
							waited += 100;
						}
					}
				} catch (InterruptedException e) {
					// do nothing
				} finally {
					// The finally block runs on a normal end or an interrupt, so the next screen
					// opens either way.
					SharedPreferences sharedPrefs = PreferenceManager
							.getDefaultSharedPreferences(SplashScreen.this);
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putInt("activitystack",1);
					// commit writes synchronously, so the value is stored before the next activity
					// starts.
					editor.commit();
					SplashScreen.this.finish();
					
					Intent intent = new Intent(SplashScreen.this, MobileRechargeActivity.class);
					SplashScreen.this.startActivity(intent);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left); 

					
					
				}
			}
		};
		splashTread.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			// Only a press-down ends the splash; returning true consumes every touch event.
			_active = false;
		}
		return true;
	}
}
