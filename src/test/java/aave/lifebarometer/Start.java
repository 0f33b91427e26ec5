package aave.lifebarometer;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric is the phone. It gives the location manager a fix, launches act_main,
 * lets the background downloads finish and writes the window to target/screens/act_main.png.
 * Run it with the feeds stand-in up (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h820dp")
public class Start {
    /**
     * The w400dp-h820dp qualifiers give the window a size for the screenshot; the fix feeds the
     * weather request.
     */
    @Test
    public void start() throws Exception {
        Host.fix(55.75, 37.62);
        Activity activity = Host.launch(act_main.class, null).get();
        // Prints the absolute path of the written PNG.
        System.out.println(Host.screen(activity, "act_main"));
    }
}
