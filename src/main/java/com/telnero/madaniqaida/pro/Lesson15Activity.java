/*
 * Shows a lesson screen of 24 word buttons whose sounds play on tap, or in sequence after a long
 * press or the play button, and manages a downloadable video for the lesson. getAllButtons gives
 * the buttons view ids from fw to lw, and those ids name both each button's drawable and its raw
 * sound. Sequential play is a loop: PlayAllWords plays currentPosition, then startPlaying's
 * completion listener advances it and posts the next PlayAllWords, until the position passes lw.
 * The video button's vStatus, set by checkVideo, the download receiver, startDownload and
 * cancelDownload, decides whether a tap offers a download, offers to cancel one, or opens the
 * player.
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

public class Lesson15Activity extends BasePermissionsActivity implements View.OnLongClickListener, View.OnClickListener{
    /**
     * View ids of the first and last word buttons; getAllButtons assigns every id between them,
     * and sequential play ends once currentPosition passes lw.
     */
    public int fw = 115001, lw = 115024;
    /**
     * Prefix of each word's drawable and raw sound name, joined with the id digits after the
     * third, so id 115007 gives "o007".
     */
    private String resourcePrefix = "o";
    /**
     * True while a sequential run is active; onClick ignores taps on words meanwhile.
     */
    public Boolean isPlayingAll = false;
    /**
     * View id of the word being played in a sequential run; 999999 is set to end a run, as it lies
     * past lw.
     */
    public int currentPosition = 0;
    CheckedTextView playbtn, isVoiceEnable;
    ScrollView lessonscrollView;
    private MediaPlayer mp;
    ActMenu act = new ActMenu();
    ImageView vButton;
    /**
     * 1 means the video can be downloaded, 2 that a download is running, 3 that it is stored;
     * checkPlaying chooses the video button's tap action from it.
     */
    private int vStatus = 1;
    /**
     * Kept in step with vStatus 2; it chooses the dialog text in promptDownload and whether
     * onDestroy writes key 3.
     */
    boolean isDownloading = false;

    /**
     * Sets the video button icon and vStatus from the key stored by ActMenu. Key 3, which
     * onDestroy writes when the screen closes during a download, makes it ask for the status of
     * this lesson's download. Failure or error offers a new download, success marks the video
     * stored, and any other status is taken as still running, so key 1 is written back and a
     * receiver is registered again. Key 1 counts as running, and any other key falls back to
     * whether the lesson video is present.
     */
    private void checkVideo(){
        int key = act.getKey(getBaseContext());
        if(key == 3){
            switch (act.checkDownloadingStatus(getBaseContext(),act.getRef(getBaseContext()))){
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
        }else if(!act.checkLesson(getApplicationContext())){
            vButton.setBackgroundResource(R.drawable.download_video);
            vStatus = 1;
        }else{
            vButton.setBackgroundResource(R.drawable.video_downloaded);
            vStatus = 3;
        }
    }

    /**
     * Writing key 3 lets the next checkVideo look up the outcome of a download that may finish
     * while this screen is gone.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        if (isDownloading){
            ActMenu.setKey(getBaseContext(), 3);
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        }
    }

    BroadcastReceiver broadcastReceiver;

    public void registerDownloadReceiver(){
        // DOWNLOAD_COMPLETE arrives for every finished download, so the receiver asks again for
        // the status of this lesson's own reference before acting.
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
        // From Android O the overload that takes an export flag is used; earlier versions use the
        // plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_EXPORTED);
        }else {
            registerReceiver(broadcastReceiver, filter);
        }
    }

    /**
     * Shows one dialog for both directions. The text is chosen from isDownloading now, and the
     * positive button reads isDownloading again when pressed to either start or cancel. It can
     * only be closed by its buttons, and the negative button does nothing else.
     */
    public void promptDownload() {
        String title;
        String body;
        String yes;
        String no;
        if(!isDownloading){
            title = "Download Video!";
            body = "Do you want to Download Video for this Lesson?";
            yes = "DOWNLOAD";
            no = "CANCEL";
        }else{
            title = "Cancel Downloading!";
            body = "Downloading is in process...\nDo you want to Cancel Downloading?";
            yes = "YES";
            no = "NO";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(body);
        builder.setCancelable(false);
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(!isDownloading){
                    startDownload();
                }else{
                    cancelDownload();
                }
            }
        };
        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id) {
            }
        };
        // Setting Listeners to the buttons.
        builder.setPositiveButton(yes, yesListener);
        builder.setNegativeButton(no, noListener);
        builder.show();
    }

    /**
     * The receiver is unregistered before cancelling so it won't handle further completion
     * broadcasts; the button then returns to the download state.
     */
    private void cancelDownload(){
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
        act.cancelDownloading(getApplicationContext(),act.getRef(getApplicationContext()));
        vButton.setBackgroundResource(R.drawable.download_video);
        vStatus = 1;
        isDownloading = false;
    }

    /**
     * Only when ActMenu reports the download as started does checkVideo refresh the icon and a
     * receiver get registered to catch the end.
     */
    private void startDownload(){
        if(act.downloadVideoLesson(getApplicationContext())){
            checkVideo();
            registerDownloadReceiver();
            isDownloading = true;
        }
    }

    /**
     * Builds eight rows of three buttons. imgCounter starts at fw - 1 and rises by three per row,
     * and each row counts down from it: row 1 gets ids 115003, 115002, 115001 and row 8 gets
     * 115024 to 115022, so the 24 ids run from fw to lw. The language prefix from ActMenu picks
     * the header image, the row colour and the button layout.
     */
    public void getAllButtons() {
        int imgCounter = fw - 1;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        params.leftMargin = params.rightMargin = 1;
        ImageView imageView1 =  findViewById(R.id.lh1);
        imageView1.setImageResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + this.resourcePrefix + "h1", "drawable", getPackageName()));
        imageView1.setAdjustViewBounds(true);
        for (int i = 1; i <= 8; i++) {
            imgCounter += 3;
            int index = imgCounter;
            // each row holds three words, added right to left
            for (int j = 3; j > 0; j-- ) {
                LinearLayout linearLayout = findViewById(getResources().getIdentifier("line" + String.valueOf(i), "id", getPackageName()));
                linearLayout.setBackgroundColor(getResources().getColor(getResources().getIdentifier(act.getLang(getApplicationContext())+"lbg", "color", getPackageName())));
                ImageButton imageButton = (ImageButton) getLayoutInflater().inflate(getResources().getIdentifier(act.getLang(getApplicationContext())+"_image_btn", "layout", getPackageName()), null);
                imageButton.setId(index);
                imageButton.setOnClickListener(this);
                imageButton.setOnLongClickListener(this);
                // substring(3) drops the first three digits of the id, so 115012 shows drawable
                // "o012".
                imageButton.setImageResource(getResources().getIdentifier(this.resourcePrefix + String.valueOf(index).substring(3), "drawable", getPackageName()));
                if (isTab(getApplicationContext())){
                    imageButton.setPadding(0,20,0,20);
                    // params is one object shared by every button, so these margins apply to all
                    // of them.
                    params.setMargins(10, 10, 10, 10);
                }
                linearLayout.addView(imageButton, params);
                index -= 1;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson15);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Toolbar toolbar = new Toolbar("Madani Qaidah", this);
        toolbar.initializeView();
        this.mp = new MediaPlayer();
        vButton = findViewById(R.id.playbtnVideo);
        this.playbtn = findViewById(R.id.playbtn);
        lessonscrollView = findViewById(R.id.lessonscrollView);
        isVoiceEnable = findViewById(R.id.isVoiceEnable);
        // The buttons must exist before any playback, and vButton must be found before checkVideo
        // sets its icon.
        getAllButtons();
        act.setCurrentLesson(15);
        checkVideo();
        // Voice counts as enabled when no mute key is stored; the row click flips the box and
        // saves the new state.
        isVoiceEnable.setChecked(act.getKey(getApplicationContext(), "mutekey", true));
        findViewById(R.id.isVoiceRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isVoiceEnable.setChecked(!isVoiceEnable.isChecked());
                act.setKey(getApplicationContext(),"mutekey", isVoiceEnable.isChecked());
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back stops and releases the player before leaving through stop().
        stopMedia();
    }

    @Override
    public boolean onLongClick(View v) {
        // Starts a sequential run at the pressed word if none is active; playbtn unchecked shows a
        // run is in progress. Returning true consumes the press, so onClick doesn't also play the
        // word.
        try {
            if (!this.isPlayingAll) {
                this.currentPosition = v.getId();
                this.isPlayingAll = true;
                this.playbtn.setChecked(false);
                new PlayAllWords().execute(new Void[0]);
            }
            return true;
        }catch (Exception ex){
            Toast.makeText(Lesson15Activity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            return true;
        }
    }
    /**
     * One step of the sequential loop: a short pause off the main thread, then onProgressUpdate on
     * the main thread plays currentPosition or, once it is past lw, ends the run and checks
     * playbtn again.
     */
    private class PlayAllWords extends AsyncTask<Void, Void, String> {
        private PlayAllWords() {
        }

        protected String doInBackground(Void... params) {
            try {
                Thread.sleep(200);
                publishProgress(new Void[0]);
                return "Completed";
            } catch (Exception e) {
                return "Error";
            }
        }

        @Override
        protected void onPostExecute(String result) {
        }

        protected void onProgressUpdate(Void... values) {
            if (Lesson15Activity.this.currentPosition <= Lesson15Activity.this.lw) {
                ImageButton imageButton = findViewById(Lesson15Activity.this.currentPosition);
                checkPlaying(imageButton);
                return;
            }
            playbtn.setChecked(true);
            Lesson15Activity.this.isPlayingAll = false;
        }
    }
    public void stop() {
        // Leaves the screen with the normal back action and a custom transition.
        super.onBackPressed();
        overridePendingTransition(R.anim.bfi, R.anim.bfo);
    }

    public void stopMedia(){
        try {
            if (this.mp != null) {
                if (this.mp.isPlaying()) this.mp.stop();
                this.mp.reset();
                this.mp.release();
            }
        } catch (Exception e) {

        }
        stop();
    }

    @Override
    void onPermissionSuccess(ItemClick itemClick) {
        // Runs the callback handed to requestPermission once permission is granted; in this file
        // that callback starts the download.
        itemClick.OnClick("");
    }

    @Override
    void onPermissionDenied() {

    }

    public void checkPlaying(View view) {
        Uri uri;
        // Acts on the view id: the play button starts or stops a run, the video button acts on
        // vStatus, and any other id is a word button whose raw sound is found the same way as its
        // drawable.
        if (view.getId() == R.id.playbtnRel) {
            if (!isVoiceEnable.isChecked()){
                Toast.makeText(this, "Voice muted", Toast.LENGTH_SHORT).show();
            }
            // Checked means idle, so a tap starts a run from fw. Otherwise the run is ended:
            // isPlayingAll false stops the completion listener from scheduling more steps, and a
            // step already posted finds currentPosition past lw and stops.
            if (playbtn.isChecked()) {
                isPlayingAll = true;
                currentPosition = fw;
                playbtn.setChecked(false);
                new PlayAllWords().execute(new Void[0]);
                return;
            }
            this.isPlayingAll = false;
            this.currentPosition = 999999;
        } else if (view.getId() == R.id.playbtnVideoRel) {
            switch (vStatus){
                case 1:
                    // Nothing happens without a connection. Without permission, the request
                    // callback starts the download at once and skips the prompt.
                    if(act.checkInternetConnection(getBaseContext())){
                        if(checkPermission(getApplicationContext())) {
                            promptDownload();
                        }
                        else {
                            requestPermission(new ItemClick() {
                                @Override
                                public void OnClick(String isPermission) {
                                    startDownload();
                                }
                            });
                        }
                    }
                    break;
                case 3:
                    try {
                        // The player is released before the video player opens and this screen is
                        // finished.
                        if (this.mp != null) {
                            if (this.mp.isPlaying()) this.mp.stop();
                            this.mp.reset();
                            this.mp.release();
                        }
                    } catch (Exception e) {

                    }
                    Intent intent = new Intent(this, VideoPlayerActivity.class);
                    intent.putExtra("lesson", "fifteen_lession");
                    startActivity(intent);
                    finish();
                    break;
                case 2:
                    promptDownload();
                    break;
            }

        } else {
            uri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + this.resourcePrefix + String.valueOf(view.getId()).substring(3));
            startPlaying(uri, view.getId());
        }
    }
    public void onClick(View view) {
        if(!isPlayingAll){
            checkPlaying(view);
        }
    }

    /**
     * Plays uri for button buttonId only when nothing is playing, so a tap during another word is
     * ignored. The button shows the pressed drawable until completion, when it gets the normal one
     * back. After completion a sequential run continues; otherwise playbtn is checked again to
     * show the idle state.
     */
    public void startPlaying(Uri uri, int buttonId){
        try {
            // A new word starts only when nothing is playing. The old player is released and
            // replaced with a newly created one.
            if (this.mp == null || !this.mp.isPlaying()) {
                ImageButton ib = findViewById(buttonId);
                mp.release();
                mp = MediaPlayer.create(this, uri);
                // Muting sets the volume to zero instead of skipping playback, so a muted run
                // still advances word by word with the same timing.
                if (isVoiceEnable.isChecked()){
                    mp.setVolume(10,10);
                }else {
                    mp.setVolume(0,0);
                }
                playbtn.setChecked(false);
                mp.start();
                ib.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext())+"lwbtn_pressed", "drawable", getPackageName()));
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        ib.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext())+"lwbtn", "drawable", getPackageName()));
                        mp.reset();
                        if(isPlayingAll){
                            try{
                                // Moves to the next word and posts it 1.8 s on. The scroll
                                // steps below move the view down as reading reaches words 5, 10,
                                // 15, 19 and 24.
                                currentPosition++;
                                if(currentPosition == 115005){
                                    lessonscrollView.scrollTo(0,200);
                                }else if(currentPosition == 115010){
                                    lessonscrollView.scrollTo(0,400);
                                }else if(currentPosition == 115015){
                                    lessonscrollView.scrollTo(0,600);
                                }else if(currentPosition == 115019){
                                    lessonscrollView.scrollTo(0,800);
                                }else if(currentPosition == 115024){
                                    lessonscrollView.scrollTo(0,1000);
                                }
                                lessonscrollView.postDelayed(() -> new PlayAllWords().execute(new Void[0]), 1800);
                            }catch (Exception ex){
                                playbtn.setChecked(true);
                                Lesson15Activity.this.isPlayingAll = false;
                            }
                        }else{
                            playbtn.setChecked(true);
                        }
                    }
                });
            }
        } catch (Exception e){
        }
    }
}
