package fmradio.radio.henilshahapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start: launches the manifest's launcher activity as Android would, against the stub server, and saves a
 * PNG of each screen it shows under target/screens/ until the app waits for the user. Not part of the test run
 * (run it with -Dtest=StartApp).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

    static final File SCREENS = new File("target/screens");

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = launch(launch);
        int shot = 0;
        // The app runs until it shows a dialog that waits for a choice, or shows a screen that starts nothing more.
        while (true) {
            final Activity current = activity;
            loopUntil(() -> ShadowDialog.getLatestDialog() != null || shadowOf(current).peekNextStartedActivity() != null, 20000);
            save(activity.getWindow().getDecorView(), ++shot + "-" + activity.getClass().getSimpleName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                save(dialog.getWindow().getDecorView(), ++shot + "-" + activity.getClass().getSimpleName() + "-dialog");
                break;
            }
            activity = launch(shadowOf(activity).getNextStartedActivity());
        }
        System.out.println("Screens saved in " + SCREENS.getAbsolutePath());
    }

    /** Draws a window's view into a PNG, laying it out at the screen's size first where the host did not. */
    static void save(View view, String name) throws IOException {
        if (view.getWidth() == 0) {
            int w = view.getResources().getDisplayMetrics().widthPixels;
            int h = view.getResources().getDisplayMetrics().heightPixels;
            view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
