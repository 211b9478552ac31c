/*
 * Shows lesson 17 as twelve rows of three word buttons and plays each word's raw audio on tap. A
 * long press, or the play button, plays the words in sequence up to lw. Sequential play is a loop:
 * PlayAllWords waits briefly and plays currentPosition through checkPlaying and startPlaying. The
 * player's completion listener then advances currentPosition and posts the next PlayAllWords, with
 * isPlayingAll and currentPosition as the shared state that ends the loop. Separately, the lesson
 * video is tracked through ActMenu: checkVideo reads the stored download key, vStatus decides what
 * the video button does, and a DOWNLOAD_COMPLETE receiver updates the button when the download
 * ends.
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

public class Lesson17Activity extends BasePermissionsActivity implements View.OnLongClickListener, View.OnClickListener {
    /**
     * Id of the first word button and where the play button starts sequential play. A button id
     * doubles as its image and audio name through its digits after the third, so 117001 maps to
     * q001.
     */
    public int fw = 117001;
    /**
     * Last id sequential play reaches: onProgressUpdate ends the run once currentPosition exceeds
     * it, so button 117036, built by getAllButtons, is played only by a tap.
     */
    public int lw = 117035;
    BroadcastReceiver broadcastReceiver;
    CheckedTextView playbtn, isVoiceEnable;
    ScrollView lessonscrollView;
    ImageView vButton;
    private String resourcePrefix = "q";
    private MediaPlayer mediaPlayer;
    /**
     * True while sequential play runs; onClick ignores taps then, and the completion listener
     * advances to the next word only while it is set.
     */
    public Boolean isPlayingAll = false;
    /**
     * Id of the word sequential play is on, or goes to next.
     */
    public int currentPosition = 0;
    ActMenu act = new ActMenu();
    /**
     * Video button state: 1 not downloaded (a tap offers a download), 2 downloading (a tap offers
     * to cancel), 3 downloaded (a tap opens the player).
     */
    private int vStatus = 1;
    boolean isDownloading = false;

    /**
     * Sets the video button and vStatus from the download key ActMenu stores. Key 3, written by
     * onDestroy while a download ran, means the outcome must be asked of the download by its
     * stored reference; a download still in progress is taken over again by setting key 1 and
     * registering a new receiver. Key 1 means a download is running; with any other key the button
     * shows whether checkLesson finds the lesson's video.
     */
    private void checkVideo() {
        int downloadStatus = act.getKey(getBaseContext());
        if (downloadStatus == 3) {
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
                    ActMenu.setKey(getBaseContext(), 1);
                    registerDownloadReceiver();
                    isDownloading = true;
                    vButton.setBackgroundResource(R.drawable.baseline_close);
                    vStatus = 2;
                    break;
            }
        } else if (downloadStatus == 1) {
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
        // The player and the receiver are released here only while a download is in progress.
        // Back and the video button may have released the player already, and a second release
        // does nothing, where stop would throw.
        if (isDownloading) {
            ActMenu.setKey(getBaseContext(), 3);
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        }

    }

    /**
     * The DOWNLOAD_COMPLETE broadcast is sent for any finished download, so onReceive asks for
     * this lesson's status by its stored reference instead of reading the intent.
     */
    public void registerDownloadReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String status = act.checkDownloadingStatus(getBaseContext(), act.getRef(getBaseContext()));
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
        IntentFilter intentFilter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
        // The overload taking flags exists from API 26; the receiver is exported because the
        // broadcast comes from the system's download service, not from this app.
        if (Build.VERSION.SDK_INT >= 26) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    /**
     * One dialog serves both cases: its text follows isDownloading when shown, and the positive
     * button reads isDownloading again when tapped to choose between starting and cancelling. The
     * dialog is not cancelable, so it closes only through a button, and the negative one just
     * dismisses it.
     */
    public void promptDownload() {
        String title = "Download Video!";
        String message = "Do you want to Download Video for this Lesson?";
        String positiveAns = "DOWNLOAD";
        String negativeAns = "CANCEL";
        if (isDownloading) {
            title = "Cancel Downloading!";
            message = "Downloading is in process...\nDo you want to Cancel Downloading?";
            positiveAns = "YES";
            negativeAns = "NO";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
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
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        builder.setPositiveButton(positiveAns, positive);
        builder.setNegativeButton(negativeAns, negative);
        builder.show();
    }


    /**
     * The receiver is removed first, so nothing from this download changes the button after it has
     * been reset here to the download state.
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
     * Only a download that ActMenu reports as started updates the button and gets a receiver;
     * checkVideo then reads the new state back from ActMenu.
     */
    private void startDownload() {
        if (act.downloadVideoLesson(getApplicationContext())) {
            checkVideo();
            registerDownloadReceiver();
            isDownloading = true;
        }
    }

    /**
     * Fills layout rows line1 to line12 with three buttons each. num steps through 117003, 117006
     * and on to 117036, and each row adds its ids from high to low, so row 1 gets 117003, 117002,
     * 117001 in that order. Drawables, colors and the button layout are picked by name with the
     * language prefix from act.getLang.
     */
    public void getAllButtons() {
        int num = fw - 1;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        lp.leftMargin = 1;
        lp.rightMargin = 1;
        ImageView imageView = findViewById(R.id.lh1);
        imageView.setImageResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + resourcePrefix + "h1", "drawable", getPackageName()));
        imageView.setAdjustViewBounds(true);
        for (int i = 1; i <= 12; i++) {
            num = num + 3;
            int tagId = num;
            for (int j = 3; j > 0; j--) {
                LinearLayout linearLayout = findViewById(getResources().getIdentifier("line" + String.valueOf(i), "id", getPackageName()));
                linearLayout.setBackgroundColor(getResources().getColor(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lbg", "color", getPackageName())));
                ImageButton imageButton = (ImageButton) getLayoutInflater().inflate(getResources().getIdentifier(act.getLang(getApplicationContext()) + "_image_btn", "layout", getPackageName()), null);
                imageButton.setId(tagId);
                imageButton.setOnClickListener(this);
                imageButton.setOnLongClickListener(this);
                // substring(3) drops the leading 117, so id 117002 shows drawable q002.
                imageButton.setImageResource(getResources().getIdentifier(resourcePrefix + String.valueOf(tagId).substring(3), "drawable", getPackageName()));
                if (isTab(getApplicationContext())) {
                    imageButton.setPadding(0, 20, 0, 20);

                    // The same LayoutParams object is passed to every addView, so once set these
                    // margins apply to all buttons.
                    lp.setMargins(10, 10, 10, 10);

                }
                linearLayout.addView(imageButton, lp);
                tagId = tagId - 1;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson17);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Toolbar toolbar = new Toolbar("Madani Qaidah", this);
        toolbar.initializeView();
        mediaPlayer = new MediaPlayer();
        // vButton must be found before checkVideo runs, since checkVideo sets its background.
        vButton = findViewById(R.id.playbtnVideo);
        playbtn = findViewById(R.id.playbtn);
        lessonscrollView = findViewById(R.id.lessonscrollView);
        isVoiceEnable = findViewById(R.id.isVoiceEnable);
        getAllButtons();
        act.setCurrentLesson(17);
        checkVideo();
        // The mutekey setting stores whether voice is on; the row below flips the box and saves
        // the new value.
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
        // Back releases the player and then leaves through stop, which keeps the default back
        // behaviour and adds the exit animation.
        stopMedia();
    }

    /**
     * A long press starts sequential play at the pressed word. Returning true consumes the press,
     * so onClick does not also play that word. 117034 is never a start, matching play-all, which
     * skips it. Exceptions are only shown as a toast.
     */
    @Override
    public boolean onLongClick(View view) {
        try {
            if (!isPlayingAll) {
                currentPosition = view.getId();
                if (currentPosition != 117034) {
                    isPlayingAll = true;
                    playbtn.setChecked(false);
                    new PlayAllWords().execute();
                }
            }
            return true;
        } catch (Exception e) {

            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return true;
        }
    }

    public void stop() {
        super.onBackPressed();
        overridePendingTransition(R.anim.bfi, R.anim.bfo);
    }

    public void stopMedia() {
        try {
            // Errors from a player already released are swallowed so that stop still runs and the
            // screen is left.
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
        itemClick.OnClick("");
    }

    @Override
    void onPermissionDenied() {

    }

    /**
     * One step of sequential play. AsyncTask runs once per instance, so each word gets a new task;
     * the 200 ms sleep happens on a background thread, and the word is played from
     * onProgressUpdate on the main thread.
     */
    private class PlayAllWords extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                Thread.sleep(200);
                publishProgress();
                return "Completed";
            } catch (Exception e) {
                return "Error";
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Id 117034 is skipped: reaching it plays 117035 instead. Past lw the run ends and the
            // play button returns to its idle, checked state.
            if (currentPosition <= lw) {
                if (currentPosition == 117034) {
                    currentPosition = 117035;
                }
                ImageButton imageButton = findViewById(currentPosition);
                checkPlaying(imageButton);
            } else {
                playbtn.setChecked(true);
                isPlayingAll = false;
            }
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Handles three kinds of view: the play button row toggles sequential play, the video button
     * row acts on vStatus, and any other view is taken as a word button whose id names its raw
     * audio.
     */
    public void checkPlaying(View view) {
        int tagId = view.getId();
        if (tagId == (R.id.playbtnRel)) {
            if (!isVoiceEnable.isChecked()) {
                Toast.makeText(this, "Voice muted", Toast.LENGTH_SHORT).show();
            }
            // A checked playbtn means idle: startPlaying unchecks it while audio plays, and the
            // completion listener checks it again.
            if (playbtn.isChecked() == true) {
                isPlayingAll = true;
                currentPosition = fw;
                playbtn.setChecked(false);
                if (currentPosition != 117034) {
                    new PlayAllWords().execute();
                }
            } else {
                isPlayingAll = false;
                // Any value above lw makes a pending PlayAllWords end the run instead of playing
                // another word.
                currentPosition = 999999;
            }
        } else if (tagId == (R.id.playbtnVideoRel)) {
            switch (vStatus) {
                case 1:
                    // Without a connection the tap does nothing. Without the permission, the
                    // request's success callback starts the download directly, with no dialog.
                    if (act.checkInternetConnection(getBaseContext())) {
                        if (checkPermission(getApplicationContext())) {
                            promptDownload();
                        } else {
                            requestPermission(new ItemClick() {
                                @Override
                                public void OnClick(String Id) {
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
                    // The player is released before the video activity opens, since finish then
                    // closes this screen.
                    try {
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                            mediaPlayer.reset();
                            mediaPlayer.release();
                        }
                    } catch (Exception e) {

                    }
                    Intent intent = new Intent(this, VideoPlayerActivity.class);
                    intent.putExtra("lesson", "seventeen_lession");
                    startActivity(intent);
                    finish();
                    break;
            }


        } else {
            // Word 117005, for example, plays raw resource q005 from this package.
            String uri = "android.resource://" + getPackageName() + "/raw/" + resourcePrefix + String.valueOf(view.getId()).substring(3);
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
     * A tap while audio plays is ignored. Otherwise the old player is released and a new one is
     * made for the word. Muted voice still plays at zero volume, so sequential play keeps the same
     * timing and highlights. The pressed button stays highlighted until completion, and any
     * exception, including a failed create, is only logged.
     */
    public void startPlaying(Uri uri, int buttonId) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                Log.d("startPlayingdfg", "startPlaying: != null");
            } else {
                final ImageButton pressedButton = findViewById(buttonId);
                mediaPlayer.release();
                // create returns a new, prepared player that replaces the released one in the field.
                mediaPlayer = MediaPlayer.create(this, uri);
                if (isVoiceEnable.isChecked()) {
                    mediaPlayer.setVolume(10.0f, 10.0f);
                } else {
                    mediaPlayer.setVolume(0.0f, 0.0f);
                }
                playbtn.setChecked(false);
                mediaPlayer.start();
                Log.d("startPlayingdfg", "startPlaying: " + uri);
                pressedButton.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lwbtn_pressed", "drawable", getPackageName()));
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        pressedButton.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lwbtn", "drawable", getPackageName()));
                        mediaPlayer.reset();
                        // The completion callback runs on the main thread, so the 1.8 s pause
                        // between words is a posted delay rather than a wait here.
                        if (isPlayingAll) {
                            try {
                                currentPosition++;
                                // Scrolls the list down in 200 px steps as play reaches later
                                // rows; advancing to 117013, for example, scrolls to y 400, and
                                // other ids leave the scroll as it is.
                                if (currentPosition == 117007) {
                                    lessonscrollView.scrollTo(0, 200);
                                } else if (currentPosition == 117013) {
                                    lessonscrollView.scrollTo(0, 400);
                                } else if (currentPosition == 117018) {
                                    lessonscrollView.scrollTo(0, 600);
                                } else if (currentPosition == 117023) {
                                    lessonscrollView.scrollTo(0, 800);
                                } else if (currentPosition == 117029) {
                                    lessonscrollView.scrollTo(0, 1000);
                                } else if (currentPosition == 117035) {
                                    lessonscrollView.scrollTo(0, 1200);
                                }
                                lessonscrollView.postDelayed(() -> new PlayAllWords().execute(), 1800);
                            } catch (Exception e) {
                                playbtn.setChecked(true);
                                isPlayingAll = false;
                            }
                        } else {
                            // A single word has finished, so the play button shows idle again.
                            playbtn.setChecked(true);
                        }

                    }
                });
            }
        } catch (Exception e) {
            Log.d("startPlayingdfg", "startPlaying: " + e.getMessage());
        }

    }
}
