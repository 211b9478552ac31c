/*
 * Shows lesson three as rows of word buttons, plays each word's audio on tap, and offers a
 * download and playback of the lesson video. getAllButtons builds the buttons with numeric ids
 * whose last three digits name their drawable and raw clip. A tap goes through onClick and
 * checkPlaying to startPlaying, which keeps one MediaPlayer and highlights the button. Play-all
 * chains PlayAllWords tasks with the player's completion callback, sharing currentPosition, x and
 * isPlayingAll to walk ids from a start button to lw and then one closing clip. The video button
 * moves through vStatus 1 to 3, driven by the key and download status held by act and by a
 * DownloadManager completion receiver.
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
 * Both click interfaces are implemented here so all generated word buttons share onClick and
 * onLongClick; permission results arrive through the two permission callbacks required by
 * BasePermissionsActivity.
 */
public class Lesson03Activity extends BasePermissionsActivity implements View.OnLongClickListener, View.OnClickListener {

    /*Word buttons get ids from fw to lw. The digits after the first three of an id,
    prefixed with resourcePrefix, name the word's drawable and raw audio (e.g. id 103013 -> c013)*/

    public int fw=103001;//required
    /**
     * lw must equal the highest id getAllButtons creates, 103087 for 14 rows of 6 plus one row of
     * 3; play-all treats lw+1 as the slot for the closing clip and anything above it as the end.
     */
    public int lw = 103087;//required
    //Lang Abreviation
    private String resourcePrefix = "c";

    /**
     * Shared by all clip playback: startPlaying releases it and replaces it with a fresh
     * MediaPlayer.create result for each new clip.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Button highlighted by the last startPlaying call with a real word id; the completion
     * listener restores its normal background.
     */
    private ImageButton lastPressedButton;
    ImageView vButton;
    CheckedTextView playbtn,isVoiceEnable;
    ScrollView lessonscrollView;
    /**
     * While true, taps on word buttons are ignored and each clip completion schedules the next
     * play-all step.
     */
    public Boolean isPlayingAll = false;
    LinearLayout lineLayout;
    /**
     * Id of the word button play-all is on; lw+1 plays the closing clip, and any higher value,
     * such as the 999999 set by the stop button, ends the run at its next step.
     */
    public int currentPosition = 0;
    /**
     * Helper used for the stored keys, the language prefix, the lesson download and its status
     * queries.
     */
    ActMenu  act = new ActMenu();

    /**
     * Video button state: 1 offers a download, 2 means a download is running and a tap offers to
     * cancel, 3 means a tap opens the video player.
     */
    private int vStatus=1;
    /**
     * Play-all counter from 1 to 4 that decides when checkPlaying plays the doubled-prefix clip
     * instead of the word's own clip; getAllButtons uses a local x of its own.
     */
    private int x=1;
    boolean isDownloading=false;
    /**
     * Sets vButton's image and vStatus from the stored key: 3 means the activity was closed
     * mid-download, so the DownloadManager status of the stored reference is queried; 1 means a
     * download is marked as running; anything else falls back to act.checkLesson.
     */
    private void checkVideo(){
        int key = act.getKey(getBaseContext());
        if(key ==3){
            String status = act.checkDownloadingStatus(getBaseContext(),act.getRef(getBaseContext()));
            switch (status) {
                case "ERROR":
                    vButton.setBackgroundResource(R.drawable.download_video);
                    vStatus = 1;
                    break;
                case "FAILED":
                    vButton.setBackgroundResource(R.drawable.download_video);
                    vStatus = 1;
                    break;
                case "SUCCESSFUL":
                    vButton.setBackgroundResource(R.drawable.video_downloaded);
                    vStatus = 3;
                    break;
                // Still running, pending or paused: the key goes back to 1 and a fresh receiver is
                // registered, since onDestroy unregistered the old one when it set key 3.
                default:
                    act.setKey(getBaseContext(), 1);
                    registerDownloadReceiver();
                    isDownloading = true;
                    vButton.setBackgroundResource(R.drawable.baseline_close);
                    vStatus = 2;
                    break;
            }
        }
        else if(key == 1){
            // No receiver is registered on this path, hence the null checks in cancelDownload and
            // onDestroy.
            vButton.setBackgroundResource(R.drawable.baseline_close);
            vStatus = 2;
            isDownloading = true;

        }
        else{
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
        // Key 3 makes the next checkVideo query the download again. Unregistering only while
        // isDownloading matters because cancelDownload already unregisters and clears the flag, and
        // unregistering twice throws.
        if(isDownloading) {
            act.setKey(getBaseContext(), 3);
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        }
    }

    BroadcastReceiver broadcastReceiver;
    /**
     * Listens for DownloadManager completion broadcasts and settles the video button once this
     * lesson's download ends. The receiver is kept in broadcastReceiver so cancelDownload and
     * onDestroy can unregister it.
     */
    public void registerDownloadReceiver(){
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The intent's extras aren't read, so any finished download re-queries the stored
                // reference. Once it is over, every status but SUCCESSFUL returns the button to the
                // download state.
                String status = act.checkDownloadingStatus(getBaseContext(), act.getRef(getBaseContext()));
                switch (status) {
                    case "RUNNING":
                    case "PENDING":
                    case "PAUSED":
                        // Another download finished; this lesson's is still going.
                        return;

                    default:
                        vButton.setBackgroundResource(R.drawable.download_video);
                        vStatus = 1;
                        break;
                    case "SUCCESSFUL":
                        vButton.setBackgroundResource(R.drawable.video_downloaded);
                        vStatus = 3;
                        break;


                }
                // The download is over: the receiver goes, and a tap offers a new download.
                isDownloading = false;
                unregisterReceiver(broadcastReceiver);

            }
        };
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The flag-taking overload is used only from API 26 up; RECEIVER_EXPORTED lets broadcasts
        // sent from outside this app, such as the system download service's, reach the receiver.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            this.registerReceiver(broadcastReceiver,intentFilter,RECEIVER_EXPORTED);
        }
        else{
            this.registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    /**
     * One dialog serves both directions: isDownloading picks the wording, and when the positive
     * button is pressed it is read again to decide between starting and cancelling.
     */
    public void promptDownload(){
        String title,message,positiveText,negativeText;
        if(isDownloading){
            title="Cancel Downloading!";
            message="Downloading is in process...\nDo you want to Cancel Downloading?";
            positiveText="YES";
            negativeText="NO";
        }
        else{
            title="Download Video!";
            message="Do you want to Download Video for this Lesson?";
            positiveText="DOWNLOAD";
            negativeText="CANCEL";
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);
        alert.setMessage(message);


        // Not cancelable, so the dialog closes only through one of its two buttons.
        alert.setCancelable(false);
        DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(!isDownloading){
                    startDownload();

                }
                else{
                    cancelDownload();
                }

            }
        };

        // The negative button only closes the dialog.
        DialogInterface.OnClickListener negativeClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


            }
        };
        alert.setPositiveButton(positiveText, positiveClick);


        alert.setNegativeButton(negativeText, negativeClick);
        alert.show();


    }

    /**
     * Stops the download through act using the stored reference and puts the button back to the
     * download state; the receiver goes first so a later completion broadcast no longer changes
     * the button.
     */
    private void cancelDownload() {
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        act.cancelDownloading(getApplicationContext(), act.getRef(getApplicationContext()));
        vButton.setBackgroundResource(R.drawable.download_video);
        vStatus = 1;
        isDownloading=false;
    }

    /**
     * Runs only when act reports the download was queued; checkVideo then redraws the button from
     * the key act now holds, and the receiver is registered so completion can settle the button.
     */
    private void startDownload(){
        if (act.downloadVideoLesson(getApplicationContext())){
            checkVideo();
            registerDownloadReceiver();
            isDownloading=true;
        }
    }



    /**
     * Fills rows line1 to line15 with inflated word buttons, 14 rows of 6 and a last row of 3, 87
     * in all. Within a row ids are added from high to low, so line1 gets 103006 down to 103001 and
     * line2 gets 103012 down to 103007.
     */
    public void getAllButtons() {
        @SuppressLint("ResourceType") LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1.f;
        params.leftMargin = 1;
        params.rightMargin = 1;
        // Starts one below fw so adding a row's size gives that row's highest id.
        int x = fw-1;
        ImageView imageView = findViewById(R.id.lh1);
        imageView.setImageResource(getResources().getIdentifier(act.getLang(getApplicationContext())+resourcePrefix+"h1", "drawable", getPackageName()));
        imageView.setAdjustViewBounds(true);
        for (int i = 1; i <=15; i++) {

            int totalChild = 6;
            if(i==15){
                totalChild=3;
                x=x+totalChild;
            }
            else {
                x = x + totalChild;
            }
            // Counts down from the row's highest id; row 15 starts at x = 103084 + 3 = 103087 and
            // adds 103087, 103086 and 103085.
            for (int j = totalChild; j > 0; j--) {
                lineLayout = findViewById(getResources().getIdentifier("line"+String.valueOf(i), "id", getPackageName()));
                // Row background comes from a language-specific color resource with the lbg
                // suffix; it is set again for each button though it doesn't change within a row.
                int colorId = getResources().getColor(getResources().getIdentifier(act.getLang(getApplicationContext())+"lbg", "color", getPackageName()));
                lineLayout.setBackgroundColor(colorId);
                @SuppressLint("InflateParams") ImageButton imageButton = (ImageButton) getLayoutInflater().inflate(getResources().getIdentifier(act.getLang(getApplicationContext())+"_image_btn","layout",getPackageName()), null);
                // The id doubles as the word's key: play-all finds buttons again through
                // findViewById(currentPosition), so ids must stay consecutive from fw to lw.
                imageButton.setId(x);
                imageButton.setOnClickListener(this);
                imageButton.setOnLongClickListener(this);
                String editText = String.valueOf(x);
                // substring(3) drops the leading 103 and keeps the three-digit word number, which
                // stays three digits for every id from 103001 to 103087.
                editText=editText.substring(3);
                imageButton.setImageResource(getResources().getIdentifier(resourcePrefix+editText, "drawable", getPackageName()));

                // Tablets get extra vertical padding and a 10-pixel margin on each side through
                // the shared params.
                if(isTab(getApplicationContext())){
                    imageButton.setPadding(0, 20, 0, 20);
                    params.setMargins(10, 10, 10, 10);

                }
                lineLayout.addView(imageButton, params);
                x=x-1;
            }
            // Back to the row's highest id, which the next row goes on from.
            x=x+totalChild;

        }
    }
    /**
     * Order matters: vButton, playbtn and isVoiceEnable are found before checkVideo and the mute
     * setup use them, and getAllButtons runs before anything looks buttons up by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson03);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Toolbar toolbar = new Toolbar("Madani Qaidah",Lesson03Activity.this);
        toolbar.initializeView();
        mediaPlayer = new MediaPlayer();
        vButton = findViewById(R.id.playbtnVideo);
        playbtn = findViewById(R.id.playbtn);
        lessonscrollView = findViewById(R.id.lessonscrollView);
        isVoiceEnable=findViewById(R.id.isVoiceEnable);
        getAllButtons();

        act.setCurrentLesson(3);
        checkVideo();
        // A checked box means voice is on, defaulting to true; tapping the surrounding row flips
        // it and stores the new value at once.
        isVoiceEnable.setChecked(act.getKey(getApplicationContext(),"mutekey",true));
        findViewById(R.id.isVoiceRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isVoiceEnable.setChecked(!isVoiceEnable.isChecked());
                act.setKey(getApplicationContext(),"mutekey", isVoiceEnable.isChecked());

            }
        });

    }
    /**
     * Back releases the player before leaving, so a clip doesn't keep playing after the activity
     * closes.
     */
    @Override
    public void onBackPressed() {
        stopMedia();
    }



    /**
     * Starts play-all from the long-pressed word rather than from fw; it does nothing while a run
     * is in progress, and it returns true on both paths so the event is consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        try{
            if(!isPlayingAll) {
                currentPosition = v.getId();
                x = 1;
                lineLayout.indexOfChild(v);
                isPlayingAll = true;
                // Unchecked playbtn shows play-all as running; the end of the run sets it back to
                // checked.
                playbtn.setChecked(false);
                new PlayAllWords().execute();
            }
            return true;
        }
        catch (Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return true;
        }
    }
    /**
     * Leaves through the default back handling and applies the custom exit animation.
     */
    public void stop(){
        super.onBackPressed();
        overridePendingTransition(R.anim.bfi, R.anim.bfo);
    }
    /**
     * Stops and releases the player, ignoring any error it throws, then leaves the activity in
     * every case.
     */
    public void stopMedia(){
        try {
            if(mediaPlayer!=null){
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
            }
        }
        catch (Exception e){

        }
        stop();
    }

    /**
     * Runs the pending action once permission is granted; the callback given in checkPlaying
     * ignores the string passed.
     */
    @Override
    void onPermissionSuccess(ItemClick itemClick) {
        itemClick.OnClick("");
    }

    @Override
    void onPermissionDenied() {


    }

    /**
     * Dispatches a click to the play-all toggle, the video button or a word button. playbtn
     * checked means idle, so a checked toggle starts a run from fw and an unchecked one stops it.
     */
    public void checkPlaying(View v) {
        int id = v.getId();
        if(id== R.id.playbtnRel) {/*For Pressing Play All Button*/
            if(!isVoiceEnable.isChecked()){
                Toast.makeText(this, "Voice muted", Toast.LENGTH_SHORT).show();
            }
            if (playbtn.isChecked()) {
                isPlayingAll = true;
                currentPosition = fw;
                x = 1;
                playbtn.setChecked(false);
                new PlayAllWords().execute();
            }
            else {
                isPlayingAll = false;
                x=1;
                // 999999 is above lw+1, so a PlayAllWords step already posted takes the final
                // branch and marks the toggle idle instead of playing.
                currentPosition=999999;
            }
        }
        else if (id== R.id.playbtnVideoRel){
            switch (vStatus){
                case 1:
                    // With no connection nothing happens. Without permission the request comes
                    // first and, once granted, the download starts directly without the
                    // confirmation dialog.
                    if(act.checkInternetConnection(getBaseContext())){
                        if(checkPermission(getApplicationContext())){
                            promptDownload();
                        }
                        else{
                            requestPermission(new ItemClick() {
                                @Override
                                public void OnClick(String val) {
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
                    // The player is released before the video activity starts, and this activity
                    // finishes after launching it.
                    try {
                        if(mediaPlayer!=null){
                            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                            mediaPlayer.reset();
                            mediaPlayer.release();
                        }
                    }
                    catch (Exception e){

                    }
                    Intent videoIntent = new Intent(Lesson03Activity.this,VideoPlayerActivity.class);
                    videoIntent.putExtra("lesson","third_lession");
                    startActivity(videoIntent);
                    finish();
                    break;
            }
        }

        else{
            // In play-all each word's own clip plays while x is below 4; at 4 the doubled-prefix
            // clip of the same word plays with buttonId 0. Traced from fw: c001, c002, c003,
            // cc004, c004, c005, c006, cc007, c007 and so on.
            if(isPlayingAll==true) {/*To set Highlight while PlayAll*/
                if (x < 4) {
                    x = x + 1;
                    playAudioViaPath("android.resource://" + getPackageName() + "/raw/" +resourcePrefix+ (String.valueOf(v.getId())).substring(3), v.getId());
                } else {
                    x = 1;
                    playAudioViaPath("android.resource://" + getPackageName() + "/raw/" + resourcePrefix+resourcePrefix + (String.valueOf(v.getId())).substring(3), 0);
                }
            }/*For normal Playing*/
            else{
                playAudioViaPath("android.resource://" + getPackageName() + "/raw/" + resourcePrefix + (String.valueOf(v.getId())).substring(3), v.getId());
            }
        }
    }


    /**
     * Turns an android.resource path into a Uri and hands it on with the id used for highlighting;
     * 0 means no highlight and no advance.
     */
    private void playAudioViaPath(String path, int buttonId){
        Log.d("LESSON", "Play " + buttonId);
        Uri mediaPath = Uri.parse(path);
        startPlaying(mediaPath, buttonId);
    }
    /**
     * Word taps are ignored during play-all so a manual tap can't disturb the sequence.
     */
    @Override
    public void onClick(View v) {
        if(!isPlayingAll){
            checkPlaying(v);
        }
    }


    /**
     * One play-all step: sleeps 200 ms off the main thread, then onProgressUpdate handles
     * currentPosition on the main thread. A new task is created for each step because an AsyncTask
     * instance can be executed only once.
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


        /**
         * Chooses the step from currentPosition: a word id up to lw goes through checkPlaying as
         * if tapped, lw+1 plays the closing clip with buttonId 1, and anything higher ends the
         * run.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            Log.e("LESSON", String.valueOf(currentPosition));
            // A word number that is a multiple of 3 sets x to 3, so checkPlaying plays that word's
            // own clip and the next position starts with the doubled-prefix clip.
            if(Integer.parseInt(String.valueOf(currentPosition).substring(3))%3==0){
                x=3;
            }
            if(currentPosition==(lw+1)){
                // The closing clip is named from resourcePrefix and the fixed text c088; buttonId
                // 1 makes the completion listener advance past lw+1.
                Uri mediaPath = Uri.parse("android.resource://" + getPackageName() + "/raw/"+ resourcePrefix + "c088");
                startPlaying(mediaPath, 1);

            }
            else if(currentPosition<=lw){
                ImageButton imageButton =findViewById(currentPosition);
                checkPlaying(imageButton);

            }
            /*To Stop Playing After Playing All*/
            else{
                // The run is over: the toggle shows idle and word taps work again.
                playbtn.setChecked(true);
                isPlayingAll = false;
            }

        }

        @Override
        protected void onPostExecute(String result) {


        }
    }


    /**
     * Plays a clip only when the player is idle, so a call while a clip is still playing is
     * dropped. Each clip gets a fresh player with volume 0 when voice is muted, and the toggle
     * stays unchecked while it plays.
     */
    public void startPlaying(Uri uri, final int buttonId) {
        /*To Manage Highlighted Button While PlayAll*/
        try {
            if(mediaPlayer==null || !mediaPlayer.isPlaying()){
                mediaPlayer.release();
                mediaPlayer=MediaPlayer.create(Lesson03Activity.this, uri);
                if(isVoiceEnable.isChecked()){
                    mediaPlayer.setVolume(10,10);
                }
                else{
                    mediaPlayer.setVolume(0,0);
                }
                playbtn.setChecked(false);
                mediaPlayer.start();

                // 0 and 1 are markers for the doubled-prefix clip and the closing clip, so only
                // real word ids are highlighted.
                if(buttonId!=0 && buttonId!=1) {
                    lastPressedButton = findViewById(buttonId);
                    lastPressedButton.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lwbtn_pressed", "drawable", getPackageName()));


                }
                // On completion the highlight is removed; during play-all the next PlayAllWords
                // step is posted, otherwise the toggle returns to idle.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        // For buttonId 1 this clears the last word button's highlight, still held
                        // in lastPressedButton.
                        if(buttonId!=0){
                            lastPressedButton.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext())+"lwbtn", "drawable", getPackageName()));
                        }
                        mp.reset();
                        if (isPlayingAll) {
                            try {
                                // buttonId 0 marks the doubled-prefix clip, after which the same
                                // position is played again.
                                if(buttonId!=0){
                                    currentPosition++;

                                }
                                // The next step is posted 1800 ms on; with the 200 ms in
                                // PlayAllWords that leaves about 2 s between clips.




                                if(currentPosition==103007)
                                {lessonscrollView.scrollTo(0,200);}
                                else if(currentPosition==103014)
                                {lessonscrollView.scrollTo(0,400);}
                                else if(currentPosition==103021)
                                {lessonscrollView.scrollTo(0,600);}
                                else if(currentPosition==103028)
                                {lessonscrollView.scrollTo(0,800);}
                                else if(currentPosition==103035)
                                {lessonscrollView.scrollTo(0,1000);}
                                else if(currentPosition==103042)
                                {lessonscrollView.scrollTo(0,1200);}
                                else if(currentPosition==103049)
                                {lessonscrollView.scrollTo(0,1400);}
                                else if(currentPosition==103056)
                                {lessonscrollView.scrollTo(0,1600);}
                                else if(currentPosition==103063)
                                {lessonscrollView.scrollTo(0,1800);}
                                else if(currentPosition==103072)
                                {lessonscrollView.scrollTo(0,2000);}
                                else if(currentPosition==103080)
                                {lessonscrollView.scrollTo(0,2200);}
                                else if(currentPosition==103088)
                                {lessonscrollView.scrollTo(0,2400);}

                                // The checks above move the scroll view to a fixed offset when
                                // currentPosition reaches one of the listed ids. A closing clip
                                // has already moved currentPosition from lw+1 to lw+2 and moves it
                                // once more, to lw+3, so the next step finds it above lw+1 and
                                // ends the run.
                                if(buttonId!=1) {
                                    lessonscrollView.postDelayed(() -> new PlayAllWords().execute(), 1800);
                                }
                                else{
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
            }

        } catch (Exception e) {
            // Any failure while starting a clip ends play-all and resets the toggle and the
            // counter.
            x = 1;
            playbtn.setChecked(true);
            isPlayingAll = false;
        }

    }

}
