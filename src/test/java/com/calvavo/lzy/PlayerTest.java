/*
 * Robolectric tests for MainActivity's popup player and its download flow. Before each test,
 * ShadowMediaPlayer gets a 215400 ms duration for both playable links and an IOException for the
 * album link. The feed has two ads (one with a song link, one with only an adlink) and three
 * songs: a plain mp3, a joox single and a joox album. The helpers tap rows, fetch the showing
 * popup and read the play button's drawable. download and complete act out DownloadManager:
 * download fetches a request's URI from the server into its destination, and complete broadcasts
 * ACTION_DOWNLOAD_COMPLETE.
 */
package com.calvavo.lzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import me.myatminsoe.mdetect.MDetect;
import songfeed.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private static final String SONG = "http://127.0.0.1/song.mp3";
    private static final String JOOX_SONG = "http://127.0.0.1/joox.mp3";
    private static final String JOOX_ALBUM = "https://www.joox.com/mm/album/abc";
    private FeedServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        for (String link : new String[]{SONG, JOOX_SONG}) {
            // MediaInfo(215400, 0) gives a 215.4 s duration with no preparation delay, so the
            // seekbar's maximum later comes out as 215.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link), new ShadowMediaPlayer.MediaInfo(215400, 0));
        }
        // Setting this link as a source throws, so tapping the album row must end in an Error
        // toast and no popup.
        ShadowMediaPlayer.addException(DataSource.toDataSource(JOOX_ALBUM), new IOException("not audio"));
        server = new FeedServer()
                .post("ADS", "[{\"title\":\"Song Ad\",\"imglink\":\"http://127.0.0.1/a.jpg\",\"link\":\"" + SONG + "\",\"adlink\":\"\"},"
                        + "{\"title\":\"Shop\",\"imglink\":\"http://127.0.0.1/b.jpg\",\"link\":\"\",\"adlink\":\"http://shop.example/\"}]")
                .post("All Songs", "[{\"title\":\"Plain\",\"imglink\":\"http://127.0.0.1/1.jpg\",\"link\":\"" + SONG + "\"},"
                        + "{\"title\":\"ရေ\",\"imglink\":\"http://127.0.0.1/2.jpg\",\"link\":\"https://www.joox.com/mm/single/abc123\"},"
                        + "{\"title\":\"Album\",\"imglink\":\"http://127.0.0.1/3.jpg\",\"link\":\"" + JOOX_ALBUM + "\"}]")
                .song("abc123", JOOX_SONG)
                .start();
        controller = Launcher.launch(server);
        activity = controller.get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void tap(int recyclerId, int position) {
        RecyclerView list = activity.findViewById(recyclerId);
        // Scrolls first so the row is laid out; otherwise findViewHolderForAdapterPosition would
        // give null.
        list.scrollToPosition(position);
        Launcher.settle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private AlertDialog popup() {
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        return popup;
    }

    private int background(AlertDialog popup) {
        // getCreatedFromResId gives the drawable resource the button's background was built from,
        // which is compared with play and pause.
        return shadowOf(popup.findViewById(R.id.play).getBackground()).getCreatedFromResId();
    }

    /** Plays DownloadManager's part for a request: fetches it from the stand-in into its destination. */
    private File download(DownloadManager.Request request) throws Exception {
        Uri uri = shadowOf(request).getUri();
        File file = new File(shadowOf(request).getDestination().getPath());
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(server.baseUrl() + uri.getPath() + "?" + uri.getQuery()).openStream()) {
            // REPLACE_EXISTING lets a second fetch overwrite a file already at the destination.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    private void complete(long id) {
        // Sends the same broadcast DownloadManager sends when a download ends, carrying the
        // request's id.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Launcher.settle();
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) activity.getSystemService(MainActivity.DOWNLOAD_SERVICE));
    }

    @Test
    public void songTapPlaysInThePopupPlayer() {
        // Position 2 is the album link: the progress dialog must close, an Error toast must show,
        // and no player popup is created.
        tap(R.id.videoRcv, 2);
        Launcher.settle();
        assertFalse(activity.progressDialog.isShowing());
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertNull(activity.alertDialog);

        tap(R.id.videoRcv, 0);
        // The progress dialog shows as soon as the row is tapped; the popup replaces it only after
        // the main looper runs.
        assertTrue(activity.progressDialog.isShowing());
        Launcher.settle();
        AlertDialog popup = popup();
        assertFalse(activity.progressDialog.isShowing());
        assertEquals("Plain", ((TextView) popup.findViewById(R.id.titleTv)).getText().toString());
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.pause, background(popup));

        popup.findViewById(R.id.play).performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, background(popup));
        SeekBar seekBar = popup.findViewById(R.id.seekbar);
        // The seekbar counts whole seconds: 215400 ms gives a maximum of 215.
        assertEquals(215, seekBar.getMax());
        // A user change to 90 must seek the player to 90 × 1000 = 90000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 90, true);
        Launcher.settle();
        assertEquals(90000, activity.mediaPlayer.getCurrentPosition());
        popup.findViewById(R.id.play).performClick();
        assertTrue(activity.mediaPlayer.isPlaying());

        // When playback completes, the popup must close and the player must stop.
        shadowOf(activity.mediaPlayer).invokeCompletionListener();
        Launcher.settle();
        assertFalse(popup.isShowing());
        assertFalse(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void closingThePopupStopsThePlayerAndItsTimer() {
        tap(R.id.videoRcv, 0);
        Launcher.settle();
        MediaPlayer first = activity.mediaPlayer;
        SeekBar seekBar = popup().findViewById(R.id.seekbar);
        popup().dismiss();
        Launcher.settle();
        assertFalse(first.isPlaying());
        // After dismissal, a progress of 5 must survive 3 s of main-looper time, which proves the
        // seekbar timer stopped with the popup.
        seekBar.setProgress(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(5, seekBar.getProgress());

        tap(R.id.videoRcv, 0);
        Launcher.settle();
        // A new tap must release the previous player, leaving it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        AlertDialog popup = popup();
        // Destroying the activity must close the popup and stop playback.
        controller.pause().stop().destroy();
        Launcher.settle();
        assertFalse(popup.isShowing());
        assertFalse(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void carouselTapPlaysASongOrOpensItsAdlink() {
        // The ad at position 1 has an empty link and only an adlink, so tapping it opens the
        // adlink with ACTION_VIEW.
        tap(R.id.adRcv, 1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://shop.example/", view.getDataString());

        tap(R.id.adRcv, 0);
        Launcher.settle();
        assertEquals("Song Ad", ((TextView) popup().findViewById(R.id.titleTv)).getText().toString());
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    private File playJooxSong() throws Exception {
        // A joox single is not played directly: the tap queues a DownloadManager request for the
        // song-info lookup and stores its id in downloadID.
        tap(R.id.videoRcv, 1);
        DownloadManager.Request lookup = downloads().getRequest(activity.downloadID);
        assertEquals("https://api.joox.com/web-fcgi-bin/web_get_songinfo?songid=abc123", shadowOf(lookup).getUri().toString());
        File result = download(lookup);
        // The lookup answer is saved as result.txt in a folder named after the app under Download.
        assertTrue(result.getPath().endsWith("Download/" + activity.getString(R.string.app_name) + "/result.txt"));
        complete(activity.downloadID);
        return result;
    }

    @Test
    public void jooxTapLooksUpTheSongAndPlaysItsMp3Url() throws Exception {
        File result = playJooxSong();
        assertEquals("ရေ", ((TextView) popup().findViewById(R.id.titleTv)).getText().toString());
        assertEquals(DataSource.toDataSource(JOOX_SONG), shadowOf(activity.mediaPlayer).getDataSource());
        assertTrue(activity.mediaPlayer.isPlaying());
        // The lookup file must be deleted once its answer has been read.
        assertFalse(result.exists());
    }

    @Test
    public void downloadFromThePopupSavesTheMp3AndClearsTheLookup() throws Exception {
        File result = playJooxSong();
        popup().findViewById(R.id.tvDownload).performClick();
        // The expected file name is MDetect's text for the song title plus .mp3.
        String fileName = MDetect.INSTANCE.getText("ရေ") + ".mp3";
        assertEquals("Starting Download : " + fileName, ShadowToast.getTextOfLatestToast());
        // mDownloadedFileID is private, so it is read through reflection.
        Field downloadedFileID = MainActivity.class.getDeclaredField("mDownloadedFileID");
        downloadedFileID.setAccessible(true);
        long id = downloadedFileID.getLong(activity);
        DownloadManager.Request mp3 = downloads().getRequest(id);
        assertEquals(JOOX_SONG, shadowOf(mp3).getUri().toString());
        assertTrue(shadowOf(mp3).getDestination().getPath().endsWith("/" + activity.getString(R.string.app_name) + "/" + fileName));
        assertEquals("audio/mp3", shadowOf(mp3).getMimeType());
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, shadowOf(mp3).getNotificationVisibility());

        // result.txt is made again before the mp3 download completes, to show that completion
        // deletes it as well as toasting.
        assertTrue(result.createNewFile());
        complete(id);
        assertEquals("Download Completed !", ShadowToast.getTextOfLatestToast());
        assertFalse(result.exists());
    }

    @Test
    public void pauseAndResumeFollowThePlayer() {
        tap(R.id.videoRcv, 0);
        // One pause and resume before the popup shows; the checks after settling show that pausing
        // and resuming then still drive the player and the button icon.
        controller.pause();
        controller.resume();
        Launcher.settle();
        AlertDialog popup = popup();
        controller.pause();
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, background(popup));
        controller.resume();
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.pause, background(popup));
    }

    @Test
    public void songIdsAndLookupAnswersAreRead() throws Exception {
        tap(R.id.videoRcv, 1);
        // Completion arrives without result.txt having been downloaded, so the lookup fails: the
        // progress dialog must close and an Error toast must show.
        complete(activity.downloadID);
        assertFalse(activity.progressDialog.isShowing());
        assertTrue(ShadowToast.showedToast("Error"));

        Method getID = MainActivity.class.getDeclaredMethod("getID", String.class);
        getID.setAccessible(true);
        String api = "https://api.joox.com/web-fcgi-bin/web_get_songinfo?songid=";
        // getID accepts a /single/ path or a songid query parameter and builds the lookup URL from
        // it; a link with neither, such as the album, gives null.
        assertEquals(api + "abc123", getID.invoke(activity, "https://www.joox.com/mm/single/abc123"));
        assertEquals(api + "xyz789", getID.invoke(activity,
                "https://www.joox.com/share?type=1&songid=xyz789&appshare=android&area=mm&lang=en&ksongid=290036"));
        assertNull(getID.invoke(activity, "https://www.joox.com/mm/album/abc"));

        Method getJson = MainActivity.class.getDeclaredMethod("getJson", String.class);
        getJson.setAccessible(true);
        // getJson reads the object inside the MusicInfoCallback(...) wrapper. Without mp3Url, no
        // player is created.
        getJson.invoke(activity, "MusicInfoCallback({\"code\":404})");
        assertNull(activity.mediaPlayer);
        getJson.invoke(activity, "MusicInfoCallback({\"songid\":\"abc123\",\"mp3Url\":\"" + SONG + "\"})");
        // With mp3Url, that link becomes downloadLink and the player's data source.
        assertEquals(SONG, activity.downloadLink);
        assertEquals(DataSource.toDataSource(SONG), shadowOf(activity.mediaPlayer).getDataSource());
    }
}
