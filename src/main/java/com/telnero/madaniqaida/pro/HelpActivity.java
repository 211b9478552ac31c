/*
 * Portrait full-screen help image named by the language code plus "help", e.g. "enhelp". Back
 * finishes the screen with the bfi and bfo transition.
 */
package com.telnero.madaniqaida.pro;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class HelpActivity extends AppCompatActivity{

	ActMenu act=new ActMenu();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ImageView img=findViewById(R.id.help);
		new Toolbar("Madani Qaidah",HelpActivity.this).initializeView();

		// No drawable with that name gives id 0, which leaves the view with no background.
		img.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext())+"help","drawable", getPackageName()));


	}



	public void stop()
	{
		HelpActivity.this.finish();
		overridePendingTransition(R.anim.bfi,R.anim.bfo);
	}
	@Override
	public void onBackPressed()
	{
		stop();
	}

}
