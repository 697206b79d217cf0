/*
 * Base class for the Robolectric tests. start() fills controller and main, which card, assign and
 * next then read, so start() must run first. Every helper that acts on the UI drains the main
 * looper afterwards. assign makes the full round trip: it takes the intent MainActivity started
 * for a result, builds AsignationMenu from it, and passes the menu's result back to main.
 */
package cl.talvatra.lifecountermagic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.holoeverywhere.widget.NumberPicker;
import org.holoeverywhere.widget.Spinner;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the app's tests share: starting MainActivity and reaching its screen as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Set by start() and used by tests that recreate, pause or resume the same activity. It stays
	 * null until start() runs.
	 */
	ActivityController<MainActivity> controller;
	MainActivity main;

	@Before
	public void loadPackages() {
		// @Before runs ahead of every test, so the packages are known before start() inflates a
		// layout.
		Packages.load();
	}

	static SharedPreferences prefs() {
		// Tests write here with commit(), which stores synchronously, so the next start, resume or
		// preference listener sees the value at once.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The drawable resource that the ImageView with this id shows. */
	static int shownResource(View root, int id) {
		// Matches by the resource id Robolectric records when the drawable is loaded, not by
		// pixels.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static void idle() {
		// Runs the tasks already queued on the main looper. Grid layout, dialogs and posted UI
		// work happen only then, so each action below ends with this call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	MainActivity start() {
		// setup() takes the activity through create, start and resume and makes it visible. A
		// second start() replaces both controller and main.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		idle();
		return main;
	}

	/** The card of the player at this position on the main screen. */
	View card(int pos) {
		idle();
		// getChildAt counts only laid-out children, so pos works only for cards on screen. Idling
		// first lets a pending layout refresh the grid.
		return ((GridView) main.findViewById(R.id.gridViewMainPlayers)).getChildAt(pos);
	}

	static void click(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Matching is case-insensitive on contained text, and the first view in tree order wins.
		// When nothing matches, get(0) throws IndexOutOfBoundsException.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		idle();
	}

	static AlertDialog dialog() {
		// This is the most recently built AlertDialog, so callers open the wanted dialog just
		// before asking.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void press(AlertDialog dialog, int button) {
		// getButton gives null for a button the dialog lacks, which makes this line throw.
		dialog.getButton(button).performClick();
		idle();
	}

	/**
	 * Opens the assignment screen with the main screen's control of that label, targets those
	 * players, picks the amount (and the commander, for commander damage), presses Done, and hands
	 * the result back to MainActivity as the system would.
	 */
	AsignationMenu assign(String control, int amount, int commander, int... targets) {
		click(main, control);
		// Takes the request MainActivity just made, whose intent later ties the result back to it.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		AsignationMenu menu = Robolectric.buildActivity(AsignationMenu.class, started.intent).setup().get();
		idle();
		GridView grid = (GridView) menu.findViewById(R.id.gridViewAsignacionDisplayJugadores);
		for (int target : targets) {
			// Each tap toggles that player, so listing a position twice would untarget it.
			grid.performItemClick(grid.getChildAt(target), target, 0);
			idle();
		}
		((NumberPicker) menu.findViewById(R.id.numberPickerValor)).setValue(amount);
		// A negative commander means there is no spinner choice, as for damage, lives and poison.
		if (commander >= 0) {
			((Spinner) menu.findViewById(R.id.spinnerAsignationCommanderSelection)).setSelection(commander);
		}
		click(menu, "Done");
		// Delivers the menu's result code and intent to MainActivity's onActivityResult, as if the
		// menu had finished.
		shadowOf(main).receiveResult(started.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		idle();
		return menu;
	}

	/** The activity that the last click started, built from its intent and brought on screen. */
	<T extends Activity> T next(Class<T> type) {
		// Each call consumes one recorded start, so two opens in a row need two calls.
		Intent intent = shadowOf(main).getNextStartedActivity();
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}
}
