/*
 * Reads daily ratings from the local SQLite table "mytable", shifts them onto a -5..+5 scale and
 * draws them as up to seven date-based line series in an Androidplot chart. onCreate restores
 * which series are visible and loads the data through CreateSeriesFromDb. It then styles and draws
 * the chart through DrawPlots, which reapplies setPlotSettings so the tick count follows the
 * current row count. The options menu changes shared fields (the range filter, the seven
 * visibility flags and the legend flag) and then either rebuilds the series or only redraws. Other
 * menu actions save a screenshot to external storage and share it, or open the export and category
 * screens, while an ad banner follows the activity lifecycle.
 */
package aave.lifebarometer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidplot.ui.AnchorPosition;
import com.androidplot.ui.DynamicTableModel;
import com.androidplot.ui.PositionMetrics;
import com.androidplot.ui.SizeLayoutType;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.ui.YLayoutStyle;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * State is shared through fields: CreateSeriesFromDb writes the arrays, the series and
 * NumUsedDatesFromDb, and setPlotSettings and DrawPlots read them, so those two must run after it.
 */
public class act_graph extends Activity{

  /**
   * Used to open the database in both LinesInDB and CreateSeriesFromDb; only CreateSeriesFromDb
   * closes it, after its own query.
   */
  DBHelper dbHelper;
  /**
   * Reassigned from getWritableDatabase on each count and each load; no other method reads it.
   */
  SQLiteDatabase db;

  private XYPlot plotField;  //the androidplot object
  /**
   * X values for every series: epoch milliseconds of local midnight for each plotted row, oldest
   * first. After a load its length equals NumUsedDatesFromDb.
   */
  Number[] c_date;

  /**
   * Per-row comment text read beside each rating and indexed like c_date. These seven arrays keep
   * the capped length and are not passed to any series.
   */
  String[] c_Health;
  String[] c_Sex;
  String[] c_Dream;
  String[] c_Mens;
  String[] c_Mood;
  String[] c_Rel;
  String[] c_Act;

  /**
   * Ratings after subtracting 5, so a stored 7 becomes +2. Index i pairs with c_date[i].
   */
  Number[] v_health;
  Number[] v_sex;
  Number[] v_dream;
  Number[] v_mens;
  Number[] v_mood;
  Number[] v_rel;
  Number[] v_act;

  /**
   * Each seriesN pairs c_date with one rating array and is shown only while isSubmenuCheckedN is
   * true: 1 health, 2 mood, 3 rel, 4 act, 5 dream, 6 sex, 7 mens, titled act_main.CAT_1 to CAT_7.
   */
  XYSeries series1;
  XYSeries series2;
  XYSeries series3;
  XYSeries series4;
  XYSeries series5;
  XYSeries series6;
  XYSeries series7;

  /**
   * Matches the integer form of the date column. Formatting a calendar day with this pattern and
   * parsing the text as an int gives a value directly comparable to cursor.getInt on that column.
   */
  String dtPattern = "yyyyMMdd";
  /**
   * Rebuilt for each cursor row in CreateSeriesFromDb, so the range start is measured back from
   * the moment that row is read.
   */
  GregorianCalendar cal;

  int RangeFilter; // 0 - All, 1 - Week, 2 - Month, 3 - Year;
  /**
   * Set to the capped row count before the arrays are created, then overwritten with the number of
   * rows that passed the date filter. setPlotSettings and the dialog check in onCreate read the
   * final value.
   */
  int NumUsedDatesFromDb; //How many records will be used for Graph

  /**
   * Read by DrawPlots. It is not saved to the bundle, so every onCreate resets it to true.
   */
  boolean isLegendVisible;
  /**
   * Visibility flags for series1 to series7, mirrored by the checkmarks of sub1 to sub7. They are
   * the only state written in onSaveInstanceState.
   */
  boolean isSubmenuChecked1;
  boolean isSubmenuChecked2;
  boolean isSubmenuChecked3;
  boolean isSubmenuChecked4;
  boolean isSubmenuChecked5;
  boolean isSubmenuChecked6;
  boolean isSubmenuChecked7;

  /**
   * Bundle keys for the seven visibility flags. onCreate restores the flags only when all seven
   * keys are present.
   */
  static final String GRAF1 = "Plot1";
  static final String GRAF2 = "Plot2";
  static final String GRAF3 = "Plot3";
  static final String GRAF4 = "Plot4";
  static final String GRAF5 = "Plot5";
  static final String GRAF6 = "Plot6";
  static final String GRAF7 = "Plot7";

  /**
   * Held so that hide_all can set all seven checkmarks at once. They stay null until
   * onCreateOptionsMenu has run.
   */
  MenuItem sub1;
  MenuItem sub2;
  MenuItem sub3;
  MenuItem sub4;
  MenuItem sub5;
  MenuItem sub6;
  MenuItem sub7;

  /**
   * Its checkmark is set only by tapping it, and it is cleared when any single category is
   * switched back on.
   */
  MenuItem subHideAll;


  /**
   * Loaded in onCreate and then paused, resumed and destroyed along with the activity.
   */
  private AdView adView;

  /**
   * Order matters here: the data must load before the dialog check, because NumUsedDatesFromDb is
   * only valid after CreateSeriesFromDb, and before drawing, which reads the series fields.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // The layout must be set before findViewById can locate the plot and ad views.
    setContentView(R.layout.act_graph);

    // For keep setting of visible data series after rotation.
    if (savedInstanceState != null && savedInstanceState.containsKey(GRAF1)
            && savedInstanceState.containsKey(GRAF2)
            && savedInstanceState.containsKey(GRAF3)
            && savedInstanceState.containsKey(GRAF4)
            && savedInstanceState.containsKey(GRAF5)
            && savedInstanceState.containsKey(GRAF6)
            && savedInstanceState.containsKey(GRAF7))
    {
      // Restoring these keeps the series chosen before a rotation. The range filter and legend
      // visibility are not restored and start from their defaults.
      isSubmenuChecked1 = savedInstanceState.getBoolean(GRAF1);
      isSubmenuChecked2 = savedInstanceState.getBoolean(GRAF2);
      isSubmenuChecked3 = savedInstanceState.getBoolean(GRAF3);
      isSubmenuChecked4 = savedInstanceState.getBoolean(GRAF4);
      isSubmenuChecked5 = savedInstanceState.getBoolean(GRAF5);
      isSubmenuChecked6 = savedInstanceState.getBoolean(GRAF6);
      isSubmenuChecked7 = savedInstanceState.getBoolean(GRAF7);

    }else //Initial state. Show all data series
    {
      isSubmenuChecked1  = true;
      isSubmenuChecked2  = true;
      isSubmenuChecked3  = true;
      isSubmenuChecked4  = true;
      isSubmenuChecked5  = true;
      isSubmenuChecked6  = true;
      isSubmenuChecked7  = true;
    }

    // The legend always starts shown, whatever its state was before recreation.
    isLegendVisible = true;
    plotField = (XYPlot) findViewById(R.id.mySimpleXYPlot);
    // The helper must exist before CreateSeriesFromDb and LinesInDB use it.
    dbHelper = new DBHelper(this);

    // With filter 0 every row passes the date test, so the count checked for the dialog is the
    // whole table.
    RangeFilter = 0; // Initial range filter set to ALL
    //Create Series from DB
    CreateSeriesFromDb();

    //Show popup dialog if available data is not enough
    if(NumUsedDatesFromDb < 2) ShowInfoDialog();

    //Plot and Legend settings
    setPlotSettings();
    //Draw Plot
    DrawPlots();

        // Any failure while loading the ad is printed and ignored, so the graph still shows.
        try { // Ad Banner
            adView = (AdView) this.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

            try {
                ActionBar actionBar = getActionBar();

                if (actionBar != null) {
                    // The up arrow is enabled only from API 16 on; older releases leave the action
                    // bar unchanged.
                    if (Build.VERSION.SDK_INT >= 16){
                        actionBar.setDisplayHomeAsUpEnabled(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    } //End of OnCreate

    /**
     * Rebuilds every array and series from scratch on each call, so points from a previous filter
     * never carry over. Call DrawPlots afterwards to show the result.
     */
    private void CreateSeriesFromDb()
    {
        // The row count sets the length of every array below. For the week, month and year filters
        // it is capped at 7, 30 or 365, so with a week filter and 100 rows the arrays get length
        // 7. After the loop the plotted arrays and the count are cut to the rows that passed.
        NumUsedDatesFromDb = LinesInDB(); //count rows in DB
        // These caps match the day spans subtracted below, for example 7 days is today plus the
        // six days before it.
        int _week = 7;
        int _month = 30;
        int _year = 365;
        switch (RangeFilter) {

            case 0: //All - No Changes
                break;
            case 1: // Week
                if (NumUsedDatesFromDb > _week) NumUsedDatesFromDb = _week;
                break;
            case 2: // Month
                if (NumUsedDatesFromDb > _month) NumUsedDatesFromDb = _month;
                break;
            case 3: // Year
                if (NumUsedDatesFromDb > _year) NumUsedDatesFromDb = _year;
                break;
        }
        
        // Create arrays sized to the record amount
        c_date = new Number[NumUsedDatesFromDb];
        c_Health = new String[NumUsedDatesFromDb];
        c_Sex = new String[NumUsedDatesFromDb];
        c_Dream = new String[NumUsedDatesFromDb];
        c_Mens = new String[NumUsedDatesFromDb];
        c_Mood = new String[NumUsedDatesFromDb];
        c_Rel = new String[NumUsedDatesFromDb];
        c_Act = new String[NumUsedDatesFromDb];
        v_health = new Number[NumUsedDatesFromDb];
        v_sex = new Number[NumUsedDatesFromDb];
        v_dream = new Number[NumUsedDatesFromDb];
        v_mens = new Number[NumUsedDatesFromDb];
        v_mood = new Number[NumUsedDatesFromDb];
        v_rel = new Number[NumUsedDatesFromDb];
        v_act = new Number[NumUsedDatesFromDb];
        
        // Next free slot in the arrays and, by the end of the loop, the number of rows kept.
        int NumStr = 0;
        db = dbHelper.getWritableDatabase();
        // Sorting by the date column ascending yields points oldest first, so the domain runs left
        // to right in time.
        Cursor cursor = db.query("mytable", null, null, null, null, null, "date");
        //Go through DB and add values to value arrays
        if (cursor.moveToFirst()) {
            do {
                // Column indexes are looked up again on every row even though they do not change
                // between rows.
                int ColIndexDate = cursor.getColumnIndex("date");
                int ColIndexHealth = cursor.getColumnIndex("health");
                int ColIndexHealthC = cursor.getColumnIndex("commentHealth");
                int ColIndexSex = cursor.getColumnIndex("sex");
                int ColIndexSexC = cursor.getColumnIndex("commentSex");
                int ColIndexDream = cursor.getColumnIndex("dream");
                int ColIndexDreamC = cursor.getColumnIndex("commentDream");
                int ColIndexMens = cursor.getColumnIndex("mens");
                int ColIndexMensC = cursor.getColumnIndex("commentMens");
                int ColIndexMood = cursor.getColumnIndex("mood");
                int ColIndexMoodC = cursor.getColumnIndex("commentMood");
                int ColIndexRel = cursor.getColumnIndex("rel");
                int ColIndexRelC = cursor.getColumnIndex("commentRel");
                int ColIndexAct = cursor.getColumnIndex("act");
                int ColIndexActC = cursor.getColumnIndex("commentAct");

                //Filter by date range. Fill series with filtered data
                cal = new GregorianCalendar();

                // Formats the range start in the same yyyyMMdd form as the stored dates so the two
                // compare as integers.
                DateFormat formatter = new SimpleDateFormat(dtPattern);//SimpleDateFormat
                int date_start_range = 0;//start date of the data range (yyyyMMdd)
                // The date is stored as an int in yyyyMMdd form. Because year, month and day run
                // from most to least significant, a plain integer comparison orders dates by
                // calendar day.
                int date_current_line = cursor.getInt(ColIndexDate); //date of current line (from DB)

                switch (RangeFilter) {
                    case 0: //All
                        date_start_range = 0;  // From the very beginning

                        break;
                    case 1: //Week
                         // Going back 6 days keeps today plus six earlier days, seven in all,
                         // which matches the week cap. A row dated exactly on the start day passes
                         // because the test is >=.
                         cal.add(Calendar.DAY_OF_YEAR, -6);
                         date_start_range = Integer.parseInt(formatter.format(cal.getTime()));
                        break;
                    case 2: //Month
                        // Going back 29 days gives a 30-day window ending today, matching the
                        // month cap.
                        cal.add(Calendar.DAY_OF_YEAR, -29);
                        date_start_range = Integer.parseInt(formatter.format(cal.getTime()));
                        break;
                    case 3: //Year
                        // Going back 364 days gives a 365-day window ending today, matching the
                        // year cap.
                        cal.add(Calendar.DAY_OF_YEAR, -364);
                        date_start_range = Integer.parseInt(formatter.format(cal.getTime()));
                        break;
                }

                // With filter 0 the start stays 0, so every stored date passes.
                if ( date_current_line >= date_start_range )
                    //Fill series with data from db
                {
                    try
                    {
                        // Turning the int back into text and parsing it gives local midnight of
                        // that day in epoch milliseconds.
                        String fullDate = Integer.toString(cursor.getInt(ColIndexDate));
                        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                        // A malformed date throws here and is caught below, before any slot for
                        // that row has been written.
                        long timeStamp = df.parse(fullDate).getTime();
                        // NumStr only advances for rows that pass the date filter, so the arrays
                        // hold the oldest-first run of matching rows. Slots left unfilled are cut
                        // off after the loop.
                        c_date[NumStr] = timeStamp;

                        // convert value -5:+5
                        v_health[NumStr] = (cursor.getInt(ColIndexHealth) - 5);
                        // getString returns the comment column as stored, which is null for a NULL
                        // column.
                        c_Health[NumStr] = cursor.getString(ColIndexHealthC);

                        v_sex[NumStr] = (cursor.getInt(ColIndexSex) - 5);
                        c_Sex[NumStr] = cursor.getString(ColIndexSexC);

                        v_dream[NumStr] = (cursor.getInt(ColIndexDream) - 5);
                        c_Dream[NumStr] = cursor.getString(ColIndexDreamC);

                        v_mens[NumStr] = (cursor.getInt(ColIndexMens) - 5);
                        c_Mens[NumStr] = cursor.getString(ColIndexMensC);

                        v_mood[NumStr] = (cursor.getInt(ColIndexMood) - 5);
                        c_Mood[NumStr] = cursor.getString(ColIndexMoodC);

                        v_rel[NumStr] = (cursor.getInt(ColIndexRel) - 5);
                        c_Rel[NumStr] = cursor.getString(ColIndexRelC);

                        v_act[NumStr] = (cursor.getInt(ColIndexAct) - 5);
                        c_Act[NumStr] = cursor.getString(ColIndexActC);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }finally {
                        // NumStr advances in finally: once per row that passed the date test,
                        // whether or not that row's reads succeeded.
                        NumStr++;
                    }
                }

            } while (cursor.moveToNext());
            cursor.close();
        }
        cursor.close();
        // Closes the helper's database once reading is done. LinesInDB and this method each reopen
        // it through getWritableDatabase.
        dbHelper.close();
        // From here on the count is the filtered row count, not the capped table count. With a
        // week filter, 100 rows and 5 dated in range, it becomes 5.
        NumUsedDatesFromDb = NumStr;
        // Only the date and rating arrays are trimmed, because only they feed the series. Trimming
        // drops the unfilled trailing slots.
        c_date = Arrays.copyOf(c_date, NumStr);
        v_health = Arrays.copyOf(v_health, NumStr);
        v_mood = Arrays.copyOf(v_mood, NumStr);
        v_rel = Arrays.copyOf(v_rel, NumStr);
        v_act = Arrays.copyOf(v_act, NumStr);
        v_dream = Arrays.copyOf(v_dream, NumStr);
        v_sex = Arrays.copyOf(v_sex, NumStr);
        v_mens = Arrays.copyOf(v_mens, NumStr);

        // Arrays.asList wraps the trimmed arrays as lists, with x from c_date and y from one
        // rating array per series.
        series1 = new SimpleXYSeries(Arrays.asList(c_date), Arrays.asList(v_health), act_main.CAT_1);
        series2 = new SimpleXYSeries(Arrays.asList(c_date), Arrays.asList(v_mood), act_main.CAT_2);
        series3 = new SimpleXYSeries(Arrays.asList(c_date), Arrays.asList(v_rel), act_main.CAT_3);
        series4 = new SimpleXYSeries(Arrays.asList(c_date), Arrays.asList(v_act), act_main.CAT_4);
        series5 = new SimpleXYSeries(Arrays.asList(c_date), Arrays.asList(v_dream), act_main.CAT_5);
        series6 = new SimpleXYSeries(Arrays.asList(c_date), Arrays.asList(v_sex), act_main.CAT_6);
        series7 = new SimpleXYSeries(Arrays.asList(c_date), Arrays.asList(v_mens), act_main.CAT_7);
    }

    //Count rows in DB
    private int LinesInDB()
    {
        // Walks every row to count them. It returns 0 for an empty table, and also if the query
        // throws, because the exception is caught and the counter is returned as it stands.
        int linesInDB = 0;
        try{
            db = dbHelper.getWritableDatabase();
            Cursor cursor = db.query( "mytable", null, null, null, null, null, null );
            if (cursor.moveToFirst())
            {
                do{
                    linesInDB++;
                }while (cursor.moveToNext());
            }
            // The cursor is closed whether or not any row was found.
            cursor.close();
        } catch (Exception e)
        {
        e.printStackTrace();
        }
        return linesInDB;
    }

    /**
     * Applies all chart styling plus a domain step sized from RangeFilter and NumUsedDatesFromDb.
     * DrawPlots calls it before adding series, so it always runs after the latest load.
     */
    private void setPlotSettings() {

        // Any failure in styling, such as a missing resource, shows the exception text in a toast
        // instead of stopping the activity.
        try
        {
            plotField.getGraphWidget().getDomainGridLinePaint().setColor(getResources().getColor(R.color.silver));
            plotField.getGraphWidget().getRangeGridLinePaint().setColor(getResources().getColor(R.color.silver));
            // Margins around the graph area come from dimension resources, so they follow the
            // screen density.
            plotField.getGraphWidget().setMarginTop(getResources().getDimension(R.dimen.graph_widget_margin_top));
            plotField.getGraphWidget().setMarginBottom(getResources().getDimension(R.dimen.graph_widget_margin_bot));
            plotField.getGraphWidget().setMarginLeft(getResources().getDimension(R.dimen.graph_widget_margin_left));
            plotField.getGraphWidget().setMarginRight(getResources().getDimension(R.dimen.graph_widget_margin_right));

            //RangeGrid setup
            plotField.setRangeLabel(getString(R.string.rating)); // set label for range grid
            plotField.setTicksPerRangeLabel(1); // show lables for each range +5 +4 +3 ...

            //!!Setup values range. From -5 to +5 !!
            plotField.setRangeBoundaries(-5, 5, BoundaryMode.FIXED);
            //Set ticks for range (From -5 to +5)
            plotField.setRangeStep(XYStepMode.SUBDIVIDE, 11);
            // Fixed bounds of -5 and +5 split into 11 ticks give one tick per whole value (-5, -4
            // ... +5). The "0" pattern prints them without decimals.
            plotField.setRangeValueFormat(new DecimalFormat("0"));

            //Setup RangeLabel position
            plotField.getGraphWidget().setRangeLabelHorizontalOffset(getResources().getDimension(R.dimen.range_label_h_offset)); //X offset
            plotField.getGraphWidget().setRangeLabelVerticalOffset(getResources().getDimension(R.dimen.range_label_v_offset)); //Y offset
            // Setup RangeLabel font size
            plotField.getRangeLabelWidget().getLabelPaint().setTextSize(getResources().getDimension(R.dimen.range_label_font_size));
            // Setup RangeTickLabel font size
            plotField.getGraphWidget().getRangeLabelPaint().setTextSize(getResources().getDimension(R.dimen.range_tick_label_font_size));
            // The origin tick label has its own paint, so it is sized here too to match the other
            // range ticks.
            plotField.getGraphWidget().getRangeOriginLabelPaint().setTextSize(getResources().getDimension(R.dimen.range_tick_label_font_size));

            //DomainGrid setup
            plotField.setDomainLabel(getString(R.string.date));
            plotField.setTicksPerDomainLabel(1);
            // Setup DomainTickLabel font size
            plotField.getGraphWidget().getDomainLabelPaint().setTextSize(getResources().getDimension(R.dimen.domain_tick_label_font_size));
            plotField.getGraphWidget().getDomainOriginLabelPaint().setTextSize(getResources().getDimension(R.dimen.domain_tick_label_font_size));
            // Setup DomainLabel font size
            plotField.getDomainLabelWidget().getLabelPaint().setTextSize(getResources().getDimension(R.dimen.domain_label_font_size));

            final DisplayMetrics metrics = new DisplayMetrics();
            // widthPixels is the width in the current orientation, so the title position changes
            // after a rotation.
            getWindowManager().getDefaultDisplay().getMetrics(metrics);//disp width in fpx
            Integer w = metrics.widthPixels;

            //Setup DomainLabel position
            w = (int) (w*0.40);
                // The domain title sits 40% of the display width from the left and 5 pixels up
                // from the bottom. On a 1080-pixel-wide screen that is 432 pixels in.
                PositionMetrics pm = new PositionMetrics(w, XLayoutStyle.ABSOLUTE_FROM_LEFT, 5, YLayoutStyle.ABSOLUTE_FROM_BOTTOM, AnchorPosition.LEFT_BOTTOM);
                plotField.getDomainLabelWidget().setPositionMetrics(pm);
                plotField.getGraphWidget().setDomainLabelHorizontalOffset(getResources().getDimension(R.dimen.domain_label_h_offset));
                plotField.getGraphWidget().setDomainLabelVerticalOffset(getResources().getDimension(R.dimen.domain_label_v_offset));
                // Rotating the date tick labels by -90 degrees stands them on end, so dense dates
                // need less horizontal room.
                plotField.getGraphWidget().setDomainLabelOrientation(-90);

            int datesTicks = 0; // How many date ticks on plot domain grid

            switch (RangeFilter) {

                case 0: //All
                    // For All the tick count shrinks as the data grows: 30 rows give 30 ticks, 50
                    // give 25, 80 give 24, 100 give 25, and 120 or more give 30.
                    if (NumUsedDatesFromDb < 40) datesTicks = NumUsedDatesFromDb;
                    else if (NumUsedDatesFromDb < 60) datesTicks = (int) (NumUsedDatesFromDb*0.5);
                    else if (NumUsedDatesFromDb < 90) datesTicks = (int) (NumUsedDatesFromDb*0.3);
                    else if (NumUsedDatesFromDb < 120) datesTicks = (int) (NumUsedDatesFromDb*0.25);
                    else datesTicks = 30;


                    break;
                case 1: //Week
                    datesTicks = NumUsedDatesFromDb;
                    break;
                case 2: //Month
                    datesTicks = NumUsedDatesFromDb;
                    break;
                case 3: //Year
                    // A year can hold up to 365 points, so the ticks are fixed at 30 instead of
                    // one per point.
                    datesTicks = 30;
                    break;
            }
                // For "All" the count is never zero because the dialog case still yields
                // datesTicks equal to the row count. A count of 0 comes from an empty table or a
                // week or month with no rows.
                plotField.setDomainStep(XYStepMode.SUBDIVIDE, datesTicks);


            // Domain values are epoch milliseconds, so this Format turns each tick into a yy MM dd
            // label.
            plotField.setDomainValueFormat(new Format() {
                private SimpleDateFormat dateFormat = new SimpleDateFormat("yy MM dd");

                @Override
                public StringBuffer format(Object obj, @NonNull StringBuffer toAppendTo, @NonNull FieldPosition pos) {
                    // Ticks arrive as a Number; longValue drops any fraction left by subdivided
                    // tick positions.
                    long timestamp = ((Number) obj).longValue();
                    // add half a day (1000*60*60*12) = 4.32e7
                    timestamp += 4.32e7;
                    // The half-day shift, cast back to long by the compound +=, labels a point at
                    // local midnight, or a tick up to twelve hours before it, with that day's
                    // date.
                    Date date = new Date(timestamp);
                    return dateFormat.format(date, toAppendTo, pos);
                }

                @Override
                public Object parseObject(String source, @NonNull ParsePosition pos) {
                    // Labels are only ever formatted, never parsed back, so this returns null.
                    return null;
                }
            });

            //Legend setup
            plotField.getLegendWidget().getTextPaint().setTextSize(getResources().getDimension(R.dimen.legend_text_font_size));
            plotField.getLegendWidget().getIconSizeMetrics().getHeightMetric().setValue(getResources().getDimension(R.dimen.icon));
            plotField.getLegendWidget().getIconSizeMetrics().getWidthMetric().setValue(getResources().getDimension(R.dimen.icon));

            // One column of seven rows gives one legend row per possible series.
            plotField.getLegendWidget().setTableModel( new DynamicTableModel(1, 7) );

            // An absolute width and height taken from dimens fix the legend box size whatever the
            // plot size.
            plotField.getLegendWidget().setWidth(getResources().getDimension(R.dimen.legend_w), SizeLayoutType.ABSOLUTE );
            plotField.getLegendWidget().setHeight(getResources().getDimension(R.dimen.legend_h), SizeLayoutType.ABSOLUTE );
            // Anchored at its left-bottom corner, legend_x from the left and legend_y up from the
            // bottom.
            PositionMetrics pm1 = new PositionMetrics(getResources().getDimension(R.dimen.legend_x), XLayoutStyle.ABSOLUTE_FROM_LEFT,
            getResources().getDimension(R.dimen.legend_y), YLayoutStyle.ABSOLUTE_FROM_BOTTOM, AnchorPosition.LEFT_BOTTOM);
            plotField.getLegendWidget().setPositionMetrics(pm1);

            //Setup legend back ground
            Paint bgPaint = new Paint();
            bgPaint.setColor( getResources().getColor(R.color.gray) );
            bgPaint.setStyle(Paint.Style.FILL);
            // An alpha of 20 out of 255 leaves the grey fill mostly transparent, so lines behind
            // it stay visible.
            bgPaint.setAlpha(20);
            plotField.getLegendWidget().setBackgroundPaint(bgPaint);
            plotField.getLegendWidget().setPadding(5, 5, 5, 5); // internal padding
            // Lays the legend out again after its size, position and padding have changed.
            plotField.getLegendWidget().refreshLayout();
        } catch (Exception e)
        {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Adds the series whose flags are set and shows the legend according to isLegendVisible. It
     * reads the series fields, so after a filter change CreateSeriesFromDb must run first.
     */
    private void DrawPlots(){

        // Clearing removes every series first, so each checked series is added once per redraw and
        // unchecked ones stay off.
        plotField.clear();
        // Reapplied on every draw so the domain step follows the row count of the latest load.
        setPlotSettings();

        try {

            //Series1
            if (isSubmenuChecked1) {
                LineAndPointFormatter series1Format = new LineAndPointFormatter();
                // Each visible series gets its own formatter with point labels, styled from its
                // own XML resource.
                series1Format.setPointLabelFormatter(new PointLabelFormatter());
                series1Format.configure(getApplicationContext(), R.xml.line_point_formatter_with_plf1); //get xml configs.
                plotField.addSeries(series1, series1Format); //Show series
            } else plotField.removeSeries(series1); //Hide series

            //Series2
            if (isSubmenuChecked2) {
                LineAndPointFormatter series2Format = new LineAndPointFormatter();
                series2Format.setPointLabelFormatter(new PointLabelFormatter());
                series2Format.configure(getApplicationContext(), R.xml.line_point_formatter_with_plf2);
                plotField.addSeries(series2, series2Format);
            } else plotField.removeSeries(series2);

            //Series3
            if (isSubmenuChecked3) {
                LineAndPointFormatter series3Format = new LineAndPointFormatter();
                series3Format.setPointLabelFormatter(new PointLabelFormatter());
                series3Format.configure(getApplicationContext(), R.xml.line_point_formatter_with_plf3);
                plotField.addSeries(series3, series3Format);
            } else plotField.removeSeries(series3);

            //Series4
            if (isSubmenuChecked4) {
                LineAndPointFormatter series4Format = new LineAndPointFormatter();
                series4Format.setPointLabelFormatter(new PointLabelFormatter());
                series4Format.configure(getApplicationContext(), R.xml.line_point_formatter_with_plf4);
                plotField.addSeries(series4, series4Format);
            } else plotField.removeSeries(series4);

            //Series5
            if (isSubmenuChecked5) {
                LineAndPointFormatter series5Format = new LineAndPointFormatter();
                series5Format.setPointLabelFormatter(new PointLabelFormatter());
                series5Format.configure(getApplicationContext(), R.xml.line_point_formatter_with_plf5);
                plotField.addSeries(series5, series5Format);
            } else plotField.removeSeries(series5);

            //Series6
            if (isSubmenuChecked6) {
                LineAndPointFormatter series6Format = new LineAndPointFormatter();
                series6Format.setPointLabelFormatter(new PointLabelFormatter());
                series6Format.configure(getApplicationContext(), R.xml.line_point_formatter_with_plf6);
                plotField.addSeries(series6, series6Format);
            } else plotField.removeSeries(series6);

            //Series7
            if (isSubmenuChecked7) {
                LineAndPointFormatter series7Format = new LineAndPointFormatter();
                series7Format.setPointLabelFormatter(new PointLabelFormatter());
                series7Format.configure(getApplicationContext(), R.xml.line_point_formatter_with_plf7);
                plotField.addSeries(series7, series7Format);
            } else plotField.removeSeries(series7);

            if (isLegendVisible) plotField.getLegendWidget().setVisible(true); //set legend visibility
            else plotField.getLegendWidget().setVisible(false);
            //refresh plot
            plotField.redraw();
        } catch (Exception e)
        {
            // Errors while adding series are printed, and the redraw call is then skipped.
            e.printStackTrace();
        }
    }



    //Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_graph, menu);

        // Stored so that the hide_all and category cases in onOptionsItemSelected can change these
        // checkmarks later.
        sub1 = menu.findItem(R.id.sub_cat1);
        sub2 = menu.findItem(R.id.sub_cat2);
        sub3 = menu.findItem(R.id.sub_cat3);
        sub4 = menu.findItem(R.id.sub_cat4);
        sub5 = menu.findItem(R.id.sub_cat5);
        sub6 = menu.findItem(R.id.sub_cat6);
        sub7 = menu.findItem(R.id.sub_cat7);
        subHideAll = menu.findItem(R.id.hide_all);

        //Put categories names
        sub1.setTitle(act_main.CAT_1);
        // Titles come from act_main's category names, the same names used as series titles, so the
        // menu and the legend agree.
        sub2.setTitle(act_main.CAT_2);
        sub3.setTitle(act_main.CAT_3);
        sub4.setTitle(act_main.CAT_4);
        sub5.setTitle(act_main.CAT_5);
        sub6.setTitle(act_main.CAT_6);
        sub7.setTitle(act_main.CAT_7);

        // Check Sub Menu items after Rotation (screen orientation changed)
        if (isSubmenuChecked1){ sub1.setChecked(true); } else sub1.setChecked(false);
        // The menu is rebuilt after recreation, so its checkmarks are copied from the flags that
        // onCreate restored.
        if (isSubmenuChecked2){ sub2.setChecked(true); } else sub2.setChecked(false);
        if (isSubmenuChecked3){ sub3.setChecked(true); } else sub3.setChecked(false);
        if (isSubmenuChecked4){ sub4.setChecked(true); } else sub4.setChecked(false);
        if (isSubmenuChecked5){ sub5.setChecked(true); } else sub5.setChecked(false);
        if (isSubmenuChecked6){ sub6.setChecked(true); } else sub6.setChecked(false);
        if (isSubmenuChecked7){ sub7.setChecked(true); } else sub7.setChecked(false);

        return true;
    }   //End of OnCreateOptionsMenu

    /**
     * Returns true for every listed item and passes any other item to the base class. Range items
     * reload the data and redraw; category, hide-all and legend items only redraw.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id)
        {
            // Selecting the graph action while already on this screen does nothing.
            case R.id.action_graph:
                break;
            case R.id.sub_week:
            {
                // Tapping a range item that is already checked only clears its mark. RangeFilter
                // and the plotted data stay as they were.
                if (item.isChecked()) item.setChecked(false);
                else {//Check
                    // RangeFilter must be set before CreateSeriesFromDb, because the load reads it
                    // for both the array cap and the date window.
                    RangeFilter = 1;
                    item.setChecked(true);
                    //Create Series from DB
                    CreateSeriesFromDb();
                    //Draw Plot
                    DrawPlots();
                    }
                break;
            }
            case R.id.sub_month:
            {
                if (item.isChecked()) item.setChecked(false);
                else {//Check
                    RangeFilter = 2;
                    item.setChecked(true);
                    //Create Series from DB
                    CreateSeriesFromDb();
                    //Draw Plot
                    DrawPlots();
                }
                break;
            }
            case R.id.sub_year:
            {
                if (item.isChecked()) item.setChecked(false);
                else {//Check
                    RangeFilter = 3;
                    item.setChecked(true);
                    //Create Series from DB
                    CreateSeriesFromDb();
                    //Draw Plot
                    DrawPlots();
                }
                break;
            }
            case R.id.sub_all_data:
            {
                if (item.isChecked()) item.setChecked(false);
                else {//Check
                    RangeFilter = 0;
                    item.setChecked(true);
                    //Create Series from DB
                    CreateSeriesFromDb();
                    //Draw Plot
                    DrawPlots();
                }
                break;
            }

            // Categories
            case R.id.hide_all:
                // hide_all works as a toggle: checking it sets all seven flags false, and tapping
                // it again turns all seven back on.
                if (item.isChecked()) {
                    item.setChecked(false);
                    isSubmenuChecked1 = true;
                    isSubmenuChecked2 = true;
                    isSubmenuChecked3 = true;
                    isSubmenuChecked4 = true;
                    isSubmenuChecked5 = true;
                    isSubmenuChecked6 = true;
                    isSubmenuChecked7 = true;
                    sub1.setChecked(true);
                    sub2.setChecked(true);
                    sub3.setChecked(true);
                    sub4.setChecked(true);
                    sub5.setChecked(true);
                    sub6.setChecked(true);
                    sub7.setChecked(true);
                } else {
                    item.setChecked(true);
                    isSubmenuChecked1 = false;
                    isSubmenuChecked2 = false;
                    isSubmenuChecked3 = false;
                    isSubmenuChecked4 = false;
                    isSubmenuChecked5 = false;
                    isSubmenuChecked6 = false;
                    isSubmenuChecked7 = false;
                    sub1.setChecked(false);
                    sub2.setChecked(false);
                    sub3.setChecked(false);
                    sub4.setChecked(false);
                    sub5.setChecked(false);
                    sub6.setChecked(false);
                    sub7.setChecked(false);
                }
                // No reload is needed, because the series already hold the filtered data; only the
                // choice of series to add changes.
                DrawPlots();
                break;
            case R.id.sub_cat1:
            {
                // Each category item flips its own flag and checkmark; only switching a category
                // on touches hide_all.
                if (item.isChecked()) {
                    item.setChecked(false);
                    isSubmenuChecked1 = false;
                }
                else{ //Add series to plot
                    item.setChecked(true);
                    isSubmenuChecked1 = true;
                    // Clears the hide_all mark because at least one series is now visible.
                    subHideAll.setChecked(false);
                }
                DrawPlots();
                break;
            }
            case R.id.sub_cat2:
            {
                if (item.isChecked()) {
                    item.setChecked(false);
                    isSubmenuChecked2 = false;
                }
                else {
                    item.setChecked(true);
                    isSubmenuChecked2 = true;
                    subHideAll.setChecked(false);
                }
                DrawPlots();
                break;
            }
            case R.id.sub_cat3:
            {
                if (item.isChecked()) {item.setChecked(false); isSubmenuChecked3 = false;} //unCheck
                else {   //Add series to plot
                    item.setChecked(true);
                    isSubmenuChecked3 = true;
                    subHideAll.setChecked(false);
                }
                DrawPlots();
                break;
            }
            case R.id.sub_cat4:
            {
                if (item.isChecked()) {item.setChecked(false); isSubmenuChecked4 = false;} //unCheck
                else {   //Add series to plot
                    item.setChecked(true);
                    isSubmenuChecked4 = true;
                    subHideAll.setChecked(false);
                }
                DrawPlots();
                break;
            }
            case R.id.sub_cat5:
            {
                if (item.isChecked()) {item.setChecked(false); isSubmenuChecked5 = false;} //unCheck
                else {   //Add series to plot
                    item.setChecked(true);
                    isSubmenuChecked5 = true;
                    subHideAll.setChecked(false);
                }

                DrawPlots();
                break;
            }
            case R.id.sub_cat6:
            {
                if (item.isChecked()) {item.setChecked(false); isSubmenuChecked6 = false;} //unCheck
                else {   //Add series to plot
                    item.setChecked(true);
                    isSubmenuChecked6 = true;
                    subHideAll.setChecked(false);
                }
                DrawPlots();
                break;
            }
            case R.id.sub_cat7:
            {
                if (item.isChecked()) {item.setChecked(false); isSubmenuChecked7 = false;} //unCheck
                else {   //Add series to plot
                    item.setChecked(true);
                    isSubmenuChecked7 = true;
                    subHideAll.setChecked(false);
                }
                DrawPlots();
            break;
            }
            // The icon shows what the next tap will do: legend_show while the legend is hidden,
            // legend_hide while it is shown.
            case R.id.action_legend_visible:
                //Toggle legend visibility
                if (isLegendVisible) {isLegendVisible = false; item.setIcon(getResources().getDrawable(R.drawable.legend_show)); //Invisible
                    DrawPlots();
                }
                else {isLegendVisible = true; item.setIcon(getResources().getDrawable(R.drawable.legend_hide)); //Visible
                    DrawPlots();
                }
                break;
            //Share icon
            case R.id.action_share:
                // The screenshot captures what is on screen, so the chart is shared as drawn, with
                // the current filter and visible series.
                shareImage();
                break;
            case R.id.action_export_data:
                startActivity(new Intent(this, act_dataexport.class));
                break;
            case R.id.action_categories:
                startActivity(new Intent(this, act_categories.class));
                break;

        default:
            // Items not listed here, including the up arrow enabled in onCreate, go to the base
            // implementation.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onSaveInstanceState (@NonNull Bundle saveInstanceState){
        // Only the seven visibility flags are saved; RangeFilter and isLegendVisible fall back to
        // their onCreate defaults after recreation.
        saveInstanceState.putBoolean(GRAF1, isSubmenuChecked1);
        saveInstanceState.putBoolean(GRAF2, isSubmenuChecked2);
        saveInstanceState.putBoolean(GRAF3, isSubmenuChecked3);
        saveInstanceState.putBoolean(GRAF4, isSubmenuChecked4);
        saveInstanceState.putBoolean(GRAF5, isSubmenuChecked5);
        saveInstanceState.putBoolean(GRAF6, isSubmenuChecked6);
        saveInstanceState.putBoolean(GRAF7, isSubmenuChecked7);

        super.onSaveInstanceState(saveInstanceState);
    }

    /**
     * Writes the screenshot into a "Mood Barometer" folder on external storage, creating the folder
     * if it is missing, using a name stamped with the current date and 24-hour HHmm time, then
     * offers it through a share chooser.
     */
    @SuppressWarnings("deprecation")
    private void shareImage(){
        try{
            // These local variables shadow the cal and dtPattern fields, so the date state used
            // for filtering is left untouched.
            GregorianCalendar cal = new GregorianCalendar();
            String dtPattern = "yyyy-MM-dd_HHmm";
            DateFormat formatter = new SimpleDateFormat(dtPattern);
            // The stamp has minute precision. Two shares in the same minute produce the same path,
            // and the second write replaces the first.
            String dt = formatter.format(cal.getTime());

            String imagePath = Environment.getExternalStorageDirectory()+"/Mood Barometer/Screenshot_" + dt + ".png";
            File imageFileToShare = new File(imagePath);
            // mkdirs creates the folder and any missing parents and leaves an existing folder
            // alone; its result is not checked.
            imageFileToShare.getParentFile().mkdirs();

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            // The screenshot is taken before the chooser opens, so it shows this activity rather
            // than the chooser.
            Bitmap bitmap = takeScreenshot();
            // saveBitmap prints and swallows its own errors, so the chooser still opens after a
            // failed write.
            saveBitmap(bitmap,imagePath);

            // A file URI hands the receiving app the saved path directly.
            Uri uri = Uri.fromFile(imageFileToShare);
            share.putExtra(Intent.EXTRA_STREAM, uri);

            // createChooser asks the user to pick the target app on each share.
            startActivity(Intent.createChooser(share, getString(R.string.share)));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uses the drawing cache of the window's root view, so the bitmap contains everything drawn in
     * the window, including the ad banner.
     */
    public Bitmap takeScreenshot(){
        //save whole screen
        View rootView = findViewById(android.R.id.content).getRootView();
        // Caching is switched on and left on; the returned bitmap belongs to that cache.
        rootView .setDrawingCacheEnabled(true);
        return rootView .getDrawingCache();
    }

    /**
     * Writes the bitmap as JPEG at quality 90 to b_path, replacing any existing file. Errors are
     * printed and not rethrown.
     */
    public void saveBitmap(Bitmap bitmap, String b_path) {
        try{
            File imagePath = new File(b_path);
            FileOutputStream fos;
            fos = new FileOutputStream(imagePath);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
            } finally {
                // Closing in finally releases the stream even when compress or flush throws.
                fos.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * onCreate shows this dialog when fewer than two rows exist, since a line needs at least two
     * points.
     */
    private void ShowInfoDialog()
    {
        //Dialog for warning (if graph can be built from saved data or not)
        try {
            AlertDialog.Builder d = new AlertDialog.Builder(this);
            d.setTitle(R.string.need_more_data);
            ViewGroup root = (ViewGroup) findViewById(R.id.popup_element);
            // popup_info supplies the dialog body, and its tvPopupTop text is replaced with the
            // full explanation.
            View layout = getLayoutInflater().inflate(R.layout.popup_info, root);
            d.setView(layout);
            TextView tv = (TextView) layout.findViewById(R.id.tvPopupTop);
            tv.setText(getString(R.string.need_more_data_full));
            // Close only dismisses the dialog; the graph stays open with whatever data exists.
            d.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
            });
            d.create();
            d.show();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause(){
        // Pauses the ad while the activity is in the background; onResume resumes it.
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        adView.resume();
    }

    @Override
    public void onDestroy(){
        // Releases the ad view before the activity is destroyed.
        adView.destroy();
        super.onDestroy();
    }
}
