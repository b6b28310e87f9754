/*
 * Startup screen that initializes Firebase and decides from the "isfirst" flag in the default
 * shared preferences whether to ask for acceptance. On first launch the accept button and the
 * terms and privacy links stay visible, and the links open web pages in a dialog when online.
 * After acceptance, and on every later launch, the controls are hidden and openHome schedules
 * HomeActivity through homeHandler, which onDestroy clears.
 */
package com.Solraria.Photo.Editor.Photo.Frames;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;

public class Splash extends Activity {

	public static boolean splashFlag;
	/**
	 * Delay in milliseconds before openHome starts HomeActivity.
	 */
	private final int splashDelay = 4000; // 4 seconds
   boolean isNavigating=false;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	SpinKitView loadingView;
	Button letsGoButton;
	TextView termsView;
	TextView privacyView;
	List<String> pendingItems;
	// Posts the delayed start of HomeActivity; onDestroy drops it
	Handler homeHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		loadingView=(SpinKitView)findViewById(R.id.spin_kit);

		FirebaseApp.initializeApp(this);
		pendingItems = new ArrayList<String>();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		letsGoButton=(Button)findViewById(R.id.letsgo);
		termsView=(TextView)findViewById(R.id.terms_and_conditions);
		privacyView=(TextView)findViewById(R.id.privacy);
		// Defaults to true, so a fresh install keeps the accept controls visible.
		isFirst=prefs.getBoolean("isfirst",true);

		letsGoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding the controls first means the button can't be pressed again while the
				// delay runs.
				letsGoButton.setVisibility(View.GONE);
				termsView.setVisibility(View.GONE);
				privacyView.setVisibility(View.GONE);
				prefsEditor = prefs.edit();
				prefsEditor.putBoolean("isfirst",false);
				// commit saves synchronously, so a relaunch during the delay already skips the
				// acceptance step.
				prefsEditor.commit();
				openHome();
			}
		});
		termsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page opens only when NetworkChecker reports a connection; errors while
				// building the dialog are ignored.
				if(NetworkChecker.isOnline(getApplicationContext())) {
					try {
						// String.format with no arguments returns the text unchanged here.
						showWebPage(String.format("https://frames-studio.example/terms-conditions"),"Terms and Conditions");
					}catch (Exception e){}
				}else {
					Toast.makeText(getApplicationContext(),"Please Connect to Internet",Toast.LENGTH_LONG).show();
				}
			}
		});
		privacyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(NetworkChecker.isOnline(getApplicationContext())) {
					try {
						showWebPage(String.format("https://frames-studio.example/privacy-policy"),"Privacy Policy");
					}catch (Exception e){}
				}else {
					Toast.makeText(getApplicationContext(),"Please Connect to Internet",Toast.LENGTH_LONG).show();
				}
			}
		});
		// Both branches do the same thing, so after acceptance the API level makes no difference.
		if(Build.VERSION.SDK_INT < 23&&!isFirst)
		{
			letsGoButton.setVisibility(View.GONE);
			termsView.setVisibility(View.GONE);
			privacyView.setVisibility(View.GONE);
			openHome();
			
		}
		else if(!isFirst)
		{
			letsGoButton.setVisibility(View.GONE);
			termsView.setVisibility(View.GONE);
			privacyView.setVisibility(View.GONE);
			openHome();
		}

	}
	/**
	 * Set in onCreate from "isfirst"; true until the accept button has been pressed once.
	 */
	boolean isFirst;
	/**
	 * Shows the spinner and starts HomeActivity after 4000 ms. The online check does not change
	 * the destination. Splash is not finished, so it stays on the back stack. A Splash destroyed
	 * within the delay opens nothing.
	 */
	public void openHome() {
		loadingView.setVisibility(View.VISIBLE);
		homeHandler.postDelayed(new Runnable() {
			public void run() {
				loadingView.setVisibility(View.INVISIBLE);
				try {
					if(NetworkChecker.isOnline(getApplicationContext())) {
						//can check here whether online or not
						Intent mainIntent = new Intent(Splash.this,HomeActivity.class);
						startActivity(mainIntent);
					} else {
						Intent mainIntent = new Intent(Splash.this,HomeActivity.class);
						startActivity(mainIntent);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}, splashDelay);
	}

	public void showWebPage(String link, String title) {
		// Creates an alert builder that will be used to display the WebView.
		AlertDialog.Builder alert = new AlertDialog.Builder(Splash.this);

		// Set the Alert dialog title
		alert.setTitle(title);

		WebView wv = new WebView(Splash.this);
		// The page starts loading before the client is set; links followed afterwards load inside
		// this same WebView because the override returns true after loading them.
		wv.loadUrl(link);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		alert.setView(wv);
		alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The dialog has only a Close button, which dismisses it and leaves Splash as it was.
		alert.show();

	}

	@Override
	protected void onDestroy() {
		// The null token removes every pending runnable and message on this handler, not just the
		// one openHome posted.
		homeHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
