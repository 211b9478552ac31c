/*
 * Plays a downloaded lesson video full screen with playback controls and keeps the screen on. The
 * file is read from the app's external Downloads folder and named after the lesson number held by
 * ActMenu. When the video ends, this activity simply closes. Back instead opens the lesson screen
 * named by the launching intent's lesson extra, then closes this one. Playback is stopped and the
 * view fields are cleared in onDestroy.
 */
package com.telnero.madaniqaida.pro;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class VideoPlayerActivity extends AppCompatActivity {
 VideoView videoView;
 ActMenu act = new ActMenu();
 private MediaController mediaController;
 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.activity_video_player);
  getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
  // The window flag keeps the screen on for the whole activity; setKeepScreenOn on the view below
  // does the same while the view is shown.
  getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

  videoView = findViewById(R.id.videoView);
  mediaController = new MediaController(this);
  playVideo();
 }

 private void playVideo() {
  File file = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
  // The path is the Downloads folder, then Lesson, a space, the current lesson and .mp4. A current
  // lesson of 05 would give Lesson 05.mp4, so files must be saved under exactly that name to be
  // found.
  Uri uri = Uri.parse(file.getAbsolutePath() + "/Lesson " + ActMenu.getCurrentLesson() + ".mp4");
  // The controller is anchored to the video view and set to drive it before being attached, so its
  // controls appear over the video and act on it.
  mediaController.setAnchorView(videoView);
  mediaController.setMediaPlayer(videoView);
  videoView.setKeepScreenOn(true);
  videoView.setVideoURI(uri);
  videoView.setMediaController(mediaController);
  videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
   @Override
   public void onCompletion(MediaPlayer mp) {
    // Completion only closes this screen; unlike Back, it does not start a lesson screen.
    finish();
   }
  });
  videoView.start();
 }

 @Override
 protected void onDestroy() {
  super.onDestroy();
  // stopMedia runs after super.onDestroy, stopping playback and clearing both fields, so nothing
  // in this instance may use videoView afterwards.
  stopMedia();
 }

 public void stopMedia() {
  videoView.stopPlayback();
  mediaController = null;
  videoView = null;
 }

 @Override
 public void onBackPressed() {
  Intent intent = null;
  // Each lesson extra from first_lession to twentytwo_lession maps to one lesson activity from 01
  // to 22; for example, eight_lession maps to Lesson08Activity. The spellings must exactly match
  // the values sent by the launching screen.
  if (getIntent().getStringExtra("lesson").equals("first_lession")) {
   intent = new Intent(VideoPlayerActivity.this, Lesson01Activity.class);
  } else if (getIntent().getStringExtra("lesson").equals("second_lession")) {
   intent = new Intent(VideoPlayerActivity.this, Lesson02Activity.class);
  } else if (getIntent().getStringExtra("lesson").equals("third_lession")) {
   intent = new Intent(VideoPlayerActivity.this, Lesson03Activity.class);
  } else if (getIntent().getStringExtra("lesson").equals("forth_lession")) {
   intent = new Intent(VideoPlayerActivity.this, Lesson04Activity.class);
  } else if (getIntent().getStringExtra("lesson").equals("fifth_lession")) {
   intent = new Intent(VideoPlayerActivity.this, Lesson05Activity.class);
  } else if (getIntent().getStringExtra("lesson").equals("sixth_lession")) {
   intent = new Intent(VideoPlayerActivity.this, Lesson06Activity.class);
  } else if (getIntent().getStringExtra("lesson").equals("seven_lession")) {
   intent = new Intent(VideoPlayerActivity.this, Lesson07Activity.class);
  } else if (getIntent().getStringExtra("lesson").equals("eight_lession")) {
   intent = new Intent(VideoPlayerActivity.this, Lesson08Activity.class);
  } else if (getIntent().getStringExtra("lesson").equals("nine_lession")) {
   intent = new Intent(VideoPlayerActivity.this, Lesson09Activity.class);
  } else if (getIntent().getStringExtra("lesson").equals("ten_lession")) {
   intent = new Intent(VideoPlayerActivity.this, Lesson10Activity.class);
  } else if (getIntent().getStringExtra("lesson").equals("eleven_lession")) {
   intent = new Intent(VideoPlayerActivity.this, Lesson11Activity.class);
  } else if (getIntent().getStringExtra("lesson").equals("twelve_lession")) {
   intent = new Intent(VideoPlayerActivity.this, Lesson12Activity.class);
  } else if (getIntent().getStringExtra("lesson").equals("thirteen_lession")) {
   intent = new Intent(VideoPlayerActivity.this, Lesson13Activity.class);
  } else if (getIntent().getStringExtra("lesson").equals("forteen_lession")) {
   intent = new Intent(VideoPlayerActivity.this, Lesson14Activity.class);
  } else if (getIntent().getStringExtra("lesson").equals("fifteen_lession")) {
   intent = new Intent(VideoPlayerActivity.this, Lesson15Activity.class);
  } else if (getIntent().getStringExtra("lesson").equals("sixteen_lession")) {
   intent = new Intent(VideoPlayerActivity.this, Lesson16Activity.class);
  } else if (getIntent().getStringExtra("lesson").equals("seventeen_lession")) {
   intent = new Intent(VideoPlayerActivity.this, Lesson17Activity.class);
  } else if (getIntent().getStringExtra("lesson").equals("eighteen_lession")) {
   intent = new Intent(VideoPlayerActivity.this, Lesson18Activity.class);
  } else if (getIntent().getStringExtra("lesson").equals("nineteen_lession")) {
   intent = new Intent(VideoPlayerActivity.this, Lesson19Activity.class);
  } else if (getIntent().getStringExtra("lesson").equals("twenty_lession")) {
   intent = new Intent(VideoPlayerActivity.this, Lesson20Activity.class);
  } else if (getIntent().getStringExtra("lesson").equals("twentyone_lession")) {
   intent = new Intent(VideoPlayerActivity.this, Lesson21Activity.class);
  } else if (getIntent().getStringExtra("lesson").equals("twentytwo_lession")) {
   intent = new Intent(VideoPlayerActivity.this, Lesson22Activity.class);
  }
  // Starts the chosen lesson screen as a new activity, then finishes this player, so Back from the
  // lesson does not return to the video.
  startActivity(intent);
  finish();
 }
}
