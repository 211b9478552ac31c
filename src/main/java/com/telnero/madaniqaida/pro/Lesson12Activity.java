/*
 * Shows the lesson 12 word grid, plays each word's raw sound on tap, plays the whole lesson in
 * order on request, and manages downloading and opening the lesson video. getAllButtons builds 79
 * image buttons whose view ids run from fw to lw; the same ids also give their drawable and raw
 * sound names. A tap goes through onClick to checkPlaying and startPlaying. Play-all chains three
 * steps: startPlaying's completion listener, an 1800 ms post and a PlayAllWords task, which
 * together advance currentPosition one id at a time until it passes lw. The video button follows
 * vStatus, which checkVideo, the download receiver, startDownload and cancelDownload keep in step
 * with isDownloading and the key stored through ActMenu.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.telnero.madaniqaida.pro.interaface.ItemClick;

public class Lesson12Activity extends BasePermissionsActivity implements View.OnLongClickListener, View.OnClickListener {
    /**
     * View id of the first word button; getAllButtons numbers the buttons upward from here, and
     * play-all started from the play button begins at this id.
     */
    public int fw = 112001;
    /**
     * View id of the last word button: 10 rows of 4 plus 13 rows of 3 give 79 buttons, so ids end
     * at 112000 + 79 = 112079. Play-all ends once currentPosition passes it.
     */
    public int lw = 112079;
    private MediaPlayer mp;
    /**
     * Prefix shared by the header and footer drawable names, the word drawable names and the raw
     * sound names.
     */
    private String resourcePrefix = "l";

    /**
     * True while play-all runs; word taps are then ignored and a long press does not start a
     * second run.
     */
    public Boolean isPlayingAll = false;
    /**
     * Id of the word that play-all is on; 999999 is written to stop a run, since any value above
     * lw ends it.
     */
    public int currentPosition = 0;
    /**
     * Receiver from the latest registerDownloadReceiver call; null until one is registered.
     */
    BroadcastReceiver broadcastReceiver;
    CheckedTextView playbtn, isVoiceEnable;
    ScrollView lessonscrollView;
    /**
     * Used for stored keys, the language code, download status and calls, and the internet check.
     */
    ActMenu act = new ActMenu();
    ImageView vButton;

    /**
     * Video button state read by checkPlaying: 1 offers a download, 2 offers to cancel a running
     * one, 3 opens the downloaded video.
     */
    private int vStatus = 1;
    /**
     * True while this screen treats the video download as running; it chooses the dialog text and
     * action in promptDownload and decides whether onDestroy saves key 3 and unregisters the
     * receiver.
     */
    boolean isDownloading = false;

    /**
     * Sets vStatus and the video button image from the stored key. Key 3, which onDestroy stores
     * while a download runs, makes DownloadManager's status for the saved reference decide:
     * finished gives 3, failed or error gives 1, and anything else resumes tracking. Key 1 marks a
     * download in progress without querying its status. Any other key falls back to checkLesson to
     * tell whether the video is already present.
     */
    private void checkVideo() {
        int enqueueKey = act.getKey(getBaseContext());
        if (enqueueKey == 3) {
            String downloadStatus = act.checkDownloadingStatus(getBaseContext(),act.getRef(getBaseContext()));
            switch (downloadStatus) {
                case "SUCCESSFUL":
                    vButton.setBackgroundResource(R.drawable.video_downloaded);
                    vStatus = 3;
                    break;
                case "FAILED":
                    vButton.setBackgroundResource(R.drawable.download_video);
                    vStatus = 1;
                    break;
                case "ERROR":
                    vButton.setBackgroundResource(R.drawable.download_video);
                    vStatus = 1;
                    break;
                default:
                    // Stores key 1 so the download counts as in progress again until onDestroy
                    // writes 3.
                    ActMenu.setKey(getBaseContext(),1);
                    registerDownloadReceiver();
                    isDownloading =  true;
                    vButton.setBackgroundResource(R.drawable.baseline_close);
                    vStatus = 2;
                    break;
            }
        } else if (enqueueKey ==1) {
            vButton.setBackgroundResource(R.drawable.baseline_close);
            vStatus = 2;
            isDownloading = true;
        }else {
            if(!act.checkLesson(getApplicationContext())) {
                vButton.setBackgroundResource(R.drawable.download_video);
                vStatus = 1;
            }else{
                vButton.setBackgroundResource(R.drawable.video_downloaded);
                vStatus = 3;
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps key 3 for the next checkVideo. The receiver is unregistered only while
        // downloading, because cancelDownload already unregisters it and clears the flag.
        if (isDownloading) {
            ActMenu.setKey(getBaseContext(), 3);
            if (broadcastReceiver != null)
                unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Each call creates a new receiver for DownloadManager's completion broadcast and overwrites
     * the field, so only the latest one is what cancelDownload, onDestroy and the receiver itself
     * unregister.
     */
    public void registerDownloadReceiver(){
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String downloadStatus = act.checkDownloadingStatus(getBaseContext(),act.getRef(getBaseContext()));
                switch (downloadStatus) {
                    case "RUNNING":
                    case "PENDING":
                    case "PAUSED":
                        // Another download finished; this lesson's is still going.
                        return;
                    case "SUCCESSFUL":
                        vButton.setBackgroundResource(R.drawable.video_downloaded);
                        vStatus = 3;
                        break;
                    default:
                        vButton.setBackgroundResource(R.drawable.download_video);
                        vStatus = 1;
                        break;
                }
                // The download is over: the receiver goes, and a tap offers a new download.
                isDownloading = false;
                unregisterReceiver(broadcastReceiver);
            }
        };
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From API 26 the three-argument form is used, passing RECEIVER_EXPORTED so the broadcast
        // from the system download service can reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(broadcastReceiver, intentFilter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    /**
     * Shows one non-cancellable dialog for both starting and cancelling the download, with title,
     * message and button labels chosen by isDownloading. The listener reads isDownloading again
     * when the positive button is pressed, so it starts or cancels by the state at that moment.
     * The negative button only closes the dialog.
     */
    public void promptDownload(){
        String titleHead,button1,button2;
        if(!isDownloading){
            titleHead = "Download Video!";
            button1 = "DOWNLOAD";
            button2 = "CANCEL";
        }else{
            titleHead = "Cancel Downloading!";
            button1 = "YES";
            button2 = "NO";
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(titleHead);
        alert.setCancelable(false);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if(!isDownloading) {
                            startDownload();
                        }else{
                            cancelDownload();
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        if(!isDownloading)
            alert.setMessage("Do you want to Download Video for this Lesson?");
        else
            alert.setMessage("Downloading is in process...\nDo you want to Cancel Downloading?");
        alert.setPositiveButton(button1, dialogClickListener);
        alert.setNegativeButton(button2, dialogClickListener);
        alert.show();
    }

    /**
     * Unregisters the receiver before cancelling the request saved under the stored reference,
     * then shows the download button again with vStatus 1 and clears the flag.
     */
    private void cancelDownload() {
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
        act.cancelDownloading(getApplicationContext(),act.getRef(getApplicationContext()));
        vButton.setBackgroundResource(R.drawable.download_video);
        vStatus = 1;
        isDownloading = false;
    }

    /**
     * Does nothing when downloadVideoLesson reports failure. On success checkVideo refreshes
     * vStatus and the button image, a receiver is registered to catch completion, and
     * isDownloading is set so the next tap on the video button offers to cancel.
     */
    private void startDownload() {
        if(act.downloadVideoLesson(getApplicationContext())){
            this.checkVideo();
            registerDownloadReceiver();
            isDownloading = true;
        }
    }

    /**
     * Fills the layout rows line1 to line23 with word buttons and sets the language-specific
     * header and footer images. Each row reserves its ids by advancing lastId by its button count,
     * then adds buttons from that highest id down. Row 1 thus holds 112004, 112003, 112002 and
     * 112001 in that order, and row 11 starts at 112043.
     */
    public void getAllButtons() {
        int lastId = fw - 1;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One params object is shared by every button, weighted equally so each row splits its
        // width among its buttons.
        params.weight = 1;
        params.leftMargin = 1;
        params.rightMargin = 1;

        ImageView headerBtn = findViewById(R.id.lh1);
        // Header and footer drawables are looked up by name from the language code, the prefix and
        // h1 or f1; a name that is not found yields id 0.
        int headerId = getResources().getIdentifier(act.getLang(getApplicationContext()) + resourcePrefix +"h1", "drawable", getPackageName());
        headerBtn.setImageResource(headerId);
        headerBtn.setAdjustViewBounds(true);
        ImageView footerBtn = findViewById(R.id.lf1);
        int footerId = getResources().getIdentifier(act.getLang(getApplicationContext()) + resourcePrefix + "f1", "drawable", getPackageName());
        footerBtn.setImageResource(footerId);
        footerBtn.setAdjustViewBounds(true);

        int buttonsInRow;
        // Rows 1 to 10 hold 4 buttons and rows 11 to 23 hold 3, for 79 in total.
        for (int i = 1; i <= 23; i++) {
            if(i > 10)
                buttonsInRow = 3;
            else
                buttonsInRow = 4;
            lastId += buttonsInRow;
            int buttonId = lastId;
            for (int j = buttonsInRow; j > 0; j--, buttonId--) {
                LinearLayout lineLayout = findViewById(getResources().getIdentifier("line" + String.valueOf(i), "id", getPackageName()));
                lineLayout.setBackgroundColor(getResources().getColor(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lbg", "color", getPackageName())));
                // Each button is inflated from a language-specific layout and then given the word
                // id, from which clicks, play-all lookups and resource names are all derived.
                ImageButton btn = (ImageButton) getLayoutInflater().inflate(getResources().getIdentifier(act.getLang(getApplicationContext()) + "_image_btn", "layout", getPackageName()), null);
                btn.setId(buttonId);
                btn.setOnClickListener(this);
                btn.setOnLongClickListener(this);
                // Drawable name is resourcePrefix plus the last three digits of the id, e.g. 112045 gives
                // "l045". This relies on every id having six digits.
                int imageId = getResources().getIdentifier(resourcePrefix + String.valueOf(buttonId).substring(3), "drawable", getPackageName());
                btn.setImageResource(imageId);
                // On tablets buttons get 20 px of vertical padding and the shared params switch to
                // 10 px margins on every side in place of the 1 px side margins. Because params is
                // shared, this applies to every button.
                if(isTab(getApplicationContext())){
                    btn.setPadding(0,20,0,20);
                    params.setMargins(10,10,10,10);
                }
                lineLayout.addView(btn, params);
            }
        }
    }


    /**
     * vButton is found before checkVideo sets its image, and getAllButtons runs after
     * setContentView because it looks up the row layouts. The mute box starts from the stored
     * mutekey value, defaulting to checked, and its row toggles the box and saves the new value. A
     * checked box makes word sounds audible; unchecked plays them at volume 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson12);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Toolbar toolbar = new Toolbar("Madani Qaidah", this);
        toolbar.initializeView();
        mp = new MediaPlayer();
        vButton = findViewById(R.id.playbtnVideo);
        playbtn = findViewById(R.id.playbtn);
        lessonscrollView = findViewById(R.id.lessonscrollView);
        isVoiceEnable = findViewById(R.id.isVoiceEnable);
        getAllButtons();
        act.setCurrentLesson(12);
        checkVideo();
        isVoiceEnable.setChecked(act.getKey(getApplicationContext(),"mutekey",true));
        findViewById(R.id.isVoiceRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isVoiceEnable.setChecked(!isVoiceEnable.isChecked());
                act.setKey(getApplicationContext(),"mutekey",isVoiceEnable.isChecked());
            }
        });
    }

    /**
     * Back releases the player first, then leaves through stop.
     */
    @Override
    public void onBackPressed() {
        stopMedia();
    }

    /**
     * Starts play-all at the long-pressed word unless a run is already going. Returning true
     * consumes the long press, so the normal click does not also play the word.
     */
    @Override
    public boolean onLongClick(View view) {
        try {
            if (!isPlayingAll) {
                currentPosition = view.getId();
                isPlayingAll = true;
                playbtn.setChecked(false);
                new PlayAllWords().execute();
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * Performs the default back navigation and swaps in the custom transition animation.
     */
    public void stop() {
        super.onBackPressed();
        overridePendingTransition(R.anim.bfi, R.anim.bfo);
    }

    /**
     * Errors from stopping or releasing the player are ignored, and stop always runs afterwards,
     * so the screen is left either way.
     */
    public void stopMedia() {
        try {
            if (mp != null) {
                if (mp.isPlaying()) mp.stop();
                mp.reset();
                mp.release();
            }
        } catch (Exception ignored) {
        }
        stop();
    }


    /**
     * Runs the callback handed to the permission request with an empty string; the callback from
     * checkPlaying ignores it and calls startDownload with no prompt.
     */
    @Override
    void onPermissionSuccess(ItemClick itemClick) {
        itemClick.OnClick("");
    }

    /**
     * A refused permission leaves the video button as it was.
     */
    @Override
    void onPermissionDenied() {

    }

    /**
     * Handles three kinds of click by view id: the play-all row, the video row, and otherwise a
     * word button.
     */
    public void checkPlaying(View view) {
        int i =  view.getId();
        if (i == R.id.playbtnRel) {
            // A muted voice only shows a notice; play-all still runs at volume 0.
            if(!isVoiceEnable.isChecked()){
                Toast.makeText(this,"Voice muted",Toast.LENGTH_SHORT).show();
            }
            // A checked playbtn means idle, so pressing it starts play-all from fw and unchecks
            // it. Pressing it while unchecked stops the run: 999999 is above lw, and with
            // isPlayingAll false the completion listener only rechecks playbtn.
            if (playbtn.isChecked()) {
                isPlayingAll = true;
                currentPosition = fw;
                playbtn.setChecked(false);
                new PlayAllWords().execute();
            } else {
                isPlayingAll = false;
                currentPosition = 999999;
            }
        } else if(i ==  R.id.playbtnVideoRel) {
            switch (vStatus){
                // Without an internet connection this does nothing. Without permission, the
                // request callback starts the download directly instead of prompting.
                case 1:
                    if(act.checkInternetConnection(getBaseContext())) {
                        if (checkPermission(getApplicationContext())) {
                            promptDownload();
                        } else {
                            requestPermission(new ItemClick() {
                                @Override
                                public void OnClick(String item) {
                                    startDownload();
                                }
                            });
                        }
                    }
                    break;
                case 2:
                    promptDownload();
                    break;
                case 3:
                    // Frees the word player before handing over to the video screen, which gets
                    // the lesson name and replaces this activity.
                    try {
                        if (mp != null) {
                            if (mp.isPlaying()) mp.stop();
                            mp.reset();
                            mp.release();
                        }
                    } catch (Exception ignored) {
                    }
                    Intent intent = new Intent(this, VideoPlayerActivity.class);
                    intent.putExtra("lesson","twelve_lession");
                    startActivity(intent);
                    finish();
                    break;
            }
        }else{
            // A word's sound is the raw resource named like its drawable, e.g. id 112007 plays
            // raw/l007.
            String key = resourcePrefix + String.valueOf(view.getId()).substring(3);
            Uri uri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + key);
            startPlaying(uri, view.getId());
        }
    }

    @Override
    public void onClick(View view) {
        // Word taps are ignored during play-all, so only PlayAllWords drives playback then.
        if (!isPlayingAll)
            checkPlaying(view);
    }


    /**
     * Plays one word and highlights its button. A tap while a sound is still playing is dropped.
     * Otherwise the previous player is released and a new one is created for the uri. Any
     * exception during setup is swallowed, so nothing plays.
     */
    public void startPlaying(Uri uri, int buttonId) {
        try {
            final ImageButton button;
            if (mp != null && mp.isPlaying())
                return;
            else {
                button = findViewById(buttonId);
                mp.release();
                mp = MediaPlayer.create(this, uri);
                if(isVoiceEnable.isChecked()) {
                    mp.setVolume(10.0f, 10.0f);
                }else{
                    mp.setVolume(0.0f, 0.0f);
                }
                // playbtn stays unchecked while a word sounds; the completion listener checks it
                // again when not in play-all.
                playbtn.setChecked(false);
                mp.start();
                int bg = getResources().getIdentifier(act.getLang(getApplicationContext()) + "lwbtn_pressed", "drawable", getPackageName());
                button.setBackgroundResource(bg);
            }
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    int bg = getResources().getIdentifier(act.getLang(getApplicationContext()) + "lwbtn", "drawable", getPackageName());
                    button.setBackgroundResource(bg);
                    mp.reset();
                    if (isPlayingAll)
                        try {
                            currentPosition++;
                            // Gap of 1800 ms between words: the next word is posted that far on.
                            // Scrolls the list at fixed word positions so the word being played
                            // stays in view; the offsets are pixel values.
                            if (currentPosition == 112005) {
                                lessonscrollView.scrollTo(0, 200);
                            } else if (currentPosition == 112010) {
                                lessonscrollView.scrollTo(0, 400);
                            } else if (currentPosition == 112015) {
                                lessonscrollView.scrollTo(0, 600);
                            } else if (currentPosition == 112020) {
                                lessonscrollView.scrollTo(0, 800);
                            } else if (currentPosition == 112025) {
                                lessonscrollView.scrollTo(0, 1000);
                            } else if (currentPosition == 112030) {
                                lessonscrollView.scrollTo(0, 1200);
                            } else if (currentPosition == 112035) {
                                lessonscrollView.scrollTo(0, 1400);
                            } else if (currentPosition == 112040) {
                                lessonscrollView.scrollTo(0, 1600);
                            } else if (currentPosition == 112045) {
                                lessonscrollView.scrollTo(0, 1800);
                            } else if (currentPosition == 112050) {
                                lessonscrollView.scrollTo(0, 2000);
                            } else if (currentPosition == 112075) {
                                lessonscrollView.scrollTo(0, 1800);
                            } else if (currentPosition == 112078) {
                                lessonscrollView.scrollTo(0, 2000);
                            } else if (currentPosition == 112081) {
                                lessonscrollView.scrollTo(0, 2200);
                            } else if (currentPosition == 112084) {
                                lessonscrollView.scrollTo(0, 2400);
                            } else if (currentPosition == 112088) {
                                lessonscrollView.scrollTo(0, 2600);
                            } else if (currentPosition == 112092) {
                                lessonscrollView.scrollTo(0, 2800);
                            }
                            if (currentPosition == 112096) {
                                lessonscrollView.scrollTo(0, 200);
                            } else if (currentPosition == 112100) {
                                lessonscrollView.scrollTo(0, 400);
                            } else if (currentPosition == 112104) {
                                lessonscrollView.scrollTo(0, 600);
                            } else if (currentPosition == 112108) {
                                lessonscrollView.scrollTo(0, 800);
                            } else if (currentPosition == 112112) {
                                lessonscrollView.scrollTo(0, 1000);
                            } else if (currentPosition == 112116) {
                                lessonscrollView.scrollTo(0, 1200);
                            } else if (currentPosition == 112120) {
                                lessonscrollView.scrollTo(0, 1400);
                            } else if (currentPosition == 112124) {
                                lessonscrollView.scrollTo(0, 1600);
                            } else if (currentPosition == 112128) {
                                lessonscrollView.scrollTo(0, 1800);
                            } else if (currentPosition == 112132) {
                                lessonscrollView.scrollTo(0, 2000);
                            } else if (currentPosition == 112136) {
                                lessonscrollView.scrollTo(0, 2200);
                            } else if (currentPosition == 112140) {
                                lessonscrollView.scrollTo(0, 2400);
                            } else if (currentPosition == 112144) {
                                lessonscrollView.scrollTo(0, 2600);
                            } else if (currentPosition == 112148) {
                                lessonscrollView.scrollTo(0, 2800);
                            } else if (currentPosition == 112152) {
                                lessonscrollView.scrollTo(0, 3200);
                            } else if (currentPosition == 112156) {
                                lessonscrollView.scrollTo(0, 3400);
                            }
                            lessonscrollView.postDelayed(() -> new PlayAllWords().execute(), 1800);
                        } catch (Exception ex) {
                            playbtn.setChecked(true);
                            isPlayingAll = false;
                        }
                    else
                        playbtn.setChecked(true);
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs one step of play-all: it sleeps 200 ms off the main thread, then onProgressUpdate acts
     * on the UI thread. While currentPosition is within lw it plays that word through
     * checkPlaying, and the word's completion queues the next task. Past lw, e.g. 112080 after the
     * last word, it ends the run and rechecks playbtn.
     */
    private class PlayAllWords extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... ints) {
            try {
                Thread.sleep(200);
                publishProgress();
                return "Completed";
            } catch (Exception e) {
                return "Error";
            }
        }

        @Override
        protected void onProgressUpdate(Void... ints) {
            if (currentPosition <= lw) {
                ImageButton button = findViewById(currentPosition);
                checkPlaying(button);
            } else {
                playbtn.setChecked(true);
                isPlayingAll = false;
            }
        }

        /**
         * The result is unused; the next step is started from the completion listener instead.
         */
        @Override
        protected void onPostExecute(String result) {

        }
    }
}
