/*
 * Shows a portrait, full-screen page of three images chosen by the current language, and closes
 * with a reverse transition when Back is pressed. Each image's drawable name is the language
 * prefix from ActMenu followed by in1, in2 or in3.
 */
package com.telnero.madaniqaida.pro;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class MaqsadActivity extends AppCompatActivity {
ActMenu act = new ActMenu();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maqsad);
        new Toolbar("Madani Qaidah",this).initializeView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ImageView img1 = findViewById(R.id.in1);
        ImageView img2 = findViewById(R.id.in2);
        ImageView img3 = findViewById(R.id.in3);

        // getIdentifier finds the drawable by name at run time, so each language needs its own
        // files, such as enin1 for the prefix en. A name that matches no drawable yields 0.
        img1.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext())+"in1", "drawable", getPackageName()));
        img2.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext())+"in2", "drawable", getPackageName()));
        img3.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext())+"in3", "drawable", getPackageName()));


    }
    public void stop() {
        finish();
        overridePendingTransition(R.anim.bfi, R.anim.bfo);
    }
    @Override
    public void onBackPressed() {
        stop();
    }


}
