/*
 * Shows a lesson as a grid of word buttons, plays each word's audio on tap, and manages download
 * and playback of the lesson video. onCreate builds the grid through getAllButtons, and onResume
 * creates the MediaPlayer and sets the video button through checkVideo. A tap on a word goes
 * through onClick to checkPlaying and then startPlaying. A long press or the play control starts a
 * play-all chain, in which PlayAllWords and the player's completion listener pass currentPosition
 * from word to word. Video state is shared by vStatus, isDownloading and a key stored through act,
 * which onDestroy sets to 3 so that a later checkVideo re-reads the download status.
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

/**
 * Acts as the click and long-click listener for every word button it inflates, and relies on the
 * base class for checkPermission, requestPermission and the onPermissionSuccess callback.
 */
public class Lesson01Activity extends BasePermissionsActivity implements View.OnLongClickListener, View.OnClickListener {
    // Video button states
    private static final int STATUS_NOT_DOWNLOADED = 1;
    private static final int STATUS_DOWNLOADING = 2;
    private static final int STATUS_DOWNLOADED = 3;

    /**
     * Ids of the first and last word buttons. getAllButtons creates exactly the 29 ids between
     * them, and play-all ends once currentPosition passes lw.
     */
    public int fw = 101001;
    public int lw = 101029;
    /**
     * Prefix of this lesson's drawable and raw resource names; with the last three digits of a
     * button id, 101001 gives a001.
     */
    private String resourcePrefix = "a";
    /**
     * True while play-all runs; word taps are ignored then, and a long press cannot start a second
     * chain.
     */
    public Boolean isPlayingAll = false;
    /**
     * Id of the word the play-all chain is on; the completion listener in startPlaying advances
     * it.
     */
    public int currentPosition = 0;

    CheckedTextView isVoiceEnable;
    /**
     * Source of the stored values and download helpers used throughout: the download key and
     * reference, the mute flag and the getLang prefix.
     */
    ActMenu act = new ActMenu();
    ImageView vButton;
    /**
     * Decides what a tap on the video control does in checkPlaying, so it must stay in step with
     * vButton's drawable.
     */
    private int vStatus = STATUS_NOT_DOWNLOADED;
    ScrollView lessonscrollView;
    CheckedTextView playbtn;
    /**
     * True from a started or resumed download until it completes or is cancelled; promptDownload
     * and onDestroy branch on it.
     */
    boolean isDownloading = false;

    /**
     * Set by registerDownloadReceiver, then unregistered on completion, cancel or destroy.
     */
    BroadcastReceiver broadcastReceiver;

    /**
     * Sets vButton and vStatus from the stored download key. Key 3 makes it ask for the stored
     * reference's status, and key 1 means a download is in progress. Any other key leaves the
     * choice between downloaded and not downloaded to act.checkLesson.
     */
    private void checkVideo() {
        int downloadKey = act.getKey(getBaseContext());
        if (downloadKey == 3) {
            String status = act.checkDownloadingStatus(this.getBaseContext(), act.getRef(getBaseContext()));
            switch (status) {
                case "SUCCESSFUL":
                    vButton.setBackgroundResource(R.drawable.video_downloaded);
                    vStatus = STATUS_DOWNLOADED;
                    break;
                case "FAILED":
                    vButton.setBackgroundResource(R.drawable.download_video);
                    vStatus = STATUS_NOT_DOWNLOADED;
                    break;
                case "ERROR":
                    vButton.setBackgroundResource(R.drawable.download_video);
                    vStatus = STATUS_NOT_DOWNLOADED;
                    break;
                // Any other status, such as still running, resumes tracking: the key goes back to
                // 1 and a new receiver waits for completion.
                default:
                    act.setKey(getBaseContext(), 1);
                    registerDownloadReceiver();
                    vButton.setBackground(getDrawable(R.drawable.baseline_close));
                    vStatus = STATUS_DOWNLOADING;
                    isDownloading = true;
                    break;
            }
        } else if (downloadKey == 1) {
            vButton.setBackground(getDrawable(R.drawable.baseline_close));
            vStatus = STATUS_DOWNLOADING;
            isDownloading = true;
        } else if (!act.checkLesson(getApplicationContext())) {
            vButton.setBackgroundResource(R.drawable.download_video);
            vStatus = STATUS_NOT_DOWNLOADED;
        } else {
            vButton.setBackgroundResource(R.drawable.video_downloaded);
            vStatus = STATUS_DOWNLOADED;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the screen is left mid-download, the key becomes 3 so that the next checkVideo
        // queries the real status instead of assuming it is still running. The receiver belongs to
        // this activity and is removed with it.
        if (isDownloading) {
            act.setKey(this.getBaseContext(), 3);
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        }
    }

    /**
     * Listens for download-complete broadcasts so the video button changes once this lesson's
     * download ends.
     */
    public void registerDownloadReceiver() {

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                // This fires for any completed system download, so the status is read for the
                // stored reference. Once it is over, anything other than SUCCESSFUL returns
                // the button to the download state.
                String status = act.checkDownloadingStatus(Lesson01Activity.this.getBaseContext(), act.getRef(getBaseContext()));
                switch (status) {
                    case "RUNNING":
                    case "PENDING":
                    case "PAUSED":
                        // Another download finished; this lesson's is still going.
                        return;
                    case "SUCCESSFUL":
                        vButton.setBackgroundResource(R.drawable.video_downloaded);
                        vStatus = STATUS_DOWNLOADED;
                        break;
                    default:
                        vButton.setBackgroundResource(R.drawable.download_video);
                        vStatus = STATUS_NOT_DOWNLOADED;
                        break;
                }
                // The download is over: the receiver goes, and a tap offers a new download.
                isDownloading = false;
                unregisterReceiver(broadcastReceiver);
            }
        };
        IntentFilter mIntentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The overload that takes a flags argument exists from API 26; the broadcast comes from
        // the system download manager, so the receiver is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(broadcastReceiver, mIntentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, mIntentFilter);
        }
    }

    /**
     * Asks whether to start a download or, while one runs, whether to cancel it. The dialog can't
     * be dismissed by back or an outside tap, only by its buttons.
     */
    public void promptDownload() {
        String title;
        String message;
        String positiveText;
        String negativeText;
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

        AlertDialog.Builder builder = new AlertDialog.Builder(Lesson01Activity.this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);

        DialogInterface.OnClickListener positiveButton = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // isDownloading is read again at click time, so the action matches the state when
                // the button is pressed.
                if (!isDownloading) {
                    startDownload();
                } else {
                    cancelDownload();
                }
            }
        };

        // Dismisses the dialog and changes nothing.
        DialogInterface.OnClickListener negativeButton = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        builder.setPositiveButton(positiveText, positiveButton);
        builder.setNegativeButton(negativeText, negativeButton);
        builder.show();
    }

    /**
     * Removes the receiver first so no completion broadcast for the cancelled download reaches
     * this screen, then cancels by the stored reference and shows the download button again.
     */
    private void cancelDownload() {
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
        act.cancelDownloading(this.getApplicationContext(), act.getRef(getApplicationContext()));
        vButton.setBackgroundResource(R.drawable.download_video);
        vStatus = STATUS_NOT_DOWNLOADED;
        isDownloading = false;
    }

    /**
     * Only when act.downloadVideoLesson reports success does the button leave the download state
     * and a receiver get registered.
     */
    private void startDownload() {
        if (act.downloadVideoLesson(getApplicationContext())) {
            checkVideo();
            registerDownloadReceiver();
            isDownloading = true;
        }
    }

    /**
     * Fills rows line1 to line6 with word buttons: five in each of rows one to five and four in
     * row six. Each row is added from its highest id down. Row 1 gets 101005 down to 101001, and
     * row 6 gets 101029, which is lw, down to 101026.
     */
    public void getAllButtons() {

        int lineNum = 0;
        int index = fw - 1;
        int rows = 6;
        int imgIndex = 0;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        lp.leftMargin = 1;
        lp.rightMargin = 1;

        ImageView imgHeader = findViewById(R.id.lh1);
        // Names of the header, the row colour and the button layout all start with the value from
        // act.getLang, so each of them follows that setting.
        imgHeader.setImageResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + resourcePrefix + "h1", "drawable",
                getPackageName()));
        imgHeader.setAdjustViewBounds(true);

        for (int r = 1; r <= rows; r++) {
            if (r == 6) {
                lineNum = 4;
            } else {
                lineNum = 5;
            }
            // Buttons of a row are added from the highest id down
            index += lineNum;
            imgIndex = index;
            for (int i = lineNum; i > 0; i--) {
                LinearLayout linearLayout = findViewById(getResources().getIdentifier("line" + String.valueOf(r),
                        "id", getPackageName()));
                linearLayout.setBackgroundColor(getResources().getColor(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lbg", "color", getPackageName())));

                ImageButton imgBtn = (ImageButton) getLayoutInflater().inflate(getResources().getIdentifier(
                        act.getLang(getApplicationContext()) + "_image_btn", "layout", getPackageName()), null);
                imgBtn.setId(imgIndex);
                imgBtn.setOnClickListener(this);
                imgBtn.setOnLongClickListener(this);

                String imgSource = String.valueOf(imgIndex);
                // The drawable name is the prefix plus the id's last three digits, so 101012 gives
                // a012.
                imgBtn.setImageResource(getResources().getIdentifier(resourcePrefix + imgSource.substring(3),
                        "drawable", getPackageName()));

                LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // On tablets the padding grows and the shared lp margins change, which affects
                // this button and every later one added with lp.
                if (isTab(getApplicationContext())) {
                    imgBtn.setPadding(0, 20, 0, 20);
                    lp.setMargins(10, 10, 10, 10);
                }

                imgBtn.setLayoutParams(btnLp);
                // The button is added with the shared lp, whose weight of 1 gives each button an
                // equal share of the row's spare width.
                linearLayout.addView(imgBtn, lp);
                imgIndex--;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson01);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        isVoiceEnable = findViewById(R.id.isVoiceEnable);
        vButton = findViewById(R.id.playbtnVideo);

        Toolbar t = new Toolbar("Madani Qaidah", this);
        t.initializeView();

        lessonscrollView = findViewById(R.id.lessonscrollView);
        playbtn = findViewById(R.id.playbtn);
        getAllButtons();
        // The mute box starts from the stored mutekey value, true when unset. Checked means voice
        // on, since startPlaying sets the volume from it.
        isVoiceEnable.setChecked(act.getKey(getApplicationContext(), "mutekey", true));

        // Tapping the row flips the box and saves the new state under the same key.
        findViewById(R.id.isVoiceRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isVoiceEnable.setChecked(!isVoiceEnable.isChecked());
                act.setKey(getApplicationContext(), "mutekey", isVoiceEnable.isChecked());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // startPlaying releases mp before creating the next player, so a player must exist before
        // any word is tapped.
        mp = new MediaPlayer();
        // Marks lesson 1 as current on each resume. The play control starts checked, which means
        // idle and ready to play all.
        act.setCurrentLesson(1);
        playbtn.setChecked(true);

        checkVideo();
    }

    @Override
    public void onBackPressed() {
        // Back releases the player before leaving, so no word keeps sounding after the screen
        // closes.
        stopMedia();
    }

    /**
     * A long press starts play-all from the pressed word rather than from fw. Returning true
     * consumes the press, so no click follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        try {
            if (isPlayingAll == false) {
                currentPosition = v.getId();
                isPlayingAll = true;
                playbtn.setChecked(false);
                new PlayAllWords().execute();
            }
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return true;
    }


    /**
     * Leaves through the normal back handling and plays the bfi/bfo transition.
     */
    public void stop() {
        super.onBackPressed();
        overridePendingTransition(R.anim.bfi, R.anim.bfo);
    }

    /**
     * Stops and releases the player, ignoring errors from one in a bad state, then leaves the
     * screen.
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

    @Override
    void onPermissionSuccess(ItemClick itemClick) {
        itemClick.OnClick("");
    }


    /**
     * One step of play-all: it sleeps 200 ms off the main thread, then publishProgress plays
     * currentPosition on the main thread. The completion listener in startPlaying starts the next
     * step, so steps never overlap.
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

            // Past lw the chain ends, the play control returns to its idle checked state, and word
            // taps work again. For example, after 101029 completes, currentPosition becomes 101030
            // and this else branch runs.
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

    private MediaPlayer mp;

    /**
     * Dispatches on the view's id: the play-all control, the video control, or any other view
     * treated as a word whose id names its audio.
     */
    public void checkPlaying(View v) {
        int id = v.getId();
        if (id == R.id.playbtnRel) {
            if (!isVoiceEnable.isChecked()) {
                Toast.makeText(this, "Voice muted", Toast.LENGTH_SHORT).show();
            }
            // Checked means idle, so a tap starts play-all from fw and unchecks the control.
            // Unchecked sets isPlayingAll to false, and the chain ends after the current word
            // because the completion listener then schedules nothing.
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
                case STATUS_NOT_DOWNLOADED:
                    // Without a connection the tap does nothing here. If permission is missing,
                    // the request's callback starts the download directly and skips the prompt.
                    if (act.checkInternetConnection(this.getBaseContext())) {
                        if (checkPermission(this.getApplicationContext())) {
                            promptDownload();
                        } else {
                            requestPermission(new ItemClick() {
                                @Override
                                public void OnClick(String status) {
                                    startDownload();
                                }
                            });
                        }
                    }
                    break;
                case STATUS_DOWNLOADING:
                    promptDownload();
                    break;
                // The player is released before switching to VideoPlayerActivity, and this screen
                // is finished rather than kept in the back stack.
                case STATUS_DOWNLOADED:
                    try {
                        if (mp != null) {
                            if (mp.isPlaying()) mp.stop();
                            mp.reset();
                            mp.release();
                        }
                    } catch (Exception ex) {

                    }
                    Intent i = new Intent(Lesson01Activity.this, VideoPlayerActivity.class);
                    i.putExtra("lesson", "first_lession");
                    startActivity(i);
                    finish();
                    break;
            }
        } else {
            startPlaying(Uri.parse("android.resource://" + getPackageName() + "/raw/" + resourcePrefix + String.valueOf(v.getId()).substring(3)), v.getId());
        }
    }

    @Override
    public void onClick(View v) {
        if (isPlayingAll == false) {
            checkPlaying(v);
        }
    }

    /**
     * Plays one word and shows its button as pressed until completion. A tap while a word is
     * sounding is dropped, so clips never overlap.
     */
    public void startPlaying(Uri uri, final int buttonId) {
        try {
            if (mp != null && mp.isPlaying()) {
                return;
            }

            final ImageButton ib = findViewById(buttonId);
            // The previous player is released before a new one is created from the URI; the player
            // made in onResume covers the first tap.
            mp.release();
            mp = MediaPlayer.create(this, uri);
            // Muting sets the volume to zero instead of skipping playback, so play-all keeps its
            // pacing while silent.
            if (isVoiceEnable.isChecked()) {
                mp.setVolume(10, 10);
            } else {
                mp.setVolume(0, 0);
            }
            playbtn.setChecked(false);
            mp.start();
            ib.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lwbtn_pressed", "drawable", getPackageName()));

            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    ib.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lwbtn", "drawable", getPackageName()));

                    // Resets the finished player; the next startPlaying releases it.
                    mp.reset();
                    if (isPlayingAll == true) {
                        try {
                            currentPosition++;
                            // The next word is posted 1800 ms on, so the screen stays free; with the
                            // 200 ms in PlayAllWords that leaves about 2000 ms between words.
                            // Scrolls the lesson down in 200-pixel steps as playback reaches these
                            // word ids.
                            if (currentPosition == 101006) {
                                lessonscrollView.scrollTo(0, 200);
                            } else if (currentPosition == 101012) {
                                lessonscrollView.scrollTo(0, 400);
                            } else if (currentPosition == 101018) {
                                lessonscrollView.scrollTo(0, 600);
                            } else if (currentPosition == 101022) {
                                lessonscrollView.scrollTo(0, 800);
                            } else if (currentPosition == 101028) {
                                lessonscrollView.scrollTo(0, 1000);
                            } else if (currentPosition == 101032) {
                                lessonscrollView.scrollTo(0, 1200);
                            }
                            lessonscrollView.postDelayed(() -> new PlayAllWords().execute(), 1800);
                        } catch (Exception ex) {
                            // If scheduling the next step fails, play-all ends and the play
                            // control returns to idle.
                            playbtn.setChecked(true);
                            isPlayingAll = false;
                        }
                    } else {
                        // A single word has ended, so the play control returns to idle.
                        playbtn.setChecked(true);
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    @Override
    void onPermissionDenied() {

    }
}
