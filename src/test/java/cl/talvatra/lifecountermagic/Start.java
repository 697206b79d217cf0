/*
 * A single JUnit test that launches the app as a launcher would. It resolves the activity from the
 * manifest's launch intent instead of naming MainActivity. It then reads the laid-out cards and
 * renders the whole window into a PNG.
 */
package cl.talvatra.lifecountermagic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher would, under Robolectric (its host here): prints each player's
 * name and life and saves the main screen to target/main-screen.png. The README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// Start does not extend AppTest, so it runs that class's @Before step itself.
		Packages.load();
		// The result is null when the manifest declares no launcher activity, which makes the next
		// line throw.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("cl.talvatra.lifecountermagic");
		// asSubclass throws ClassCastException unless the launcher activity is MainActivity or a
		// subclass.
		MainActivity main = (MainActivity) Robolectric
				.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class), launch)
				.setup().get();
		View screen = main.getWindow().getDecorView();
		// The grid gets its card views only once the queued layout runs.
		shadowOf(Looper.getMainLooper()).idle();
		GridView cards = (GridView) main.findViewById(R.id.gridViewMainPlayers);
		// getChildCount counts only cards laid out on screen.
		for (int i = 0; i < cards.getChildCount(); i++) {
			View card = cards.getChildAt(i);
			System.out.println(((TextView) card.findViewById(R.id.textViewGridPlayerName)).getText() + ": "
					+ ((TextView) card.findViewById(R.id.textViewGridPlayerVidas)).getText());
		}
		// createBitmap throws when the window has zero width or height, that is, when it was never
		// laid out.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The path is relative to the working directory, so target must already exist or the
		// stream fails to open.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/main-screen.png");
	}
}
