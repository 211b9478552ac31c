/*
 * Runs one lesson screen of 26 word buttons whose audio can be played one word at a time or all in
 * sequence, plus one control that downloads, cancels or opens the lesson video. getAllButtons
 * builds the rows and gives each button a numeric id from fw to lw. That id picks both the
 * button's image and its raw audio clip, and currentPosition steps through those ids during
 * play-all. Play-all is a loop: PlayAllWords waits briefly and calls checkPlaying, which calls
 * startPlaying, whose completion listener advances currentPosition and schedules the next
 * PlayAllWords. Video state lives in vStatus, isDownloading and a key stored through ActMenu, and
 * a DownloadManager broadcast receiver keeps it current.
 */
package com.telnero.madaniqaida.pro;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.telnero.madaniqaida.pro.interaface.ItemClick;

/**
 * Every generated word button shares these onClick and onLongClick handlers, and the view id tells
 * them which word was pressed.
 */
public class Lesson19Activity extends BasePermissionsActivity implements View.OnLongClickListener, View.OnClickListener {
    /**
     * fw and lw bound the word-button ids, 119001 to 119026, which are the 26 ids getAllButtons
     * assigns.
     */
    public int fw = 119001;
    public int lw = 119026;
    BroadcastReceiver broadcastReceiver;
    CheckedTextView playbtn,isVoiceEnable;
    ScrollView lessonscrollView;
    /**
     * Prefix for word images and raw audio names: id 119003 gives the suffix "003", so the
     * drawable "s003" (or "ens003" in English) and the raw clip "s003".
     */
    private String resourcePrefix = "s";
    /**
     * True while play-all runs; onClick ignores taps on word buttons until it clears.
     */
    public Boolean isPlayingAll = false;
    /**
     * Id of the word play-all is on; 999999 is above lw, so a pending PlayAllWords step ends
     * play-all instead of playing a word.
     */
    public int currentPosition = 0;
    private MediaPlayer mp;
    ImageView vButton;
     ActMenu act=new ActMenu();
    /**
     * Video button state used by checkPlaying: 1 offers a download, 2 means downloading, 3 means
     * downloaded.
     */
    private int vStatus=1;
    boolean isDownloading=false;
   /**
    * Sets vStatus and the button image from the stored key. Key 3 means a download may have
    * outlived an earlier screen, so DownloadManager is asked: FAILED or ERROR gives state 1,
    * SUCCESSFUL gives 3, and any other status counts as in progress, so the key goes back to 1 and
    * a receiver is registered to catch the end. Key 1 is taken as in progress. Any other key falls
    * back to act.checkLesson: true shows downloaded, false offers a download.
    */
   private void checkVideo()
    {
        int key=act.getKey(getBaseContext());
        if (key==3)
        {
           String status =act.checkDownloadingStatus(getBaseContext(),act.getRef(getBaseContext()));
           switch (status) {
               case "FAILED":
               case "ERROR":
                   vButton.setBackgroundResource(R.drawable.download_video);
                   vStatus = 1;
                   break;
               case "SUCCESSFUL":
                   vButton.setBackgroundResource(R.drawable.video_downloaded);
                   vStatus = 3;
                   break;
               default:
                   ActMenu.setKey(getBaseContext(),1);
                   registerDownloadReceiver();
                   isDownloading = true;
                   vButton.setBackgroundResource(R.drawable.baseline_close);
                   vStatus = 2;
                   break;
           }
        }  else if (key==1)
        {
            vButton.setBackgroundResource(R.drawable.baseline_close);
            vStatus=2;
            isDownloading=true;

        }
        else
        {
            if (!act.checkLesson(getApplicationContext()))
            {
                vButton.setBackgroundResource(R.drawable.download_video);
                vStatus=1;
            }
            else
            {
                vButton.setBackgroundResource(R.drawable.video_downloaded);
                vStatus=3;
            }
        }

    }
    /**
     * Only while a download runs, key 3 is stored so the next checkVideo asks DownloadManager for
     * the real outcome, and the receiver, which updates this activity's views, is removed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isDownloading) {
            ActMenu.setKey(getBaseContext(), 3);
            if (broadcastReceiver != null)
            {
                unregisterReceiver(broadcastReceiver);
            }
        }
    }
    /**
     * Called from checkVideo and startDownload; the receiver is kept in broadcastReceiver so
     * cancelDownload and onDestroy can unregister it.
     */
    public void registerDownloadReceiver()
    {
        // This reacts to any download-complete broadcast and re-reads the stored download's
        // status. Once it is over, any outcome other than SUCCESSFUL returns the button to the
        // download state.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String status =act.checkDownloadingStatus(getBaseContext(),act.getRef(getBaseContext()));
                // Another download finished; this lesson's is still going.
                if (status.equals("RUNNING") || status.equals("PENDING") || status.equals("PAUSED")) {
                    return;
                }
                if (!status.equals("SUCCESSFUL")) {
                    vButton.setBackgroundResource(R.drawable.download_video);
                    vStatus = 1;
                } else {
                    vButton.setBackgroundResource(R.drawable.video_downloaded);
                    vStatus = 3;
                }
                // The download is over: the receiver goes, and a tap offers a new download.
                isDownloading = false;
                unregisterReceiver(broadcastReceiver);
            }
        };
        IntentFilter intentFilter=new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        // The three-argument overload that takes the exported flag exists only from API 26; older
        // devices use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(broadcastReceiver,intentFilter,Context.RECEIVER_EXPORTED);

        }

        else {
            registerReceiver(broadcastReceiver,intentFilter);
        }
    }
    /**
     * The wording follows isDownloading when the dialog opens, and the positive button reads the
     * flag again when tapped to choose between startDownload and cancelDownload. Because
     * setCancelable is false, only the two buttons close the dialog, and the negative one does
     * nothing.
     */
    public void promptDownload() {
        String dialogTitle = "";
        String dialogMessage = "";
        String positiveButton = "";
        String negativeButton = "";
        if (!isDownloading) {
            dialogTitle = "Download Video!";
            dialogMessage = "Do you want to Download Video for this Lesson?";
            positiveButton = "DOWNLOAD";
            negativeButton = "CANCEL";

        } else {
            dialogTitle = "Cancel Downloading!";
            dialogMessage = "Downloading is in process...\nDo you want to Cancel Downloading?";
            positiveButton = "YES";
            negativeButton = "NO";

        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(dialogTitle);
        builder.setMessage(dialogMessage);
        builder.setCancelable(false);
        DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!isDownloading) {
                    startDownload();
                } else {
                    cancelDownload();
                }

            }
        };

        DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {//do nothing

            }
        };

        builder.setPositiveButton(positiveButton, positive);
        builder.setNegativeButton(negativeButton, negative);
        builder.show();

    }

    /**
     * Unregisters before cancelling so no later download-complete broadcast reaches this receiver,
     * then asks ActMenu to cancel the stored download and resets the button to state 1.
     */
    private void cancelDownload() {
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
        act.cancelDownloading(getApplicationContext(),act.getRef(getApplicationContext()));
        vButton.setBackgroundResource(R.drawable.download_video);
        vStatus=1;
        isDownloading=false;
    }

    /**
     * Acts only if act.downloadVideoLesson reports success: checkVideo refreshes the button from
     * the stored key, then the receiver and flag are set so a second tap offers cancelling.
     */
    private void startDownload() {
        if (act.downloadVideoLesson(getApplicationContext())) {
            checkVideo();
            registerDownloadReceiver();
            isDownloading = true;
        }
    }

    /**
     * Builds seven rows. lastId starts at 119000; row 1 adds 3 to reach 119003 and places 119003,
     * 119002, 119001. Rows 2 and 6 hold 3 buttons, rows 3 to 5 hold 4 and row 7 holds 5, so the
     * last row ends at 119026, equal to lw.
     */
    public void getAllButtons() {
        int lastId = fw - 1;

        int totalButtons;
        // One LayoutParams object is shared by every button, so the tablet margins set in the loop
        // apply to all of them.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1.0f;
        layoutParams.leftMargin = 1;
        layoutParams.rightMargin = 1;
        ImageView img1 = findViewById(R.id.lm1);
        // Header images are named language code + "s" + "m1", "m2", "m3".
        img1.setImageResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + resourcePrefix + "m1", "drawable", getPackageName()));
        img1.setAdjustViewBounds(true);
        ImageView img2 = findViewById(R.id.lm2);
        img2.setImageResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + resourcePrefix + "m2", "drawable", getPackageName()));
        img2.setAdjustViewBounds(true);
        ImageView img3 = findViewById(R.id.lm3);
        img3.setImageResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + resourcePrefix + "m3", "drawable", getPackageName()));
        img3.setAdjustViewBounds(true);
        for (int i = 1; i <= 7; i++) {
            if (i == 1 || i == 2 || i == 6) {
                lastId = lastId + 3;
                totalButtons = 3;
            } else if (i == 7) {
                lastId = lastId + 5;
                totalButtons = 5;
            } else {
                lastId = lastId + 4;
                totalButtons = 4;
            }

            // buttons of a line are added from the highest id down
            int buttonId = lastId;
            while (totalButtons > 0) {

                // Row containers are looked up by the names "line1" to "line7", and each row gets
                // the colour named language code + "lbg".
                int lineId = getResources().getIdentifier("line" + String.valueOf(i), "id", getPackageName());
                LinearLayout linearLayout = findViewById(lineId);
                linearLayout.setBackgroundColor(getResources().getColor(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lbg", "color", getPackageName())));
                ImageButton button = null;

                // Inflated from the per-language layout named language code + "_image_btn" with no
                // parent, so the size comes from the layoutParams passed to addView.
                button = (ImageButton) getLayoutInflater().inflate(getResources().getIdentifier(act.getLang(getApplicationContext()) + "_image_btn", "layout", getPackageName()), null);

                button.setId(buttonId);

                button.setOnClickListener(Lesson19Activity.this);
                button.setOnLongClickListener(Lesson19Activity.this);
                String idText = String.valueOf(buttonId);
                // substring(3) drops the leading "119" and leaves the three-digit word number,
                // e.g. "019" from 119019.
                String imageSuffix = idText.substring(3);

                // English uses images with the "en" prefix; every other language uses the bare
                // prefix.
                if(act.getLang(getApplicationContext()).equals("en"))
                {
                    button.setImageResource(getResources().getIdentifier("en"+resourcePrefix+String.valueOf(imageSuffix), "drawable", getPackageName()));
                }else{
                    button.setImageResource(getResources().getIdentifier(resourcePrefix+String.valueOf(imageSuffix), "drawable", getPackageName()));
                }
                
                if (isTab(getApplicationContext())) {
                    button.setPadding(0, 20, 0, 20);
                    layoutParams.setMargins(10, 10, 10, 10);
                }
                linearLayout.addView(button, layoutParams);
                if (totalButtons >= 1) {
                    buttonId = buttonId - 1;

                }
                totalButtons--;
            }

        }

    }

    /**
     * Views are looked up before getAllButtons and checkVideo run, because checkVideo sets the
     * image on vButton.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson19);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Toolbar toolbar = new Toolbar("Madani Qaidah", Lesson19Activity.this);
        toolbar.initializeView();
        mp = new MediaPlayer();
        vButton=findViewById(R.id.playbtnVideo);
        playbtn = findViewById(R.id.playbtn);
        lessonscrollView = findViewById(R.id.lessonscrollView);
        isVoiceEnable = findViewById(R.id.isVoiceEnable);
        getAllButtons();
        act.setCurrentLesson(19);
        checkVideo();
        // Without a stored value the voice reads as enabled; tapping the row flips the box and
        // stores the new value.
        isVoiceEnable.setChecked(act.getKey(getApplicationContext(),"mutekey",true));
        findViewById(R.id.isVoiceRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isVoiceEnable.setChecked(!isVoiceEnable.isChecked());

                act.setKey(getApplicationContext(),"mutekey",isVoiceEnable.isChecked());
            }
        });
    }

    /**
     * Back goes through stopMedia so the player is released before the screen closes.
     */
    @Override
    public void onBackPressed() {
        stopMedia();
    }

    /**
     * When play-all is idle, a long press starts it from the pressed word. 119019 and 119021 do
     * nothing, the same ids play-all passes over. Returning true consumes the press, so no click
     * follows.
     */
    @Override
    public boolean onLongClick(View v) {
        try {
            if (!isPlayingAll) {
                currentPosition = v.getId();
                if (currentPosition == 119019 || currentPosition == 119021) {

                } else {
                    isPlayingAll = true;
                    playbtn.setChecked(false);
                    PlayAllWords PlayAllWords = new PlayAllWords();
                    PlayAllWords.execute();
                }
            }
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * Runs the default back action with a custom transition.
     */
    public void stop() {
        super.onBackPressed();
        overridePendingTransition(R.anim.bfi, R.anim.bfo);
    }

    /**
     * Errors from a player already released are ignored so that stop() still runs.
     */
    public void stopMedia() {
        try {
            if (mp != null) {
                if (mp.isPlaying()) mp.stop();
                mp.reset();
                mp.release();

            }
        } catch (Exception ex) {
        }
        stop();
    }
    /**
     * Runs the callback given to requestPermission; for the video control that starts the
     * download.
     */
    @Override
    void onPermissionSuccess(ItemClick itemClick) {
        itemClick.OnClick("");
    }

    @Override
    void onPermissionDenied() {

    }
    /**
     * Branches on the view id: the play control, the video control, or a word button.
     */
    public void checkPlaying(View view) {
        if (view.getId() == R.id.playbtnRel) {
            if (!isVoiceEnable.isChecked())
            {
                Toast.makeText(this, "Voice muted", Toast.LENGTH_SHORT).show();
            }
            // A checked play control means idle. Starting play-all unchecks it and begins at fw;
            // the completion listener or PlayAllWords checks it again when play ends.
            if (playbtn.isChecked()) {
                isPlayingAll = true;
                currentPosition=fw;
                playbtn.setChecked(false);
                PlayAllWords PlayAllWords = new PlayAllWords();
                PlayAllWords.execute();
            }

            else {
                isPlayingAll=false;
                currentPosition=999999;
            }
        } else if (view.getId() == R.id.playbtnVideoRel) {
            switch (vStatus) {
                case 3:
                    // The player is released here because finish follows the video launch.
                    try {
                        if (mp != null) {
                            if (mp.isPlaying()) mp.stop();
                            mp.reset();
                            mp.release();

                        }

                    } catch (Exception e) {

                    }
                    Intent intent = new Intent(Lesson19Activity.this, VideoPlayerActivity.class);
                    intent.putExtra("lesson", "nineteen_lession");
                    startActivity(intent);
                    finish();
                    break;
                case 2:
                    promptDownload();
                    break;
                case 1:
                    // Without internet nothing happens here. With permission the download dialog
                    // opens; otherwise, once permission is granted, the callback starts the
                    // download without the dialog.
                    if (act.checkInternetConnection(getBaseContext())) {
                        if (checkPermission(getApplicationContext())) {
                            promptDownload();
                        }
                        else
                        {
                            requestPermission(new ItemClick() {
                                @Override
                                public void OnClick(String message) {
                                    startDownload();
                                }
                            });
                        }

                    }
                    break;

            }

        } else {
            String uri = "android.resource://" + getPackageName() + "/raw/" + resourcePrefix + String.valueOf(view.getId()).substring(3);
            Log.d("pathpathpath", "checkPlaying: " + uri);
            startPlaying(Uri.parse(uri), view.getId());

        }
    }

    @Override
    public void onClick(View view) {
        if (!isPlayingAll) {
            checkPlaying(view);
        }
    }

    /**
     * A new clip starts only when nothing is playing, so a tap during playback is ignored. Each
     * clip gets a new player, and the old one is released first. If create returns null, the
     * exception that follows is swallowed by the outer catch and nothing plays.
     */
    public void startPlaying(Uri uri, int buttonId) {
        if (mp == null) {
            mp = new MediaPlayer();
        }
        try {
            if (mp == null || !mp.isPlaying()) {
                final ImageButton button = findViewById(buttonId);
                mp.release();

                mp = MediaPlayer.create(Lesson19Activity.this, uri);

                // A muted clip still plays at volume 0, so its completion still advances play-all.
                if (isVoiceEnable.isChecked()) {
                    mp.setVolume(10, 10);

                } else {
                    mp.setVolume(0, 0);

                }
                playbtn.setChecked(false);
                mp.start();

                // The button shows its pressed image while the clip plays; the completion listener
                // puts back the normal image.
                button.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lwbtn_pressed", "drawable", getPackageName()));
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        button.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lwbtn", "drawable", getPackageName()));
                        mediaPlayer.reset();

                        if (isPlayingAll) {
                            try {

                                // Moves to the next id. At the listed ids the list scrolls down in
                                // steps of 200 so the next row stays in view.
                                currentPosition = currentPosition + 1;
                                // The next step is posted 1.8 s on, the pause between words.

                                if (currentPosition == 119005) {

                                    lessonscrollView.scrollTo(0, 200);
                                } else if (currentPosition == 119010) {
                                    lessonscrollView.scrollTo(0, 400);

                                } else if (currentPosition == 119014) {
                                    lessonscrollView.scrollTo(0, 600);

                                } else if (currentPosition == 119018) {
                                    lessonscrollView.scrollTo(0, 800);

                                }
                                if (currentPosition == 119023) {
                                    lessonscrollView.scrollTo(0, 1000);

                                } else if (currentPosition == 119028) {
                                    lessonscrollView.scrollTo(0, 1200);

                                } else if (currentPosition== 119032) {
                                    lessonscrollView.scrollTo(0, 1400);

                                } else if (currentPosition == 119036) {
                                    lessonscrollView.scrollTo(0, 1600);

                                }

                                PlayAllWords PlayAllWords = new PlayAllWords();
                                // Posting through the scroll view runs execute on the main thread,
                                // where AsyncTask must be started.
                                lessonscrollView.postDelayed(() -> PlayAllWords.execute(), 1800);

                            } catch (Exception ex) {
                                // If scheduling the next step fails, play-all stops and the play
                                // control goes back to idle.
                                playbtn.setChecked(true);
                                isPlayingAll = false;

                            }

                        } else {
                            // A single word finished, so the play control goes back to idle.
                            playbtn.setChecked(true);
                        }
                    }
                });
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Runs one play-all step: the background waits 200 ms and publishes progress, then
     * onProgressUpdate on the main thread either plays the word at currentPosition or, past lw,
     * ends play-all. The next step is started from the completion listener, not from here.
     */
    private class PlayAllWords extends AsyncTask<Void, Void, String> {

        protected String doInBackground(Void... urls) {
            String isSuccess = "";
            try {

                Thread.sleep(200);
                this.publishProgress();
                isSuccess = "Completed";
            } catch (Exception ex) {
                isSuccess = "Error";

            }
            return isSuccess;
        }

        protected void onProgressUpdate(Void... progress) {
            // 119019 and 119021 are passed over: after 119018 finishes, currentPosition 119019
            // becomes 119020 and that word plays.
            if (currentPosition <= lw) {
                Log.d("currentPositiondfh", "onProgressUpdate: "+currentPosition);
                if (currentPosition == 119019)
                {
                    currentPosition = 119020;
                }
                if (currentPosition == 119021)
                {
                    currentPosition = 119022;
                }
                // A word id matches neither control id, so checkPlaying takes its word branch and
                // plays the clip.
                final ImageButton button = findViewById(currentPosition);
                checkPlaying(button);
            } else {
                // Past lw, e.g. 119027 after the last word, play-all ends and the play control is
                // idle again.
                playbtn.setChecked(true);
                isPlayingAll = false;
            }

        }

        protected void onPostExecute(String result) {

        }
    }

}
