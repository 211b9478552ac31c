/*
 * Shows a portrait, full-screen page with thirteen language-specific images and a tappable view
 * that opens a web page through an ACTION_VIEW intent. A background task fills the images one at a
 * time, pausing 100 ms between steps. They therefore appear in order over about 1.3 seconds rather
 * than all at once.
 */
package com.telnero.madaniqaida.pro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class QAActivity extends AppCompatActivity {
  ActMenu act = new ActMenu();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_qa);
    new Toolbar("Madani Qaidah",this).initializeView();
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setQaImages();

    findViewById(R.id.qamsg).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://www.sample-org.example/"));
        startActivity(i);      }
    });

  }

  public void setQaImages() {
    new SetImages().execute();
  }
  public void stop() {
    finish();
    overridePendingTransition(R.anim.bfi, R.anim.bfo);
  }

  @Override
  public void onBackPressed() {
    stop();
  }
  /**
   * doInBackground only counts and sleeps off the main thread. All view work happens in
   * onProgressUpdate, which the platform runs on the main thread for each published value from 1
   * to 13. The returned string is not used.
   */
  @SuppressLint("StaticFieldLeak")
  private class SetImages extends AsyncTask<Void, Integer, String> {
    @Override
    protected String doInBackground(Void... params) {
      try {
        int n = 13;
        for (int i = 0; i < n; i++) {
          publishProgress(i + 1);
          Thread.sleep(100);
        }
        return "Completed";
      } catch (Exception e) {
        return "Error";
      }

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
      // For value 4 and language en, this finds the view named qaImage4 and gives it drawable
      // enqa4. The layout must contain views qaImage1 through qaImage13.
      int resID = getResources().getIdentifier("qaImage" + values[0], "id", getPackageName());
      ImageView qaModel = findViewById(resID);
      int res = getResources().getIdentifier(act.getLang(getApplicationContext())+"qa"+ values[0], "drawable", getPackageName());
      qaModel.setBackgroundResource(res);

    }

    @Override
    protected void onPostExecute(String s) {
    }
  }







}
