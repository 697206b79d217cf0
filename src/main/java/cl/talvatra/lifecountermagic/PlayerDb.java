/*
 * Saves and loads player rows in the players table of DatabaseManager, keyed by a player number.
 * open() has to be called before the insert, get and remove methods, since they all use the
 * database it assigns. Commander damage is kept as one comma-separated string, joined on insert
 * and parsed back into integers on read.
 */
package cl.talvatra.lifecountermagic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class PlayerDb {
	  // Database fields
	  private SQLiteDatabase database;
	  private DatabaseManager dbhelper;
	  public static final String COLUMN_NRO = "nro_player";
	  public static final String COLUMN_NAME = "name";
	  public static final String COLUMN_COMMANDER_DMG = "commander_damage";
	  public static final String COLUMN_POISON = "poison";
	  public static final String COLUMN_VIDAS = "vidas";
	  public static final String COLUMN_AVATAR = "avatar";
	  public static final String COLUMN_AVATAR_B = "avatarb";

	  public PlayerDb(Context ctx){
		  	dbhelper = new DatabaseManager(ctx);
	  }
	  /**
	   * getWritableDatabase creates the file and table through DatabaseManager.onCreate the first
	   * time.
	   */
	  public void open() throws SQLException {
		  database = dbhelper.getWritableDatabase();
	  }
	  public void close() {
		  dbhelper.close();
	  }
	  
	  public long insertPlayer(Player p, int nro_player){
		  ContentValues v = new ContentValues();
		  v.put(COLUMN_NRO, nro_player);
		  v.put(COLUMN_NAME, p.name);
		  v.put(COLUMN_POISON, p.poison);
		  v.put(COLUMN_VIDAS, p.vidas);
		  // Each value gets a leading comma, so [0,3,5] builds ",0,3,5" and substring(1) leaves
		  // "0,3,5".
		  String cmd_dmg="";
		  for(Integer dmg : p.commanderDamage){
			  cmd_dmg+=","+dmg;
		  }
		  v.put(COLUMN_COMMANDER_DMG, cmd_dmg.substring(1, cmd_dmg.length()));
		  Log.d("save","insert:"+v.toString());
		  return database.insert(DatabaseManager.TABLE_PLAYERS, null, v);
	  }
	  public Player getPlayer(int nro_player){
			Log.d("save","getting player:"+nro_player);
			// Rows are matched on the player number; when several rows share it, only the first
			// one is read.
			Cursor c = database.query(DatabaseManager.TABLE_PLAYERS, null, COLUMN_NRO+"=?", new String[]{String.valueOf(nro_player)}, null, null, null);
			Player p = null;
			// Returns null when no row has that number.
			if(c.moveToFirst()){
				p = new Player(c.getString(c.getColumnIndex(COLUMN_NAME)));
				p.commanderDamage = new ArrayList<Integer>();
				String[] array = c.getString(c.getColumnIndex(COLUMN_COMMANDER_DMG)).split(",");
				for(String value : array){
					int cmd_damage = Integer.parseInt(value);
					// Any positive entry sets hasCommanderDamage, so "0,3,0" sets it and "0,0,0"
					// leaves it false.
					if(cmd_damage > 0){
						p.hasCommanderDamage = true;
					}
					p.commanderDamage.add(cmd_damage);
				}
				p.poison = c.getInt(c.getColumnIndex(COLUMN_POISON));
				p.vidas = c.getInt(c.getColumnIndex(COLUMN_VIDAS));
			}
			c.close();
			return p;
		}
	  public void removePlayer(int nro_player){
			// Deletes every row with that number; the logged result is how many rows went.
			int result = database.delete(DatabaseManager.TABLE_PLAYERS, COLUMN_NRO+"=?", new String[]{String.valueOf(nro_player)});
			Log.d("delete","result:"+result);
		}
}
