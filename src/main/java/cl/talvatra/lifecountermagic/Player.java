/*
 * Holds one player's game state: name, lives, poison, per-commander damage, targeting flag and
 * avatar drawable ids.
 */
package cl.talvatra.lifecountermagic;

import java.util.ArrayList;

public class Player {
	public String name;
	public ArrayList<Integer> commanderDamage = new ArrayList<Integer>();
	public int poison;
	public boolean hasCommanderDamage;
	public int vidas;
	public boolean targeted = false;
	public int avatar;
	public int avatar2;
	public Player(String nombre){
		name = nombre;
	}
}
