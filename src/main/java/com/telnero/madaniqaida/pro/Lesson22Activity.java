/*
 * Builds lesson 22's screen from 17 rows, each holding one image button whose view id (122001 to
 * 122017) is also the word number that picks its drawable and its raw sound clip. A tap plays one
 * clip through the shared MediaPlayer mp. A long press or the play button starts play-all: each
 * clip's completion listener advances currentPosition, scrolls, and queues a PlayAllWords task
 * that taps the next button, until lw is passed. The video button runs on vStatus, which
 * checkVideo derives from a stored key and the status of the stored download reference. A receiver
 * for download-complete broadcasts updates vStatus when that download ends.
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

public class Lesson22Activity extends BasePermissionsActivity implements View.OnLongClickListener, View.OnClickListener {
    /**
     * First and last button ids: getAllButtons gives 122001 to row 1 through 122017 to row 17, and
     * play-all ends once currentPosition passes lw.
     */
    public int fw = 122001, lw = 122017;
    /**
     * Prefix shared by the word drawables and the raw clips, so button 122001 maps to drawable
     * v001 (env001 in English) and clip raw/v001.
     */
    private String resourcePrefix = "v";

    /**
     * isPlayingAll makes onClick ignore taps and lets each completion chain to the next clip;
     * currentPosition holds the id of the next button to play in that mode.
     */
    public Boolean isPlayingAll = false;
    public int currentPosition = 0;
    ActMenu act = new ActMenu();

    CheckedTextView isVoiceEnable,playbtn;

    ImageView vButton;

    /**
     * Video button state: 1 offers a download, 2 means a download is running and a tap offers to
     * cancel it, 3 opens the downloaded video.
     */
    private int vStatus = 1;
    /**
     * True while this screen tracks a running download; it picks the dialog's wording and action,
     * and tells onDestroy to store key 3.
     */
    boolean isDownloading = false;

    BroadcastReceiver broadcastReceiver;

    ScrollView lessonscrollView;

    @SuppressLint("NewApi")
    private void checkVideo() {
        // Key 3 sends the check to the download manager status of the stored reference, key 1 is
        // taken as a download in progress, and otherwise checkLesson chooses between downloaded
        // and not.
        int key = act.getKey(getBaseContext());
        if (key == 3) {
            switch (act.checkDownloadingStatus(getBaseContext(), act.getRef(getBaseContext()))) {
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
                // Any other status, such as running, pending or paused, means the download is
                // still live: the key goes back to 1 and this screen listens for its completion
                // again.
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
        super.onDestroy();
        // Storing key 3 makes the next checkVideo query the real status instead of assuming the
        // download still runs. The receiver is registered on this activity, so it is removed as
        // the activity goes.
        if (isDownloading) {
            ActMenu.setKey(getBaseContext(), 3);
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        }
    }

    /**
     * Every call replaces broadcastReceiver. A completion broadcast for any download re-queries
     * the stored reference, so only its status decides the button. A status still in progress
     * changes nothing; SUCCESSFUL gives state 3 and anything else gives state 1.
     */
    public void registerDownloadReceiver() {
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


        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The three-argument form with a flag exists from API 26; older devices use the
        // two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filter);
        }

    }

    /**
     * One dialog serves both directions: isDownloading picks the wording, and the positive button
     * reads it again when tapped to start or cancel. Back and outside touches can't dismiss it,
     * and the negative button only closes it.
     */
    public void promptDownload() {

        String title, message, positiveText, negativeText;

        if (!isDownloading) {
            title = "Download Video!";
            message = "Do you want to Download Video for this Lesson?";
            positiveText = "DOWNLOAD";
            negativeText = "CANCEL";

        } else {
            title = "Cancel Downloading!";
            message = "Downloading is in process...\nDo you want to Cancel Downloading?";
            positiveText = "YES";
            negativeText = "NO";
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(false);

        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!isDownloading) {
                    startDownload();
                } else {
                    cancelDownload();
                }

            }
        };
        DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        alertDialogBuilder.setPositiveButton(positiveText, positiveClickListener);
        alertDialogBuilder.setNegativeButton(negativeText, negativeClickListener);
        alertDialogBuilder.show();
    }

    private void cancelDownload() {
        // A null receiver means none was registered on this screen, so only the download is
        // cancelled.
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
        act.cancelDownloading(getApplicationContext(), act.getRef(getApplicationContext()));
        vButton.setBackgroundResource(R.drawable.download_video);
        vStatus = 1;
        isDownloading = false;
    }

    private void startDownload() {
        // Nothing changes when downloadVideoLesson returns false. On success checkVideo derives
        // the button state from the stored key before the completion receiver is registered.
        if (act.downloadVideoLesson(getApplicationContext())) {
            checkVideo();
            registerDownloadReceiver();
            isDownloading = true;
        }
    }

    // this method is used to get xml ids and set the buttons and arrangements
    public void getAllButtons() {
        // Starts one below fw so that the pre-increment in the loop gives 122001 to row 1.
        int buttonCounter = this.fw -1;
        // One params object is shared by every button, so the tablet margins set inside the loop
        // apply to all of them.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ImageButton btn;
        params.weight = 1;
        params.leftMargin = 1;
        params.rightMargin = 1;
        ImageView lh1 = findViewById(R.id.lh1);
        // With resourcePrefix "v", English gives the header drawable "envh1". getIdentifier returns 0 when
        // the name is missing.
        lh1.setImageResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + resourcePrefix + "h1", "drawable", getPackageName()));
        lh1.setAdjustViewBounds(true);

        // Rows line1 to line17 are looked up by name; the inner loop runs once, so each row gets
        // exactly one button.
        for (int i = 1; i <= 17; i++) {
            int btnIdCounter = ++buttonCounter;
            int loopIncrement = 1;
            while (loopIncrement > 0) {
                LinearLayout linearView = findViewById(getResources().getIdentifier("line" + String.valueOf(i), "id", getPackageName()));
                // Row colour and button layout are both chosen by language prefix, for example
                // enlbg and en_image_btn for English.
                linearView.setBackgroundColor(getResources().getColor(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lbg", "color", getPackageName())));
                btn = (ImageButton) getLayoutInflater().inflate(getResources().getIdentifier(act.getLang(getApplicationContext()) + "_image_btn", "layout", getPackageName()), null);
                // The view id doubles as the word number, later used by findViewById, the raw clip
                // URI and play-all.
                btn.setId(btnIdCounter);
                btn.setOnClickListener(this);
                btn.setOnLongClickListener(this);
                if (act.getLang(getApplicationContext()).equals("en")) {
                    // substring(3) drops the leading 122, so id 122007 gives drawable env007 in
                    // English and v007 otherwise.
                    btn.setImageResource(getResources().getIdentifier("en" + resourcePrefix + String.valueOf(btnIdCounter).substring(3), "drawable", getPackageName()));
                } else {
                    btn.setImageResource(getResources().getIdentifier(resourcePrefix + String.valueOf(btnIdCounter).substring(3), "drawable", getPackageName()));
                }

                // On tablets the buttons get 20 px vertical padding and 10 px margins on every
                // side.
                if (isTab(getApplicationContext())) {
                    btn.setPadding(0, 20, 0, 20);
                    params.setMargins(10, 10, 10, 10);
                }
                linearView.addView(btn, params);
                btnIdCounter--;
                loopIncrement--;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson22);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Toolbar toolbar = new Toolbar("Madani Qaidah", this);
        toolbar.initializeView();

        // Created up front so that startPlaying's first mp.release() has an instance.
        mp = new MediaPlayer();
        vButton = findViewById(R.id.playbtnVideo);
        playbtn = findViewById(R.id.playbtn);
        lessonscrollView = findViewById(R.id.lessonscrollView);
        isVoiceEnable = findViewById(R.id.isVoiceEnable);

        getAllButtons();

        act.setCurrentLesson(22);

        // checkVideo sets vButton's background, so it runs only after vButton has been found
        // above.
        checkVideo();
        // The checkbox shows whether voice is on, defaulting to on, and startPlaying reads it to
        // choose the volume. A tap anywhere on the isVoiceRel row flips it and stores the new
        // value.
        isVoiceEnable.setChecked(act.getKey(getApplicationContext(),"mutekey", true));
        findViewById(R.id.isVoiceRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isVoiceEnable.setChecked(!isVoiceEnable.isChecked());
                act.setKey(getApplicationContext(),"mutekey", isVoiceEnable.isChecked());
            }
        });

    }

    // to stop the playback on back key
    public void onBackPressed() {
        // Releases the player before leaving, so a clip does not keep sounding after the screen
        // closes.
        stopMedia();
    }

    public boolean onLongClick(View v) {
        try {
            if (!isPlayingAll) {
                // Play-all starts from the long-pressed word, not the first one, and playbtn is
                // unchecked while it runs. Returning true consumes the long press, so no click
                // follows it.
                currentPosition = v.getId();
                isPlayingAll = true;
                playbtn.setChecked(false);
                new PlayAllWords().execute();
            }
            return true;
        } catch (Exception ee) {
            Toast.makeText(this, ee.getMessage(), Toast.LENGTH_SHORT).show();
            return true;
        }
    }

    public void stop() {
        // super is called because this class's own onBackPressed leads here through stopMedia.
        super.onBackPressed();
        overridePendingTransition(R.anim.bfi, R.anim.bfo);
    }

    public void stopMedia() {

        // Errors from the player are swallowed so that stop() always runs.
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

    @Override
    void onPermissionSuccess(ItemClick itemClick) {
        // Runs the callback given to requestPermission; for the video button that is
        // startDownload, so a grant starts the download without the confirmation dialog.
        itemClick.OnClick("");
    }

    @Override
    void onPermissionDenied() {

    }

    /**
     * Dispatches by view id: the play button toggles play-all, the video button acts on vStatus,
     * and any other id is taken as a word button whose clip is played. PlayAllWords calls it with
     * word buttons too.
     */
    public void checkPlaying(View v) {

        int buttonId = v.getId();

        if (buttonId == R.id.playbtnRel) {
            // A muted start still runs play-all; the clips just play at volume 0.
            if(!isVoiceEnable.isChecked()){
                Toast.makeText(this, "Voice muted", Toast.LENGTH_SHORT).show();
            }
            if (playbtn.isChecked()) {
                isPlayingAll = true;
                currentPosition = fw;
                playbtn.setChecked(false);
                new PlayAllWords().execute();
            } else {
                isPlayingAll = false;
                // 999999 is above lw, so a PlayAllWords step already queued ends play-all instead
                // of playing another word.
                currentPosition = 999999;
            }

        } else if (buttonId == R.id.playbtnVideoRel) {
            switch (vStatus) {
                case 3:
                    // The audio player is released before the video player opens, and this screen
                    // finishes.
                    try {
                        if (mp != null) {
                            if (mp.isPlaying()) mp.stop();
                            mp.reset();
                            mp.release();
                        }
                    } catch (Exception ex) {

                    }
                    Intent intent = new Intent(Lesson22Activity.this, VideoPlayerActivity.class);
                    intent.putExtra("lesson", "twentytwo_lession");
                    startActivity(intent);
                    finish();
                    break;
                case 2:
                    promptDownload();
                    break;
                case 1:
                    // Without a connection the tap does nothing further here.
                    if (act.checkInternetConnection(getBaseContext())) {
                        if (checkPermission(getApplicationContext())) {
                            promptDownload();
                        }else{
                            requestPermission(new ItemClick() {
                                @Override
                                public void OnClick(String el) {
                                    startDownload();
                                }
                            });
                        }
                    }
                    break;
            }

        } else {
            Uri uri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + resourcePrefix + String.valueOf(v.getId()).substring(3));
            startPlaying(uri, v.getId());
        }
    }

    /**
     * Taps are ignored during play-all. PlayAllWords drives checkPlaying itself.
     */
    public void onClick(View v) {
        if (!isPlayingAll) {
            checkPlaying(v);
        }
    }

    /**
     * Shared by single taps and play-all: startPlaying releases it and makes a new one per clip,
     * and leaving the screen releases it.
     */
    private MediaPlayer mp;

    public void startPlaying(Uri uri, int buttonId) {

        try {
            // A tap while a clip plays is dropped, so clips never overlap; any exception below is
            // swallowed and the tap has no effect.
            if (mp != null && mp.isPlaying()) {
                return;
            }
            final ImageButton ib = findViewById(buttonId);

            // The previous player, or the empty one from onCreate, is released before
            // MediaPlayer.create makes one for this clip.
            mp.release();
            mp = MediaPlayer.create(this, uri);
            if (isVoiceEnable.isChecked()) {
                mp.setVolume(10, 10);
            } else {
                mp.setVolume(0, 0);
            }
            playbtn.setChecked(false);
            mp.start();
            // The button shows the language's pressed drawable while its clip plays; the
            // completion listener restores the normal one.
            ib.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lwbtn_pressed", "drawable", getPackageName()));

            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    ib.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lwbtn", "drawable", getPackageName()));
                    mediaPlayer.reset();
                    // In play-all mode the chain is: advance, scroll if needed, post the next
                    // step 1800 ms on, then let PlayAllWords add 200 ms more before the next word. That makes
                    // roughly a 2 s gap between words.
                    if (isPlayingAll) {
                        try {
                            // For example, when 122004 finishes, currentPosition becomes 122005
                            // and the list scrolls to y = 600 px before that word plays; ids with
                            // no case keep the current scroll.
                            currentPosition++;
                            if (currentPosition == 122005) {
                                int scrollValue = 600;
                                lessonscrollView.scrollTo(0, scrollValue);
                            } else if (currentPosition == 122008) {
                                int scrollValue = 1100;
                                lessonscrollView.scrollTo(0, scrollValue);
                            } else if (currentPosition == 122011) {
                                int scrollValue = 1300;
                                lessonscrollView.scrollTo(0, scrollValue);
                            } else if (currentPosition == 122012) {
                                int scrollValue = 1800;
                                lessonscrollView.scrollTo(0, scrollValue);
                            } else if (currentPosition == 122013) {
                                int scrollValue = 2300;
                                lessonscrollView.scrollTo(0, scrollValue);
                            } else if (currentPosition == 122014) {
                                int scrollValue = 2600;
                                lessonscrollView.scrollTo(0, scrollValue);
                            } else if (currentPosition == 122015) {
                                int scrollValue = 2900;
                                lessonscrollView.scrollTo(0, scrollValue);
                            } else if (currentPosition == 122016) {
                                int scrollValue = 3400;
                                lessonscrollView.scrollTo(0, scrollValue);
                            } else if (currentPosition == 122017) {
                                int scrollValue = 3700;
                                lessonscrollView.scrollTo(0, scrollValue);
                            }
                            lessonscrollView.postDelayed(() -> new PlayAllWords().execute(), 1800);
                        } catch (Exception ex) {
                            // If chaining fails, play-all ends and the play button returns to its
                            // idle, checked state.
                            playbtn.setChecked(true);
                            isPlayingAll = false;
                        }
                    } else {
                        // After a single tap the play button returns to its idle, checked state.
                        playbtn.setChecked(true);
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Each run plays at most one word: the background thread waits 200 ms, then onProgressUpdate
     * on the UI thread acts on currentPosition. The next run is queued by the completion listener,
     * not by this task.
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
            // For example, after 122017 finishes currentPosition is 122018, above lw, so play-all
            // ends and playbtn is checked again.
            if (currentPosition <= lw) {
                ImageButton button = findViewById(currentPosition);
                checkPlaying(button);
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
