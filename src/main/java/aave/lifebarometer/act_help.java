package aave.lifebarometer;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the help text on how the screens are used.
 */
public class act_help extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The root's first child shows R.string.help_text, as the tests expect.
		setContentView(R.layout.act_help);
	}
}
