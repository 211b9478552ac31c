/*
 * Shows lesson nine as a grid of sixty image buttons with ids 109001 to 109060, plays a button's
 * raw sound when it is tapped, and on a long press or the play button steps through the buttons
 * automatically. The automatic run is a chain: a PlayAllWords task waits 200 ms and then runs
 * onProgressUpdate on the UI thread, which picks the clip for currentPosition and passes it to
 * checkPlaying and startPlaying; the MediaPlayer completion listener then advances currentPosition
 * and posts the next task 1.8 s later. The fields isPlayingAll, currentPosition and x are the
 * state this chain shares, and clearing isPlayingAll or moving currentPosition past lw ends it. A
 * second strand handles the lesson video through ActMenu: checkVideo maps the download state to
 * vStatus and the video button image, a DownloadManager completion receiver updates both, and
 * onDestroy records an unfinished download so the next checkVideo queries it again.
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

public class Lesson09Activity extends BasePermissionsActivity implements View.OnLongClickListener, View.OnClickListener {

    /**
     * fw is both the base that getAllButtons counts button ids from and the position a play-button
     * run starts at; lw is the last position onProgressUpdate treats as part of the lesson, and lw
     * + 1 selects the closing clip.
     */
    public int fw = 109001, lw = 109059;
    private String resourcePrefix = "i";
    /**
     * currentPosition holds the id of the button the automatic run is on, and it only has meaning
     * while isPlayingAll is true; onClick ignores taps for as long as isPlayingAll is true.
     */
    public Boolean isPlayingAll = false;
    public int currentPosition = 0;
   ActMenu act =new ActMenu();
    BroadcastReceiver broadcastReceiver;
    private MediaPlayer mediaPlayer;
    CheckedTextView playbtn, isVoiceEnable;
    ImageView vButton;
    ScrollView lessonscrollView;
    /**
     * vStatus drives the video button: 1 offers a download, 2 means a download is running and a
     * tap offers to cancel it, 3 means the video is present and a tap opens the player. The field
     * x counts steps within play-all and is reset to 1 whenever play-all stops.
     */
    private int vStatus = 1, x = 1;
    boolean isDownloading=false;
    /**
     * A key value of 3 is what onDestroy stores when the activity closed during a download, so the
     * status has to be asked for again; a value of 1 means a download is still known to be
     * running; any other value falls back to whether the lesson video already exists.
     */
    private void checkVideo() {
        if(act.getKey(getBaseContext())==3){
            switch (act.checkDownloadingStatus(getBaseContext(), act.getRef(getBaseContext()))) {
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
                // Any other status is treated as still running, so the key goes back to 1 and a
                // fresh receiver is registered to catch the completion, because the receiver of
                // the earlier activity was unregistered in onDestroy.
                default: act.setKey(getBaseContext(),1);
                    registerDownloadReceiver();
                    isDownloading=true;
                    vButton.setBackgroundResource(R.drawable.baseline_close);
                    vStatus = 2;
            }
        }else if(act.getKey(getBaseContext())==1){
            vButton.setBackgroundResource(R.drawable.baseline_close);
            vStatus = 2;
            isDownloading=true;
        } else if (!act.checkLesson(getApplicationContext())) {
            vButton.setBackgroundResource(R.drawable.download_video);
            vStatus = 1;
        } else {
            vButton.setBackgroundResource(R.drawable.video_downloaded);
            vStatus = 3;
        }
    }

    @Override
    protected void onDestroy() {
        // Only a download that is still running is recorded as 3, so that checkVideo re-checks it
        // on the next visit; the receiver is registered only while a download runs, so it is
        // unregistered only in that case.
        super.onDestroy();
        if(isDownloading){
          ActMenu.setKey(getBaseContext(),3);
            if(broadcastReceiver!=null){
                unregisterReceiver(broadcastReceiver);
            }
        }

    }

    /**
     * Replaces the broadcastReceiver field with a new receiver and registers it for every
     * DownloadManager completion broadcast, so onReceive filters by looking up the status of the
     * lesson's own reference through act.
     */
    public void registerDownloadReceiver(){
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (act.checkDownloadingStatus(getBaseContext(), act.getRef(getBaseContext()))) {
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
                }
                // The download is over: the receiver goes, and a tap offers a new download.
                isDownloading = false;
                unregisterReceiver(broadcastReceiver);
            }
        };
        // On API 26 and above the call passes RECEIVER_EXPORTED, because the completion broadcast
        // is sent by the system download service and not by this app.
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT >= 26){
            registerReceiver(broadcastReceiver,  intentFilter , Context.RECEIVER_EXPORTED);
        }else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    /**
     * The same dialog serves both cases, and isDownloading chooses its wording; the positive
     * listener reads isDownloading again when it is clicked, so it acts on the state at that
     * moment and not on the state when the dialog was built.
     */
    public void promptDownload() {

        String message = "Do you want to Download Video for this Lesson?", title = "Download Video!",  positiveBtn = "DOWNLOAD", negativeBtn = "CANCEL";
        if (isDownloading) {
            message = "Downloading is in process...\nDo you want to Cancel Downloading?";
            title = "Cancel Downloading!";
            positiveBtn = "YES";
            negativeBtn = "NO";

        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (isDownloading) {
                    cancelDownload();
                } else
                    startDownload();
            }
        };
        DialogInterface.OnClickListener negativedialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        builder.setPositiveButton(positiveBtn, dialogClickListener);
        builder.setNegativeButton(negativeBtn, negativedialogClickListener);
        builder.show();
    }
    /**
     * Unregisters the receiver before the cancel so no completion broadcast for this reference
     * reaches it, then resets the button and the state to "no download" (vStatus 1).
     */
    private void cancelDownload() {
        if(broadcastReceiver!=null){
            unregisterReceiver(broadcastReceiver);
        }
        act.cancelDownloading(getApplicationContext(), act.getRef(getApplicationContext()));
        vButton.setBackgroundResource(R.drawable.download_video);
        vStatus = 1;
        isDownloading=false;
    }

    /**
     * Nothing changes unless act reports that the download started; only then is the button state
     * refreshed and the completion receiver registered.
     */
    private void startDownload() {
        if(act.downloadVideoLesson(getApplicationContext())){
            checkVideo();
            registerDownloadReceiver();
            isDownloading=true;
        }

    }

    /**
     * Fills rows line1 to line10 with six inflated buttons each, using the current language from
     * act for the row colour, the button layout and the header image "<lang>ih1".
     */
    public void getAllButtons() {

        LinearLayout lineContainer;
        int x = 0, y = 0, firstid = 1;
        ImageButton dynamicButton;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        // firstid starts one below fw and rises by six per row; each row then adds ids from
        // firstid down to firstid - 5, so row 1 holds 109006 down to 109001 and row 10 holds
        // 109060 down to 109055, always highest id first.
        firstid = fw - 1;
        params.leftMargin = 1;
        params.rightMargin = 1;
        ImageView hImage = findViewById(R.id.lh1);

        String hFileName = act.getLang(getApplicationContext()) + resourcePrefix + "h1";
        int resId = getResources().getIdentifier(hFileName,
                "drawable", getPackageName());
        hImage.setImageResource(resId);
        hImage.setAdjustViewBounds(true);
        for (x = 1; x <= 10; x++) {
            firstid = firstid + 6;
            for (y = firstid; y > (firstid - 6); y--) {
                lineContainer = findViewById(getResources().getIdentifier(
                        "line" + String.valueOf(x), "id", getPackageName()));
                lineContainer.setBackgroundColor(getResources().getColor(
                        getResources().getIdentifier(act.getLang(
                                        getApplicationContext()) + "lbg", "color",
                                getPackageName())));

                final int resource=   getResources().getIdentifier(act.getLang(
                                getApplicationContext()) + "_image_btn", "layout",
                        getPackageName());
                dynamicButton = (ImageButton) getLayoutInflater().inflate(resource,
                        null);
                // The digits after the first three of the id pick the resources, for example
                // 109023 gives "023", the drawable "i023" and later the raw sound "i023".
                String specificDigits = String.valueOf(y).substring(3);
                // Buttons 055, 056, 059 and 060 get no id and no listeners, so they cannot be
                // tapped and findViewById cannot reach them; onProgressUpdate steps around these
                // four positions for the same reason.
                if (!specificDigits.equals("055") && !specificDigits.equals("056")
                        && !specificDigits.equals("059") && !specificDigits.equals("060")) {
                    dynamicButton.setId(y);
                    dynamicButton.setOnClickListener(this);
                    dynamicButton.setOnLongClickListener(this);
                }

                resId = getResources().getIdentifier(
                        resourcePrefix + String.valueOf(y).substring(3), "drawable",
                        getPackageName());

                dynamicButton.setImageResource(resId);
                if (isTab(getApplicationContext())) {
                    dynamicButton.setPadding(0, 20, 0, 20);
                    // The same params object is shared by every button, so these margins apply
                    // to all buttons added after this point.
                    params.setMargins(10, 10, 10, 10);
                }
                // params is one shared object, so each button gets weight 1 and equal space within
                // its row.
                lineContainer.addView(dynamicButton, params);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set before getAllButtons and checkVideo, since both look up
        // views by id.
        setContentView(R.layout.activity_lesson09);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        new Toolbar("Madani Qaidah",this).initializeView();
        mediaPlayer = new MediaPlayer();
        vButton = findViewById(R.id.playbtnVideo);
        playbtn = findViewById(R.id.playbtn);
        lessonscrollView = findViewById(R.id.lessonscrollView);
        isVoiceEnable = findViewById(R.id.isVoiceEnable);
        // act.setCurrentLesson(9) comes after the buttons are built and before checkVideo.
        getAllButtons();
        act.setCurrentLesson(9);
        checkVideo();


        // The stored mute key defaults to true, so sound is on until the user turns it off;
        // startPlaying reads this checkbox each time a clip begins.
        isVoiceEnable.setChecked(act.getKey(getApplicationContext(), "mutekey", true));
        findViewById(R.id.isVoiceRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isVoiceEnable.setChecked(!isVoiceEnable.isChecked());
                act.setKey(getApplicationContext(), "mutekey", isVoiceEnable.isChecked());
            }
        });

    }

    @Override
    public void onBackPressed() {

        // Back releases the player and then leaves through stop(), which calls the framework back
        // handling and applies the bfi and bfo transition.
        stopMedia();
    }

    @Override
    public boolean onLongClick(View v) {
        try {
            // A long press starts play-all from the pressed button's id, but only when no run is
            // active; startPlaying then clears playbtn while the clip plays.
            if (!isPlayingAll) {
                currentPosition = v.getId();
                isPlayingAll = true; // Set playing state
                playbtn.setChecked(true);
                new PlayAllWords().execute(); // Start playing all words
            }
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    public void stop() {
        super.onBackPressed();
        overridePendingTransition(R.anim.bfi, R.anim.bfo);
    }

    /**
     * Errors from a player that is already released are swallowed so stop() still runs and the
     * screen still closes.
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

    @Override
    void onPermissionSuccess(ItemClick itemClick) {
        itemClick.OnClick("");
    }
    @Override
    void onPermissionDenied() {
    }
    public void checkPlaying(View v) {

        // playbtn being checked means idle: a tap starts play-all at fw, and a tap while it is
        // unchecked stops the run.
        if (v.getId() == R.id.playbtnRel) {
            if (!isVoiceEnable.isChecked())
                Toast.makeText(this, "Voice muted", Toast.LENGTH_SHORT).show();
            if (playbtn.isChecked()) {
                isPlayingAll = true; // Set playing state
                currentPosition = fw;
                playbtn.setChecked(false);
                new PlayAllWords().execute(); // Start playing all words
            } else {
                isPlayingAll = false; // Set stopping state
                x = 1;
                // A position far beyond lw makes any pending PlayAllWords step take its finishing
                // branch.
                currentPosition = 999999; // End playback
            }
        } else if (v.getId() == R.id.playbtnVideoRel) {
            // With status 1 nothing happens unless act reports a connection; with permission the
            // user confirms in a dialog, and without it the grant callback starts the download.
            switch (vStatus) {
                case 1:
                    if (act.checkInternetConnection(getBaseContext())) {
                        if (checkPermission(getApplicationContext())) {
                            promptDownload();
                        } else {
                            requestPermission(new ItemClick() {
                                @Override
                                public void OnClick(String pos) {
                                    startDownload();
                                }
                            });
                        }
                    }
                    break;
                case 2: promptDownload();
                    break;
                // The player is released before the video activity opens and this activity
                // finishes, so no lesson audio keeps playing behind the video.
                case 3:
                    try {
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                            mediaPlayer.reset();
                            mediaPlayer.release();
                        }
                    } catch (Exception ex) {
                    }
                    Intent intent = new Intent(this, VideoPlayerActivity.class);
                    // The "lesson" extra carries the value "nine_lession" to VideoPlayerActivity.
                    intent.putExtra("lesson", "nine_lession");
                    startActivity(intent);
                    finish();
                    break;
                default:
            }
        } else {
            // During play-all each position is passed through twice in a cycle of three. Worked
            // example from 109002 (even, so onProgressUpdate has set x to 2): x becomes 3, i002
            // plays, and the position moves to 109003. There x is 3, so ii003 plays with id 0 and
            // the position stays put. On the next step x goes from 1 to 2, i003 plays, and the
            // position moves to 109004.
            if (isPlayingAll) {
                // When isPlayingAll is true, check if x < 3 to increment x and play the
                // audio
                if (x < 3) {
                    x++;
                    String path = "android.resource://" + getPackageName() + "/raw/"
                            + resourcePrefix
                            + String.valueOf(v.getId()).substring(3);
                    playAudioViaPath(path, v.getId());

                } else {
                    // If x >= 3, play the doubled-prefix sound and reset x to 1
                    x = 1;
                    String path = "android.resource://" + getPackageName()
                            + "/raw/" + resourcePrefix + resourcePrefix
                            + String.valueOf(v.getId()).substring(3);
                    // Id 0 leaves the button unhighlighted and stops the completion listener from
                    // advancing currentPosition, so the next step plays the same position's single
                    // clip.
                    playAudioViaPath(path, 0);
                }
            } else {
                // When isPlayingAll is false, just play the audio normally
                String path = "android.resource://" + getPackageName()
                        + "/raw/" + resourcePrefix
                        + String.valueOf(v.getId()).substring(3);
                // When a clip is already playing, startPlaying returns at once, so a tap during
                // playback is ignored.
                playAudioViaPath(path, v.getId());
            }
        }
    }

    /**
     * Builds the Uri from an android.resource path and logs the button id under the "LESSON" tag;
     * buttonId keeps its special values 0 and 1 for startPlaying.
     */
    private void playAudioViaPath(String path, int buttonId) {
        Log.d("LESSON", "Play " + buttonId);
        Uri myUri = Uri.parse(path);
        startPlaying(myUri, buttonId);
    }

    @Override
    public void onClick(View v) {
        // Taps on word buttons and on the control rows are ignored while play-all runs, so only
        // the chain moves currentPosition.
        if (!isPlayingAll) {
            checkPlaying(v);
        }
    }

    /**
     * Holds the last highlighted button so the completion listener can restore its normal
     * "<lang>lwbtn" background.
     */
    private ImageButton lastPlayedButton;

    /**
     * Each instance performs one step of play-all: a 200 ms wait off the UI thread, then a single
     * onProgressUpdate on the UI thread; the next step comes from a new instance posted by the
     * completion listener.
     */
    private class PlayAllWords extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            try {
                Thread.sleep(200);
                publishProgress();
                return "Completed";
            } catch (Exception ex) {
                return "Error";
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Even positions force x to 2 so the next checkPlaying call plays the single clip,
            // advances, and leaves x at 3, so the odd position after it first plays its
            // doubled-prefix clip.
            if (Integer.parseInt(String.valueOf(currentPosition).substring(3)) % 2 == 0) {
                x = 2;
            }
            // At 109060 the ii085 clip plays with id 1; the completion listener then adds one
            // twice, to 109062, which falls into the final branch and ends the run.
            if (currentPosition == lw + 1) {
                Uri closingClipUri = Uri
                        .parse("android.resource://" + getPackageName()
                                + "/raw/ii085");
                startPlaying(closingClipUri, 1);
            } else if (currentPosition <= lw) {
                // 055 and 056 have no listeners or ids, so the run jumps straight to 109057.
                if (currentPosition == 109055 || currentPosition == 109056) {
                    currentPosition = 109057;
                } else if (currentPosition == 109059 || currentPosition == 109060) {
                    // For 109059 and 109060 the ii059 clip plays with id 0, and the position is
                    // advanced here because id 0 stops the listener from advancing it; from 109059
                    // this leads on to lw + 1.
                    String path = "android.resource://" + getPackageName()
                            + "/raw/" + resourcePrefix + resourcePrefix
                            + "059";
                    playAudioViaPath(path, 0);
                    currentPosition++;
                    return;
                }
                // Positions reaching this point belong to buttons that got ids in getAllButtons,
                // so findViewById finds them.
                ImageButton button = findViewById(currentPosition);
                checkPlaying(button);
            } else {
                // Past the end, or after checkPlaying set the position to 999999, the play button
                // goes back to idle and the run stops.
                playbtn.setChecked(true);
                isPlayingAll = false; // Reset isPlayingAll after playing all words
            }
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * buttonId 0 means no highlight and no advance; 1 means no highlight and a double advance on
     * completion; any other value is the id of the button to highlight.
     */
    public void startPlaying(Uri uri, int buttonId) {

        // Check if MediaPlayer is already playing
        try {
            // A clip that is still playing is never cut off: the new request is dropped, and any
            // run in progress does not advance.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                return;
            }
            // The previous player is released before MediaPlayer.create makes a new one for this
            // Uri, so at most one player is held.
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = MediaPlayer.create(this, uri);
            // Mute or unmute based on CheckedTextView state
            if (isVoiceEnable.isChecked()) {
                mediaPlayer.setVolume(10, 10); // Unmute
            } else {
                mediaPlayer.setVolume(0, 0); // Mute
            }
            playbtn.setChecked(false);
            mediaPlayer.start();
            // The pressed look uses the "<lang>lwbtn_pressed" drawable and stays until this clip
            // completes.
            if (buttonId != 0 && buttonId != 1) {
                lastPlayedButton = findViewById(buttonId);
                lastPlayedButton.setBackgroundResource(getResources().getIdentifier(
                        act.getLang(getApplicationContext()) + "lwbtn_pressed", "drawable",
                        getPackageName()));
            }
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    if (buttonId != 0) {
                        // Change the background back to its original state.
                        lastPlayedButton
                                .setBackgroundResource(
                                        getResources()
                                                .getIdentifier(
                                                        act.getLang(getApplicationContext())
                                                                + "lwbtn",
                                                        "drawable",
                                                        getPackageName()));
                    }

                    // reset returns the finished player to its idle state; the next startPlaying
                    // call releases it and creates a new one.
                    player.reset();
                    if (isPlayingAll) {
                        try {
                            // Only a button clip advances the run here; a clip with id 0 leaves
                            // the same position for the next step, and id 1 is advanced again
                            // below.
                            if (buttonId != 0) {
                                currentPosition++;
                            }

                            // The next step is posted 1.8 s on, the pause between words.
                            // The list scrolls the lesson down in 200 px steps as play-all reaches
                            // the listed positions.
                            if (currentPosition == 109007) {
                                lessonscrollView.scrollTo(0, 200);
                            } else if (currentPosition == 109014) {
                                lessonscrollView.scrollTo(0, 400);
                            } else if (currentPosition == 109021) {
                                lessonscrollView.scrollTo(0, 600);
                            } else if (currentPosition == 109028) {
                                lessonscrollView.scrollTo(0, 800);
                            } else if (currentPosition == 109035) {
                                lessonscrollView.scrollTo(0, 1000);
                            } else if (currentPosition == 109042) {
                                lessonscrollView.scrollTo(0, 1200);
                            } else if (currentPosition == 109049) {
                                lessonscrollView.scrollTo(0, 1400);
                            } else if (currentPosition == 109056) {
                                lessonscrollView.scrollTo(0, 1600);
                            } else if (currentPosition == 109063) {
                                lessonscrollView.scrollTo(0, 1800);
                            } else if (currentPosition == 109072) {
                                lessonscrollView.scrollTo(0, 2000);
                            } else if (currentPosition == 109063) {
                                lessonscrollView.scrollTo(0, 2200);
                            } else if (currentPosition == 109072) {
                                lessonscrollView.scrollTo(0, 2400);
                            } else if (currentPosition == 109080) {
                                lessonscrollView.scrollTo(0, 2600);
                            }
                            if (buttonId != 1) {
                                lessonscrollView.postDelayed(() -> new PlayAllWords().execute(), 1800);
                            } else {
                                // If buttonId == 1, just increment currentPosition
                                currentPosition++;
                                // Start playing all words after increment
                                lessonscrollView.postDelayed(() -> new PlayAllWords().execute(), 1800);
                            }
                        } catch (Exception ex) {
                            // An error anywhere in scheduling the next step ends play-all, the
                            // same as a normal stop.
                            x = 1;
                            playbtn.setChecked(true);
                            isPlayingAll = false;
                        }
                    } else {
                        playbtn.setChecked(true);
                    }
                }
            });
        } catch (Exception ex) {
            // If the clip cannot be created or started, play-all ends and the play button goes
            // back to idle, so a failing resource does not leave the chain waiting.
            x = 1;
            playbtn.setChecked(true);
            isPlayingAll = false;
        }

    }

}
