/*
 * Shows lesson 11 as a grid of 144 word buttons and plays each button's raw audio clip when it is
 * tapped. A long press, or the play control, plays the clips in sequence from a start button. The
 * same screen downloads the lesson video, cancels the download, or opens the video once it is on
 * the device. getAllButtons gives the buttons ids 111001 to 111144, and checkPlaying routes every
 * tap. During a sequence, the completion listener in startPlaying advances currentPosition,
 * scrolls the page and posts a PlayAllWords task, which calls checkPlaying for the next clip;
 * isPlayingAll, currentPosition and x carry this state from clip to clip. The video control keeps
 * vStatus, isDownloading and one download-complete receiver in step with the download state stored
 * through ActMenu.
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

public class Lesson11Activity extends BasePermissionsActivity implements View.OnLongClickListener, View.OnClickListener {
    /**
     * fw and lw are the first and last button ids; play-all ends once currentPosition passes lw.
     */
    public int fw = 111001, lw = 111144;
    /**
     * Prefix of the drawable and raw resource names: a button's name is this plus the last three
     * digits of its id, so 111006 gives "k006", and the prefix written twice gives the "kk" clips
     * of play-all.
     */
    private String resourcePrefix = "k";
    public Boolean isPlayingAll = false;
    ScrollView lessonscrollView;
    /**
     * Id of the button play-all is on; checkPlaying sets it to 999999 to stop, which is above lw,
     * so a PlayAllWords task already posted ends the run.
     */
    public int currentPosition = 0;

    ActMenu act = new ActMenu();
    private MediaPlayer mediaPlayer;
    private ImageButton playingButton;
    CheckedTextView playbtn, isVoiceEnable;
    ImageView vButton;
    /**
     * vStatus: 1 means no video, so offer a download; 2 means downloading, so offer to cancel; 3
     * means downloaded, so open the player. x counts the clips within each group of three to
     * decide when play-all inserts a "kk" clip.
     */
    private int vStatus = 1, x = 1;


    /**
     * Sets the video icon and vStatus from the ActMenu key and, for key 3, from the
     * DownloadManager status of the stored reference.
     */
    private void checkVideo() {
        int key = act.getKey(getBaseContext());
        switch (key) {
            // No receiver is registered here; startDownload registers it right after this call.
            case 1:
                vButton.setBackgroundResource(R.drawable.baseline_close);
                vStatus = 2;
                isDownloading = true;
                break;
            // Key 3 is what onDestroy stores when the activity closes during a download, so that
            // download's real status is looked up now.
            case 3:
                String status = act.checkDownloadingStatus(getBaseContext(), act.getRef(getBaseContext()));
                switch (status) {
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
                    // The download is still running, pending or paused: the key goes back to 1 and
                    // a receiver waits for the download to finish.
                    default:
                        ActMenu.setKey(getBaseContext(), 1);
                        registerDownloadReceiver();
                        isDownloading = true;
                        vButton.setBackgroundResource(R.drawable.baseline_close);
                        vStatus = 2;
                }
                break;
            // Any other key: the icon depends only on whether act.checkLesson finds the video.
            default:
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
        // Storing key 3 makes the next checkVideo query the download instead of assuming it is
        // still running; the receiver belongs to this activity, so it is unregistered here.
        if (isDownloading) {
            ActMenu.setKey(getBaseContext(), 3);
            if (broadcastReceiver != null) unregisterReceiver(broadcastReceiver);
        }
    }

    BroadcastReceiver broadcastReceiver;

    /**
     * Each call creates a new receiver and stores it in broadcastReceiver, which cancelDownload,
     * onDestroy and the receiver itself unregister.
     */
    public void registerDownloadReceiver() {
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Any finished download triggers this; it checks the stored reference, not the id
                // in the intent, and once it is over any status but SUCCESSFUL reverts to the
                // download icon.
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
                }
                // The download is over: the receiver goes, and a tap offers a new download.
                isDownloading = false;
                unregisterReceiver(broadcastReceiver);


            }
        };
        // Listens for DownloadManager's completion broadcast; on API 26 and up the form of
        // registerReceiver that takes a flag is used.
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(broadcastReceiver, intentFilter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    /**
     * True from a started or resumed download until the receiver sees it end or it is cancelled;
     * it picks the dialog's text and action and decides whether onDestroy stores key 3.
     */
    boolean isDownloading = false;

    /**
     * One dialog serves both directions: with no download it offers to start one, and during a
     * download it offers to cancel it; the positive button checks isDownloading again when
     * pressed.
     */
    public void promptDownload() {
        String title, msg, pbtn, nbtn;
        if (!isDownloading) {
            title = "Download Video!";
            msg = "Do you want to Download Video for this Lesson?";
            pbtn = "DOWNLOAD";
            nbtn = "CANCEL";
        } else {
            title = "Cancel Downloading!";
            msg = "Downloading is in process...\n" + "Do you want to Cancel Downloading?";
            pbtn = "YES";
            nbtn = "NO";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        // Not cancelable, so the dialog closes only through its two buttons, and the negative
        // button does nothing.
        builder.setCancelable(false);
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                if (!isDownloading) {
                    startDownload();
                } else {
                    cancelDownload();
                }
            }
        };
        DialogInterface.OnClickListener onClickListener2 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
            }
        };


        builder.setPositiveButton(pbtn, onClickListener);
        builder.setNegativeButton(nbtn, onClickListener2);
        builder.show();
    }

    /**
     * The receiver is unregistered first, so the completion broadcast of the cancelled download is
     * not handled; then the stored reference is cancelled and the icon goes back to download.
     */
    private void cancelDownload() {
        if (broadcastReceiver != null) unregisterReceiver(broadcastReceiver);
        long ref = act.getRef(getApplicationContext());
        act.cancelDownloading(getApplicationContext(), ref);
        vButton.setBackgroundResource(R.drawable.download_video);
        vStatus = 1;
        isDownloading = false;

    }

    /**
     * Only when act.downloadVideoLesson returns true are the icon refreshed, the receiver
     * registered and the state set to downloading; on false nothing changes.
     */
    private void startDownload() {
        boolean video = act.downloadVideoLesson(getApplicationContext());
        if (video) {
            checkVideo();
            registerDownloadReceiver();
            isDownloading = true;
        }
    }

    /**
     * Fills the layouts line1 to line26 with inflated image buttons: rows 1–14 hold 6 and rows
     * 15–26 hold 5, so 84 + 60 = 144 buttons with ids 111001 to 111144. Each row gets its highest
     * number first, so row 1 holds 111006 down to 111001.
     */
    public void getAllButtons() {
        // currentImageNo ends at each row's highest id: from 111000, row 1 reaches 111006 and row
        // 26 reaches 111144.
        int currentImageNo = fw - 1;
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.weight = 1.0f;
        param.leftMargin = 1;
        param.rightMargin = 1;
        ImageView lh1 = findViewById(R.id.lh1);
        // The two header images are named from the language code, the prefix and "h1" or "m1".
        int h1 = getResources().getIdentifier(act.getLang(getApplicationContext()) + resourcePrefix + "h1", "drawable", getPackageName());
        lh1.setImageResource(h1);
        lh1.setAdjustViewBounds(true);
        ImageView lm1 = findViewById(R.id.lm1);
        int m1 = getResources().getIdentifier(act.getLang(getApplicationContext()) + resourcePrefix + "m1", "drawable", getPackageName());
        lm1.setImageResource(m1);
        lm1.setAdjustViewBounds(true);
        for (int row = 1; row <= 26; row++) {
            int buttonsInLine = 0;
            if (row <= 14) {
                buttonsInLine = 6;
                currentImageNo += 6;
            } else {
                buttonsInLine = 5;
                currentImageNo += 5;
            }
            // Buttons are added right to left; the last three digits of an id name its image and sound
            int buttonId = currentImageNo;
            while (buttonsInLine > 0) {
                int linelayout = getResources().getIdentifier("line" + String.valueOf(row), "id", getPackageName());

                LinearLayout lineLayout = findViewById(linelayout);
                int colorId = getResources().getIdentifier(act.getLang(getApplicationContext()) + "lbg", "color", getPackageName());
                lineLayout.setBackgroundColor(getResources().getColor(colorId));
                int imagebutton_resource = getResources().getIdentifier(act.getLang(getApplicationContext()) + "_image_btn", "layout", getPackageName());
                final ImageButton button = (ImageButton) getLayoutInflater().inflate(imagebutton_resource, null);
                button.setId(buttonId);

                button.setOnClickListener(this);
                button.setOnLongClickListener(this);

                String lastThreeNums = String.valueOf(buttonId).substring(3);
                // For these two numbers the "en" language uses a drawable whose name starts with
                // "en"; every other button and language uses the plain name.
                if (lastThreeNums.equals("062") || lastThreeNums.equals("084")) {
                    if (act.getLang(getApplicationContext()).equals("en")) {
                        int imageId = getResources().getIdentifier("en" + resourcePrefix + String.valueOf(buttonId).substring(3), "drawable", getPackageName());
                        button.setImageResource(imageId);
                    } else {
                        int imageId = getResources().getIdentifier(resourcePrefix + String.valueOf(buttonId).substring(3), "drawable", getPackageName());
                        button.setImageResource(imageId);
                    }
                } else {
                    int imageId = getResources().getIdentifier(resourcePrefix + String.valueOf(buttonId).substring(3), "drawable", getPackageName());
                    button.setImageResource(imageId);
                }

                // param is one object shared by all buttons, so the tablet margins apply to every
                // button added from here on, each with weight 1 in its row.
                if (isTab(getApplicationContext())) {
                    button.setPadding(0, 20, 0, 20);
                    param.setMargins(10, 10, 10, 10);
                }
                lineLayout.addView(button, param);
                buttonId--;
                buttonsInLine--;

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson11);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Toolbar toolbar = new Toolbar("Madani Qaidah", Lesson11Activity.this);
        toolbar.initializeView();
        mediaPlayer = new MediaPlayer();
        vButton = findViewById(R.id.playbtnVideo);
        playbtn = findViewById(R.id.playbtn);
        lessonscrollView = findViewById(R.id.lessonscrollView);
        isVoiceEnable = findViewById(R.id.isVoiceEnable);
        // The buttons must exist before checkVideo and any playback run.
        getAllButtons();
        act.setCurrentLesson(11);
        checkVideo();
        // A checked box means voice on; the state is stored under "mutekey" with a default of
        // true, and a click on the row toggles it and saves it.
        isVoiceEnable.setChecked(act.getKey(getApplicationContext(), "mutekey", true));
        findViewById(R.id.isVoiceRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isVoiceEnable.setChecked(!isVoiceEnable.isChecked());
                act.setKey(getApplicationContext(), "mutekey", isVoiceEnable.isChecked());
            }
        });


    }


    @Override
    public void onBackPressed() {
        // Back releases the player and then leaves through stop, with the custom transition.
        stopMedia();
    }


    @Override
    public boolean onLongClick(View view) {
        try {
            if (!isPlayingAll) {
                currentPosition = view.getId();
                x = 1;
                isPlayingAll = true;
                playbtn.setChecked(false);
                new PlayAllWords().execute();
            }
            return true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();

        }
        return true;
    }

    @Override
    void onPermissionSuccess(ItemClick itemClick) {
        // Permission granted: runs the action given to requestPermission, such as startDownload
        // from the video control.
        itemClick.OnClick("");
    }

    @Override
    void onPermissionDenied() {
    }

    public void stop() {
        super.onBackPressed();
        overridePendingTransition(R.anim.bfi, R.anim.bfo);
    }

    /**
     * Exceptions from a player that is already released are ignored, so stop always runs and the
     * activity is left.
     */
    public void stopMedia() {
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

    /**
     * Handles three kinds of view: the play control, the video control, and word buttons, whose
     * handling depends on whether play-all is running.
     */
    public void checkPlaying(View view) {

        if (view.getId() == R.id.playbtnRel) {
            if (!isVoiceEnable.isChecked()) {
                Toast.makeText(this, "Voice muted", Toast.LENGTH_SHORT).show();
            }
            // A checked playbtn means idle, since startPlaying unchecks it and the completion
            // listener checks it again; checked starts play-all at fw, unchecked stops it.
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


        } else if (view.getId() == R.id.playbtnVideoRel) {

            switch (vStatus) {
                // With no internet connection nothing happens. Without permission, the request's
                // callback calls startDownload directly and skips the dialog.
                case 1:
                    boolean internetConnection = act.checkInternetConnection(getBaseContext());
                    if (internetConnection) {
                        if (checkPermission(getApplicationContext())) {
                            promptDownload();
                        } else {
                            requestPermission(new ItemClick() {
                                @Override
                                public void OnClick(String video) {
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
                    // The player is released before the video screen opens and this activity
                    // finishes.
                    try {
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                            mediaPlayer.reset();
                            mediaPlayer.release();
                        }
                    } catch (Exception e) {
                    }
                    Intent video = new Intent(Lesson11Activity.this, VideoPlayerActivity.class);
                    video.putExtra("lesson", "eleven_lession");
                    startActivity(video);
                    finish();
                    break;
            }

        } else if (isPlayingAll) {
            // Below 111086, x counts clips: when x is 1 to 3, the button's clip plays and the
            // button is highlighted; when x is 4, a "kk" clip plays with buttonId 0 and x resets.
            // From 111001 the order is k001, k002, k003, kk004, k004, k005, k006, kk007, k007.
            // From 111086 on only single clips play.
            if (this.currentPosition < 111086) {
                if (this.x < 4) {
                    this.x++;
                    this.playAudioViaPath("android.resource://" + getPackageName() + "/raw/" + this.resourcePrefix + String.valueOf(view.getId()).substring(3), view.getId());
                } else {
                    this.x = 1;
                    this.playAudioViaPath("android.resource://" + getPackageName() + "/raw/" + this.resourcePrefix + this.resourcePrefix + String.valueOf(view.getId()).substring(3), 0);
                }

            } else {
                this.playAudioViaPath("android.resource://" + getPackageName() + "/raw/" + this.resourcePrefix + String.valueOf(view.getId()).substring(3), view.getId());
            }
        } else {
            // A tap outside play-all plays only that button's own clip.
            this.playAudioViaPath("android.resource://" + getPackageName() + "/raw/" + this.resourcePrefix + String.valueOf(view.getId()).substring(3), view.getId());
        }

    }


    /**
     * buttonId 0 marks a clip with no button to highlight.
     */
    private void playAudioViaPath(String path, int buttonId) {
        Log.d("LESSON", "Play " + buttonId);
        this.startPlaying(Uri.parse(path), buttonId);
    }


    @Override
    public void onClick(View view) {
        // Word taps are ignored during play-all, so they cannot change the sequence.
        if (!isPlayingAll)
            this.checkPlaying(view);
    }


    /**
     * A new clip starts only when nothing is playing, so taps during a clip are dropped. Each clip
     * gets a newly created player after the previous one is released, and any exception is
     * swallowed.
     */
    public void startPlaying(Uri uri, final int buttonId) {
        try {
            if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(this, uri);
                // A muted clip still plays, at zero volume, so play-all keeps its timing and
                // highlighting.
                if (isVoiceEnable.isChecked()) {
                    mediaPlayer.setVolume(10, 10);
                } else {
                    mediaPlayer.setVolume(0, 0);
                }
                playbtn.setChecked(false);
                mediaPlayer.start();
                // A "kk" clip has buttonId 0 and highlights no button.
                if (buttonId != 0) {
                    playingButton = findViewById(buttonId);
                    playingButton.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lwbtn_pressed", "drawable", getPackageName()));
                }
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        if (buttonId != 0) {
                            // Restores the normal background of the button this clip highlighted;
                            // playingButton is shared, so it holds the button of the latest clip.
                            playingButton.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lwbtn", "drawable", getPackageName()));
                        }
                        mediaPlayer.reset();

                        if (isPlayingAll) {
                            try {
                                // Only button clips advance the position; after a kk clip (buttonId 0)
                                // the same position comes again.
                                if (buttonId != 0) {
                                    currentPosition++;
                                }
                                // The next step is posted 1800 ms on, and PlayAllWords adds its own
                                // 200 ms before the next clip.
                                scrollPage();
                                lessonscrollView.postDelayed(() -> new PlayAllWords().execute(), 1800);
                            } catch (Exception e) {
                                // If scheduling the next step fails, play-all stops and the play
                                // control returns to idle.
                                x = 1;
                                playbtn.setChecked(true);
                                isPlayingAll = false;
                            }

                        } else {
                            // Outside play-all, the play control returns to idle after each clip.
                            playbtn.setChecked(true);
                        }

                    }
                });
            }
        } catch (Exception e) {

        }
    }


    /**
     * Waits 200 ms off the UI thread, then publishProgress runs onProgressUpdate on the UI thread
     * to play the clip at currentPosition. Each finished clip starts a new task, so one task runs
     * per step.
     */
    private class PlayAllWords extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            try {
                Thread.sleep(200);  //1000 milliseconds is one second.

                publishProgress();

                return "Completed";
            } catch (Exception e) {
                return "Error";
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // x is forced to 3 on numbers divisible by 3, so the step after such a button has x at
            // 4 and plays the "kk" clip wherever play-all started. A long press on 111002 plays
            // k002, k003, kk004.
            if (Integer.parseInt(String.valueOf(currentPosition).substring(3)) % 3 == 0) {
                x = 3;
            }
            // Past lw, as at 111145 after the last clip, play-all ends and the play control shows
            // idle again.
            if (currentPosition <= lw) {
                ImageButton btn = findViewById(currentPosition);
                checkPlaying(btn);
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
     * Called after currentPosition advances: at the listed positions it scrolls to a fixed
     * absolute y in steps of 200, and any other position leaves the scroll unchanged. For example,
     * finishing 111006 moves the position to 111007 and scrolls to y 200.
     */
    private void scrollPage() {

        if (currentPosition == 111007) {
            lessonscrollView.scrollTo(0, 200);
        } else if (currentPosition == 111014) {
            lessonscrollView.scrollTo(0, 400);
        } else if (currentPosition == 111021) {
            lessonscrollView.scrollTo(0, 600);
        } else if (currentPosition == 111028) {
            lessonscrollView.scrollTo(0, 800);
        } else if (currentPosition == 111035) {
            lessonscrollView.scrollTo(0, 1000);
        } else if (currentPosition == 111042) {
            lessonscrollView.scrollTo(0, 1200);
        } else if (currentPosition == 111049) {
            lessonscrollView.scrollTo(0, 1400);
        } else if (currentPosition == 111056) {
            lessonscrollView.scrollTo(0, 1600);
        } else if (currentPosition == 111063) {
            lessonscrollView.scrollTo(0, 1800);
        } else if (currentPosition == 111072) {
            lessonscrollView.scrollTo(0, 2000);
        }
        else if (currentPosition == 111063) {
            lessonscrollView.scrollTo(0, 1800);
        } else if (currentPosition == 111072) {
            lessonscrollView.scrollTo(0, 2000);
        } else if (currentPosition == 111080) {
            lessonscrollView.scrollTo(0, 2200);
        } else if (currentPosition == 111088) {
            lessonscrollView.scrollTo(0, 2400);
        } else if (currentPosition == 111096) {
            lessonscrollView.scrollTo(0, 2600);
        } else if (currentPosition == 111102) {
            lessonscrollView.scrollTo(0, 2800);
        }
        else if (currentPosition == 111109) {
            lessonscrollView.scrollTo(0, 3000);
        } else if (currentPosition == 111116) {
            lessonscrollView.scrollTo(0, 3200);
        } else if (currentPosition == 111123) {
            lessonscrollView.scrollTo(0, 3400);
        } else if (currentPosition == 111130) {
            lessonscrollView.scrollTo(0, 3600);
        }
        else if (currentPosition == 111137) {
            lessonscrollView.scrollTo(0, 3800);
        }
        else if (currentPosition == 111144) {
            lessonscrollView.scrollTo(0, 4000);
        }
        else if (currentPosition == 111151) {
            lessonscrollView.scrollTo(0, 1400);
        }
        else if (currentPosition == 111158) {
            lessonscrollView.scrollTo(0, 1600);
        }
        else if (currentPosition == 111165) {
            lessonscrollView.scrollTo(0, 1800);
        }
        else if (currentPosition == 111172) {
            lessonscrollView.scrollTo(0, 2000);
        }
        else if (currentPosition == 111179) {
            lessonscrollView.scrollTo(0, 2200);
        }
        else if (currentPosition == 111186) {
            lessonscrollView.scrollTo(0, 2400);
        }
        else if (currentPosition == 111193) {
            lessonscrollView.scrollTo(0, 2600);
        }
        else if (currentPosition == 111200) {
            lessonscrollView.scrollTo(0, 2800);
        }
        else if (currentPosition == 111207) {
            lessonscrollView.scrollTo(0, 3200);
        }
        else if (currentPosition == 111214) {
            lessonscrollView.scrollTo(0, 3400);
        }
    }

}
