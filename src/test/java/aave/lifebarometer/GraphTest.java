/*
 * Drives act_graph and act_dataexport under Robolectric with native graphics. Each test seeds
 * mytable through Host, reaches the screens through the option menus, and reads back the XYPlot's
 * series, the dialogs, the share intent or the exported HTML. Together the tests check that range
 * items trim the series, that hidden series stay hidden across a recreate, that fewer than two
 * rows bring up a popup, that sharing writes a screenshot into the app folder, and that export
 * lists every row and saves the page. The static helpers next, fromMenu, series and midnight are
 * reused by CategoriesTest and are not tied to the graph screen.
 */
package aave.lifebarometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphTest {
    /**
     * Takes the next recorded started intent. This gives a NullPointerException if nothing was
     * started, and an assertion failure if the intent targets another class.
     */
    static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The new screen is launched with the exact intent the menu item produced, so any extras the
     * caller put on it arrive.
     */
    static <T extends Activity> ActivityController<T> fromMenu(Activity from, int item, Class<T> screen) {
        Host.menu(from, item);
        return Host.launch(screen, next(from, screen));
    }

    /** Each shown series's title to its size, first x and last y. */
    static Map<String, String> series(Activity graph) {
        Map<String, String> shown = new HashMap<>();
        // Results are keyed by title, so series sharing a title would collapse into one entry;
        // getY(size - 1) assumes every series has at least one point. For example, 36 rows give
        // Health "36 from <midnight 39 days ago> last -5".
        for (XYSeries s : ((XYPlot) graph.findViewById(R.id.mySimpleXYPlot)).getSeriesSet()) {
            shown.put(s.getTitle(), s.size() + " from " + s.getX(0) + " last " + s.getY(s.size() - 1));
        }
        return shown;
    }

    static long midnight(int daysAgo) throws Exception {
        // Parses Host.day's text in the default time zone, giving that day's local midnight in
        // milliseconds, which the test expects as a series' first x.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).parse(Host.day(daysAgo)).getTime();
    }

    @Test
    public void graphShowsSevenSeriesByRangeAndChoice() throws Exception {
        // Stores 36 days, from 39 down to 4 days ago. The values 0, 1, 2, 3, 4, 6, 7 go to the
        // columns in Host.COLUMNS order.
        for (int day = 39; day >= 4; day--) {
            Host.row(day, 0, 1, 2, 3, 4, 6, 7);
        }
        act_main main = MainScreenTest.open();
        Dialog before = ShadowDialog.getLatestDialog();
        ActivityController<act_graph> controller = fromMenu(main, R.id.action_graph, act_graph.class);
        act_graph graph = controller.get();
        // With enough rows the graph must open no dialog, so the latest dialog is still the one
        // seen before.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertTrue(graph.findViewById(R.id.adView) instanceof AdView);
        Map<String, String> shown = series(graph);
        assertEquals(7, shown.size());
        String[] names = {"Health", "Mood", "Relationship", "Activity", "Sleep", "Sex", "Menses"};
        // Each expected last y is the stored value minus 5: health 0 gives -5, dream 4 gives -1,
        // and sex 6 gives 1. The names follow the same column order.
        int[] last = {-5, -4, -3, -2, -1, 1, 2};
        for (int i = 0; i < 7; i++) {
            assertEquals(names[i], "36 from " + midnight(39) + " last " + last[i], shown.get(names[i]));
        }

        // Rows stop 4 days ago, so the week range keeps days 6, 5 and 4 (3 points, starting 6 days
        // back). The month range keeps days 29 down to 4 (26 points).
        Host.menu(graph, R.id.sub_week);
        assertEquals("3 from " + midnight(6) + " last -5", series(graph).get("Health"));
        Host.menu(graph, R.id.sub_month);
        assertEquals("26 from " + midnight(29) + " last -5", series(graph).get("Health"));
        Host.menu(graph, R.id.sub_all_data);
        assertEquals("36 from " + midnight(39) + " last -5", series(graph).get("Health"));

        // sub_cat3 toggles Relationship alone. hide_all, picked twice, first removes all seven
        // series and then brings them all back.
        Host.menu(graph, R.id.sub_cat3);
        assertFalse(series(graph).containsKey("Relationship"));
        assertEquals(6, series(graph).size());
        Host.menu(graph, R.id.hide_all);
        assertEquals(0, series(graph).size());
        Host.menu(graph, R.id.hide_all);
        assertEquals(7, series(graph).size());

        XYPlot plot = graph.findViewById(R.id.mySimpleXYPlot);
        // action_legend_visible flips the legend widget's visibility on each pick.
        Host.menu(graph, R.id.action_legend_visible);
        assertFalse(plot.getLegendWidget().isVisible());
        Host.menu(graph, R.id.action_legend_visible);
        assertTrue(plot.getLegendWidget().isVisible());

        // Health is hidden before the recreate, and the new instance is expected to keep that
        // choice; picking sub_cat1 again restores it.
        Host.menu(graph, R.id.sub_cat1);
        graph = controller.recreate().get();
        Host.settle();
        assertEquals(6, series(graph).size());
        assertFalse(series(graph).containsKey("Health"));
        Host.menu(graph, R.id.sub_cat1);
        assertEquals(7, series(graph).size());

        Host.menu(graph, R.id.action_categories);
        next(graph, act_categories.class);
    }

    @Test
    public void graphAsksForMoreDataUnderTwoRows() {
        // A single row is expected to bring up a new dialog whose top text is need_more_data_full.
        Host.row(0, 5, 5, 5, 5, 5, 5, 5);
        Dialog before = ShadowDialog.getLatestDialog();
        Host.launch(act_graph.class, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(before, dialog);
        assertEquals(dialog.getContext().getString(R.string.need_more_data_full),
                MainScreenTest.text(dialog.getWindow().getDecorView(), R.id.tvPopupTop));

        // With a second row no new dialog appears, so two rows are enough for the graph.
        Host.row(1, 5, 5, 5, 5, 5, 5, 5);
        Host.launch(act_graph.class, null);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void shareSavesTheWindowAndOpensAChooser() throws Exception {
        Host.row(1, 5, 5, 5, 5, 5, 5, 5);
        Host.row(0, 5, 5, 5, 5, 5, 5, 5);
        act_graph graph = fromMenu(MainScreenTest.open(), R.id.action_graph, act_graph.class).get();
        // The folder must be empty for delete to succeed. Removing it shows that the share action
        // recreates it.
        assertTrue(Host.folder().delete());
        Host.menu(graph, R.id.action_share);
        // The expected shape is a chooser wrapping an ACTION_SEND whose EXTRA_STREAM is a file URI
        // inside the app folder.
        Intent chooser = shadowOf(graph).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        File image = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(Host.folder(), image.getParentFile());
        assertTrue(image.getName(), image.getName().startsWith("Screenshot_") && image.length() > 0);
    }

    @Test
    public void exportShowsEveryRowUnderItsHeaderAndSavesThePage() throws Exception {
        // Each expected cell is the value minus 5, then <br>, then the "c" + column comment. Cells
        // follow the header order, and the date shows as yyyy/MM/dd.
        Host.row(1, 0, 1, 2, 3, 4, 6, 7);
        act_graph graph = fromMenu(MainScreenTest.open(), R.id.action_graph, act_graph.class).get();
        act_dataexport export = fromMenu(graph, R.id.action_export_data, act_dataexport.class).get();
        assertTrue(export.findViewById(R.id.adView) instanceof AdView);
        // The page is taken from what the export screen last loaded into its WebView.
        String page = shadowOf((WebView) export.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        String day = Host.day(1);
        assertTrue(page, page.contains("<thead><tr><th>Date</th><th>Health</th><th>Mood</th>"
                + "<th>Relationship</th><th>Activity</th><th>Sleep</th><th>Sex</th><th>Menses</th></tr>"));
        assertTrue(page, page.contains("<tbody><tr><td>" + day.substring(0, 4) + "/" + day.substring(4, 6)
                + "/" + day.substring(6) + "</td><td>-5<br>chealth</td><td>-4<br>cmood</td>"
                + "<td>-3<br>crel</td><td>-2<br>cact</td><td>-1<br>cdream</td><td>1<br>csex</td>"
                + "<td>2<br>cmens</td></tr></tbody>"));

        // Removing the folder again shows that saving creates it. The saved .htm must equal the
        // shown page as UTF-8, and the toast must carry its path.
        assertTrue(Host.folder().delete());
        Host.menu(export, R.id.action_save_file);
        File[] saved = Host.folder().listFiles((dir, name) -> name.endsWith(".htm"));
        assertEquals(1, saved.length);
        assertEquals(page, new String(Files.readAllBytes(saved[0].toPath()), "UTF-8"));
        assertEquals("File saved: " + saved[0], ShadowToast.getTextOfLatestToast());
    }
}
