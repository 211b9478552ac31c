/*
 * Shows lesson eight as 84 image buttons in 14 rows, plays a word's raw audio clip when it is
 * tapped, and can play the whole lesson in order. A tap runs onClick, checkPlaying,
 * playAudioViaPath and startPlaying. Play-all instead loops PlayAllWords, checkPlaying and
 * startPlaying, and each clip's completion listener advances currentPosition, scrolls and posts
 * the next step. isPlayingAll, currentPosition and x are the shared play-all state, and an
 * unchecked playbtn marks playback under way. A lesson video is downloaded through act and
 * DownloadManager broadcasts, with vStatus choosing what the video button does.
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

public class Lesson08Activity extends BasePermissionsActivity implements View.OnLongClickListener, View.OnClickListener {
    /**
     * Ids of the first and last word buttons. getAllButtons assigns exactly lw - fw + 1 = 84 ids,
     * 6 per row over 14 rows, and the last three digits of an id name its drawable and raw clips.
     */
    public int fw = 108001;
    public int lw = 108084;
    /**
     * Prefix of drawable and raw resource names: a word uses "h" plus the last three digits of its
     * id, and the extra play-all clips use it twice.
     */
    private String resourcePrefix = "h";
    public Boolean isPlayingAll = false;
    /**
     * Id of the button whose clip play-all plays next. lw + 1 selects the closing clip, and
     * anything larger ends play-all.
     */
    public int currentPosition = 0;
    CheckedTextView playbtn;
    private MediaPlayer mp;
    private ImageButton lastButton;
    ScrollView lessonscrollView;
    /**
     * Counter from 1 to 4 that checkPlaying advances during play-all. When it reaches 4, the next
     * step plays the "hh" clip instead of the word.
     */
    private int x = 1;
    CheckedTextView isVoiceEnable;
    ActMenu act = new ActMenu();
    BroadcastReceiver broadcastReceiver;
    ImageView vButton;
    /**
     * Video button state: 1 offers a download, 2 means a download is running and a tap offers to
     * cancel it, and 3 means the video is ready and a tap opens the player.
     */
    private int vStatus = 1;
    /**
     * True while this screen tracks a running download. It picks the dialog text in promptDownload
     * and makes onDestroy store key 3.
     */
    boolean isDownloading = false;


    /**
     * Sets vButton and vStatus from the stored key. With key 3, which onDestroy stores when a
     * download was still running, it asks DownloadManager again. Success or failure settle the
     * state, and any other status marks the download as running, stores key 1 and listens for
     * completion. Key 1 keeps the running state without a new receiver, and any other key falls
     * back to act.checkLesson.
     */
    private void checkVideo() {
        int key = act.getKey(getBaseContext());
        if (key == 3) {
            String status = act.checkDownloadingStatus(getBaseContext(), act.getRef(getBaseContext()));
            switch (status) {
                case "SUCCESSFUL":
                    vButton.setBackgroundResource(R.drawable.video_downloaded);
                    vStatus = 3;
                    break;
                case "FAILED":
                case "ERROR":
                    vButton.setBackgroundResource(R.drawable.download_video);
                    vStatus = 1;
                    break;
                default:
                    act.setKey(getBaseContext(), 1);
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
            if (!act.checkLesson(getApplicationContext())) {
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
        // Storing key 3 makes the next checkVideo re-query the download's status instead of
        // assuming it still runs. The receiver is dropped so it does not stay registered after the
        // activity is gone.
        if (isDownloading) {
            act.setKey(getBaseContext(), 3);
            if (broadcastReceiver !=null)
                unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Listens for DownloadManager completion broadcasts. These arrive for any download, so the
     * handler rechecks this lesson's download by its stored reference instead of reading the
     * intent.
     */
    public void registerDownloadReceiver() {

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String status = act.checkDownloadingStatus(getBaseContext(), act.getRef(getBaseContext()));
                // Once it is over, any result other than SUCCESSFUL returns the button to the
                // download state.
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
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The registerReceiver overload with a flags argument exists from API 26. The receiver is
        // marked exported because the completion broadcast comes from the system download service,
        // not from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            registerReceiver(broadcastReceiver, intentFilter, RECEIVER_EXPORTED);
        else
            registerReceiver(broadcastReceiver, intentFilter);

    }

    /**
     * Asks for confirmation before starting or cancelling the download, depending on
     * isDownloading. Back and outside touches cannot dismiss the dialog, so only its two buttons
     * close it. The positive handler rereads isDownloading when tapped, and the negative one just
     * lets the dialog close.
     */
    public void promptDownload() {
        String ok, cancel, title, string;
        if (!isDownloading) {
            ok = "DOWNLOAD";
            cancel = "CANCEL";
            title = "Download Video!";
            string = "Do you want to Download Video for this Lesson?";
        } else {
            ok = "YES";
            cancel = "NO";
            title = "Cancel Downloading!";
            string = "Downloading is in process...\nDo you want to Cancel Downloading?";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(string);
        builder.setCancelable(false);
        DialogInterface.OnClickListener alertvid = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!isDownloading)
                    startDownload();
                else {
                    cancelDownload();
                }
            }
        };
        DialogInterface.OnClickListener cancelvid = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        };
        builder.setPositiveButton(ok, alertvid);
        builder.setNegativeButton(cancel, cancelvid);
        builder.show();
    }

    /**
     * Stops listening, cancels the download by its stored reference, and puts the video button
     * back to state 1.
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
     * Only when act reports that the download started does this refresh the button through
     * checkVideo and begin listening. Otherwise the button stays as it was.
     */
    private void startDownload() {
        if (act.downloadVideoLesson(getApplicationContext())) {
            checkVideo();
            registerDownloadReceiver();
            isDownloading = true;
        }
    }

    /**
     * Builds the header and the word grid. Each button gets this activity as its click and
     * long-click listener, and its image is "h" plus the last three digits of its id, so 108023
     * shows h023. Rows are found by the names line1 to line14, and colors, button layouts and the
     * header image are looked up with act.getLang as a name prefix.
     */
    public void getAllButtons() {
        // buttonId starts one below fw. Each row adds 6, places ids counting down, then adds 6 back, so
        // row j gets fw + 6(j-1) to fw + 6j - 1. For example, row 1 gets 108006 down to 108001.
        int buttonId = fw - 1;
        int k = 1;


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Every button shares this params object. On a tablet, the 10 px margins set inside the
        // loop replace these 1 px margins for that button and every later one.
        params.weight = 1.0f;
        params.leftMargin = 1;
        params.rightMargin = 1;
        ImageView header = findViewById(R.id.lh1);
        header.setImageResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + resourcePrefix + "h1", "drawable", this.getPackageName()));
        header.setAdjustViewBounds(true);


        // Each row holds 6 buttons, added right to left
        for (int j = 1; j <= 14; j++) {
            buttonId = buttonId + 6;

            for (int i = 6; i > 0; i--) {
                LinearLayout lineLayout = findViewById(getResources().getIdentifier("line" + String.valueOf(j), "id", this.getPackageName()));
                lineLayout.setBackgroundColor(this.getResources().getColor(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lbg", "color", this.getPackageName())));
                ImageButton btn = (ImageButton) getLayoutInflater().inflate(getResources().getIdentifier(act.getLang(getApplicationContext()) + "_image_btn", "layout", this.getPackageName()), null);
                btn.setId(buttonId);
                btn.setOnClickListener(this);
                btn.setOnLongClickListener(this);
                btn.setImageResource(getResources().getIdentifier(resourcePrefix + String.valueOf(buttonId).substring(3), "drawable", this.getPackageName()));
                if (isTab(this.getApplicationContext())) {
                    btn.setPadding(0, 20, 0, 20);
                    params.setMargins(10, 10, 10, 10);
                }

                lineLayout.addView(btn, params);
                // Ids count down within a row: row 2 starts at 108012, and 108011 through 108007
                // are added after it.
                buttonId--;

            }

            buttonId += 6;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The grid is built before checkVideo runs. The mute setting is read from "mutekey" with a
        // default of true, and a checked box means sound on, which is how startPlaying reads it.
        setContentView(R.layout.activity_lesson08);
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
        act.setCurrentLesson(8);
        checkVideo();
        isVoiceEnable.setChecked(act.getKey(getApplicationContext(), "mutekey", true));
        findViewById(R.id.isVoiceRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row around the checkbox flips it and saves the new value at once, so
                // the choice holds on the next visit.
                isVoiceEnable.setChecked(!isVoiceEnable.isChecked());
                act.setKey(getApplicationContext(), "mutekey", isVoiceEnable.isChecked());
            }
        });


    }


    @Override
    public void onBackPressed() {
        // Back releases the player and then leaves through stop, so no clip keeps playing after
        // the screen closes.
        stopMedia();
    }

    @Override
    public boolean onLongClick(View v) {
        try {
            // Starts play-all from the long-pressed word unless it is already running. playbtn
            // ends unchecked, which is the playing look. Returning true consumes the press, so
            // onClick does not also fire.
            if (!isPlayingAll) {
                currentPosition = v.getId();
                x = 1;
                isPlayingAll = true;

                playbtn.setChecked(true);
                playbtn.setChecked(false);
                new PlayAllWords().execute();


            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return true;
    }


    public void stop() {
        // Finishes through the normal back handling, then replaces the exit animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.bfi, R.anim.bfo);

    }


    public void stopMedia() {
        try {
            // An error from a player in a bad state is ignored, so it does not keep the screen
            // from closing.
            if (mp != null) {
                if (mp.isPlaying()) mp.stop();
                mp.reset();
                mp.release();
            }
        } catch (Exception ignored) {
        }
        stop();
    }

    @Override
    void onPermissionSuccess(ItemClick itemClick) {
        // Runs the action passed to requestPermission. In this activity, that action starts the
        // video download.
        itemClick.OnClick("");
    }

    @Override
    void onPermissionDenied() {

    }

    /**
     * Handles the play button, the video button and every word button. PlayAllWords also calls it
     * with the button at currentPosition.
     */
    public void checkPlaying(View v) {
        int id = v.getId();
        if (id == R.id.playbtnRel) {
            // Muting does not stop playback. Clips still run at zero volume, so play-all keeps its
            // timing.
            if (!isVoiceEnable.isChecked()) {
                Toast.makeText(this, "Voice muted", Toast.LENGTH_SHORT).show();
            }

            // A checked playbtn means idle, so play-all starts from the first word. Otherwise
            // play-all stops: with isPlayingAll false the completion listener schedules no more
            // steps, and 999999, past lw + 1, makes any step already posted end play-all.
            if (playbtn.isChecked()) {
                isPlayingAll = true;
                currentPosition = fw;
                x = 1;
                playbtn.setChecked(false);
                new PlayAllWords().execute();
            } else {
                isPlayingAll = false;
                x = 1;
                currentPosition = 999999;
            }
        } else if (id == R.id.playbtnVideoRel) {
            switch (vStatus) {
                case 1:
                    // Nothing happens without a connection. If permission is missing, the download
                    // starts as soon as it is granted, with no confirm dialog.
                    if (act.checkInternetConnection(getBaseContext())) {
                        if (checkPermission(getApplicationContext())) {
                            promptDownload();
                        } else {
                            requestPermission(new ItemClick() {
                                @Override
                                public void OnClick(String value) {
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
                    // The player is released and this activity finishes before the video opens, so
                    // word audio cannot overlap the video.
                    try {
                        if (mp != null) {
                            if (mp.isPlaying()) mp.stop();
                            mp.reset();
                            mp.release();
                        }
                    } catch (Exception ignored) {

                    }
                    Intent i = new Intent(this, VideoPlayerActivity.class);
                    i.putExtra("lesson", "eight_lession");
                    this.startActivity(i);
                    this.finish();
                    break;

            }

        } else {
            // During play-all, x counts clips. Below 4, the word's own clip plays and x goes up.
            // At 4, x resets and the "hh" clip for the same id plays with id 0, which neither
            // highlights nor advances, so the word itself follows. With PlayAllWords forcing x to
            // 3, a run from 108001 plays h001, h002, h003, then hh004, h004, h005, h006, hh007.
            if (isPlayingAll) {
                if (x < 4) {
                    x++;
                    playAudioViaPath("android.resource://" + getPackageName() + "/raw/" + resourcePrefix + String.valueOf(v.getId()).substring(3), v.getId());
                } else {
                    x = 1;
                    playAudioViaPath("android.resource://" + getPackageName() + "/raw/" + resourcePrefix + resourcePrefix + String.valueOf(v.getId()).substring(3), 0);
                }
            } else {
                playAudioViaPath("android.resource://" + getPackageName() + "/raw/" + resourcePrefix + String.valueOf(v.getId()).substring(3), v.getId());

            }
        }
    }

    /**
     * One play-all step: it waits 200 ms off the main thread, then works in onProgressUpdate,
     * which runs on the main thread where views and the player can be touched. Each step starts
     * one clip, and the next step is posted from that clip's completion listener.
     */
    private class PlayAllWords extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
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
            // Forces the counter so that a word whose last three digits are a multiple of 3 is
            // followed by an "hh" clip. For 108009, 009 % 3 is 0.
            if ((Integer.parseInt(String.valueOf(currentPosition).substring(3)) % 3 == 0))
                x = 3;
            if (currentPosition == lw + 1) {
                Uri myUri = Uri.parse("android.resource://" + getPackageName() + "/raw/hh085");
                startPlaying(myUri, 1);
            } else if (currentPosition <= lw) {
                ImageButton button = findViewById(currentPosition);
                checkPlaying(button);
            } else {
                // Past the closing clip, or after a stop set 999999: show the idle play button and
                // leave play-all.
                playbtn.setChecked(true);

                isPlayingAll = false;
            }

        }

        @Override
        protected void onPostExecute(String result) {


        }
    }


    @Override
    public void onClick(View v) {
        // Word taps are ignored during play-all so they cannot interrupt the sequence. Among the
        // shown views, this listener is set only on word buttons.
        if (!isPlayingAll)
            checkPlaying(v);
    }

    /**
     * Plays one clip and, for a real button id, highlights that button until the clip ends.
     * buttonId 0 marks an "hh" clip that neither highlights nor advances play-all, and 1 marks the
     * closing clip. A call made while a clip is still playing is dropped, and each clip gets a new
     * player after the old one is released.
     */
    public void startPlaying(Uri uri, int buttonId) {
        try {
            if (mp != null && mp.isPlaying())
                return;

            mp.release();
            mp = MediaPlayer.create(this, uri);
            // The mute box only sets the volume to zero. The clip still plays, so completion, and
            // with it play-all, carries on.
            if (isVoiceEnable.isChecked()) {
                mp.setVolume(10.0f, 10.0f);
            } else {
                mp.setVolume(0.0f, 0.0f);
            }

            playbtn.setChecked(false);
            mp.start();
            if (buttonId != 0 && buttonId != 1) {
                lastButton = findViewById(buttonId);
                lastButton.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lwbtn_pressed", "drawable", this.getPackageName()));
            }

            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer arg0) {
                    if (buttonId != 0) {
                        lastButton.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lwbtn", "drawable", Lesson08Activity.this.getPackageName()));
                    }
                    // Resetting the finished player means the next startPlaying finds it not
                    // playing and can release it.
                    arg0.reset();
                    if (isPlayingAll) {
                        try {
                            // Only a word clip moves play-all forward. After an "hh" clip, the
                            // same id is played again as the word.
                            if (buttonId != 0)
                                currentPosition++;


                            // The pause between words: the next step is posted 1.8 s on, so the
                            // thread delivering the completion callback is not held.
                            // The scroll offset steps 200 px further at the listed positions as
                            // play-all moves down the lesson.
                            if (currentPosition == 108007) {
                                lessonscrollView.scrollTo(0, 200);
                            } else if (currentPosition == 108014) {
                                lessonscrollView.scrollTo(0, 400);
                            } else if (currentPosition == 108021) {
                                lessonscrollView.scrollTo(0, 600);
                            } else if (currentPosition == 108028) {
                                lessonscrollView.scrollTo(0, 800);
                            } else if (currentPosition == 108035) {
                                lessonscrollView.scrollTo(0, 1000);
                            } else if (currentPosition == 108042) {
                                lessonscrollView.scrollTo(0, 1200);
                            } else if (currentPosition == 108049) {
                                lessonscrollView.scrollTo(0, 1400);
                            } else if (currentPosition == 108056) {
                                lessonscrollView.scrollTo(0, 1600);
                            } else if (currentPosition == 108063) {
                                lessonscrollView.scrollTo(0, 1800);
                            } else if (currentPosition == 108072) {
                                lessonscrollView.scrollTo(0, 2000);
                            } else if (currentPosition == 108063) {
                                lessonscrollView.scrollTo(0, 2200);
                            } else if (currentPosition == 108072) {
                                lessonscrollView.scrollTo(0, 2400);
                            } else if (currentPosition == 108080) {
                                lessonscrollView.scrollTo(0, 2600);
                            } else if (currentPosition == 108088) {
                                lessonscrollView.scrollTo(0, 2800);
                            } else if (currentPosition == 108096) {
                                lessonscrollView.scrollTo(0, 3000);
                            } else if (currentPosition == 108102) {
                                lessonscrollView.scrollTo(0, 3200);
                            }

                            // buttonId is 1 only for the closing hh085 clip. The extra increment moves
                            // currentPosition past lw + 1, so the next step ends play-all.
                            if (buttonId != 1)
                                lessonscrollView.postDelayed(() -> new PlayAllWords().execute(), 1800);
                            else {
                                currentPosition++;
                                lessonscrollView.postDelayed(() -> new PlayAllWords().execute(), 1800);
                            }
                        } catch (Exception e) {
                            x = 1;
                            playbtn.setChecked(true);
                            isPlayingAll = false;
                        }

                    } else {

                        playbtn.setChecked(true);

                    }
                }
            });
        } catch (Exception e) {
            // Any failure, such as MediaPlayer.create returning null for a missing clip, ends
            // play-all and restores the idle play button.
            x = 1;
            playbtn.setChecked(true);
            isPlayingAll = false;
        }
    }

    /**
     * Turns an android.resource path such as .../raw/h023 for button 108023 into a URI and hands
     * it to startPlaying.
     */
    private void playAudioViaPath(String path, int buttonId) {
        Log.d("LESSON", "Play " + buttonId);
        Uri myUri = Uri.parse(path);
        startPlaying(myUri, buttonId);


    }

}
