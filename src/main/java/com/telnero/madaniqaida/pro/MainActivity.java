/*
 * Home screen that shows five menu image buttons whose drawables are chosen by the stored language
 * prefix, plus the name of the current language. Tapping the language row opens a LanguageDialog,
 * and its callback relabels the row and reloads the five images through setBtns. Options menu
 * items start intents built by ActMenu or open the donation screen. The section handlers open
 * their screens with the forward animation, while back closes this screen with the backward one.
 */
package com.telnero.madaniqaida.pro;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telnero.donation.activities.DonationActivity;
import com.telnero.madaniqaida.pro.interaface.ItemClick;

public class MainActivity extends AppCompatActivity {

    ActMenu act = new ActMenu();

    RelativeLayout language_change;
    TextView language_selected;
    ImageView for_eng, for_urdu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setBtns();

        Toolbar toolbar = new Toolbar("Madani Qaidah", this);
        toolbar.initializeView();


        language_change = findViewById(R.id.language_change);
        language_selected = findViewById(R.id.language_selected);

        // Any language value other than en is labelled as Urdu.
        if(act.getLang(getApplicationContext()).equals("en")){
            language_selected.setText("English");
        }else{
            language_selected.setText("اردو");
        }

        language_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback receives the chosen language's display name and reloads the button
                // images, so the screen follows the new language without restarting.
                showLanguageDialog(new LanguageDialog(MainActivity.this,new ItemClick() {
                    @Override
                    public void OnClick(String language) {
                        language_selected.setText(language);
                        setBtns();
                    }
                }));
            }
        });
    }

    /**
     * Runs at creation and after each language change. Example: prefix en gives enmainbtn1 through
     * enmainbtn4, and getIdentifier returns 0 when no drawable has the name.
     */
    public void setBtns() {

        final ImageButton button1 = findViewById(R.id.cmdMakhraj);
        final ImageButton button2 = findViewById(R.id.cmdQaida);
        final ImageButton button3 = findViewById(R.id.cmdMaqsad);
        final ImageButton button4 = findViewById(R.id.cmdQA);
        final ImageButton button5 = findViewById(R.id.cmdDua);

        button1.setImageResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + "mainbtn1", "drawable", getPackageName()));
        button2.setImageResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + "mainbtn2", "drawable", getPackageName()));
        button3.setImageResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + "mainbtn3", "drawable", getPackageName()));
        button4.setImageResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + "mainbtn4", "drawable", getPackageName()));
        // The fifth button's name takes an underscore after the prefix, for example en_dua_ashaar.
        button5.setImageResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + "_dua_ashaar", "drawable", getPackageName()));

    }

    public void stopApp() {

        stop();
    }

    public void stop() {
        MainActivity.this.finish();
        // The backward animation pair is applied as this screen finishes.
        overridePendingTransition(R.anim.bfi, R.anim.bfo);

    }

    @Override
    public void onBackPressed() {
            stopApp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent intent = act.more();
            startActivity(intent);
            return true;
        } else if (id == R.id.action_rev) {
            Intent intent = act.subRev();
            startActivity(intent);
            return true;
        } else if (id == R.id.action_share) {
            Intent shareIntent = act.share();
            // The chooser lets the user pick the sharing app every time.
            startActivity(Intent.createChooser(shareIntent, "Share via"));

            return true;
        } else if (id == R.id.action_about) {
            Intent intent = act.about(this);
            startActivity(intent);
            overridePendingTransition(R.anim.fi, R.anim.fo);
            return true;
        } else if (id == R.id.action_donate) {
            Intent intent = new Intent(this, DonationActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fi, R.anim.fo);
            return true;
        } else {
            // Any item not matched above closes the screen before falling through to the
            // superclass handler.
            stopApp();
        }

        return super.onOptionsItemSelected(item);
    }

    public void openWebPage(String url) {
        // When no installed app can view the URL, the exception is caught and a long toast
        // explains it.
        try {
            Uri webpage = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No application can handle this request."
                    + " Please install a web browser or check your URL.", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    public void mqsad(View view) {

        Intent intent = new Intent(this, MaqsadActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fi, R.anim.fo);
    }

    public void mqaida(View view) {

        Intent intent = new Intent(this, QaidaActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fi, R.anim.fo);
    }

    public void makhrajV(View view) {

        Intent intent = new Intent(this, MakhrajActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fi, R.anim.fo);
    }

    public void qaAct(View view) {

        Intent intent = new Intent(this, QAActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fi, R.anim.fo);
    }

    public void qaDua(View view) {
        Intent intent = new Intent(this, Dua.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fi, R.anim.fo);
    }

    private void showLanguageDialog(LanguageDialog dialog) {

        // The dialog is shown first so that its window exists; the attributes then make it full
        // width, wrap its height and dim what is behind it by 0.7.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.dimAmount = 0.7f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // A transparent window background leaves only the dialog's own layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

}
