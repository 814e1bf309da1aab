/*
 * Shows a body-weight diary with three tabs: a table of saved entries, a line graph of averaged
 * weights, and a form for adding a new entry. onCreate opens the database through loadData, which
 * reads every entry and then adds one table row per posted Handler message. It uses the entry
 * count to choose between the content views and the "no data" views. The tab handlers swap the
 * visibility of three containers, and menuSelected keeps them from redoing work for the tab
 * already shown. Picking a graph period stores it in the static statisticSelection, sets the
 * static goToStatistic flag and restarts the activity, so the new instance opens straight on the
 * graph. Weights are saved in pounds and shown in kilograms when Counter.weightUnits is 1, which
 * onResume reloads from shared preferences.
 */
package com.dratebex.bodyweight;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.Viewport;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DiaryActivity extends AppCompatActivity {

    /**
     * Graph period: 0 day, 1 month, 2 year, 3 all entries. It is static so the choice survives the
     * finish-and-restart done by the select handlers, and it starts on month.
     */
    private static int statisticSelection = 1;

    private Context ctx;
    /**
     * Pattern of the stored date string. saveEntry writes dates with it and generateData parses
     * them back with it, so both sides must keep the same pattern. Because it has no milliseconds
     * field, parsed dates always have zero milliseconds.
     */
    private SimpleDateFormat dateFormat;

    private RelativeLayout layoutData;
    private RelativeLayout layoutStatistic;
    private RelativeLayout layoutAdd;
    private Button menuData;
    private Button menuStat;
    private Button menuAdd;
    private Button day;
    private Button month;
    private Button year;
    private Button all;

    /**
     * Rows returned by DatabaseManager.readData. Index 0 is the date string, 1 is the weight and 2
     * is the numeric id that deletion and the trend lookup use.
     */
    private ArrayList<String[]> entries;
    /**
     * Number of rows the table currently holds or is about to hold. Deletions lower it and saves
     * raise it, and the tabs test it against zero to choose between content and the "no data"
     * views.
     */
    private int entriesSize;
    /**
     * Index of the next row in entries that fillDataFromThread will add. loadData resets it to 0.
     */
    private int entriesDone;
    /**
     * Static, so a restarted instance finds the previous manager. loadData and loadStatistic close
     * it before opening a new one.
     */
    private static DatabaseManager dbm;
    private static SQLiteDatabase db;
    /**
     * Visible tab: 0 data, 1 statistic, 2 add. It starts at 0, so pageData does nothing until
     * another tab has been chosen.
     */
    private int menuSelected = 0;

    /**
     * X-axis label formats for the day, month, year and all periods, in that order. The label
     * formatter in initGraph picks one by statisticSelection.
     */
    private final SimpleDateFormat hoursDateFormat = new SimpleDateFormat("h aa");
    private final SimpleDateFormat dayDateFormat = new SimpleDateFormat("d.");
    private final SimpleDateFormat monthDateFormat = new SimpleDateFormat("M.");
    private final SimpleDateFormat allDateFormat = new SimpleDateFormat("yyy/MM/dd");

    private GraphView graph;
    private LineGraphSeries<DataPoint> series;
    /**
     * Keeps initGraph to a single run per activity instance.
     */
    private boolean graphloaded = false;
    /**
     * Set to true once fillDataFromThread has added the last row.
     */
    private boolean entriesLoaded = false;
    /**
     * X range of the graph in epoch milliseconds. generateData sets it for each period, and
     * loadStatistic widens an empty range.
     */
    private long minDateUnix;
    private long maxDateUnix;
    /**
     * Running extremes of the plotted averages. The infinities let the first Math.min and Math.max
     * take the first point unchanged, and startStatisticPage resets them before each load.
     */
    private float minGraph = Float.POSITIVE_INFINITY;
    private float maxGraph = Float.NEGATIVE_INFINITY;

    /**
     * Set by the select handlers just before the restart, then read and cleared by the next
     * onCreate so that instance opens the graph tab.
     */
    private static boolean goToStatistic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature request has to come before setContentView, which is why the bar is requested
        // and then hidden here, before the layout is set.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_diary);

        ctx = this;
        dateFormat = new SimpleDateFormat("dd/MM/yyy hh:mm:ss aa");

        //Ad
        MobileAds.initialize(getApplicationContext(), "ADMOB_APP_ID_PLACEHOLDER");
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Interstitial countdown. While adNotAgain is false, each creation either shows the ad
        // when Counter.counter is 0 or lowers the counter by one. The creation after an ad is
        // shown clears the flag and draws a new countdown in 0..ads-1; with ads 3, the counter
        // becomes 0, 1 or 2.
        if (Counter.ads > 0) {
            try {
                if (!Counter.fromFrame) {
                    if (InterstitialHandler.mInterstitialAd.isLoaded()) {
                        if (!Counter.adNotAgain) {
                            if (Counter.counter == 0) {
                                InterstitialHandler.mInterstitialAd.show();
                                Counter.adNotAgain = true;
                            } else {
                                Counter.counter -= 1;
                            }
                        } else {
                            Counter.adNotAgain = false;
                            Counter.counter = (int) (Math.random() * Counter.ads);
                        }
                    } else {
                        InterstitialHandler.requestNewInterstitial();
                    }
                }
                // fromFrame skips the ad logic for one creation only, because it is cleared on
                // every pass through this block.
                Counter.fromFrame = false;
            } catch (Exception e) {
                // Any exception in the block above leads to building a new InterstitialHandler for
                // this activity, and a failure there is ignored.
                try {
                    new InterstitialHandler(this);
                } catch (Exception e2) {
                }
            }
        }

        layoutData = findViewById(R.id.containerData);
        layoutStatistic = findViewById(R.id.containerStatistic);
        layoutAdd = findViewById(R.id.containerAdd);
        menuData = findViewById(R.id.data);
        menuStat = findViewById(R.id.statistic);
        menuAdd = findViewById(R.id.add);
        day = findViewById(R.id.day);
        month = findViewById(R.id.month);
        year = findViewById(R.id.year);
        all = findViewById(R.id.all);

        // Must run before the test below, because the test reads the entriesSize that loadData
        // sets.
        loadData();

        // entriesSize already holds the database count here, even though the rows are still being
        // added by the posted runnable.
        if (entriesSize == 0) {
            findViewById(R.id.deleteInfo).setVisibility(View.GONE);

            //data
            findViewById(R.id.scrollData).setVisibility(View.GONE);
            //statistic
            findViewById(R.id.menuBar3).setVisibility(View.GONE);
            findViewById(R.id.graph).setVisibility(View.GONE);

            //no data
            findViewById(R.id.noDataData).setVisibility(View.VISIBLE);
            findViewById(R.id.noDataStatistic).setVisibility(View.VISIBLE);
        } else {
            //no data
            findViewById(R.id.noDataData).setVisibility(View.GONE);
            findViewById(R.id.noDataStatistic).setVisibility(View.GONE);
        }

        // Flag set by selectDay, selectMonth, selectYear or selectAll before the restart. It is
        // cleared first, so only this one creation jumps to the graph.
        if (goToStatistic) {
            goToStatistic = false;
            startStatisticPage();
        }
    }

    public void pageProfile(View v){
        startActivity(new Intent(this, LandingActivity.class));
    }

    public void pageDiary(View v){

    }

    /**
     * Works out a weight range from the saved height before opening SimulatedActivity.
     * Counter.minValue, maxValue, avgValue and avgValue2 are left for that screen to read.
     */
    public void pageSimulated(View v){

        SharedPreferences prefs = getSharedPreferences(Counter.PREF_INPUTS, MODE_PRIVATE);
        int heightUnit = prefs.getInt(Counter.HEIGHTUNIT, 0);
        // -1 when no height has been saved.
        float heightReal = prefs.getFloat(Counter.HEIGHTREAL, -1);

        // With height unit 1, the height is scaled by Inputs.CMtoINCHES so it can be compared with
        // column 0 of Counter.weightTable.
        if(heightUnit==1){
            heightReal = heightReal * Inputs.CMtoINCHES;
        }

        System.out.println(heightReal);

        // Takes the first row whose height is at least heightReal. If no row qualifies, the loop
        // ends without a match and Counter.minValue and maxValue keep their earlier values.
        for(int i=0; i<Counter.weightTable.length; i++){
            if(Counter.weightTable[i][0] >= heightReal){
                // A height below the first row, or none saved (-1), takes the first row.
                if(Counter.weightTable[i][0] == heightReal || i == 0){

                    Counter.minValue = (float) Counter.weightTable[i][1];
                    Counter.maxValue = (float) Counter.weightTable[i][2];

                }else{

                    // interpolate between the two neighbouring table rows
                    float fractionalPart = (float) (((int) (heightReal * 100) % 100) / 100.0);

                    Counter.minValue = (float) (Counter.weightTable[i][1]*fractionalPart + Counter.weightTable[i-1][1]*(1f-fractionalPart));
                    Counter.maxValue = (float) (Counter.weightTable[i][2]*fractionalPart + Counter.weightTable[i-1][2]*(1f-fractionalPart));
                }

                break;
            }
        }

        // Midpoint of the range, then that midpoint times 0.453592 rounded to two decimals. For
        // example, an average of 150 gives 68.0388, which becomes 68.04.
        Counter.avgValue = (Counter.maxValue+Counter.minValue)/2;
        Counter.avgValue2 = (float) (Math.round((Counter.avgValue*0.453592)*100) / 100d);

        System.out.println(Counter.avgValue+" "+Counter.avgValue2);

        startActivity(new Intent(this, SimulatedActivity.class));
    }

    /**
     * Switches to the table tab and picks between the table and its "no data" text from the
     * current entriesSize. That count may have changed through saves or long-press deletions since
     * onCreate.
     */
    public void pageData(View v){
        if(menuSelected != 0) {
            menuData.setBackgroundResource(R.drawable.border_bottom2);
            menuStat.setBackgroundResource(R.drawable.border_bottom_none2);
            menuAdd.setBackgroundResource(R.drawable.border_bottom_none2);

            layoutData.setVisibility(View.VISIBLE);
            layoutStatistic.setVisibility(View.GONE);
            layoutAdd.setVisibility(View.GONE);
            menuSelected = 0;

            if(entriesSize > 0){
                findViewById(R.id.deleteInfo).setVisibility(View.VISIBLE);

                findViewById(R.id.scrollData).setVisibility(View.VISIBLE);
                //no data
                findViewById(R.id.noDataData).setVisibility(View.GONE);
            }else{
                findViewById(R.id.deleteInfo).setVisibility(View.GONE);

                findViewById(R.id.scrollData).setVisibility(View.GONE);
                //no data
                findViewById(R.id.noDataData).setVisibility(View.VISIBLE);
            }
        }
    }

    public void pageStatistic(View v){
        startStatisticPage();
    }

    /**
     * Shows the add form. There is no data test here because the form is shown whether or not
     * entries exist.
     */
    public void pageAdd(View v){
        if(menuSelected != 2) {
            menuData.setBackgroundResource(R.drawable.border_bottom_none2);
            menuStat.setBackgroundResource(R.drawable.border_bottom_none2);
            menuAdd.setBackgroundResource(R.drawable.border_bottom2);

            layoutData.setVisibility(View.GONE);
            layoutStatistic.setVisibility(View.GONE);
            layoutAdd.setVisibility(View.VISIBLE);
            menuSelected = 2;
        }
    }

    /**
     * Shared by the statistic tab button and by onCreate after a period restart. The menuSelected
     * guard means a second tap on the open tab does not reload the graph.
     */
    public void startStatisticPage(){
        if(menuSelected != 1) {
            menuData.setBackgroundResource(R.drawable.border_bottom_none2);
            menuStat.setBackgroundResource(R.drawable.border_bottom2);
            menuAdd.setBackgroundResource(R.drawable.border_bottom_none2);

            layoutData.setVisibility(View.GONE);
            layoutStatistic.setVisibility(View.VISIBLE);
            layoutAdd.setVisibility(View.GONE);
            menuSelected = 1;

            if (entriesSize > 0) {
                //statistic
                findViewById(R.id.menuBar3).setVisibility(View.VISIBLE);
                findViewById(R.id.graph).setVisibility(View.VISIBLE);
                //no data
                findViewById(R.id.noDataStatistic).setVisibility(View.GONE);

                // initGraph installs the label formatter and styles only once per instance, and it
                // must run first because the select methods use graph.
                if (!graphloaded) {
                    initGraph();
                    graphloaded = true;
                }

                // Reset so the y range covers only the points of the period that is about to load.
                minGraph = Float.POSITIVE_INFINITY;
                maxGraph = Float.NEGATIVE_INFINITY;

                if (statisticSelection == 0) {
                    selectDayStart();
                } else if (statisticSelection == 1) {
                    selectMonthStart();
                } else if (statisticSelection == 2) {
                    selectYearStart();
                } else if (statisticSelection == 3) {
                    selectAllStart();
                }

            } else {
                //statistic
                findViewById(R.id.menuBar3).setVisibility(View.GONE);
                findViewById(R.id.graph).setVisibility(View.GONE);
                //no data
                findViewById(R.id.noDataStatistic).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Restarts the activity rather than redrawing in place. The new instance rebuilds the graph
     * for the chosen period and opens straight on the statistic tab through goToStatistic.
     */
    public void selectDay(View v){
        statisticSelection = 0;
        //resets activity
        goToStatistic = true;
        finish();
        startActivity(getIntent());
    }

    public void selectMonth(View v){
        statisticSelection = 1;
        //resets activity
        goToStatistic = true;
        finish();
        startActivity(getIntent());
    }

    public void selectYear(View v){
        statisticSelection = 2;
        //resets activity
        goToStatistic = true;
        finish();
        startActivity(getIntent());
    }

    public void selectAll(View v){
        statisticSelection = 3;
        //resets activity
        goToStatistic = true;
        finish();
        startActivity(getIntent());
    }

    /**
     * Highlights the day button and greys the rest, then loads the graph. With no entries it uses
     * a fixed 0 to 5 y range over the current date range instead.
     */
    public void selectDayStart(){
        day.setBackgroundResource(R.drawable.button);
        month.setBackgroundResource(R.drawable.buttongrey);
        year.setBackgroundResource(R.drawable.buttongrey);
        all.setBackgroundResource(R.drawable.buttongrey);

        if(entriesSize > 0) {
            loadStatistic();
        }else{
            Viewport viewport = graph.getViewport();
            viewport.setScrollable(true);
            viewport.setXAxisBoundsManual(true);
            viewport.setYAxisBoundsManual(true);
            viewport.setMinX(minDateUnix);
            viewport.setMaxX(maxDateUnix);
            viewport.setMinY(0);
            viewport.setMaxY(5);
        }
    }

    /**
     * Same as selectDayStart, with the month button highlighted.
     */
    public void selectMonthStart(){
        day.setBackgroundResource(R.drawable.buttongrey);
        month.setBackgroundResource(R.drawable.button);
        year.setBackgroundResource(R.drawable.buttongrey);
        all.setBackgroundResource(R.drawable.buttongrey);

        if(entriesSize > 0) {
            loadStatistic();
        }else{
            Viewport viewport = graph.getViewport();
            viewport.setScrollable(true);
            viewport.setXAxisBoundsManual(true);
            viewport.setYAxisBoundsManual(true);
            viewport.setMinX(minDateUnix);
            viewport.setMaxX(maxDateUnix);
            viewport.setMinY(0);
            viewport.setMaxY(5);
        }
    }

    /**
     * Same as selectDayStart, with the year button highlighted.
     */
    public void selectYearStart(){
        day.setBackgroundResource(R.drawable.buttongrey);
        month.setBackgroundResource(R.drawable.buttongrey);
        year.setBackgroundResource(R.drawable.button);
        all.setBackgroundResource(R.drawable.buttongrey);

        if(entriesSize > 0) {
            loadStatistic();
        }else{
            Viewport viewport = graph.getViewport();
            viewport.setScrollable(true);
            viewport.setXAxisBoundsManual(true);
            viewport.setYAxisBoundsManual(true);
            viewport.setMinX(minDateUnix);
            viewport.setMaxX(maxDateUnix);
            viewport.setMinY(0);
            viewport.setMaxY(5);
        }
    }

    /**
     * Same as selectDayStart, with the all button highlighted.
     */
    public void selectAllStart(){
        day.setBackgroundResource(R.drawable.buttongrey);
        month.setBackgroundResource(R.drawable.buttongrey);
        year.setBackgroundResource(R.drawable.buttongrey);
        all.setBackgroundResource(R.drawable.button);

        if(entriesSize > 0) {
            loadStatistic();
        }else{
            Viewport viewport = graph.getViewport();
            viewport.setScrollable(true);
            viewport.setXAxisBoundsManual(true);
            viewport.setYAxisBoundsManual(true);
            viewport.setMinX(minDateUnix);
            viewport.setMaxX(maxDateUnix);
            viewport.setMinY(0);
            viewport.setMaxY(5);
        }
    }

    /**
     * Reopens the database, clears the table down to a fresh header row and reads every entry.
     * Rows are then added through a Handler, one per message with a 1 ms delay between them, so
     * entriesSize is the full count before any data row is on screen.
     */
    public void loadData(){
        if (dbm != null) dbm.close();
        dbm = new DatabaseManager(ctx);
        db = dbm.getWritableDatabase();
        TableLayout table = findViewById(R.id.table);
        table.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TableRow headerRow = (TableRow) inflater.inflate(R.layout.headerrow, null);
        table.addView(headerRow);
        entries = DatabaseManager.readData(db);
        entriesSize = entries.size();
        entriesDone = 0;
        if (entriesSize > 0) {
            // add the rows one per message so the UI stays responsive
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A return of 1 means rows remain, so the runnable posts itself again. A
                    // return of 0 ends the chain.
                    int repeat = fillDataFromThread();
                    if (repeat == 1) {
                        handler.postDelayed(this, 1);
                    }
                }
            });
        }
    }

    /**
     * Precondition: entriesDone is less than the size of entries. Each call appends that row at
     * the end of the table and advances the index. It sets entriesLoaded when the index reaches
     * entriesSize.
     */
    public int fillDataFromThread(){
        addEntryOnPosition(findViewById(R.id.table), entries.get(entriesDone), -1);
        entriesDone++;
        if(entriesDone < entriesSize){
            return 1;
        }else{
            entriesLoaded = true;
            return 0;
        }
    }

    /**
     * Builds one table row: date and time on two lines, weight with its unit, and a trend arrow
     * against the previous weight. The row is tagged with the entry id so a long press can delete
     * it. A position of -1 appends the row; any other value inserts it at index 1, just under the
     * header.
     */
    public void addEntryOnPosition(TableLayout table, final String[] entry, int position){

        // The stored pattern has two spaces, so the split gives three parts: date, time and am/pm
        // marker.
        String[] dt = entry[0].split(" ");

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TableRow datarow = (TableRow) inflater.inflate(R.layout.customrow, null);
        datarow.setTag(entry[2]);
        final TableLayout tl = table;
        datarow.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The tag holds entry[2], the id that DatabaseManager.deleteData matches.
                DatabaseManager.deleteData(db, String.valueOf(v.getTag()));
                tl.removeView(v);
                // entriesSize tracks the rows currently shown. The statistic and data tabs use it
                // to decide whether to show the "no data" text.
                entriesSize -= 1;
                return true;
            }
        });
        //date
        ((TextView) datarow.findViewById(R.id.date)).setText(conCatString(dt[0], dt[1]+" "+dt[2], "\n", 17, 15));
        //weight
        TextView weight = datarow.findViewById(R.id.weight);
        if(Counter.weightUnits == 0) {
            weight.setText(conCatString(entry[1], getResources().getString(R.string.pound), "\n", 17, 15));
        }else{
            // Converts from pounds, adds 0.01 and truncates to two decimals. For example, 150 lb
            // gives 68.0388, then 68.0488, then 68.04.
            double d = 0.453592*Float.parseFloat(entry[1]);
            d+=0.01;
            d=((int)(d*100))/100d;
            weight.setText(conCatString(String.valueOf(d), getResources().getString(R.string.kilogram), "\n", 17, 15));
        }
        //trend
        TextView trend = datarow.findViewById(R.id.trend);
        // Ids of 1 or more are compared with DatabaseManager.getPreviousWeight. A higher previous
        // weight shows the down arrow, an equal one the centre arrow and a lower one the up arrow.
        // Lower ids always get the centre arrow.
        if(Integer.parseInt(entry[2]) >= 1) {
            float lastWeight = DatabaseManager.getPreviousWeight(db, Integer.parseInt(entry[2]));
            if(lastWeight > Float.parseFloat(entry[1])){
                trend.setText(getResources().getString(R.string.arrowdown));
            }else if(lastWeight == Float.parseFloat(entry[1])){
                trend.setText(getResources().getString(R.string.arrowcenter));
            }else{
                trend.setText(getResources().getString(R.string.arrowup));
            }
        }else{
            trend.setText(getResources().getString(R.string.arrowcenter));
        }

        if(position == -1){
            table.addView(datarow);
        }else{
            table.addView(datarow, 1);
        }
    }

    /**
     * Styles the graph once and installs a label formatter. It turns x values, which are epoch
     * milliseconds, into hour, day, month or full-date labels according to statisticSelection, and
     * it writes y labels as whole numbers.
     */
    public void initGraph(){
        graph = findViewById(R.id.graph);

        graph.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        graph.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.BOTH);
        graph.getGridLabelRenderer().setGridColor(getResources().getColor(R.color.colorGrey));
        graph.getGridLabelRenderer().setHorizontalLabelsVisible(true);
        graph.getGridLabelRenderer().setVerticalLabelsVisible(true);
        graph.getGridLabelRenderer().setHighlightZeroLines(false);
        graph.getGridLabelRenderer().setHorizontalAxisTitle(getResources().getString(R.string.day));
        graph.getGridLabelRenderer().setHorizontalAxisTitleTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics()));
        graph.getGridLabelRenderer().reloadStyles();
        if(Counter.weightUnits == 0) {
            graph.getGridLabelRenderer().setVerticalAxisTitle(getResources().getString(R.string.pound));
        }else{
            graph.getGridLabelRenderer().setVerticalAxisTitle(getResources().getString(R.string.kilogram));
        }
        graph.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter() {
            @Override
            public String formatLabel(double value, boolean isXAxis) {
                if (isXAxis) {
                    // transform number to time
                    if (statisticSelection == 0) {
                        graph.getGridLabelRenderer().setHorizontalAxisTitle(getResources().getString(R.string.hour));
                        graph.getGridLabelRenderer().setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics()));
                        graph.getGridLabelRenderer().setNumHorizontalLabels(5);
                        graph.getGridLabelRenderer().setHumanRounding(false);
                        return hoursDateFormat.format(new Date((long) value));
                    } else if (statisticSelection == 1) {
                        graph.getGridLabelRenderer().setHorizontalAxisTitle(getResources().getString(R.string.day));
                        graph.getGridLabelRenderer().setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics()));
                        graph.getGridLabelRenderer().setNumHorizontalLabels(10);
                        graph.getGridLabelRenderer().setHumanRounding(false);
                        return dayDateFormat.format(new Date((long) value));
                    } else if (statisticSelection == 2) {
                        graph.getGridLabelRenderer().setHorizontalAxisTitle(getResources().getString(R.string.month));
                        graph.getGridLabelRenderer().setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics()));
                        graph.getGridLabelRenderer().setNumHorizontalLabels(4);
                        graph.getGridLabelRenderer().setHumanRounding(false);
                        return monthDateFormat.format(new Date((long) value));
                    } else if (statisticSelection == 3) {
                        graph.getGridLabelRenderer().setHorizontalAxisTitle(getResources().getString(R.string.date));
                        graph.getGridLabelRenderer().setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics()));
                        graph.getGridLabelRenderer().setNumHorizontalLabels(3);
                        graph.getGridLabelRenderer().setHumanRounding(false);
                        return allDateFormat.format(new Date((long) value));
                    }
                    return super.formatLabel(value, isXAxis);
                }
                // The cast to int drops the fraction, so the y labels show whole weights.
                return super.formatLabel((int) value, isXAxis);
            }
        });

    }

    /**
     * Reopens the database, replaces any series with the points from generateData and fixes the
     * viewport to the period range. The y range is padded by 5 on each side and cut to int;
     * averages of 150.4 to 162.8 give 145 to 167.
     */
    public void loadStatistic(){

        if (dbm != null) dbm.close();
        dbm = new DatabaseManager(ctx);
        db = dbm.getWritableDatabase();

        graph.removeAllSeries();
        DataPoint[] datapointarray = generateData();
        if(datapointarray.length > 0) {
            series = new LineGraphSeries<DataPoint>(datapointarray);
            series.setThickness(3);
            series.setColor(getResources().getColor(R.color.colorBlue));
            series.setDrawDataPoints(true);
            series.setDataPointsRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics()));
            graph.addSeries(series);
        }else{
            // With no points, the y range becomes -5 to 5.
            minGraph = 0;
            maxGraph = 0;
        }
        if(minDateUnix == maxDateUnix){
            //avoid an empty x range
            maxDateUnix+=1;
        }
        Viewport viewport = graph.getViewport();
        viewport.setScrollable(true);
        viewport.setXAxisBoundsManual(true);
        viewport.setYAxisBoundsManual(true);
        viewport.setMinX(minDateUnix);
        viewport.setMaxX(maxDateUnix);
        viewport.setMinY((int) (minGraph-5));
        viewport.setMaxY((int) (maxGraph+5));
    }

    /**
     * Reads the rows for the chosen period and sets minDateUnix and maxDateUnix. Day runs from
     * today's midnight to tomorrow's, month from the 1st to the 1st of the next month, year from 1
     * January to the next 1 January, and all from the first to the last bucket date. Consecutive
     * rows with the same entry[2] are averaged into one point.
     */
    private DataPoint[] generateData() {
        Calendar c = Calendar.getInstance(); //use default time zone and locale
        c.setTime(new Date());
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        SimpleDateFormat sdfd = new SimpleDateFormat("dd/MM/yyy");
        ArrayList<String[]> data;
        if(statisticSelection == 0){
            data = DatabaseManager.readData2Day(db, day, month, year);
            try {
                // Calendar.MONTH counts from 0, hence month+1 in the parsed string.
                Date date = sdfd.parse(String.valueOf(day)+"/"+String.valueOf(month+1)+"/"+String.valueOf(year));
                c = Calendar.getInstance();
                c.setTime(date);
                minDateUnix = c.getTime().getTime();
                c.add(Calendar.DAY_OF_MONTH, 1);
                maxDateUnix = c.getTime().getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else if(statisticSelection == 1){
            data = DatabaseManager.readData2Month(db, month, year);
            try {
                Date date = sdfd.parse("01/"+String.valueOf(month+1)+"/"+String.valueOf(year));
                c = Calendar.getInstance();
                c.setTime(date);
                minDateUnix = c.getTime().getTime();
                c.add(Calendar.MONTH, 1);
                maxDateUnix = c.getTime().getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else if(statisticSelection == 2){
            data = DatabaseManager.readData2Year(db, year);
            try {
                Date date = sdfd.parse("01/01/"+String.valueOf(year));
                c = Calendar.getInstance();
                c.setTime(date);
                minDateUnix = c.getTime().getTime();
                c.add(Calendar.YEAR, 1);
                maxDateUnix = c.getTime().getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else {
            data = DatabaseManager.readData2(db);
        }
        int entries = data.size();
        ArrayList<String[]> values = new ArrayList();

        long currentdate = 0;
        int index = 0;
        int counter = 0;
        String lastid = "";
        float weight = 0;

        for (String[] entry : data) {

            // When entry[2] changes, the finished group's average is stored with its bucket date
            // and the running sums are cleared. For example, rows A 150, A 152, B 149 give 151
            // when B arrives, and the last row flushes 149.
            if (index > 0) {
                if (!lastid.equals(entry[2])) {
                    values.add(new String[]{String.valueOf(currentdate), String.valueOf(weight/counter)});
                    minGraph = Math.min((weight / counter), minGraph);
                    maxGraph = Math.max((weight / counter), maxGraph);
                    counter = 0;
                    weight = 0;
                    currentdate = 0;
                }
            }

            // The bucket date comes from the first row of a group. It is cut to the hour for day,
            // to the day for month and all, and to the first of the month for year. A parse
            // failure leaves it at 0, so the next row of the group tries again.
            if(currentdate == 0){
                try {
                    if (statisticSelection == 0) {
                        Date date = dateFormat.parse(entry[0]);
                        c = Calendar.getInstance();
                        c.setTime(date);
                        c.set(Calendar.MINUTE, 0);
                        c.set(Calendar.SECOND, 0);
                        Date mDate = c.getTime();
                        currentdate = mDate.getTime();
                    }else if (statisticSelection == 1) {
                        Date date = dateFormat.parse(entry[0]);
                        c = Calendar.getInstance();
                        c.setTime(date);
                        c.set(Calendar.HOUR_OF_DAY, 0);
                        c.set(Calendar.MINUTE, 0);
                        c.set(Calendar.SECOND, 0);
                        Date mDate = c.getTime();
                        currentdate = mDate.getTime();
                    }else if (statisticSelection == 2) {
                        Date date = dateFormat.parse(entry[0]);
                        c = Calendar.getInstance();
                        c.setTime(date);
                        c.set(Calendar.DAY_OF_MONTH, 1);
                        c.set(Calendar.HOUR_OF_DAY, 0);
                        c.set(Calendar.MINUTE, 0);
                        c.set(Calendar.SECOND, 0);
                        Date mDate = c.getTime();
                        currentdate = mDate.getTime();
                    }else if (statisticSelection == 3) {
                        Date date = dateFormat.parse(entry[0]);
                        c = Calendar.getInstance();
                        c.setTime(date);
                        c.set(Calendar.HOUR_OF_DAY, 0);
                        c.set(Calendar.MINUTE, 0);
                        c.set(Calendar.SECOND, 0);
                        Date mDate = c.getTime();
                        currentdate = mDate.getTime();
                    }
                } catch (Exception e) {
                    currentdate = 0;
                }
            }

            // For all entries, the x range runs from the first row's bucket date to the bucket
            // date that is current on the last row.
            if (statisticSelection == 3) {
                if (index == 0) {
                    minDateUnix = currentdate;
                }
                if (index+1 == entries) {
                    maxDateUnix = currentdate;
                }
            }

            String val = entry[1];
            // A "-" weight counts as 0 in the pound path.
            if(val.equals("-")){
                val = "0";
            }

            // Kilogram mode uses the same convert-and-truncate step as addEntryOnPosition, so the
            // table and the graph agree.
            if(Counter.weightUnits == 1) {
                double d = 0.453592*Float.parseFloat(entry[1]);
                d+=0.01;
                d=((int)(d*100))/100d;
                val = String.valueOf(d);
            }

            weight += Float.parseFloat(val);
            counter++;
            index++;

            // The last row has no following row to trigger a flush, so its group is stored here.
            if(index == entries){
                values.add(new String[]{String.valueOf(currentdate), String.valueOf(weight/counter)});
                minGraph = Math.min((weight/counter), minGraph);
                maxGraph = Math.max((weight/counter), maxGraph);
            }

            lastid = entry[2];
        }

        DataPoint[] datapointarray = new DataPoint[values.size()];
        for(int i=0;i<values.size();i++){
            String[] s = values.get(i);
            datapointarray[i] = new DataPoint(Long.parseLong(s[0]), Float.parseFloat(s[1]));
        }

        return datapointarray;
    }

    /**
     * Empty input is ignored. Otherwise the method stores the entry with the next id, shows a
     * toast and puts the new row at the top of the table. It also raises entriesSize, so later tab
     * switches leave the "no data" views.
     */
    public void saveEntry(View v){

        EditText e = findViewById(R.id.weightInput);
        if(!e.getText().toString().equals("")) {
            Calendar c = Calendar.getInstance(); //use default time zone and locale
            c.setTime(new Date());
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            int hour = c.get(Calendar.HOUR_OF_DAY);

            // Fields in order: formatted timestamp, weight text, max id plus 1, day, zero-based
            // month, year and 24-hour hour. The first three match the layout that
            // addEntryOnPosition reads.
            String[] data = new String[]{dateFormat.format(c.getTime()), e.getText().toString(), String.valueOf(DatabaseManager.getMaxId(db)+1), String.valueOf(day), String.valueOf(month), String.valueOf(year), String.valueOf(hour)};

            if(Counter.weightUnits == 1) {
                // Kilogram input is stored in pounds, truncated to two decimals. For example, 70
                // kg gives 154.3234, which becomes 154.32.
                data[1] = String.valueOf(((int)((Float.parseFloat(data[1])/0.453592)*100)/100d));
            }

            DatabaseManager.insertData(db, data);
            e.setText("");
            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.messageSaved), Toast.LENGTH_LONG);
            toast.show();

            addEntryOnPosition(findViewById(R.id.table), data, 1);
            entriesSize += 1;
        }
    }

    /**
     * Joins two strings with the separator between them. Each string gets its own absolute size in
     * dp, and the separator is left unstyled.
     */
    public CharSequence conCatString(String first, String second, String separator, int firstSize, int secondSize){
        SpannableString s1 = new SpannableString(first);
        s1.setSpan(new AbsoluteSizeSpan(firstSize, true), 0, first.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        SpannableString s2 = new SpannableString(second);
        s2.setSpan(new AbsoluteSizeSpan(secondSize, true), 0, second.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return TextUtils.concat(s1, separator, s2);
    }

    @Override
    public void onResume() {
        super.onResume();  // Always call the superclass method first
        overridePendingTransition(R.anim.nothing, R.anim.nothing);

        // Counter.weightUnits, set here from the saved preference, decides pounds or kilograms for
        // the table rows, the graph axis title and the graph values.
        EditText e = findViewById(R.id.weightInput);
        SharedPreferences prefs = getSharedPreferences(Counter.PREF_INPUTS, MODE_PRIVATE);
        int weightUnit = prefs.getInt(Counter.WEIGHTUNIT, 0);
        if(weightUnit == 0) {
            e.setHint(getResources().getString(R.string.weight_pound));
            Counter.weightUnits = 0;
        }else{
            e.setHint(getResources().getString(R.string.weight_kg));
            Counter.weightUnits = 1;
        }
    }
}
