/*
 * Shows a drawer-driven list of songs and a horizontally auto-scrolling promo strip, both filled
 * from one JSON feed, and plays a chosen track in a popup player dialog with a seek bar, a bar
 * visualizer and a download button. Loading and LoadingAd fetch the feed off the main thread into
 * the shared stringBuilder, and their onPostExecute calls parseJson or parseJsonAd, which add the
 * items of the entry whose title matches label or "ADS" to the adapters. A tapped song either goes
 * straight to playMusic or, for joox.com pages, through getID, downloadJson and the
 * download-complete receiver, which reads the saved reply and plays its mp3Url. Playback state
 * lives in mediaPlayer plus the playPause and initialStage flags, which Player, the popup's
 * dismiss listener and the track completion listener reset together. The same receiver also
 * reports user mp3 downloads queued by downloadLink.
 */
package com.calvavo.lzy;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chibde.visualizer.BarVisualizer;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.calvavo.lzy.adapter.VideoAdapter;
import com.calvavo.lzy.adapter.adAdapter;
import com.calvavo.lzy.model.VideoModel;
import com.calvavo.lzy.model.adModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import me.myatminsoe.mdetect.MDetect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own drawer listener, so onNavigationItemSelected is where a song category is
 * swapped in.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    TextView titleTv;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle actionBarDrawerToggle;
    RecyclerView videorecyclerView;
    RecyclerView adrecyclerView;
    ArrayList<VideoModel> videoModelArrayList;

    VideoAdapter videoAdapter;
    adAdapter adAdapter;
    ArrayList<adModel> adModelArrayList;
    /**
     * Both loaders request this same feed, asking for up to 500 posts in one reply; each post is
     * told apart by its title, one per song category plus one for the promo strip.
     */
    String series_link = "https://songfeed.example/feeds/posts/default?alt=json&start-index=1&max-results=500";
    /**
     * Holds the last feed reply: the read methods fill it on a background thread and the parse
     * methods read it later on the main thread.
     */
    StringBuilder stringBuilder = new StringBuilder();
    HttpURLConnection httpURLConnection;
    URL url;

    AlertDialog alertDialog;
    ProgressDialog progressDialog;
    ImageView play;
    MediaPlayer mediaPlayer;
    TextView downloadTV;
    SeekBar seekBar;

    private DownloadManager mDownloadManager;
    private DownloadManager.Request mRequest;
    /**
     * Enqueue id of the user's mp3 download, matched by the receiver to announce completion; kept
     * apart from downloadID so the two kinds of download are never confused.
     */
    private long mDownloadedFileID;
    /**
     * True from the moment playMusic starts a track until the popup is dismissed, the track ends
     * or preparation fails; a playMusic call while it is true shows "Try again !" and pauses
     * instead of playing.
     */
    private boolean playPause;
    /**
     * True when the next play needs a Player task to load and prepare the source; Player sets it
     * false once the popup is open, and dismissal or track completion set it back to true.
     */
    private boolean initialStage = true;
    /**
     * Set only when onPause itself paused a playing track, so onResume restarts that track and
     * nothing the user paused on purpose.
     */
    private boolean pausedInBackground;
    /**
     * Set in onCreate to the app name with a separator on each side, so it can sit between the
     * Downloads folder and a file name without extra separators.
     */
    private String mBaseFolderPath;
    /**
     * getID appends the extracted song id to this to build the lookup URL handed to downloadJson.
     */
    private final String apiLink = "https://api.joox.com/web-fcgi-bin/web_get_songinfo?songid=";
    /**
     * Enqueue id of the song lookup reply; the receiver reads result.txt only when a finished
     * download carries this id.
     */
    long downloadID;
    /**
     * Points at the saved lookup reply, deleted once a track has opened its popup, after a user
     * download finishes, and on destroy.
     */
    File resultFile;
    /**
     * fileName is shared by downloadJson and downloadLink, so the receiver's path is built from
     * whichever of them ran last; downloadLink holds the link of the current track.
     */
    String fileName, downloadLink;
    String songTitle, songlink;
    InterstitialAd mInterstitialAd;

    /**
     * Registered in onCreate and unregistered in onDestroy; every finished DownloadManager
     * download fires it, and both id checks below can run for one broadcast.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadID == id) {
                try {
                    // The path is relative to external storage, which readUsingFileReader
                    // prepends, giving external storage, then Download, then the app folder, then
                    // result.txt.
                    readUsingFileReader(Environment.DIRECTORY_DOWNLOADS + mBaseFolderPath + fileName);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed read leaves the "Loading..." dialog from the song click on screen
                    // unless it is dismissed here.
                    progressDialog.dismiss();
                    Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                }
            }
            if (mDownloadedFileID == id) {
                Toast.makeText(context, "Download Completed !", Toast.LENGTH_SHORT).show();
                if (resultFile != null && resultFile.exists()) {
                    resultFile.delete();
                }

            }
        }
    };
    AdRequest request;
    /**
     * Tick counter for autoScroll; it runs from 1 up to twice the promo count minus one and then
     * returns to 0.
     */
    int count = 0;

    Handler handler;
    Runnable runnable;
    /**
     * Delay between promo scroll steps in milliseconds, set by autoScroll.
     */
    int speedScroll;
    /**
     * Index of the promo item the strip is currently scrolling to.
     */
    int scrollPosition;
    /**
     * Title of the feed entry whose items fill the song list; parseJson compares it for exact
     * equality, and the drawer items change it.
     */
    String label;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MDetect is initialised before anything else because downloadLink passes song titles
        // through it when naming files.
        MDetect.INSTANCE.init(this);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("၂၀၂၀ - သင်္ကြန်");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the "Loading..." dialog stays until Player, getJson or the receiver
        // dismisses it.
        progressDialog.setCancelable(false);
        label = "All Songs";
        // Broadcast Receiver for download completion task
        registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // This is one of the system download service
        mDownloadManager = (DownloadManager) getApplicationContext().getSystemService(DOWNLOAD_SERVICE);

        // Create the app folder if it is missing
        mBaseFolderPath = File.separator + getString(R.string.app_name) + File.separator;
        // mkdir creates only the last folder, so this relies on the public Downloads folder
        // already existing.
        File baseFolder = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + mBaseFolderPath);
        if (!baseFolder.exists()) {
            baseFolder.mkdir();
        }

        if(resultFile!=null && resultFile.exists()){
            resultFile.delete();
        }

        AdView adView = findViewById(R.id.adView);
        request = new AdRequest.Builder().build();
        // The same request object is reused for the interstitial and for the banner inside the
        // player popup.
        adView.loadAd(request);
        String appId = "ca-app-pub-0000000000000000~0000000000";
        MobileAds.initialize(this, appId);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(request);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Each closed interstitial loads the next one, so a later play or download can
                // show one again.
                mInterstitialAd.loadAd(request);
            }
        });

        drawerLayout = findViewById(R.id.drawerView);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close) {
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Restores the toolbar title after the drawer closes.
                getSupportActionBar().setTitle("၂၀၂၀ - သင်္ကြန်");
            }
        };
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // Syncs the hamburger icon with the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();

        NavigationView navigationView = findViewById(R.id.navigation);
        navigationView.setNavigationItemSelectedListener(this);

        // The promo strip is built first, so LoadingAd is queued before the song Loading task.
        adRecyclerView();
        videoRecyclerView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated; the toolbar's only action is the drawer toggle, handled in
        // onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle consumes taps on the home icon and opens or closes the drawer.
        if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer shut does it ask whether to leave
        // the app.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("ထွက်မှာသေချာပြီလား ?");
            builder.setMessage("ယခုဆော့ဝဲလေးနဲ့ပတ်သက်ပြီးအကြံပြုချက်များကိုPlaystoreပေါ်မှာရေးပေးခဲ့နိုင်ပါတယ်ခင်ဗျာ....");
            builder.setPositiveButton("ထွက်မယ်", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // finishAffinity closes every activity of this task, not just this one.
                    finishAffinity();

                }
            });
            builder.setNeutralButton("မထွက်ပါ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("အကြံပြုမယ်", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The third button opens the app's Play Store page so the user can leave
                    // feedback.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.calvavo.lzy")));

                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            alertDialog.show();
        }
    }

    private void adRecyclerView() {
        adrecyclerView = findViewById(R.id.adRcv);
        adrecyclerView.setNestedScrollingEnabled(true);
        // The layout manager overrides smoothScrollToPosition so the auto-scroll uses a slower,
        // fixed speed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(MainActivity.this) {
                    private static final float SPEED = 250f;

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Returns milliseconds per pixel: at 480 dpi this is 250 / 480 ≈ 0.52 ms,
                        // so an item 1080 pixels wide takes about 560 ms to pass.
                        return SPEED / displayMetrics.densityDpi;
                    }
                };
                // Any error while scrolling is swallowed, so a bad target position does not stop
                // the strip.
                try {
                    smoothScroller.setTargetPosition(position);
                    startSmoothScroll(smoothScroller);
                } catch (Throwable e) {
                }
            }
        };
        // Safe before adAdapter is assigned, because the first tick runs 3000 ms later on the main
        // thread, after this method has finished.
        autoScroll();
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        adrecyclerView.setLayoutManager(layoutManager);
        // Draws the circle page dots under the horizontal promo strip.
        adrecyclerView.addItemDecoration(new adAdapter.CirclePagerIndicatorDecoration());

        adModelArrayList = new ArrayList<>();
        // The list is empty at first; LoadingAd fills it later and notifies the adapter.
        addAds();
        adAdapter = new adAdapter(adModelArrayList);
        adrecyclerView.setAdapter(adAdapter);

        adAdapter.onCvItemClickListener(new adAdapter.CvClick() {
            @Override
            public void onCvItemclick(adModel adModel) {
                // An empty adlink marks a promo that is itself a song and plays in the app; any
                // other value opens in an outside viewer.
                if (adModel.getAdlink().equals("")) {
                    downloadLink = adModel.getLink();
                    songTitle = adModel.getTitle();
                    songlink = adModel.getLink();
                    playMusic(downloadLink);

                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adModel.getAdlink())));
                }
            }
        });
    }

    private void addAds() {
        LoadingAd loadingAd = new LoadingAd();
        loadingAd.execute();
    }

    public void autoScroll() {
        speedScroll = 3000;
        handler = new Handler();
        // Moves the strip forward to the last promo, then back to the first, and repeats. With 4
        // items, counts 1 to 3 scroll to positions 1 to 3, counts 4 to 6 scroll back to 2, 1 and
        // 0, and at count 7 both values reset to 0.
        runnable = new Runnable() {
            @Override
            public void run() {
                count++;
                // getItemCount is read on every tick, so promos that arrive after the task started
                // are included in the next pass.
                if (count < adAdapter.getItemCount()) {
                    scrollPosition++;
                    adrecyclerView.smoothScrollToPosition(scrollPosition);
                    handler.postDelayed(this, speedScroll);

                } else if (count >= adAdapter.getItemCount()) {
                    scrollPosition--;
                    // The reset is checked after the decrement, which would have made
                    // scrollPosition -1, so the strip scrolls to 0 instead.
                    if (count == adAdapter.getItemCount() * 2 - 1) {
                        count = 0;
                        scrollPosition = 0;
                    }
                    adrecyclerView.smoothScrollToPosition(scrollPosition);
                    handler.postDelayed(this, speedScroll);
                }
            }
        };

        // Only the first tick is posted here; each run reposts itself, and onDestroy removes it.
        handler.postDelayed(runnable, speedScroll);
    }

    private void videoRecyclerView() {
        videorecyclerView = findViewById(R.id.videoRcv);
        videorecyclerView.setNestedScrollingEnabled(true);
        videorecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        videoModelArrayList = new ArrayList<>();
        addVideo();
        videoAdapter = new VideoAdapter(videoModelArrayList);
        videorecyclerView.setAdapter(videoAdapter);

        // Each tap records the title and link for the popup and its download button, then starts
        // either the lookup or playback.
        videoAdapter.onCvItemClickListener(new VideoAdapter.CvClick() {
            @Override
            public void onCvItemclick(VideoModel videoModel) {
                downloadLink = videoModel.getLink();
                // Song pages on joox.com take two steps. getID builds the song-info API URL,
                // DownloadManager saves the reply to result.txt, and the completion receiver reads
                // it and plays its mp3Url.
                // A joox.com link with neither id marker has no lookup and is played as it is.
                if (downloadLink.contains("joox.com") && getID(downloadLink) != null) {
                    String refUrl = getID(downloadLink);
                    downloadJson(refUrl);
                    // A fresh dialog is created so the receiver or Player can dismiss this one
                    // once the lookup is done.
                    progressDialog = new ProgressDialog(MainActivity.this);
                    progressDialog.setMessage("Loading...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                } else {
                    playMusic(downloadLink);
                }
                // These are set after the call above, which is safe because the popup that reads
                // songTitle opens only after asynchronous work finishes.
                songTitle = videoModel.getTitle();
                songlink = videoModel.getLink();
            }
        });

    }

    private void playMusic(String downloadLink) {
        // A new player is created on every call and the previous one is released.
        // Player.doInBackground calls setDataSource, which needs a player that has no source yet.
        if (mediaPlayer != null) {
            // Releasing frees the old player's resources before the field is replaced.
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The first call plays and sets playPause; a second call before the flags reset only
        // pauses, and clears the flag so a third call plays again.
        if (!playPause) {
            if (initialStage) {
                // Player prepares the source off the main thread and opens the popup when the
                // track is ready.
                Player player = new Player();
                player.execute(downloadLink);
            } else {
                if (!mediaPlayer.isPlaying())
                    mediaPlayer.start();
                popupPlayer();

            }
            playPause = true;

        } else {
            // Shown when a new track is tapped while the flags still mark one as active.
            Toast.makeText(MainActivity.this,"Try again !",Toast.LENGTH_SHORT).show();
            if (mediaPlayer.isPlaying())
                mediaPlayer.pause();
            playPause = false;
        }

    }

    private void addVideo() {
        Loading loading = new Loading();
        loading.execute();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        // Each category item sets label, clears the list and refetches the whole feed; parseJson
        // then keeps only the entry with that title.
        switch (menuItem.getItemId()) {
            case R.id.nav_item_allsongs:
                label = "All Songs";
                // Clearing before the fetch stops items of two categories from mixing in the list.
                videoModelArrayList.clear();
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                new Loading().execute();
                break;
            case R.id.nav_item_song1:
                label = "Popular Songs";
                videoModelArrayList.clear();
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                new Loading().execute();
                break;
            case R.id.nav_item_song2:
                label = "Selected Songs";
                videoModelArrayList.clear();
                new Loading().execute();
                break;
            case R.id.nav_item_song3:
                label = "EDM Songs";
                videoModelArrayList.clear();
                new Loading().execute();
                break;
            case R.id.nav_item_rate_app:
                // Asks the user to rate the app and opens its Play Store page on the positive
                // button.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("မင်္ဂလာပါ");
                builder.setMessage("ယခုဆော့ဝဲလေးကို ကြိုက်နှစ်သက်ပါက Playstore မှာ ကြယ်လေးတွေပေးခြင်းဖြင့်ကူညီနိုင်ပါတယ်ခင်ဗျာ.....");
                builder.setPositiveButton("ကြယ်ပေးမယ်", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.calvavo.lzy")));
                    }
                });
                builder.setNegativeButton("ပိတ်မယ်", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                alertDialog.show();
                break;
            case R.id.nav_item_share_app:
                // Shares a text holding the store link built from this build's application id; a
                // missing share target is ignored.
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "2020 Calvavo Songs");
                    String app = "I recommend this app for free download water festival songs myanmar.\n\nhttps://play.google.com/store/apps/details?id=";
                    String finalString = app + BuildConfig.APPLICATION_ID + "\n";

                    i.putExtra(Intent.EXTRA_TEXT, finalString);
                    startActivity(Intent.createChooser(i, "Share with"));

                } catch (Exception e) {

                }
                break;
        }
        // Returning true marks the tapped drawer item as selected.
        return true;
    }

    /**
     * Fetches the feed in the background, then parses the promo entry on the main thread, where
     * the adapter may be touched.
     */
    public class LoadingAd extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                connectNetworkAd();
            } catch (IOException e) {
                // On a network error stringBuilder keeps its earlier contents and parseJsonAd
                // parses those.
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            parseJsonAd();
        }
    }

    /**
     * Same fetch as LoadingAd, but onPostExecute fills the song list for the current label.
     */
    public class Loading extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                connectNetwork();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            parseJson();
        }
    }

    /**
     * Builds the player dialog around the already started mediaPlayer; Player calls it after
     * start, so the play button begins with the pause icon.
     */
    private void popupPlayer() {
        // Closes the "Loading..." dialog from the song click or from Player.onPreExecute.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The lookup reply has served its purpose once a track reaches the popup.
        if(resultFile!=null && resultFile.exists()){
            resultFile.delete();
        }
        // Keeps the screen on while the popup is up; this flag is not cleared on dismissal.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.custom_player, null);
        builder.setView(view);
        titleTv = view.findViewById(R.id.titleTv);
        titleTv.setText(songTitle);
        play = view.findViewById(R.id.play);
        AdView adView = view.findViewById(R.id.adView);
        adView.loadAd(request);
        // The button shows the action a tap would take: pause while playing, play otherwise.
        if (mediaPlayer.isPlaying()) {
            play.setBackgroundResource(R.drawable.pause);
        } else {
            play.setBackgroundResource(R.drawable.play);
        }
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    play.setBackgroundResource(R.drawable.play);
                } else {
                    mediaPlayer.start();
                    play.setBackgroundResource(R.drawable.pause);
                }
            }
        });
        downloadTV = view.findViewById(R.id.tvDownload);
        seekBar = view.findViewById(R.id.seekbar);
        // The bar counts whole seconds: a 215,400 ms track gives a maximum of 215.
        seekBar.setMax(mediaPlayer.getDuration() / 1000);
        final Handler mHandler = new Handler();
        //Make sure you update Seekbar on UI thread
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    int mCurrentPosition = mediaPlayer.getCurrentPosition() / 1000;
                    seekBar.setProgress(mCurrentPosition);
                }
                mHandler.postDelayed(this, 1000);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mediaPlayer != null && fromUser) {
                    // Only user drags seek; progress set by the timer has fromUser false, so it
                    // does not make the player seek.
                    mediaPlayer.seekTo(progress * 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        BarVisualizer visualizer = view.findViewById(R.id.visualizer);

        Random rand = new Random();
        //generate random color
        int[] androidColors = {R.color.colorPrimary, R.color.colorAccent, R.color.colo1, R.color.colo2, R.color.colo3, R.color.colo4};
        // One of six colours is picked at random for the bars each time the popup opens.
        int randomAndroidColor = androidColors[rand.nextInt(androidColors.length)];
        visualizer.setColor(ContextCompat.getColor(this, randomAndroidColor));
        //generate a random number
        int density = rand.nextInt(110) + 10;
        visualizer.setDensity(density);
        // The visualizer follows the player's audio session, so it draws only this track.
        visualizer.setPlayer(mediaPlayer.getAudioSessionId());
        downloadTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An interstitial is shown first if one is loaded; the download goes ahead either
                // way.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                // downloadLink holds the resolved mp3Url for joox.com songs, because getJson
                // overwrote it, or the listed link for other songs.
                String videoLink = downloadLink;
                try {
                    downloadLink(songTitle, videoLink, ".mp3");
                } catch (Exception e) {
                    // If queuing the download throws, the link is opened in an outside app
                    // instead.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoLink));
                    startActivity(intent);
                }

            }
        });
        alertDialog = builder.create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        alertDialog.setCancelable(true);
        alertDialog.show();
        // Dismissal, by the user or by the completion listener, resets both flags so the next tap
        // starts a fresh Player.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                playPause = false;
                initialStage = true;
                // Stops the once-a-second seek bar update bound to this popup.
                mHandler.removeCallbacksAndMessages(null);
                if (adView != null) {
                    adView.destroy();
                }
                // Stopping keeps the player from playing on once its popup is gone.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            }
        });
    }

    /**
     * Loads and prepares the track named by the first argument off the main thread, then starts it
     * and opens the popup on the main thread.
     */
    class Player extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            Boolean prepared = false;
            try {
                mediaPlayer.setDataSource(strings[0]);
                // At the end of a track the flags are reset and the player is stopped and reset
                // before the popup is dismissed.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        initialStage = true;
                        playPause = false;
                        mp.stop();
                        mp.reset();
                        alertDialog.dismiss();
                    }
                });
                // prepare blocks until the stream is ready, which is why it runs in
                // doInBackground.
                mediaPlayer.prepare();
                prepared = true;
            } catch (Exception e) {
                prepared = false;
            }
            return prepared;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (!aBoolean) {
                // The track could not be prepared, so there is nothing to play.
                progressDialog.dismiss();
                playPause = false;
                Toast.makeText(MainActivity.this, "Error", Toast.LENGTH_SHORT).show();
                return;
            }
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
            mediaPlayer.start();
            popupPlayer();
            // Set after the popup opens, so a later playMusic call with playPause still false
            // knows a source was prepared.
            initialStage = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog set up in onCreate or by a song click is reused to show progress.
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the promo auto-scroll so its runnable does not outlive the activity.
        handler.removeCallbacks(runnable);
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }
        // Pairs with the registration in onCreate.
        unregisterReceiver(onDownloadComplete);
        if(resultFile!=null && resultFile.exists()){
            resultFile.delete();
        }
    }

    /**
     * Runs on Loading's background thread; the reply goes into stringBuilder for parseJson.
     */
    public void connectNetwork() throws IOException {
        url = new URL(series_link);
        httpURLConnection = (HttpURLConnection) url.openConnection();
        // The timeout covers only connecting, 1000 ms; reading has no limit set here.
        httpURLConnection.setConnectTimeout(1000);
        httpURLConnection.setRequestMethod("GET");
        httpURLConnection.connect();
        readFromConnection();
        httpURLConnection.disconnect();
    }

    private void readFromConnection() throws IOException {
        // Filled aside and then handed over, so parseJsonAd never reads a half-read buffer.
        StringBuilder builder = new StringBuilder();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
        String chunks;
        while ((chunks = bufferedReader.readLine()) != null) {
            builder.append(chunks);
        }
        bufferedReader.close();
        stringBuilder = builder;
    }

    public void parseJson() {
        try {
            // The feed nests its posts under feed.entry; each post's title and content keep their
            // text under the "$t" key.
            JSONObject jsonObject = new JSONObject(stringBuilder.toString());
            JSONObject response = jsonObject.getJSONObject("feed");
            JSONArray jsonArray = response.getJSONArray("entry");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject entry = jsonArray.getJSONObject(i);
                JSONObject titleObject = entry.getJSONObject("title");
                String key = titleObject.getString("$t");
                // Only the post whose title equals label exactly, for example "All Songs",
                // contributes songs.
                if (key.equals(label)) {
                    JSONObject contentObject = entry.getJSONObject("content");
                    String content = contentObject.getString("$t");
                    // The post content is HTML whose text is a JSON array; fromHtml turns entities
                    // back into characters before parsing.
                    String contentJson = Html.fromHtml(content).toString();
                    JSONArray items = new JSONArray(contentJson);

                    Log.d("error", items.toString());
                    for (int j = 0; j < items.length(); j++) {
                        JSONObject itemObject = items.getJSONObject(j);
                        String title = itemObject.getString("title");
                        String imglink = itemObject.getString("imglink");
                        String link = itemObject.getString("link");

                        VideoModel item = new VideoModel(title, link, imglink);
                        videoModelArrayList.add(item);
                        // Notified after each added item, so the list grows as items are parsed.
                        videoAdapter.notifyDataSetChanged();
                        System.out.println(link);

                    }
                }
            }
        } catch (JSONException e) {
            // A missing key or malformed JSON stops parsing; items added before the error stay in
            // the list.
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same request as connectNetwork, on LoadingAd's thread, read by readFromConnectionAd.
     */
    public void connectNetworkAd() throws IOException {
        url = new URL(series_link);
        httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setConnectTimeout(1000);
        httpURLConnection.setRequestMethod("GET");
        httpURLConnection.connect();
        readFromConnectionAd();
        httpURLConnection.disconnect();
    }

    private void readFromConnectionAd() throws IOException {
        // Here the shared buffer is replaced first and filled in place, so parseJsonAd sees
        // whatever has been read.
        stringBuilder = new StringBuilder();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
        String chunks;
        while ((chunks = bufferedReader.readLine()) != null) {
            stringBuilder.append(chunks);
        }
        bufferedReader.close();
    }

    public void parseJsonAd() {
        try {
            JSONObject jsonObject = new JSONObject(stringBuilder.toString());
            JSONObject response = jsonObject.getJSONObject("feed");
            JSONArray jsonArray = response.getJSONArray("entry");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject entry = jsonArray.getJSONObject(i);
                JSONObject titleObject = entry.getJSONObject("title");
                String key = titleObject.getString("$t");
                // The promo strip comes from the post titled "ADS".
                if (key.equals("ADS")) {
                    JSONObject contentObject = entry.getJSONObject("content");
                    String content = contentObject.getString("$t");
                    String contentJson = Html.fromHtml(content).toString();
                    JSONArray items = new JSONArray(contentJson);

                    Log.d("error", items.toString());
                    for (int j = 0; j < items.length(); j++) {
                        JSONObject itemObject = items.getJSONObject(j);
                        String title = itemObject.getString("title");
                        String imglink = itemObject.getString("imglink");
                        String link = itemObject.getString("link");
                        // Each promo needs an adlink key, even if it is empty; a missing key ends
                        // parsing through the catch below.
                        String adlink = itemObject.getString("adlink");


                        adModel item = new adModel(title, link, imglink, adlink);
                        adModelArrayList.add(item);
                        adAdapter.notifyDataSetChanged();
                        System.out.println(link);

                    }
                }
            }
        } catch (JSONException e) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onPause() {
        // A track playing when the app leaves the screen is paused and flagged for onResume.
        super.onPause();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                pausedInBackground = true;
                // play exists only once a popup has been built, which happens when a track starts.
                play.setBackgroundResource(R.drawable.play);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a track paused in onPause is restarted; the flag is cleared first so it restarts
        // once.
        if (mediaPlayer != null && pausedInBackground) {
            // Resumes only what onPause paused.
            pausedInBackground = false;
            mediaPlayer.start();
            play.setBackgroundResource(R.drawable.pause);
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one not connected, brings up the blocking network dialog on every
        // resume.
        if (networkInfo == null || !networkInfo.isConnected() || !networkInfo.isConnectedOrConnecting()) {
            netError();
        }
    }

    /**
     * Shows a dialog that cannot be cancelled: the positive button checks again and reopens it
     * while offline, the negative one closes the app.
     */
    private void netError() {
        new MaterialStyledDialog.Builder(this)
                .setTitle("အင်တာနက်မရှိပါ !")
                .setHeaderColor(R.color.colorPrimary)
                .setIcon(R.drawable.network_error)
                .setCancelable(false)
                .setDescription("ကျေးဇူးပြု၍အင်တာနက်ဖွင့်ပြီးမှပြန်ဝင်ပေးပါခင်ဗျာ....")
                .setStyle(Style.HEADER_WITH_ICON)
                .withDialogAnimation(true, Duration.SLOW)
                .setPositiveText("ပြန်ဝင်မည်")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // checkNet shows this dialog again if there is still no network, so the
                        // user stays here until connected or closed.
                        checkNet();

                    }
                })
                .setNegativeText("ပိတ်မယ်")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finishAffinity();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Same test as in onResume, reused by the retry button.
     */
    private void checkNet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected() || !networkInfo.isConnectedOrConnecting()) {
            netError();
        }
    }

    /**
     * Saves the reply of the song lookup URL to result.txt in the app folder under Downloads; the
     * receiver reads it once downloadID finishes.
     */
    private void downloadJson(String refUrl) {
        // here we set our filename and location for saving our file in local storage
        fileName = "result.txt";
        String fileLocation = mBaseFolderPath + fileName;
        // use this file location for later reading from this file
        resultFile = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + mBaseFolderPath + fileName);
        // this is our download url
        Uri uri = Uri.parse(refUrl);
        // Create request for android download manager
        mRequest = new DownloadManager.Request(uri);
        // The location is relative to the public Downloads folder, matching the path the receiver
        // builds.
        mRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileLocation);
        // Hide this download from the notification area
        mRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        try {
            // here we add our download request to download service
            downloadID = mDownloadManager.enqueue(mRequest);
        } catch (Exception e) {
            // If the download service refuses the request, the "Loading..." dialog shown by the
            // click handler stays on screen.
            Toast.makeText(this, "Error :This app can't support your device", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    // method on reading data from our downloaded file
    private void readUsingFileReader(String fname) throws IOException {
        // The argument is relative to external storage; the separator joins the two parts.
        File lookupFile = new File(Environment.getExternalStorageDirectory() + File.separator + fname);
        BufferedReader br = new BufferedReader(new FileReader(lookupFile));
        String line;
        // Each line of the reply goes to getJson, so a reply spread over several lines would be
        // parsed line by line.
        while ((line = br.readLine()) != null) {
            System.out.println(line + "///");
            getJson(line);
        }
        br.close();
    }

    private void getJson(String result) {
        // The reply is wrapped as MusicInfoCallback(...); the prefix and every ")" are removed so
        // the rest can be parsed as a JSON object.
        String newResult = result.replace("MusicInfoCallback(", "");
        String finalResult = newResult.replace(")", "");
        try {
            JSONObject jsonObject = new JSONObject(finalResult);
            // mp3Url is the playable audio address; a missing key lands in the catch, which
            // dismisses the loading dialog.
            String playLink = jsonObject.getString("mp3Url");
            playMusic(playLink);
            // Set after playMusic so the popup's download button saves the resolved audio, not the
            // song page link.
            downloadLink = playLink;
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns the lookup URL for a song page, or null when the link holds neither marker. For
     * ".../single/abc", the last piece after "single/" is "abc", giving apiLink + "abc".
     */
    private String getID(String url) {
        String id = null;
        if (url.contains("/single")) {
            String[] split = url.split("single/");
            // Keeping the last split piece takes whatever follows the final marker.
            for (String s : split) {
                id = s;
            }
        } else {
            if (url.contains("&songid=")) {
                String[] parts = url.split("&songid=");
                for (String s : parts) {
                    id = s;
                }
                // For the query form, the text after the last "&songid=" is taken and this fixed
                // share suffix is removed from it.
                id = id.replace("&appshare=android&area=mm&lang=en&ksongid=290036", "");
            } else {
                // Null tells the click handler to play the link directly instead.
                return null;
            }
        }
        return apiLink + id;
    }

    private void downloadLink(String downloadtitle, String ref, String type) {
        // The file is named after the song title passed through MDetect, plus the given extension
        // such as ".mp3".
        fileName = MDetect.INSTANCE.getText(downloadtitle) + type;
        String fileLocation = mBaseFolderPath + fileName;
        Uri uri = Uri.parse(ref);
        mRequest = new DownloadManager.Request(uri);
        mRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileLocation);
        // The mime type is set because the link itself may not say the file is audio.
        mRequest.setMimeType("audio/mp3");
        // This download stays visible and leaves a notification when finished, unlike the hidden
        // lookup download.
        mRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Storing the id lets the receiver toast "Download Completed !" for this file; an enqueue
        // error goes to the caller's catch.
        mDownloadedFileID = mDownloadManager.enqueue(mRequest);
        Toast.makeText(getApplicationContext(), "Starting Download : " + fileName, Toast.LENGTH_SHORT).show();
    }


}
