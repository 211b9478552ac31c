/*
 * Shows lesson 16 as fifteen rows of four image buttons, with ids 116001 to 116060, where each
 * button plays its own raw audio clip. The screen also has a play-all control and a lesson video
 * that can be downloaded, cancelled or played. Button ids double as resource keys: the digits
 * after the third, behind the "p" prefix, name the drawable and the raw clip. Play-all is a loop
 * of short AsyncTask runs and MediaPlayer completion callbacks that share currentPosition and
 * isPlayingAll. Video state lives in vStatus and isDownloading on screen and in values kept
 * through ActMenu across visits, and a DownloadManager broadcast receiver updates the button when
 * a download ends.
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
import android.content.res.Resources;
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

/**
 * Handles both tap and long-press on every word button, and gets permission results back through
 * the base activity's two hooks.
 */
public class Lesson16Activity extends BasePermissionsActivity implements View.OnLongClickListener, View.OnClickListener {
    ScrollView lessonscrollView;
    /**
     * First and last word button ids: getAllButtons builds exactly this range, and play-all stops
     * once currentPosition passes lw.
     */
    public int fw=116001;
    public int lw=116060;
    BroadcastReceiver broadcastReceiver;
    /**
     * Joined to the last three digits of a button id to name its drawable and raw clip, e.g.
     * 116001 gives p001.
     */
    private String resourcePrefix="p";
    CheckedTextView isVoiceEnable,playbtn;
    /**
     * While isPlayingAll is true, taps are ignored and currentPosition holds the id of the next
     * word to play, which rises by one after each clip.
     */
    public Boolean isPlayingAll =false;
    public int currentPosition=0;
    /**
     * Replaced by a fresh player for each clip in startPlaying, and released on back and before
     * opening the video.
     */
    private MediaPlayer mp;
    ActMenu act=new ActMenu();
    ImageView vButton;
    // 1 = not downloaded, 2 = downloading, 3 = downloaded
    private int vStatus=1;
    /**
     * True while this screen tracks a running download. It picks the dialog text and the positive
     * button's action, and on destroy it decides whether the state is saved and the receiver
     * removed.
     */
    boolean isDownloading=false;
/**
 * Sets the video button icon and vStatus from the value stored through ActMenu. onDestroy writes 3
 * when a download is still running, so a 3 here makes the stored reference get queried. SUCCESSFUL
 * shows the video, ERROR or FAILED offer a new download, and any other answer counts as still
 * running. In that case the stored value goes back to 1 and a receiver is registered. With neither
 * value, checkLesson decides between downloaded and not downloaded.
 */
private void checkVideo(){
    int status=act.getKey(getBaseContext());
    if (status==3) {
        switch (act.checkDownloadingStatus(getBaseContext(),act.getRef(getBaseContext()))){
            case "SUCCESSFUL":
                vButton.setBackgroundResource(R.drawable.video_downloaded);
                vStatus=3;
                break;
            case "ERROR":
                vButton.setBackgroundResource(R.drawable.download_video);
                vStatus=1;
                break;
            case "FAILED":
                vButton.setBackgroundResource(R.drawable.download_video);
                vStatus=1;
                break;
            default:
                ActMenu.setKey(getBaseContext(),1);
                registerDownloadReceiver();
                isDownloading=true;
                vButton.setBackgroundResource(R.drawable.baseline_close);
                vStatus=2;
                break;
        }
    }
    else if(status==1){
        // A stored 1 is taken as a download already running, so the cancel icon is shown; no
        // receiver is registered on this path.
        vButton.setBackgroundResource(R.drawable.baseline_close);
        vStatus=2;
        isDownloading=true;
    }
    else if(!act.checkLesson(getApplicationContext())){
        vButton.setBackgroundResource(R.drawable.download_video);
        vStatus=1;
    }else {
        vButton.setBackgroundResource(R.drawable.video_downloaded);
        vStatus=3;
    }
}

    @Override
    protected void onDestroy() {
        // Saves 3 so the next checkVideo re-queries the download rather than relying on the
        // in-memory flag, and drops the receiver so it does not outlive the activity.
        super.onDestroy();
        if(isDownloading){
            ActMenu.setKey(getBaseContext(),3);
            if(broadcastReceiver!=null){
                unregisterReceiver(broadcastReceiver);
            }

        }

    }

    /**
     * Registers for the system download-complete broadcast: on API 26 and above the three-argument
     * form with the exported flag is used, and older versions take the plain form.
     */
    public void registerDownloadReceiver(){
        // The receiver does not check which download finished. It re-reads the status of the
        // stored reference, and once it is over any result other than SUCCESSFUL shows the
        // download icon again.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (act.checkDownloadingStatus(getBaseContext(),act.getRef(getBaseContext()))){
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
                        vStatus=1;
                        break;

                }
                // The download is over: the receiver goes, and a tap offers a new download.
                isDownloading = false;
                unregisterReceiver(broadcastReceiver);
            }
        };
        IntentFilter filter=new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if(Build.VERSION.SDK_INT >= 26){
            registerReceiver(broadcastReceiver, filter,Context.RECEIVER_EXPORTED);
        }else registerReceiver(broadcastReceiver, filter);
    }
    /**
     * Offers to start or to cancel, depending on isDownloading. Back and outside touches cannot
     * dismiss the dialog. The positive button re-reads isDownloading when pressed, rather than
     * using the value that chose the text.
     */
    public void promptDownload(){
        String title,message,positiveMessage,negativeMessage;
        if(!isDownloading){
            title="Download Video!";
            message="Do you want to Download Video for this Lesson?";
            positiveMessage="DOWNLOAD";
            negativeMessage="CANCEL";
        }else{
            title="Cancel Downloading!";
            message="Downloading is in process...\nDo you want to Cancel Downloading?";
            positiveMessage="YES";
            negativeMessage="NO";
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveMessage, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(!isDownloading){
                            startDownload();
                        }else {
                            cancelDownload();
                        }
                    }
                })
                .setNegativeButton(negativeMessage, new DialogInterface.OnClickListener() {
                    // CANCEL or NO only closes the dialog.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Removes the receiver first so the cancelled download's broadcast cannot reset the icon, then
     * cancels the stored reference through ActMenu and shows the download icon again.
     */
    private void cancelDownload() {
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
        act.cancelDownloading(getApplicationContext(),act.getRef(getApplicationContext()));
        vButton.setBackgroundResource(R.drawable.download_video);
        vStatus=1;
        isDownloading=false;
    }

    /**
     * Acts only when ActMenu reports the download started: checkVideo refreshes the icon from the
     * stored state, then a receiver is registered to catch the finish.
     */
    private void startDownload(){
        if(act.downloadVideoLesson(getApplicationContext())){
            checkVideo();
            registerDownloadReceiver();
            isDownloading=true;
        }
    }

    /**
     * Fills rows line1 to line15 with 60 inflated image buttons: row 1 gets 116004 down to 116001,
     * and row 15 gets 116060 down to 116057. Layout, background colour and header images are
     * looked up by name with the language code from ActMenu as prefix, so each language needs its
     * own set of resources.
     */
    public void getAllButtons(){
    int buttonId,row=1,lastId = fw-1;
    // One params object is shared by every button, so the tablet margins set inside the loop apply
    // to all of them.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        params.leftMargin = 1;
        params.rightMargin = 1;
    ImageView header = findViewById(R.id.lh1);
    Resources res = getResources();
    int headerId = res.getIdentifier(act.getLang(getApplicationContext())+ resourcePrefix +"h1" , "drawable", getPackageName());

        header.setImageResource(headerId);
        header.setAdjustViewBounds(true);
        header = findViewById(R.id.lh2);
        res = getResources();
        headerId = res.getIdentifier(act.getLang(getApplicationContext())+ resourcePrefix +"h2" , "drawable", getPackageName());

        header.setImageResource(headerId);
        header.setAdjustViewBounds(true);
    // each line holds four buttons, added from the highest id down
    for(;row<=15;row++) {
        // Jumps to the top id of the row; the inner loop then counts down four ids.
        lastId = lastId + 4;
        for (buttonId = lastId; buttonId > (lastId - 4); buttonId--) {
            LinearLayout lineLayout = findViewById(res.getIdentifier("line" + String.valueOf(row), "id", getPackageName()));
            lineLayout.setBackgroundColor(res.getColor(res.getIdentifier( act.getLang(getApplicationContext()) + "lbg", "color", getPackageName())));
            ImageButton button = (ImageButton) getLayoutInflater().inflate(res.getIdentifier( act.getLang(getApplicationContext()) + "_image_btn", "layout", getPackageName()), null);
            button.setId(buttonId);
            button.setOnClickListener(this);
            button.setOnLongClickListener(this);
            // Drops the first three digits, so id 116012 shows drawable p012.
            button.setImageResource(res.getIdentifier(resourcePrefix + String.valueOf(buttonId).substring(3), "drawable", getPackageName()));
            if(isTab(getApplicationContext())){
                button.setPadding(0,20,0,20);
                params.setMargins(10, 10, 10, 10);
            }
            lineLayout.addView(button, params);
        }

    }
}
/**
 * Views are looked up before getAllButtons and checkVideo, which use vButton and the row layouts.
 * The voice switch starts from the saved "mutekey" value, defaulting to true, and each tap on its
 * row flips and saves it.
 */
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_lesson16);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


    Toolbar toolbar=new Toolbar("Madani Qaidah",this);
        toolbar.initializeView();
    mp = new MediaPlayer();
    vButton=findViewById(R.id.playbtnVideo);
    playbtn=findViewById(R.id.playbtn);
    lessonscrollView=findViewById(R.id.lessonscrollView);
    isVoiceEnable=findViewById(R.id.isVoiceEnable);
    getAllButtons();
    act.setCurrentLesson(16);
    checkVideo();
    isVoiceEnable.setChecked(act.getKey(getApplicationContext(),"mutekey",true));
    findViewById(R.id.isVoiceRel).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            isVoiceEnable.setChecked(!isVoiceEnable.isChecked());
            act.setKey(getApplicationContext(),"mutekey",isVoiceEnable.isChecked());
        }
    });
}




    /**
     * Back never calls the default directly: stopMedia releases the player and then leaves through
     * stop with the custom transition.
     */
    @Override
    public void onBackPressed() {
        stopMedia();
    }

    /**
     * Starts play-all from the long-pressed word instead of the first one, and is ignored while a
     * run is active. It returns true in every case, so the press is consumed and onClick does not
     * also fire.
     */
    @Override
    public boolean onLongClick(View view) {
        try {
        if(!isPlayingAll) {
            currentPosition = view.getId();
            isPlayingAll = true;
            playbtn.setChecked(false);
            new PlayAllWords().execute();
        }
        return true;
        } catch (Exception ex){
            Toast.makeText(this, ex.getMessage(),Toast.LENGTH_SHORT).show();
        }
        return true;
    }
    /**
     * Performs the default back navigation, then swaps in the bfi/bfo animations.
     */
    public void stop() {
        super.onBackPressed();
        overridePendingTransition(R.anim.bfi, R.anim.bfo);
    }
    public  void stopMedia(){
        try {
            // Any error while stopping the player is swallowed, so stop() still runs and the
            // screen is left.
            if (mp != null) {
                if (mp.isPlaying()) mp.stop();
                mp.reset();
                mp.release();
            }
        }catch (Exception e ){}
        stop();
    }
    /**
     * A denial is ignored, so the tap simply has no effect.
     */
    @Override
    void onPermissionDenied() {

    }
    /**
     * Runs the callback handed to requestPermission, which here starts the download without the
     * confirmation dialog.
     */
    @Override
    void onPermissionSuccess(ItemClick itemClick) {
        itemClick.OnClick("");

    }

    /**
     * Routes a view to one of three actions. The play control starts or ends play-all, and the
     * video control acts on vStatus. Any other view is taken as a word button whose id names a raw
     * clip. PlayAllWords also calls it with each word button in turn.
     */
    public void checkPlaying(final View view){
        if(view.getId()==R.id.playbtnRel){
            if(!isVoiceEnable.isChecked()){
                Toast.makeText(this,"Voice muted",Toast.LENGTH_SHORT).show();
            }
            // A checked playbtn means idle, because startPlaying unchecks it while a clip plays,
            // so a checked control starts play-all from fw.
            if (playbtn.isChecked()) {
                isPlayingAll = true;
                currentPosition = fw;
                playbtn.setChecked(true);
                new PlayAllWords().execute();
            } else {
                isPlayingAll = false;
                // A position past lw makes the next PlayAllWords run end the sequence and re-check
                // the control; the clip already playing still finishes.
                currentPosition = 999999;
            }
        }else if(view.getId()==R.id.playbtnVideoRel) {
            switch(vStatus){
                case 1:
                    // Without a connection nothing happens. Without the permission checkPermission
                    // looks for, the request's success callback starts the download directly.
                    if (act.checkInternetConnection(getBaseContext())) {
                        if (checkPermission(getApplicationContext())) {
                            promptDownload();

                        } else {
                            requestPermission(new ItemClick(){
                                @Override
                                public void OnClick(String data) {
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
                    // The word player is released before handing over to the video screen, and
                    // this activity finishes, so going back does not return here.
                    try {
                        if (mp != null) {
                            if (mp.isPlaying()) mp.stop();
                            mp.reset();
                            mp.release();
                        }
                    }catch (Exception e ){}
                    Intent intent=new Intent(Lesson16Activity.this, VideoPlayerActivity.class);
                    intent.putExtra("lesson","sixteen_lession");
                    startActivity(intent);
                    finish();

                    break;

            }

        }else{
            startPlaying( Uri.parse("android.resource://" + getPackageName() + "/raw/" + resourcePrefix+String.valueOf(view.getId()).substring(3)),view.getId());
        }
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored during play-all, so they cannot start a second clip or break the
        // sequence.
        if(!isPlayingAll) {
            checkPlaying(view);
        }
    }
    /**
     * A tap while a clip is playing is dropped, not queued. Otherwise the old player is released
     * and a new one is created for the clip, set to zero volume when voice is off so play-all
     * keeps its timing. The button shows the pressed drawable until completion restores it. Any
     * exception is swallowed, so a clip that fails to load plays nothing and schedules no next
     * word.
     */
    public void startPlaying(Uri uri,final int buttonId )  {
        try {
            if (mp != null) {
                if (mp.isPlaying()) {
                    return;
                }
            }
            final ImageButton ib=findViewById(buttonId);
            mp.release();
            mp = MediaPlayer.create(Lesson16Activity.this, uri);
            if(isVoiceEnable.isChecked()) {
                mp.setVolume(10f, 10f);
            }else{
                mp.setVolume(0f, 0f);
            }
            playbtn.setChecked(false);
            mp.start();
            Resources res = getResources();
            int resID = res.getIdentifier( act.getLang(getApplicationContext())+ "lwbtn_pressed", "drawable", getPackageName());
            ib.setBackgroundResource(resID);

            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mediaPlayer) {
                    Resources res = getResources();
                    int resID = res.getIdentifier( act.getLang(getApplicationContext()) + "lwbtn", "drawable", getPackageName());
                    ib.setBackgroundResource(resID);
                    mediaPlayer.reset();
                    if (isPlayingAll) {
                        try{
                            // Advances to the next id before the next PlayAllWords run, so ids are
                            // played in ascending order.
                            currentPosition = currentPosition + 1;
                            // At fixed ids, mostly seven apart, the scroll view moves down another
                            // 200 pixels; e.g. reaching 116014 scrolls to y=400.
                            if(currentPosition==116007){
                                lessonscrollView.scrollTo(0, 200);
                            }else if(currentPosition==116014){
                                lessonscrollView.scrollTo(0, 400);
                            }else if(currentPosition==116021){
                                lessonscrollView.scrollTo(0, 600);
                            }else if(currentPosition==116028){
                                lessonscrollView.scrollTo(0, 800);
                            }else if(currentPosition==116035){
                                lessonscrollView.scrollTo(0, 1000);
                            }else if(currentPosition==116042){
                                lessonscrollView.scrollTo(0, 1200);
                            }else if(currentPosition==116049){
                                lessonscrollView.scrollTo(0, 1400);
                            }else if(currentPosition==116056){
                                lessonscrollView.scrollTo(0, 1600);
                            }else if(currentPosition==116063){
                                lessonscrollView.scrollTo(0, 1800);
                            }else if(currentPosition==116072){
                                lessonscrollView.scrollTo(0, 2000);
                            }
                            // About 1.8 s after a clip ends, a new PlayAllWords run is posted,
                            // which adds its own 200 ms before the next word. A failure here stops
                            // play-all and resets the control.
                            lessonscrollView.postDelayed(() -> new PlayAllWords().execute(), 1800);
                        } catch (Exception ex) {
                            playbtn.setChecked(true);
                            isPlayingAll = false;
                        }
                    } else {
                        // A single-word tap just returns the control to idle.
                        playbtn.setChecked(true);
                    }
                }
            });
        } catch (Exception ex)
        {
        }
    }
    /**
     * Each run plays at most one word. The background thread only waits 200 ms, and
     * publishProgress hands control back to the UI thread, where the button at currentPosition is
     * played or, past lw, play-all ends. The next run is started by the completion listener, not
     * here.
     */
    private class PlayAllWords extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                Thread.sleep(200);
                publishProgress();
                return "Completed";

            } catch (Exception ex) {
            }
            return "Error";
        }
        @Override
        protected void onProgressUpdate(Void... values) {
            if(currentPosition<=lw){
                ImageButton ib=findViewById(currentPosition);
                checkPlaying(ib);
            } else {

                playbtn.setChecked(true);
                isPlayingAll = false;
            }
        }
        @Override
        protected void onPostExecute(String result) {

        }
    }

}
