/*
 * Exercises MainActivity's own features: the first-start state and changelog, the +/- counters
 * with hold-to-repeat, adding, deleting and renaming players, the back menu, and recreation. Each
 * check reads MainActivity.players, the cards on screen, or both, so the cards are shown to follow
 * the model. The hold test sleeps for real, because held counters keep stepping with elapsed wall
 * time, not with looper idling.
 */
package cl.talvatra.lifecountermagic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's jobs, through MainActivity as the app joins them. */
public class MainActivityTest extends AppTest {

	/** Touches the control, holds it for that long, and lets go. */
	static void hold(View control, long millis) throws InterruptedException {
		// Down and up use the same zero times and the same point (0,0). Only the real sleep
		// between them makes the press long.
		control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Thread.sleep(millis);
		control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
	}

	@Test
	public void firstStartShowsTwoPlayersAtTwentyAndTheChangelog() {
		start();
		assertEquals(2, MainActivity.players.size());
		assertEquals("This guy", text(card(1), R.id.textViewGridPlayerName));
		assertEquals("20", text(card(1), R.id.textViewGridPlayerVidas));
		// The changelog opens by itself on a first start.
		assertEquals("ChangeLog v1.0", shadowOf(dialog()).getTitle().toString());
	}

	@Test
	public void changelogSplitsEntriesAndShowsOnlyForANewVersion() {
		start();
		ListView rows = (ListView) dialog().findViewById(R.id.listViewChangeLog);
		// A null convertView makes the adapter build the first row fresh.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("1.0", text(row, R.id.textViewRowChangeLogFirst));
		assertEquals("First version: life, poison and commander damage", text(row, R.id.textViewRowChangeLogSecond));
		// A second start with the stored version unchanged shows no new dialog. Setting
		// last_version_code to 0 makes the app's version look newer, so the third start shows the
		// changelog once more.
		int shown = ShadowDialog.getShownDialogs().size();
		start();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		prefs().edit().putInt("last_version_code", 0).commit();
		start();
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void countersStepOnATapRepeatFasterWhileHeldAndStopOnRelease() throws Exception {
		start();
		// A 100 ms hold counts as one tap: 20 to 21.
		hold(card(0).findViewById(R.id.buttonAddLives), 100);
		assertEquals("21", text(card(0), R.id.textViewGridPlayerVidas));
		hold(card(0).findViewById(R.id.buttonRestLives), 2500);
		// Only a lower bound is checked, because the number of repeats in 2.5 s depends on timing.
		int held = 21 - MainActivity.players.get(0).vidas;
		assertTrue("steps while held: " + held, held >= 9);
		// After release and a pause, neither the model nor the card has moved, so repeating stops
		// on ACTION_UP.
		Thread.sleep(300);
		assertEquals(21 - held, MainActivity.players.get(0).vidas);
		assertEquals(String.valueOf(21 - held), text(card(0), R.id.textViewGridPlayerVidas));
		// Poison goes 0, 1, 0 and then stays at 0, so it never goes negative.
		hold(card(0).findViewById(R.id.buttonAddPoison), 100);
		hold(card(0).findViewById(R.id.buttonRestPoison), 100);
		hold(card(0).findViewById(R.id.buttonRestPoison), 100);
		assertEquals(0, MainActivity.players.get(0).poison);
	}

	@Test
	public void addPlayerTakesNameAndLifeFromSettingsUpToTwelve() {
		start();
		// The third player takes the third default name and the starting life. Every player's
		// commanderDamage grows to one slot per player.
		shadowOf(main).clickMenuItem(R.id.action_add_player);
		assertEquals("This other guy", MainActivity.players.get(2).name);
		assertEquals(20, MainActivity.players.get(2).vidas);
		for (Player p : MainActivity.players) {
			assertEquals(3, p.commanderDamage.size());
		}
		// Name keys count from 1, so pref_player_4 names position 3. A life that is not a number
		// falls back to 99999.
		prefs().edit().putString("pref_player_4", "Ann").putString("pref_number_lives", "lots").commit();
		// From 3 players, ten adds stop at 12.
		for (int i = 0; i < 10; i++) {
			main.addPlayer();
		}
		assertEquals(12, MainActivity.players.size());
		assertEquals("Ann", MainActivity.players.get(3).name);
		assertEquals(99999, MainActivity.players.get(3).vidas);
		assertEquals(12, MainActivity.players.get(11).commanderDamage.size());
	}

	@Test
	public void deleteAsksFirstAndDropsThePlayersCommanderSlots() {
		start();
		main.addPlayer();
		assign("Commander", 4, 1, 0);
		// The player at position 1 has dealt 4 commander damage to player 0. The negative button
		// keeps that player.
		card(1).findViewById(R.id.imageViewDeletePlayer).performClick();
		idle();
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, MainActivity.players.size());
		card(1).findViewById(R.id.imageViewDeletePlayer).performClick();
		idle();
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, MainActivity.players.size());
		assertEquals("This other guy", text(card(1), R.id.textViewGridPlayerName));
		// Deleting drops slot 1 from each player. The third player's slot, still 0, moves up into
		// slot 1.
		assertEquals(Integer.valueOf(0), MainActivity.players.get(0).commanderDamage.get(1));
		main.addPlayer();
		for (Player p : MainActivity.players) {
			assertEquals(3, p.commanderDamage.size());
		}
	}

	@Test
	public void longPressOnANameRenamesThePlayer() {
		start();
		// A long press on the name opens the rename dialog. The negative button discards the typed
		// name.
		card(1).findViewById(R.id.textViewGridPlayerName).performLongClick();
		idle();
		((EditText) dialog().findViewById(R.id.editTextDialogChangeName)).setText("Bob");
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("This guy", MainActivity.players.get(1).name);
		card(1).findViewById(R.id.textViewGridPlayerName).performLongClick();
		idle();
		((EditText) dialog().findViewById(R.id.editTextDialogChangeName)).setText("Ann");
		// Confirming renames the card and stores the name under the 1-based key pref_player_2.
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Ann", text(card(1), R.id.textViewGridPlayerName));
		assertEquals("Ann", prefs().getString("pref_player_2", null));
	}

	@Test
	public void backAsksToExitGoBackOrReset() {
		start();
		// Player 0 gets 3 poison and deals 4 commander damage to player 1, leaving player 1 at 16.
		assign("Poison", 3, -1, 0);
		assign("Commander", 4, 0, 1);
		main.onBackPressed();
		// Negative returns to the game and keeps everything.
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(16, MainActivity.players.get(1).vidas);
		assertFalse(main.isFinishing());
		main.onBackPressed();
		// Neutral resets life to the starting value, poison and commander damage to 0, and hides
		// both poison and commander rows.
		press(dialog(), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(20, MainActivity.players.get(1).vidas);
		assertEquals(0, MainActivity.players.get(0).poison);
		assertEquals(Integer.valueOf(0), MainActivity.players.get(1).commanderDamage.get(0));
		assertEquals(View.GONE, card(0).findViewById(R.id.layoutPlayerViewPoison).getVisibility());
		assertEquals(View.GONE, card(1).findViewById(R.id.layoutPlayerViewCommanderDamageContainer).getVisibility());
		main.onBackPressed();
		// Positive exits: the activity finishes.
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void theGameSurvivesRecreation() {
		start();
		assign("Poison", 3, -1, 0);
		assign("Commander", 4, 0, 1);
		// recreate destroys the activity and builds a new one, so main is fetched again. Names,
		// life, poison, commander damage and the cards all come back.
		controller.recreate();
		main = controller.get();
		assertEquals("This guy", MainActivity.players.get(1).name);
		assertEquals(16, MainActivity.players.get(1).vidas);
		assertEquals(3, MainActivity.players.get(0).poison);
		assertEquals(Integer.valueOf(4), MainActivity.players.get(1).commanderDamage.get(0));
		assertEquals(View.VISIBLE, card(0).findViewById(R.id.layoutPlayerViewPoison).getVisibility());
		assertEquals("4", text(card(1), R.id.textViewCommanderDmgViewName));
	}
}
