/*
 * Shows lesson 21 as a grid of 42 word buttons that play their own sound clips, with a play-all
 * mode and a video download button. getAllButtons gives each button a view id from fw to lw, and
 * those ids drive the rest: the digits after the third name both the button image and the raw
 * sound, and play-all walks currentPosition up through them. One tap plays a word through
 * startPlaying. Play-all chains each clip's completion, a posted 1.8 s delay and a PlayAllWords
 * step that taps the next id, until currentPosition passes lw. The video button moves between
 * vStatus states, kept in step with a stored key, a download-complete receiver and the
 * isDownloading flag, which onDestroy saves so checkVideo can pick the download up on the next
 * visit.
 */
package com.telnero.madaniqaida.pro;

import android.annotation.SuppressLint;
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

public class Lesson21Activity extends BasePermissionsActivity implements View.OnLongClickListener, View.OnClickListener {

    /**
     * First and last word ids. getAllButtons uses them as the view ids 121001 to 121042, and the
     * digits after the first three give the resource suffix, e.g. 121007 gives "007".
     */
    public int fw = 121001, lw = 121042;
    private String resourcePrefix = "u";
    public Boolean isPlayingAll = false;
    /**
     * Id of the word that play-all will tap next. 999999 lies past lw, so a PlayAllWords step that
     * is already pending ends the run.
     */
    public int currentPosition = 0;
    CheckedTextView playbtn;
    ActMenu act = new ActMenu();
    CheckedTextView isVoiceEnable;
    /**
     * Video button state read by checkPlaying: 1 offers a download, 2 means a download is running
     * and a tap offers to cancel it, 3 means the video is on the device and a tap opens the
     * player.
     */
    private int vStatus = 1;
    ImageView vButton;
    /**
     * True while this screen treats the lesson video as downloading. It picks the dialog text in
     * promptDownload, and onDestroy saves it as key 3.
     */
    boolean isDownloading = false;
    ScrollView lessonscrollView;
    /**
     * Sets vButton and vStatus from the stored key. Key 3 means the last screen closed during a
     * download, so the stored reference is queried again: SUCCESSFUL shows downloaded, ERROR or
     * FAILED shows downloadable, and any other status counts as still running, so the key goes
     * back to 1 and a new receiver is registered. Key 1 shows downloading without registering a
     * receiver. Any other key falls back to whether the lesson file exists. vButton must already
     * be found.
     */
    private void checkVideo() {
        int key = act.getKey(getBaseContext());

        if (key == 3) {
            String downloadingStatus = act.checkDownloadingStatus(getBaseContext(), act.getRef(getBaseContext()));

            switch (downloadingStatus) {
                case "SUCCESSFUL":
                    vButton.setBackgroundResource(R.drawable.video_downloaded);
                    vStatus = 3;
                    break;
                case "ERROR":
                    vButton.setBackgroundResource(R.drawable.download_video);
                    vStatus = 1;
                    break;
                case "FAILED":
                    vButton.setBackgroundResource(R.drawable.download_video);
                    vStatus = 1;
                    break;
                default:
                    ActMenu.setKey(getBaseContext(), 1);
                    registerDownloadReceiver();
                    isDownloading = true;
                    vButton.setBackgroundResource(R.drawable.baseline_close);
                    vStatus = 2;
                    break;
            }
        } else if (key == 1) {
            vButton.setBackgroundResource(R.drawable.baseline_close);
            vStatus = 2;
            isDownloading = true;
        } else {
            //Checking if video is already downloaded
            boolean lessonExists = act.checkLesson(getApplicationContext());

            if (!lessonExists) {
                vButton.setBackgroundResource(R.drawable.download_video);
                vStatus = 1;
            } else {
                vButton.setBackgroundResource(R.drawable.video_downloaded);
                vStatus = 3;
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only a download that is still running is recorded. Key 3 makes checkVideo ask for its
        // result next time, because this activity's receiver is about to be removed.
        if (isDownloading) {
            ActMenu.setKey(getBaseContext(), 3);
            if (broadcastReceiver != null)
                unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Set by registerDownloadReceiver and left non-null after it is unregistered.
     */
    BroadcastReceiver broadcastReceiver;

    public void registerDownloadReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The receiver does not read the download id from the intent. Any completion
                // broadcast makes it re-query the stored reference, and once it is over every
                // result except SUCCESSFUL resets the button to downloadable.
                String downloadingStatus = act.checkDownloadingStatus(getBaseContext(), act.getRef(getBaseContext()));

                switch (downloadingStatus) {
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

        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        // On O and later the overload with flags is used and marks the receiver as exported; older
        // versions take the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_EXPORTED);
        } else
            registerReceiver(broadcastReceiver, filter);
    }

    public void promptDownload() {

        String title, message, option1, option2;

        // The dialog text follows isDownloading at the moment the dialog is shown.
        if (!isDownloading) {

            title = "Download Video!";
            message = "Do you want to Download Video for this Lesson?";
            option1 = "DOWNLOAD";
            option2 = "CANCEL";

        } else {

            title = "Cancel Downloading!";
            message = "Downloading is in process...\nDo you want to Cancel Downloading?";
            option1 = "YES";
            option2 = "NO";

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(Lesson21Activity.this);

        builder.setTitle(title);
        builder.setMessage(message);
        // Not cancelable, so only the two buttons close it.
        builder.setCancelable(false);

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The choice is made from isDownloading at tap time, not from the text that was
                // shown.
                if (!isDownloading) {
                    startDownload();
                } else cancelDownload();

            }
        };

        // CANCEL or NO only closes the dialog.
        DialogInterface.OnClickListener dialogClickListener1 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        builder.setPositiveButton(option1, dialogClickListener);
        builder.setNegativeButton(option2, dialogClickListener1);
        builder.show();

    }

    /**
     * Unregisters the receiver before cancelling the stored download reference, then resets the
     * button to downloadable (vStatus 1).
     */
    private void cancelDownload() {
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
        act.cancelDownloading(getApplicationContext(), act.getRef(getApplicationContext()));
        vButton.setBackgroundResource(R.drawable.download_video);
        vStatus = 1;
        isDownloading = false;
    }

    /**
     * Acts only when the call reports the download started. checkVideo then redraws the button
     * from the stored key, and the receiver and flag are set so a later tap offers to cancel.
     */
    private void startDownload() {
        boolean started = act.downloadVideoLesson(getApplicationContext());
        if (started) {
            checkVideo();
            registerDownloadReceiver();
            isDownloading = true;
        }
    }

    /**
     * Fills the layout rows line1 to line11 with inflated word buttons and sets the two header
     * images, whose drawable names join the language code, the prefix and h1 or h2.
     */
    public void getAllButtons() {
        // Starts one below fw, so adding the row size lands on the row's last id: row 1 gets
        // 121004 down to 121001, row 10 gets 121039 down to 121037, and row 11 ends at 121042,
        // which is lw.
        int id = fw - 1;
        int count = 1;
        int loop = 0;
        // Every button shares this one params object, so the tablet margins set below apply to all
        // of them.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        layoutParams.leftMargin = 1;
        layoutParams.rightMargin = 1;

        ImageView img = findViewById(R.id.lh1);
        int imgID = getResources().getIdentifier(act.getLang(getApplicationContext()) + resourcePrefix + "h1", "drawable", getPackageName());
        img.setImageResource(imgID);
        img.setAdjustViewBounds(true);

        img = findViewById(R.id.lh2);
        imgID = getResources().getIdentifier(act.getLang(getApplicationContext()) + resourcePrefix + "h2", "drawable", getPackageName());
        img.setImageResource(imgID);
        img.setAdjustViewBounds(true);

        // Rows 1-9 hold four words and rows 10-11 three; each row is filled from its highest id down
        for (int i = 1; i <= 11; i++) {
            if (i > 9) {
                count = 3;
                id += 3;
            } else {
                count = 4;
                id += 4;
            }

            loop = id;
            while (count > 0) {
                String btnName = String.valueOf(loop).substring(3);

                LinearLayout linearLayout = findViewById(getResources().getIdentifier("line" + String.valueOf(i), "id", getPackageName()));
                // The row background is a color named by the language code plus lbg. It is set
                // again for each button in the row.
                linearLayout.setBackgroundColor(getResources().getColor(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lbg", "color", getPackageName())));

                @SuppressLint("InflateParams")
                ImageButton button = (ImageButton) getLayoutInflater().inflate(getResources().getIdentifier(act.getLang(getApplicationContext()) + "_image_btn", "layout", getPackageName()), null);
                // findViewById(currentPosition) and checkPlaying later rely on this numeric id.
                button.setId(loop);
                button.setOnClickListener(this);
                button.setOnLongClickListener(this);
                button.setAdjustViewBounds(true);
                // The image is u plus the last three digits, e.g. button 121015 shows drawable
                // u015.
                button.setImageResource(getResources().getIdentifier(resourcePrefix + String.valueOf(loop).substring(3), "drawable", getPackageName()));

                if (isTab(getApplicationContext())) {
                    button.setPadding(0, 20, 0, 20);
                    layoutParams.setMargins(10, 10, 10, 10);
                }
                linearLayout.addView(button, layoutParams);
                loop--;
                count--;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson21);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.getWindow().setFlags(

                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Toolbar toolbar = new Toolbar("Madani Qaidah", this);
        toolbar.initializeView();
        // Created here so that startPlaying has a player to release on the first tap.
        mediaPlayer = new MediaPlayer();
        vButton = findViewById(R.id.playbtnVideo);
        playbtn = findViewById(R.id.playbtn);

        lessonscrollView = findViewById(R.id.lessonscrollView);
        isVoiceEnable = findViewById(R.id.isVoiceEnable);

        // The buttons are built and vButton is found before checkVideo, which draws on vButton.
        getAllButtons();
        act.setCurrentLesson(21);
        checkVideo();

        // The mutekey flag, true by default, sets the voice toggle. Checked means sound plays.
        boolean muteKey = act.getKey(getApplicationContext(), "mutekey", true);
        isVoiceEnable.setChecked(muteKey);

        findViewById(R.id.isVoiceRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isVoiceEnable.setChecked(!isVoiceEnable.isChecked());
                act.setKey(getApplicationContext(), "mutekey", isVoiceEnable.isChecked());
            }
        });
    }

    /**
     * Back releases the player first; stop then does the real back navigation with its animation.
     */
    public void onBackPressed() {
        stopMedia();
    }

    /**
     * Starts play-all at the pressed word instead of the first one. It is ignored while play-all
     * runs. Returning true consumes the long press, so no click follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        try {
            if (!isPlayingAll) {
                currentPosition = v.getId();
                isPlayingAll = true;
                playbtn.setChecked(false);
                new PlayAllWords().execute();
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    public void stop() {
        super.onBackPressed();
        overridePendingTransition(R.anim.bfi, R.anim.bfo);
    }

    public void stopMedia() {
        try {
            if (this.mediaPlayer != null) {
                if (this.mediaPlayer.isPlaying()) this.mediaPlayer.stop();
                this.mediaPlayer.reset();
                this.mediaPlayer.release();
            }
        } catch (Exception e) {
        }
        stop();
    }

    @Override
    void onPermissionSuccess(ItemClick itemClick) {
        itemClick.OnClick("");
    }

    /**
     * Handles three kinds of view: the play control, the video control and the word buttons, whose
     * id names the sound.
     */
    public void checkPlaying(View view) {
        if (view.getId() == R.id.playbtnRel) {
            if (!isVoiceEnable.isChecked())
                Toast.makeText(this, "Voice muted", Toast.LENGTH_SHORT).show();
            // A checked play button means idle, so play-all starts at fw. Otherwise play-all
            // stops: the next completion no longer chains, and 999999 is past lw, so a step
            // already queued also ends the run.
            if (playbtn.isChecked()) {
                isPlayingAll = true;
                currentPosition = fw;
                playbtn.setChecked(false);
                new PlayAllWords().execute();
            } else {
                isPlayingAll = false;
                currentPosition = 999999;
            }

        } else if (view.getId() == R.id.playbtnVideoRel) {
            switch (vStatus) {
                case 2:
                    promptDownload();
                    break;
                case 3:
                    // The player is released before leaving, because this activity finishes and
                    // VideoPlayerActivity takes over.
                    try {
                        if (this.mediaPlayer != null) {
                            if (this.mediaPlayer.isPlaying()) this.mediaPlayer.stop();
                            this.mediaPlayer.reset();
                            this.mediaPlayer.release();
                        }
                    } catch (Exception e) {
                    }
                    Intent intent = new Intent(this, VideoPlayerActivity.class);
                    intent.putExtra("lesson", "twentyone_lession");
                    startActivity(intent);
                    finish();
                    break;
                case 1:
                    // Without a connection nothing happens. When permission must be asked first,
                    // success starts the download at once through onPermissionSuccess, without the
                    // confirm dialog.
                    if (act.checkInternetConnection(getBaseContext())) {
                        if (checkPermission(getApplicationContext()))
                            promptDownload();
                        else
                            requestPermission(new ItemClick() {
                                @Override
                                public void OnClick(String data) {
                                    startDownload();
                                }
                            });
                    }
                    break;
                default:
                    break;
            }
        } else {
            // The sound is raw resource u plus the last three digits, e.g. 121015 plays raw/u015.
            String btnName = resourcePrefix + String.valueOf(view.getId()).substring(3);
            startPlaying(Uri.parse("android.resource://" + getPackageName() + "/raw/" + btnName), view.getId());
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while play-all runs, so a single word cannot break into the sequence.
        if (!isPlayingAll) {
            checkPlaying(v);
        }
    }

    private MediaPlayer mediaPlayer;

    /**
     * A word starts only when no clip is playing; otherwise the tap is dropped. Each clip gets a
     * new player from MediaPlayer.create after the old one is released. When voice is muted the
     * clip still plays at volume 0, so completion still fires and play-all keeps its timing.
     */
    public void startPlaying(Uri uri, int buttonId) {
        try {
            if (mediaPlayer == null || !mediaPlayer.isPlaying()) {

                ImageButton imageButton = findViewById(buttonId);

                this.mediaPlayer.release();
                this.mediaPlayer = MediaPlayer.create(this, uri);
                if (isVoiceEnable.isChecked())
                    this.mediaPlayer.setVolume(10, 10);
                else
                    this.mediaPlayer.setVolume(0, 0);
                playbtn.setChecked(false);
                this.mediaPlayer.start();

                // Scrolls to the top rows when the current position is the first word, as at the
                // start of a play-all from the play button.
                if (currentPosition == 121001) {
                    lessonscrollView.scrollTo(0, 600);
                }

                // Highlights the button while it plays; the completion listener puts back the
                // normal lwbtn drawable.
                imageButton.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lwbtn_pressed", "drawable", getPackageName()));
                this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        imageButton.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lwbtn", "drawable", getPackageName()));
                        mp.reset();

                        if (isPlayingAll) {
                            try {
                                // Moves to the next id. Each third id from 121004 to 121043
                                // scrolls further down, e.g. reaching 121010 scrolls to y 1600.
                                currentPosition += 1;
                                // The 1.8 s pause between words during play-all is a posted delay
                                // on the next step.

                                if (currentPosition == 121004)
                                    lessonscrollView.scrollTo(0, 800);
                                else if (currentPosition == 121007)
                                    lessonscrollView.scrollTo(0, 1200);
                                else if (currentPosition == 121010)
                                    lessonscrollView.scrollTo(0, 1600);
                                else if (currentPosition == 121013)
                                    lessonscrollView.scrollTo(0, 1800);
                                else if (currentPosition == 121016)
                                    lessonscrollView.scrollTo(0, 2400);
                                else if (currentPosition == 121019)
                                    lessonscrollView.scrollTo(0, 3000);
                                else if (currentPosition == 121022)
                                    lessonscrollView.scrollTo(0, 3600);
                                else if (currentPosition == 121025)
                                    lessonscrollView.scrollTo(0, 4000);
                                else if (currentPosition == 121028)
                                    lessonscrollView.scrollTo(0, 4600);
                                else if (currentPosition == 121031)
                                    lessonscrollView.scrollTo(0, 5200);
                                else if (currentPosition == 121034)
                                    lessonscrollView.scrollTo(0, 5800);
                                else if (currentPosition == 121037)
                                    lessonscrollView.scrollTo(0, 6400);
                                else if (currentPosition == 121040)
                                    lessonscrollView.scrollTo(0, 7000);
                                else if (currentPosition == 121043)
                                    lessonscrollView.scrollTo(0, 7600);

                                // PlayAllWords waits another 200 ms, so words start about two
                                // seconds apart.
                                lessonscrollView.postDelayed(() -> new PlayAllWords().execute(), 1800);
                            } catch (Exception e) {
                                // If the next step cannot be scheduled, play-all ends and the play
                                // button shows idle again.
                                playbtn.setChecked(true);
                                isPlayingAll = false;
                            }
                        } else {
                            // A single word has finished, so the play button shows idle.
                            playbtn.setChecked(true);
                        }
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    /**
     * A denied permission leaves the video button as it was.
     */
    @Override
    void onPermissionDenied() {

    }

    /**
     * One play-all step. It waits 200 ms off the UI thread, then taps the word at currentPosition
     * through onProgressUpdate on the UI thread. Each finished clip schedules the next step, so
     * one instance runs per word.
     */
    private class PlayAllWords extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {

            try {
                Thread.sleep(200);
                publishProgress();
            } catch (Exception e) {
                return "Error";
            }

            return "Completed";
        }


        @Override
        protected void onProgressUpdate(Void... values) {
            // Past lw the run is over: after 121042 finishes, currentPosition is 121043, so the
            // play button is reset and isPlayingAll is cleared. checkPlaying is called directly,
            // which skips the onClick guard that blocks taps during play-all.
            if (currentPosition <= lw) {
                ImageButton imageButton = findViewById(currentPosition);
                checkPlaying(imageButton);
            } else {
                playbtn.setChecked(true);
                isPlayingAll = false;
            }

        }

        /**
         * The result string is not used.
         */
        @Override
        protected void onPostExecute(String result) {
        }
    }
}
