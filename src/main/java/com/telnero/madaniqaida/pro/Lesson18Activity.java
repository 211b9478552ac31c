/*
 * Shows lesson 18 as a grid of sixteen word buttons, plays each word's sound on a tap, plays the
 * words in sequence from a long-pressed button or the play control, and downloads or opens the
 * lesson video. Button ids run from fw to lw, and their last three digits name both the drawable
 * and the raw sound, so getAllButtons, checkPlaying and startPlaying all derive resources from the
 * id. Sequential play loops through PlayAllWords, checkPlaying and the completion listener set in
 * startPlaying, sharing currentPosition and isPlayingAll. The video button's state lives in
 * vStatus and isDownloading, set by checkVideo, the download receiver, startDownload and
 * cancelDownload. A stored key carries an unfinished download across activity instances.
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

public class Lesson18Activity
        extends BasePermissionsActivity
        implements View.OnLongClickListener, View.OnClickListener
{

    ImageView vButton;
    /**
     * Ids of the first and last word buttons. getAllButtons creates exactly the ids in this range,
     * and sequential play stops once currentPosition passes lw.
     */
    public int fw = 118001;
    public int lw = 118016;
    private MediaPlayer mp;
    /**
     * Prefix for resource names built from a button id, giving names such as r001 for id 118001.
     */
    private String resourcePrefix = "r";
    /**
     * True while a sequential run is active; onClick ignores word taps during that time.
     */
    public Boolean isPlayingAll = false;
    /**
     * Id of the button the sequential run plays next; any value above lw ends the run at its next
     * step.
     */
    public int currentPosition = 0;
    CheckedTextView playbtn;
    ScrollView lessonscrollView;
    CheckedTextView isVoiceEnable;
    ActMenu act = new ActMenu();
    /**
     * Video button state, which checkPlaying branches on: 1 offers a download, 2 means a download
     * is running, and 3 means the video is ready to play.
     */
    private int vStatus=1;
    BroadcastReceiver broadcastReceiver;
    /**
     * Set while this lesson's download is in progress. It decides the dialog text, what the
     * dialog's positive button does, and whether onDestroy records the download.
     */
    boolean isDownloading = false;

    /**
     * Check Video is Already Downloaded or Not?
     * Whether Video is downloading now
     */
    private void checkVideo(){
        // Key 3 is what onDestroy stores when it leaves a download running, so the download
        // manager is asked for its status. Key 1 is treated as still downloading. Any other key
        // falls back to checking for the lesson file.
        int key = act.getKey(getBaseContext());
        if(key == 3){
            String status = act.checkDownloadingStatus(getBaseContext(), act.getRef(getBaseContext()));
            switch (status){
                case "FAILED":
                    vButton.setBackgroundResource(R.drawable.download_video);
                    vStatus = 1;
                    break;
                case "ERROR":
                    vButton.setBackgroundResource(R.drawable.download_video);
                    vStatus = 1;
                    break;
                case "SUCCESSFUL":
                    vButton.setBackgroundResource(R.drawable.video_downloaded);
                    vStatus = 3;
                    break;
                default:
                    // The download is still pending or running, so the key becomes 1 and a
                    // receiver is registered so that this instance learns when it ends.
                    ActMenu.setKey(getBaseContext(), 1);
                    registerDownloadReceiver();
                    isDownloading = true;
                    vButton.setBackgroundResource(R.drawable.baseline_close);
                    vStatus = 2;
            }
        }else if(key == 1){
            vButton.setBackgroundResource(R.drawable.baseline_close);
            vStatus = 2;
            isDownloading = true;
        }else{
            if(!act.checkLesson(getApplicationContext())){
                vButton.setBackgroundResource(R.drawable.download_video);
                vStatus = 1;
            }else{
                vButton.setBackgroundResource(R.drawable.video_downloaded);
                vStatus = 3;
            }
        }
    }

    /**
     * On Activity Destroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a running download is recorded, so the next checkVideo queries its status instead
        // of looking for the file. The receiver is unregistered so it does not outlive this
        // activity.
        if(isDownloading) {
            ActMenu.setKey(getBaseContext(), 3);
            if(broadcastReceiver != null)
                unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Broadcast for getting Download Completing message
     */
    public void registerDownloadReceiver(){
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context contxt, Intent intnt)
            {
                // The completion broadcast carries no filtering by id here, so the stored download
                // reference is re-queried and once it is over any result except SUCCESSFUL offers
                // the download again.
                String status = act.checkDownloadingStatus(getBaseContext(),act.getRef(getBaseContext()));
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
        // Only completion broadcasts reach the receiver, and each one triggers a fresh status
        // query.
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Build.VERSION_CODES.O is Android 8
            registerReceiver(broadcastReceiver, intentFilter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    /**
     * Dialog for Downloading
     */
    public void promptDownload() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        String title = "Download Video!";
        String message = "Do you want to Download Video for this Lesson?";
        String positiveText = "DOWNLOAD";
        String negativeText = "CANCEL";
        // The texts set before the branch hold only when nothing is downloading; during a download
        // the dialog asks whether to cancel instead.
        if(!isDownloading){
            title = "Download Video!";
            message = "Do you want to Download Video for this Lesson?";
            positiveText = "DOWNLOAD";
            negativeText = "CANCEL";
        }else{
            title = "Cancel Downloading!";
            message = "Downloading is in process...\nDo you want to Cancel Downloading?";
            positiveText = "YES";
            negativeText = "NO";
        }
        alert.setTitle(title);
        alert.setMessage(message);
        // The dialog cannot be cancelled, so it closes only through one of its buttons; the
        // negative button just dismisses it.
        alert.setCancelable(false);
        alert.setPositiveButton(positiveText,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int whichButton) {
                // isDownloading is read when the button is tapped, not when the dialog was built.
                if(!isDownloading) {
                    startDownload();
                } else
                    cancelDownload();
            }
        });
        alert.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        alert.show();
    }

    /**
     * Cancels the download when the user asks to
     */
    private void cancelDownload() {
        // The receiver is removed before the cancel so that it no longer updates the button for
        // this download.
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
        act.cancelDownloading(getApplicationContext(), act.getRef(getApplicationContext()));
        vButton.setBackgroundResource(R.drawable.download_video);
        vStatus = 1;
        isDownloading = false;
    }

    /**
     * Start downloading
     */
    private void startDownload() {
        // Nothing changes when downloadVideoLesson returns false. On success, checkVideo refreshes
        // the button from the stored key, and then the receiver is registered.
        boolean isValid = act.downloadVideoLesson(getApplicationContext());
        if(isValid) {
            checkVideo();
            registerDownloadReceiver();
            isDownloading = true;
        }
    }
    public void getAllButtons() {
        // Four rows of four buttons give sixteen ids, fw to lw. Each row starts at its highest id
        // and counts down, so row 1 adds 118004, 118003, 118002 and 118001 in that order, and row
        // 2 adds 118008 down to 118005.
        int firstId = fw - 1;
        String lineName = "";
        int count = 1;
        int colCount = 4;
        LinearLayout.LayoutParams params = null;
        // One params object is shared by every button, so margins set for a tablet apply to all of
        // them.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        params.leftMargin = 1;
        params.rightMargin = 1;
        ImageView header = findViewById(R.id.lh1);
        // The header drawable name joins the language code from getLang, the prefix and h1. The
        // same language code also picks the row colour and the button layout below.
        header.setImageResource(getResources().getIdentifier(act.getLang(getApplicationContext())+resourcePrefix+"h1", "drawable", this.getPackageName()));
        header.setAdjustViewBounds(true);
        for(int i=1; i <= 4; i++)
        {
            firstId += 4;
            colCount = 4;
            int currentId = firstId;
            while(colCount > 0){
                lineName = "line"+String.valueOf(i);
                // Rows are found by name, line1 to line4, so the layout needs ids with exactly
                // those names.
                LinearLayout lineLayout = findViewById(getResources().getIdentifier(lineName, "id", this.getPackageName()));
                lineLayout.setBackgroundColor(getResources().getColor(getResources().getIdentifier(act.getLang(getApplicationContext())+"lbg", "color", this.getPackageName())));
                ImageButton button =(ImageButton)getLayoutInflater().inflate(getResources().getIdentifier(act.getLang(getApplicationContext())+"_image_btn", "layout", this.getPackageName()), null);
                button.setId(currentId);
                button.setOnClickListener(this);
                button.setOnLongClickListener(this);
                // The last three digits of the id name the image: id 118007 gives substring 007
                // and drawable r007.
                button.setImageResource(getResources().getIdentifier(resourcePrefix+String.valueOf(currentId).substring(3), "drawable", this.getPackageName()));
                if(isTab(getApplicationContext())){
                    button.setPadding(0, 20, 0, 20);
                    params.setMargins(10, 10, 10, 10);
                }
                lineLayout.addView(button,params);
                currentId--;
                colCount--;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson18);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Toolbar toolbar = new Toolbar("Madani Qaidah", Lesson18Activity.this);
        toolbar.initializeView();

        mp = new MediaPlayer();
        // Views are looked up before getAllButtons and checkVideo run, because both use them.
        vButton = findViewById(R.id.playbtnVideo);
        playbtn = findViewById(R.id.playbtn);
        lessonscrollView = findViewById(R.id.lessonscrollView);
        isVoiceEnable = findViewById(R.id.isVoiceEnable);
        getAllButtons();
        act.setCurrentLesson(18);
        checkVideo();
        // The checkbox reads the stored mutekey, with checked as the default; checked means sound
        // is on, and each tap on the row flips it and saves it.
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
    public void onBackPressed()
    {
        // Back releases the player before leaving, going through stopMedia and then stop.
        stopMedia();
    }

    @Override
    public boolean onLongClick(View v) {
        try {
            // A long press starts a run at the pressed button that goes on to lw, and presses
            // during a run are ignored. An unchecked playbtn marks a run in progress.
            if (!isPlayingAll) {
                currentPosition = v.getId();
                isPlayingAll = true;
                playbtn.setChecked(false);
                new PlayAllWords().execute();
            }
        }catch(Exception  ex){
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return true;
    }



    public void stop()
    {
        // Performs the real back navigation, then applies the lesson's exit animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.bfi, R.anim.bfo);
    }

    public void stopMedia()
    {
        try
        {
            // Failures while releasing are swallowed, so leaving always goes ahead.
            if(mp!= null){
                if (mp.isPlaying()) mp.stop();
                mp.reset();
                mp.release();
            }
        }
        catch(Exception e){

        }
        stop();
    }

    @Override
    void onPermissionSuccess(ItemClick itemClick) {
        // Runs the action handed to requestPermission once permission is granted. In this activity
        // that action starts the download without the confirmation dialog.
        itemClick.OnClick("");
    }

    @Override
    void onPermissionDenied() {

    }

    private class PlayAllWords extends AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground(Void... arg0)
        {
            try {
                // The short delay runs off the main thread. publishProgress then moves playback to
                // onProgressUpdate on the main thread, where views can be touched.
                Thread.sleep(200);
                publishProgress();
                return "Completed";
            }catch (Exception e){
                return "Error";
            }
        }


        @Override
        protected void onProgressUpdate(Void... progress)
        {
            // Past lw, whether the run reached the last button or the play control set 999999, the
            // run ends and the play control shows ready again.
            if(currentPosition <= lw) {
                ImageButton ib = findViewById(currentPosition);
                checkPlaying(ib);
            }else{
                playbtn.setChecked(true);
                isPlayingAll = false;
            }
        }


        @Override
        protected void onPostExecute(String result)
        {

        }
    }


    public void checkPlaying(View view)
    {
        Uri myUri = null;
        // There are three cases by id: the play control toggles a full run from fw, the video
        // control acts on vStatus, and any other view is a word button.
        if(view.getId() == (R.id.playbtnRel))
        {
            if(!isVoiceEnable.isChecked()){
                Toast.makeText(this, "Voice muted", Toast.LENGTH_SHORT).show();
            }
            if(playbtn.isChecked()){
                isPlayingAll = true;
                currentPosition = fw;
                playbtn.setChecked(false);
                new PlayAllWords().execute();
            }else{
                isPlayingAll = false;
                // 999999 is above lw, so the current word finishes and the run stops at its next
                // step rather than at once.
                currentPosition = 999999;
            }
        }else if(view.getId() == (R.id.playbtnVideoRel)){
            switch (vStatus){
                case 1:
                    // Without a connection nothing happens. With storage permission the
                    // confirmation dialog opens; otherwise permission is requested first.
                    if(act.checkInternetConnection(getBaseContext())){
                        boolean isPermission = checkPermission(getApplicationContext());
                        if(isPermission){
                            promptDownload();
                        }else{
                            requestPermission(new ItemClick() {
                                @Override
                                public void OnClick(String string) {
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
                    // The player is released before the video player opens, and this activity is
                    // finished so it does not stay behind it.
                    try
                    {
                        if(mp!= null){
                            if (mp.isPlaying()) mp.stop();
                            mp.reset();
                            mp.release();
                        }
                    }
                    catch(Exception ex){
                        ex.getMessage();
                    }
                    Intent intent = new Intent(Lesson18Activity.this, VideoPlayerActivity.class);
                    intent.putExtra("lesson", "eighteen_lession");
                    startActivity(intent);
                    finish();
                    break;
            }
        }else
        {
            // The raw sound uses the same name as the image: id 118012 plays raw/r012.
            myUri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + resourcePrefix + String.valueOf(view.getId()).substring(3));
            startPlaying(myUri, view.getId());
        }
    }

    @Override
    public void onClick(View v) {
        if (!isPlayingAll) {
            checkPlaying(v);
        }
    }

    public void startPlaying(Uri uri, int buttonId)
    {
        try
        {
            // A new sound is ignored while one is still playing, so taps cannot overlap.
            if (mp != null && mp.isPlaying()) {
                return;
            }
            final ImageButton ib = findViewById(buttonId);
            mp.release();
            // Each word gets a new player after the old one is released. Any failure here, such as
            // create returning null, ends in the empty catch below.
            mp = MediaPlayer.create(Lesson18Activity.this,uri);
            // Muted play still runs, at volume zero, so a sequence keeps its timing.
            if (isVoiceEnable.isChecked()) {
                mp.setVolume(10, 10);
            }else{
                mp.setVolume(0, 0);
            }
            playbtn.setChecked(false);
            mp.start();
            // The button shows its pressed image while its sound plays, and the completion
            // listener restores the normal one.
            ib.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext())+"lwbtn_pressed", "drawable", this.getPackageName()));
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mpk)
                {
                    ib.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext())+"lwbtn", "drawable", getPackageName()));
                    mpk.reset();
                    if(isPlayingAll) {
                        try {
                            // The run moves to the next id and scrolls the list at some ids so
                            // later rows come into view. It starts the next step after 1800 ms,
                            // and the new PlayAllWords adds its own 200 ms.
                            currentPosition++;
                            if(currentPosition == 118005)
                                lessonscrollView.scrollTo(0,200);
                            else if(currentPosition == 118010)
                                lessonscrollView.scrollTo(0,400);
                            else if(currentPosition == 118014)
                                lessonscrollView.scrollTo(0,600);
                            else if(currentPosition == 118026)
                                lessonscrollView.scrollTo(0,800);
                            lessonscrollView.postDelayed(() -> new PlayAllWords().execute(), 1800);
                        }catch(Exception ex){
                            playbtn.setChecked(true);
                            isPlayingAll = false;
                        }
                    }else
                    {
                        // A single word has finished, so the play control shows ready again.
                        playbtn.setChecked(true);
                    }
                }
            });
        }
        catch(Exception e){}
    }
}
