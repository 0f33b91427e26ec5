/*
 * Runs the main screen of a daily self-rating diary. Seven seek bars score one category each
 * (health, mood, relationship, action, dream, sex, mens) for the current day, each with an
 * optional text comment, and everything is stored in the "mytable" SQLite table, one row per
 * yyyyMMdd date. onCreate loads today's row through ReadDbForToday, fills the bars, backfills
 * absent days on a background task, and shows the date, a moon-phase icon and the category names
 * kept in the "categories" table. Every pause, stop and destroy calls WriteTodayToDB, which
 * inserts today's row once and then only updates it. Background tasks fetch a geomagnetic index at
 * start and an air-pressure reading once the location client connects, and paint both into their
 * panels.
 */
package aave.lifebarometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The activity is its own listener for button clicks, the seven seek bars and the Play Services
 * client callbacks, so every handler below reads and writes the same instance fields.
 */
public class act_main extends Activity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Current scores of the seven categories. ReadDbForToday loads them from the database, and
     * WriteTodayToDB refreshes them from the seek bars just before saving. GetSmile covers the
     * values 0 to 10.
     */
    int ValHealth, ValSex, ValAct, ValMood, ValMens, ValRel, ValDream;
    ImageView ivSmileHealth, ivSmileSex, ivSmileAct, ivSmileDream;
    ImageView ivSmileRel, ivSmileMens, ivSmileMood;
    LinearLayout llHealth, llSex, llAct, llMood, llMens, llRel, llDream;
    SeekBar sbHealth, sbMood, sbSex, sbMens, sbRel, sbAct, sbDream;

    /**
     * Date key format shared by the row lookups, the inserts and the gap filler, so every stored
     * date compares as the same eight-digit string, for example 20240105.
     */
    String dtPattern = "yyyyMMdd";
    /**
     * Computed once in onCreate and never recomputed, so all reads and writes target the day the
     * activity was created, even if it stays open past midnight.
     */
    String today;

    TextView dbg;
    /**
     * True once a row for today is known to exist. WriteTodayToDB uses it to choose between INSERT
     * and UPDATE, and ReadDbForToday sets it on every read.
     */
    boolean isTodayPresented;
    GregorianCalendar cal;
    DBHelper dbUserData;
    SQLiteDatabase db;
    DB_Cats dbCategories;

    /**
     * Static, so the names outlive this instance. onCreate seeds them from string resources, and
     * ReadDBCategories then either overwrites them from the categories table or stores these
     * defaults there.
     */
    static String CAT_1 = "", CAT_2 = "", CAT_3 = "", CAT_4 = "", CAT_5 = "",
            CAT_6 = "", CAT_7 = "";
    TextView tvCat1, tvCat2, tvCat3, tvCat4, tvCat5, tvCat6, tvCat7;

    /**
     * Today's comment per category. They start empty so that length checks and inserts never see
     * null before a row is read. AddComment and ReadDbForToday keep them in step with the
     * database.
     */
    String commentSex = "", commentDream = "", commentAct = "",
            commentMood = "", commentMens = "", commentRel = "",
            commentHealth = "";
    /**
     * Cursor column positions are cached in fields. ReadDbForToday and the gap-filling task both
     * write ColIndexDate.
     */
    int ColIndexDate;
    int ColIndexRel, ColIndexRelC, ColIndexHealth, ColIndexHealthC,
            ColIndexAct, ColIndexActC;
    int ColIndexSex, ColIndexSexC, ColIndexMood, ColIndexMoodC, ColIndexDream,
            ColIndexDreamC;
    int ColIndexMens, ColIndexMensC;
    ImageButton ibCat1, ibCat2, ibCat3, ibCat4, ibCat5, ibCat6, ibCat7;
    ImageButton ibComment;
    /**
     * Holds the text taken from the comment dialog until AddComment writes it to the field and
     * column selected by whatComment.
     */
    String Comment;
    /**
     * Category code shared by onClick, ShowAddCommentDialog and AddComment: 1 act, 2 sex, 3 mens,
     * 4 mood, 5 health, 6 dream, 7 rel. All three switches must keep these codes the same.
     */
    int whatComment;
    SQLiteDatabase dbC;

    ImageButton ibMoon;

    // Переменные для геолокации

    double Latitude;
    /**
     * Filled by onConnected from the last known location and read by DownloadPressureFromInet to
     * build its request, so that task is started only after these are set.
     */
    double Longitude;
    /**
     * Raw pressure attribute in hPa, written on the background thread and parsed on the UI thread
     * in onPostExecute. Until a download succeeds it is empty, so parsing it fails and the panel
     * stays unchanged.
     */
    public String PressureStringHpa = "";
    LinearLayout llKp;
    TextView txtKp;

    /**
     * Null when Play Services is unavailable, and each lifecycle method checks for null before
     * connecting or disconnecting.
     */
    GoogleApiClient mGoogleApiClient;

    /**
     * Builds the screen in order. The date key and header come first, then the moon icon, the
     * storm download and the location client, then the seek bars and views, then today's values.
     * Category defaults must be assigned before SetCategoriesNames so an empty categories table
     * can be seeded with them. SetIconComment runs after ReadDbForToday so it sees the loaded
     * comments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);

        cal = new GregorianCalendar();
        DateFormat formatter = new SimpleDateFormat(dtPattern, Locale.US);
        today = formatter.format(cal.getTime());
        isTodayPresented = false;

        TextView tvDate = (TextView) findViewById(R.id.textViewDate);
        String dPtrn = "dd.MM.yyyy";
        DateFormat formatter1 = new SimpleDateFormat(dPtrn, Locale.US);
        tvDate.setText(getString(R.string.today) + " "
                + formatter1.format(cal.getTime()) + ", "
                + dayOfWeekLocale(cal.get(GregorianCalendar.DAY_OF_WEEK)));

        ibMoon = (ImageButton) findViewById(R.id.ibMoon);
        ibMoon.setImageResource(GetMoonphase(cal.get(GregorianCalendar.YEAR),
                cal.get(GregorianCalendar.MONTH) + 1,
                cal.get(GregorianCalendar.DAY_OF_MONTH)));

        // магнитные бури
        llKp = (LinearLayout) findViewById(R.id.llKp);
        txtKp = (TextView) findViewById(R.id.txtKp);

        DownloadStormFromInet taskStorm = new DownloadStormFromInet();
        taskStorm.execute();

        // any time I now want to access location data:
        if (checkPlayServices()) {
            buildGoogleApiClient();
        }

        sbHealth = (SeekBar) findViewById(R.id.seekBarHealth);
        sbSex = (SeekBar) findViewById(R.id.seekBarSex);
        sbDream = (SeekBar) findViewById(R.id.seekBarDream);
        sbMens = (SeekBar) findViewById(R.id.seekBarMens);
        sbMood = (SeekBar) findViewById(R.id.seekBarMood);
        sbRel = (SeekBar) findViewById(R.id.seekBarRel);
        sbAct = (SeekBar) findViewById(R.id.seekBarAction);
        sbHealth.setOnSeekBarChangeListener(this);
        sbSex.setOnSeekBarChangeListener(this);
        sbDream.setOnSeekBarChangeListener(this);
        sbMood.setOnSeekBarChangeListener(this);
        sbMens.setOnSeekBarChangeListener(this);
        sbRel.setOnSeekBarChangeListener(this);
        sbAct.setOnSeekBarChangeListener(this);

        llHealth = (LinearLayout) findViewById(R.id.llHealth);
        llSex = (LinearLayout) findViewById(R.id.llSex);
        llAct = (LinearLayout) findViewById(R.id.llAct);
        llMood = (LinearLayout) findViewById(R.id.llMood);
        llMens = (LinearLayout) findViewById(R.id.llMens);
        llRel = (LinearLayout) findViewById(R.id.llRel);
        llDream = (LinearLayout) findViewById(R.id.llDream);

        ivSmileHealth = (ImageView) findViewById(R.id.ivSmileHealth);
        ivSmileSex = (ImageView) findViewById(R.id.ivSmileSex);
        ivSmileAct = (ImageView) findViewById(R.id.ivSmileAct);
        ivSmileMood = (ImageView) findViewById(R.id.ivSmileMood);
        ivSmileMens = (ImageView) findViewById(R.id.ivSmileMens);
        ivSmileRel = (ImageView) findViewById(R.id.ivSmileRel);
        ivSmileDream = (ImageView) findViewById(R.id.ivSmileDream);

        dbg = (TextView) findViewById(R.id.tvDebug);
        dbUserData = new DBHelper(this);
        try {
            // When today's row exists, its values are pushed to the bars and absent earlier days
            // are backfilled. The gap filler's arithmetic counts today's row as present. Otherwise
            // every bar starts at the middle value 5.
            if (ReadDbForToday()) {
                InsertMissingDatesInDatabase taskInsert = new InsertMissingDatesInDatabase();
                taskInsert.execute();
                SetCatValues();
            } else {
                sbHealth.setProgress(5);
                sbSex.setProgress(5);
                sbDream.setProgress(5);
                sbMens.setProgress(5);
                sbMood.setProgress(5);
                sbRel.setProgress(5);
                sbAct.setProgress(5);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        dbCategories = new DB_Cats(this);
        CAT_1 = getString(R.string.cat_health);
        CAT_2 = getString(R.string.cat_mood);
        CAT_3 = getString(R.string.cat_relationship);
        CAT_4 = getString(R.string.cat_action);
        CAT_5 = getString(R.string.cat_dream);
        CAT_6 = getString(R.string.cat_sex);
        CAT_7 = getString(R.string.cat_mensus);

        SetCategoriesNames();

        SetIconComment();
        // Создаем папку для экспорта и импорта данных
        CreateAppDirectory taskCreateDir = new CreateAppDirectory();
        taskCreateDir.execute();
    }

    // -----------------------------------Lifecycle
    // ---------------------------------------------

    @Override
    public void onResume() {
        // Clears the flag because WriteTodayToDB re-reads today's row before every save anyway.
        // Names are reloaded so edits made in the categories screen show up on return.
        isTodayPresented = false;
        SetCategoriesNames();
        super.onResume();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Saving on pause as well as on stop and destroy is harmless: once the first call has inserted
     * the row, later calls only issue UPDATEs with the same values.
     */
    @Override
    public void onPause() {
        WriteTodayToDB();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onPause();
    }

    /**
     * The disconnect repeats the one in onPause, and onStart and onResume both reconnect, so
     * connect and disconnect calls come in pairs across the lifecycle.
     */
    @Override
    public void onStop() {
        WriteTodayToDB();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Connects when the activity becomes visible. onConnected then fires and may start a pressure
     * download, so each time the screen becomes visible again it can refresh the pressure.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Last chance to persist the bars. It runs the same read-then-insert-or-update sequence as the
     * other exits.
     */
    @Override
    protected void onDestroy() {
        WriteTodayToDB();
        super.onDestroy();
    }

    // -------------------GoogleApiClient----------------------------------------

    protected synchronized void buildGoogleApiClient() {
        // Builds the client only once, so repeated calls keep the same client and callbacks.
        // Connecting is left to onStart and onResume.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
        }
    }

    /**
     * Any result other than SUCCESS counts as unavailable, and then onCreate builds no location
     * client.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        return false;
    }

    /**
     * Uses the last cached fix and does not request fresh updates. With no cached location, no
     * pressure download starts and the pressure panel keeps its layout defaults.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Location loc = LocationServices.FusedLocationApi
                .getLastLocation(mGoogleApiClient);
        if (loc != null) {
            Longitude = loc.getLongitude();
            Latitude = loc.getLatitude();

            DownloadPressureFromInet taskPressure = new DownloadPressureFromInet();
            taskPressure.execute();

        }
    }

    /**
     * Connection failures are ignored, so the pressure panel simply stays unfilled.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    /**
     * Reconnects right away on suspension, which leads back to onConnected and another pressure
     * download.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    // -------------------- Выставляем комменты
    // ----------------------------------------

    /**
     * Выставляет иконки кнопок для комментария
     */
    private void SetIconComment() {
        // A comment longer than one character marks its button with the saved icon, so a
        // single-character comment counts as empty here. The buttons are also kept in the ibCat
        // fields.
        try {
            ibCat1 = (ImageButton) (findViewById(R.id.ibCommHealth));
            ibCat2 = (ImageButton) (findViewById(R.id.ibCommMood));
            ibCat3 = (ImageButton) (findViewById(R.id.ibCommRel));
            ibCat4 = (ImageButton) (findViewById(R.id.ibCommAct));
            ibCat5 = (ImageButton) (findViewById(R.id.ibCommDream));
            ibCat6 = (ImageButton) (findViewById(R.id.ibCommSex));
            ibCat7 = (ImageButton) (findViewById(R.id.ibCommMens));

            if (commentHealth.length() > 1) {
                ibCat1.setImageDrawable(getResources().getDrawable(
                        R.drawable.comment_saved));
            } else {
                ibCat1.setImageDrawable(getResources().getDrawable(
                        R.drawable.comment));
            }
            if (commentMood.length() > 1) {
                ibCat2.setImageDrawable(getResources().getDrawable(
                        R.drawable.comment_saved));
            } else {
                ibCat2.setImageDrawable(getResources().getDrawable(
                        R.drawable.comment));
            }
            if (commentRel.length() > 1) {
                ibCat3.setImageDrawable(getResources().getDrawable(
                        R.drawable.comment_saved));
            } else {
                ibCat3.setImageDrawable(getResources().getDrawable(
                        R.drawable.comment));
            }
            if (commentAct.length() > 1) {
                ibCat4.setImageDrawable(getResources().getDrawable(
                        R.drawable.comment_saved));
            } else {
                ibCat4.setImageDrawable(getResources().getDrawable(
                        R.drawable.comment));
            }
            if (commentDream.length() > 1) {
                ibCat5.setImageDrawable(getResources().getDrawable(
                        R.drawable.comment_saved));
            } else {
                ibCat5.setImageDrawable(getResources().getDrawable(
                        R.drawable.comment));
            }
            if (commentSex.length() > 1) {
                ibCat6.setImageDrawable(getResources().getDrawable(
                        R.drawable.comment_saved));
            } else {
                ibCat6.setImageDrawable(getResources().getDrawable(
                        R.drawable.comment));
            }
            if (commentMens.length() > 1) {
                ibCat7.setImageDrawable(getResources().getDrawable(
                        R.drawable.comment_saved));
            } else {
                ibCat7.setImageDrawable(getResources().getDrawable(
                        R.drawable.comment));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // -----------------------METHODS---------------------------------

    /**
     * Устанавливает имена категорий с учетом настроек пользователя
     */
    private void SetCategoriesNames() {

        // Reads first so that the CAT_ fields hold either the stored names or freshly seeded
        // defaults before they are shown.
        ReadDBCategories();

        tvCat1 = (TextView) findViewById(R.id.tvc1);
        tvCat2 = (TextView) findViewById(R.id.tvc2);
        tvCat3 = (TextView) findViewById(R.id.tvc3);
        tvCat4 = (TextView) findViewById(R.id.tvc4);
        tvCat5 = (TextView) findViewById(R.id.tvc5);
        tvCat6 = (TextView) findViewById(R.id.tvc6);
        tvCat7 = (TextView) findViewById(R.id.tvc7);
        tvCat1.setText(CAT_1);
        tvCat2.setText(CAT_2);
        tvCat3.setText(CAT_3);
        tvCat4.setText(CAT_4);
        tvCat5.setText(CAT_5);
        tvCat6.setText(CAT_6);
        tvCat7.setText(CAT_7);
    }

    /**
     * Устанавливает значения категорий, если есть запмсь за сегодня
     */
    private void SetCatValues() {

        // setProgress fires onProgressChanged whenever the value changes, so each bar's smile and
        // background color follow the loaded value through SetBackCol.
        sbHealth.setProgress(ValHealth);
        sbMood.setProgress(ValMood);
        sbRel.setProgress(ValRel);
        sbAct.setProgress(ValAct);
        sbDream.setProgress(ValDream);
        sbSex.setProgress(ValSex);
        sbMens.setProgress(ValMens);
    }

    // -----------------------МЕТОДЫ---------------------------------

    /**
     * Вывод фазы Луны
     *
     * @param Y Год
     * @param M Месяц
     * @param D День
     * @return R.drawable
     */
    private int GetMoonphase(int Y, int M, int D) {

        // Turns a calendar date into a Julian day number and then into the Moon's age in days
        // since a reference new moon. M is 1-based (January is 1).
        int Res;
        // Shifts the year so it starts in March. For M=1, (12-1)/10 is integer 1, so January
        // counts as month 10 of the previous year. For M=3 the result is 0 and MM becomes 12,
        // which the next lines wrap to 0.
        int YY = Y - (int) Math.floor((12 - M) / 10);
        int MM = M + 9;
        if (MM >= 12) {
            MM = MM - 12;
        }

        // K1 adds the days of the whole years since 4712 BC, and K2 the days of the elapsed months
        // counted from March.
        int K1 = (int) Math.floor(365.25 * (YY + 4712));
        int K2 = (int) Math.floor(30.6 * MM + 0.5);
        int K3 = (int) (Math.floor(Math.floor((YY / 100) + 49) * 0.75) - 38);

        int JD = K1 + K2 + D + 59;
        // Dates after Julian day 2299160 fall under the Gregorian calendar, so K3 subtracts the
        // skipped leap days (the century correction).
        if (JD > 2299160) {
            JD = JD - K3;
        }

        // фаза
        double AG = normalize((JD - 2451550.1) / 29.530588853) * 29.53;
        // возраст

        if (AG < 1.84566) {
            // AG is the age in [0, 29.53). Each band is about 3.69 days, an eighth of the cycle,
            // centred on the eight phases, so ages of 27.68 days or more wrap back to the new-moon
            // icon.
            Res = R.drawable.moon_new;
        } else if (AG < 5.53699) {
            Res = R.drawable.moon_waxing_c;
        } else if (AG < 9.22831) {
            Res = R.drawable.moon_first_q;
        } else if (AG < 12.91963) {
            Res = R.drawable.moon_waxing_g;
        } else if (AG < 16.61096) {
            Res = R.drawable.moon_full;
        } else if (AG < 20.30228) {
            Res = R.drawable.moon_waning_g;
        } else if (AG < 23.99361) {
            Res = R.drawable.moon_third_q;
        } else if (AG < 27.68493) {
            Res = R.drawable.moon_waning_c;
        } else {
            Res = R.drawable.moon_new;
        }

        return Res;
    }

    /**
     * Keeps only the fractional part, so a count of lunations becomes a position in [0, 1) in the
     * current cycle. For example 301.25 becomes 0.25.
     */
    private double normalize(double v) {
        v = v - Math.floor(v);
        if (v < 0) {
            v = v + 1;
        }

        return v;

    }

    /**
     * Преобразует уровень геомагнитной активности в иконку
     *
     * @param Kp - значение Кр-индекса от 0 до 10
     * @return R.drawable.
     */
    private int GetStorm(int Kp) {

        int ico;

        // Values 0 to 3 give gray, 4 and 5 green, 6 and 7 yellow, 8 orange, and 9 and 10 red.
        // Anything else, such as the placeholder 100 used by the storm task, falls to gray.
        switch (Kp) {
            case 0:
                ico = R.drawable.magnet_gray;
                break;
            case 1:
                ico = R.drawable.magnet_gray;
                break;
            case 2:
                ico = R.drawable.magnet_gray;
                break;
            case 3:
                ico = R.drawable.magnet_gray;
                break;
            case 4:
                ico = R.drawable.magnet_green;
                break;
            case 5:
                ico = R.drawable.magnet_green;
                break;
            case 6:
                ico = R.drawable.magnet_yel;
                break;
            case 7:
                ico = R.drawable.magnet_yel;
                break;
            case 8:
                ico = R.drawable.magnet_ora;
                break;
            case 9:
                ico = R.drawable.magnet_red;
                break;
            case 10:
                ico = R.drawable.magnet_red;
                break;
            default:
                ico = R.drawable.magnet_gray;
        }

        return ico;
    }

    /**
     * Преобразует давление в иконку
     *
     * @param pressure
     * @return R.drawable.
     */
    private int GetPressure(int pressure) {
        int ico;

        // Input is in mmHg. Below 750 shows the low icon, 750 to 769 normal, and 770 and above
        // high. For example 1013 hPa converts to 759 and shows normal.
        if (pressure < 750) {
            ico = R.drawable.baro_low;
        } else if (pressure < 770) {
            ico = R.drawable.baro_norm;
        } else if (pressure >= 770) {
            ico = R.drawable.baro_high;
        } else {
            ico = R.drawable.blank;

        }

        return ico;
    }

    // -------------------------Listeners-----------------------------------------

    @Override
    public void onClick(View v) {

        // Each comment button stores its category code and opens the dialog. ibComment is assigned
        // after the dialog is shown, which is early enough because the Save click handler that
        // uses it runs only later, on user input.
        switch (v.getId()) {
            case R.id.btnAdd:
                WriteTodayToDB();
                break;
            case R.id.btnRead:
                ReadDbForToday();
                break;
            case R.id.btnClear:
                ClearDB();
                break;
            case R.id.ibCommHealth:
                whatComment = 5;
                ShowAddCommentDialog();
                ibComment = (ImageButton) findViewById(R.id.ibCommHealth);
                break;
            case R.id.ibCommMood:
                whatComment = 4;
                ShowAddCommentDialog();
                ibComment = (ImageButton) findViewById(R.id.ibCommMood);
                break;
            case R.id.ibCommRel:
                whatComment = 7;
                ShowAddCommentDialog();
                ibComment = (ImageButton) findViewById(R.id.ibCommRel);
                break;
            case R.id.ibCommAct:
                whatComment = 1;
                ShowAddCommentDialog();
                ibComment = (ImageButton) findViewById(R.id.ibCommAct);
                break;
            case R.id.ibCommDream:
                whatComment = 6;
                ShowAddCommentDialog();
                ibComment = (ImageButton) findViewById(R.id.ibCommDream);
                break;
            case R.id.ibCommSex:
                whatComment = 2;
                ShowAddCommentDialog();
                ibComment = (ImageButton) findViewById(R.id.ibCommSex);
                break;
            case R.id.ibCommMens:
                whatComment = 3;
                ShowAddCommentDialog();
                ibComment = (ImageButton) findViewById(R.id.ibCommMens);
                break;
        }
    }

    /**
     * Подсчитывает сколько строк содержит БД
     *
     * @return nLines - int
     */
    private int LinesInDB() {
        // Counts rows by walking the whole cursor. It opens the database through the activity's
        // dbUserData helper, and is also called from the gap-filling task.
        int linesInDB = 0;
        try {
            // подключаемся к БД
            db = dbUserData.getWritableDatabase();

            Cursor cursor = db.query("mytable", null, null, null, null,
                    null, null);
            // ставим позицию курсора на первую строку выборки
            // если в выборке нет строк, вернется false
            if (cursor.moveToFirst()) {
                do {
                    linesInDB++;
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return linesInDB;
    }

    /**
     * Repaints on every change, including calls to setProgress from code, so loaded values are
     * colored without any touch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        SetBackCol(seekBar);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Repaints once more when the finger is lifted.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        SetBackCol(seekBar);
    }

    /**
     * Устанавливает цвет фона в зависимости от значения
     *
     * @param seekBar 1-7
     */
    private void SetBackCol(SeekBar seekBar) {
        // Saturation grows with the score, and brightness is held at 0.5 or more. Score 3 gives
        // sat 0.3 and val 0.8. From score 5 up, val is 1 and only saturation keeps rising,
        // reaching 1.0 at score 10.
        float sat, val;

        sat = seekBar.getProgress() * 0.1f;
        if (sat < 0.5f) {
            val = 0.5f + seekBar.getProgress() * 0.1f;
        } else {
            val = 1f;
        }
        // The fixed alpha of 120 keeps every panel translucent, whatever its score.
        int alpha = 120;
        // One hue in degrees per category, in the order health, mood, rel, act, dream, sex, mens,
        // matching the indexes used in the switch below.
        float[] colrs = {333f, 49f, 60f, 90f, 111f, 225f, 277f};
        switch (seekBar.getId()) {
            case R.id.seekBarHealth:
                ivSmileHealth.setBackgroundResource(GetSmile(seekBar
                        .getProgress()));
                llHealth.setBackgroundColor(Color.HSVToColor(alpha, new float[]{
                        colrs[0], sat, val}));
                break;
            case R.id.seekBarMood:
                ivSmileMood.setBackgroundResource(GetSmile(seekBar.getProgress()));
                llMood.setBackgroundColor(Color.HSVToColor(alpha, new float[]{
                        colrs[1], sat, val}));
                break;
            case R.id.seekBarRel:
                ivSmileRel.setBackgroundResource(GetSmile(seekBar.getProgress()));
                llRel.setBackgroundColor(Color.HSVToColor(alpha, new float[]{
                        colrs[2], sat, val}));
                break;
            case R.id.seekBarAction:
                ivSmileAct.setBackgroundResource(GetSmile(seekBar.getProgress()));
                llAct.setBackgroundColor(Color.HSVToColor(alpha, new float[]{
                        colrs[3], sat, val}));
                break;
            case R.id.seekBarDream:
                ivSmileDream.setBackgroundResource(GetSmile(seekBar.getProgress()));
                llDream.setBackgroundColor(Color.HSVToColor(alpha, new float[]{
                        colrs[4], sat, val}));
                break;
            case R.id.seekBarSex:
                ivSmileSex.setBackgroundResource(GetSmile(seekBar.getProgress()));
                llSex.setBackgroundColor(Color.HSVToColor(alpha, new float[]{
                        colrs[5], sat, val}));
                break;
            case R.id.seekBarMens:
                ivSmileMens.setBackgroundResource(GetSmile(seekBar.getProgress()));
                llMens.setBackgroundColor(Color.HSVToColor(alpha, new float[]{
                        colrs[6], sat, val}));
                break;
        }
    }

    /**
     * Выставляет ресурс иконки по значению шкалы
     *
     * @param progr - входящее значение seekBar.getProgress
     * @return R.drawable.
     */
    private int GetSmile(int progr) {
        // Maps scores 0 to 10 to their own smile icons. Any other value keeps the preset smile_5.
        int res = R.drawable.smile_5;

        switch (progr) {
            case 0:
                res = R.drawable.smile_0;
                break;
            case 1:
                res = R.drawable.smile_1;
                break;
            case 2:
                res = R.drawable.smile_2;
                break;
            case 3:
                res = R.drawable.smile_3;
                break;
            case 4:
                res = R.drawable.smile_4;
                break;
            case 5:
                res = R.drawable.smile_5;
                break;
            case 6:
                res = R.drawable.smile_6;
                break;
            case 7:
                res = R.drawable.smile_7;
                break;
            case 8:
                res = R.drawable.smile_8;
                break;
            case 9:
                res = R.drawable.smile_9;
                break;
            case 10:
                res = R.drawable.smile_10;
                break;
        }

        return res;
    }

    /**
     * Возвращает название дня недели на текущей локали
     *
     * @param numOfDay
     * @return имя дня недели в соответствии с языком, string
     */
    private String dayOfWeekLocale(int numOfDay) {

        // Takes Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday. Out-of-range input
        // returns an empty string.
        String d = "";
        switch (numOfDay) {
            case 1:
                d = getString(R.string.sun);
                break;
            case 2:
                d = getString(R.string.mon);
                break;
            case 3:
                d = getString(R.string.tue);
                break;
            case 4:
                d = getString(R.string.wed);
                break;
            case 5:
                d = getString(R.string.thu);
                break;
            case 6:
                d = getString(R.string.fri);
                break;
            case 7:
                d = getString(R.string.sat);
                break;
        }

        return d;

    }

    /**
     * Returning true shows the inflated menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean res = true;

        // Each known item opens its screen and reports the click as handled. Unknown items go to
        // the superclass.
        switch (item.getItemId()) {
            case R.id.action_graph:
                Intent graph = new Intent(this, act_graph.class);
                startActivity(graph);
                break;
            case R.id.action_help:
                Intent help = new Intent(this, act_help.class);
                startActivity(help);
                break;
            case R.id.action_categories:
                Intent catgrs = new Intent(this, act_categories.class);
                startActivity(catgrs);
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }

        return res;
    }

    /**
     * Очищает БД
     */
    private void ClearDB() {
        // Deletes every row of mytable, reports the deleted count in a toast, then closes the
        // helper.
        int clearCount = dbUserData.getWritableDatabase().delete(
                "mytable", null, null);
        Toast.makeText(this, "Удалено " + clearCount + " строк из БД.",
                Toast.LENGTH_SHORT).show();
        dbUserData.close();
    }

    /**
     * Создает папку для экспорта/импорта БД
     */
    private class CreateAppDirectory extends AsyncTask<Void, Void, Void> {

        /**
         * Creates the "Mood Barometer" folder at the external storage root off the UI thread. The
         * pre and post hooks only call the superclass.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // mkdirs returns false if the folder already exists or cannot be made. The result
                // is ignored, so repeated launches do nothing further.
                File f = new File(Environment.getExternalStorageDirectory(),
                        "Mood Barometer");
                f.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
        }

    }

    /**
     * Добавляет недостающие даты в таблицу, сразу после открыия приложения, separate
     * thread
     */
    private class InsertMissingDatesInDatabase extends
            AsyncTask<Void, Void, Void> {

        /**
         * Fills absent days between the earliest stored date and today with rows scored 5 and
         * empty comments. It runs off the UI thread and is started only after today's row has been
         * found.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The task opens and closes its own helper, so the main thread closing dbUserData
            // after a save does not cut off the fill, nor the fill's close a save.
            DBHelper dbUserData = new DBHelper(act_main.this);
            SQLiteDatabase db;
            try {
                String y, m, d;
                // Stays 0 when the table is empty. The string "0" is then too short for substring,
                // the exception is caught and printed, and nothing is inserted.
                int firstDate = 0;
                try {

                    // Sorting by date puts the earliest date first, so moveToFirst gives the start
                    // of the range.
                    db = dbUserData.getWritableDatabase();
                    // сотрировка в таблице идет по возрастанию, то есть мы в
                    // кьюрсоре имеем первую дату в БД
                    Cursor cursor = db.query("mytable", null, null, null,
                            null, null, "date");
                    if (cursor.moveToFirst()) {
                        ColIndexDate = cursor
                                .getColumnIndex("date");
                        firstDate = cursor.getInt(ColIndexDate);
                    }
                    // разбираем дату на переменную
                    String firstDateText = String.valueOf(firstDate);
                    // Splits the eight-digit key into year, month and day. The month is made
                    // 0-based for GregorianCalendar below, so 20240105 becomes year 2024, month 0,
                    // day 5.
                    y = firstDateText.substring(0, 4);
                    m = firstDateText.substring(4, 6);
                    d = firstDateText.substring(6, 8);
                    // количество строк в БД считаем методом int LinesInDB(),
                    // а от самой первой даты заполняем пропуски

                    int linesInDb = LinesInDB();
                    // cFirst is midnight of the first date and cLast is now, so integer division
                    // by 86400000 (one day in milliseconds) gives the number of whole days between
                    // them.
                    GregorianCalendar cLast = new GregorianCalendar();
                    GregorianCalendar cFirst = new GregorianCalendar(
                            Integer.parseInt(y), Integer.parseInt(m) - 1,
                            Integer.parseInt(d), 0, 0, 0);

                    long DaysMustBeInDB = (cLast.getTimeInMillis() - cFirst
                            .getTimeInMillis()) / 86400000;

                    // сколько должно быть дней в БД <DaysMustBeInDB> минус сколько
                    // на самом деле <linesInDb> равно <howMuchMissing>
                    long howMuchMissing = DaysMustBeInDB - linesInDb + 1;

                    // The range holds DaysMustBeInDB + 1 dates, hence the +1 above. For example,
                    // with a first date 3 days ago and only that row and today's stored, 3 - 2 + 1
                    // = 2 days are absent and are inserted. The loop runs only when more than one
                    // row exists.
                    if (linesInDb > 1) {
                        // The counter drops only when an insert happens. Dates already present are
                        // skipped, and the scan moves forward one day at a time from the first
                        // date until the count reaches zero.
                        while (howMuchMissing > 0) {
                            cFirst.add(GregorianCalendar.DAY_OF_YEAR, 1); // добавляем
                            // один
                            // день
                            DateFormat formatter = new SimpleDateFormat(
                                    dtPattern, Locale.US);
                            String NextDate = formatter.format(cFirst.getTime());
                            cursor.close();
                            // The eight-digit key goes into the WHERE clause unquoted, the same
                            // way ReadDbForToday looks up today's row.
                            cursor = db.query("mytable", null,
                                    "date" + " = "
                                            + NextDate, null, null, null,
                                    "date");
                            // A date with no matching row gets a full default row, with every
                            // score at 5 and every comment empty.
                            if (cursor.getCount() == 0) { // если такой даты не
                                // было в БД
                                ContentValues cv = new ContentValues();
                                cv.put("date", NextDate);
                                cv.put("health", 5);
                                cv.put("commentHealth", "");
                                cv.put("sex", 5);
                                cv.put("commentSex", "");
                                cv.put("dream", 5);
                                cv.put("commentDream", "");
                                cv.put("mens", 5);
                                cv.put("commentMens", "");
                                cv.put("mood", 5);
                                cv.put("commentMood", "");
                                cv.put("rel", 5);
                                cv.put("commentRel", "");
                                cv.put("act", 5);
                                cv.put("commentAct", "");
                                db.insert("mytable", null, cv);

                                howMuchMissing--; // пропущенная дата добавлена,
                                // пропусков на один меньше
                            }
                        }
                    }

                    // Closes the last cursor from the loop, or the first query if the loop never
                    // ran.
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            } finally {
                // Runs even if the fill throws, so the task's own helper is always released.
                dbUserData.close();
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
        }

    }

    /**
     * Пишет показания бара в БД
     */
    private void WriteTodayToDB() {

        // Saves all seven scores for today. It first re-reads today's row, then takes fresh values
        // from the bars.
        try {
            // Re-reading brings isTodayPresented up to date, so the insert below happens only when
            // no row for today exists. It also reloads the comment fields and scores, and the
            // scores are then replaced by the bar positions.
            ReadDbForToday();
            ContentValues cv = new ContentValues();
            db = dbUserData.getWritableDatabase();

            ValHealth = sbHealth.getProgress();
            ValSex = sbSex.getProgress();
            ValDream = sbDream.getProgress();
            ValMens = sbMens.getProgress();
            ValMood = sbMood.getProgress();
            ValRel = sbRel.getProgress();
            ValAct = sbAct.getProgress();

            // Formats the date from cal, which is fixed at onCreate, so the inserted key equals
            // today.
            DateFormat formatter = new SimpleDateFormat(dtPattern, Locale.US);
            String d = formatter.format(cal.getTime());

            // First save of the day inserts the scores together with the comment fields. A comment
            // saved before the row existed matched no row in AddComment, but it is kept in its
            // field and written here.
            if (!isTodayPresented) {
                cv.put("date", d);

                cv.put("health", ValHealth);
                cv.put("commentHealth", commentHealth);

                cv.put("sex", ValSex);
                cv.put("commentSex", commentSex);

                cv.put("dream", ValDream);
                cv.put("commentDream", commentDream);

                cv.put("mens", ValMens);
                cv.put("commentMens", commentMens);

                cv.put("mood", ValMood);
                cv.put("commentMood", commentMood);

                cv.put("rel", ValRel);
                cv.put("commentRel", commentRel);

                cv.put("act", ValAct);
                cv.put("commentAct", commentAct);

                // The flag is set right after the insert so that later calls in this cycle update
                // instead of inserting a second row.
                db.insert("mytable", null, cv);
                isTodayPresented = true;// это нужно чтоб записать в БД
                // только один раз если еще
                // нет записи на сегодня. По
                // умолчанию в БД добавляется
                // строка
            } else {
                // The update path changes only the scores. Comments are written separately by
                // AddComment.
                db.execSQL("UPDATE mytable SET health=" + ValHealth
                        + " WHERE date=" + today + ";");
                db.execSQL("UPDATE mytable SET sex=" + ValSex
                        + " WHERE date=" + today + ";");
                db.execSQL("UPDATE mytable SET dream=" + ValDream
                        + " WHERE date=" + today + ";");
                db.execSQL("UPDATE mytable SET mens=" + ValMens
                        + " WHERE date=" + today + ";");
                db.execSQL("UPDATE mytable SET mood=" + ValMood
                        + " WHERE date=" + today + ";");
                db.execSQL("UPDATE mytable SET rel=" + ValRel
                        + " WHERE date=" + today + ";");
                db.execSQL("UPDATE mytable SET act=" + ValAct
                        + " WHERE date=" + today + ";");

            }
            // Releases the helper after each save. The next database call reopens it.
            dbUserData.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Читает из БД сегодняшние значения и устанавливает бары
     *
     * @return true если запись на сегодняшний день уже есть в БД, false если записи нет в БД
     */
    private boolean ReadDbForToday() {
        // Looks up today's row, loads its scores and comments into the fields, and returns whether
        // it exists. It also sets isTodayPresented.
        db = dbUserData.getWritableDatabase();
        // читаем записи только за сегодняшний день
        // query(table, columns, selection(the where), selectionArgs(arg.of the
        // where), groupBy, having, orderBy)
        // null в selection означает что нужно читать все записи
        // Данные мы получим в чуросоре
        Cursor cursor = db.query("mytable", null,
                "date" + " = " + today, null, null, null,
                null);

        // если в выборке нет строк, вернется false
        if (cursor.moveToFirst()) {
            // The query already selects only today, and the string check guards each returned row.
            // A row that does not match resets the flag, so the result reflects the last row
            // visited.
            ColIndexDate = cursor.getColumnIndex("date");

            do {
                String d = cursor.getString(ColIndexDate);
                if (d.equals(today)) {// если параметр выборки относится к
                    // сегодняшней дате,
                    // то применяем эти параметры


                    // Переменные на запись из БД
                    ColIndexHealth = cursor
                            .getColumnIndex("health");
                    ColIndexHealthC = cursor
                            .getColumnIndex("commentHealth");
                    ColIndexSex = cursor.getColumnIndex("sex");
                    ColIndexSexC = cursor
                            .getColumnIndex("commentSex");
                    ColIndexDream = cursor.getColumnIndex("dream");
                    ColIndexDreamC = cursor
                            .getColumnIndex("commentDream");
                    ColIndexMens = cursor.getColumnIndex("mens");
                    ColIndexMensC = cursor
                            .getColumnIndex("commentMens");
                    ColIndexMood = cursor.getColumnIndex("mood");
                    ColIndexMoodC = cursor
                            .getColumnIndex("commentMood");
                    ColIndexRel = cursor
                            .getColumnIndex("rel");
                    ColIndexRelC = cursor
                            .getColumnIndex("commentRel");
                    ColIndexAct = cursor.getColumnIndex("act");
                    ColIndexActC = cursor
                            .getColumnIndex("commentAct");

                    // Scores are read as strings and parsed. A value that is not a number throws
                    // NumberFormatException, which goes up to the caller.
                    ValHealth = Integer.parseInt(cursor
                            .getString(ColIndexHealth));
                    ValSex = Integer.parseInt(cursor.getString(ColIndexSex));
                    ValMood = Integer.parseInt(cursor.getString(ColIndexMood));
                    ValMens = Integer.parseInt(cursor.getString(ColIndexMens));
                    ValAct = Integer.parseInt(cursor.getString(ColIndexAct));
                    ValRel = Integer.parseInt(cursor.getString(ColIndexRel));
                    ValDream = Integer
                            .parseInt(cursor.getString(ColIndexDream));

                    // Comments replace the in-memory ones, so text entered before this call is
                    // lost if the stored row holds something else.
                    commentHealth = cursor.getString(ColIndexHealthC);
                    commentMood = cursor.getString(ColIndexMoodC);
                    commentDream = cursor.getString(ColIndexDreamC);
                    commentMens = cursor.getString(ColIndexMensC);
                    commentSex = cursor.getString(ColIndexSexC);
                    commentAct = cursor.getString(ColIndexActC);
                    commentRel = cursor.getString(ColIndexRelC);

                    isTodayPresented = true;// это нужно чтоб записать в БД
                    // только один раз если еще
                    // нет записи на сегодня. По
                    // умолчанию в БД добавляется
                    // строка
                } else {
                    isTodayPresented = false;
                }
            } while (cursor.moveToNext());
            cursor.close();
            dbUserData.close();
            // Both branches close the cursor and the helper before returning, so each call opens
            // the database again.
            return isTodayPresented;
        } else {
            isTodayPresented = false;
            cursor.close();
            dbUserData.close();
            return false;
        }
    }

    /**
     * Читает имена категорий из БД, если таблица не содержит имен категорий
     * создает их. Имена берутся из /values/strings
     */
    private void ReadDBCategories() {

        // Loads the seven category names from the first row of the categories table, or seeds the
        // table with the current CAT_ values when it has no rows.
        try {

            dbC = dbCategories.getWritableDatabase();

            Cursor cursor = dbC.query("categories", null, null, null,
                    null, null, null);

            // Columns 1 to 7 are read by position, skipping column 0, so the table's column order
            // must match CAT_1 to CAT_7.
            if (cursor.getCount() > 0) {

                cursor.moveToFirst();
                CAT_1 = cursor.getString(1);
                CAT_2 = cursor.getString(2);
                CAT_3 = cursor.getString(3);
                CAT_4 = cursor.getString(4);
                CAT_5 = cursor.getString(5);
                CAT_6 = cursor.getString(6);
                CAT_7 = cursor.getString(7);
            } else {// если таблица категорий пуста, заполняем первичными
                // значениями
                // значениями возьмем значения с /values/strings
                ContentValues cv = new ContentValues();
                // The defaults come from whatever CAT_ holds now. In onCreate these are the string
                // resources set just before SetCategoriesNames.
                cv.put("cat1", CAT_1);
                cv.put("cat2", CAT_2);
                cv.put("cat3", CAT_3);
                cv.put("cat4", CAT_4);
                cv.put("cat5", CAT_5);
                cv.put("cat6", CAT_6);
                cv.put("cat7", CAT_7);

                // Deleting before the insert leaves exactly one row, and that row is what the read
                // branch uses.
                dbC.delete("categories", null, null);
                dbC.insert("categories", null, cv);

                dbC.close();
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the helper on both paths, including after an exception.
            dbCategories.close();
        }
    }

    // add comment ----------------------------------------------

    /**
     * Show dialog for adding/viewing comment.
     */
    public void ShowAddCommentDialog() {
        // Opens a text dialog for the category chosen by whatComment, prefilled with that
        // category's current comment.
        try {

            AlertDialog.Builder d = new AlertDialog.Builder(act_main.this);
            d.setIcon(R.drawable.comment);
            d.setTitle(R.string.enterComment);
            // The popup layout is inflated with the activity's popup_element view as root, and the
            // inflated view becomes the dialog body.
            ViewGroup root = (ViewGroup) findViewById(R.id.popup_element);
            View layout = getLayoutInflater().inflate(R.layout.popup_comment,
                    root);
            d.setView(layout);
            final TextView tvC = (TextView) layout
                    .findViewById(R.id.editTextEnterComment);
            // Uses the same codes as onClick and AddComment. An unknown code opens an empty field.
            switch (whatComment) {
                case 1:
                    tvC.setText(commentAct);
                    break;
                case 2:
                    tvC.setText(commentSex);
                    break;
                case 3:
                    tvC.setText(commentMens);
                    break;
                case 4:
                    tvC.setText(commentMood);
                    break;
                case 5:
                    tvC.setText(commentHealth);
                    break;
                case 6:
                    tvC.setText(commentDream);
                    break;
                case 7:
                    tvC.setText(commentRel);
                    break;
                default:
                    tvC.setText("");
                    break;
            }

            // Only the positive button is set. The dialog can still be dismissed without saving,
            // and the comment fields stay as they were.
            d.setPositiveButton(R.string.save_close,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The text is copied into the shared Comment field before AddComment
                            // runs, because AddComment reads it from there.
                            Comment = tvC.getText().toString();
                            dialog.dismiss();
                            AddComment();
                            // Only a non-empty comment switches the icon to saved. Saving an empty
                            // text clears the stored comment but leaves the current icon in place.
                            if (Comment.length() > 0) {
                                ibComment
                                        .setImageDrawable(getResources()
                                                .getDrawable(
                                                        R.drawable.comment_saved));
                            }
                        }
                    });

            d.create();
            d.show();

            // Focuses the text field once the dialog is showing, so typing starts there.
            tvC.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Добавляет комментарий
     */
    private void AddComment() {
        // Stores Comment both in the matching in-memory field and in today's row. If no row exists
        // yet, the UPDATE matches nothing, and only the field keeps the text until WriteTodayToDB
        // inserts it.
        try {
            db = dbUserData.getWritableDatabase();

            // текст комментария передается параметром, а не вставляется в SQL
            switch (whatComment) {
                case 1:
                    commentAct = Comment;
                    db.execSQL("UPDATE mytable SET commentAct=?"
                            + " WHERE date=" + today + ";",
                            new Object[]{Comment});
                    break;
                case 2:
                    commentSex = Comment;
                    db.execSQL("UPDATE mytable SET commentSex=?"
                            + " WHERE date=" + today + ";",
                            new Object[]{Comment});
                    break;
                case 3:
                    commentMens = Comment;
                    db.execSQL("UPDATE mytable SET commentMens=?"
                            + " WHERE date=" + today + ";",
                            new Object[]{Comment});
                    break;
                case 4:
                    commentMood = Comment;
                    db.execSQL("UPDATE mytable SET commentMood=?"
                            + " WHERE date=" + today + ";",
                            new Object[]{Comment});
                    break;
                case 5:
                    commentHealth = Comment;
                    db.execSQL("UPDATE mytable SET commentHealth=?"
                            + " WHERE date=" + today + ";",
                            new Object[]{Comment});
                    break;
                case 6:
                    commentDream = Comment;
                    db.execSQL("UPDATE mytable SET commentDream=?"
                            + " WHERE date=" + today + ";",
                            new Object[]{Comment});
                    break;
                case 7:
                    commentRel = Comment;
                    db.execSQL("UPDATE mytable SET commentRel=?"
                            + " WHERE date=" + today + ";",
                            new Object[]{Comment});
                    break;
            }
            // Closes the database and the helper, so the next call opens them again.
            db.close();
            dbUserData.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // show info dialog ----------------------------------------

    /**
     * Диалоговое окно с информациией
     */
    public void ShowInfoDialog() {

        // Shows an informational alert with a single close button. The storm task opens it when
        // the index is high.
        try {
            AlertDialog.Builder d = new AlertDialog.Builder(act_main.this);
            d.setIcon(R.drawable.alert);
            d.setTitle(R.string.alert_short);

            ViewGroup root = (ViewGroup) findViewById(R.id.popup_element);
            View linearlayout = getLayoutInflater().inflate(
                    R.layout.popup_info, root);
            d.setView(linearlayout);
            TextView tv = (TextView) linearlayout
                    .findViewById(R.id.tvPopupTop);
            // The body text comes from the alert string resource.
            tv.setText(getString(R.string.alert));
            tv.requestFocus();

            d.setPositiveButton(R.string.close,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            d.create();
            d.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // separate Thread
    // ----------------------------------------------------

    //--Загружает данные о давлении
    private class DownloadPressureFromInet extends AsyncTask<Void, Void, Void> {
        /**
         * Downloads pressure data for the last known coordinates and shows it converted to mmHg.
         * It starts from onConnected, so Latitude and Longitude are already set.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // The request address is three string-resource pieces with the latitude and
                // longitude placed between them, each written with String.valueOf.
                String xml = "";
                String lon = String.valueOf(Longitude);
                String lat = String.valueOf(Latitude);
                String addr = getString(R.string.url_api_1) + lat
                        + getString(R.string.url_api_2) + lon
                        + getString(R.string.url_api_3);
                URL url = new URL(addr);// адрес открываемого файла

                // получаем ссылку на файл
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        url.openStream()));

                // переменная для хранения строки
                String lineInFile;

                // цикл считывает из файла строки и добавляет их к xml,
                // пока не конец файла
                while ((lineInFile = br.readLine()) != null) {
                    // Lines are joined with no separator, which is enough for the XML parser.
                    xml = xml + lineInFile;
                }
                br.close(); // закрываем файл
                DocumentBuilderFactory factory = DocumentBuilderFactory
                        .newInstance();
                // запрещаем DOCTYPE, чтобы не разбирать внешние сущности
                try {
                    factory.setFeature(
                            "http://apache.org/xml/features/disallow-doctype-decl",
                            true);
                } catch (ParserConfigurationException ignored) {
                    // парсер не поддерживает эту настройку
                }
                DocumentBuilder docBldr = factory.newDocumentBuilder();
                InputSource docSource = new InputSource(new StringReader(xml));
                Document doc = docBldr.parse(docSource);
                // Only the first "pressure" element is used. If there is none, item(0) is null,
                // the attribute read throws, the exception is caught, and PressureStringHpa keeps
                // its old value.
                Element e = (Element) doc.getElementsByTagName("pressure")
                        .item(0);

                // The value is in hPa. It is converted to mmHg after download.
                PressureStringHpa = e.getAttribute("value");

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Runs on the UI thread. An empty or non-numeric value makes parseDouble throw,
                // and the panel is left untouched.
                Double pHpa = Double.parseDouble(PressureStringHpa);
                // Multiplying by 3/4 approximates the hPa to mmHg conversion, and the result is
                // truncated. For example, 1013 hPa gives 759.75, shown as 759.
                int pMmHg = (int) ((pHpa * 3) / 4);
                LinearLayout llPress = (LinearLayout) findViewById(R.id.llPress);
                llPress.setBackgroundResource(GetPressure(pMmHg));

                TextView txtPress = (TextView) act_main.this
                        .findViewById(R.id.txtPressure);
                txtPress.setText(String.valueOf(pMmHg));
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

    }

    //--Загружает данные о БЗ
    private class DownloadStormFromInet extends AsyncTask<Void, Void, Void> {

        /**
         * Starts at the out-of-range value 100, so a failed download leads to the gray icon.
         */
        String LastKpIndex = "100"; // выставляем по дефолту 100

        @Override
        protected void onPreExecute() {

            // Shows the gray icon while the download runs.
            int ico = GetStorm(100);
            llKp.setBackgroundResource(ico);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Reads the whole file from the mag_url resource and keeps only its last line, the
            // newest entry.
            try {
                String lastLineInFile = "";
                URL magDataUrl = new URL(getString(R.string.mag_url));// адрес
                // открываемого
                // файла
                // получаем ссылку на файл
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        magDataUrl.openStream()));

                String str;
                // цикл считывает из файла строки, пока не конец файла.
                // В данном случае мы переменной присваиваем последнюю строку.
                while ((str = br.readLine()) != null) {
                    lastLineInFile = str;
                }

                br.close(); // закрываем файл

                // Splits on runs of spaces. A line that starts with a space gives an empty first
                // element, and that shifts every index by one.
                String delims = "[ ]+";
                String[] fields = lastLineInFile.split(delims);
                // Lines with nine fields or fewer take the last field. Longer lines take the ninth
                // field, at index 8.
                if (fields.length <= 9) {
                    LastKpIndex = fields[fields.length - 1];
                } else {
                    LastKpIndex = fields[8];
                }
                // устраняем все буквы, нас волнуют только цифры
                LastKpIndex = LastKpIndex.replaceAll("[^\\d]", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            // kp keeps 100 if parsing throws, so the icon and text keep their placeholder state
            // and no alert opens.
            int kp = 100;
            try {

                kp = Integer.parseInt(LastKpIndex);
                // Only 0 to 10 is shown as a number. Other values show "?" and are forced to 100,
                // which gives the gray icon.
                if (kp >= 0 && kp <= 10) {
                    txtKp.setText(String.valueOf(kp));
                } else {
                    kp = 100;
                    txtKp.setText("?");
                }
                int ico = GetStorm(kp);
                llKp.setBackgroundResource(ico);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Index values from 7 to 10 also open the alert dialog. The forced value 100 never
            // opens it.
            if (kp >= 7 && kp <= 10) {
                ShowInfoDialog();
            }
            super.onPostExecute(result);
        }

    }

}
