/*
 * One Robolectric test launches MainActivity against a feed with one ad and one song. It checks
 * the toolbar title, that the adView exists, the song list's single row and its title, the
 * carousel's title, and that the carousel's first decoration is adAdapter's dot indicator. The
 * server is built inside the test, and stopServer stops it after the test.
 */
package com.calvavo.lzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.calvavo.lzy.adapter.adAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import songfeed.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Assigned in each test, not at construction; stopServer dereferences it, so every test must
     * set it.
     */
    private FeedServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launchListsTheFeedsSongsAndAds() throws Exception {
        server = new FeedServer()
                .post("ADS", "[{\"title\":\"Ad One\",\"imglink\":\"http://127.0.0.1/a.jpg\",\"link\":\"http://127.0.0.1/a.mp3\",\"adlink\":\"\"}]")
                .post("All Songs", "[{\"title\":\"Song <One>\",\"imglink\":\"http://127.0.0.1/1.jpg\",\"link\":\"http://127.0.0.1/1.mp3\"}]")
                .start();
        MainActivity activity = Launcher.launch(server).get();

        assertEquals("၂၀၂၀ - သင်္ကြန်", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertNotNull(activity.findViewById(R.id.adView));
        RecyclerView songs = activity.findViewById(R.id.videoRcv);
        assertEquals(1, songs.getAdapter().getItemCount());
        // getChildAt(0) is the row for position 0 because the list has not scrolled.
        assertEquals("Song <One>", ((TextView) songs.getChildAt(0).findViewById(R.id.title)).getText().toString());
        RecyclerView ads = activity.findViewById(R.id.adRcv);
        assertEquals("Ad One", ((TextView) ads.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // Index 0 means the dot decoration must be the first one added to the carousel.
        assertTrue(ads.getItemDecorationAt(0) instanceof adAdapter.CirclePagerIndicatorDecoration);
    }
}
