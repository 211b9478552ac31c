/*
 * Shows lesson seven as a grid of 84 image buttons. Tapping a button plays its sound, and a long
 * press or the play button plays the words in sequence. The video button downloads, cancels or
 * opens the lesson video. The last three digits of a button's id pick both its drawable and its
 * raw audio. Play-all is a loop between two parts that share isPlayingAll, currentPosition and x:
 * startPlaying's completion listener advances and scrolls, and the short PlayAllWords task plays
 * the word at that position.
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
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.telnero.madaniqaida.pro.interaface.ItemClick;

public class Lesson07Activity extends BasePermissionsActivity implements OnLongClickListener, OnClickListener {
	CheckedTextView isVoiceEnable, playbtn;
	/**
	 * Ids of the first and last word buttons. getAllButtons creates exactly the ids from fw to lw,
	 * and play-all ends once currentPosition passes lw + 1.
	 */
	public int fw = 107001, lw = 107084;
	ScrollView lessonscrollView;
	private String resourcePrefix = "g";
	public Boolean isPlayingAll = false;
	public int currentPosition = 0;
	ActMenu act = new ActMenu();
	/**
	 * Video button state: 1 offers a download, 2 means a download is running and a tap offers to
	 * cancel it, and 3 means the video is ready and a tap opens the player.
	 */
	private int vStatus =1;
	private MediaPlayer mp;
	ImageView  vButton;
	BroadcastReceiver broadcastReceiver;
	private ImageButton ib;
	boolean isDownloading =false;
	/**
	 * Play-all step counter from 1 to 4. On the step where it is 4, checkPlaying plays the
	 * doubled-prefix track instead of a word and starts over at 1.
	 */
	private int x=1;
	
	public void getAllButtons() {
		// Each row adds 6 to counter and then counts down. Row 3 gets counter 107018 and creates
		// the ids 107018 down to 107013, so 14 rows give 107001 to 107084.
		int counter = fw - 1;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// One LayoutParams object is shared by every button, so the tablet margins set below apply
		// to all of them.
		layoutParams.weight = 1;
		layoutParams.leftMargin = 1;
		layoutParams.rightMargin = 1;
		ImageView header = findViewById(R.id.lh1);
		header.setImageResource(getResources().getIdentifier(
				act.getLang(getApplicationContext()) + resourcePrefix + "h1",
				"drawable", getPackageName()));
		header.setAdjustViewBounds(true);
		ImageView footer = findViewById(R.id.lf1);
		footer.setImageResource(getResources().getIdentifier(
				act.getLang(getApplicationContext()) + resourcePrefix + "f1",
				"drawable", getPackageName()));
		footer.setAdjustViewBounds(true);		
		for (int row = 1; row <= 14; row++) {
			counter += 6;
			// buttons of a line are numbered from right to left
			int buttonId = counter;
			for (int j = 6; j > 0; j--) {
				LinearLayout lineLayout = findViewById(getResources().getIdentifier("line" + String.valueOf(row), "id",
										getPackageName()));
				
				lineLayout.setBackgroundColor(
						getResources().getColor(
								getResources().getIdentifier(
										act.getLang(getApplicationContext())
												+ "lbg", "color",
										getPackageName())));
				LayoutInflater inflater = getLayoutInflater();
				ImageButton imagebutton = (ImageButton) inflater.inflate(
						getResources().getIdentifier(
								act.getLang(getApplicationContext())
										+ "_image_btn", "layout",
								getPackageName()), null);
				imagebutton.setId(buttonId);
				imagebutton.setOnClickListener(this);
				imagebutton.setOnLongClickListener(this);
				// The last three digits of the id name the drawable: 107013 becomes "013" and
				// loads g013.
				imagebutton.setImageResource(getResources().getIdentifier(
						resourcePrefix + String.valueOf(buttonId).substring(3),
						"drawable", getPackageName()));
				if (isTab(getApplicationContext())) {
					imagebutton.setPadding(0, 20, 0, 20);
					layoutParams.setMargins(10, 10, 10, 10);
				}
				lineLayout.addView(imagebutton, layoutParams);
				buttonId--;
			}
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lesson07);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	     getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			Toolbar toolbar= new Toolbar("Madani Qaidah", this);
			toolbar.initializeView();
		// A first player exists so that startPlaying can release it before creating the player for
		// the first sound.
		mp = new MediaPlayer();
		vButton = findViewById(R.id.playbtnVideo);
		playbtn = findViewById(R.id.playbtn);
		lessonscrollView = findViewById(R.id.lessonscrollView);
		isVoiceEnable = findViewById(R.id.isVoiceEnable);
		getAllButtons();
		act.setCurrentLesson(7);
		 checkVideo();
		 // The mute setting is stored under mutekey and defaults to checked, which means sound on.
		 // Tapping the whole row toggles it and saves it at once.
		 isVoiceEnable.setChecked(act.getKey(getApplicationContext(),"mutekey",true));
		 findViewById(R.id.isVoiceRel).setOnClickListener(new OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				isVoiceEnable.setChecked(!isVoiceEnable.isChecked());
 				act.setKey(getApplicationContext(),"mutekey",isVoiceEnable.isChecked());
 			}
 		});
		}
	
	private void checkVideo(){
		 // Key 3 is written by onDestroy when a download was still running. Here the real status
		 // of the stored download reference decides the icon, and an unfinished download is marked
		 // running again (key 1) with a receiver waiting for its end.
		 if(act.getKey(getBaseContext())==3){
	        	String status = act.checkDownloadingStatus(getBaseContext(), act.getRef(getBaseContext()));
	        		switch(status){				
	        		case "SUCCESSFUL":
	        			vButton.setBackgroundResource(R.drawable.video_downloaded);
	    		        vStatus =3;
	        			break;				
					case "FAILED":  case"ERROR":  
						vButton.setBackgroundResource(R.drawable.download_video);
						vStatus =1;
						break;
	        		default:
	        			act.setKey(getBaseContext(), 1);
	        			registerDownloadReceiver();
	        			isDownloading =true;
	        			vButton.setBackgroundResource(R.drawable.baseline_close);
	    		        vStatus =2;
	        			break;
	        		}
    		}else if(act.getKey(getBaseContext())==1){	
    				vButton.setBackgroundResource(R.drawable.baseline_close);
    		        vStatus =2;
    				isDownloading =true;
    				
    		}else if (!act.checkLesson(getApplicationContext())) {// Download
					vButton.setBackgroundResource(R.drawable.download_video);
			        vStatus =1;
					}		
    		else{
				vButton.setBackgroundResource(R.drawable.video_downloaded);
		        vStatus =3;
			}
	
	}
	
@Override
protected void onDestroy() {
	super.onDestroy();
	// Leaving during a download stores key 3, so the next checkVideo re-reads the download's real
	// status.
	if(isDownloading){ 
 	act.setKey(getBaseContext(), 3);
	if(broadcastReceiver!=null){
		unregisterReceiver(broadcastReceiver); }}
	}

	public void registerDownloadReceiver(){
		broadcastReceiver = new  BroadcastReceiver() {
	    	    @Override
	    	    public void onReceive(Context context, Intent intent) {
	    	        // Any completed download fires this receiver. It reads the status of the
	    	        // stored reference rather than the intent's id, and once it is over every
	    	        // status other than SUCCESSFUL shows the download icon again.
	    	        String status = act.checkDownloadingStatus(getBaseContext(), act.getRef(getBaseContext()));
	        		switch(status){
	    			case "RUNNING":
	    			case "PENDING":
	    			case "PAUSED":
	    				// Another download finished; this lesson's is still going.
	    				return;
	    			case "SUCCESSFUL":
	    				vButton.setBackgroundResource(R.drawable.video_downloaded);
	    		        vStatus =3;
	    				break;				
	    			default: 
	    				vButton.setBackgroundResource(R.drawable.download_video);
	    				vStatus =1;
	    				break;
	        		}
	        		// The download is over: the receiver goes, and a tap offers a new download.
	        		isDownloading = false;
	        		unregisterReceiver(broadcastReceiver);
	    	    }
	    	};
	    	IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
	    	
	    	// From API 26 the flag overload is used, and the receiver is exported so that the
	    	// broadcast from the system's download service reaches it.
	    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
        		registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);} else {
				registerReceiver(broadcastReceiver, intentFilter);
	    	}
	}
	
	public void promptDownload() {
    	String message,title,positive, negative;
    	// One dialog serves both states. isDownloading picks the wording and, in the positive
    	// listener, whether the download starts or is cancelled.
    	if(!isDownloading){
    		message = "Do you want to Download Video for this Lesson?";
        	 title = "Download Video!";
        	 positive = "DOWNLOAD";
   			 negative = "CANCEL";
    	}else{
    		message = "Downloading is in process...\nDo you want to Cancel Downloading?";
       	 	title = "Cancel Downloading!";
       	 	positive = "YES";
      		negative = "NO";
    	}
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Lesson07Activity.this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        // The dialog is not cancelable, so it closes only through one of its two buttons. The
        // negative button does nothing.
        alertDialogBuilder.setCancelable(false);
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	if(!isDownloading){
            	startDownload();}
            	else {
            		cancelDownload();
            	}
            	
                      }
            
        }; 
        
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        };
        
        alertDialogBuilder.setPositiveButton(positive, positiveListener);
        alertDialogBuilder.setNegativeButton(negative, negativeListener);

        alertDialogBuilder.show();
        
    }
	
	/*******************************
	 * Method for Stop Download Video
	 **********************************/
	private void cancelDownload() {
		// The icon and flags are reset here directly rather than through a broadcast.
		if(broadcastReceiver!=null){
			unregisterReceiver(broadcastReceiver); }
	      act.cancelDownloading(getApplicationContext(), act.getRef(getApplicationContext()));
	      vButton.setBackgroundResource(R.drawable.download_video);
	      vStatus =1;
	      isDownloading =false;
	}
	
	/*******************************
	 * Method for Start Download Video
	 **********************************/
	private void startDownload() {
	// State changes only when act reports the download as started. checkVideo then redraws the
	// icon from the stored key, and the receiver is registered to catch completion.
	if(act.downloadVideoLesson(getApplicationContext())){
		checkVideo();
		registerDownloadReceiver();
		isDownloading =true;
	}
	}

	@Override
	public void onBackPressed() {
		// Back releases the player before leaving, through stopMedia and stop.
		stopMedia();
	}

	@Override
	public boolean onLongClick(View v) {
		try {
			// A long press is ignored while play-all runs. Otherwise play-all starts at the
			// pressed button with the step counter reset.
			if (!isPlayingAll) {
				currentPosition = v.getId();
				x = 1;
				isPlayingAll = true;
				new PlayAllWords().execute();
			}
				return true;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			return true;
		}
		
	}
	public void stop() {
		// Leaves through the parent's back handling, then replaces the transition with the bfi/bfo
		// animations.
		super.onBackPressed();
		overridePendingTransition(R.anim.bfi, R.anim.bfo);
	}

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


	@Override
	void onPermissionSuccess(ItemClick itemClick) {
		// Runs the action given to requestPermission once permission is granted. Here that action
		// is startDownload, without the confirmation dialog.
		itemClick.OnClick("");		
	}

	/**
	 * Handles three kinds of view: the play button row, the video button row, and word buttons,
	 * whose sound plays either as a single tap or as one step of play-all.
	 */
	public void checkPlaying(View v) {
		if(v.getId()==R.id.playbtnRel) {
			if (!isVoiceEnable.isChecked()) {
				Toast.makeText(this, "Voice muted", Toast.LENGTH_SHORT).show();
			} if (playbtn.isChecked()) {
				isPlayingAll = true;
				currentPosition = fw;
				x = 1;
				playbtn.setChecked(false);
				new PlayAllWords().execute();
			} else {
				isPlayingAll = false;
				x=1;
				// 999999 is past lw, so a PlayAllWords step that is already posted falls into its
				// stop branch.
				currentPosition = 999999;
			}
		}	
		else if(v.getId()==R.id.playbtnVideoRel) {
			switch(vStatus){
			case 1: //Download
			    // Without internet nothing happens. With permission the download is confirmed in a
			    // dialog, and after a granted request it starts straight away.
			    if(act.checkInternetConnection(getBaseContext())){
				  if (checkPermission(getApplicationContext())) {
					  promptDownload();
				  } else {
					  requestPermission(new ItemClick() {
						  @Override
						  public void OnClick(String s) {
							  startDownload();
						  }
					  });
				  }
			    }
				break;
			case 2: promptDownload();
			break;
			case 3: 
					// The audio player is released before the video player opens, and this
					// activity finishes so it does not stay behind it.
					try {
						if (mp != null) {
							if (mp.isPlaying()) mp.stop();
							mp.reset();
							mp.release();
						}
					} catch (Exception e) {
					}
				Intent intent = new Intent(Lesson07Activity.this,VideoPlayerActivity.class);
					intent.putExtra("lesson", "seven_lession");
					startActivity(intent);
				finish();
			break;
			}
			
		} 
		else if (isPlayingAll) {
				// While x is below 4, the word plays and x rises. When x is 4, the doubled-prefix
				// track for the same suffix plays with id 0, which leaves currentPosition
				// unchanged, so the word itself plays on the next step. At 107003 x becomes 3 in
				// onProgressUpdate and g003 plays with x rising to 4. At 107004 gg004 plays and x
				// resets to 1, and then g004 plays.
				if (x<4) {
					x=x+1;
				playAudioViaPath("android.resource://" + getPackageName() + "/raw/" + resourcePrefix + String.valueOf(v.getId()).substring(3),v.getId());
				} else {
					x=1;
					playAudioViaPath("android.resource://" + getPackageName() + "/raw/" + resourcePrefix + resourcePrefix + String.valueOf(v.getId()).substring(3),0);
				
				}
			
		} else {
		
			playAudioViaPath("android.resource://" + getPackageName() + "/raw/" + resourcePrefix + String.valueOf(v.getId()).substring(3),v.getId());
		}
	}

	/**
	 * Id 0 marks a track with no button to highlight.
	 */
	private void playAudioViaPath(final String path, final int buttonId) {
		Log.d("LESSON", "Play " + buttonId);
		startPlaying(Uri.parse(path),buttonId);
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored while play-all runs.
		if (!isPlayingAll) {
			checkPlaying(v);
		}
	}

	public void startPlaying(Uri uri,final int buttonId) {
		try {
			// A new sound never interrupts one that is playing; the request is dropped.
			if (mp != null && mp.isPlaying()) {
				return;
			}
			mp.release();
			mp = MediaPlayer.create(this, uri);
			// When muted, the sound still plays at zero volume, so play-all keeps its timing.
			if (isVoiceEnable.isChecked()) {
				mp.setVolume(10, 10);
			} else {
				mp.setVolume(0, 0);
			}

			// playbtn is unchecked while any sound plays and is checked again when a single sound
			// ends or play-all stops.
			playbtn.setChecked(false);
			mp.start();
			// Ids 0 and 1 mark tracks without a button of their own: the doubled-prefix track and
			// the closing gg085. Neither highlights a button, so ib keeps the last highlighted
			// one.
			if (buttonId != 0 && buttonId != 1) {
				ib = findViewById(buttonId);
				ib.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lwbtn_pressed", "drawable",
		getPackageName()));
			}
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp0) {
					// For id 1 this restores ib, the button that was highlighted before the
					// closing track.
					if (buttonId != 0) {
						ib.setBackgroundResource(getResources().getIdentifier(act.getLang(getApplicationContext()) + "lwbtn", "drawable",
		getPackageName()));
					}

					mp0.reset();

					if (isPlayingAll) {
						try {
							// Id 0 does not advance, so the word whose suffix named the doubled
							// track plays next.
							if (buttonId != 0) {
								currentPosition++;
							}
							// Each step is posted 1800 ms on, plus 200 ms in PlayAllWords, before
							// the next word starts.
							// The list scrolls down in 200 px steps as play-all reaches these
							// fixed positions.
							if (currentPosition == 107007) {
								lessonscrollView.scrollTo(0, 200);
							} else if (currentPosition == 107014) {
								lessonscrollView.scrollTo(0, 400);
							} else if (currentPosition == 107021) {
								lessonscrollView.scrollTo(0, 600);
							} else if (currentPosition == 107028) {
								lessonscrollView.scrollTo(0, 800);
							} else if (currentPosition == 107035) {
								lessonscrollView.scrollTo(0, 1000);
							} else if (currentPosition == 107042) {
								lessonscrollView.scrollTo(0, 1200);
							} else if (currentPosition == 107049) {
								lessonscrollView.scrollTo(0, 1400);
							}
							else if (currentPosition == 107056) {
								lessonscrollView.scrollTo(0, 1600);
							}
							else if (currentPosition == 107063) {
								lessonscrollView.scrollTo(0, 1800);
							}
							else if (currentPosition == 107072) {
								lessonscrollView.scrollTo(0, 2000);
							}
							else if (currentPosition == 107063) {
								lessonscrollView.scrollTo(0, 2200);
							}
							else if (currentPosition == 107072) {
								lessonscrollView.scrollTo(0, 2400);
							}
							else if (currentPosition == 107080) {
								lessonscrollView.scrollTo(0, 2600);
							}
							else if (currentPosition == 107088) {
								lessonscrollView.scrollTo(0, 2800);
							}
							// After the closing track (id 1), currentPosition grows by two, from
							// 107085 to 107087. That is past lw + 1, so the next step ends
							// play-all.
							if(buttonId !=1) lessonscrollView.postDelayed(() -> new PlayAllWords().execute(), 1800); else {
								currentPosition++;
								lessonscrollView.postDelayed(() -> new PlayAllWords().execute(), 1800);
							}
							
						} catch (Exception ex) {
							// If anything fails while scheduling, play-all stops and playbtn shows
							// idle.
							x=1;
							isPlayingAll = false;
							playbtn.setChecked(true);
						}

					} else {
						// A single tap's sound has finished, so the play button shows idle again.
						playbtn.setChecked(true);
					}

				}

			});
		} catch (Exception e) {
			x=1;
			isPlayingAll = false;
			playbtn.setChecked(true);
		}
	}

	/**
	 * Waits 200 ms off the main thread, then does all its work in onProgressUpdate, which runs on
	 * the main thread where the views and the player can be used.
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
			// A position whose suffix is a multiple of 3 forces x to 3. That word then plays with
			// x rising to 4, and the next position opens with the doubled-prefix track.
			if (Integer.parseInt(String.valueOf(currentPosition).substring(3)) % 3==0){
				x=3;
			} if (currentPosition == lw + 1) {
				// lw + 1 has no button, so it plays the closing track with id 1.
				Uri path = Uri.parse("android.resource://" + getPackageName() + "/raw/" + "gg085");
				startPlaying(path, 1);
			} else if (currentPosition <= lw) {

				ImageButton button = findViewById(currentPosition);
				checkPlaying(button);
			} else {
				// Any position beyond lw + 1, including 999999 after a stop, ends play-all.
				isPlayingAll = false;
				playbtn.setChecked(true);
			}
		}		
		@Override
		protected void onPostExecute(String result) {

		}
		
	}
	

	@Override
	void onPermissionDenied() {
		
	}

}
