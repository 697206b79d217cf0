/*
 * Tests AsignationMenu and DialogCommander against MainActivity.players, the shared player list
 * these screens read and change. Tapping a player in the grid flips its targeted flag at once. The
 * chosen amount reaches life, poison or commander damage only once the result is handed back to
 * MainActivity. Every test begins from start(): two players at 20 life.
 */
package cl.talvatra.lifecountermagic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;

import org.holoeverywhere.widget.NumberPicker;
import org.holoeverywhere.widget.Spinner;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The assignment screen and the commander dialog, opened from MainActivity as the app joins them. */
public class AsignationTest extends AppTest {

	@Test
	public void eachControlOpensItsKind() {
		start();
		// Each pair is a main-screen control and the heading its menu shows. Commander shares
		// "Damage dealt" with Damage, so the spinner check tells them apart.
		String[][] kinds = { { "Damage", "Damage dealt" }, { "Lives", "Lives gained" },
				{ "Poison", "Amount of poison" }, { "Commander", "Damage dealt" } };
		AsignationMenu menu = null;
		for (String[] kind : kinds) {
			click(main, kind[0]);
			menu = next(AsignationMenu.class);
			assertEquals(kind[1], text(menu.getWindow().getDecorView(), R.id.textViewAsignacionTipo));
		}
		// menu is the last one opened, the Commander menu. Its spinner lists players by position,
		// so item 1 is the second player's default name.
		Spinner commanders = (Spinner) menu.findViewById(R.id.spinnerAsignationCommanderSelection);
		assertEquals(View.VISIBLE, commanders.getVisibility());
		assertEquals("This guy", commanders.getAdapter().getItem(1));
	}

	@Test
	public void tapsToggleTargetsAndTargetAllFillsOrFlips() {
		start();
		click(main, "Damage");
		AsignationMenu menu = next(AsignationMenu.class);
		GridView grid = (GridView) menu.findViewById(R.id.gridViewAsignacionDisplayJugadores);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		idle();
		assertTrue(MainActivity.players.get(0).targeted);
		// A targeted cell switches to the "b" drawable of its avatar, and an untargeted cell keeps
		// the plain one.
		assertEquals(R.drawable.avatar1b, shownResource(grid.getChildAt(0), R.id.imageViewAsignationGridViewAvatar));
		assertEquals(R.drawable.avatar2, shownResource(grid.getChildAt(1), R.id.imageViewAsignationGridViewAvatar));
		View all = menu.findViewById(R.id.checkboxAsignationMenuTargetAll);
		// Target-all fills when only some players are targeted, clears when all are, and fills
		// again. Trace: only 0 targeted, then both, then none, then both.
		all.performClick();
		assertTrue(MainActivity.players.get(1).targeted);
		all.performClick();
		assertFalse(MainActivity.players.get(0).targeted || MainActivity.players.get(1).targeted);
		all.performClick();
		assertTrue(MainActivity.players.get(0).targeted && MainActivity.players.get(1).targeted);
		NumberPicker amount = (NumberPicker) menu.findViewById(R.id.numberPickerValor);
		// The picker starts at 5 and runs from 1 to 1000. With wrapping off, it cannot roll from
		// 1000 to 1.
		assertEquals(5, amount.getValue());
		assertEquals(1, amount.getMinValue());
		assertEquals(1000, amount.getMaxValue());
		assertFalse(amount.getWrapSelectorWheel());
	}

	@Test
	public void doneAppliesTheAmountToTheTargetsAndBackChangesNothing() {
		start();
		// Both targets take 7: 20 - 7 = 13.
		assign("Damage", 7, -1, 0, 1);
		assertEquals(13, MainActivity.players.get(1).vidas);
		// Only player 1 gains: 13 + 2 = 15, while player 0 stays at 13.
		assign("Lives", 2, -1, 1);
		assertEquals(15, MainActivity.players.get(1).vidas);
		assertEquals(13, MainActivity.players.get(0).vidas);
		assign("Poison", 3, -1, 1);
		assertEquals(3, MainActivity.players.get(1).poison);
		// Player 0 has no poison, yet card 0 shows the poison row once player 1 has some.
		assertEquals(View.VISIBLE, card(0).findViewById(R.id.layoutPlayerViewPoison).getVisibility());
		// Player 1 deals 4 commander damage to player 0. It comes off life (13 - 4 = 9) and is
		// stored under the dealer's position, 1. The card shows it with the dealer's avatar.
		assign("Commander", 4, 1, 0);
		assertEquals(9, MainActivity.players.get(0).vidas);
		assertEquals(Integer.valueOf(4), MainActivity.players.get(0).commanderDamage.get(1));
		assertEquals("4", text(card(0), R.id.textViewCommanderDmgViewName));
		assertEquals(R.drawable.avatar2, shownResource(card(0), R.id.imageViewCommanderDmgViewAvatar));

		// Back instead of Done: the targets chosen are discarded and the life stays at 9.
		click(main, "Damage");
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		AsignationMenu menu = Robolectric.buildActivity(AsignationMenu.class, started.intent).setup().get();
		menu.findViewById(R.id.checkboxAsignationMenuTargetAll).performClick();
		menu.onBackPressed();
		shadowOf(main).receiveResult(started.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		assertEquals(9, MainActivity.players.get(0).vidas);
		assertFalse(MainActivity.players.get(0).targeted);
	}

	@Test
	public void commanderDialogEditsTheAmountAndTheLifeFollows() {
		start();
		assign("Commander", 4, 1, 0);
		// Tapping the dealer's avatar on the damaged player's card opens DialogCommander for a
		// result.
		card(0).findViewById(R.id.imageViewCommanderDmgViewAvatar).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		DialogCommander dialog = Robolectric.buildActivity(DialogCommander.class, started.intent).setup().get();
		View screen = dialog.getWindow().getDecorView();
		assertEquals(R.drawable.avatar2, shownResource(screen, R.id.imageViewDialogCommanderAvatar));
		assertEquals("4", text(screen, R.id.textViewDialogCommanderDmg));
		// Five presses from 4 stop at 0, so the amount never goes below zero.
		for (int i = 0; i < 5; i++) {
			click(dialog, "-");
		}
		assertEquals("0", text(screen, R.id.textViewDialogCommanderDmg));
		click(dialog, "+");
		click(dialog, "+");
		click(dialog, "Done");
		shadowOf(main).receiveResult(started.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		assertEquals(Integer.valueOf(2), MainActivity.players.get(0).commanderDamage.get(1));
		// Life follows the change in commander damage. It was 16 (20 - 4), and the damage dropped
		// from 4 to 2, so life is 18.
		assertEquals(18, MainActivity.players.get(0).vidas);
		assertEquals("2", text(card(0), R.id.textViewCommanderDmgViewName));
	}
}
