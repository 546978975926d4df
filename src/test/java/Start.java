import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * Starts the program the way the device would: the server stand-in, then the activity the manifest
 * marks as launcher, inside Robolectric. When the screen has stopped changing it prints the texts
 * on screen and writes a screenshot to target/start.png. Not part of the test suite (the name
 * matches none of surefire's patterns); run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi") // a common phone screen
public class Start {

	@Test
	public void start() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// the network state is a sticky broadcast on a device
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("launcher: " + launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();

		// the requests have finished when the screen stays the same for two seconds
		View decor = activity.getWindow().getDecorView();
		String last = null;
		long still = System.currentTimeMillis(), end = still + 30000;
		while (System.currentTimeMillis() - still < 2000 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			StringBuilder now = new StringBuilder();
			walk(decor, now, true);
			if (!now.toString().equals(last)) {
				last = now.toString();
				still = System.currentTimeMillis();
			}
			Thread.sleep(50);
		}

		StringBuilder texts = new StringBuilder();
		walk(decor, texts, false);
		System.out.print("texts on screen:\n" + texts);
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png.getPath() + " (" + shot.getWidth() + "x" + shot.getHeight() + ")");
	}

	/** The visible TextViews' texts, one a line; with pictures, which picture each ImageView shows. */
	private static void walk(View v, StringBuilder out, boolean pictures) {
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append("  ").append(((TextView) v).getText()).append('\n');
		} else if (pictures && v instanceof ImageView) {
			out.append(System.identityHashCode(((ImageView) v).getDrawable())).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				walk(((ViewGroup) v).getChildAt(i), out, pictures);
			}
		}
	}
}
