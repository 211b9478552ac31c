/*
 * Shows three makhraj images picked by the stored language prefix, and a view that opens the
 * publisher's web page through ACTION_VIEW. Leaving by back or stop finishes the screen with the
 * backward animation.
 */
package com.telnero.madaniqaida.pro;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class MakhrajActivity extends AppCompatActivity {

    ActMenu act = new ActMenu();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_makhraj);

        Toolbar toolbar = new Toolbar("Madani Qaidah", this);
        toolbar.initializeView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setMakhrajImage();

        View msg = findViewById(R.id.msg);

        msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The page opens in whatever app handles ACTION_VIEW for a web address.
                i.setData(Uri.parse("https://www.publisher.example/"));
                startActivity(i);
            }
        });

    }

    //get resource id and set makhraj images according to selected language
    public void setMakhrajImage() {

        ImageView imageView =  findViewById(R.id.mkhrjImage1);
        ImageView imageView2 =  findViewById(R.id.mkhrjImage2);
        ImageView imageView3 =  findViewById(R.id.mkhrjImage3);


        // Example: prefix en gives drawables enm1, enm2 and enm3; getIdentifier returns 0 when a
        // name is missing.
        imageView.setImageResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + "m1", "drawable", getPackageName()));
        imageView2.setImageResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + "m2", "drawable", getPackageName()));
        imageView3.setImageResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + "m3", "drawable", getPackageName()));

    }

    // to close this screen
    public void stop() {

        finish();
        overridePendingTransition(R.anim.bfi, R.anim.bfo);

    }

    // to close this screen on back key
    @Override
    public void onBackPressed() {

        // Routed through stop so that back also plays the closing animation.
        stop();


    }

}
