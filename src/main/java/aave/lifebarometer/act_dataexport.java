/*
 * Builds one HTML page holding a table of every stored day's ratings and comments, shows it in a
 * WebView, and can save the same page to a file on external storage. onCreate puts together the
 * head and styles, a header row made of a date heading and the seven act_main category names, body
 * rows from DbData2html, and the closing tags, then loads the result into the WebView.
 * saveDataToFile writes the finished data2html field, so it depends on onCreate having built it,
 * and it runs only from the options menu. The ad view follows the activity lifecycle.
 */
package aave.lifebarometer;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class act_dataexport extends Activity {
	/**
	 * Complete HTML page; it is built once in onCreate and saved to disk unchanged by
	 * saveDataToFile.
	 */
	String data2html;
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_dataexport);
		// ********** Формируем страницу web
		data2html = "<html><head>"
				+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"
				+ "<meta name=\"Publisher-Email\" Content=\"contact@publisher.example\">"
				+ "<meta name=\"Publisher-URL\" Content=\"https://store.example/apps/lifebarometer\">"
				+ "<meta name=\"copyright\" Content=\"Example Publisher, 2015\">"
				+ "<style>.fixed_headers { width: 900px; table-layout: fixed; border-collapse: collapse; box-shadow: 10px 10px 5px #888888;}"
				+ ".fixed_headers th, .fixed_headers td { padding: 5px; text-align: left; }"
				+ ".fixed_headers td:nth-child(1), .fixed_headers th:nth-child(1) { min-width: 100px; }"
				+ ".fixed_headers td:nth-child(2), .fixed_headers th:nth-child(2) { min-width: 100px; }"
				+ ".fixed_headers td:nth-child(3), .fixed_headers th:nth-child(3) { min-width: 100px; }"
				+ ".fixed_headers td:nth-child(4), .fixed_headers th:nth-child(4) { min-width: 100px; }"
				+ ".fixed_headers td:nth-child(5), .fixed_headers th:nth-child(5) { min-width: 100px; }"
				+ ".fixed_headers td:nth-child(6), .fixed_headers th:nth-child(6) { min-width: 100px; }"
				+ ".fixed_headers td:nth-child(7), .fixed_headers th:nth-child(7) { min-width: 100px; }"
				+ ".fixed_headers td:nth-child(8), .fixed_headers th:nth-child(8) { width: 100px;}"
				+ ".fixed_headers thead { background-color: #333333; color: #fdfdfd; }"
				+ ".fixed_headers thead tr { display: block; position: relative; }"
				+ ".fixed_headers tbody { display: block; overflow: auto; width: 100%; height: 100%; }"
				+ "table {height: 100%;}"
				+ ".fixed_headers tbody tr:nth-child(even) { background-color: #dddddd; }</style></head>"
				+ "<body><table class=\"fixed_headers\"><thead><tr>";
		// Header order is date, then CAT_1 to CAT_7; each body row in DbData2html lists health,
		// mood, rel, act, dream, sex and mens in that order, so the nth category heading sits
		// above the nth of these columns.
		data2html += "<th>" + getResources().getString(R.string.date) + "</th>";
		data2html += "<th>" + act_main.CAT_1 + "</th>";
		data2html += "<th>" + act_main.CAT_2 + "</th>";
		data2html += "<th>" + act_main.CAT_3 + "</th>";
		data2html += "<th>" + act_main.CAT_4 + "</th>";
		data2html += "<th>" + act_main.CAT_5 + "</th>";
		data2html += "<th>" + act_main.CAT_6 + "</th>";
		data2html += "<th>" + act_main.CAT_7 + "</th>";
		// When DbData2html fails it returns the exception text, and that text is placed inside
		// tbody in place of the rows.
		data2html += "</tr></thead><tbody>";
		// ********* Считываем данные из БД и формируем данные в образ
		// html в переменной data2html
		data2html += DbData2html();
		data2html += "</tbody></table></body></html>";
		// Отображаем данные в WebView
		WebView v = (WebView) findViewById(R.id.webView);
		WebSettings settings = v.getSettings();
		// The declared UTF-8 encoding matches the charset in the page's meta tag and the encoding
		// passed to loadDataWithBaseURL, so non-ASCII category names and comments display
		// correctly.
		settings.setDefaultTextEncodingName("utf-8");
		settings.setBuiltInZoomControls(true);
		v.loadDataWithBaseURL("about:blank", data2html, "text/html", "utf-8",
				"about:blank");
		// *** GOOGLE ADS
		try {
			adView = (AdView) this.findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads every row of DBHelper's mytable sorted by the date column and turns each into one
	 * table row. The date must be an 8-character yyyyMMdd string and each rating a numeric string.
	 * Each rating is shown shifted down by 5, with its comment after a line break. Any exception,
	 * such as a short date, a non-numeric rating or a missing column, replaces the whole result
	 * with the exception text.
	 */
	private String DbData2html() {
		String resHTML = "";
		try {
			// читаем и формируем строки html с оценками и комментариями
			DBHelper helper = new DBHelper(this);
			Cursor cursor = helper.getWritableDatabase().query("mytable", null,
					null, null, null, null, "date");
			// moveToFirst returns false on an empty table, so an empty string is returned and the
			// table body stays empty.
			if (cursor.moveToFirst()) {
				do {
					int ColIndexDate = cursor.getColumnIndex("date");
					int ColIndexHealth = cursor.getColumnIndex("health");
					int ColIndexHealthC = cursor
							.getColumnIndex("commentHealth");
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

					// The date is split by position: characters 0 to 4 give the year, 4 to 6 the
					// month and 6 to 8 the day, joined as yyyy/MM/dd.
					String dateToday = cursor.getString(ColIndexDate)
							.substring(0, 4) + "/";
					dateToday += cursor.getString(ColIndexDate).substring(4, 6)
							+ "/";
					dateToday += cursor.getString(ColIndexDate).substring(6, 8);

					resHTML += "<tr>";
					resHTML += "<td>" + dateToday + "</td>";
					// A stored rating of 7 is shown as 2 and a stored 0 as -5; the comment is
					// added as stored, and a null comment becomes the text "null".
					resHTML += "<td>"
							+ Integer.toString(Integer.parseInt(cursor
									.getString(ColIndexHealth)) - 5)
							+ "<br>" + cursor.getString(ColIndexHealthC)
							+ "</td>";
					resHTML += "<td>"
							+ Integer.toString(Integer.parseInt(cursor
									.getString(ColIndexMood)) - 5) + "<br>"
							+ cursor.getString(ColIndexMoodC) + "</td>";
					resHTML += "<td>"
							+ Integer.toString(Integer.parseInt(cursor
									.getString(ColIndexRel)) - 5) + "<br>"
							+ cursor.getString(ColIndexRelC) + "</td>";
					resHTML += "<td>"
							+ Integer.toString(Integer.parseInt(cursor
									.getString(ColIndexAct)) - 5) + "<br>"
							+ cursor.getString(ColIndexActC) + "</td>";
					resHTML += "<td>"
							+ Integer.toString(Integer.parseInt(cursor
									.getString(ColIndexDream)) - 5) + "<br>"
							+ cursor.getString(ColIndexDreamC) + "</td>";
					resHTML += "<td>"
							+ Integer.toString(Integer.parseInt(cursor
									.getString(ColIndexSex)) - 5) + "<br>"
							+ cursor.getString(ColIndexSexC) + "</td>";
					resHTML += "<td>"
							+ Integer.toString(Integer.parseInt(cursor
									.getString(ColIndexMens)) - 5) + "<br>"
							+ cursor.getString(ColIndexMensC) + "</td>";
					resHTML += "</tr>";
				} while (cursor.moveToNext());
			}
			// Closing happens only when all rows were read without error.
			cursor.close();
			helper.close();
		} catch (Exception e) {
			e.printStackTrace();
			resHTML = e.toString();
		}
		return resHTML;
	}

	// ********* Сохранить данные в файл *********
	private void saveDataToFile() {
		try {
			// Подготовка имени файла
			GregorianCalendar cal = new GregorianCalendar();
			// The file name comes from the current time in this pattern, so two saves within the
			// same minute use the same name and the later save overwrites the earlier file.
			String dtPattern = "yyyy-MM-dd_HHmm";
			DateFormat formatter = new SimpleDateFormat(dtPattern);
			String dt = formatter.format(cal.getTime());

			// The file goes into the "Mood Barometer" folder on external storage, which is created
			// if it is missing.
			File fpath = new File(Environment.getExternalStorageDirectory()
					+ "/Mood Barometer/" + dt + ".htm");
			// If the folder cannot be created, the FileWriter below throws; the exception is
			// printed and no toast is shown.
			fpath.getParentFile().mkdirs();
			FileWriter writer = new FileWriter(fpath);
			writer.append(data2html);
			writer.flush();
			writer.close();
			// The toast shows the full path of the saved file.
			Toast.makeText(this, getString(R.string.file_saved) + " " + fpath,
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ********* Анализ нажатия кнопок меню *****************
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_export, menu);
		// The save item added here is handled in onOptionsItemSelected.
		return true;
	}

	/**
	 * Only the save item is handled here; any other item goes to the base class, whose result is
	 * returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
		case R.id.action_save_file:
			saveDataToFile();
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}

	/**
	 * The ad view is paused before the base onPause runs, resumed after the base onResume runs,
	 * and destroyed in onDestroy.
	 */
	@Override
	public void onPause() {
		adView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		adView.resume();
	}

	@Override
	protected void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}
}
