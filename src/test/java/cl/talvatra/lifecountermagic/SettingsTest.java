/*
 * Drives SettingsActivity, opened from MainActivity's menu, and checks what the other screens make
 * of each preference. Summaries and titles follow stored values. Avatars and built-in wallpapers
 * are stored as choices, and a picked image is stored as a file path. The screen-on and big-font
 * switches apply when MainActivity resumes, which is why tests call resumeMain() before looking.
 * MediaStore is registered, under the "media" authority, only in the wallpaper test, to answer the
 * path query made for a picked image.
 */
package cl.talvatra.lifecountermagic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.DialogPreference;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The settings screen and what the main screen, the assignment screen and the commander dialog make of it. */
public class SettingsTest extends AppTest {

	/** The host's media store as the image picker leaves it: a content Uri answers its file's path. */
	public static class MediaStore extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { uri.getPath() });
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Writes change nothing and report no rows.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	SettingsActivity openSettings() {
		// The menu click starts SettingsActivity, and next builds it from that intent.
		shadowOf(main).clickMenuItem(R.id.action_settings);
		return next(SettingsActivity.class);
	}

	/** Taps the preference in the settings list and answers the rows of the dialog it opens. */
	@SuppressWarnings("deprecation")
	static AdapterView<?> openDialog(SettingsActivity settings, String key, int list) {
		// The row is found by identity with the preference object, and clicking it opens the
		// preference's dialog. If no row matches, nothing opens, getDialog() is null and the last
		// line throws.
		DialogPreference preference = (DialogPreference) settings.findPreference(key);
		ListAdapter items = settings.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItem(i) == preference) {
				settings.getListView().performItemClick(null, i, 0);
			}
		}
		idle();
		return (AdapterView<?>) preference.getDialog().findViewById(list);
	}

	/** Presses OK in the dialog of the preference with that key. */
	@SuppressWarnings("deprecation")
	static void confirm(SettingsActivity settings, String key) {
		press((AlertDialog) ((DialogPreference) settings.findPreference(key)).getDialog(), DialogInterface.BUTTON_POSITIVE);
	}

	static RadioButton radio(AdapterView<?> rows, int pos, int id) {
		// The row is built anew with no recycled view. Checking its button works because the row's
		// listener records the choice, as the stored value after confirm shows.
		return (RadioButton) rows.getAdapter().getView(pos, null, rows).findViewById(id);
	}

	void resumeMain() {
		// Pausing and resuming reruns onResume, where MainActivity applies its settings.
		controller.pause().resume();
		idle();
	}

	@Test
	@SuppressWarnings("deprecation")
	public void settingsShowLifeAndNamesAndFollowChanges() {
		// Written before start(), so the first start and the settings screen both read it.
		prefs().edit().putString("pref_player_1", "Ann").commit();
		start();
		SettingsActivity settings = openSettings();
		assertEquals("Currently is 20", settings.findPreference("pref_number_lives").getSummary());
		assertEquals("Ann", settings.findPreference("pref_player_1").getTitle());
		// The settings screen is open while these are written. Summaries and titles update at
		// once, and MainActivity's player name changes without a resume.
		prefs().edit().putString("pref_number_lives", "30").putString("pref_number_players", "4")
				.putString("pref_player_2", "Bob").commit();
		assertEquals("Currently is 30", settings.findPreference("pref_number_lives").getSummary());
		assertEquals("Currently is 4", settings.findPreference("pref_number_players").getSummary());
		assertEquals("Bob", settings.findPreference("pref_player_2").getTitle());
		assertEquals("Bob", MainActivity.players.get(1).name);
	}

	@Test
	public void chosenAvatarShowsOnEveryScreen() {
		start();
		SettingsActivity settings = openSettings();
		AdapterView<?> avatars = openDialog(settings, "pref_avatar_player_1", R.id.listViewAvatarPreference);
		// The list offers 18 avatars, and the first is checked by default.
		assertEquals(18, avatars.getAdapter().getCount());
		assertTrue(radio(avatars, 0, R.id.radioButtonPreferenceAvatar).isChecked());
		radio(avatars, 4, R.id.radioButtonPreferenceAvatar).setChecked(true);
		confirm(settings, "pref_avatar_player_1");
		// Choosing position 4 stores avatar5b. The chosen avatar is stored under a separate
		// "avatarb" key.
		assertEquals(R.drawable.avatar5b, prefs().getInt("pref_avatarb_player_1", 0));
		resumeMain();
		// The main card shows the plain avatar5.
		assertEquals(R.drawable.avatar5, shownResource(card(0), R.id.imageViewGridPlayerAvatar));
		// Player 0 deals commander damage to both players, so cell 0 is targeted and shows the "b"
		// drawable.
		AsignationMenu menu = assign("Commander", 4, 0, 0, 1);
		View cell = ((AdapterView<?>) menu.findViewById(R.id.gridViewAsignacionDisplayJugadores)).getChildAt(0);
		assertEquals(R.drawable.avatar5b, shownResource(cell, R.id.imageViewAsignationGridViewAvatar));
		// Card 1's commander avatar belongs to the dealer, player 0, so the dialog shows avatar5.
		card(1).findViewById(R.id.imageViewCommanderDmgViewAvatar).performClick();
		DialogCommander dialog = next(DialogCommander.class);
		assertEquals(R.drawable.avatar5, shownResource(dialog.getWindow().getDecorView(),
				R.id.imageViewDialogCommanderAvatar));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void wallpaperIsABuiltInOneOrThePickedImage() throws Exception {
		start();
		SettingsActivity settings = openSettings();
		AdapterView<?> walls = openDialog(settings, "pref_wallpaper", R.id.listViewWallpaperPreference);
		// There are 8 wallpapers, and the first is checked by default.
		assertEquals(8, walls.getAdapter().getCount());
		assertTrue(radio(walls, 0, R.id.radioButtonPreferenceWallpaper).isChecked());
		// Position 2 sets wallpaper3 as the grid background after resume.
		radio(walls, 2, R.id.radioButtonPreferenceWallpaper).setChecked(true);
		confirm(settings, "pref_wallpaper");
		resumeMain();
		View grid = main.findViewById(R.id.gridViewMainPlayers);
		assertEquals(R.drawable.wallpaper3, shadowOf(grid.getBackground()).getCreatedFromResId());

		walls = openDialog(settings, "pref_wallpaper", R.id.listViewWallpaperPreference);
		radio(walls, 7, R.id.radioButtonPreferenceWallpaper).setChecked(true);
		confirm(settings, "pref_wallpaper");
		// The last option, position 7, is stored as 8.
		assertEquals(8, prefs().getInt("pref_wallpaper", 0));
		// Choosing the last option starts SettingsActivity again. On setup, that activity launches
		// a chooser for a result.
		Intent own = shadowOf(settings).getNextStartedActivity();
		SettingsActivity picking = Robolectric.buildActivity(SettingsActivity.class, own).setup().get();
		ShadowActivity.IntentForResult picker = shadowOf(picking).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
		// A cancelled pick with no data shows the error toast.
		picking.onActivityResult(picker.requestCode, Activity.RESULT_CANCELED, null);
		assertEquals("There was a problem loading the image",
				((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

		File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Registered only now, so the content Uri below resolves through MediaStore.query to the
		// file's path.
		Robolectric.setupContentProvider(MediaStore.class, "media");
		Uri picked = Uri.parse("content://media" + image.getAbsolutePath());
		shadowOf(picking).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(image.getAbsolutePath(), prefs().getString("custom_background_uri", null));
		// A Uri under an unknown authority is rejected, and the stored path stays as it was.
		shadowOf(picking).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://cloud/1")));
		assertEquals(image.getAbsolutePath(), prefs().getString("custom_background_uri", null));
		resumeMain();
		// The 40-pixel-wide file appears as a 20-pixel-wide bitmap, so the picked image is loaded
		// at reduced size.
		assertEquals(20, ((BitmapDrawable) grid.getBackground()).getBitmap().getWidth());
	}

	@Test
	public void keepScreenOnAndBigFonts() {
		start();
		// Keep-screen-on is set by default, and names use size 20.
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(20, ((TextView) card(0).findViewById(R.id.textViewGridPlayerName)).getTextSize(), 0.1);
		// Both switches take effect only once resumeMain() reruns onResume.
		prefs().edit().putBoolean("pref_screenon", false).putBoolean("pref_big_fonts", true).commit();
		resumeMain();
		assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertEquals(30, ((TextView) card(0).findViewById(R.id.textViewGridPlayerName)).getTextSize(), 0.1);
	}

	@Test
	@SuppressWarnings("deprecation")
	public void startingLifeIsTheLifeOfNewAddedAndResetPlayers() {
		// Set before start(), so the initial players begin at 30.
		prefs().edit().putString("pref_number_lives", "30").commit();
		start();
		assertEquals(30, MainActivity.players.get(1).vidas);
		main.addPlayer();
		assertEquals(30, MainActivity.players.get(2).vidas);
		assign("Damage", 7, -1, 0);
		main.onBackPressed();
		// Neutral resets player 0 from 23 back to the starting 30.
		press(dialog(), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(30, MainActivity.players.get(0).vidas);
		// An empty life setting falls back to 99999 on reset, on a new start and in the summary,
		// which then ends after "Currently is ".
		prefs().edit().putString("pref_number_lives", "").commit();
		main.onBackPressed();
		press(dialog(), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(99999, MainActivity.players.get(0).vidas);
		assertEquals("Currently is ", openSettings().findPreference("pref_number_lives").getSummary());
		start();
		assertEquals(99999, MainActivity.players.get(1).vidas);
	}
}
