/*
 * Language picker with two buttons. Each sets the language code, saves it under "language" in "My
 * Pref", and opens MainActivity with the fi and fo transition. Back finishes this screen.
 */
package com.telnero.madaniqaida.pro;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

public class LangActivity extends AppCompatActivity implements View.OnClickListener{

	ActMenu act=new ActMenu();
	@Override
	protected void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lang);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setButtons();

	}

	public void setButtons()
	{
		ImageButton urbtn=findViewById(R.id.urbtn);
		ImageButton enbtn=findViewById(R.id.enbtn);

		urbtn.setOnClickListener(this);
		enbtn.setOnClickListener(this);

		
	}

	@Override
	public void onClick(View view) {


		Intent intent = new Intent(this, MainActivity.class);

		// Only the two buttons register this listener, so one of the branches always sets the
		// language.
		int id = view.getId();
		if (id == R.id.urbtn) {
			act.setLang("ur");
		} else if (id == R.id.enbtn) {
			act.setLang("en");
		}
		// every screen reads the language from the stored preference
		getSharedPreferences("My Pref", MODE_PRIVATE).edit().putString("language", ActMenu.lang).commit();
			startActivity(intent);
        	// Must come after startActivity to replace the default transition. No finish is
        	// called, so this screen stays on the back stack.
        	overridePendingTransition(R.anim.fi,R.anim.fo);


        

   }
public void stop()
	{
		LangActivity.this.finish();
		overridePendingTransition(R.anim.bfi,R.anim.bfo);
	}
	@Override
	public void onBackPressed()
	{
		stop();
	}


}
