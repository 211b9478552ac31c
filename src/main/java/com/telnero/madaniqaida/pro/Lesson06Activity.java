/*
 * Shows lesson six as a grid of 54 word buttons, plays each word's bundled audio, and manages a
 * downloadable lesson video. A tap plays one word; a long press or the play control plays the
 * words in sequence. Button ids 106001 to 106054 double as resource names and as the play-all
 * cursor currentPosition. Play-all alternates between a PlayAllWords task, which plays the word at
 * the cursor, and the player's completion listener, which advances the cursor and schedules the
 * next task. The video button moves through vStatus states kept in step with isDownloading, a
 * stored key and a DownloadManager completion receiver.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.telnero.madaniqaida.pro.interaface.ItemClick;

public class Lesson06Activity extends BasePermissionsActivity  implements View.OnLongClickListener, View.OnClickListener  {
    /**
     * fw and lw are the first and last word button ids. getAllButtons assigns exactly this range,
     * and play-all ends once currentPosition passes lw.
     */
    public int fw=106001;
    public int lw=106054;
    private MediaPlayer mp;
    CheckedTextView playbtn;
    ScrollView lessonscrollView;
    CheckedTextView isVoiceEnable;
    /**
     * Prefix shared by word drawables and raw audio, both named from the last three digits of the
     * button id.
     */
    private String resourcePrefix="f";
    /**
     * True while a play-all sequence runs; onClick ignores taps and onLongClick will not start a
     * second sequence while it is set.
     */
    public Boolean isPlayingAll =false;
    /**
     * Id of the next word play-all will sound: set to fw, to a long-pressed id, or to 999999 to
     * stop.
     */
    public int currentPosition=0;
    ActMenu act = new ActMenu();
    BroadcastReceiver broadcastReceiver;
    ImageView vButton;
    /**
     * Video button state read by checkPlaying: 1 offers a download, 2 offers to cancel one in
     * progress, 3 opens the player.
     */
    private int vStatus = 1;
    /**
     * Read by promptDownload to choose between starting and cancelling, and by onDestroy to decide
     * whether to store key 3.
     */
    boolean isDownloading = false;

    /**
     * Sets vButton and vStatus from the stored key. Key 3, which onDestroy stores when closing
     * mid-download, makes DownloadManager's status decide. Key 1 marks a running download. Any
     * other key lets act.checkLesson choose between downloaded and not.
     */
    private void checkVideo() {
        int key = act.getKey(getBaseContext());
        if(key == 3){
            switch (act.checkDownloadingStatus(getBaseContext(), act.getRef(getBaseContext()))){
                case "FAILED":
                    vButton.setBackgroundResource(R.drawable.download_video);
                    vStatus = 1;
                    break;
                case "SUCCESSFUL":
                    vButton.setBackgroundResource(R.drawable.video_downloaded);
                    vStatus = 3;
                    break;
                case "ERROR":
                    vButton.setBackgroundResource(R.drawable.download_video);
                    vStatus = 1;
                    break;

                // Any other status, such as running or pending, means the download continues, so
                // key 1 marks it in progress and a fresh receiver watches for its end.
                default:
                    ActMenu.setKey(getBaseContext(), 1);
                    registerDownloadReceiver();
                    isDownloading = true;
                    vButton.setBackgroundResource(R.drawable.baseline_close);
                    vStatus = 2;
                    break;
            }
        }else if(key == 1){
            vButton.setBackgroundResource(R.drawable.baseline_close);
            vStatus = 2;
            isDownloading = true;
        }
        else{
            if(!act.checkLesson(getApplicationContext())){
                vButton.setBackgroundResource(R.drawable.download_video);
                vStatus = 1;
            }else{
                vButton.setBackgroundResource(R.drawable.video_downloaded);
                vStatus = 3;
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only while isDownloading is true. cancelDownload unregisters
        // and clears the flag first, so the same receiver is not unregistered twice, which would
        // throw IllegalArgumentException.
        if(isDownloading) {
            // Key 3 makes the next checkVideo ask DownloadManager for the outcome instead of
            // treating the download as still running.
            ActMenu.setKey(getBaseContext(), 3);
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        }

    }
    /**
     * DownloadManager's completion broadcast fires for any finished download, so the handler
     * checks this lesson's own reference before acting.
     */
    public void registerDownloadReceiver(){
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Once the download is over, any status other than SUCCESSFUL puts the download
                // icon back.
                switch (act.checkDownloadingStatus(getBaseContext(), act.getRef(getBaseContext()))){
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
        IntentFilter downloadIntentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        // The flags overload exists from API 26; RECEIVER_EXPORTED lets the system download
        // service's broadcast reach this receiver.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(broadcastReceiver, downloadIntentFilter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, downloadIntentFilter);
        }
    }
    /**
     * The wording depends on isDownloading when the dialog is shown. setCancelable(false) means
     * only a button closes it.
     */
    public void promptDownload(){
        String title;
        String msg;
        String pBtnText;
        String nBtnText;
        if(!isDownloading){
            title = "Download Video!";
            msg = "Do you want to Download Video for this Lesson?";
            pBtnText = "DOWNLOAD";
            nBtnText = "CANCEL";
        }else{
            title = "Cancel Downloading!";
            msg = "Downloading is in process...\nDo you want to Cancel Downloading?";
            pBtnText = "YES";
            nBtnText = "NO";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        DialogInterface.OnClickListener p = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // isDownloading is read again at click time, so if the download ends while the
                // dialog is open, the positive button starts a new download instead of cancelling.
                if(!isDownloading) {
                    startDownload();
                }else{
                    cancelDownload();
                }
            }
        };
        // The negative button does nothing beyond the dialog's default dismissal.
        DialogInterface.OnClickListener n = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        builder.setPositiveButton(pBtnText, p);
        builder.setNegativeButton(nBtnText, n);
        builder.show();
    }
    /**
     * Removes the receiver, asks act to cancel the stored reference, and resets the button to the
     * download icon with vStatus 1.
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
     * Does nothing when act.downloadVideoLesson reports failure. On success, checkVideo refreshes
     * the button from the stored key before the receiver is registered and the flag is set.
     */
    private void startDownload() {
        if (act.downloadVideoLesson(getApplicationContext())) {
            checkVideo();
            registerDownloadReceiver();
            isDownloading = true;
        }
    }

    /**
     * Fills layouts line1 to line9 with six buttons each. Row i gets ids from fw-1+6i down to
     * fw+6i-6 in descending order, so row 1 holds 106006 to 106001 and row 9 ends at 106054, equal
     * to lw.
     */
    public void getAllButtons(){
        int lastId= fw -1;
        // One LayoutParams object is shared by every button, so on tablets setMargins changes the
        // margins for all of them.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1.0f;
        layoutParams.leftMargin = 1;
        layoutParams.rightMargin = 1;
        ImageView header= findViewById(R.id.lh1);
        header.setImageResource(getResources().getIdentifier(act.getLang(getApplicationContext())+resourcePrefix+"h1","drawable",getPackageName()));
        header.setAdjustViewBounds(true);
        for(int i=1;i<=9;i++) {
            lastId += 6;
            int buttonId = lastId;
            // each row is filled right to left
            for (int j = 6; j > 0; j--) {
                @SuppressLint("DiscouragedApi") int lineId = getResources().getIdentifier("line" + String.valueOf(i), "id", getPackageName());
                LinearLayout lineLayout = findViewById(lineId);
                // The colour and the button layout are looked up by the language prefix from
                // act.getLang, so each language needs its own lbg colour and _image_btn layout.
                lineLayout.setBackgroundColor(getResources().getColor(getResources().getIdentifier(act.getLang(getApplicationContext())+"lbg","color",getPackageName())));
                @SuppressLint({"DiscouragedApi", "InflateParams"}) ImageButton button = (ImageButton) getLayoutInflater().inflate(getResources().getIdentifier(act.getLang(getApplicationContext())+"_image_btn","layout", getPackageName()), null);
                button.setId(buttonId);
                button.setOnClickListener(this);
                button.setOnLongClickListener(this);
                // The image name is resourcePrefix plus the id without its first three digits, so id 106001
                // loads drawable "f001". The raw audio in checkPlaying uses the same suffix.
                @SuppressLint("DiscouragedApi") int imageId = getResources().getIdentifier(resourcePrefix + String.valueOf(buttonId).substring(3), "drawable", getPackageName());
                button.setImageResource(imageId);
                if(isTab(getApplicationContext())){
                    button.setPadding(0, 20, 0, 20);
                    layoutParams.setMargins(10,10,10,10);
                }
                lineLayout.addView(button,layoutParams);
                buttonId--;
            }
        }
    }

    /**
     * The word buttons are built before any handler looks them up by id. The voice toggle is
     * restored from "mutekey", defaulting to checked, and startPlaying treats checked as audible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson06);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Toolbar T = new Toolbar("Madani Qaidah",this);
        T.initializeView();
        mp=new MediaPlayer();
        vButton = findViewById(R.id.playbtnVideo);
        playbtn=findViewById(R.id.playbtn);
        lessonscrollView = findViewById(R.id.lessonscrollView);
        isVoiceEnable = findViewById(R.id.isVoiceEnable);
        getAllButtons();
        act.setCurrentLesson(6);
        checkVideo();
        isVoiceEnable.setChecked(act.getKey(getApplicationContext(),"mutekey",true));
        findViewById(R.id.isVoiceRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles and saves in one step; the stored value is the checked state, with true
                // meaning voice on.
                isVoiceEnable.setChecked(!isVoiceEnable.isChecked());
                act.setKey(getApplicationContext(),"mutekey",isVoiceEnable.isChecked());
            }
        });
    }
    /**
     * Back goes through stopMedia, so the player is released before the activity is popped.
     */
    @Override
    public void onBackPressed() {
        stopMedia();
    }
    /**
     * Starts play-all from the pressed word instead of from fw. Returning true consumes the press,
     * so onClick does not also fire.
     */
    @Override
    public boolean onLongClick(View v) {
        try {
            if (!isPlayingAll){
                currentPosition = v.getId();
                isPlayingAll=true;
                // An unchecked play button marks a sequence in progress; it is checked again when
                // the sequence ends.
                playbtn.setChecked(false);
                new PlayAllWords().execute();
            }
            return true;
        }catch (Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return true;
    }
    /**
     * Performs the real back navigation with the custom exit animation; stopMedia calls it after
     * releasing the player.
     */
    public void stop(){super.onBackPressed(); overridePendingTransition(R.anim.bfi,R.anim.bfo); }
    /**
     * Player errors are ignored, so navigation still happens after a failed stop or release.
     */
    public void stopMedia(){
        try{
            if (mp !=null) {
                if (mp.isPlaying()) mp.stop();
                mp.reset();
                mp.release();
            }
        }catch (Exception ignored){}
        stop();
    }

    /**
     * Runs the callback given to requestPermission once permission is granted; checkPlaying passes
     * one that starts the download.
     */
    @Override
    void onPermissionSuccess(ItemClick itemClick) {itemClick.OnClick("");}

    /**
     * A denied permission leaves the video button and vStatus unchanged.
     */
    @Override
    void onPermissionDenied() {

    }

    /**
     * One step of play-all: waits 200 ms off the main thread, then on the main thread plays the
     * word at currentPosition or ends the sequence. The next step is started from startPlaying's
     * completion listener, not from here.
     */
    private class PlayAllWords extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... url) {
            try {
                Thread.sleep(200);
                publishProgress();
                return "Completed";
            } catch (Exception e) {
                return "Error";
            }
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            ImageButton ib;
            // Example: after 106054 completes, the cursor becomes 106055, which is greater than
            // lw, so the play button is restored. The stop value 999999 ends a sequence the same
            // way.
            if (currentPosition <= lw) {
                ib = findViewById(currentPosition);
                checkPlaying(ib);
            }else{
                playbtn.setChecked(true);
                isPlayingAll=false;
            }
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Routes a view to one of three handlers: the play-all control, the video control, or a word
     * button, which is any other id.
     */
    public void checkPlaying(View v){
        if (v.getId() == R.id.playbtnRel) {
                if (!isVoiceEnable.isChecked()) {
                    Toast.makeText(this, "Voice muted", Toast.LENGTH_SHORT).show();
                }
                // A checked play button means idle, so this starts play-all from fw. Otherwise the
                // flag is cleared and the cursor moved past lw, so the next pending step finishes
                // the sequence.
                if (playbtn.isChecked()) {
                    isPlayingAll = true;
                    currentPosition = fw;
                    playbtn.setChecked(false);
                    new PlayAllWords().execute();
                } else {
                    isPlayingAll = false;
                    currentPosition = 999999;
                }
        } else if (v.getId() == R.id.playbtnVideoRel) {
                switch (vStatus) {
                    case 1:
                        // Without a connection the tap does nothing. With permission, the user
                        // confirms in a dialog; after a granted request, the download starts
                        // without one.
                        if (act.checkInternetConnection(getBaseContext())) {
                            if(checkPermission(getApplicationContext())) {
                                promptDownload();
                            } else {
                                requestPermission(new ItemClick() {
                                    @Override
                                    public void OnClick(String msg) {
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
                        // The player is released here because finish() closes this activity once
                        // the video activity starts.
                        try{
                            if (mp !=null) {
                                if (mp.isPlaying()) mp.stop();
                                mp.reset();
                                mp.release();

                            }
                        }catch (Exception ignored){}
                        Intent intent = new Intent(this, VideoPlayerActivity.class);
                        intent.putExtra("lesson","sixth_lession");
                        startActivity(intent);
                        finish();
                        break;
                    default:
                        break;
                }
        } else {
                // Example: id 106012 plays raw resource f012 from this package.
                Uri x = Uri.parse("android.resource://" + getPackageName() + "/raw/" + resourcePrefix + String.valueOf(v.getId()).substring(3));
                startPlaying(x, v.getId());
        }
    }
    @Override
    public void onClick(View v) {
        if (!isPlayingAll) {
            checkPlaying(v);
        }
    }
    /**
     * Starts only when nothing is playing, so taps during a word are ignored. The old player is
     * released and a new one is created from the uri; any exception here is swallowed.
     */
    public void startPlaying(Uri uri,int buttonId){
        try {
            if(mp==null||!mp.isPlaying() ) {
                ImageButton ib = findViewById(buttonId);
                mp.release();
                mp = MediaPlayer.create(this, uri);
                // When voice is off, the word still plays at zero volume, so play-all keeps its
                // timing and advances.
                if(isVoiceEnable.isChecked()){
                    mp.setVolume(10,10);
                }else {
                    mp.setVolume(0,0);
                }
                playbtn.setChecked(false);
                mp.start();
                // The button shows the pressed background until the completion listener restores
                // it.
                ib.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext())+"lwbtn_pressed","drawable",getPackageName()));
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        ib.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext())+"lwbtn","drawable",getPackageName()));
                        mp.reset();
                        // Moves to the next word id and posts the next step 1.8 s on.
                        // An exception stops play-all and restores the play button.
                        if (isPlayingAll) {
                            try {
                                currentPosition++;
                                // The listed ids set fixed scroll offsets rising by 200 px; for
                                // example, reaching 106021 scrolls to y 600. Other ids leave the
                                // scroll position as it is.
                                switch (currentPosition) {
                                    case 106007:
                                        lessonscrollView.scrollTo(0, 200);
                                        break;
                                    case 106014:
                                        lessonscrollView.scrollTo(0, 400);
                                        break;
                                    case 106021:
                                        lessonscrollView.scrollTo(0, 600);
                                        break;
                                    case 106028:
                                        lessonscrollView.scrollTo(0, 800);
                                        break;
                                    case 106035:
                                        lessonscrollView.scrollTo(0, 1000);
                                        break;
                                    case 106042:
                                        lessonscrollView.scrollTo(0, 1200);
                                        break;
                                    case 106049:
                                        lessonscrollView.scrollTo(0, 1400);
                                        break;
                                    case 106056:
                                        lessonscrollView.scrollTo(0, 1600);
                                        break;
                                    case 106063:
                                        lessonscrollView.scrollTo(0, 1800);
                                        break;
                                    case 106072:
                                        lessonscrollView.scrollTo(0, 2000);
                                        break;

                                }
                                // postDelayed runs the lambda on the main thread, where
                                // AsyncTask.execute must be called. With the task's own 200 ms
                                // sleep, about two seconds pass between the end of one word and
                                // the start of the next.
                                lessonscrollView.postDelayed(() -> new PlayAllWords().execute(), 1800);
                            } catch (Exception ignored) {
                                playbtn.setChecked(true);
                                isPlayingAll = false;
                            }
                        } else {
                            // Outside play-all, a finished single word re-checks the play button,
                            // returning it to idle.
                            playbtn.setChecked(true);
                        }
                    }
                });
            }
        }catch (Exception ignored){
        }
    }

}
