/*
 * Shows a splash screen for three seconds, then sends the user to the Select menu. When no
 * language is stored, a language dialog appears first, and picking an item leads to the same menu.
 * The two branches differ only in that the first-time flag gets written when it reads false. Back
 * is ignored, so the splash cannot be left early.
 */
package com.telnero.madaniqaida.pro;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.telnero.madaniqaida.pro.interaface.ItemClick;

public class Startup extends AppCompatActivity {
    CountDownTimer cdt;
    ActMenu act = new ActMenu();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_startup);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Runs for 3000 ms with 1000 ms ticks; the ticks do nothing and only onFinish acts.
        cdt = new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                gotoActivity();
            }
        }.start();

    }

    private void gotoActivity() {
        // When checkPref reads false for firsttime, the else branch stores it as false and then
        // runs the same language check as this branch.
        if(act.checkPref(getApplicationContext(),"firsttime")){
            if(act.checkPref(getApplicationContext(),"language")){
                startActivity(new Intent(this, Select.class));
                // finish follows startActivity so the splash leaves the back stack and Back from
                // Select does not return here.
                finish();
                overridePendingTransition(R.anim.fi, R.anim.fo);
            }else{
                showLanguageDialog(new LanguageDialog(this, new ItemClick() {
                    @Override
                    public void OnClick(String item) {
                        Intent i = new Intent(Startup.this, Select.class);
                        startActivity(i);
                        finish();
                        overridePendingTransition(R.anim.fi, R.anim.fo);

                    }
                }));
            }

        } else{
            act.setKey(getApplicationContext(),"firsttime",false);
            if(act.checkPref(getApplicationContext(),"language")){
                startActivity(new Intent(this, Select.class));
                finish();
                overridePendingTransition(R.anim.fi, R.anim.fo);
            }else{
                showLanguageDialog(new LanguageDialog(this, new ItemClick() {
                    @Override
                    public void OnClick(String item) {
                        Intent i = new Intent(Startup.this, Select.class);
                        startActivity(i);
                        finish();
                        overridePendingTransition(R.anim.fi, R.anim.fo);

                    }
                }));
            }


        }

    }

    private void showLanguageDialog(LanguageDialog d) {
        // Uses fresh layout params with full width, content height and a 70 percent dim behind.
        // They are applied after show, together with a transparent window background.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.dimAmount=0.7f;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        d.show();
        d.getWindow().setAttributes(lp);
        d.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onBackPressed() {
        return;
    }

}
