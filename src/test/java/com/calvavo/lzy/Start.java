/*
 * Runs as a JUnit test that reads stubs/songfeed/posts.json and serves each entry's content array
 * under that entry's title through FeedServer. It then launches MainActivity against the feed and
 * prints the toolbar title, the song titles and the carousel titles the activity holds.
 */
package com.calvavo.lzy;

import androidx.appcompat.widget.Toolbar;

import com.calvavo.lzy.model.VideoModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import songfeed.FeedServer;

/**
 * The start (mvn test -Dtest=Start): serves stubs/songfeed/posts.json from the feed stand-in,
 * launches MainActivity under Robolectric against it and prints what the screen lists.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The path is relative to the working directory, so this test must run from the folder
        // that holds stubs.
        JSONArray posts = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/songfeed/posts.json")), StandardCharsets.UTF_8));
        FeedServer server = new FeedServer();
        for (int i = 0; i < posts.length(); i++) {
            JSONObject post = posts.getJSONObject(i);
            // Every post needs a title and a content array; getString and getJSONArray throw when
            // either is missing.
            server.post(post.getString("title"), post.getJSONArray("content").toString());
        }
        MainActivity activity = Launcher.launch(server.start()).get();
        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        print("Songs", activity.videoModelArrayList);
        print("Carousel", activity.adModelArrayList);
        server.stop();
    }

    /**
     * Accepts either list because adModel extends VideoModel, and prints only the titles.
     */
    private static void print(String heading, List<? extends VideoModel> list) {
        System.out.println(heading + ":");
        for (VideoModel item : list) {
            System.out.println("  " + item.getTitle());
        }
    }
}
