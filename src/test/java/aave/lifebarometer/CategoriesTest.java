/*
 * Checks two things under Robolectric. First, renaming a category through the categories screen's
 * dialog relabels its button at once, and act_main shows the new name both after it resumes and
 * when launched afresh with the static CAT_2 blanked. Second, the help screen opens from the
 * option menus of both the main and the categories screens and shows the help text.
 */
package aave.lifebarometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {
    @Test
    public void renamedCategoryIsStoredAndShownOnTheMainScreen() {
        ActivityController<act_main> main = Host.launch(act_main.class, null);
        // fromMenu picks the item on main, asserts that the started intent targets act_categories,
        // and launches that screen with the same intent.
        act_categories categories = GraphTest.fromMenu(main.get(), R.id.action_categories,
                act_categories.class).get();
        assertTrue(categories.findViewById(R.id.adView) instanceof AdView);
        Button mood = categories.findViewById(R.id.btnCat2);
        assertEquals("Mood", mood.getText().toString());
        // The click is expected to open an AlertDialog whose edit field starts with the current
        // name; getLatestDialog is how the test reaches it.
        mood.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.editTextEnterComment);
        assertEquals("Mood", name.getText().toString());
        name.setText("Joy");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle waits for queued background tasks and runs posted main-thread messages, so the
        // label is read only after the rename has been applied.
        Host.settle();
        assertEquals("Joy", mood.getText().toString());
        // Only the second button may change; the third keeps its default name.
        assertEquals("Relationship", ((Button) categories.findViewById(R.id.btnCat3)).getText().toString());

        // Pausing and resuming the still-open main screen must be enough for tvc2 to show the new
        // name.
        main.pause().resume();
        assertEquals("Joy", ((TextView) main.get().findViewById(R.id.tvc2)).getText().toString());
        // With the static field blanked, the freshly launched screen is still expected to show
        // "Joy", so the name must survive outside CAT_2.
        act_main.CAT_2 = "";
        act_main again = MainScreenTest.open();
        assertEquals("Joy", ((TextView) again.findViewById(R.id.tvc2)).getText().toString());
        assertEquals("Health", ((TextView) again.findViewById(R.id.tvc1)).getText().toString());
    }

    @Test
    public void helpOpensFromTheMainAndCategoriesMenus() {
        act_main main = MainScreenTest.open();
        act_help help = GraphTest.fromMenu(main, R.id.action_help, act_help.class).get();
        ViewGroup content = help.findViewById(android.R.id.content);
        // Assumes the help layout's root is a ViewGroup whose first child is the TextView; moving
        // the text elsewhere in the layout breaks this cast.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(help.getString(R.string.help_text), text.getText().toString());
        act_categories categories = GraphTest.fromMenu(main, R.id.action_categories, act_categories.class).get();
        // Here only the started intent's target is checked; the launched help screen is not
        // inspected.
        GraphTest.fromMenu(categories, R.id.action_help, act_help.class);
    }
}
