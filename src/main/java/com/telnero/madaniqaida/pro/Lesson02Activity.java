/*
 * Shows lesson 2 as a grid of 132 word buttons, plays each word's raw audio clip on tap, can play
 * every word in turn, and handles downloading and opening the lesson's video. onCreate builds the
 * grid with getAllButtons, giving each button a view id from fw to lw that also names its drawable
 * and clip, then sets the video icon with checkVideo. Taps go through onClick to checkPlaying and
 * startPlaying, which share one MediaPlayer field. Play-all is a chain: each finished clip bumps
 * currentPosition and posts a PlayAllWords task that plays the next id. Download state is shared
 * by vStatus, isDownloading, the registered receiver and keys kept by act, and onDestroy stores a
 * key mid-download so the next checkVideo can pick the download up again.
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

public class Lesson02Activity extends BasePermissionsActivity implements View.OnLongClickListener, View.OnClickListener {

    /**
     * Id of the first word button; ids run to lw, one per button, 132 in all (22 rows of 6). The
     * last three digits name the assets, so 102001 uses drawable and raw clip b001.
     */
    public int fw = 102001;
    public int lw = 102132;

    private MediaPlayer mediaPlayer;
    /**
     * Prefix of every word drawable and raw clip name, joined to the id without its first three
     * digits.
     */
    private String resourcePrefix = "b";
    /**
     * True while play-all runs; onClick and onLongClick ignore taps then, and the completion
     * listener reads it to decide whether to chain the next word.
     */
    public Boolean isPlayingAll = false;
    /**
     * Id of the word play-all is on; it can pass lw by one, which ends the run in
     * onProgressUpdate.
     */
    public int currentPosition = 0;

    ScrollView lessonscrollView;

    /**
     * Helper used for stored keys, the language prefix, the network check and the video download
     * itself.
     */
    ActMenu act = new ActMenu();

    /**
     * playbtn checked means idle, so a tap starts play-all; it is unchecked while a clip plays.
     * isVoiceEnable checked means clips play with sound.
     */
    CheckedTextView playbtn, isVoiceEnable;
    ImageView vButton;
    /**
     * Video button state: 1 offers a download, 2 means a download is running and a tap offers to
     * cancel it, 3 means the video is saved and a tap opens it.
     */
    private int vStatus = 1;
    /**
     * Set while this activity tracks a running download; onDestroy, promptDownload and its dialog
     * read it.
     */
    boolean isDownloading = false;

    /**
     * Sets vButton and vStatus from the download key act stores, so the icon matches the video
     * state when the lesson opens or a download starts.
     */
    private void checkVideo() {
        int downloadKey = act.getKey(getBaseContext());
        // Key 3 is what onDestroy stores when it leaves during a download, so the status of the
        // saved download reference is checked again here.
        if (downloadKey == 3) {
            String status = act.checkDownloadingStatus(getBaseContext() , act.getRef(getBaseContext()));
            switch (status) {
                case "ERROR":
                    vButton.setBackgroundResource(R.drawable.download_video);
                    vStatus = 1;
                    break;
                case "SUCCESSFUL":
                    vButton.setBackgroundResource(R.drawable.video_downloaded);
                    vStatus = 3;
                    break;
                case "FAILED":
                    vButton.setBackgroundResource(R.drawable.download_video);
                    vStatus = 1;
                    break;
                // Any other status means the download is still going: key 1 marks it as running
                // again and a receiver is registered to catch its end.
                default:
                    act.setKey(getBaseContext(), 1);
                    registerDownloadReceiver();
                    isDownloading = true;
                    vButton.setBackgroundResource(R.drawable.baseline_close);
                    vStatus = 2;
                    break;
            }
        } else if (downloadKey == 1) {
            vButton.setBackgroundResource(R.drawable.baseline_close);
            vStatus = 2;
            isDownloading = true;
        } else {
            // No pending download: act.checkLesson picks between the download and downloaded
            // icons.
            if (!act.checkLesson(getApplicationContext())) {
                vButton.setBackgroundResource(R.drawable.download_video);
                vStatus = 1;
            } else {
                vButton.setBackgroundResource(R.drawable.video_downloaded);
                vStatus = 3;
            }
        }
    }

    /**
     * Receiver for the current download's completion; null until registerDownloadReceiver first
     * runs.
     */
    BroadcastReceiver broadcastReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Key 3 tells the next checkVideo to re-check the download, and the receiver is dropped
        // because it is registered on this activity.
        if (isDownloading) {
            act.setKey(getBaseContext(), 3);
            if (broadcastReceiver!=null)
                unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Listens for DownloadManager completion and updates the video button. Once the download is
     * over, any status other than SUCCESSFUL resets it to the download state.
     */
    public void registerDownloadReceiver() {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String status = act.checkDownloadingStatus(getBaseContext() , act.getRef(getBaseContext()));
                    switch (status) {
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
        // DownloadManager sends ACTION_DOWNLOAD_COMPLETE for every download, which is why
        // onReceive checks this lesson's own reference.
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // From API 26 registerReceiver takes a flags argument, used here to pass
            // RECEIVER_EXPORTED; older versions use the two-argument form.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                registerReceiver(broadcastReceiver, intentFilter,RECEIVER_EXPORTED);

            } else {
                registerReceiver(broadcastReceiver, intentFilter);
            }

    }

    /**
     * Asks either to start or to cancel the video download, chosen by isDownloading. The dialog
     * cannot be dismissed outside its buttons, and the negative button only closes it.
     */
    public void promptDownload() {
        String title, message, posB, negB;
        if (!isDownloading) {
            title = "Download Video!";
            message = "Do you want to Download Video for this Lesson?";
            posB = "DOWNLOAD";
            negB = "CANCEL";
        } else {
            title = "Cancel Downloading!";
            message = "Downloading is in process...\nDo you want to Cancel Downloading?";
            posB = "YES";
            negB = "NO";
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setCancelable(false);
        DialogInterface.OnClickListener dialogClickListenerYes = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // isDownloading is read again at the tap, so the action follows the state at that
                // moment.
                if (!isDownloading) {
                    startDownload();
                }else {
                    cancelDownload();
                }

            }
        };

        DialogInterface.OnClickListener dialogClickListenerNo = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        };
        alert.setPositiveButton( posB, dialogClickListenerYes);
        alert.setNegativeButton( negB, dialogClickListenerNo);
        alert.show();
    }

    /**
     * Unregisters the receiver if one exists, cancels the stored download through act, and resets
     * the button so the next tap offers a new download.
     */
    private void cancelDownload() {
        if (broadcastReceiver!=null)
            unregisterReceiver(broadcastReceiver);
        act.cancelDownloading(getApplicationContext(), act.getRef(getApplicationContext()));
        vButton.setBackgroundResource(R.drawable.download_video);
        vStatus = 1;
        isDownloading = false;
    }

    /**
     * Only when act reports the download started are the icon refreshed through checkVideo and the
     * completion receiver registered; otherwise nothing changes.
     */
    private void startDownload() {
        if (act.downloadVideoLesson(getApplicationContext())) {
            checkVideo();
            registerDownloadReceiver();
            isDownloading = true;
        }
    }

    /**
     * Fills rows line1 to line22 with six inflated word buttons each. For row n, alphabetId is
     * 102000 + 6n and buttons are added from it down by one, so row 1 holds 102006 to 102001 and
     * row 22 holds 102132 to 102127, each row's first child being its highest id.
     */
    public void getAllButtons() {
        //loop starts
        int alphabetId = fw - 1;
        int lineAlphabetId;
        int wordLines = 1;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 shares each row evenly among its six buttons; one params object serves every
        // button.
        params.weight = 1;
        params.leftMargin = 1;
        params.rightMargin = 1;

        ImageView lowerWordHeading = findViewById(R.id.lh1);
        // Resource names start with the language prefix act returns, so the heading, row colour
        // and button layout follow the chosen language.
        int lhImageId = getResources().getIdentifier(act.getLang(getApplicationContext()) + resourcePrefix + "h1", "drawable", getPackageName());
        lowerWordHeading.setImageResource(lhImageId);
        //Scale Heading Image
        lowerWordHeading.setAdjustViewBounds(true);
        while (wordLines <= 22) {
            alphabetId = alphabetId + 6;
            lineAlphabetId = alphabetId;
            int buttonsLeft = 6;
            while (buttonsLeft > 0) {

                // Rows are looked up by name, so the layout must define ids line1 to line22.
                int linealphabetid = getResources().getIdentifier("line" + String.valueOf(wordLines), "id", getPackageName());

                LinearLayout lineLayout = findViewById(linealphabetid);
                int colorId = getResources().getIdentifier(act.getLang(getApplicationContext()) + "lbg", "color", getPackageName());

                lineLayout.setBackgroundColor(getResources().getColor(colorId));

                // Each button is inflated without a parent and given its word id, which play-all
                // later finds with findViewById.
                final ImageButton lowerWordButton = (ImageButton) getLayoutInflater().inflate(getResources().getIdentifier(act.getLang(getApplicationContext()) + "_image_btn", "layout", getPackageName()), null);
                //Setting Id
                lowerWordButton.setId(lineAlphabetId);
                lowerWordButton.setOnClickListener(this);
                lowerWordButton.setOnLongClickListener(this);

                // Drops the first three digits of the id: 102045 becomes "045", giving drawable
                // b045.
                int id = getResources().getIdentifier(resourcePrefix + String.valueOf(lineAlphabetId).substring(3), "drawable", getPackageName());
                lowerWordButton.setImageResource(id);

                // On tablets buttons get extra padding and the shared params get 10-pixel margins.
                if (isTab(getApplicationContext())) {
                    lowerWordButton.setPadding(0, 20, 0, 20);
                    params.setMargins(10, 10, 10, 10);
                }

                lineLayout.addView(lowerWordButton, params);
                lineAlphabetId--;
                buttonsLeft--;
            }
            wordLines++;
        }
    }

    /**
     * Order matters: the player exists before any tap so startPlaying can release it, and the
     * views are found before getAllButtons and checkVideo use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson02);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Toolbar toolbar = new Toolbar("Madani Qaidah",Lesson02Activity.this);
        toolbar.initializeView();

        mediaPlayer = new MediaPlayer();

        vButton = findViewById(R.id.playbtnVideo);
        playbtn = findViewById(R.id.playbtn);
        lessonscrollView = findViewById(R.id.lessonscrollView);
        isVoiceEnable = findViewById(R.id.isVoiceEnable);
        getAllButtons();
        act.setCurrentLesson(2);
        checkVideo();
        // The voice toggle's checked state is saved under the key "mutekey", default true so sound
        // starts on; tapping the row flips and saves it.
        isVoiceEnable.setChecked(act.getKey(getApplicationContext(), "mutekey", true));
        findViewById(R.id.isVoiceRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isVoiceEnable.setChecked(!isVoiceEnable.isChecked());
                act.setKey(getApplicationContext(), "mutekey", isVoiceEnable.isChecked());
            }
        });
    }


    /**
     * Back goes through stopMedia, which frees the player and then leaves via stop().
     */
    @Override
    public void onBackPressed() {
        stopMedia();
    }

    /**
     * Starts play-all from the long-pressed word unless a run is already going. Returning true
     * consumes the press, so no click follows it.
     */
    @Override
    public boolean onLongClick(View view) {
        try {
            if (isPlayingAll == false) {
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
     * Calls super.onBackPressed directly because this class's onBackPressed leads here and calling
     * it would loop; then plays the exit animation.
     */
    public void stop() {
        super.onBackPressed();
        overridePendingTransition(R.anim.bfi, R.anim.bfo);
    }

    /**
     * Stops and releases the player, ignoring its errors, then always leaves the screen through
     * stop().
     */
    public void stopMedia() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();

            }
        } catch (Exception ex) {
        }
        stop();
    }

    /**
     * Runs the callback it is given; the one checkPlaying passes to requestPermission starts the
     * download without the prompt.
     */
    @Override
    void onPermissionSuccess(ItemClick itemClick) {
        itemClick.OnClick("");
    }

    @Override
    void onPermissionDenied() {

    }

    /**
     * Routes a view: the play row toggles play-all, the video row acts on vStatus, and any other
     * view is taken as a word button whose id names its raw clip.
     */
    public void checkPlaying(View v) {
        int id = v.getId();
        if (id == R.id.playbtnRel) {
            // The mute notice is only a hint; playback still goes ahead at zero volume.
            if (!isVoiceEnable.isChecked())
                Toast.makeText(this, "Voice muted", Toast.LENGTH_SHORT).show();
            // Checked means idle, so play-all starts at fw; unchecked means a run is going, and
            // clearing isPlayingAll lets the current clip finish without chaining the next.
            if (playbtn.isChecked()) {
                isPlayingAll = true;
                currentPosition = fw;
                playbtn.setChecked(false);
                new PlayAllWords().execute();
            } else {
                isPlayingAll = false;
            }
        } else if (id == R.id.playbtnVideoRel) {
            switch (vStatus) {
                case 1:
                    // With no connection nothing happens. Without permission, the callback passed
                    // to requestPermission starts the download directly.
                    if (act.checkInternetConnection(getBaseContext())) {
                        if (checkPermission(getApplicationContext()))
                            promptDownload();
                        else
                            requestPermission(new ItemClick() {
                                @Override
                                public void OnClick(String value) {
                                    startDownload();
                                }
                            });
                    }
                    break;
                case 2:
                    promptDownload();
                    break;
                case 3:
                    // The player is released before leaving for the video screen, which gets the
                    // lesson key and replaces this activity.
                    try {
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                            mediaPlayer.reset();
                            mediaPlayer.release();
                        }
                    } catch (Exception ex) {
                    }
                    Intent i = new Intent(this, VideoPlayerActivity.class);
                    i.putExtra("lesson","second_lession");
                    startActivity(i);
                    this.finish();
                    break;
            }
        } else {
            // For id 102045 this plays raw resource b045 from this package.
            startPlaying(Uri.parse("android.resource://" + getPackageName() + "/raw/" + resourcePrefix + String.valueOf(v.getId()).substring(3)), v.getId());
        }
    }

    /**
     * Word taps are ignored while play-all runs, so they cannot break into the chain.
     */
    @Override
    public void onClick(View v) {

        if (isPlayingAll == true) {
        } else {
            checkPlaying(v);
        }
    }

    /**
     * Plays a clip only when nothing is playing, so a tap during a clip is dropped. Each clip gets
     * a fresh player, and its word button keeps the pressed background until the completion
     * listener restores it.
     */
    public void startPlaying(Uri uri, final int buttonId) {
        try {
            if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                final ImageButton lowerWordBtn;
                int id;
                lowerWordBtn = findViewById(buttonId);

                mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(this, uri);
                // Muting sets volume 0 instead of skipping playback, so play-all keeps its pace
                // with the voice off.
                if (isVoiceEnable.isChecked())
                    mediaPlayer.setVolume(10, 10);
                else
                    mediaPlayer.setVolume(0, 0);

                // The play button shows unchecked while a clip plays and returns to checked when
                // single-word playback ends.
                playbtn.setChecked(false);
                mediaPlayer.start();

                id = getResources().getIdentifier(act.getLang(getApplicationContext()) + "lwbtn_pressed", "drawable", getPackageName());

                lowerWordBtn.setBackgroundResource(id);

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        int id = getResources().getIdentifier(act.getLang(getApplicationContext()) + "lwbtn", "drawable", getPackageName());
                        lowerWordBtn.setBackgroundResource(id);
                        // Reset leaves the finished player idle; the next startPlaying releases it
                        // before creating another.
                        mp.reset();

                        // Play-all advances by one id per finished clip. The next step is posted
                        // 1800 ms on, so the pause between words does not hold the UI thread.
                        if (isPlayingAll) {
                            try {
                                currentPosition++;
                                // At the listed ids the scroll view jumps to a fixed offset, e.g.
                                // reaching 102007, the first id of row 2, scrolls to y 200; ids
                                // between them keep the last offset.
                                if (currentPosition == 102007)
                                    lessonscrollView.scrollTo(0, 200);

                                if (currentPosition == 102013)
                                    lessonscrollView.scrollTo(0, 400);

                                if (currentPosition == 102019)
                                    lessonscrollView.scrollTo(0, 600);

                                if (currentPosition == 102025)
                                    lessonscrollView.scrollTo(0, 800);

                                if (currentPosition == 102031)
                                    lessonscrollView.scrollTo(0, 1000);

                                if (currentPosition == 102036)
                                    lessonscrollView.scrollTo(0, 1200);

                                if (currentPosition == 102042)
                                    lessonscrollView.scrollTo(0, 1400);

                                if (currentPosition == 102046)
                                    lessonscrollView.scrollTo(0, 1600);


                                if (currentPosition == 102052)
                                    lessonscrollView.scrollTo(0, 1800);

                                if (currentPosition == 102057)
                                    lessonscrollView.scrollTo(0, 2000);

                                if (currentPosition == 102063)
                                    lessonscrollView.scrollTo(0, 2200);

                                if (currentPosition == 102069)
                                    lessonscrollView.scrollTo(0, 2400);

                                if (currentPosition == 102075)
                                    lessonscrollView.scrollTo(0, 2500);

                                if (currentPosition == 102081)
                                    lessonscrollView.scrollTo(0, 2800);

                                if (currentPosition == 102086)
                                    lessonscrollView.scrollTo(0, 3000);

                                if (currentPosition == 102092)
                                    lessonscrollView.scrollTo(0, 3200);

                                if (currentPosition == 102098)
                                    lessonscrollView.scrollTo(0, 3400);

                                if (currentPosition == 102104)
                                    lessonscrollView.scrollTo(0, 3600);

                                lessonscrollView.postDelayed(() -> new PlayAllWords().execute(), 1800);

                            } catch (Exception ex) {
                                // Any failure while stepping ends the run and returns the play
                                // button to idle.
                                playbtn.setChecked(true);
                                isPlayingAll = false;
                            }

                        } else {
                            // Single-word playback is over, so the play button goes back to idle.
                            playbtn.setChecked(true);
                        }
                    }
                });
            }

        } catch (Exception ex) {
        }
    }

    /**
     * One step of play-all: it waits 200 ms off the UI thread, then on the UI thread plays the
     * word at currentPosition or ends the run. With the 1800 ms post, about two seconds pass
     * between the end of one word and the start of the next.
     */
    private class PlayAllWords extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... nothing) {
            try {
                Thread.sleep(200);
                publishProgress();
                return "Completed";
            } catch (Exception e) {
                return "Error";
            }
        }

        @Override
        protected void onProgressUpdate(Void... nothing) {

            // Past lw, e.g. 102133 after the last word, the run stops and the play button returns
            // to idle. Otherwise the word button goes through checkPlaying, which reaches
            // startPlaying through its last branch.
            if (currentPosition <= lw) {
                ImageButton wordButton = findViewById(currentPosition);
                checkPlaying(wordButton);
            } else {
                playbtn.setChecked(true);
                isPlayingAll = false;

            }
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }
}
