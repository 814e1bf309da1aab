package com.dratebex.bodyweight;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class Framework extends AppCompatActivity {
    /**
     * Keys into a separate preference file that only remembers the chosen icon resolution.
     */
    private final static String ICONS_PREFER = "ICONS_PREFER";
    private final static String ICON_SIZE = "ICON_SIZE";

    /**
     * Icon pixel sizes, placed into the icon URL path.
     */
    private final static int RES_512 = 512;
    private final static int RES_256 = 256;
    private final static int RES_128 = 128;
    private Context ctx;
    /**
     * Button N pairs with APPN_PKG in both the click handlers and icon loading.
     */
    ImageButton ib_app1,ib_app2,ib_app3,ib_app4;
    Button btn_start, btn_share;
    ProgressBar progress;
    TextView textLoading;
    public static String APP1_PKG = "";
    public static String APP2_PKG = "";
    public static String APP3_PKG = "";
    public static String APP4_PKG = "";
    /**
     * -1 means the count is not known yet, and the poll keeps retrying while it stays -1; 0 ends
     * the poll with no icons shown.
     */
    public static int iconsAmount = -1;
    /**
     * Set only when loadIcons finishes; onResume stops posting the poll after that.
     */
    private boolean iconsLoaded = false;
    /**
     * Static and recreated in each init, so stopHandler removes the poll only from the last
     * Handler created.
     */
    private static Handler handler;
    private Runnable loadIconsThread;
    /**
     * Set by the poll from the routing address; used as the prefix of every icon URL.
     */
    private static String BASE_URL;

    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        setContentView(R.layout.activity_framework);

        Stats.ex(this,"3yjdp","140_xj9CTgDVHfI");

        init();

    }

    private void init(){

        // Static guard, so the note is created once per process rather than each time this
        // activity is created.
        if(!Counter.firstInit) {
            Counter.firstInit = true;

            ///////////////////////// NOTE 1
            SavedNotes.note1 = new Note(R.raw.scanner, this);

        }
        ctx = this;

        // The same input preference file that HeightActivity writes; the start button reads the
        // saved real height from it.
        sharedPreferences = getSharedPreferences(
                Counter.PREF_INPUTS, Context.MODE_PRIVATE);

        //ImageButtons
        ib_app1 = findViewById(R.id.ib_app1);
        ib_app2 = findViewById(R.id.ib_app2);
        ib_app3 = findViewById(R.id.ib_app3);
        ib_app4 = findViewById(R.id.ib_app4);

        // Created on the UI thread in onCreate, so posted runnables run on the UI thread and may
        // touch views.
        handler = new Handler();

        loadIconsThread = new Runnable() {
            @Override
            public void run() {

                String routingIP = Stats.getRoutingIp(ctx);
                if((routingIP.equals("0.0.0.0") || Framework.iconsAmount == -1)){
                    handler.postDelayed(this, 100);

                }else{
                    System.out.println("ABQ" +iconsAmount);
                    BASE_URL  = "http://" + routingIP;
                    // A count of 0 sets BASE_URL but shows nothing, and iconsLoaded stays false,
                    // so the next resume runs the poll once more.
                    if(Framework.iconsAmount > 0) {
                        loadIcons();
                    }
                }


            }
        };





        // Each click handler reads APPn_PKG when tapped, so a package set after this call is still
        // used.
        setImageButtonActions();
        // The pulse runs on every icon button, including those that stay hidden.
        buttonPulseStart();



        //Buttons
        btn_start = findViewById(R.id.btn_start);
        btn_share = findViewById(R.id.btn_share);

        progress = findViewById(R.id.progressBar2);
        // If tinting fails, the spinner keeps its default colour.
        try{
            progress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_IN);
        }catch (Exception e){

        }

        textLoading = findViewById(R.id.textView);

        setButtonActions();

        // The constructor puts a new ad in the static InterstitialHandler.mInterstitialAd and
        // starts loading it; the start button relies on that field being set.
        new InterstitialHandler(this);
        // Nothing notifies this thread, so the wait always runs its full five seconds before the
        // buttons are shown and the spinner and loading text are hidden on the UI thread.
        final Thread buttonHideThread = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized (this) {
                        // wait needs the monitor it waits on to be held, hence the synchronized
                        // block on the thread itself.
                        wait(5000);
                        runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                btn_start.setVisibility(View.VISIBLE);
                                btn_share.setVisibility(View.VISIBLE);
                                progress.setVisibility(View.GONE);
                                textLoading.setVisibility(View.GONE);
                            }
                        });


                    }
                } catch(InterruptedException ex) {
                    ex.printStackTrace();
                }

            }
        };

        buttonHideThread.start();

    }

    @Override
    public void onResume() {
        super.onResume();

        overridePendingTransition(R.anim.right_left,R.anim.left_right);

        // Clears any pending poll before posting, so two copies of the poll never queue at once.
        stopHandler();
        try {
            // Posting stops once icons have loaded; the catch swallows any error.
            if(handler != null && !iconsLoaded)handler.postDelayed(loadIconsThread, 1);
        }catch (Exception e){

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the poll while the screen is not in front; onResume starts it again.
        stopHandler();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopHandler();
    }



    private void buttonPulseStart(){


        startPulse(ib_app1);
        startPulse(ib_app2);
        startPulse(ib_app3);
        startPulse(ib_app4);

    }

    /**
     * Shrinks the button to 95% and back, 850 ms each way, forever; REVERSE makes it grow back
     * instead of jumping.
     */
    private void startPulse(ImageButton btn){
        ObjectAnimator pulseInAnim = ObjectAnimator.ofPropertyValuesHolder(btn,
                PropertyValuesHolder.ofFloat("scaleX", 0.95f),
                PropertyValuesHolder.ofFloat("scaleY", 0.95f)
        );
        pulseInAnim.setDuration(850);
        pulseInAnim.setRepeatCount(ObjectAnimator.INFINITE);
        pulseInAnim.setRepeatMode(ObjectAnimator.REVERSE);
        pulseInAnim.start();
    }


    private void stopHandler(){
        try {
            if (handler != null) handler.removeCallbacks(loadIconsThread);
        }catch(Exception e){

        }
    }

    private void setImageButtonActions(){

        ib_app1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW on the store URL; an empty package string still produces a URL, with
                // an empty id.
                Uri uri = Uri.parse(generateStoreURL(APP1_PKG));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        ib_app2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(generateStoreURL(APP2_PKG));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        ib_app3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(generateStoreURL(APP3_PKG));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        ib_app4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(generateStoreURL(APP4_PKG));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });




    }


    private void setButtonActions(){

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the share_text string, a space, then this app's own store
                // URL.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text)+ " " + generateStoreURL(getPackageName()));
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });



        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // counter is reset to 0 on every tap, before the ad logic below runs.
                Counter.counter=0;
                Counter.fromFrame = true;


                // -1 means no real height was ever saved: with a saved height the diary opens,
                // otherwise the landing flow starts.
                float h = sharedPreferences.getFloat(Counter.HEIGHTREAL,-1);

                if(h != -1){

                    Intent i = new Intent(Framework.this,DiaryActivity.class);
                    startActivity(i);


                }else {
                    Intent i = new Intent(Framework.this, MainLandingActivity.class);
                    startActivity(i);
                }


                // While an ad stays loaded, taps alternate: a tap with adNotAgain false shows the
                // ad and sets the flag; the next tap clears it and stores a random value in
                // counter. Because counter is 0 at this point, a loaded ad shows on every second
                // tap.
                if(Counter.ads > 0) {

                    // Needs mInterstitialAd to exist; the InterstitialHandler constructor in init
                    // creates it.
                    if (InterstitialHandler.mInterstitialAd.isLoaded()) {


                        if (!Counter.adNotAgain) {
                            if (Counter.counter == 0) {
                                InterstitialHandler.mInterstitialAd.show();
                                Counter.adNotAgain = true;
                            } else {
                                Counter.counter--;
                            }
                        } else {
                            Counter.adNotAgain = false;
                            // Casting Math.random() times ads gives 0 to ads-1; for ads 3 the
                            // result is 0, 1 or 2.
                            Counter.counter = (int) (Math.random() * Counter.ads);
                        }


                    } else {
                        //Load new ad
                        InterstitialHandler.requestNewInterstitial();
                    }

                }




            }
        });
    }

    private void loadIcons(){

        RelativeLayout iconsRow = findViewById(R.id.linearLayout2);
        iconsRow.setVisibility(View.VISIBLE);
        RelativeLayout subRow1 = findViewById(R.id.row1);
        RelativeLayout subRow2 = findViewById(R.id.row2);

        // row1 holds icons 1–2 and row2 holds icons 3–4. For iconsAmount 3, both rows and icons
        // 1–3 are shown, and icon 4 stays hidden.
        if(iconsAmount >= 1 ){
            subRow1.setVisibility(View.VISIBLE);
            if(iconsAmount >= 1)ib_app1.setVisibility(View.VISIBLE);
            if(iconsAmount >= 2)ib_app2.setVisibility(View.VISIBLE);
        }
        if(iconsAmount >= 3 ){
            subRow2.setVisibility(View.VISIBLE);
            if(iconsAmount >= 3)ib_app3.setVisibility(View.VISIBLE);
            if(iconsAmount >= 4)ib_app4.setVisibility(View.VISIBLE);
        }

        SharedPreferences sharedPreferences =
                ctx.getSharedPreferences(ICONS_PREFER, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // -1 when no size has been stored yet.
        int iconSize = sharedPreferences.getInt(ICON_SIZE, -1);


        // 512 px is used on Wi-Fi. Once 512 has been stored, it is used on every later load,
        // whatever the connection.
        // A device with no Wi-Fi adapter has no Wi-Fi network info.
        NetworkInfo wifi = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // On any other connection no size is stored, so 256 or 128 is chosen again on each load.
        if((wifi != null && wifi.isConnected()) ||
                iconSize == RES_512) {
            loadIconsRes(RES_512);
            if (iconSize != RES_512) {
                editor.putInt(ICON_SIZE, RES_512).commit();
            }
        }else{
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            // A 1080×1920 display gives exactly 2073600 and loads 256; a 720×1280 display gives
            // 921600 and loads 128.
            if( width * height >=2073600){
                loadIconsRes(RES_256);
            }else{
                loadIconsRes(RES_128);
            }
        }



        // Marks the load as done so onResume stops posting the poll, then drops any poll still
        // pending.
        iconsLoaded = true;
        stopHandler();


    }

    private void loadIconsRes(int size){
        // Picasso fetches each image asynchronously into its button; only the first iconsAmount
        // buttons get an image.
        if(iconsAmount >= 1)Picasso.with(this).load(generateIconURL(APP1_PKG, size)).into(ib_app1);
        if(iconsAmount >= 2)Picasso.with(this).load(generateIconURL(APP2_PKG, size)).into(ib_app2);
        if(iconsAmount >= 3)Picasso.with(this).load(generateIconURL(APP3_PKG, size)).into(ib_app3);
        if(iconsAmount >= 4)Picasso.with(this).load(generateIconURL(APP4_PKG, size)).into(ib_app4);
    }

    private String generateIconURL(String packageName, int size){
        // Dots become underscores: "com.example.app" at size 256 gives
        // BASE_URL/ic/256/com_example_app.png.
        return BASE_URL +"/ic/" + size + "/" + packageName.replace('.','_') + ".png";
    }

    private String generateStoreURL(String packageName){
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

}
