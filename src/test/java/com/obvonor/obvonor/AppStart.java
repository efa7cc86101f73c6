/*
 * Robolectric harness that starts the app the way the launcher would, waits for the first screen
 * to settle, renders the window to a PNG and prints every visible text. It takes the launcher
 * class from the manifest's launch intent rather than naming it, and relies on AppTestBase for the
 * server and the waiting. Native graphics mode lets drawing produce real pixels.
 */
package com.obvonor.obvonor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, as its host does it: MyApplication with its bound services (HostApplication),
 * then the launcher activity the manifest declares, against the replacement API server. Saves the
 * window as target/app-start.png and prints the texts the screen shows. Run it with the README's
 * start command; it is not one of the tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        View window = activity.getWindow().getDecorView();
        ListView list = (ListView) activity.findViewById(R.id.organization_list);
        // Settles on either outcome, rows in the list or the retry view becoming visible, so the
        // run also ends on that screen instead of timing out.
        waitFor(() -> list.getChildCount() > 0 || activity.findViewById(R.id.retry).isShown());

        // Drawing the decor view into an ARGB_8888 bitmap of its laid-out size captures the whole
        // window; this only works because the activity was made visible above.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getSimpleName() + "; window saved as " + png);
        printTexts(window);
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with all its children, so only what a user could see
        // is printed; empty texts are dropped.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
