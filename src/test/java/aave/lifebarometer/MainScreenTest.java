/*
 * Exercises act_main under Robolectric: its first look, saving and reopening today's row,
 * per-category comments, filling skipped days, the Kp and pressure feeds from Host's local server,
 * clearing the table, and making the app folder. Drawables are compared by the resource entry name
 * Robolectric records, and stored state is read straight from mytable through Host.rows. The feed
 * tests share files and queries with the server and change files between launches. stopFeeds frees
 * the fixed port after each test.
 */
package aave.lifebarometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Listed in Host.COLUMNS order, so index i pairs each button with column i and with commentOf
     * that column.
     */
    static final int[] COMMENT_BUTTONS = {R.id.ibCommHealth, R.id.ibCommMood, R.id.ibCommRel,
            R.id.ibCommAct, R.id.ibCommDream, R.id.ibCommSex, R.id.ibCommMens};
    /**
     * This is the text Host.rows gives, in the table's column order, for a day with every value 5
     * and empty comments. That is what the app is expected to write into days it fills in.
     */
    static final String FILLED = "health=5 commentHealth= sex=5 commentSex= dream=5 commentDream="
            + " mens=5 commentMens= mood=5 commentMood= rel=5 commentRel= act=5 commentAct=";

    private final Map<String, String> files = new HashMap<>();
    /**
     * The server's handler thread appends to this list while the test thread reads it, which is
     * why a copy-on-write list is used.
     */
    private final List<String> queries = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @After
    public void stopFeeds() {
        if (server != null) {
            // stop(0) closes the server at once, so the next test can bind port 8731 again.
            server.stop(0);
        }
    }

    static act_main open() {
        return Host.launch(act_main.class, null).get();
    }

    static String drawn(Drawable drawable) {
        // A null drawable gives null. Otherwise the result is the name of the resource it was
        // created from, such as "smile_5".
        return drawable == null ? null : org.robolectric.RuntimeEnvironment.getApplication()
                .getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void comment(act_main main, int button, String expected, String typed) {
        // Clicks the button, asserts that the dialog opens with the expected current text, types
        // the new text, confirms, and settles.
        main.findViewById(button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.editTextEnterComment);
        assertEquals(expected, field.getText().toString());
        field.setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    @Test
    public void mainScreenShowsTodayAndFollowsTheBars() {
        act_main main = open();
        Date now = new Date();
        assertEquals("Today " + new SimpleDateFormat("dd.MM.yyyy, EEEE", Locale.US).format(now),
                text(main.getWindow().getDecorView(), R.id.textViewDate));
        assertTrue(drawn(((ImageButton) main.findViewById(R.id.ibMoon)).getDrawable()).startsWith("moon_"));
        String[] names = {"Health", "Mood", "Relationship", "Activity", "Sleep", "Sex", "Menses"};
        int[] labels = {R.id.tvc1, R.id.tvc2, R.id.tvc3, R.id.tvc4, R.id.tvc5, R.id.tvc6, R.id.tvc7};
        for (int i = 0; i < 7; i++) {
            assertEquals(names[i], text(main.getWindow().getDecorView(), labels[i]));
        }
        SeekBar health = main.findViewById(R.id.seekBarHealth);
        assertEquals(5, health.getProgress());
        assertEquals("smile_5", drawn(main.findViewById(R.id.ivSmileHealth).getBackground()));
        // Only a change of colour between 5 and 0 is asserted here, not the exact value.
        int atFive = ((ColorDrawable) main.findViewById(R.id.llHealth).getBackground()).getColor();
        health.setProgress(0);
        assertEquals("smile_0", drawn(main.findViewById(R.id.ivSmileHealth).getBackground()));
        assertTrue(atFive != ((ColorDrawable) main.findViewById(R.id.llHealth).getBackground()).getColor());
        assertEquals(5, ((SeekBar) main.findViewById(R.id.seekBarAction)).getProgress());
        assertEquals("smile_5", drawn(main.findViewById(R.id.ivSmileMens).getBackground()));
    }

    @Test
    public void savingInsertsTodayOnceThenUpdatesItAndReopensWithIt() {
        ActivityController<act_main> controller = Host.launch(act_main.class, null);
        act_main main = controller.get();
        comment(main, R.id.ibCommHealth, "", "before the row");
        ((SeekBar) main.findViewById(R.id.seekBarMood)).setProgress(9);
        // The comment typed before any row existed must be written with this first insert, next to
        // health's default 5 and mood 9.
        main.findViewById(R.id.btnAdd).performClick();
        List<String> rows = Host.rows();
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith(Host.day(0) + " health=5 commentHealth=before the row "));
        assertTrue(rows.get(0).contains(" mood=9 "));

        ((SeekBar) main.findViewById(R.id.seekBarMood)).setProgress(0);
        // The bar was moved to 0 without pressing add. Destroying the activity is expected to
        // update the same row rather than add a second one.
        controller.pause().stop().destroy();
        rows = Host.rows();
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).contains(" mood=0 "));

        act_main again = open();
        assertEquals(0, ((SeekBar) again.findViewById(R.id.seekBarMood)).getProgress());
        assertEquals("smile_0", drawn(again.findViewById(R.id.ivSmileMood).getBackground()));
        // The exact background colour llMood is expected to have when the value is 0.
        assertEquals(0x78808080, ((ColorDrawable) again.findViewById(R.id.llMood).getBackground()).getColor());
        assertEquals(5, ((SeekBar) again.findViewById(R.id.seekBarHealth)).getProgress());
        assertEquals("smile_5", drawn(again.findViewById(R.id.ivSmileHealth).getBackground()));
    }

    @Test
    public void eachCommentButtonShowsAndWritesItsOwnColumn() {
        Host.row(0, 5, 5, 5, 5, 5, 5, 5);
        act_main main = open();
        for (int i = 0; i < 7; i++) {
            // Each dialog must open with its own column's stored comment; for example, index 2
            // (ibCommRel) shows "crel".
            comment(main, COMMENT_BUTTONS[i], "c" + Host.COLUMNS[i], "note " + i);
        }
        String row = Host.rows().get(0);
        for (int i = 0; i < 7; i++) {
            assertTrue(row, row.contains(" " + Host.commentOf(Host.COLUMNS[i]) + "=note " + i));
        }
    }

    @Test
    public void commentIconTellsASavedComment() {
        Host.row(0, 5, 5, 5, 5, 5, 5, 5);
        // Sets health's comment to "x" and rel's to empty, while the other comments keep their "c"
        // + column text.
        Host.db().execSQL("UPDATE mytable SET commentHealth='x', commentRel=''");
        act_main main = open();
        ImageButton health = main.findViewById(R.id.ibCommHealth);
        assertEquals("comment", drawn(health.getDrawable()));
        assertEquals("comment_saved", drawn(((ImageButton) main.findViewById(R.id.ibCommMood)).getDrawable()));
        comment(main, R.id.ibCommHealth, "x", "y");
        assertEquals("comment_saved", drawn(health.getDrawable()));
        comment(main, R.id.ibCommRel, "", "");
        assertEquals("comment", drawn(((ImageButton) main.findViewById(R.id.ibCommRel)).getDrawable()));
    }

    @Test
    public void openingFillsTheDaysMissingSinceTheFirst() {
        Host.row(5, 1, 2, 3, 4, 5, 6, 7);
        // With a single row 5 days ago, the first launch is expected to add nothing.
        ActivityController<act_main> first = Host.launch(act_main.class, null);
        assertEquals(1, Host.rows().size());
        first.pause().stop().destroy();
        Host.row(2, 0, 0, 0, 0, 0, 0, 0);

        // Once there is a second row 2 days ago, opening is expected to leave one row per day from
        // 5 days ago to today. The gaps at 4, 3 and 1 days hold FILLED defaults, and the stored
        // rows stay unchanged.
        open();
        List<String> rows = Host.rows();
        assertEquals(6, rows.size());
        for (int i = 0; i < 6; i++) {
            assertTrue(rows.get(i).startsWith(Host.day(5 - i) + " "));
        }
        assertEquals(Host.day(4) + " " + FILLED, rows.get(1));
        assertEquals(Host.day(3) + " " + FILLED, rows.get(2));
        assertTrue(rows.get(3).contains(" health=0 commentHealth=chealth "));
        assertEquals(Host.day(1) + " " + FILLED, rows.get(4));
    }

    @Test
    public void kpComesFromTheLastLineOfTheFeed() throws Exception {
        // With no server and then a server lacking /kp.txt (a 404), the screen shows "?" with the
        // gray icon and no alert.
        assertKp("?", "magnet_gray", false);
        server = Host.feeds(files, queries);
        assertKp("?", "magnet_gray", false);
        // Each case holds the feed text, the expected Kp text, the expected icon, and a non-empty
        // last field when an alert is expected. The second case expects 8 although its line ends
        // in 4, so the shown value is not simply the last field. Over the cases, "Kp3*" shows 3,
        // 11 shows "?", and alerts come at 7, 8 and 10.
        String[][] cases = {
                {"2026 12 12 0000 9\n2026 12 12 1 1 1 1 1 5\n", "5", "magnet_green", ""},
                {"2026 12 12 3 3 2 2 1 8 4 4\n", "8", "magnet_ora", "alert"},
                {"2026 12 12 Kp3*\n", "3", "magnet_gray", ""},
                {"2026 12 12 11\n", "?", "magnet_gray", ""},
                {"2026 12 12 6\n", "6", "magnet_yel", ""},
                {"2026 12 12 7\n", "7", "magnet_yel", "alert"},
                {"2026 12 12 10\n", "10", "magnet_red", "alert"}};
        for (String[] kp : cases) {
            files.put("/kp.txt", kp[0]);
            assertKp(kp[1], kp[2], !kp[3].isEmpty());
        }
        // Every kp request is expected to carry no query string.
        assertFalse(queries.stream().anyMatch(Objects::nonNull));
    }

    void assertKp(String kp, String icon, boolean alert) {
        // The latest dialog is compared before and after launch, so "no alert" means no new dialog
        // at all.
        Dialog before = ShadowDialog.getLatestDialog();
        act_main main = open();
        assertEquals(kp, text(main.getWindow().getDecorView(), R.id.txtKp));
        assertEquals(kp, icon, drawn(main.findViewById(R.id.llKp).getBackground()));
        Dialog after = ShadowDialog.getLatestDialog();
        if (alert) {
            assertNotSame(before, after);
            assertTrue(after.isShowing());
            assertEquals(main.getString(R.string.alert), text(after.getWindow().getDecorView(), R.id.tvPopupTop));
        } else {
            assertSame(kp, before, after);
        }
    }

    @Test
    public void pressureAtTheFixIsShownInMmHg() throws Exception {
        Host.fix(55.75, 37.62);
        server = Host.feeds(files, queries);
        // Each case holds the hPa value from the feed, the expected mmHg text and the icon. At
        // about 0.75 mmHg per hPa, 1026 gives 769.56 but is shown as 769, while 1026.9 gives 770.
        // The cases put 749 as low, 750 and 769 as normal, and 770 as high.
        String[][] cases = {{"999", "749", "baro_low"}, {"1000", "750", "baro_norm"},
                {"1026.9", "770", "baro_high"}, {"1026", "769", "baro_norm"}};
        for (String[] pressure : cases) {
            files.put("/weather.xml", "<?xml version=\"1.0\"?>\n<current>\n<city name=\"x\"/>\n"
                    + "<pressure value=\"" + pressure[0] + "\" unit=\"hPa\"/>\n</current>\n");
            act_main main = open();
            assertEquals(pressure[1], text(main.getWindow().getDecorView(), R.id.txtPressure));
            assertEquals(pressure[2], drawn(main.findViewById(R.id.llPress).getBackground()));
        }
        // The weather request is expected to carry the fix's latitude and longitude and mode=xml.
        assertTrue(queries.toString(), queries.contains("lat=55.75&lon=37.62&mode=xml"));
    }

    @Test
    public void clearDeletesEveryRowAndCountsThem() {
        Host.row(1, 5, 5, 5, 5, 5, 5, 5);
        Host.row(0, 5, 5, 5, 5, 5, 5, 5);
        act_main main = open();
        main.findViewById(R.id.btnClear).performClick();
        assertEquals(0, Host.rows().size());
        // The toast reports how many rows were deleted, here 2.
        assertEquals("Удалено 2 строк из БД.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startMakesTheAppFolder() {
        // Fresh Robolectric storage has no app folder; launching the main screen is expected to
        // create it.
        assertFalse(Host.folder().exists());
        open();
        assertTrue(Host.folder().isDirectory());
    }
}
