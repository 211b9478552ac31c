/*
 * Shows lesson fourteen as a grid of tappable word images, plays each word's bundled sound on tap,
 * and manages a downloadable lesson video. Buttons are built at runtime with ids from 114001
 * upward. Each id is also the key for its image name, its raw sound name and the play-all
 * position. Play-all loops through PlayAllWords, checkPlaying and startPlaying: the completion
 * listener advances currentPosition and posts the next step until the position passes lw. The
 * video button follows vStatus and isDownloading, which checkVideo, the download receiver,
 * startDownload and cancelDownload keep in step with the key stored through ActMenu.
 */
package com.telnero.madaniqaida.pro;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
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

public class Lesson14Activity extends BasePermissionsActivity implements View.OnLongClickListener, View.OnClickListener {
    BroadcastReceiver broadcastReceiver;
    /**
     * First and last word ids for play-all; getAllButtons numbers its buttons upward from fw, and
     * a position above lw ends the sequence.
     */
    public int fw = 114001;
    public int lw = 114035;
    CheckedTextView isVoiceEnable, playbtn;
    ScrollView lessonscrollView;
    private MediaPlayer mediaPlayer;
    private String resourcePrefix = "n";
    /**
     * True while play-all runs; onClick ignores taps then, and startPlaying's completion listener
     * schedules the next word only while it holds.
     */
    public Boolean isPlayingAll = false;
    /**
     * View id of the word play-all sounds next, not an index; it is raised by one after each word.
     */
    public int currentPosition = 0;
    ActMenu act = new ActMenu();
    ImageView vButton;
    /**
     * State of the video button read by checkPlaying: 1 offers a download, 2 offers to cancel the
     * running one, 3 opens the downloaded video.
     */
    private int vStatus = 1;
    boolean isDownloading = false;


    /**
     * Sets the video icon and vStatus from the key ActMenu stores. onDestroy leaves key 3 when a
     * download was still running, so the status is asked again. A finished download shows the
     * downloaded icon, and an error or failure offers a new download. Any other status counts as
     * still running: the key goes back to 1 and a fresh receiver waits for it. Key 1 shows as
     * downloading; otherwise checkLesson decides between download and play.
     */
    private void checkVideo() {
        int videoKey = act.getKey(getBaseContext());
        if (videoKey == 3) {
            switch (act.checkDownloadingStatus(getBaseContext(), act.getRef(getBaseContext()))) {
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
                default:
                    ActMenu.setKey(getBaseContext(), 1);
                    registerDownloadReceiver();
                    isDownloading = true;
                    vButton.setBackgroundResource(R.drawable.baseline_close);
                    vStatus = 2;
                    break;
            }
        } else if (videoKey == 1) {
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
        // A running download is marked with key 3 so the next checkVideo asks for its status, and
        // this activity's receiver is dropped with it.
        if (isDownloading) {
            ActMenu.setKey(getBaseContext(), 3);
            if (broadcastReceiver != null) unregisterReceiver(broadcastReceiver);
        }

    }

    /**
     * Listens for the system's download-complete broadcast and, each time one arrives, checks this
     * lesson's download through the reference from act.getRef.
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
                    // Any other status, including a cancelled or failed one,
                    // restores the download button.
                    default:
                        vButton.setBackgroundResource(R.drawable.download_video);
                        vStatus = 1;
                }
                // The download is over: the receiver goes, and a tap offers a new download.
                isDownloading = false;
                unregisterReceiver(broadcastReceiver);
            }
        };
        // From Android O the receiver is registered as exported so the broadcast sent by the
        // system can reach it; older versions take no flag.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            registerReceiver(broadcastReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
        }
    }

    /**
     * One dialog serves both cases: with no download running it offers to start one, otherwise to
     * cancel it. The positive button reads isDownloading again when tapped. The negative one only
     * closes the dialog, and setCancelable(false) means one of the two must be chosen.
     */
    public void promptDownload() {
        String title, message, posBtn, negBtn;
        if (!isDownloading) {
            title = "Download Video!";
            message = "Do you want to Download Video for this Lesson?";
            posBtn = "DOWNLOAD";
            negBtn = "CANCEL";
        } else {
            title = "Cancel Downloading!";
            message = "Downloading is in process...\nDo you want to Cancel Downloading?";
            posBtn = "YES";
            negBtn = "NO";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        DialogInterface.OnClickListener downloadaudioreciter = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (!isDownloading) startDownload();
                else cancelDownload();
            }
        };
        DialogInterface.OnClickListener downloadaudioreciterplay = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        builder.setPositiveButton(posBtn, downloadaudioreciter);
        builder.setNegativeButton(negBtn, downloadaudioreciterplay);
        builder.show();
    }


    /**
     * Unregisters the receiver, cancels the download through act and returns the button to its
     * download state.
     */
    private void cancelDownload() {
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
        act.cancelDownloading(getApplicationContext(), act.getRef(getApplicationContext()));
        vButton.setBackgroundResource(R.drawable.download_video);
        vStatus = 1;
        isDownloading = false;
    }

    private void startDownload() {
        // Only when act reports the download started do the icon refresh and the receiver begin
        // waiting; on false nothing changes and the button still offers a download.
        if (act.downloadVideoLesson(getApplicationContext())) {
            checkVideo();
            registerDownloadReceiver();
            isDownloading = true;
        }
    }

    /**
     * Fills the twelve rows line1 to line12 with three buttons each, 36 in all, with ids 114001 to
     * 114036. Each row starts from its highest id and counts down: row 1 adds 114003, 114002,
     * 114001 in that order, and row 12 adds 114036, 114035, 114034. Row colour and button layout
     * are picked by the language prefix from act.getLang.
     */
    public void getAllButtons() {
        ImageButton button;
        LinearLayout.LayoutParams layoutParams;
        // Starting one below fw makes the first row's top id fw + 2.
        int lastId = fw - 1;
        LinearLayout lineLayout;
        int resourceid;
        // This one LayoutParams object is shared by every button, so margins set on it in the loop
        // apply to all of them.
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        layoutParams.leftMargin = 1;
        layoutParams.rightMargin = 1;
        ImageView header = findViewById(R.id.lh1);
        // The header drawable is named by the language prefix, then resourcePrefix, then "h1".
        resourceid = getResources().getIdentifier(act.getLang(getApplicationContext()) + resourcePrefix + "h1", "drawable", getPackageName());
        header.setImageResource(resourceid);
        header.setAdjustViewBounds(true);
        for (int i = 1; i <= 12; i++) {
            lastId = lastId + 3;
            int buttonId = lastId;
            for (int k = 3; k > 0; k--) {
                lineLayout = findViewById(getResources().getIdentifier("line" + String.valueOf(i), "id", getPackageName()));
                lineLayout.setBackgroundColor(getResources().getColor(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lbg", "color", getPackageName())));
                button = (ImageButton) getLayoutInflater().inflate(getResources().getIdentifier(act.getLang(getApplicationContext()) + "_image_btn", "layout", getPackageName()), null);
                String alphabetref = String.valueOf(buttonId).substring(3);
                button.setId(buttonId);
                button.setOnClickListener(this);
                button.setOnLongClickListener(this);
                // Images are named by the last three digits of the id: with resourcePrefix "n",
                // id 114007 loads drawable "n007".
                resourceid = getResources().getIdentifier(resourcePrefix + String.valueOf(buttonId).substring(3), "drawable", getPackageName());
                button.setImageResource(resourceid);
                if (isTab(getApplicationContext())) {
                    button.setPadding(0, 20, 0, 20);
                    layoutParams.setMargins(10, 10, 10, 10);
                }
                lineLayout.addView(button, layoutParams);
                buttonId = buttonId - 1;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // vButton must be found before checkVideo, which sets its background. The mute box comes
        // from the stored "mutekey", where checked means sound on and the default is on.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson14);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Toolbar toolbar;

        toolbar = new Toolbar("Madani Qaidah", Lesson14Activity.this);
        toolbar.initializeView();
        mediaPlayer = new MediaPlayer();
        vButton = findViewById(R.id.playbtnVideo);
        playbtn = findViewById(R.id.playbtn);
        lessonscrollView = findViewById(R.id.lessonscrollView);
        isVoiceEnable = findViewById(R.id.isVoiceEnable);
        getAllButtons();
        act.setCurrentLesson(14);
        checkVideo();

        isVoiceEnable.setChecked(act.getKey(getApplicationContext(), "mutekey", true));
        findViewById(R.id.isVoiceRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the box and stores the new state at once, so it holds for later
                // visits.
                isVoiceEnable.setChecked(!isVoiceEnable.isChecked());
                act.setKey(getApplicationContext(), "mutekey", isVoiceEnable.isChecked());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back releases the player through stopMedia, which then closes the activity with the
        // custom transition via stop.
        stopMedia();
    }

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
        // Calls the inherited back handling directly, because this class's own onBackPressed would
        // lead back into stopMedia and loop.
        super.onBackPressed();
        overridePendingTransition(R.anim.bfi, R.anim.bfo);
    }

    public void stopMedia() {
        // Errors from a player in a bad state are ignored so the activity still closes.
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
            }
        } catch (Exception e) {
        }
        stop();
    }

    @Override
    void onPermissionSuccess(ItemClick itemClick) {
        // Runs the callback given to requestPermission once permission is granted; for the video
        // button that starts the download without showing the prompt.
        itemClick.OnClick("");
    }

    @Override
    void onPermissionDenied() {

    }

    @Override
    public void onClick(View v) {
        if (!isPlayingAll) checkPlaying(v);
    }

    /**
     * Routes a tap by view id: the play button toggles play-all, the video button acts on vStatus,
     * and any other id is a word whose sound is played. PlayAllWords calls this directly,
     * bypassing the isPlayingAll guard in onClick.
     */
    public void checkPlaying(View v) {
        int viewId = v.getId();
        if (viewId == R.id.playbtnRel) {
            // A muted voice only warns; the word still plays, at zero volume, in startPlaying.
            if (!isVoiceEnable.isChecked()) {
                Toast.makeText(this, "Voice muted", Toast.LENGTH_SHORT).show();
            }
            // The play button is checked while idle; starting clears it, and it is checked again
            // when the sequence ends.
            if (playbtn.isChecked()) {
                isPlayingAll = true;
                currentPosition = fw;
                playbtn.setChecked(false);
                new PlayAllWords().execute();
            } else {
                isPlayingAll = false;
                // Setting the position past lw (999999 > 114035) sends any step already queued
                // into the stop branch of PlayAllWords, so a running sequence ends after the
                // current word.
                currentPosition = 999999;
            }
        } else if (viewId == R.id.playbtnVideoRel) {
            switch (vStatus) {
                case 1:
                    // Without a connection nothing more happens here.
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
                    // The player is released before the video player opens and this activity
                    // finishes.
                    try {
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                            mediaPlayer.reset();
                            mediaPlayer.release();
                        }
                    } catch (Exception e) {
                    }

                    Intent intent = new Intent(Lesson14Activity.this, VideoPlayerActivity.class);
                    intent.putExtra("lesson", "forteen_lession");
                    startActivity(intent);
                    finish();
                    break;

            }
        } else {
            // For example, button 114007 plays the raw resource n007 in this package.
            startPlaying(Uri.parse("android.resource://" + getPackageName() + "/raw/" + resourcePrefix + String.valueOf(v.getId()).substring(3)), v.getId());
        }
    }

    /**
     * Plays one word and marks its button pressed until the sound completes. A tap while a word is
     * still sounding returns at once, so words never overlap. Each word gets a new MediaPlayer
     * after the previous one is released, and any exception here ends the call without playing.
     */
    public void startPlaying(Uri uri, final int buttonId) {

        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    return;
                }
            }
            final ImageButton btn;
            btn = findViewById(buttonId);
            mediaPlayer.release();
            mediaPlayer = MediaPlayer.create(this, uri);
            // An unchecked box keeps playback running silently, so play-all timing stays the same
            // when muted.
            if (isVoiceEnable.isChecked()) {
                mediaPlayer.setVolume(10, 10);
            } else {
                mediaPlayer.setVolume(0, 0);
            }
            playbtn.setChecked(false);
            mediaPlayer.start();

            btn.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lwbtn_pressed", "drawable", getPackageName()));
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Restores the normal background and resets the player, which stays until the
                    // next word releases it.
                    btn.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lwbtn", "drawable", getPackageName()));
                    mp.reset();
                    // During play-all the next word is queued; otherwise the play button is
                    // checked again to show idle.
                    if (isPlayingAll) {

                        try {
                            // The ids are consecutive, so adding one reaches the next word
                            // whatever row it sits in.
                            currentPosition++;
                            // The next step is posted 1800 ms on; with the 200 ms in PlayAllWords
                            // that gives about 2000 ms between words.
                            // The view scrolls down in 200 px steps as the sequence reaches these
                            // ids.
                            if (currentPosition == 114005) {
                                lessonscrollView.scrollTo(0, 200);
                            } else if (currentPosition == 114010) {
                                lessonscrollView.scrollTo(0, 400);
                            } else if (currentPosition == 114015) {
                                lessonscrollView.scrollTo(0, 600);
                            } else if (currentPosition == 114019) {
                                lessonscrollView.scrollTo(0, 800);
                            } else if (currentPosition == 114024) {
                                lessonscrollView.scrollTo(0, 1000);
                            } else if (currentPosition == 114028) {
                                lessonscrollView.scrollTo(0, 1200);
                            } else if (currentPosition == 114032) {
                                lessonscrollView.scrollTo(0, 1400);
                            } else if (currentPosition == 114036) {
                                lessonscrollView.scrollTo(0, 1600);
                            } else if (currentPosition == 114040) {
                                lessonscrollView.scrollTo(0, 1800);
                            }
                            lessonscrollView.postDelayed(() -> new PlayAllWords().execute(), 1800);
                        } catch (Exception e) {
                            // If scheduling fails, play-all stops and the button shows idle.
                            playbtn.setChecked(true);
                            isPlayingAll = false;
                        }
                    } else {
                        playbtn.setChecked(true);
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * One step of play-all: it waits 200 ms off the main thread, then onProgressUpdate runs on the
     * main thread to sound the word at currentPosition. Each step plays one word, and the next
     * step is started from the completion listener in startPlaying.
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

        protected void onProgressUpdate(Void... progress) {
            // Any position above lw ends the sequence and shows the play button as idle: 114036
            // after the last word, or 999999 from the stop branch.
            if (currentPosition <= lw) {
                // word 114034 has no button of its own; continue with the next one
                if (currentPosition == 114034) {
                    currentPosition = 114035;
                }
                ImageButton btn = findViewById(currentPosition);
                checkPlaying(btn);
            } else {
                playbtn.setChecked(true);
                isPlayingAll = false;
            }
        }

        /**
         * Nothing is done with the result; each step's work happens in onProgressUpdate.
         */
        @Override
        protected void onPostExecute(String result) {
        }
    }


}
