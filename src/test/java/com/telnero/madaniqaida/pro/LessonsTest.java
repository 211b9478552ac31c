/*
 * Drives the app as a user would, from the main screen through the lesson list into each of the 22
 * lesson screens, and checks their layout, clip playback and video downloads. A @Before provider
 * answers every clip a player opens and records its name in played, which most tests compare with
 * the clips they expect. Playback finishes in shadow time, so tests wait on the play button
 * through Host.waitFor. Downloads are faked through the shadow DownloadManager by setting a
 * request's status and sending the completion broadcast. Preferences written in one lesson carry
 * over to later lessons within the same test.
 */
package com.telnero.madaniqaida.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The lesson list and the 22 lessons, each opened from the list as the app does. */
@RunWith(RobolectricTestRunner.class)
public class LessonsTest {

    /** The clips played, in order. */
    private final List<String> played = new ArrayList<>();

    /** The host's part: a clip that the app ships plays for 100 ms; any other can't be opened. */
    @Before
    public void registerClips() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The name is the last segment of the data source's URI, e.g. b005. It is recorded
            // before the lookup, so a clip the app doesn't ship still shows up in played while its
            // null answer keeps it from opening.
            String name = Uri.parse(ReflectionHelpers.getField(source, "dataSource")).getLastPathSegment();
            played.add(name);
            return app.getResources().getIdentifier(name, "raw", app.getPackageName()) == 0 ? null
                    : new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        // English is the default; a test stores another language before it opens a lesson.
        Host.storeLanguage("en");
    }

    /**
     * Each call builds a fresh main screen and list, so tests that open several lessons keep one
     * list and reuse it.
     */
    private static QaidaActivity list() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.cmdQaida).performClick();
        return Host.follow(main, QaidaActivity.class);
    }

    private static <T extends Activity> T lesson(QaidaActivity list, int number, Class<T> screen) {
        LinearLayout layout = list.findViewById(R.id.qaidaLayout);
        // Child number - 1 is that lesson's button, and its label is the two-digit number, e.g. 7
        // gives "07". The label is checked so a reordered list fails here rather than opening the
        // wrong lesson.
        Button button = (Button) layout.getChildAt(number - 1);
        assertEquals(String.format("%02d", number), button.getText().toString());
        button.performClick();
        return Host.follow(list, screen);
    }

    private static <T extends Activity> T lesson(int number, Class<T> screen) {
        return lesson(list(), number, screen);
    }

    private static Class<? extends Activity> screen(int lesson) throws ClassNotFoundException {
        // E.g. 5 gives Lesson05Activity in this package; a lesson with no such class throws
        // ClassNotFoundException.
        return Class.forName(String.format("%s.Lesson%02dActivity", LessonsTest.class.getPackage().getName(), lesson))
                .asSubclass(Activity.class);
    }

    private static int drawable(Activity a, String name) {
        // Gives 0 when no drawable has that name, so a wrong name makes the expected id 0.
        return a.getResources().getIdentifier(name, "drawable", a.getPackageName());
    }

    private static int src(View view) {
        // The resource id the ImageView's drawable was inflated from, as the shadow recorded it.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static int background(Activity a, int id) {
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static boolean idle(Activity a) {
        // The tests read a checked play button as nothing playing: it goes unchecked on a long
        // press and is checked again once playback ends.
        return ((CheckedTextView) a.findViewById(R.id.playbtn)).isChecked();
    }

    @Test
    public void listOpensEveryLessonWithItsRowsWordsAndExtraImages() throws Exception {
        // lesson: prefix, rows, buttons, the first word's English image, extra view -> image
        Object[][] lessons = {
            {"a", 6, 29, "a001"}, {"b", 22, 132, "b001"}, {"c", 15, 87, "c001"},
            {"d", 14, 84, "d001", R.id.lf1, "endf1"}, {"e", 14, 84, "e001"}, {"f", 9, 54, "f001"},
            {"g", 14, 84, "g001", R.id.lf1, "engf1"}, {"h", 14, 84, "h001"}, {"i", 10, 60, "i001"},
            {"j", 16, 95, "j001"}, {"k", 26, 144, "k001", R.id.lm1, "enkm1"},
            {"l", 23, 79, "l001", R.id.lf1, "enlf1"}, {"m", 26, 154, "m001", R.id.lh2, "enmh2"},
            {"n", 12, 36, "n001"}, {"o", 8, 24, "o001"}, {"p", 15, 60, "p001", R.id.lh2, "enph2"},
            {"q", 12, 36, "q001"}, {"r", 4, 16, "r001"},
            {"s", 7, 26, "ens001", R.id.lm1, "ensm1", R.id.lm3, "ensm3"},
            {"t", 4, 15, "t001", R.id.lm2, "entm2"}, {"u", 11, 42, "u001", R.id.lh2, "enuh2"},
            {"v", 17, 17, "env001"},
        };
        QaidaActivity list = list();
        // The list must hold exactly one child per lesson and nothing else.
        assertEquals(22, ((LinearLayout) list.findViewById(R.id.qaidaLayout)).getChildCount());
        for (int n = 1; n <= 22; n++) {
            Object[] l = lessons[n - 1];
            Activity lesson = lesson(list, n, screen(n));
            int buttons = 0;
            List<Integer> ids = new ArrayList<>();
            for (int row = 1; row <= (int) l[1]; row++) {
                // Rows are found by the ids line1, line2 and so on up to the row count; a missing
                // row gives null and fails at getChildCount.
                LinearLayout line = lesson.findViewById(lesson.getResources()
                        .getIdentifier("line" + row, "id", lesson.getPackageName()));
                // Every child counts as a button, with or without an id; only children that have
                // ids enter the uniqueness check.
                buttons += line.getChildCount();
                for (int i = 0; i < line.getChildCount(); i++) {
                    if (line.getChildAt(i).getId() != View.NO_ID) {
                        ids.add(line.getChildAt(i).getId());
                    }
                }
            }
            assertEquals("lesson " + n, (int) l[2], buttons);
            assertEquals("lesson " + n + ": each word its own id", ids.size(), new java.util.HashSet<>(ids).size());
            // Word ids are 100000 + lesson × 1000 + word: lesson 2's first word is 102001 and its
            // fifth is 102005, and lesson 13's word 108 is 113108.
            int first = 100000 + n * 1000 + 1;
            assertEquals("lesson " + n, drawable(lesson, (String) l[3]), src(lesson.findViewById(first)));
            // Lesson 19 is left out of the lh1 check; for the others the header image is "en" +
            // prefix + "h1", e.g. enbh1 for lesson 2.
            if (n != 19) {
                assertEquals(drawable(lesson, "en" + l[0] + "h1"), src(lesson.findViewById(R.id.lh1)));
            }
            // Extras start at index 4 and come in pairs, so lesson 19, with two pairs, checks lm1
            // and then lm3.
            for (int e = 4; e < l.length; e += 2) {
                View extra = lesson.findViewById((int) l[e]);
                // Lesson 4's extra view carries its image as a background; the other lessons show
                // it as an ImageView drawable.
                int shown = n == 4 ? background(lesson, (int) l[e]) : src(extra);
                assertEquals("lesson " + n, drawable(lesson, (String) l[e + 1]), shown);
            }
        }
    }

    @Test
    public void tappingAWordPlaysItsClipHighlightedAndBackReleasesThePlayer() {
        // Stored before the lesson opens, so the lesson starts in ur and its word buttons use the
        // ur drawables.
        Host.storeLanguage("ur");
        Lesson02Activity lesson = lesson(2, Lesson02Activity.class);
        View word = lesson.findViewById(102005);
        word.performClick();
        // A second tap while the first clip plays is expected to do nothing, so played holds only
        // b005.
        lesson.findViewById(102006).performClick();
        assertEquals(List.of("b005"), played);
        assertEquals(drawable(lesson, "urlwbtn_pressed"), background(lesson, 102005));

        // Once the clip's 100 ms run ends, the word's background goes back to the unpressed
        // drawable.
        Host.waitFor(() -> idle(lesson));
        assertEquals(drawable(lesson, "urlwbtn"), background(lesson, 102005));
        // The player is read before back because back is expected to release it, which leaves it
        // in the END state.
        MediaPlayer player = ReflectionHelpers.getField(lesson, "mediaPlayer");
        lesson.onBackPressed();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(lesson.isFinishing());
        assertEquals(R.anim.bfo, shadowOf(lesson).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void longPressPlaysToTheLastWordAndScrolls() {
        Lesson22Activity lesson = lesson(22, Lesson22Activity.class);
        // Word 16 of lesson 22's 17 words: a long press plays from there to the last word, v016
        // and then v017.
        lesson.findViewById(122016).performLongClick();
        assertFalse(idle(lesson));
        Host.waitFor(() -> idle(lesson));
        assertEquals(List.of("v016", "v017"), played);
        // The run is expected to have scrolled the lesson down by some amount.
        assertTrue(((ScrollView) lesson.findViewById(R.id.lessonscrollView)).getScrollY() > 0);
    }

    /**
     * Runs the main looper 100 ms at a time until the lesson's play-all run is over and its play
     * button idle again, and gives the longest that one turn held the main thread, in ms.
     */
    private static long playUntilIdle(Activity lesson) throws InterruptedException {
        long longest = 0;
        long end = System.currentTimeMillis() + 60_000;
        while ((Boolean) ReflectionHelpers.getField(lesson, "isPlayingAll") || !idle(lesson)) {
            long start = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Real time spent inside one 100 ms looper turn, truncated to whole ms; e.g. 1 499 999
            // 999 ns counts as 1499 ms, which the caller still accepts.
            longest = Math.max(longest, (System.nanoTime() - start) / 1_000_000);
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The real sleep lets any playback work on other threads move on between turns.
            Thread.sleep(10);
        }
        return longest;
    }

    @Test
    public void playAllInEveryLessonKeepsTheScreenFreeAndReleasesEachPlayer() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created from here on; the list is cleared for each lesson so
        // that each count covers one lesson.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        QaidaActivity list = list();
        for (int n = 1; n <= 22; n++) {
            players.clear();
            Activity lesson = lesson(list, n, screen(n));
            // lw is read as the id of the lesson's last word; ids with no view are stepped down
            // until one exists.
            int last = ReflectionHelpers.getField(lesson, "lw");
            while (lesson.findViewById(last) == null) {
                last--; // lesson 9's last words have no button
            }
            // A long press on the last word starts play-all from there, which keeps each lesson's
            // run short.
            lesson.findViewById(last).performLongClick();
            long longest = playUntilIdle(lesson);
            // Any turn over 1500 ms of real time fails the lesson, and the message says how long
            // the main thread was held.
            assertTrue("lesson " + n + " held the main thread " + longest + " ms", longest < 1500);
            assertTrue("lesson " + n, players.size() >= 2);
            // Every player but the newest must be released once it is replaced; the newest is left
            // for the back press that follows.
            for (MediaPlayer replaced : players.subList(0, players.size() - 1)) {
                assertEquals("lesson " + n, ShadowMediaPlayer.State.END, shadowOf(replaced).getState());
            }
            // Back finishes the lesson, and the same list then opens the next one.
            lesson.onBackPressed();
        }
    }

    /**
     * xxhdpi fixes the screen density, so the scroll position that the run reaches is a fixed
     * number.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void playAllPastWord108KeepsScrollingDown() {
        Lesson13Activity lesson = lesson(13, Lesson13Activity.class);
        ScrollView scroll = lesson.findViewById(R.id.lessonscrollView);
        lesson.findViewById(113108).performLongClick();
        Host.waitFor(() -> played.size() == 2);
        assertEquals(List.of("m108", "m109"), played);
        // After m108 and m109 the run has scrolled to exactly 3000 px at this density.
        assertEquals(3000, scroll.getScrollY());
        // Stops the run and waits for the button to go idle, so that no playback outlives the
        // test.
        lesson.findViewById(R.id.playbtnRel).performClick();
        Host.waitFor(() -> idle(lesson));
    }

    @Test
    public void doubledLessonPlaysItsDoubledClipsAndEachRunStartsAfresh() {
        Lesson11Activity lesson = lesson(11, Lesson11Activity.class);
        // Word 144 is lesson 11's last, so this run plays only k144 and then ends.
        lesson.findViewById(111144).performLongClick();
        Host.waitFor(() -> idle(lesson));
        lesson.findViewById(R.id.playbtnRel).performClick();
        // The play button starts a new run from the first word, not from where the last run
        // stopped, and the run is stopped after five clips.
        Host.waitFor(() -> played.size() == 5);
        lesson.findViewById(R.id.playbtnRel).performClick();
        Host.waitFor(() -> idle(lesson));
        // The fourth clip of lesson 11 has a doubled prefix, kk004, unlike the first three.
        assertEquals(List.of("k144", "k001", "k002", "k003", "kk004"), played.subList(0, 5));
    }

    @Test
    public void playButtonStartsAndStopsTheWholeLesson() {
        Lesson07Activity lesson = lesson(7, Lesson07Activity.class);
        // From word 83 the run plays three clips to the lesson's end, and the third is named
        // gg085.
        lesson.findViewById(107083).performLongClick();
        Host.waitFor(() -> played.size() == 3 && idle(lesson));
        assertEquals(List.of("g083", "g084", "gg085"), played);

        lesson.findViewById(R.id.playbtnRel).performClick();
        assertFalse(idle(lesson));
        // The play button restarts the lesson from g001; stopping right after it leaves exactly
        // four clips played.
        Host.waitFor(() -> played.size() == 4);
        lesson.findViewById(R.id.playbtnRel).performClick();
        Host.waitFor(() -> idle(lesson));
        assertEquals("g001", played.get(3));
        assertEquals(4, played.size());
    }

    @Test
    public void voiceToggleMutesAndIsRememberedAcrossLessons() {
        Lesson15Activity first = lesson(15, Lesson15Activity.class);
        // Turning the voice off in lesson 15 is expected to persist, so lesson 16 opens with it
        // off too.
        first.findViewById(R.id.isVoiceRel).performClick();
        assertFalse(((CheckedTextView) first.findViewById(R.id.isVoiceEnable)).isChecked());

        Lesson16Activity next = lesson(16, Lesson16Activity.class);
        assertFalse(((CheckedTextView) next.findViewById(R.id.isVoiceEnable)).isChecked());
        next.findViewById(116001).performClick();
        // The word still plays, but at a left volume of 0; the player is read from the mp field.
        assertEquals(0f, shadowOf((MediaPlayer) ReflectionHelpers.getField(next, "mp")).getLeftVolume(), 0f);
        Host.waitFor(() -> idle(next));
        next.findViewById(R.id.playbtnRel).performClick();
        // Starting play-all while muted shows the toast and still plays clips, so the test waits
        // for a second clip and an active button before it stops the run.
        assertEquals("Voice muted", ShadowToast.getTextOfLatestToast());
        Host.waitFor(() -> played.size() == 2 && !idle(next));
        next.findViewById(R.id.playbtnRel).performClick();
        Host.waitFor(() -> idle(next));
    }

    /** The host's part for a download: a network, and the permission the lessons ask for. */
    private static void downloadsAllowed() {
        Host.setOnline(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    private static DownloadManager downloads() {
        return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** Taps the video button and answers the dialog it shows with the given button. */
    private static String videoButton(Activity lesson, int answer) {
        lesson.findViewById(R.id.playbtnVideoRel).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title names the action offered, "Download Video!" or "Cancel Downloading!", and is
        // returned for the caller to check.
        String title = shadowOf(dialog).getTitle().toString();
        dialog.getButton(answer).performClick();
        // An always-true condition still runs the looper one turn, which lets the work posted by
        // the answer complete.
        Host.waitFor(() -> true);
        return title;
    }

    private static void finishDownload(long id, int status) {
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads()).getRequest(id));
        // The broadcast that follows carries no download id extra, so one broadcast stands for any
        // finished download.
        request.setStatus(status);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        Host.waitFor(() -> true);
    }

    private static long lastDownload() {
        // The current lesson's download id lives in a preference file and key both named refL plus
        // the lesson number, e.g. refL5 for lesson 5; the value is 0 when none is stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("refL" + ActMenu.getCurrentLesson(), Context.MODE_PRIVATE)
                .getLong("refL" + ActMenu.getCurrentLesson(), 0);
    }

    @Test
    public void videoDownloadsCancelsAndShowsTheOutcome() {
        downloadsAllowed();
        Lesson05Activity lesson = lesson(5, Lesson05Activity.class);
        assertEquals("Download Video!", videoButton(lesson, AlertDialog.BUTTON_POSITIVE));
        // The request is found through the id the lesson stored, so this also checks that the id
        // was kept.
        DownloadManager.Request request = shadowOf(downloads()).getRequest(lastDownload());
        ShadowDownloadManager.ShadowRequest enqueued = shadowOf(request);
        assertEquals("https://video.qaida.example/lessons/lesson5.mp4", enqueued.getUri().toString());
        assertEquals("Lesson 5.mp4", enqueued.getTitle().toString());
        // The destination is Lesson 5.mp4 in the app's external Downloads files directory.
        assertEquals(new File(lesson.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Lesson 5.mp4").getAbsolutePath(),
                enqueued.getDestination().getPath());
        // The video button's background marks the state: baseline_close while downloading,
        // download_video when there is no video, video_downloaded once it is done.
        assertEquals(R.drawable.baseline_close, background(lesson, R.id.playbtnVideo));

        // Tapped again mid-download, the button offers cancelling, and accepting removes the
        // request.
        assertEquals("Cancel Downloading!", videoButton(lesson, AlertDialog.BUTTON_POSITIVE));
        assertEquals(0, shadowOf(downloads()).getRequestCount());
        assertEquals(R.drawable.download_video, background(lesson, R.id.playbtnVideo));

        videoButton(lesson, AlertDialog.BUTTON_POSITIVE);
        // A third tap starts a new download, which is then reported successful.
        finishDownload(lastDownload(), DownloadManager.STATUS_SUCCESSFUL);
        assertEquals(R.drawable.video_downloaded, background(lesson, R.id.playbtnVideo));
    }

    @Test
    public void completionBroadcastSetsTheIconInEveryLesson() throws Exception {
        downloadsAllowed();
        QaidaActivity list = list();
        for (int n = 1; n <= 22; n++) {
            Activity lesson = lesson(list, n, screen(n));
            videoButton(lesson, AlertDialog.BUTTON_POSITIVE);
            long ours = lastDownload();
            // Our download is marked running, then an unrelated download is enqueued and finished;
            // the broadcast must leave the icon at baseline_close because ours hasn't ended.
            shadowOf(shadowOf(downloads()).getRequest(ours)).setStatus(DownloadManager.STATUS_RUNNING);
            finishDownload(downloads().enqueue(new DownloadManager.Request(Uri.parse("https://other.example/file"))),
                    DownloadManager.STATUS_SUCCESSFUL);
            assertEquals("lesson " + n, R.drawable.baseline_close, background(lesson, R.id.playbtnVideo));

            // Failing our own download resets the icon, and the dialog offers downloading again;
            // the negative answer enqueues nothing new.
            finishDownload(ours, DownloadManager.STATUS_FAILED);
            assertEquals("lesson " + n, R.drawable.download_video, background(lesson, R.id.playbtnVideo));
            assertEquals("lesson " + n, "Download Video!", videoButton(lesson, AlertDialog.BUTTON_NEGATIVE));
        }

        // Lesson 19, opened again from a fresh list, completes its download and shows the
        // downloaded icon.
        Lesson19Activity nineteen = lesson(19, Lesson19Activity.class);
        videoButton(nineteen, AlertDialog.BUTTON_POSITIVE);
        finishDownload(lastDownload(), DownloadManager.STATUS_SUCCESSFUL);
        assertEquals(R.drawable.video_downloaded, background(nineteen, R.id.playbtnVideo));
    }

    @Test
    public void cancellingADownloadLeftByAnEndedProcessRemovesIt() {
        downloadsAllowed();
        Context app = RuntimeEnvironment.getApplication();
        // Seeds the state an earlier process would leave behind: a running request, l13 set to 1
        // and refL13 holding the request's id, which opening lesson 13 must pick up.
        long id = downloads().enqueue(new DownloadManager.Request(Uri.parse("https://video.qaida.example/lessons/lesson13.mp4")));
        shadowOf(shadowOf(downloads()).getRequest(id)).setStatus(DownloadManager.STATUS_RUNNING);
        app.getSharedPreferences("l13", Context.MODE_PRIVATE).edit().putInt("l13", 1).commit();
        app.getSharedPreferences("refL13", Context.MODE_PRIVATE).edit().putLong("refL13", id).commit();

        Lesson13Activity lesson = lesson(13, Lesson13Activity.class);
        assertEquals(R.drawable.baseline_close, background(lesson, R.id.playbtnVideo));
        assertEquals("Cancel Downloading!", videoButton(lesson, AlertDialog.BUTTON_POSITIVE));
        // Cancelling removes the request even though this lesson screen never enqueued it.
        assertEquals(0, shadowOf(downloads()).getRequestCount());
        assertEquals(R.drawable.download_video, background(lesson, R.id.playbtnVideo));
    }

    @Test
    public void startDownloadEnqueuesTheLessonAndKeepsItsId() {
        Context app = RuntimeEnvironment.getApplication();
        // The current lesson is set through an instance but read statically by getCurrentLesson,
        // which lastDownload also uses.
        new ActMenu().setCurrentLesson(3);
        ActMenu.MediaDownloadManager.initDownloadManager(app);
        // Called directly, without downloadsAllowed; it must return true and store the id under
        // refL3.
        assertTrue(ActMenu.MediaDownloadManager.startDownload(app));
        ShadowDownloadManager.ShadowRequest enqueued = shadowOf(shadowOf(downloads()).getRequest(lastDownload()));
        assertEquals("https://video.qaida.example/lessons/lesson3.mp4", enqueued.getUri().toString());
        assertEquals(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Lesson 3.mp4").getAbsolutePath(),
                enqueued.getDestination().getPath());
    }

    @Test
    public void leavingMidDownloadAndComingBackAsksTheDownloadManager() {
        downloadsAllowed();
        QaidaActivity list = list();
        Lesson01Activity lesson = lesson(list, 1, Lesson01Activity.class);
        videoButton(lesson, AlertDialog.BUTTON_POSITIVE);
        shadowOf(shadowOf(downloads()).getRequest(lastDownload())).setStatus(DownloadManager.STATUS_RUNNING);
        lesson.onBackPressed();
        // Back and then destroy end lesson 1 while its download still runs, so the reopened lesson
        // has to learn the state from stored values and the download manager.
        Host.destroy(lesson);

        Lesson01Activity again = lesson(list, 1, Lesson01Activity.class);
        assertEquals(R.drawable.baseline_close, background(again, R.id.playbtnVideo));
        // Answering negative leaves the running download in place.
        assertEquals("Cancel Downloading!", videoButton(again, AlertDialog.BUTTON_NEGATIVE));
    }

    @Test
    public void downloadedVideoPlaysAndBackReturnsToTheLesson() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // EMULATE makes the players created here react to calls in a wrong state as a device
        // would, rather than silently.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        downloadsAllowed();
        QaidaActivity list = list();
        Lesson17Activity downloading = lesson(list, 17, Lesson17Activity.class);
        videoButton(downloading, AlertDialog.BUTTON_POSITIVE);
        downloading.onBackPressed();
        Host.destroy(downloading);

        File video = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Lesson 17.mp4");
        // The faked download writes nothing, so the test creates the file itself; createNewFile
        // returns false if the file is already there.
        assertTrue(video.createNewFile());
        finishDownload(lastDownload(), DownloadManager.STATUS_SUCCESSFUL);
        Lesson17Activity lesson = lesson(list, 17, Lesson17Activity.class);
        assertEquals(R.drawable.video_downloaded, background(lesson, R.id.playbtnVideo));
        lesson.findViewById(R.id.playbtnVideoRel).performClick();
        VideoPlayerActivity player = Host.follow(lesson, VideoPlayerActivity.class);
        // The player receives the lesson's key in its lesson extra and plays the downloaded file's
        // path.
        assertEquals("seventeen_lession", player.getIntent().getStringExtra("lesson"));
        assertEquals(video.getAbsolutePath(), shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());
        player.onBackPressed();
        // follow checks that back from the player starts Lesson17Activity again.
        Host.follow(player, Lesson17Activity.class);
    }
}
