/*
 * Shows lesson 13 as a grid of 154 word buttons with view ids from fw to lw, plays a word's raw
 * clip on tap, and plays words in sequence from a start id. Sequential play is a loop:
 * checkPlaying starts a clip through startPlaying, whose completion listener advances
 * currentPosition, scrolls, and after a delay runs PlayAllWords, which calls checkPlaying again on
 * the UI thread until the position passes lw. isPlayingAll, currentPosition and x are shared by
 * these steps and decide whether a tap plays, is ignored, or stops the loop. A second button
 * drives the lesson video through vStatus: it prompts a download, offers cancelling while a
 * DownloadManager download runs, or opens VideoPlayerActivity once the video is stored.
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

/**
 * Serves as both listeners for every word button: a short tap plays one word, a long press starts
 * play-all from that word.
 */
public class Lesson13Activity extends BasePermissionsActivity implements View.OnLongClickListener, View.OnClickListener {
    /**
     * View id of the first word button; getAllButtons numbers buttons upward from here, and
     * play-all from the play button starts here.
     */
    public int fw = 113001;
    /**
     * View id of the last word button: 113000 plus 25 rows of 6 and one row of 4 gives 113154.
     * PlayAllWords ends the run once currentPosition passes it.
     */
    public int lw = 113154;
    /**
     * Joined to the last three digits of a button id to name its drawable and raw clip, e.g. id
     * 113006 gives m006.
     */
    private String resourcePrefix = "m";
    public Boolean isPlayingAll = false;
    /**
     * Id of the word play-all plays next; 999999 is used to stop, being above lw.
     */
    public int currentPosition = 0;
    ScrollView lessonscrollView;
    CheckedTextView playbtn, isVoiceEnable;
    ImageView vButton;
    private MediaPlayer mp;
    ActMenu act = new ActMenu();
    BroadcastReceiver broadcastReceiver;
    private int vStatus = 1;//{1 = download / 2 = wait, downloading / 3 = done }
    private int x = 1;//when play all iterate this variable will be used for pausing after every line

    /**
     * Sets the video button icon and vStatus from the stored key and, for key 3, from the
     * DownloadManager status of the stored reference. Key 3 is what onDestroy stores when the
     * screen closes mid-download, so a reopened screen learns how that download ended; one still
     * running is tracked again by storing key 1 and registering the receiver.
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
                // Any other status means the download is still going, so tracking resumes here.
                default:
                    ActMenu.setKey(getBaseContext(), 1);
                    registerDownloadReceiver();
                    isDownloading = true;
                    vButton.setBackgroundResource(R.drawable.baseline_close);

                    vStatus = 2;
                    break;
            }
        } else if (key == 1) {
            // Key 1 marks a download in progress; the cancel icon makes a tap offer cancelling.
            vButton.setBackgroundResource(R.drawable.baseline_close);
            vStatus = 2;
            isDownloading = true;
        } else if (act.checkLesson(getApplicationContext())) {
            // No download is recorded, so act.checkLesson picks between the downloaded and
            // download icons.
            vButton.setBackgroundResource(R.drawable.video_downloaded);
            vStatus = 3;
        } else {
            vButton.setBackgroundResource(R.drawable.download_video);
            vStatus = 1;
        }
    }
    /**
     * True while this screen tracks a running download; it selects the cancel wording in
     * promptDownload and, in onDestroy, whether key 3 is stored.
     */
    boolean isDownloading = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving mid-download stores key 3 so the next checkVideo rechecks the download, and
        // drops the receiver so it does not outlive the activity.
        if (isDownloading) {
            ActMenu.setKey(getBaseContext(), 3);
            if(broadcastReceiver != null) unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Creates a new receiver on each call and keeps it in broadcastReceiver, where cancelDownload
     * and onDestroy find it to unregister.
     */
    public void registerDownloadReceiver() {

        // This fires for every completed download, so the status of the stored reference is read.
        // Once it is over, anything but SUCCESSFUL returns the button to the download state.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {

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
        // The registerReceiver overload taking flags is used from Android O on; older versions use
        // the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(broadcastReceiver, filter,RECEIVER_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filter);
        }
    }

    /**
     * One dialog serves both actions: with isDownloading false it offers a download, with it true
     * it offers cancelling, and the positive button reads the flag again when tapped to pick
     * startDownload or cancelDownload.
     */
    public void promptDownload() {

        String title = "Download Video!", message = "Do you want to Download Video for this Lesson?", nBtn = "CANCEL", pBtn = "DOWNLOAD";

        if (isDownloading) {
            title = "Cancel Downloading!";
            message = "Downloading is in process...\nDo you want to Cancel Downloading?";
            nBtn = "NO";
            pBtn = "YES";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);

        DialogInterface.OnClickListener positiveButtonClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (!isDownloading) {
                    startDownload();
                } else {
                    cancelDownload();
                }
            }
        };

        // The negative button only closes the dialog.
        DialogInterface.OnClickListener negativeButtonClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        };

        builder.setPositiveButton(pBtn, positiveButtonClickListener);
        builder.setNegativeButton(nBtn, negativeButtonClickListener);
        builder.show();

    }

    /**
     * Stops listening first, cancels the download held under the stored reference, and returns the
     * button to the download state.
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
     * Only when downloadVideoLesson reports a started download does it redraw the button through
     * checkVideo and begin listening for completion; otherwise nothing changes.
     */
    private void startDownload() {

        if (act.downloadVideoLesson(getApplicationContext())) {
            checkVideo();
            registerDownloadReceiver();
            isDownloading = true;
        }

    }

    /**
     * Fills layouts line1 to line26 with ImageButtons whose ids are assigned in code, so
     * findViewById(currentPosition) finds a word during play-all. Each row's ids are added highest
     * first, so row 1 receives 113006 down to 113001.
     */
    public void getAllButtons() {


        // Starts one below fw so adding a row's count gives that row's highest id.
        int lastId = fw - 1;
        ImageButton button;
        LinearLayout rowLayout;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1f;
        params.leftMargin = 1;
        params.rightMargin = 1;

        ImageView header = findViewById(R.id.lh1);
        // Header images are named by language code, prefix and h1 or h2.
        int id = getResources().getIdentifier(act.getLang(getApplicationContext())+resourcePrefix+ "h1", "drawable", getPackageName());
        header.setImageResource(id);
        header.setAdjustViewBounds(true);

        header = findViewById(R.id.lh2);
        id = getResources().getIdentifier(act.getLang(getApplicationContext())+resourcePrefix+ "h2", "drawable", getPackageName());
        header.setImageResource(id);
        header.setAdjustViewBounds( true );

        for (int i = 1; i <= 26; i++) {

            int buttonsLeft;
            // Row 25 holds four words: row 24 ends at 113144, so row 25 spans 113148 down to
            // 113145 and row 26 spans 113154 down to 113149, ending exactly at lw.
            if (i == 25) {
                lastId += 4;
                buttonsLeft = 4;
            } else {
                lastId += 6;
                buttonsLeft = 6;
            }
            int buttonId = lastId;
            while (buttonsLeft > 0) {
                rowLayout = findViewById(this.getResources().getIdentifier("line" + String.valueOf(i), "id", this
                        .getPackageName()));

                int color = getResources().getIdentifier(act.getLang(getApplicationContext())+"lbg", "color", this
                        .getPackageName());
                // The language's row color is looked up and set again for each button in the row.
                rowLayout.setBackgroundColor(getResources().getColor(color));
                button = (ImageButton) getLayoutInflater().inflate(getResources().getIdentifier(act.getLang
                        (getApplicationContext())+"_image_btn", "layout", this
                        .getPackageName()), null);
                int k = buttonId;
                button.setId(k);
                button.setOnClickListener(this);
                button.setOnLongClickListener(this);
                id = getResources().getIdentifier(resourcePrefix + String.valueOf(k).substring(3), "drawable", getPackageName());

                button.setImageResource(id);

                // The same params object is shared by every button, so once a tablet sets these
                // margins they apply to all later buttons too.
                if (isTab( getApplicationContext() )){
                    button.setPadding( 0,20,0,20 );
                    params.setMargins(10, 10, 10, 10);
                }
                rowLayout.addView(button, params);

                buttonId--;
                buttonsLeft--;
            }
        }
    }

    /**
     * Builds the word grid before checkVideo and the voice box are set up; the player created here
     * is replaced by startPlaying for each clip.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson13);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);
        new Toolbar("Madani Qaidah", this).initializeView();


        mp = new MediaPlayer();


        vButton = findViewById(R.id.playbtnVideo);

        playbtn = findViewById(R.id.playbtn);
        lessonscrollView = findViewById(R.id.lessonscrollView);


        isVoiceEnable = findViewById(R.id.isVoiceEnable);


        getAllButtons();
        act.setCurrentLesson(13);
        checkVideo();

        // Checked means voice on; the value stored under mutekey defaults to true.
        isVoiceEnable.setChecked(act.getKey(getApplicationContext(),"mutekey",true));

        findViewById(R.id.isVoiceRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the box and saves it at once, so the next clip played uses the new volume.
                isVoiceEnable.setChecked(!isVoiceEnable.isChecked());
                act.setKey(getApplicationContext(),"mutekey",isVoiceEnable.isChecked());
            }
        });

    }

    /**
     * Back releases the player before leaving through stop, so no clip keeps sounding after the
     * screen closes.
     */
    @Override
    public void onBackPressed() {
        stopMedia();
    }

    /**
     * Starts play-all from the pressed word unless a run is already going; x is reset so the count
     * toward the extra clip starts fresh, and returning true consumes the press.
     */
    @Override
    public boolean onLongClick(View v) {
        try {
            if (!isPlayingAll) {
                currentPosition = v.getId();
                x = 1;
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
     * Finishes through the default back handling and applies the exit animation.
     */
    public void stop() {
        super.onBackPressed();
        overridePendingTransition(R.anim.bfi, R.anim.bfo);
    }
    public void stopMedia()
    {
        // Failures while stopping the player are ignored so stop still runs.
        try{
            if (mp != null) {
                if (mp.isPlaying()) mp.stop();
                mp.reset();
                mp.release();
            }

        }catch (Exception e){

        }

        stop();

    }

    /**
     * Runs the callback given to requestPermission; from the video button that callback starts the
     * download without the prompt.
     */
    @Override
    void onPermissionSuccess(ItemClick itemClick) {

        itemClick.OnClick("");

    }

    /**
     * A denied permission leaves the video button as it was.
     */
    @Override
    void onPermissionDenied() {

    }

    /**
     * Handles the play button, the video button and the word buttons, and is also the step
     * PlayAllWords calls for each word.
     */
    public void checkPlaying(View view) {

        if (view.getId() == R.id.playbtnRel) {
            if(!isVoiceEnable.isChecked()) Toast.makeText( this, "Voice muted", Toast.LENGTH_SHORT ).show();

            // A checked play button starts play-all from fw; unchecked stops it by clearing the
            // flag and parking currentPosition at 999999, so a pending PlayAllWords finds it above
            // lw and ends the run.
            if (playbtn.isChecked()) {
                isPlayingAll = true;
                currentPosition = fw;
                x = 1;
                playbtn.setChecked(false);
                new PlayAllWords().execute();
            }  else {

                isPlayingAll = false;
                x = 1;
                currentPosition = 999999;
            }
        } else if (view.getId() == R.id.playbtnVideoRel) {

            // vStatus 2 offers cancelling, 3 releases the player and opens the stored video, 1
            // offers a download when online, asking for permission first if needed.
            switch (vStatus) {
                case 2:
                    promptDownload();
                    break;
                case 3:
                    try {
                        if (mp != null) {
                            if (mp.isPlaying()) mp.stop();
                            mp.reset();
                            mp.release();
                        }
                    } catch (Exception e){

                    }

                    Intent i = new Intent(this, VideoPlayerActivity.class);
                    i.putExtra("lesson", "thirteen_lession");
                    startActivity(i);
                    finish();
                    break;
                case 1:
                    // Without an internet connection the tap does nothing.
                    if (act.checkInternetConnection(getBaseContext())) {
                        if (checkPermission( getApplicationContext() )) {
                            promptDownload();
                        } else {
                            requestPermission(new ItemClick() {
                                @Override
                                public void OnClick(String result) {
                                    startDownload();
                                }
                            });
                        }

                    }
                    break;

            }

        } else {
            // Before 113080, x counts played words: a word plays while x is below 4, then the next
            // step plays the doubled-prefix clip with id 0 instead, leaving currentPosition in
            // place. Trace: at 113003 PlayAllWords sets x to 3, the word plays and x becomes 4; at
            // 113004 mm004 plays and x returns to 1; then 113004 plays. From 113080 on, each word
            // plays directly.
            if (isPlayingAll) {
                if (!(currentPosition >= 113080))
                    if (x < 4) {
                        x++;
                        playAudioViaPath("android.resource://" + getPackageName() + "/raw/" + resourcePrefix + String.valueOf(view.getId()).substring(3), view.getId());
                    } else {
                        x = 1;
                        playAudioViaPath("android.resource://" + getPackageName() + "/raw/" + resourcePrefix + resourcePrefix + String.valueOf(view.getId()).substring(3), 0);
                    }
                else
                    playAudioViaPath("android.resource://" + getPackageName() + "/raw/" + resourcePrefix + String.valueOf(view.getId()).substring(3), view.getId());
            } else
                playAudioViaPath("android.resource://" + getPackageName() + "/raw/" + resourcePrefix + String.valueOf(view.getId()).substring(3), view.getId());
        }
    }

    /**
     * Turns the raw path into a resource URI and plays it; the id is logged and passed on for
     * highlighting.
     */
    private void playAudioViaPath(String path, int buttonId) {
        Log.d("LESSON", "Play " + buttonId);
        Uri audioPath = Uri.parse(path);
        startPlaying(audioPath, buttonId);
    }

    /**
     * Word taps are ignored while play-all runs, so a tap cannot start a second chain of clips.
     */
    @Override
    public void onClick(View view) {
        if (!isPlayingAll) {
            checkPlaying(view);
        }
    }

    /**
     * Button highlighted by the current clip; the completion listener restores its normal
     * background.
     */
    private ImageButton lastPlayedButton;

    /**
     * Ignores the request while a clip is still playing, otherwise releases the old player and
     * creates one for the uri. Any exception, such as create returning null for a clip it cannot
     * open, is swallowed before a completion listener is set, so no next step is scheduled.
     */
    public void startPlaying(Uri uri, int buttonId) {


        try {
            if (mp != null && mp.isPlaying()) {
                return;
            }
            mp.release();


        mp = MediaPlayer.create(this, uri);


        // Unchecked voice plays the clip at zero volume rather than skipping it, so play-all
        // timing stays the same.
        if(isVoiceEnable.isChecked())  mp.setVolume(10,10);
        else  mp.setVolume(0,0);

            // The play button shows unchecked while a clip plays; outside play-all, completion
            // checks it again.
            playbtn.setChecked(false);

        mp.start();
        // buttonId 0 marks a pause clip. It gets no highlight, and on completion the position is not
        // advanced, so the same word plays next.
        if (buttonId != 0) {
            lastPlayedButton = findViewById(buttonId);
            lastPlayedButton.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext())+"lwbtn_pressed", "drawable", getPackageName()));
        }

        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (buttonId != 0)
                    lastPlayedButton.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext())+"lwbtn", "drawable", getPackageName()));
                // Leaves the player idle; the next startPlaying releases it.
                mediaPlayer.reset();
                if (isPlayingAll) {
                    try {
                        if (buttonId != 0)
                            currentPosition++;
                        // The gap between words is the 1.8 s posting delay plus the 200 ms in
                        // PlayAllWords.

                        if (currentPosition==113007)lessonscrollView.scrollTo(0,   200);
                        else if (currentPosition==113014)lessonscrollView.scrollTo(0,   400);
                        else if (currentPosition==113021)lessonscrollView.scrollTo(0,   600);
                        else if (currentPosition==113028)lessonscrollView.scrollTo(0,   800);
                        else if (currentPosition==113035)lessonscrollView.scrollTo(0,   1000);
                        else if (currentPosition==113042)lessonscrollView.scrollTo(0,   1200);
                        else if (currentPosition==113049)lessonscrollView.scrollTo(0,   1400);
                        else if (currentPosition==113056)lessonscrollView.scrollTo(0,   1600);
                        else if (currentPosition==113063)lessonscrollView.scrollTo(0,   1800);
                        else if (currentPosition==113072)lessonscrollView.scrollTo(0,   2000);
                        else if (currentPosition==113080)lessonscrollView.scrollTo(0,   2200);
                        else if (currentPosition==113088)lessonscrollView.scrollTo(0,   2400);
                        else if (currentPosition==113096)lessonscrollView.scrollTo(0,   2600);
                        else if (currentPosition==113102)lessonscrollView.scrollTo(0,   2800);

                        // This chain goes on from the first at 3000 px in 200 px steps; both
                        // compare the advanced position, e.g. finishing 113006 makes 113007 and
                        // scrolls to 200 before that word plays.
                        if (currentPosition == 113109)
                            lessonscrollView.scrollTo(0, 3000);
                        else if (currentPosition == 113116)
                            lessonscrollView.scrollTo(0, 3200);
                        else if (currentPosition == 113123)
                            lessonscrollView.scrollTo(0, 3400);
                        else if (currentPosition == 113130)
                            lessonscrollView.scrollTo(0, 3600);
                        else if (currentPosition == 113137)
                            lessonscrollView.scrollTo(0, 3800);
                        else if (currentPosition == 113144)
                            lessonscrollView.scrollTo(0, 4000);
                        else if (currentPosition == 113151)
                            lessonscrollView.scrollTo(0, 4200);
                        else if (currentPosition == 113158)
                            lessonscrollView.scrollTo(0, 1600);
                        else if (currentPosition == 113165)
                            lessonscrollView.scrollTo(0, 1800);
                        else if (currentPosition == 113172)
                            lessonscrollView.scrollTo(0, 2000);
                        else if (currentPosition == 113179)
                            lessonscrollView.scrollTo(0, 2200);
                        else if (currentPosition == 113186)
                            lessonscrollView.scrollTo(0, 2400);
                        else if (currentPosition == 113193)
                            lessonscrollView.scrollTo(0, 2600);
                        else if (currentPosition == 113200)
                            lessonscrollView.scrollTo(0, 2800);
                        else if (currentPosition == 113207)
                            lessonscrollView.scrollTo(0, 3200);
                        else if (currentPosition == 113214)
                            lessonscrollView.scrollTo(0, 3400);

                        // PlayAllWords reads currentPosition only when it runs, so a stop set
                        // during this delay takes effect.
                        lessonscrollView.postDelayed(() -> new PlayAllWords().execute(), 1800);
                    } catch (Exception ex) {
                        // Any failure here ends play-all and checks the play button again.
                        x = 1;
                        playbtn.setChecked(true);
                        isPlayingAll = false;
                    }
                } else {
                    // Single-word play is over, so the play button returns to checked.
                    playbtn.setChecked(true);
                }
            }
        });


        }catch (Exception e){

        }
    }

    /**
     * One step of play-all: waits 200 ms off the UI thread, then in onProgressUpdate, on the UI
     * thread, plays the word at currentPosition or ends the run once it passes lw.
     */
    private class PlayAllWords extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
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
            // The local x holds the id's last three digits and shadows the field; on multiples of
            // 3 the field is set to 3 so that word is the last before the extra clip.
            int x = Integer.parseInt(String.valueOf(currentPosition).substring(3));
            if (x % 3 == 0)
                Lesson13Activity.this.x = 3;
            // Past lw, e.g. 113155 after the last word or the 999999 stop value, the run ends and
            // the play button is checked.
            if (currentPosition <= lw) {
                ImageButton ibt;
                ibt = findViewById(currentPosition);
                checkPlaying(ibt);
            } else {
                playbtn.setChecked(true);
                isPlayingAll = false;
            }
        }

        /**
         * Nothing is left to do after the step.
         */
        @Override
        protected void onPostExecute(String data) {
        }
    }

}
