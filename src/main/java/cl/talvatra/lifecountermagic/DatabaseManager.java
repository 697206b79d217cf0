/*
 * Creates and opens the SQLite file "lifecountermagic.db" holding a single players table. Each row
 * stores a player number, name, lives, poison, a text column for commander damage, and two avatar
 * columns, using the column names from PlayerDb.
 */
package cl.talvatra.lifecountermagic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class DatabaseManager extends SQLiteOpenHelper{
	public static final String TABLE_PLAYERS = "players";
	
		// Database creation sql statement
		  private static final String CREATE_TABLE_PLAYERS = "create table "
		      + TABLE_PLAYERS + " (" + PlayerDb.COLUMN_NRO+" integer,"+PlayerDb.COLUMN_NAME+" text,"
		      +PlayerDb.COLUMN_VIDAS+" integer,"+PlayerDb.COLUMN_POISON+" integer,"+PlayerDb.COLUMN_COMMANDER_DMG+" text,"+PlayerDb.COLUMN_AVATAR+" integer,"
		      +PlayerDb.COLUMN_AVATAR_B+" integer"+");" ;
		  private static final String DATABASE_NAME = "lifecountermagic.db";
		  /**
		   * onUpgrade does nothing, so raising this number keeps the existing table unchanged.
		   */
		  private static final int DATABASE_VERSION = 1;
	public DatabaseManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_PLAYERS);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	/**
	 * Checks only whether the database file exists, without opening or creating it.
	 */
	public static boolean existDataBase(Context ctx){
	    File database=ctx.getDatabasePath(DatabaseManager.DATABASE_NAME);
	    return database.exists();
	}
}
