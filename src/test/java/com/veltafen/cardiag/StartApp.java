package com.veltafen.cardiag;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltafen.cardiag.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: launches MainActivity under Robolectric, the app's host, as a user would, with the
 * code-service stand-in running on 127.0.0.1 (the pom points the app at it) and the OBD dongle
 * stand-in paired, plugged into a car with fault codes. On the first start it answers the choose-car dialog with -Dmake and -Dmodel (default Renault Clio),
 * then prints the texts the home screen shows and saves a screenshot as target/home.png.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (value.equalsIgnoreCase(spinner.getAdapter().getItem(i).toString())) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new IllegalArgumentException(value + " is not offered");
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void start() throws Exception {
        System.out.println("Code service stand-in on http://127.0.0.1:" + Services.codeServer().getPort() + "/");
        Services.pairDongle(Services.sampleCar());
        Services.sharedStorage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
            choose(dialog.findViewById(R.id.makeSpinner), System.getProperty("make", "Renault"));
            choose(dialog.findViewById(R.id.modelSpinner), System.getProperty("model", "Clio"));
            dialog.findViewById(R.id.saveCarBtn).performClick();
            idle();
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("Home screen:");
        printTexts(screen);

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
