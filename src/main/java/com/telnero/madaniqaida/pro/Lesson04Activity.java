/*
 * Shows lesson four as a grid of word buttons, plays a word's audio when it is tapped, plays the
 * whole lesson in sequence, and handles downloading and opening the lesson video. Word images and
 * audio are found by name from the button id, so id 104001 maps to drawable and raw resources
 * named d001. A long press or the play button starts a chain: PlayAllWords picks the word at
 * currentPosition, checkPlaying and startPlaying play it, and the completion listener advances
 * currentPosition and schedules the next PlayAllWords 1800 ms later. That chain shares the fields
 * isPlayingAll, currentPosition, x and mediaPlayer. Video state lives in vStatus and
 * isDownloading, which checkVideo sets from the key stored through ActMenu and which the download
 * receiver, cancelDownload and onDestroy update.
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

public class Lesson04Activity extends BasePermissionsActivity implements View.OnLongClickListener,View.OnClickListener{
    /**
     * Ids of the first and last word buttons. getAllButtons assigns every id in between, 14 lines
     * of 6 making 84 words, and play-all ends once currentPosition passes lw + 1.
     */
    public int fw = 104001;
    public int lw = 104084;
    /**
     * Start of every word resource name: button 104012 uses d012, and the extra clip played before
     * some words doubles the prefix, as dd012.
     */
    private String resourcePrefix = "d";
    public Boolean isPlayingAll = false;
    /**
     * Id of the word play-all is on. The value 999999 lies beyond lw, so the next PlayAllWords
     * step ends the run instead of playing.
     */
    public int currentPosition = 0;
    private MediaPlayer mediaPlayer;
    /**
     * Checked means idle. startPlaying unchecks it when a clip starts, and it is checked again
     * when playback ends or fails.
     */
    CheckedTextView playbtn;
    /**
     * Last word button that startPlaying highlighted; the completion listener restores its normal
     * background.
     */
    private ImageButton currentButton;
    /**
     * Helper used for stored keys, the language prefix and the video download.
     */
    ActMenu act = new ActMenu();
    // 1 = video not downloaded, 2 = downloading, 3 = downloaded
    private int vStatus=1;
    // counts words played in a row while playing all; every fourth plays the repeat clip
    private int x = 1;
    /**
     * True from the start of a download until the receiver sees it end or cancelDownload stops it.
     * It chooses the dialog text in promptDownload and decides whether onDestroy stores key 3.
     */
    boolean isDownloading = false;
    /**
     * Checked means sound on; the state is saved under mutekey.
     */
    CheckedTextView isVoiceEnable;
    /**
     * Sets the video button and vStatus from the stored key. Key 3 is what onDestroy stores when
     * the screen closes during a download, so the stored download reference is queried again, and
     * a download still under way gets key 1, a new receiver and the cancel icon. Key 1 shows the
     * cancel icon but registers no receiver. Any other key falls back to whether the lesson video
     * is already present.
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
                    vButton.setBackgroundResource(R.drawable.download_video);
                    vStatus = 1;
                    break;

                case "ERROR":
                    vButton.setBackgroundResource(R.drawable.download_video);
                    vStatus = 1;
                    break;

                // Any status other than the three above is treated as a download still under way.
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
        // The receiver is unregistered only while downloading. cancelDownload clears isDownloading
        // after unregistering, which keeps this from unregistering it a second time.
        if (isDownloading) {
            // Key 3 tells the next checkVideo to look the download up again, because the receiver
            // goes away with this activity.
            ActMenu.setKey(getBaseContext(), 3);
            // Null when isDownloading was set by the key 1 branch of checkVideo, which registers
            // no receiver.
            if (broadcastReceiver != null) {

                unregisterReceiver(broadcastReceiver);
            }
        }
    }
    BroadcastReceiver broadcastReceiver;
    /**
     * Completion broadcasts arrive for any download, so each one is checked against this lesson's
     * stored reference.
     */
    public void registerDownloadReceiver() {
        broadcastReceiver = new BroadcastReceiver() {

            @Override

            public void onReceive(Context context, Intent intent) {

                // Once the download is over, any result other than SUCCESSFUL, including failure,
                // returns the button to the download state.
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


        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        // The three-argument form exists from API 26. Newer Android versions expect a receiver
        // registered at run time to state whether it is exported, and the completion broadcast
        // comes from the system download service, not from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)

        {

            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_EXPORTED);

        } else

        {

            registerReceiver(broadcastReceiver, filter);

        }

    }


    /**
     * Asks whether to start a download, or, while one runs, whether to cancel it. The dialog can't
     * be dismissed by tapping outside, so only its buttons close it.
     */
    public void promptDownload() {

        String title, message, positive, negative;

        if (!isDownloading) {

            title = "Download Video!";

            message = "Do you want to Download Video for this Lesson?";

            positive = "DOWNLOAD";

            negative = "CANCEL";

        } else {

            title = "Cancel Downloading!";

            message = "Downloading is in process...\nDo you want to Cancel Downloading?";

            positive = "YES";

            negative = "NO";

        }


        AlertDialog.Builder alert = new AlertDialog.Builder(this);


        alert.setTitle(title);

        alert.setMessage(message);

        alert.setCancelable(false);


        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                // isDownloading is read again when the button is pressed, not when the dialog was
                // built.
                if (!isDownloading) {

                    startDownload();

                } else {

                    cancelDownload();

                }

            }

        };


        // Does nothing itself; AlertDialog closes the dialog on any button press.
        DialogInterface.OnClickListener dialogNoClickListener = new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

            }

        };



        alert.setPositiveButton(positive, dialogClickListener);

        alert.setNegativeButton(negative, dialogNoClickListener);


        alert.show();

    }

    /**
     * Unregisters first, so the receiver can't react to the download being cancelled, then cancels
     * the stored download and returns the button to the download state.
     */
    private void cancelDownload() {

        if (broadcastReceiver != null) {

            unregisterReceiver(broadcastReceiver);

        }


        act.cancelDownloading(getApplicationContext(), act.getRef(getApplicationContext()));

        vButton.setBackgroundResource(R.drawable.download_video); vStatus = 1;

        isDownloading = false;

    }


    /**
     * State changes only when ActMenu reports that the download started. checkVideo then sets the
     * icon and vStatus from the key, and a receiver is registered to catch the end of the
     * download.
     */
    private void startDownload() {

        boolean started = act.downloadVideoLesson(getApplicationContext());

        if (started) {

            checkVideo();

            registerDownloadReceiver();

            isDownloading = true;

        }

    }

    public void getAllButtons() {
        int wordId = fw - 1;
        // One params object serves every button, so the tablet margins set below also apply to
        // every later button.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        params.leftMargin = 1;
        params.rightMargin = 1;

        ImageView h1 = findViewById(R.id.lh1);
        // getIdentifier returns 0 when no resource has the built name.
        int resID = getResources().getIdentifier(act.getLang(getApplicationContext()) + resourcePrefix + "h1", "drawable", getPackageName());
        h1.setImageResource(resID);
        h1.setAdjustViewBounds(true);

        ImageView f1 = findViewById(R.id.lf1);
        resID = getResources().getIdentifier(act.getLang(getApplicationContext()) + resourcePrefix + "f1", "drawable", getPackageName());
        f1.setBackgroundResource(resID);
        f1.setAdjustViewBounds(true);

        // each line holds six words, added right to left
        for (int lineCount = 1; lineCount <= 14; lineCount++) {
            wordId = wordId + 6;
            int imageId = wordId;
            for (int wordCount = 6; wordCount > 0; wordCount--) {

                LinearLayout line = findViewById(getResources().getIdentifier("line" + String.valueOf(lineCount), "id", getPackageName()));
                resID = getResources().getIdentifier(act.getLang(getApplicationContext()) + "lbg", "color", getPackageName());
                int color = getResources().getColor(resID);
                line.setBackgroundColor(color);
                resID = getResources().getIdentifier(act.getLang(getApplicationContext()) + "_image_btn", "layout", getPackageName());
                // Inflated with no parent, so its layout params come from addView below.
                ImageButton wordButton = (ImageButton) getLayoutInflater().inflate(resID, null);
                wordButton.setId(imageId);
                wordButton.setOnClickListener(this);
                wordButton.setOnLongClickListener(this);
                // substring(3) drops the leading 104, so button 104006 loads drawable d006.
                wordButton.setImageResource(getResources().getIdentifier(resourcePrefix + String.valueOf(imageId).substring(3), "drawable", getPackageName()));
                if (isTab(getApplicationContext())) {
                    wordButton.setPadding(0, 20, 0, 20);
                    params.setMargins(10, 10, 10, 10);
                }
                line.addView(wordButton, params);

                imageId--;
            }

        }


    }

    ScrollView lessonscrollView;
    ImageView vButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson04);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        Toolbar toolb = new Toolbar("Madani Qaidah",this);
        toolb.initializeView();

        // startPlaying releases the current player before creating the next one. A first instance
        // must exist, or the first tap would throw and be handled as a failure.
        mediaPlayer = new MediaPlayer();
        vButton = findViewById(R.id.playbtnVideo);
        playbtn = findViewById(R.id.playbtn);
        lessonscrollView = findViewById(R.id.lessonscrollView);
        isVoiceEnable = findViewById(R.id.isVoiceEnable);
        getAllButtons();
        act.setCurrentLesson(4);
        checkVideo();
        // The default is true, so sound is on until the user mutes it.
        isVoiceEnable.setChecked(act.getKey(getApplicationContext(),"mutekey",true));
        findViewById(R.id.isVoiceRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isVoiceEnable.setChecked(!isVoiceEnable.isChecked());
                act.setKey(getApplicationContext(),"mutekey",isVoiceEnable.isChecked());
            }
        });

    }


    @Override
    public void onBackPressed() {

        // Releases the player before stop() leaves the screen, so audio doesn't carry on
        // afterwards.
        stopMedia();

    }
    /**
     * Starts play-all from the long-pressed word; does nothing if play-all is already running.
     */
    @Override
    public boolean onLongClick(View view) {
        try {
            if (!isPlayingAll) {
                currentPosition = view.getId();
                x = 1;
                isPlayingAll = true;
                playbtn.setChecked(false);
                PlayAllWords task = new PlayAllWords();
                task.execute();
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
    /**
     * Runs the default back behaviour, which closes this activity, with custom transition
     * animations in place of the defaults.
     */
    public void stop() {
        super.onBackPressed();
        overridePendingTransition(R.anim.bfi, R.anim.bfo);

    }

    /**
     * Errors from a player in a bad state are ignored, so stop() still runs.
     */
    public void stopMedia() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();

            }
        } catch (Exception ignored) {
        }
        stop();
    }

    /**
     * Runs the action passed to requestPermission once permission is granted; for the video
     * button, that action starts the download without the confirm dialog.
     */
    @Override
    void onPermissionSuccess(ItemClick itemClick) {
        itemClick.OnClick("");
    }

    @Override
    void onPermissionDenied() {

    }

    /**
     * Handles the play button, the video button and word buttons. A word button arrives here
     * either from a single tap or as a step of PlayAllWords.
     */
    public void checkPlaying(View view) {

        int imageBtnId = view.getId();
        if (imageBtnId == R.id.playbtnRel) {
            // Muted playback still runs at zero volume, so play-all keeps its timing.
            if (!isVoiceEnable.isChecked()) {
                Toast.makeText(this, "Voice muted", Toast.LENGTH_SHORT).show();
            }
            // Checked means idle, so this starts play-all from the first word; the other branch
            // stops it.
            if (playbtn.isChecked()) {
                isPlayingAll = true;
                currentPosition = fw;
                x = 1;
                playbtn.setChecked(false);
                PlayAllWords task = new PlayAllWords();
                task.execute();

            } else {
                x = 1;
                this.isPlayingAll = false;
                // Any step already scheduled sees 999999 > lw and ends the run.
                currentPosition = 999999;
            }
        } else if (imageBtnId == R.id.playbtnVideoRel) {
            switch (vStatus) {
                case 1:
                    // Without a connection, the tap does nothing here.
                    if (act.checkInternetConnection(getBaseContext())) {
                        if (checkPermission(getApplicationContext())) {
                            promptDownload();
                        } else {
                            requestPermission(new ItemClick() {
                                @Override
                                public void OnClick(String items) {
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

                    try {
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                            mediaPlayer.reset();
                            mediaPlayer.release();

                        }
                    } catch (Exception ignored) {
                    }

                    // The player is released and this activity finished because the video screen
                    // takes over; the lesson name is passed under the key lesson.
                    Intent i = new Intent(Lesson04Activity.this, VideoPlayerActivity.class);
                    i.putExtra("lesson", "forth_lession");
                    startActivity(i);


                    finish();
                    break;
            }
        } else if (this.isPlayingAll) {
            // x climbs one per word: 104001 takes it from 1 to 2, 104002 to 3, 104003 to 4. At
            // 104004, x is 4, so clip dd004 plays with button id 0 and x goes back to 1. Id 0
            // doesn't advance currentPosition, so the next step plays d004 itself.
            if (x < 4) {
                x = x + 1;
                playAudioViaPath("android.resource://" + getPackageName() + "/raw/" + resourcePrefix + String.valueOf(view.getId()).substring(3), view.getId());
            } else {
                x = 1;
                // Button id 0 marks a clip with no button: nothing is highlighted and
                // currentPosition stays where it is.
                playAudioViaPath("android.resource://" + getPackageName() + "/raw/" + resourcePrefix + resourcePrefix + String.valueOf(view.getId()).substring(3), 0);
            }
        } else {
            playAudioViaPath("android.resource://" + getPackageName() + "/raw/" + resourcePrefix + String.valueOf(view.getId()).substring(3), view.getId());
        }
    }

    private void playAudioViaPath(String path, int buttonId) {
        Log.d("LESSON","Play "+buttonId);
        Uri uri = Uri.parse(path);
        startPlaying(uri, buttonId);
    }


    @Override
    public void onClick(View view) {
        if (!isPlayingAll) {
            checkPlaying(view);
        }
    }

    /**
     * Starts a clip unless one is already playing, in which case the request is dropped. buttonId
     * is a word button id, 0 for the doubled-prefix clip, or 1 for the closing clip dd085; only
     * word ids get the pressed highlight.
     */
    public void startPlaying(Uri uri, int buttonId) {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                return;
            } else {
                mediaPlayer.release();
                // MediaPlayer.create returns null if the clip can't be prepared, which makes the
                // next call throw into the catch below that ends play-all.
                mediaPlayer = MediaPlayer.create(this, uri);
                if (isVoiceEnable.isChecked()) {
                    mediaPlayer.setVolume(10f, 10f);
                } else {
                    mediaPlayer.setVolume(0f, 0f);
                }
                playbtn.setChecked(false);
                mediaPlayer.start();
                if (buttonId != 0 && buttonId != 1) {
                    this.currentButton = findViewById(buttonId);
                    currentButton.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lwbtn_pressed", "drawable", getPackageName()));
                }
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // For buttonId 1, this resets the last word played, which currentButton
                        // still holds.
                        if (buttonId != 0) {
                            currentButton.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lwbtn", "drawable", getPackageName()));
                        }
                        // Reset leaves this player idle, so isPlaying is false when the next
                        // startPlaying releases it.
                        mp.reset();
                        if (isPlayingAll) {
                            try {
                                if (buttonId != 0) {
                                    // A clip with id 0 didn't advance, so the word at the same
                                    // position plays next.
                                    currentPosition++;
                                }
                                // The pause between words: this listener runs on the UI thread, so
                                // the next step is posted 1800 ms on rather than waited for here.
                                // Scrolls the lesson further at these word ids. Other ids leave
                                // the scroll position unchanged.
                                if (currentPosition==104007) {
                                    // The offsets grow by 200 px per step, starting at 200 for
                                    // 104007.
                                    lessonscrollView.scrollTo(0,200);
                                } else     if (currentPosition==104014) {
                                    lessonscrollView.scrollTo(0,400);
                                } else     if (currentPosition==104021) {
                                    lessonscrollView.scrollTo(0,600);
                                } else     if (currentPosition==104028) {
                                    lessonscrollView.scrollTo(0,800);
                                } else     if (currentPosition==104035) {
                                    lessonscrollView.scrollTo(0,1000);
                                } else     if (currentPosition==104042) {
                                    lessonscrollView.scrollTo(0,1200);
                                } else     if (currentPosition==104049) {
                                    lessonscrollView.scrollTo(0,1400);
                                } else     if (currentPosition==104056) {
                                    lessonscrollView.scrollTo(0,1600);
                                } else     if (currentPosition==104063) {
                                    lessonscrollView.scrollTo(0,1800);
                                } else     if (currentPosition==104072) {
                                    lessonscrollView.scrollTo(0,2000);
                                } else     if (currentPosition==104080) {
                                    lessonscrollView.scrollTo(0,2200);
                                } else     if (currentPosition==104088) {
                                    lessonscrollView.scrollTo(0,2400);
                                }

                                // buttonId 1 marks the closing clip. The extra increment moves
                                // currentPosition beyond lw + 1, so that clip is not played again.
                                if(buttonId != 1){
                                    // A new task each time, because an AsyncTask instance can be
                                    // executed only once.
                                    PlayAllWords task = new PlayAllWords();
                                    lessonscrollView.postDelayed(() -> task.execute(), 1800);
                                }else{
                                    currentPosition++;
                                    PlayAllWords task = new PlayAllWords();
                                    lessonscrollView.postDelayed(() -> task.execute(), 1800);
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
            }
        } catch (Exception e) {
            // Any failure while starting a clip ends play-all and shows the play button again.
            x = 1;
            playbtn.setChecked(true);
            isPlayingAll = false;
        }
    }

    /**
     * One play-all step: a short sleep off the UI thread, then onProgressUpdate, which runs on the
     * UI thread, picks and starts the clip for currentPosition.
     */
    private class PlayAllWords extends AsyncTask<Void, Void, String> {


        @Override
        protected String doInBackground(Void... urls) {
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
            // Resynchronizes the counter. At 104003, 3 % 3 = 0 sets x to 3, checkPlaying raises it
            // to 4, and so 104004 starts with its dd clip.
            int subLastDigit = Integer.parseInt(String.valueOf(currentPosition).substring(3)) % 3;
            if (subLastDigit == 0) {
                x = 3;
            }
            // lw + 1 = 104085 has no button, so the closing clip dd085 is started directly with id
            // 1.
            if (currentPosition == lw + 1) {
                Uri uri = Uri.parse("android.resource://" + getPackageName() + "/raw/dd085");
                startPlaying(uri, 1);
            } else if (currentPosition <= lw) {
                // The word button goes through checkPlaying, whose play-all branch chooses between
                // the word and its dd clip.
                ImageButton btn = findViewById(currentPosition);
                checkPlaying(btn);
            } else {
                // After the closing clip, or after the stop value 999999, play-all ends here.
                playbtn.setChecked(true);
                isPlayingAll = false;
            }
        }

        /**
         * The result string isn't used here; the run continues through the completion listener
         * instead.
         */
        @Override
        protected void onPostExecute(String result) {

        }

    }

}
