/*
 * The start, not the product's code: runs the app in its host as its user starts it. Robolectric
 * creates BWApplication from the manifest (HostStart has put the backend stand-in on loopback and
 * pointed the app at it first); the launcher icon's intent starts LauncherActivity; the looper runs,
 * following what the app starts, until a screen other than the launcher shows. Its visible text is
 * printed and its picture written to target/first-screen.png. Run by the README's start command;
 * its name keeps it out of the test run.
 */
package host;

import android.app.Activity;

import com.talvolia.activities.LauncherActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        Screens screens = new Screens();
        screens.launch();
        screens.until(a -> !(a instanceof LauncherActivity), 30000);
        Activity shown = screens.settle(500);
        File png = screens.png(new File("target/first-screen.png"));
        System.out.println("First screen: " + shown.getClass().getSimpleName());
        System.out.print(screens.text());
        System.out.println("Picture: " + png.getPath());
    }
}
