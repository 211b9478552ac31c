/*
 * Builds and runs the lesson 20 screen: fifteen word buttons with ids 120001 to 120015 over four
 * rows, each playing a raw sound named from its id, plus a play-all mode and a downloadable lesson
 * video. Play-all is a chain in which PlayAllWords waits briefly off the UI thread, checkPlaying
 * plays the word at currentPosition through startPlaying, and the completion listener advances
 * currentPosition and posts the next PlayAllWords until the id passes lw. The video button follows
 * vStatus, which checkVideo derives from a stored key and the download status read through act,
 * and which the completion receiver updates. isDownloading and broadcastReceiver are shared by the
 * prompt, cancel, receiver and onDestroy, which stores key 3 when the screen closes mid-download
 * so the next visit re-checks it.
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

public class Lesson20Activity extends BasePermissionsActivity implements View.OnLongClickListener, View.OnClickListener{
    /**
     * First and last word-button ids; getAllButtons creates ids fw to lw in rows of 4+4+4+3 = 15,
     * so lw - fw + 1 must stay equal to that row total.
     */
    public int fw = 120001;
    public int lw = 120015;
    private MediaPlayer mp;
    /**
     * Prefix of each word's drawable and raw sound name; button 120007, for example, uses the
     * suffix "007" and plays raw t007.
     */
    private String resourcePrefix = "t";
    CheckedTextView playbtn;
    /**
     * True while a play-all chain runs; onClick ignores taps meanwhile, and the completion
     * listener in startPlaying reads it to decide whether to queue the next word.
     */
    public Boolean isPlayingAll = false;
    /**
     * Id of the word play-all plays next; it is set to fw or to a long-pressed id, then raised by
     * one after each word.
     */
    public int currentPosition = 0;
    ScrollView lessonscrollView;

    CheckedTextView isVoiceEnable;
    ImageView vButton;
    ActMenu act = new ActMenu();
    /**
     * Video button state: 1 offers a download, 2 means a download is running and a tap offers to
     * cancel it, 3 means the video is present and a tap opens the player.
     */
    private int vStatus = 1;
    /**
     * True while the video button shows a running download; it decides the dialog text and whether
     * onDestroy persists key 3.
     */
    boolean isDownloading = false;

    /**
     * Sets vButton's icon, vStatus and isDownloading from the stored key, and for key 3 also from
     * the live status of the saved download reference.
     */
    private void checkVideo(){
        int key = act.getKey(getBaseContext());
        // Key 3 is what onDestroy stores when the screen closes mid-download, so the real status
        // must be read again here.
        if(key == 3){

            String status = act.checkDownloadingStatus(getBaseContext(), act.getRef(getBaseContext()));
            if(status.equals("SUCCESSFUL")){
                vButton.setBackgroundResource(R.drawable.video_downloaded);
                vStatus = 3;
            }else {
                if(status.equals("FAILED")){
                    vButton.setBackgroundResource(R.drawable.download_video);
                    vStatus = 1;
                }else if(status.equals("ERROR")){
                    vButton.setBackgroundResource(R.drawable.download_video);
                    vStatus = 1;
                }else{
                    // Still running: the key returns to 1 and a fresh receiver is registered,
                    // because onDestroy unregistered the previous screen's receiver.
                    act.setKey(getBaseContext(), 1);
                    registerDownloadReceiver();
                    isDownloading = true;
                    vButton.setBackgroundResource(R.drawable.baseline_close);
                    vStatus = 2;
                }
            }
        }else{
            // Key 1 shows a running download without registering a receiver in this method.
            if(key == 1){
                vButton.setBackgroundResource(R.drawable.baseline_close);
                vStatus = 2;
                isDownloading = true;
            }else{
                // No download is pending, so act.checkLesson alone decides between offering a
                // download and showing it as downloaded.
                if(!act.checkLesson(getApplicationContext())){
                    vButton.setBackgroundResource(R.drawable.download_video);
                    vStatus = 1;
                }else{
                    vButton.setBackgroundResource(R.drawable.video_downloaded);
                    vStatus = 3;
                }
            }
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();


        // Storing key 3 marks the download as unfinished for the next checkVideo; the receiver is
        // unregistered because it is tied to this activity, and the null check covers the key 1
        // path that never registered one.
        if (isDownloading){
            act.setKey(getBaseContext(), 3);
            if (broadcastReceiver!=null){
                unregisterReceiver(broadcastReceiver);
            }

        }

    }


    /**
     * The one completion receiver in use; each registerDownloadReceiver call replaces it, and the
     * receiver itself, cancelDownload or onDestroy unregisters it.
     */
    BroadcastReceiver broadcastReceiver;

    public void registerDownloadReceiver(){

        broadcastReceiver =  new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every completion broadcast re-reads the status of the saved download reference;
                // once it is over, anything other than SUCCESSFUL resets the button to offer a new
                // download.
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
                    case "FAILED" :
                        vButton.setBackgroundResource(R.drawable.download_video);
                        vStatus = 1;
                        break;
                    case "ERROR" :
                        vButton.setBackgroundResource(R.drawable.download_video);
                        vStatus = 1;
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


        // The completion broadcast comes from the system download service, so from API 26 the
        // receiver is registered with the exported flag; older versions use the two-argument
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(broadcastReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),Context.RECEIVER_EXPORTED);
        }else{
            registerReceiver(broadcastReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }



    }

    /**
     * Shows one non-cancelable dialog whose wording depends on isDownloading: either confirm a new
     * download or confirm cancelling the running one.
     */
    public void promptDownload(){
        String title = "";
        String message = "";
        String positiveButton = "";
        String negativeButton = "";


        if (!isDownloading){
            title = "Download Video!";
            message = "Do you want to Download Video for this Lesson?";
            positiveButton = "DOWNLOAD";
            negativeButton = "CANCEL";
        }else{
            title = "Cancel Downloading!";
            message = "Downloading is in process...\nDo you want to Cancel Downloading?";
            positiveButton = "YES";
            negativeButton = "NO";
        }


        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle(title);
        dlg.setMessage(message);
        dlg.setCancelable(false);

        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // isDownloading is read again when the button is pressed, so the action follows
                // the state at that moment rather than when the dialog was built.
                if(!isDownloading) {
                    startDownload();
                }else{
                    cancelDownload();
                }
            }
        };

        // The negative button only dismisses the dialog; no state changes.
        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        dlg.setPositiveButton(positiveButton, yesListener);
        dlg.setNegativeButton(negativeButton, noListener);
        dlg.show();
    }

    private void cancelDownload(){
        // Clearing the flag keeps onDestroy from unregistering the receiver a second time.
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
        // The saved download reference is cancelled through act, then the button goes back to
        // offering a download.
        act.cancelDownloading(getApplicationContext(), act.getRef(getApplicationContext()));
        vButton.setBackgroundResource(R.drawable.download_video);
        vStatus = 1;
        isDownloading = false;
     }

    /**
     * Only when act reports the download was started does checkVideo refresh the icon from the
     * stored key, after which a receiver waits for completion.
     */
    private void startDownload(){
        if (act.downloadVideoLesson(getApplicationContext())){
            checkVideo();
            registerDownloadReceiver();
            isDownloading = true;
        }
    }


     /**
      * Create Lesson Layout
      */

     public void getAllButtons(){

         // Starts one below fw because each row first adds its size; row 1 raises it to 120004,
         // row 2 to 120008, row 3 to 120012 and the three-word row 4 to 120015, which equals lw.
         int wordId =  fw - 1;

         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
         params.weight = 1;
         params.leftMargin = 1;
         params.rightMargin = 1;

         // Top Intro Head
         ImageView lh1 = findViewById(R.id.lh1);
         int id = getResources().getIdentifier(act.getLang(getApplicationContext()) + resourcePrefix + "h1", "drawable", getPackageName());
         lh1.setImageResource(id);
         lh1.setAdjustViewBounds(true);

         // Top Intro Manzil
         ImageView lm1 = findViewById(R.id.lm1);
         id = getResources().getIdentifier(act.getLang(getApplicationContext()) + resourcePrefix + "m1", "drawable", getPackageName());
         lm1.setImageResource(id);
         lm1.setAdjustViewBounds(true);

         // Top Intro Manzil
         ImageView lm2 = findViewById(R.id.lm2);
         id = getResources().getIdentifier(act.getLang(getApplicationContext()) + resourcePrefix + "m2", "drawable", getPackageName());
         lm2.setImageResource(id);
         lm2.setAdjustViewBounds(true);

         // Top Intro Manzil
         ImageView lm3 = findViewById(R.id.lm3);
         id = getResources().getIdentifier(act.getLang(getApplicationContext()) + resourcePrefix + "m3", "drawable", getPackageName());
         lm3.setImageResource(id);
         lm3.setAdjustViewBounds(true);

         // Generate Word Buttons
         int line = 1;
         int lineCount = 4;
         // Each pass fills the layout named "line" plus the row number, so rows 1 to 4 need
         // layouts line1 to line4.
         while(line <= lineCount){

             int wordCount = 4;

             // set wordCount for last line to 3...
             if (line == 4){
                 wordCount = 3;
                 wordId = wordId+3;
             }else{
                 wordId = wordId+4;
             }

             // Buttons of a line are added from the highest id down
             int buttonId = wordId;

             //Create Lessons Words
             for (int j = 0; j < wordCount; j++) {

                 // The row layout is looked up by name; its background colour comes from the
                 // language-specific "lbg" colour and is set again for every button.
                 LinearLayout lineLayout = findViewById(getResources().getIdentifier("line" + String.valueOf(line), "id", getPackageName()));

                 id = getResources().getIdentifier(act.getLang(getApplicationContext()) + "lbg", "color", getPackageName());
                 lineLayout.setBackgroundColor(getResources().getColor(id));

                 id = getResources().getIdentifier(act.getLang(getApplicationContext()) + "_image_btn", "layout", getPackageName());
                 // Each button is inflated from the per-language layout and given its word id,
                 // which checkPlaying later turns into the sound name and PlayAllWords uses with
                 // findViewById.
                 ImageButton btn = (ImageButton) getLayoutInflater().inflate(id, null);
                 btn.setId(buttonId);
                 btn.setOnClickListener(this);
                 btn.setOnLongClickListener(this);

                 // The id's last three digits name the resources; 120012 gives "012".
                 String headAndManzilIds =  String.valueOf(buttonId).substring(3);
                 // The first four words use the shared drawable; the rest use an "en"-prefixed
                 // drawable only when the language is English, otherwise the shared one.
                 if (headAndManzilIds.equals("001") ||
                         headAndManzilIds.equals("002") ||
                         headAndManzilIds.equals("003") ||
                         headAndManzilIds.equals("004")){

                     id = getResources().getIdentifier(resourcePrefix + String.valueOf(buttonId).substring(3), "drawable", getPackageName());
                     btn.setImageResource(id);

                 }else{

                     if (act.getLang(getApplicationContext()).equals("en")){
                         id = getResources().getIdentifier("en" + resourcePrefix + String.valueOf(buttonId).substring(3), "drawable", getPackageName());
                         btn.setImageResource(id);
                     }else {
                         id = getResources().getIdentifier(resourcePrefix + String.valueOf(buttonId).substring(3), "drawable", getPackageName());
                         btn.setImageResource(id);
                     }
                 }


                 // On tablets the margins are set on the one params object shared by every button,
                 // so they apply to all buttons added after this.
                 if(isTab(getApplicationContext())){
                     btn.setPadding(0,20,0,20);
                     params.setMargins(10,10,10,10);
                 }

                 lineLayout.addView(btn, params);

                 // Ids count down within a row, so row 1 adds 120004, 120003, 120002, 120001 in
                 // that order.
                 buttonId--;
             }



            line++;
        }


    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson20);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Toolbar toolbar = new Toolbar("Madani Qaidah", this);
        toolbar.initializeView();

        // An empty player is created so startPlaying can release it before the first word.
        mp = new MediaPlayer();
        vButton = findViewById(R.id.playbtnVideo);

        playbtn = findViewById(R.id.playbtn);
        lessonscrollView = findViewById(R.id.lessonscrollView);
        isVoiceEnable = findViewById(R.id.isVoiceEnable);

        //Generate Words Buttons
        getAllButtons();

        act.setCurrentLesson(20);
        // checkVideo must run after vButton is found, because it sets that view's background.
        checkVideo();

        // Checked means voice on; with no stored "mutekey" it defaults to true, and each tap on
        // the row stores the new state.
        isVoiceEnable.setChecked(act.getKey(getApplicationContext(), "mutekey", true));
        findViewById(R.id.isVoiceRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isVoiceEnable.setChecked(!isVoiceEnable.isChecked());
                act.setKey(getApplicationContext(), "mutekey", isVoiceEnable.isChecked());


            }
        });


    }


    @Override
    public void onBackPressed() {
        // Back releases the player first, then stopMedia calls stop, which performs the real back
        // navigation.
        stopMedia();

    }



    @Override
    public boolean onLongClick(View view) {

        //Play All Words in Order
        try{


            //Play All Words in Order Start
            if(!isPlayingAll)
            {
                // A long press starts play-all from the pressed word instead of the first one.
                currentPosition = view.getId();
                isPlayingAll = true;
                playbtn.setChecked(false);
                new PlayAllWords().execute();
                //Play All Words in Order End
            }

        }catch (Exception ex){
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // Returning true consumes the long press, so the same press does not also deliver a click.
        return true;
    }



    /**
     * Performs the default back navigation with this screen's exit animation.
     */
    public void stop(){
        super.onBackPressed();
        overridePendingTransition( R.anim.bfi, R.anim.bfo );
    }

    /**
     * Errors while stopping or releasing the player are swallowed, and stop runs anyway, so back
     * always leaves the screen.
     */
    public void stopMedia() {
        try {
            if (mp!=null){
                if (mp.isPlaying()) mp.stop();
                mp.reset();
                mp.release();
            }

        } catch (Exception e) {

        }

        stop();
    }


    @Override
    void onPermissionSuccess(ItemClick itemClick) {
        // Runs the callback passed to requestPermission; from checkPlaying that callback calls
        // startDownload directly.
        itemClick.OnClick("");
    }

    @Override
    void onPermissionDenied() {

    }


    /**
     * Check Playing, individually or All Words.
     */

    public void checkPlaying(View v){
        // Three cases by view id: the play-all button, the video button, and otherwise a word
        // button whose id names its sound.
        if(v.getId() == R.id.playbtnRel){
            //Check Voice Mute
            if (isVoiceEnable.isChecked()==false){
                // Only a notice; playback still runs at zero volume.
                Toast.makeText(this, "Voice muted", Toast.LENGTH_SHORT).show();
            }


            //Play All Words in Order Start
            if(playbtn.isChecked()){

                //Play All Words in Order
                isPlayingAll = true;
                currentPosition = fw;
                playbtn.setChecked(false);
                new PlayAllWords().execute();

                //Play All Words in Order End

            }else{
                isPlayingAll = false;
                // 999999 is above lw, so a PlayAllWords step still pending finds no word to play
                // and returns the play button to its checked state.
                currentPosition = 999999;
            }
        }else if(v.getId() == R.id.playbtnVideoRel){
            // vStatus picks the action: 1 downloads, 2 offers to cancel, 3 opens the video.
            switch (vStatus){
                case 1:

                    // Without a connection the tap does nothing.
                    if (act.checkInternetConnection(getBaseContext())){
                        if(checkPermission(getApplicationContext())){
                                promptDownload();
                        }else
                        {
                            // Once permission is granted the download starts straight away,
                            // without the confirmation dialog.
                            requestPermission(new ItemClick() {
                            @Override
                            public void OnClick(String message) {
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

                    //Stop Playing
                    try {
                        // The word player is released before leaving, since this screen finishes
                        // and the video screen takes over.
                        if (mp!=null){
                            if (mp.isPlaying()) mp.stop();
                            mp.reset();
                            mp.release();
                        }
                    }catch(Exception ex){

                    }

                    Intent intent = new Intent(Lesson20Activity.this, VideoPlayerActivity.class);
                    intent.putExtra("lesson","twenty_lession");
                    startActivity(intent);
                    finish();
                    break;

            }

        }else{
            String path =  "android.resource://" + getPackageName() + "/raw/" + resourcePrefix + String.valueOf(v.getId()).substring(3);
            Uri uri = Uri.parse(path);
            startPlaying(uri,v.getId());
        }

    }

    @Override
    public void onClick(View view) {
        // PlayAllWords calls checkPlaying directly, so this guard only blocks taps while play-all
        // runs.
        if (!isPlayingAll) {
            checkPlaying(view);

        }

    }


    /*Play selected Picture sound*/
    public void startPlaying(Uri uri, final int buttonId) {
        try {
            // A new sound starts only when nothing is playing; a tap during playback is dropped.
            if (mp==null || !mp.isPlaying()){
                final ImageButton ib = findViewById(buttonId);

                // The previous player is released and a new one is built for this uri on every
                // word.
                mp.release();
                mp = MediaPlayer.create(this, uri);

                //Check Voice Mute
                if (isVoiceEnable.isChecked()){
                    mp.setVolume(10.0f,10.0f);
                }else{
                    // Muted words still play at zero volume, so completion fires and play-all
                    // keeps advancing.
                    mp.setVolume(0.0f,0.0f);
                }

                playbtn.setChecked(false);

                mp.start();
                // The pressed-state background marks the word being heard until the completion
                // listener restores the normal background.
                int inId = getResources().getIdentifier(act.getLang(getApplicationContext()) + "lwbtn_pressed", "drawable", getPackageName());
                ib.setBackgroundResource(inId);

                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        int outId = getResources().getIdentifier(act.getLang(getApplicationContext()) + "lwbtn", "drawable", getPackageName());

                        ib.setBackgroundResource(outId);
                        mediaPlayer.reset();

                        if(isPlayingAll){

                            try{

                                // Advance to the next word id; PlayAllWords stops the chain once
                                // this passes lw.
                                currentPosition = currentPosition + 1;
                                // The next step is posted 1.8 s on to give the words their pause

                                //Scroll View
                                if(currentPosition == 120005){
                                    // Scroll offsets in pixels bring later rows into view as the
                                    // chain reaches certain ids; 120005 is the first word of row
                                    // two.
                                    lessonscrollView.scrollTo(0, 200);
                                }else if(currentPosition == 120010){
                                    lessonscrollView.scrollTo(0, 400);
                                }else if(currentPosition == 120014){
                                    lessonscrollView.scrollTo(0, 600);
                                }else if(currentPosition == 120018){
                                    lessonscrollView.scrollTo(0, 800);
                                }

                                if(currentPosition == 120023){
                                    lessonscrollView.scrollTo(0, 1000);
                                }

                                // With the 200 ms sleep in PlayAllWords, about two seconds pass
                                // between the end of one word and the start of the next.
                                lessonscrollView.postDelayed(() -> new PlayAllWords().execute(), 1800);
                            }catch (Exception e){
                                // If queuing the next step fails, play-all ends and the play
                                // button returns to idle.
                                playbtn.setChecked(true);
                                isPlayingAll = false;
                            }

                        }else{
                            // A single word has finished, so the play button returns to idle.
                            playbtn.setChecked(true);
                        }

                    }
                });
            }
        } catch (Exception e) {
        }
    }


    /**
     * One step of the play-all chain: a short sleep off the UI thread, then onProgressUpdate plays
     * currentPosition or ends the chain.
     */
    private class PlayAllWords extends AsyncTask<Void, Void, String> {
        protected String doInBackground(Void... params) {
            try{
                //Sleep thread Audio Files to give them time to play
                Thread.sleep(200);
                // publishProgress hands control to onProgressUpdate on the UI thread, where views
                // and the player can be touched.
                publishProgress();
                return "Completed";

            }catch(Exception ex){
                return "Error";
            }
        }


        protected void onProgressUpdate(Void... progress) {
            // After word 120015 finishes, currentPosition becomes 120016, which is above lw, so
            // the chain stops here.
            if(currentPosition <= lw){
                ImageButton ib = findViewById(currentPosition);
                // The word button's id is neither play button, so checkPlaying takes its word
                // branch and plays this word.
                checkPlaying(ib);

            }else{
                playbtn.setChecked(true);
                isPlayingAll = false;
            }
        }




        protected void onPostExecute(String result) {

        }
    }



}
