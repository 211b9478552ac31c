/*
 * Shows lesson 10 as a grid of word buttons that each play their own audio clip, can play every
 * word in order, and manages a downloadable video for the lesson. getAllButtons builds the grid
 * with view ids fw to lw, and checkPlaying routes each tap: a word id goes to startPlaying, the
 * play-all row starts or stops the chain, and the video row acts on vStatus. Play-all cycles
 * through PlayAllWords, checkPlaying and the player's completion listener, sharing currentPosition
 * and isPlayingAll. Video state lives in vStatus, isDownloading and a key stored through ActMenu,
 * set by checkVideo, the download receiver, cancelDownload and onDestroy.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.telnero.madaniqaida.pro.interaface.ItemClick;

public class Lesson10Activity extends BasePermissionsActivity implements View.OnLongClickListener, View.OnClickListener {

    /**
     * View id of the first word button; the grid runs from here to lw, 95 buttons in all (15 rows
     * of six, one row of five).
     */
    public int fw = 110001;
    /**
     * Id of the last word; play-all ends once currentPosition passes it.
     */
    public int lw = 110095;
    /**
     * Prefix of each word's drawable and raw audio name, followed by the last three digits of its
     * id, so id 110006 maps to "j006".
     */
    private String resourcePrefix = "j";
    /**
     * True while play-all runs; taps and long presses on words are ignored then.
     */
    public Boolean isPlayingAll = false;
    /**
     * Id of the word play-all plays next; 999999 lies past lw, so setting it makes the chain stop
     * at its next step.
     */
    public int currentPosition = 0;
    ActMenu act = new ActMenu();
    BroadcastReceiver broadcastReceiver;
    CheckedTextView isVoiceEnable;
    ImageView vButton;
    /**
     * Video button state read by checkPlaying: 1 not downloaded, 2 downloading, 3 downloaded.
     */
    private int vStatus = 1;
    private MediaPlayer mp;
    CheckedTextView playbtn;
    ScrollView lessonscrollView;
    /**
     * True while this lesson's download is under way; it picks the dialog text in promptDownload
     * and makes onDestroy store key 3 and unregister the receiver.
     */
    boolean isDownloading = false;

    /**
     * Sets the video button and vStatus from the stored key. Key 3 is what onDestroy leaves when a
     * download was still running, so the DownloadManager status is checked again, and a download
     * still going gets key 1 and a fresh receiver. Key 1 means downloading. Any other key falls
     * back to checkLesson to tell downloaded from not downloaded.
     */
    private void checkVideo() {
        int key = act.getKey(getBaseContext());
        if (key == 3) {
            String checkDownloadingStatus = act.checkDownloadingStatus(getBaseContext(), act.getRef(getBaseContext()));
            switch (checkDownloadingStatus) {
                case "SUCCESSFUL":
                    vButton.setBackgroundResource(R.drawable.video_downloaded);
                    vStatus = 3;
                    return;
                case "FAILED":
                case "ERROR":
                    vButton.setBackgroundResource(R.drawable.download_video);
                    vStatus = 1;
                    return;
                default:
                    ActMenu.setKey(getBaseContext(), 1);
                    registerDownloadReceiver();
                    isDownloading = true;
                    vButton.setBackgroundResource(R.drawable.baseline_close);
                    vStatus = 2;
                    return;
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

    protected void onDestroy() {
        super.onDestroy();
        // cancelDownload sets isDownloading to false, so a receiver it already unregistered is not
        // unregistered a second time here.
        if (isDownloading) {
            ActMenu.setKey(getBaseContext(), 3);
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        }
    }

    /**
     * Each call replaces the receiver held in the field. Once the download is over, any result
     * other than SUCCESSFUL puts the button back to "download".
     */
    public void registerDownloadReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String checkDownloadingStatus = act.checkDownloadingStatus(getBaseContext(), act.getRef(getBaseContext()));
                switch (checkDownloadingStatus) {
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
        // DOWNLOAD_COMPLETE arrives for any finished download, which is why onReceive checks this
        // lesson's own status before acting.
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From Android O up, the receiver is registered with the exported flag so the broadcast
        // from the system download service reaches it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    /**
     * One non-cancelable dialog serves both actions: with no download running it offers to start
     * one, otherwise to cancel it. isDownloading is read again when the positive button is tapped,
     * so the action follows the state at that moment. The negative button only closes the dialog.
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
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                if (!isDownloading) {
                    startDownload();
                } else {
                    cancelDownload();
                }
            }
        });
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.show();
    }

    /**
     * Unregisters the receiver, asks ActMenu to cancel the download under its stored reference,
     * and returns the button to the not-downloaded state.
     */
    private void cancelDownload() {
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        act.cancelDownloading(getApplicationContext(), act.getRef(getApplicationContext()));
        vButton.setBackgroundResource(R.drawable.download_video);
        vStatus = 1;
        isDownloading = false;
    }

    /**
     * Only when ActMenu reports that the download started does the button refresh from stored
     * state and a receiver get registered to catch the completion.
     */
    private void startDownload() {
        Context applicationContext = getApplicationContext();
        if (act.downloadVideoLesson(applicationContext)) {
            checkVideo();
            registerDownloadReceiver();
            isDownloading = true;
        }
    }

    /**
     * Fills rows line1 to line16 with word buttons inflated from a layout chosen by language. Each
     * row's highest id is added first and the ids fall by one, so row 1 holds 110006 down to
     * 110001 and row 16 holds 110095 down to 110091. One LayoutParams object is shared by every
     * button, so when isTab is true the 10-pixel margins replace the 1-pixel ones for all of them.
     */
    public void getAllButtons() {
        LinearLayout linearLayout;
        // Starts one below fw so that adding a row's count gives that row's highest id.
        int lastId = fw - 1;
        int row = 1;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        layoutParams.leftMargin = 1;
        layoutParams.rightMargin = 1;
        ((ImageView) findViewById(R.id.lh1)).setImageResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + resourcePrefix + "h1", "drawable", getPackageName()));
        ((ImageView) findViewById(R.id.lh1)).setAdjustViewBounds(true);
        while (row <= 16) {
            // the last row holds five words, every other row six
            int buttonsLeft = 5;
            if (row == 16) {
                lastId += 5;
            } else {
                lastId += 6;
                buttonsLeft = 6;
            }
            int buttonId = lastId;
            while (buttonsLeft > 0) {
                buttonsLeft--;
                linearLayout = findViewById(getResources().getIdentifier("line" + String.valueOf(row), "id", getPackageName()));
                linearLayout.setBackgroundColor(getResources().getColor(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lbg", "color", getPackageName())));
                ImageButton imageButton = (ImageButton) getLayoutInflater().inflate(getResources().getIdentifier(act.getLang(getApplicationContext()) + "_image_btn", "layout", getPackageName()), null);
                imageButton.setId(buttonId);
                imageButton.setOnClickListener(this);
                imageButton.setOnLongClickListener(this);
                // "110006".substring(3) gives "006", so the image is drawable j006; the same
                // suffix names the audio clip in checkPlaying.
                imageButton.setImageResource(getResources().getIdentifier(resourcePrefix + String.valueOf(buttonId).substring(3), "drawable", getPackageName()));
                if (isTab(getApplicationContext())) {
                    imageButton.setPadding(0, 20, 0, 20);
                    layoutParams.setMargins(10, 10, 10, 10);
                }
                linearLayout.addView(imageButton, layoutParams);
                buttonId--;
            }
            row++;
        }
    }

    /**
     * Views are looked up before getAllButtons and checkVideo, which both use them. The voice
     * toggle starts from the stored "mutekey" value, default true, and each tap on its row flips
     * it and stores the new value.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson10);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        new Toolbar("Madani Qaidah", this).initializeView();
        mp = new MediaPlayer();

        vButton = findViewById(R.id.playbtnVideo);
        playbtn = findViewById(R.id.playbtn);
        lessonscrollView = findViewById(R.id.lessonscrollView);
        isVoiceEnable = findViewById(R.id.isVoiceEnable);
        getAllButtons();
        act.setCurrentLesson(10);
        checkVideo();
        boolean key = act.getKey(getApplicationContext(), "mutekey", true);
        isVoiceEnable.setChecked(key);
        findViewById(R.id.isVoiceRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isVoiceEnable.setChecked(!isVoiceEnable.isChecked());
                act.setKey(getApplicationContext(), "mutekey", isVoiceEnable.isChecked());
            }
        });
    }

    /**
     * Back always goes through stopMedia, which releases the player before leaving.
     */
    @Override
    public void onBackPressed() {
        stopMedia();
    }

    /**
     * Starts play-all from the long-pressed word instead of the first one. Returning true consumes
     * the long press, so no click follows it, even when play-all is already running.
     */
    public boolean onLongClick(View view) {
        try {
            if (!isPlayingAll.booleanValue()) {
                currentPosition = view.getId();
                isPlayingAll = true;
                playbtn.setChecked(false);
                new PlayAllWords().execute();
            }
            return true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return true;
        }
    }

    /**
     * Leaves through the base back handling, then runs the bfi/bfo transition.
     */
    public void stop() {
        super.onBackPressed();
        overridePendingTransition(R.anim.bfi, R.anim.bfo);
    }

    /**
     * Stops and releases the player if one exists, ignoring any error, and then leaves the screen.
     */
    public void stopMedia() {
        try {
            if (mp != null) {
                if (mp.isPlaying()) mp.stop();
                mp.reset();
                mp.release();
            }
        } catch (Exception e) {
        }
        stop();
    }

    /**
     * Runs the callback handed in, with an empty response.
     */
    void onPermissionSuccess(ItemClick itemClick) {
        itemClick.OnClick("");
    }

    void onPermissionDenied() {

    }

    /**
     * Routes each tap by view id. The play-all row starts from fw when playbtn is checked, which
     * marks the idle state, or stops by pushing currentPosition past lw. The video row acts on
     * vStatus: 1 needs internet and then either prompts or, if permission must be asked, starts
     * the download straight from the permission callback; 2 offers to cancel; 3 releases the
     * player and opens VideoPlayerActivity. Any other id is a word button, played from its raw
     * clip.
     */
    public void checkPlaying(View view) {
        int id = view.getId();
        if (id == R.id.playbtnRel) {
            if (!isVoiceEnable.isChecked()) {
                Toast.makeText(this, "Voice muted", Toast.LENGTH_SHORT).show();
            }
            if (playbtn.isChecked()) {
                isPlayingAll = true;
                currentPosition = fw;
                playbtn.setChecked(false);
                new PlayAllWords().execute();
            } else {
                isPlayingAll = false;
                currentPosition = 999999;
            }
        } else if (id == R.id.playbtnVideoRel) {
            int status = vStatus;
            if (status != 1) {
                if (status != 2) {
                    if (status == 3) {
                        try {
                            if (mp != null) {
                                if (mp.isPlaying()) mp.stop();
                                mp.reset();
                                mp.release();
                            }
                        } catch (Exception ignored) {
                        }
                        Intent intent = new Intent(this, VideoPlayerActivity.class);
                        intent.putExtra("lesson", "ten_lession");
                        startActivity(intent);
                        finish();
                    }
                } else {
                    promptDownload();
                }
            } else if (act.checkInternetConnection(getBaseContext())) {
                if(checkPermission(getApplicationContext())){
                    promptDownload();
                }else {
                    requestPermission(new ItemClick() {
                        @Override
                        public void OnClick(String response) {
                            startDownload();
                        }
                    });
                }
            }
        } else {
            // For button 110006 this plays this package's raw resource j006.
            startPlaying(Uri.parse("android.resource://" + getPackageName() + "/raw/" + (resourcePrefix + String.valueOf((view.getId())).substring(3))), view.getId());
        }
    }

    /**
     * Word taps are dropped while play-all runs; play-all calls checkPlaying directly, so this
     * check does not block it.
     */
    public void onClick(View view) {
        if (!isPlayingAll.booleanValue()) {
            checkPlaying(view);
        }
    }

    /**
     * One step of play-all: waits 200 ms off the main thread, then on the main thread plays the
     * word at currentPosition or, once past lw, marks play-all finished. The completion listener
     * in startPlaying starts the next step, so each step covers one word.
     */
    private class PlayAllWords extends AsyncTask<Void, Void, String> {
        private PlayAllWords() {
        }

        @Override
        protected String doInBackground(Void... voidArr) {
            try {
                Thread.sleep(200);
                publishProgress(new Void[0]);
                return "Completed";
            } catch (Exception e) {
                return "Error";
            }
        }

        @Override
        protected void onProgressUpdate(Void... voidArr) {
            // After 110095 finishes, currentPosition becomes 110096, which fails this test and
            // ends the run.
            if (currentPosition <= lw) {
                ImageButton imageButton = findViewById(currentPosition);
                checkPlaying(imageButton);
                return;
            }
            playbtn.setChecked(true);
            isPlayingAll = false;
        }

        @Override
        protected void onPostExecute(String str) {
        }
    }

    /**
     * A tap while a clip is still playing is ignored. The old player is released and a new one
     * created for the clip, and the button shows its pressed background until the clip completes.
     */
    public void startPlaying(Uri uri, int buttonId) {
        try {
            if (mp == null || !mp.isPlaying()) {
                final ImageButton imageButton = findViewById(buttonId);
                mp.release();
                mp = MediaPlayer.create(this, uri);
                // Volume is 0 when the voice toggle is off, so play-all still steps through the
                // words without sound.
                if (isVoiceEnable.isChecked()) {
                    mp.setVolume(10, 10);
                } else {
                    mp.setVolume(0, 0);
                }
                playbtn.setChecked(false);
                mp.start();
                imageButton.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lwbtn_pressed", "drawable", getPackageName()));
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        imageButton.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lwbtn", "drawable", getPackageName()));
                        mediaPlayer.reset();
                        // Moves to the next id, scrolls the list to a fixed offset at certain
                        // positions, and queues the next word 1.8 s on.
                        if (isPlayingAll.booleanValue()) {
                            try {
                                currentPosition++;
                                if (currentPosition == 110007) {
                                    lessonscrollView.scrollTo(0, 200);
                                } else if (currentPosition == 110014) {
                                    lessonscrollView.scrollTo(0, 400);
                                } else if (currentPosition == 110021) {
                                    lessonscrollView.scrollTo(0, 600);
                                } else if (currentPosition == 110028) {
                                    lessonscrollView.scrollTo(0, 800);
                                } else if (currentPosition == 110035) {
                                    lessonscrollView.scrollTo(0, 1000);
                                } else if (currentPosition == 110042) {
                                    lessonscrollView.scrollTo(0, 1200);
                                } else if (currentPosition == 110049) {
                                    lessonscrollView.scrollTo(0, 1400);
                                } else if (currentPosition == 110056) {
                                    lessonscrollView.scrollTo(0, 1600);
                                } else if (currentPosition == 110063) {
                                    lessonscrollView.scrollTo(0, 1800);
                                } else if (currentPosition == 110072) {
                                    lessonscrollView.scrollTo(0, 2000);
                                } else if (currentPosition == 110063) {
                                    lessonscrollView.scrollTo(0, 1800);
                                } else if (currentPosition == 110072) {
                                    lessonscrollView.scrollTo(0, 2000);
                                } else if (currentPosition == 110080) {
                                    lessonscrollView.scrollTo(0, 2200);
                                } else if (currentPosition == 110088) {
                                    lessonscrollView.scrollTo(0, 2400);
                                } else if (currentPosition == 110096) {
                                    lessonscrollView.scrollTo(0, 2600);
                                } else if (currentPosition == 110102) {
                                    lessonscrollView.scrollTo(0, 2800);
                                }
                                lessonscrollView.postDelayed(() -> new PlayAllWords().execute(), 1800);
                            } catch (Exception e) {
                                // If scheduling the next word fails, play-all ends and the play
                                // button returns to idle.
                                playbtn.setChecked(true);
                                isPlayingAll = false;
                            }
                        } else {
                            // After a single tap, completion only puts the play button back to
                            // idle.
                            playbtn.setChecked(true);
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }
}
