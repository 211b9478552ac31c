/*
 * Shows a portrait, full-screen about image picked by the stored language code plus "about", e.g.
 * "en" gives drawable "enabout". Back closes it with a custom transition.
 */
package com.telnero.madaniqaida.pro;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity{

	ActMenu act=new ActMenu();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		ImageView img=findViewById(R.id.about);

		new Toolbar("Madani Qaidah",AboutActivity.this).initializeView();

		// If no drawable has that name, getIdentifier returns 0, and a background of 0 leaves the
		// view with no background.
		img.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext())+"about","drawable", getPackageName()));
		
	}


	public void stop()
	{
		AboutActivity.this.finish();
		// Called after finish, so the bfi and bfo animations replace the default exit transition.
		overridePendingTransition(R.anim.bfi,R.anim.bfo);
	}
	@Override
	public void onBackPressed()
	{
		stop();
	}

}
