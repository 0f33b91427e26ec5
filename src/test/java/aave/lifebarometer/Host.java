/*
 * Shared test plumbing that plays the phone around the app. It launches screens and menu items
 * through Robolectric, waits for AsyncTask work, fakes a GPS fix, and serves feed files from a
 * local HTTP server. It also reads and writes mytable directly through DBHelper. launch and menu
 * end with settle, so callers see the screen after background results have been posted. Start
 * combines fix, launch and screen to render act_main as a PNG.
 */
package aave.lifebarometer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the phone does for the app in the start and the tests. */
class Host {
    /**
     * This order fixes how row reads its varargs and how the tests' name arrays line up. It
     * differs from the table's declared order (health, sex, dream, mens, mood, rel, act), which
     * rows() follows.
     */
    static final String[] COLUMNS = {"health", "mood", "rel", "act", "dream", "sex", "mens"};

    static <T extends Activity> ActivityController<T> launch(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start, postCreate, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        settle();
        return controller;
    }

    /** Lets the background tasks started so far finish, then runs what they posted. */
    static void settle() {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in submission order, so the countdown fires
        // only after the tasks queued before it. Work sent to another executor is not waited for.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        try {
            // If the wait times out, await returns false and the method carries on without
            // reporting it.
            done.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Runs the main-looper messages that are due, such as results posted back by the finished
        // tasks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void menu(Activity activity, int id) {
        // Invokes the option item by id as if it had been picked, without opening the menu.
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
        settle();
    }

    static void fix(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before the fix is simulated; simulateLocation sets the last
        // known location and notifies listeners.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    /** Serves the files on the feeds' port; each request's query is added to queries. */
    static HttpServer feeds(Map<String, String> files, List<String> queries) throws Exception {
        // The port is fixed, so only one server can be bound at a time; MainScreenTest stops its
        // server after each test.
        HttpServer server = HttpServer.create(new InetSocketAddress(8731), 0);
        server.createContext("/", exchange -> {
            // getQuery is null for a request without a query, and null is recorded as such.
            queries.add(exchange.getRequestURI().getQuery());
            String body = files.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // An unknown path gets 404 with length -1, meaning no body. A known path gets 200 with
            // the exact byte length.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    static String day(int daysAgo) {
        GregorianCalendar cal = new GregorianCalendar();
        // add carries into the month and year, so daysAgo 1 on the first of January gives the last
        // day of the previous year.
        cal.add(GregorianCalendar.DAY_OF_YEAR, -daysAgo);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(cal.getTime());
    }

    /** Stores a day with the values in COLUMNS order and a comment "c" + column. */
    static void row(int daysAgo, int... values) {
        ContentValues cv = new ContentValues();
        cv.put("date", day(daysAgo));
        // values needs at least seven entries, and extra ones are ignored. For example, health
        // gets values[0] and commentHealth gets "chealth".
        for (int i = 0; i < COLUMNS.length; i++) {
            cv.put(COLUMNS[i], values[i]);
            cv.put(commentOf(COLUMNS[i]), "c" + COLUMNS[i]);
        }
        db().insert("mytable", null, cv);
    }

    static String commentOf(String column) {
        // "rel" becomes "commentRel", matching the table's column names.
        return "comment" + Character.toUpperCase(column.charAt(0)) + column.substring(1);
    }

    static SQLiteDatabase db() {
        // Each call opens a new helper; on the first open, onCreate builds mytable.
        return new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** Each stored row, ordered by date, as "date col=value ... commentX=text ...". */
    static List<String> rows() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = db().query("mytable", null, null, null, null, null, "date")) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder(c.getString(c.getColumnIndex("date")));
                // Starts at index 2 to skip id and date, since date already leads the text. A NULL
                // cell appears as "null".
                for (int i = 2; i < c.getColumnCount(); i++) {
                    row.append(' ').append(c.getColumnName(i)).append('=').append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "Mood Barometer");
    }

    static File screen(Activity activity, String name) throws Exception {
        View window = activity.getWindow().getDecorView();
        // Needs a laid-out window, because createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the PNG lands in the build's target
        // folder.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }
}
