/*
 * Launches the main screen once after Host.reset, prints the service state, version, local address
 * and the SIP and gatekeeper LEDs, then draws the window into a bitmap and writes it as a PNG. It
 * asserts nothing: it is a way to look at the start screen from the build, and the native graphics
 * mode is what makes the drawing produce real pixels.
 */
package com.calmelio.beehd;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmelio.beehd.gui.GlobalStorage;
import com.calmelio.beehd.gui.MainAct;
import com.calmelio.beehd.standin.Host;

import org.jallanor.uctogether.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its users do: MainAct under Robolectric, with the engine stand-in. Prints what
 * the main screen shows and saves it to target/screen.png. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host.reset();
        MainAct main = Host.launch(MainAct.class);

        System.out.println("service state: " + new GlobalStorage().getServiceState());
        System.out.println("version:       " + text(main, R.id.version));
        System.out.println("local address: " + text(main, R.id.ipinfo));
        System.out.println("SIP:           " + led(main, R.id.status_sip));
        System.out.println("H.323 GK:      " + led(main, R.id.status_gk));

        View screen = main.getWindow().getDecorView();
        // ARGB_8888 keeps full colour and alpha, and the size is the decor view's laid-out width
        // and height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path, so it resolves against the JVM's working directory.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot:    " + png.getAbsolutePath());
    }

    private static String text(MainAct main, int id) {
        TextView view = main.findViewById(id);
        // A missing view prints (none) instead of failing, so the rest of the report still comes
        // out.
        return view == null ? "(none)" : view.getText().toString();
    }

    private static String led(MainAct main, int id) {
        ImageView view = main.findViewById(id);
        if (view == null || view.getDrawable() == null)
            return "(none)";
        // Only led_small_on counts as registered; any other drawable reads as off.
        return shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.led_small_on
                ? "registered (LED on)" : "not registered (LED off)";
    }
}
