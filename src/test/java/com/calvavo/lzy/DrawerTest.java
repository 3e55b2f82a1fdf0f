/*
 * Robolectric tests for MainActivity's drawer menu, its rate, share and exit dialogs, the offline
 * dialog, feed errors and the carousel timer. Each test launches the activity through Launcher
 * against a FeedServer whose posts are keyed by category title. The helpers select a menu item,
 * read a song row's title, step the drawer's slide and press dialog buttons. Each helper then
 * calls Launcher.settle so that queued main-thread work runs before the asserts. stopServer runs
 * after every test.
 */
package com.calvavo.lzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import songfeed.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * This http store URL is what the rate and exit dialogs must open; the share test checks an
     * https link instead.
     */
    private static final String STORE = "http://play.google.com/store/apps/details?id=com.calvavo.lzy";
    /**
     * JUnit builds a new instance for each test, so posts made in one test never reach another.
     */
    private final FeedServer server = new FeedServer();
    private MainActivity activity;

    /**
     * Builds a JSON array of entries with the given titles, all sharing one image link, one song
     * link and an empty adlink. A comma goes before every entry after the first, because the
     * builder is longer than "[" by then. For example, songs("A","B") gives
     * [{"title":"A",...},{"title":"B",...}].
     */
    private static String songs(String... titles) {
        StringBuilder json = new StringBuilder("[");
        for (String title : titles) {
            json.append(json.length() > 1 ? "," : "").append("{\"title\":\"").append(title)
                    .append("\",\"imglink\":\"http://127.0.0.1/i.jpg\",\"link\":\"http://127.0.0.1/s.mp3\",\"adlink\":\"\"}");
        }
        return json.append("]").toString();
    }

    private MainActivity launch() throws Exception {
        // The activity is kept in the field so that select, songTitle and drawer can find its
        // views.
        activity = Launcher.launch(server.start()).get();
        return activity;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void select(int itemId) {
        NavigationView navigation = activity.findViewById(R.id.navigation);
        // Runs the item's selection as a tap in the drawer would; 0 passes no flags.
        navigation.getMenu().performIdentifierAction(itemId, 0);
        Launcher.settle();
    }

    private String songTitle(int position) {
        RecyclerView list = activity.findViewById(R.id.videoRcv);
        // findViewHolderForAdapterPosition gives null for rows that are not laid out, so only
        // on-screen positions can be read.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }

    /** Robolectric draws no frames, so the drawer's slide is stepped here as each frame would. */
    private DrawerLayout drawer() {
        DrawerLayout drawer = activity.findViewById(R.id.drawerView);
        // Steps 25 frames of 20 ms (500 ms in all), each calling computeScroll so that the
        // drawer's scroller moves as it would on screen.
        for (int i = 0; i < 25; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return drawer;
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        Launcher.settle();
    }

    @Test
    public void categoriesReplaceTheListAndCloseTheDrawer() throws Exception {
        String[] labels = {"All Songs", "Popular Songs", "Selected Songs", "EDM Songs"};
        // Menu items are offset by one from the labels, because the app starts on All Songs. Item
        // i must show labels[(i+1)%4], so the last item, nav_item_allsongs, wraps around: i=3
        // gives (3+1)%4 = 0, which is "All Songs".
        int[] items = {R.id.nav_item_song1, R.id.nav_item_song2, R.id.nav_item_song3, R.id.nav_item_allsongs};
        for (String label : labels) {
            server.post(label, songs(label + " 1", label + " 2"));
        }
        launch();
        assertEquals("All Songs 1", songTitle(0));
        for (int i = 0; i < items.length; i++) {
            // The drawer is opened without animation before each selection so that the later check
            // proves the selection closed it.
            drawer().openDrawer(GravityCompat.START, false);
            select(items[i]);
            String label = labels[(i + 1) % labels.length];
            assertEquals(2, ((RecyclerView) activity.findViewById(R.id.videoRcv)).getAdapter().getItemCount());
            assertEquals(label + " 1", songTitle(0));
            assertEquals(label + " 2", songTitle(1));
            // drawer() steps the close slide to its end before isDrawerOpen is read.
            assertFalse(drawer().isDrawerOpen(GravityCompat.START));
        }
    }

    @Test
    public void rateAppOpensTheStorePage() throws Exception {
        launch();
        select(R.id.nav_item_rate_app);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("မင်္ဂလာပါ", shadowOf(dialog).getTitle().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The positive button must start an activity whose data is the store page.
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());

        select(R.id.nav_item_rate_app);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        // The negative button dismisses the dialog and starts nothing, so getNextStartedActivity
        // gives null.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareAppSendsTheStoreLink() throws Exception {
        launch();
        select(R.id.nav_item_share_app);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only the end of the share text is checked: it must be the https store link built from
        // APPLICATION_ID, followed by a newline.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID + "\n"));
    }

    private AlertDialog back() {
        // Presses back, settles, and returns the latest AlertDialog, which is null if none has
        // been shown in this test.
        activity.onBackPressed();
        Launcher.settle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeExit() throws Exception {
        launch();
        drawer().openDrawer(GravityCompat.START, false);
        // With the drawer open, the first back press only closes the drawer and shows no dialog.
        assertEquals(null, back());
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));

        // Each back press shows a new exit dialog: neutral keeps the activity, negative opens the
        // store page and positive finishes the activity.
        click(back(), DialogInterface.BUTTON_NEUTRAL);
        assertFalse(activity.isFinishing());
        click(back(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
        click(back(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineDialogRetriesOrCloses() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and a server started then stopped, the launch cannot fetch the
        // feed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server.start().stop();
        activity = Launcher.launch(server).get();
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The offline dialog cannot be cancelled, so it leaves the user only retry or close.
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Launcher.settle();
        MaterialDialog again = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Retry must show a new dialog, not the first one again.
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());

        again.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badFeedShowsError() throws Exception {
        // The second song lacks link and imglink, and the ad lacks adlink. Only "Kept" should
        // stay, with no ads and one Error toast for each bad feed.
        server.post("All Songs", "[{\"title\":\"Kept\",\"imglink\":\"http://127.0.0.1/i.jpg\",\"link\":\"http://127.0.0.1/s.mp3\"},{\"title\":\"No link\"}]")
                .post("ADS", "[{\"title\":\"No adlink\",\"imglink\":\"http://127.0.0.1/i.jpg\",\"link\":\"http://127.0.0.1/s.mp3\"}]");
        launch();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.videoRcv)).getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.adRcv)).getAdapter().getItemCount());

        // A body that is not JSON makes a third toast when the category is selected.
        server.post("Popular Songs", "not json");
        select(R.id.nav_item_song1);
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void carouselBouncesEveryThreeSeconds() throws Exception {
        server.post("ADS", songs("Ad 0", "Ad 1", "Ad 2"));
        ActivityController<MainActivity> controller = Launcher.launch(server.start());
        activity = controller.get();
        RecyclerView carousel = activity.findViewById(R.id.adRcv);
        // The positions expected after each 3 s step (500 ms settle plus 2500 ms idle): the
        // carousel goes 0→1→2, back to 1 and 0, stays at 0 for one step, then moves forward again.
        int[] steps = {1, 2, 1, 0, 0, 1};
        for (int step : steps) {
            Launcher.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            assertEquals(step, activity.scrollPosition);
            // The first fully visible item must match scrollPosition, which proves the list really
            // scrolled and not just the counter.
            assertEquals(step, ((LinearLayoutManager) carousel.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
        }
        controller.pause().stop().destroy();
        // After destroy, no run of the carousel runnable may be left queued on the handler.
        assertFalse(activity.handler.hasCallbacks(activity.runnable));
    }

    @Test
    public void homeButtonTogglesTheDrawer() throws Exception {
        launch();
        // clickMenuItem with android.R.id.home acts as a press on the toolbar's home button, which
        // must open and then close the drawer.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(drawer().isDrawerOpen(GravityCompat.START));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
    }
}
