/*
 * Runs a lesson screen of 84 word buttons (14 rows of 6) that each play their own raw audio clip.
 * Tapping a button plays one word. A long press, or the play button, plays every word in turn from
 * that point and scrolls the list as it goes. The sequence is a loop: a PlayAllWords tick calls
 * checkPlaying, which calls startPlaying; that clip's completion listener advances currentPosition
 * and posts the next tick. The loop shares isPlayingAll, currentPosition, x and the single
 * MediaPlayer mp. A second strand uses vStatus, isDownloading and a stored key from ActMenu to
 * download, cancel or open the lesson video, surviving the activity being destroyed mid-download.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.telnero.madaniqaida.pro.interaface.ItemClick;

public class Lesson05Activity extends BasePermissionsActivity implements View.OnLongClickListener, View.OnClickListener {

    BroadcastReceiver broadcastReceiver;
    /**
     * Button ids run from fw to lw, and their last three digits name each clip and image, so
     * 105001 maps to "e001" and 105084 to "e084".
     */
    public int fw = 105001;
    public int lw = 105084;
    private String resourcePrefix = "e";
    public Boolean isPlayingAll = false;
    /**
     * Holds the id of the button being played in play-all mode. It steps past lw to end the run,
     * or is set to 999999 to stop it.
     */
    public int currentPosition = 0;
    private ImageButton ib;
    private MediaPlayer mp;
    CheckedTextView playbtn,isVoiceEnable;
    ScrollView lessonscrollView;

    ImageView vButton;
    ActMenu act = new ActMenu();

    /**
     * Sets what the video button does in checkPlaying: 1 offers a download, 2 offers to cancel a
     * running one, 3 opens the downloaded video.
     */
    private int vStatus=1;
    /**
     * Counts words in play-all mode from 1 up to 4. Reaching 4 makes the next position play its
     * "ee" clip before its own word.
     */
    private int x=1;
    boolean isDownloading=false;

    /**
     * Stored key 3 is written by onDestroy when leaving during a download, so the real state is
     * asked of the download system. Key 1 means a download started from this screen is still
     * running. Otherwise the presence of the lesson file decides.
     */
    private void checkVideo(){
        int key = act.getKey(getBaseContext());

        if(key==3){
            String status = act.checkDownloadingStatus(getBaseContext(), act.getRef(getBaseContext()));
            switch (status) {
                case "ERROR":
                    vButton.setBackgroundResource(R.drawable.download_video);
                    vStatus=1;
                    break;
                case "FAILED":
                    vButton.setBackgroundResource(R.drawable.download_video);
                    vStatus = 1;
                    break;
                case "SUCCESSFUL":
                    vButton.setBackgroundResource(R.drawable.video_downloaded);
                    vStatus=3;
                    break;

                default:
                    // Download still running: resume tracking it
                    ActMenu.setKey(getBaseContext(), 1);
                    registerDownloadReceiver();
                    isDownloading=true;
                    vButton.setBackgroundResource(R.drawable.baseline_close);
                    vStatus=2;
                    break;
            }
        }else if(key==1){
            vButton.setBackgroundResource(R.drawable.baseline_close);
            vStatus=2;
            isDownloading=true;
        }
        else {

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
        // Key 3 tells the next checkVideo to re-query the download instead of assuming it still
        // runs. The receiver is dropped because it updates this activity's views.
        if(isDownloading){
            ActMenu.setKey(getBaseContext(),3);
            if(broadcastReceiver!=null){
                unregisterReceiver(broadcastReceiver);
            }
        }
    }

    public void registerDownloadReceiver() {
        // ACTION_DOWNLOAD_COMPLETE arrives for any finished download, so the status of this
        // lesson's own download reference is checked each time.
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
                        vStatus=3;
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

        // The flags overload exists from API 26. Marking the receiver exported lets it get the
        // broadcast sent by the system's DownloadManager.
        if (Build.VERSION.SDK_INT >= 26) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    public void promptDownload() {

        String msgTitle;
        String msg;
        String btnOnOk;
        String btnOnCancel;

        // The texts follow isDownloading when the dialog is shown, while the positive button
        // re-reads it when tapped.
        if(!isDownloading){
            msgTitle="Download Video!";
            msg="Do you want to Download Video for this Lesson?";
            btnOnOk="DOWNLOAD";
            btnOnCancel="CANCEL";
        }else {
            msgTitle="Cancel Downloading!";
            msg="Downloading is in process...\nDo you want to Cancel Downloading?";
            btnOnOk="YES";
            btnOnCancel="NO";
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(msgTitle);
        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(btnOnOk, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(!isDownloading){
                            startDownload();
                        }else {
                            cancelDownload();
                        }

                    }
                })
                .setNegativeButton(btnOnCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Unregisters first so no completion broadcast for the cancelled download resets the button
     * afterwards.
     */
    private void cancelDownload(){
        if(broadcastReceiver!=null){
            unregisterReceiver(broadcastReceiver);
        }
        act.cancelDownloading(getApplicationContext(),act.getRef(getApplicationContext()));
        vButton.setBackgroundResource(R.drawable.download_video);
        vStatus = 1;
        isDownloading=false;
    }

    /**
     * Nothing changes unless act reports the download started. checkVideo then redraws the button
     * from the stored key before tracking begins.
     */
    private void startDownload() {
        boolean started = act.downloadVideoLesson(getApplicationContext());
        if(started) {
            checkVideo();
            registerDownloadReceiver();
            isDownloading=true;
        }
    }

    /**
     * Row i ends at id 105000 + 6*i, and buttons are added from that id down. For example, row 1
     * adds 105006 to 105001 and row 14 adds 105084 to 105079.
     */
    public void getAllButtons() {
        int rowLength = 6;
        int lastId = (fw - 1);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        params.leftMargin = 1;
        params.rightMargin = 1;

        ImageView header = findViewById(R.id.lh1);
        // Header drawable name is the language prefix plus "eh1".
        String headerName = act.getLang(getApplicationContext()) + resourcePrefix + "h1";
        int headerId = getResources().getIdentifier(headerName, "drawable", getPackageName());
        header.setImageResource(headerId);
        header.setAdjustViewBounds(true);
        for (int i = 1; i <= 14; i++) {
            LinearLayout line;
            lastId = (lastId + rowLength);
            int buttonId = lastId;
            // Buttons in each row are added right to left
            for (int j = 6; j > 0; j--) {

                line = findViewById(getResources().getIdentifier("line" + String.valueOf(i), "id", getPackageName()));
                line.setBackgroundColor(getResources().getColor(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lbg", "color", getPackageName())));
                String layoutName = act.getLang(getApplicationContext()) + "_image_btn";
                int layoutId = getResources().getIdentifier(layoutName, "layout", getPackageName());
                ImageButton button = (ImageButton) getLayoutInflater().inflate(layoutId, null);
                button.setId(buttonId);
                button.setOnClickListener(this);
                button.setOnLongClickListener(this);
                // Drops the "105" from the id, so button 105023 shows drawable "e023".
                String imageName = resourcePrefix + String.valueOf(buttonId).substring(3);
                int imageId = getResources().getIdentifier(imageName, "drawable", getPackageName());
                button.setImageResource(imageId);
                // Tablets get extra padding and margins on each button.
                if (isTab(getApplicationContext())){
                    button.setPadding(0, 20, 0, 20);
                    params.setMargins(10, 10, 10, 10);
                }
                line.addView(button, params);
                buttonId--;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout must be set before the views are looked up, and vButton must be found before
        // checkVideo draws on it.
        setContentView(R.layout.activity_lesson05);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        new Toolbar("Madani Qaidah",this).initializeView();

        lessonscrollView = findViewById(R.id.lessonscrollView);

        mp = new MediaPlayer();
        vButton = findViewById(R.id.playbtnVideo);
        playbtn = findViewById(R.id.playbtn);
        isVoiceEnable = findViewById(R.id.isVoiceEnable);
        getAllButtons();
        act.setCurrentLesson(5);
        checkVideo();
        // The checkbox is checked when voice is on, and it defaults to true if nothing is stored.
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
        stopMedia();
    }

    @Override
    public boolean onLongClick(View v) {
        // Ignored while a sequence is already playing. Returning true keeps the long press from
        // also firing onClick.
        try {


            if (!isPlayingAll) {
                currentPosition = v.getId();
                x = 1;

                isPlayingAll = true;
                playbtn.setChecked(false);
                new PlayAllWords().execute();
            }
            return true;
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            return true;
        }
    }

    public void stop(){
        // Real back navigation plus the exit animation, reached only through stopMedia.
        super.onBackPressed();
        overridePendingTransition(R.anim.bfi, R.anim.bfo);
    }

    public void stopMedia(){
        try{
            // Errors from a player already released or never started are swallowed so leaving
            // still happens.
            if(mp != null) {
                if (mp.isPlaying()) mp.stop();
                mp.reset();
                mp.release();
            }
        }catch (Exception ex){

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

        protected void onProgressUpdate(Void... unused) {
            // On a position ending in a multiple of 3, x is forced to 3, so that word raises it to
            // 4. Trace from 105001 with x=1: e001 gives x=2, e002 gives x=3, at 105003 x is set to
            // 3 and e003 gives x=4. At 105004, x=4 plays "ee004" with x reset to 1 and no advance,
            // then e004 follows.
            int i = Integer.parseInt(String.valueOf(currentPosition).substring(3));
            if (i % 3 == 0)
                x = 3;
            // Past the last word comes a closing clip, played with buttonId 1, which has no button
            // to highlight.
            if (currentPosition == lw+1) {
                String path="ee085";
                Uri uri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + path);
                startPlaying(uri,1);
            } else if (currentPosition <= lw) {
                ImageButton ibtn = findViewById(currentPosition);
                checkPlaying(ibtn);
            } else {
                // Any position beyond that, including 999999, ends play-all and shows the play
                // button again.
                playbtn.setChecked(true);
                isPlayingAll = false;
            }

        }

        protected void onPostExecute(String result) {
        }
    }

    public void checkPlaying(View v) {
        int id = v.getId();
        String path = "";

        if (id == R.id.playbtnRel) {

            if(!isVoiceEnable.isChecked()){
                Toast.makeText(this, "Voice muted", Toast.LENGTH_SHORT).show();
            }

            // A checked play button means idle. Checking it starts the run from fw, and unchecking
            // it stops the run.
            if(playbtn.isChecked()) {
                isPlayingAll = true;
                currentPosition = fw;
                x = 1;
                playbtn.setChecked(false);
                new PlayAllWords().execute();
            }else {
                isPlayingAll = false;
                x = 1;
                // With isPlayingAll false, the current clip's completion posts no new tick. Any
                // tick already posted sees 999999, which is above lw, and ends cleanly.
                currentPosition = 999999;
            }
        }
        else if (id == R.id.playbtnVideoRel) {

            switch (vStatus) {
                case 1:
                    // Without internet the tap does nothing.
                    if (act.checkInternetConnection(getBaseContext())) {
                        // When permission has to be asked for, a grant starts the download
                        // straight away with no confirmation dialog.
                        if (!checkPermission(getApplicationContext())) {
                            requestPermission(new ItemClick() {
                                @Override
                                public void OnClick(String v) {
                                    startDownload();
                                }
                            });
                        } else {
                            promptDownload();
                        }
                    }
                    break;
                case 2:
                    promptDownload();


                    break;
                case 3:
                    try {
                        // The audio player is released before the video screen opens, and this
                        // screen is finished.
                        if (mp != null) {
                            if (mp.isPlaying()) mp.stop();
                            mp.reset();
                            mp.release();
                        }
                    } catch (Exception ex) {

                    }

                    Intent intent = new Intent(this, VideoPlayerActivity.class);
                    intent.putExtra("lesson", "fifth_lession");
                    startActivity(intent);
                    finish();
                    break;
            }
        }
        else if (isPlayingAll) {
            // Word clips highlight their button and advance the position. The "ee" clip uses
            // buttonId 0, so the same position plays again next tick with x back at 1.
            if (x < 4) {
                x++;
                path = resourcePrefix + String.valueOf(v.getId()).substring(3);
                playAudioViaPath("android.resource://" + getPackageName() + "/raw/" + path,v.getId());
            } else {
                x = 1;
                path = resourcePrefix + resourcePrefix + String.valueOf(v.getId()).substring(3);
                playAudioViaPath("android.resource://" + getPackageName() + "/raw/" + path,0);
            }
        }
        else {
            // A single tap plays that button's clip and highlights it.
            path = resourcePrefix + String.valueOf(v.getId()).substring(3);
            playAudioViaPath("android.resource://" + getPackageName() + "/raw/" + path,v.getId());

        }
    }

    private void playAudioViaPath(String path, int buttonId) {
            Log.d("LESSON","Play "+buttonId);
        Uri uri = Uri.parse(path);
        startPlaying(uri,buttonId);
    }

    @Override
    public void onClick(View v)
    {
        if(!isPlayingAll){
            checkPlaying(v);
        }
    }

    /**
     * Only one clip plays at a time: while mp is playing, a new request is dropped. Otherwise the
     * old player is released and a new one is built from the uri.
     */
    public void startPlaying(Uri uri,int buttonId) {
        try {
            if (mp != null && mp.isPlaying()) {
                return;
            }

            mp.release();
            mp = MediaPlayer.create(this, uri);

            // When muted the clip still plays at volume 0, so play-all keeps its timing.
            if(isVoiceEnable.isChecked()){
                mp.setVolume(10.0F,10.0F);
            }else {
                mp.setVolume(0.0F,0.0F);
            }

            playbtn.setChecked(false);
            mp.start();
            // Ids 0 and 1 mark clips with no button, so ib keeps the last highlighted button.
            if(buttonId!=0 && buttonId!=1){
                ib = findViewById(buttonId);
                ib.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lwbtn_pressed", "drawable", getPackageName()));
            }

            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // buttonId 0 marks a clip with no button to highlight, so ib is left untouched.
                    if(buttonId!=0){
                        ib.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lwbtn", "drawable", getPackageName()));
                    }
                    // Reset leaves the player idle, so the next startPlaying finds it not playing
                    // and can release it.
                    mp.reset();
                    if (isPlayingAll) {
                        try {
                            if(buttonId!=0){
                                currentPosition++;
                            }
                            // The next 200 ms tick is posted 1.8 s on, the gap between words.

                            if(currentPosition==105007){
                                lessonscrollView.scrollTo(0,200);
                            }else if(currentPosition==105014){
                                lessonscrollView.scrollTo(0,400);
                            }else if(currentPosition==105021){
                                lessonscrollView.scrollTo(0,600);
                            }else if(currentPosition==105028){
                                lessonscrollView.scrollTo(0,800);
                            }else if(currentPosition==105035){
                                lessonscrollView.scrollTo(0,1000);
                            }else if(currentPosition==105042){
                                lessonscrollView.scrollTo(0,1200);
                            }else if(currentPosition==105049){
                                lessonscrollView.scrollTo(0,1400);
                            }else if(currentPosition==105056){
                                lessonscrollView.scrollTo(0,1600);
                            }else if(currentPosition==105063){
                                lessonscrollView.scrollTo(0,1800);
                            }else if(currentPosition==105072){
                                lessonscrollView.scrollTo(0,2000);
                            }else if(currentPosition==105080){
                                lessonscrollView.scrollTo(0,2200);
                            }else if(currentPosition==105088){
                                lessonscrollView.scrollTo(0,2400);
                            }

                            // The closing clip (buttonId 1) advances twice: from 105085 to 105086
                            // above, then to 105087 here. The next tick then finds a position past
                            // lw and ends the run.
                            if(buttonId!=1){
                                lessonscrollView.postDelayed(() -> new PlayAllWords().execute(), 1800);
                            }else {
                                currentPosition++;
                                lessonscrollView.postDelayed(() -> new PlayAllWords().execute(), 1800);
                            }

                        } catch (Exception ex) {
                            // Any error while advancing stops play-all and shows the play button
                            // as idle.
                            x = 1;
                            playbtn.setChecked(true);
                            isPlayingAll = false;
                        }
                    }else {
                        playbtn.setChecked(true);
                    }
                }
            });
        }
        catch (Exception ex) {
            // Errors while building or starting the player (for example a missing clip) also stop
            // play-all rather than leave it waiting for a completion.
            x = 1;
            playbtn.setChecked(true);
            isPlayingAll = false;
        }
    }
}
