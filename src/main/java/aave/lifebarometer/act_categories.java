/*
 * Shows seven buttons that carry category names and lets the user rename each one through a
 * dialog, storing the new name both in act_main's static CAT_1 to CAT_7 fields and in the
 * categories table of DB_Cats. A click on a button goes to ShowRenameCategoryDialog with that
 * button's number; saving the dialog goes to RenameCategory, which sets the button text and then
 * calls WriteDbCategories, which copies that text back into act_main and the table. In onCreate
 * the labels read from the table are replaced right away by the act_main values. The ad view
 * loaded in onCreate is paused, resumed and destroyed along with the activity.
 */
package aave.lifebarometer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class act_categories extends Activity implements View.OnClickListener {
	private AdView adView;
	Button catButton1, catButton2, catButton3, catButton4, catButton5,
			catButton6, catButton7;
	/**
	 * Helper for the categories table; each read or write opens the database and closes it again
	 * before returning.
	 */
	DB_Cats dbCategories;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_cat);

		catButton1 = (Button) findViewById(R.id.btnCat1);
		catButton2 = (Button) findViewById(R.id.btnCat2);
		catButton3 = (Button) findViewById(R.id.btnCat3);
		catButton4 = (Button) findViewById(R.id.btnCat4);
		catButton5 = (Button) findViewById(R.id.btnCat5);
		catButton6 = (Button) findViewById(R.id.btnCat6);
		catButton7 = (Button) findViewById(R.id.btnCat7);
		catButton1.setOnClickListener(this);
		catButton2.setOnClickListener(this);
		catButton3.setOnClickListener(this);
		catButton4.setOnClickListener(this);
		catButton5.setOnClickListener(this);
		catButton6.setOnClickListener(this);
		catButton7.setOnClickListener(this);
		// Must exist before ReadDBCategories runs on the next step, which dereferences it.
		dbCategories = new DB_Cats(this);

		// Any labels set from the stored row are overwritten by the act_main values on the
		// following lines, so the buttons end up showing whatever act_main holds.
		ReadDBCategories();
		catButton1.setText(act_main.CAT_1);
		catButton2.setText(act_main.CAT_2);
		catButton3.setText(act_main.CAT_3);
		catButton4.setText(act_main.CAT_4);
		catButton5.setText(act_main.CAT_5);
		catButton6.setText(act_main.CAT_6);
		catButton7.setText(act_main.CAT_7);
		// Ad loading errors are caught and printed so the category screen still opens.
		try {
			// *** GOOGLE ADS
			adView = (AdView) this.findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// enables back button in ActionBar
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				// The up arrow is enabled only on API level 16 and above; on older levels the
				// action bar is left as it is.
				if (Build.VERSION.SDK_INT >= 16) {
					actionBar.setDisplayHomeAsUpEnabled(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps each button id to its 1-based category number, the same number used for the column catN
	 * and the field act_main.CAT_N.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCat1:
			ShowRenameCategoryDialog(1);
			break;
		case R.id.btnCat2:
			ShowRenameCategoryDialog(2);
			break;
		case R.id.btnCat3:
			ShowRenameCategoryDialog(3);
			break;
		case R.id.btnCat4:
			ShowRenameCategoryDialog(4);
			break;
		case R.id.btnCat5:
			ShowRenameCategoryDialog(5);
			break;
		case R.id.btnCat6:
			ShowRenameCategoryDialog(6);
			break;
		case R.id.btnCat7:
			ShowRenameCategoryDialog(7);
			break;
		}
	}

	/**
	 * Column 0 of the query result is id, so indices 1 to 7 are cat1 to cat7. Only the first row
	 * is read; with no rows the buttons keep their layout text. Every exception is printed, and
	 * the helper is closed in finally whichever way the method leaves.
	 */
	private void ReadDBCategories() {
		Cursor cursor;
		try {
			// The first open of the database runs DB_Cats.onCreate, which creates the empty
			// categories table.
			SQLiteDatabase dbC = dbCategories.getWritableDatabase();
			cursor = dbC.query("categories", null, null, null, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				catButton1.setText(cursor.getString(1));
				catButton2.setText(cursor.getString(2));
				catButton3.setText(cursor.getString(3));
				catButton4.setText(cursor.getString(4));
				catButton5.setText(cursor.getString(5));
				catButton6.setText(cursor.getString(6));
				catButton7.setText(cursor.getString(7));
			}
			cursor.close();
		} catch (CursorIndexOutOfBoundsException ec) {
			ec.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbCategories.close();
		}
	}

	/**
	 * Reads the name from the button rather than taking it as a parameter, so the button text must
	 * already be set; RenameCategory does this first. The UPDATE has no WHERE clause, so it writes
	 * the name into every row, and on an empty table only the act_main field changes. A number
	 * outside 1 to 7 changes nothing but still opens and closes the database.
	 */
	private void WriteDbCategories(int cat) {
		SQLiteDatabase dbC;
		try {
			dbC = dbCategories.getWritableDatabase();
			switch (cat) {
			case 1:
				act_main.CAT_1 = catButton1.getText().toString();
				// The name is passed as a bound argument, so quotes or semicolons in it are stored
				// as plain text.
				dbC.execSQL("UPDATE categories SET cat1=?;", new Object[] { act_main.CAT_1 });
				break;
			case 2:
				act_main.CAT_2 = catButton2.getText().toString();
				dbC.execSQL("UPDATE categories SET cat2=?;", new Object[] { act_main.CAT_2 });
				break;
			case 3:
				act_main.CAT_3 = catButton3.getText().toString();
				dbC.execSQL("UPDATE categories SET cat3=?;", new Object[] { act_main.CAT_3 });
				break;
			case 4:
				act_main.CAT_4 = catButton4.getText().toString();
				dbC.execSQL("UPDATE categories SET cat4=?;", new Object[] { act_main.CAT_4 });
				break;
			case 5:
				act_main.CAT_5 = catButton5.getText().toString();
				dbC.execSQL("UPDATE categories SET cat5=?;", new Object[] { act_main.CAT_5 });
				break;
			case 6:
				act_main.CAT_6 = catButton6.getText().toString();
				dbC.execSQL("UPDATE categories SET cat6=?;", new Object[] { act_main.CAT_6 });
				break;
			case 7:
				act_main.CAT_7 = catButton7.getText().toString();
				dbC.execSQL("UPDATE categories SET cat7=?;", new Object[] { act_main.CAT_7 });
				break;
				
			}

			dbC.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the items of menu_cat; the help and graph items are handled in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_cat, menu);
		return true;
	}

	/**
	 * Help and graph open their activities and report the item as handled; any other item, such as
	 * the up arrow, goes to the base class, whose result is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
		case R.id.action_help:
			startActivity(new Intent(this, act_help.class));
			break;
		case R.id.action_graph:
			startActivity(new Intent(this, act_graph.class));
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}

	// *********** ПОПАП ДЛЯ ПЕРЕИМЕНОВАНИЯ КАТЕГОРИИ
	private void ShowRenameCategoryDialog(final int catNumber) {
		// The edit field starts with the current name from act_main for catNumber; a number
		// outside 1 to 7 leaves it empty. The dialog has only a positive button, which passes the
		// edited text to RenameCategory.
		try {
			AlertDialog.Builder d = new AlertDialog.Builder(
					this);
			d.setIcon(R.drawable.comment_saved);
			d.setTitle(R.string.menu_category);
			// If no view with this id exists in the current layout, root is null and inflate
			// returns the newly inflated popup view itself.
			ViewGroup root = (ViewGroup) findViewById(R.id.popup_element);
			final View layout = this.getLayoutInflater().inflate(
					R.layout.popup_comment, root);
			d.setView(layout);

			String currentCatName="";
			switch (catNumber) {
			case 1:
				currentCatName = act_main.CAT_1;
				break;
			case 2:
				currentCatName = act_main.CAT_2;
				break;
			case 3:
				currentCatName = act_main.CAT_3;
				break;
			case 4:
				currentCatName = act_main.CAT_4;
				break;
			case 5:
				currentCatName = act_main.CAT_5;
				break;
			case 6:
				currentCatName = act_main.CAT_6;
				break;
			case 7:
				currentCatName = act_main.CAT_7;
				break;
			}
			final TextView tvRename = (TextView) layout.findViewById(R.id.editTextEnterComment);
			tvRename.setText(currentCatName);
			TextView tv = (TextView) layout.findViewById(R.id.tvPopupTop);
			tv.setText(getString(R.string.enter_new_cat));

			d.setPositiveButton(R.string.save_close, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// rename buttons
					String newCatName = String.valueOf(tvRename.getText());
					// The text is read when the button is pressed, so it holds whatever the user
					// typed.
					RenameCategory(catNumber, newCatName);
					dialog.dismiss();
				}
			});

			d.create();
			d.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the button text before calling WriteDbCategories, because that method reads the new
	 * name back from the same button.
	 */
	private void RenameCategory(int catNumber, String newName) {
		switch (catNumber) {
		case 1:
			catButton1.setText(newName);
			WriteDbCategories(1);
			break;
		case 2:
			catButton2.setText(newName);
			WriteDbCategories(2);
			break;
		case 3:
			catButton3.setText(newName);
			WriteDbCategories(3);
			break;
		case 4:
			catButton4.setText(newName);
			WriteDbCategories(4);
			break;
		case 5:
			catButton5.setText(newName);
			WriteDbCategories(5);
			break;
		case 6:
			catButton6.setText(newName);
			WriteDbCategories(6);
			break;
		case 7:
			catButton7.setText(newName);
			WriteDbCategories(7);
			break;
		}
		
	}

	/**
	 * The ad view is paused before the base onPause runs and resumed after the base onResume runs.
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

	/**
	 * Releases the ad view before the activity itself is torn down.
	 */
	@Override
	protected void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}
}
