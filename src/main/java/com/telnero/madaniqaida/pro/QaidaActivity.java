/*
 * Builds the lesson list as 22 numbered buttons and opens the matching lesson screen when one is
 * tapped. The buttons are inflated from a language-specific layout, given consecutive ids, and all
 * use this activity as their click listener. The tapped button's label sets the shared lesson
 * number and also chooses which screen to start.
 */
package com.telnero.madaniqaida.pro;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class QaidaActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the label of the last tapped lesson, such as 07, and stays 01 until a button is
     * tapped. Because it is static and public, any class can read it and it outlives this activity
     * instance.
     */
    public static String LNo = "01";
    /**
     * First button id; the 22 buttons take ids 200001 through 200022. These must not clash with
     * other ids on this screen, because onClick looks the button up again by id.
     */
    private int globalId = 200001;
    ActMenu act = new ActMenu();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qaida);
        new Toolbar("Madani Qaidah",this).initializeView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setBtns();
        act.checkFolder();

    }


    public void setBtns() {
        int c = globalId;

        LinearLayout ln = findViewById(R.id.qaidaLayout);
        for (int i = 0; i < 22; i++) {
            // The layout is looked up by name, the language prefix plus sub. Its root must be a
            // Button, or the cast fails.
            Button btn1 = (Button) getLayoutInflater().inflate(getResources().getIdentifier(act.getLang(getApplicationContext())+"sub", "layout", getPackageName()), null);
            // Pads labels to two digits so they match the switch cases: i = 0 gives 01, i = 8
            // gives 09, and i = 9 gives 10.
            if (i < 9) {
                btn1.setText("0" + String.valueOf(i + 1));
            } else {
                btn1.setText(String.valueOf(i + 1));
            }
            btn1.setId(c);
            btn1.setOnClickListener(this);
            ln.addView(btn1);
            c++;
        }
    }

    @Override
    public void onClick(View v) {
        Button btn = findViewById(v.getId());
        // Each label from 01 to 22 matches exactly one case below, so every button leads to a
        // lesson class.
        LNo = btn.getText().toString();

        Intent intent = new Intent();

        switch (LNo){
            case "01": intent = new Intent(QaidaActivity.this, Lesson01Activity.class); break;
            case "02": intent = new Intent(QaidaActivity.this, Lesson02Activity.class); break;
            case "03": intent = new Intent(QaidaActivity.this, Lesson03Activity.class); break;
            case "04": intent = new Intent(QaidaActivity.this, Lesson04Activity.class); break;
            case "05": intent = new Intent(QaidaActivity.this, Lesson05Activity.class); break;
            case "06": intent = new Intent(QaidaActivity.this, Lesson06Activity.class); break;
            case "07": intent = new Intent(QaidaActivity.this, Lesson07Activity.class); break;
            case "08": intent = new Intent(QaidaActivity.this, Lesson08Activity.class); break;
            case "09": intent = new Intent(QaidaActivity.this, Lesson09Activity.class); break;
            case "10": intent = new Intent(QaidaActivity.this, Lesson10Activity.class); break;
            case "11": intent = new Intent(QaidaActivity.this, Lesson11Activity.class); break;
            case "12": intent = new Intent(QaidaActivity.this, Lesson12Activity.class); break;
            case "13": intent = new Intent(QaidaActivity.this, Lesson13Activity.class); break;
            case "14": intent = new Intent(QaidaActivity.this, Lesson14Activity.class); break;
            case "15": intent = new Intent(QaidaActivity.this, Lesson15Activity.class); break;
            case "16": intent = new Intent(QaidaActivity.this, Lesson16Activity.class); break;
            case "17": intent = new Intent(QaidaActivity.this, Lesson17Activity.class); break;
            case "18": intent = new Intent(QaidaActivity.this, Lesson18Activity.class); break;
            case "19": intent = new Intent(QaidaActivity.this, Lesson19Activity.class); break;
            case "20": intent = new Intent(QaidaActivity.this, Lesson20Activity.class); break;
            case "21": intent = new Intent(QaidaActivity.this, Lesson21Activity.class); break;
            case "22": intent = new Intent(QaidaActivity.this, Lesson22Activity.class); break;
        }
        startActivity(intent);
        // The forward transition is applied right after startActivity so it takes effect for this
        // launch.
        overridePendingTransition(R.anim.fi, R.anim.fo);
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
