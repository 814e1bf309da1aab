/*
 * Runs the diary screen against a real database. Each test opens a writable database before it
 * runs and closes it afterwards. `save` seeds rows in the same layout the diary writes, and
 * `openDiary` starts `DiaryActivity` and lets the main looper run. The checks then read the table
 * rows, the graph's first series and axis titles, and the `DatabaseManager` queries directly.
 * Expected graph points are built with `at`, so every check follows the current date rather than
 * fixed days.
 */
package com.dratebex.bodyweight;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class DiaryTest extends AppCase {
    private SQLiteDatabase db;
    /**
     * JUnit makes a new instance for each test, so ids given out by `save` start at 0 in every
     * test and rise by one. The fourth saved entry therefore has id "3".
     */
    private int nextId;

    @Before
    public void openDatabase() {
        db = new DatabaseManager(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    @After
    public void closeDatabase() {
        db.close();
    }

    /** This year's date and time; the current month where month is -1, today where day is -1 too. */
    private static Calendar at(int month, int day, int hour, int minute) {
        // Only fields given as zero or more are set, and seconds and milliseconds are cleared.
        // This lets expected times match graph x values exactly in milliseconds. For example,
        // at(-1, 2, 1, 15) is the 2nd of the current month at 01:15:00.000.
        Calendar c = Calendar.getInstance();
        if (month >= 0) {
            c.set(Calendar.MONTH, month);
        }
        if (day >= 0) {
            c.set(Calendar.DAY_OF_MONTH, day);
        }
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Saves an entry as the diary does: {date, pounds, id, day, month, year, hour}. */
    private void save(Calendar when, String pounds) {
        // The date string uses a 12-hour clock with an AM/PM marker, while the last field is the
        // 24-hour hour. The month field is Calendar's zero-based month. An entry at 11:00 is
        // stored as "…11:00:00 AM" with hour "11".
        DatabaseManager.insertData(db, new String[]{
                new SimpleDateFormat("dd/MM/yyy hh:mm:ss aa").format(when.getTime()), pounds, "" + nextId++,
                "" + when.get(Calendar.DAY_OF_MONTH), "" + when.get(Calendar.MONTH),
                "" + when.get(Calendar.YEAR), "" + when.get(Calendar.HOUR_OF_DAY)});
    }

    private static DiaryActivity openDiary() {
        DiaryActivity diary = open(DiaryActivity.class);
        // Advances the main looper by one second so work the activity posted to it has run before
        // a test reads the views.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return diary;
    }

    private static TableRow row(Activity diary, int index) {
        // Child 0 of the table is not an entry: four entries give five children, so the nth newest
        // entry sits at index n.
        return (TableRow) diary.<TableLayout>findViewById(R.id.table).getChildAt(index);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<DataPoint> points(Activity diary) {
        List<DataPoint> points = new ArrayList<>();
        GraphView graph = diary.findViewById(R.id.graph);
        // Asking for values between -Double.MAX_VALUE and Double.MAX_VALUE returns every point of
        // the series, whatever its x range.
        Iterator<DataPoint> values = (Iterator<DataPoint>) graph.getSeries().get(0).getValues(-Double.MAX_VALUE, Double.MAX_VALUE);
        while (values.hasNext()) {
            points.add(values.next());
        }
        return points;
    }

    private static void assertPoint(DataPoint point, Calendar x, double y) {
        // The x value is compared with no tolerance. The failure message shows the expected date,
        // which is easier to read than raw milliseconds.
        assertEquals(x.getTime().toString(), x.getTimeInMillis(), point.getX(), 0);
        assertEquals(y, point.getY(), 0.001);
    }

    private static String axisTitle(Activity diary, DataPoint point) {
        GraphView graph = diary.findViewById(R.id.graph);
        // A label is formatted first, and only then is the horizontal title read, so the title
        // checked is the one in effect after the label formatter has run.
        graph.getGridLabelRenderer().getLabelFormatter().formatLabel(point.getX(), true);
        return graph.getGridLabelRenderer().getHorizontalAxisTitle();
    }

    @Test
    public void dataTabListsEntriesNewestFirstWithTrendAndALongPressDeletes() {
        // Four entries today from 8:00 to 11:00, with ids 0 to 3.
        save(at(-1, -1, 8, 0), "150");
        save(at(-1, -1, 9, 0), "155");
        save(at(-1, -1, 10, 0), "152");
        save(at(-1, -1, 11, 0), "152");
        DiaryActivity diary = openDiary();
        assertEquals(5, diary.<TableLayout>findViewById(R.id.table).getChildCount());
        // The list is newest first: 152, 152, 155, 150. Each trend compares an entry with the one
        // saved before it. 152 against 152 is level, 152 against 155 is down, 155 against 150 is
        // up, and the oldest entry has nothing before it and shows level.
        String[] weights = {"152", "152", "155", "150"};
        int[] trends = {R.string.arrowcenter, R.string.arrowdown, R.string.arrowup, R.string.arrowcenter};
        for (int i = 0; i < 4; i++) {
            assertEquals(weights[i] + "\n" + diary.getString(R.string.pound), text(row(diary, i + 1), R.id.weight));
            assertEquals(diary.getString(trends[i]), text(row(diary, i + 1), R.id.trend));
        }
        // The date cell holds the date, then on a second line the time with seconds and the AM/PM
        // marker.
        String[] date = text(row(diary, 1), R.id.date).split("\n");
        assertEquals(new SimpleDateFormat("dd/MM/yyy").format(at(-1, -1, 11, 0).getTime()), date[0]);
        assertEquals("11:00:00 AM", date[1]);

        // A long press on row 2, the 10:00 entry with id 2, deletes it. Row 2 then shows the 155
        // entry, whose trend against 150 is up. `readData` lists the remaining ids newest first:
        // 3, 1, 0.
        assertTrue(row(diary, 2).performLongClick());
        assertEquals(4, diary.<TableLayout>findViewById(R.id.table).getChildCount());
        assertEquals(diary.getString(R.string.arrowup), text(row(diary, 2), R.id.trend));
        assertEquals(3, DatabaseManager.readData(db).size());
        assertEquals("3", DatabaseManager.readData(db).get(0)[2]);
        assertEquals("1", DatabaseManager.readData(db).get(1)[2]);
    }

    @Test
    public void anEmptyDiaryShowsTheNoDataTexts() {
        DiaryActivity diary = openDiary();
        assertTrue(diary.findViewById(R.id.noDataData).isShown());
        assertEquals(View.GONE, diary.findViewById(R.id.scrollData).getVisibility());
        // The label is matched against the shown text, so this also proves the statistic tab is
        // reachable when empty.
        tap(diary, R.string.statistic);
        assertTrue(diary.findViewById(R.id.noDataStatistic).isShown());
        assertEquals(View.GONE, diary.findViewById(R.id.graph).getVisibility());
    }

    @Test
    public void addTabSavesPoundsAndShowsTheRowOnTop() {
        // An earlier 160 entry gives the new row something to compare its trend against.
        save(at(-1, -1, 8, 0), "160");
        DiaryActivity diary = openDiary();
        tap(diary, R.string.add);
        EditText input = diary.findViewById(R.id.weightInput);
        assertEquals(diary.getString(R.string.weight_pound), input.getHint());
        // Saving with an empty input shows no toast and adds no row, so the count stays at 1.
        tap(diary, R.string.save);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(1, DatabaseManager.readData(db).size());

        // After a successful save the input is cleared. The new 150.5 row goes on top with a down
        // trend against the earlier 160.
        input.setText("150.5");
        tap(diary, R.string.save);
        assertEquals(diary.getString(R.string.messageSaved), ShadowToast.getTextOfLatestToast());
        assertEquals("150.5", DatabaseManager.readData(db).get(0)[1]);
        assertEquals("", input.getText().toString());
        // The Add tab hides the data list, so the Data tab is tapped to bring it back before
        // reading rows.
        tap(diary, R.string.data);
        assertTrue(diary.findViewById(R.id.scrollData).isShown());
        assertEquals("150.5\n" + diary.getString(R.string.pound), text(row(diary, 1), R.id.weight));
        assertEquals(diary.getString(R.string.arrowdown), text(row(diary, 1), R.id.trend));
    }

    @Test
    public void kilogramsAreStoredInPoundsAndShownAsTyped() {
        // `WEIGHTUNIT` 1 in the `INPUTS` preferences selects kilograms. The hint changes as soon
        // as the diary opens, before the Add tab is tapped.
        prefs("WEIGHTUNIT", 1);
        DiaryActivity diary = openDiary();
        assertEquals(diary.getString(R.string.weight_kg), diary.<EditText>findViewById(R.id.weightInput).getHint());
        tap(diary, R.string.add);
        diary.<EditText>findViewById(R.id.weightInput).setText("68.04");
        tap(diary, R.string.save);
        // 68.04 kg is about 150.003 lb, and the stored string is "150.0". The row still shows the
        // kilograms as typed.
        assertEquals("150.0", DatabaseManager.readData(db).get(0)[1]);
        assertEquals("68.04\n" + diary.getString(R.string.kilogram), text(row(diary, 1), R.id.weight));
        // A second diary opened over the saved entry shows the data list rather than the no-data
        // text.
        assertTrue(openDiary().findViewById(R.id.scrollData).isShown());
    }

    @Test
    public void statisticDrawsThisMonthPerDayAndTheDayButtonReopensOnTodayPerHour() throws Exception {
        // Two entries fall on day 1 and three on day 2. The month view gives day 1 (140+142)/2 =
        // 141 and day 2 (150+152+160)/3 = 154, each placed at midnight of its day.
        save(at(-1, 1, 7, 0), "140");
        save(at(-1, 1, 9, 0), "142");
        save(at(-1, 2, 1, 15), "150");
        save(at(-1, 2, 1, 45), "152");
        save(at(-1, 2, 2, 10), "160");
        DiaryActivity diary = openDiary();
        tap(diary, R.string.statistic);
        List<DataPoint> month = points(diary);
        assertEquals(2, month.size());
        assertPoint(month.get(0), at(-1, 1, 0, 0), 141);
        assertPoint(month.get(1), at(-1, 2, 0, 0), 154);
        assertEquals(diary.getString(R.string.day), axisTitle(diary, month.get(0)));
        assertEquals(diary.getString(R.string.pound),
                diary.<GraphView>findViewById(R.id.graph).getGridLabelRenderer().getVerticalAxisTitle());

        // `now` is taken before today's entries are saved; it is used below to tell whether the
        // seeded days overlap today.
        Calendar now = Calendar.getInstance();
        // Today's entries at 1:15, 1:45 and 2:10 give hour 1 an average of (150+152)/2 = 151 and
        // hour 2 a value of 160.
        save(at(-1, -1, 1, 15), "150");
        save(at(-1, -1, 1, 45), "152");
        save(at(-1, -1, 2, 10), "160");
        // The day button finishes this diary. The activity it starts shows the graph at once, with
        // the day button drawn using the button background.
        tap(diary, R.string.day);
        assertTrue(diary.isFinishing());
        Activity day = next(diary);
        assertTrue(day.findViewById(R.id.graph).isShown());
        assertEquals(R.drawable.button, shadowOf(day.findViewById(R.id.day).getBackground()).getCreatedFromResId());
        List<DataPoint> today = points(day);
        // On the 1st or 2nd of the month the seeded entries also fall on today. On the 1st they
        // add the 7:00 and 9:00 hours, and today's two points are expected last. On the 2nd they
        // merge into hours 1 and 2, which still average 151 and 160.
        int first = now.get(Calendar.DAY_OF_MONTH) <= 2 ? today.size() - 2 : 0;
        assertEquals(first + 2, today.size());
        assertPoint(today.get(first), at(-1, -1, 1, 0), 151);
        assertPoint(today.get(first + 1), at(-1, -1, 2, 0), 160);
        assertEquals(day.getString(R.string.hour), axisTitle(day, today.get(0)));
    }

    @Test
    public void yearRangePutsEachMonthOnItsFirstDayAndAllOnEachDay() throws Exception {
        // The year view groups entries by month at the 1st of that month. January is (150+154)/2 =
        // 152, and March is 160.
        save(at(Calendar.JANUARY, 10, 8, 0), "150");
        save(at(Calendar.JANUARY, 20, 8, 0), "154");
        save(at(Calendar.MARCH, 5, 8, 0), "160");
        DiaryActivity diary = openDiary();
        tap(diary, R.string.statistic);
        tap(diary, R.string.year);
        Activity year = next(diary);
        List<DataPoint> points = points(year);
        assertEquals(2, points.size());
        assertPoint(points.get(0), at(Calendar.JANUARY, 1, 0, 0), 152);
        assertPoint(points.get(1), at(Calendar.MARCH, 1, 0, 0), 160);
        assertEquals(year.getString(R.string.month), axisTitle(year, points.get(0)));

        // The all range plots each entry on its own day at midnight, so three points appear.
        tap(year, R.string.all);
        Activity all = next(year);
        points = points(all);
        assertEquals(3, points.size());
        assertPoint(points.get(0), at(Calendar.JANUARY, 10, 0, 0), 150);
        assertPoint(points.get(2), at(Calendar.MARCH, 5, 0, 0), 160);
        assertEquals(all.getString(R.string.date), axisTitle(all, points.get(0)));
    }

    @Test
    public void databaseCallsOnATableWithRows() {
        // On an empty table `getMaxId` gives -1; the same value is checked again after the table
        // is flushed.
        assertEquals(-1, DatabaseManager.getMaxId(db));
        save(at(Calendar.JANUARY, 10, 8, 0), "150");
        save(at(Calendar.MARCH, 5, 8, 0), "160");
        save(at(Calendar.MARCH, 6, 8, 0), "158");
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyy hh:mm:ss aa");
        // The minimum and maximum dates come back as the stored strings of the earliest and latest
        // entries.
        assertEquals(format.format(at(Calendar.JANUARY, 10, 8, 0).getTime()), DatabaseManager.getMinDate(db));
        assertEquals(format.format(at(Calendar.MARCH, 6, 8, 0).getTime()), DatabaseManager.getMaxDate(db));
        assertEquals(2, DatabaseManager.getMaxId(db));
        // With 2 it returns 160, the weight saved before entry id 2. With 0, the first entry, it
        // returns -1.
        assertEquals(160f, DatabaseManager.getPreviousWeight(db, 2), 0);
        assertEquals(-1f, DatabaseManager.getPreviousWeight(db, 0), 0);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Only the two March entries come back. Index 2 of the second row holds "6", the day of
        // the March 6 entry.
        assertEquals(2, DatabaseManager.readData2Month(db, Calendar.MARCH, year).size());
        assertEquals("6", DatabaseManager.readData2Month(db, Calendar.MARCH, year).get(1)[2]);
        assertEquals(1, DatabaseManager.readData2Day(db, 10, Calendar.JANUARY, year).size());
        assertEquals("0", DatabaseManager.readData2Year(db, year).get(0)[2]);
        assertEquals(3, DatabaseManager.readData2(db).size());

        // Flushing removes every row, so `readData` is empty and the maximum id returns to -1.
        DatabaseManager.flushTable(db);
        assertEquals(0, DatabaseManager.readData(db).size());
        assertEquals(-1, DatabaseManager.getMaxId(db));
    }
}
