/*
 * Runs the main screen of a life counter: a grid showing each player's life, poison and commander
 * damage, plus the dialogs and sub-activities that change them. The static players list is the
 * shared state, and handlers edit it and then call refreshGrid so PlayerAdapter rebuilds the rows
 * from it. Bulk changes go out through startActivityForResult to AsignationMenu or DialogCommander
 * and come back through onActivityResult. The plus and minus buttons step a value through
 * LongPressAsync for as long as they are held. On save the players go to PlayerDb and only their
 * count goes into the Bundle, so onCreate reads rows 1 to that count back.
 */
package cl.talvatra.lifecountermagic;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.GridView;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;

/**
 * Holds the game state and acts as the listener that ChangeNameDialogFragment reports new names
 * to, through onDialogPositiveClick.
 */
public class MainActivity extends Activity implements ChangeNameDialogFragment.ChangeNombreListener {

	public static final String TAG = "cl.talvatra.lifecountermagic";
	/**
	 * Static, so it outlives a single instance. onCreate still replaces it with an empty list each
	 * time before filling it from the database or with the two starting players.
	 */
	public static ArrayList<Player> players = new ArrayList<Player>();
	/**
	 * Default names indexed by zero-based player position, used when no pref_player_N preference
	 * is stored; its length of 12 also caps how many players addPlayer allows.
	 */
	private String[] names = { "Me", "This guy", "This other guy",
			"That guy", "Some other guy", "The guy over there",
			"Not THIS guy", "Who is this guy?", "The nine guy", "Quentin",
			"The I-dont-know-your-name guy", "Some random guy" };
	private GridView gv;
	/**
	 * Set once any player has commander damage or poison, and checked by PlayerAdapter to show
	 * those sections in every row; only clearGame sets them back to false.
	 */
	private boolean isSomeoneCommanderDamage;
	private boolean isSomeonePoison;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared first so a recreated activity does not append restored players to a list left
		// over from an earlier instance.
		players = new ArrayList<Player>();

		// A saved state means the activity is being recreated, so players come from PlayerDb; a
		// count of -1 means the key was missing and the list stays empty. A fresh start builds the
		// default two players instead.
		if (savedInstanceState != null) {
			int nro_jugadores = savedInstanceState.getInt("nro_jugadores", -1);
			if (nro_jugadores != -1) {
				recuperarJuego(nro_jugadores);
			}
		} else {
			crear_players_iniciales();
		}

		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);

		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		gv = (GridView) findViewById(R.id.gridViewMainPlayers);
		gv.setAdapter(new PlayerAdapter());

		// If the package lookup fails, current_version_code stays -1. The changelog then shows
		// only when no version was stored before, and -1 gets stored.
		int last_version_code = sharedPref.getInt("last_version_code", -1);
		int current_version_code = -1;
		try {
			current_version_code = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The changelog shows on first run or after an upgrade. The new code is stored right
		// after, so it appears once per version: stored 5 and current 6 shows it and stores 6, and
		// the next launch compares 6 with 6 and skips it.
		if (last_version_code == -1 || last_version_code < current_version_code) {
			openChangeLog();
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putInt("last_version_code", current_version_code);
			editor.commit();
		}
	}

	private void openChangeLog() {
		DialogFragment f = ChangeLogDialogFragment.newInstance();
		f.show(getSupportFragmentManager(), "change_log_fragment");

	}

	/**
	 * Click handler for an attacker's avatar in a row's commander-damage strip.
	 * PlayerAdapter.getView stores FROM_PLAYER and TO_PLAYER as strings and VALUE_CMD_DMG as an
	 * Integer, so toString followed by parseInt reads all three tags the same way. The result
	 * comes back to onActivityResult under MODIFY_COMMANDER_DMG.
	 */
	public void openDialogCommanderDamage(View v) {
		Log.d(TAG, "id:" + v.getTag());
		int from_player = Integer.parseInt(v.getTag(R.id.FROM_PLAYER)
				.toString());
		int to_player = Integer
				.parseInt(v.getTag(R.id.TO_PLAYER).toString());
		int value = Integer.parseInt(v.getTag(R.id.VALUE_CMD_DMG)
				.toString());
		Intent i = new Intent(this, DialogCommander.class);
		i.putExtra("FROM_PLAYER", from_player);
		i.putExtra("TO_PLAYER", to_player);
		i.putExtra("VALUE", value);
		startActivityForResult(i, DialogCommander.MODIFY_COMMANDER_DMG);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.d("save", "restore!");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Reapplies settings every time the screen returns, so changes made in SettingsActivity take
	 * effect without restarting: the screen-on flag, the background, the text sizes through
	 * refreshGrid, and fresh ad requests.
	 */
	@Override
	protected void onResume() {
		
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean pref_screenon = sharedPref.getBoolean("pref_screenon", true);
		if (pref_screenon) {
			getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		int pref_wallpaper = sharedPref.getInt("pref_wallpaper", 1);
		// Recuperar wallpaper
		Log.d(TAG, "pref_wallpaper:" + pref_wallpaper);
		// Wallpaper value 8 means a user-picked image file whose path is stored in
		// custom_background_uri. If the file does not exist, the background is left as it was.
		if(pref_wallpaper == 8){
			Log.d(TAG, "custom wallpaper");
			String uri=sharedPref.getString("custom_background_uri", "");
			Log.d(TAG, "uri 2:" + uri);
			File f = new File(uri);
	        if(f.exists()) {
	            try {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// An inSampleSize of 2 decodes at half width and half height, a quarter of the
					// pixels, to lower memory use. An OutOfMemoryError is caught on its own
					// because it is an Error, not an Exception.
					opts.inSampleSize = 2;
					Bitmap myBitmap = BitmapFactory.decodeFile(f.getAbsolutePath(),opts);
					gv.setBackgroundDrawable(new BitmapDrawable(getResources(),myBitmap));
				} catch ( OutOfMemoryError ou) {
					ou.printStackTrace();
					Toast.makeText(this,R.string.problema_cargar_imagen,Toast.LENGTH_SHORT).show();
				} catch (Exception ex){
					ex.printStackTrace();
					Toast.makeText(this,R.string.problema_cargar_imagen,Toast.LENGTH_SHORT).show();
				}
	        }
		} else {
			// Other wallpaper values map to a drawable named by number, for example the default 1
			// resolves to wallpaper1.
			int resource_wallpaper = getResources().getIdentifier("wallpaper"
					+ pref_wallpaper, "drawable", getPackageName());
			gv.setBackgroundResource(resource_wallpaper);
		}
		// Rebuilding the rows here picks up the pref_big_fonts and avatar preferences, which
		// getView reads on every call.
		refreshGrid();
			
		AdView adView = (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest_banner = new AdRequest.Builder().build();
	    adView.loadAd(adRequest_banner);
	    
	    // Create the interstitial.
	    interstitial = new InterstitialAd(this);
	    // A new interstitial is created and loaded on every resume, so the one shown on exit is
	    // the one from the latest resume.
	    interstitial.setAdUnitId(MAGICAPP_INTERSTITIAL_AD_UNIT_ID);
	    
	    // Create ad request.
	    AdRequest adRequest_interstitial = new AdRequest.Builder().build();
	    
	    // Begin loading your interstitial.
	    interstitial.loadAd(adRequest_interstitial);

		super.onResume();
	}
	
	  // The interstitial ad.
	  private InterstitialAd interstitial;
	  
	  private static final String MAGICAPP_INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";  
	 
	
    /**
     * Shows the interstitial only if its load has finished; otherwise the call does nothing and
     * the exit goes ahead without an ad.
     */
    public void displayInterstitial() {
		// If the interstitial is loaded, display it
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
    }


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the player count goes into the Bundle. The player data itself is written to
		// PlayerDb, and recuperarJuego uses the count to read it back.
		outState.putInt("nro_jugadores", MainActivity.players.size());
		salvarJuego();

	}

	/**
	 * Rows are keyed from 1 in list order, so the player at index 0 is stored as 1. Each key is
	 * removed before the insert, so saving the same game twice does not add duplicate rows.
	 */
	private void salvarJuego() {
		PlayerDb db = new PlayerDb(this);
		db.open();
		int i = 1;
		for (Player p : players) {
			db.removePlayer(i);
			db.insertPlayer(p, i);
			i++;
		}

		db.close();
	}

	/**
	 * Reads keys 1 to nro_jugadores, the same keys salvarJuego wrote; with 3 players it reads 1, 2
	 * and 3. It also sets the poison and commander flags again, because those fields are not saved
	 * in the Bundle.
	 */
	private void recuperarJuego(int nro_jugadores) {
		PlayerDb db = new PlayerDb(this);
		db.open();
		for (int i = 1; i < (nro_jugadores + 1); i++) {
			Player p = db.getPlayer(i);
			if (p.poison > 0)
				isSomeonePoison = true;
			if (p.hasCommanderDamage)
				isSomeoneCommanderDamage = true;
			players.add(p);
		}
		db.close();
	}

	/**
	 * Applies a finished sub-activity's result to the players. Only resultCode 1 changes any
	 * values. For every result code the targeted marks are cleared and the grid is redrawn
	 * afterwards.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 1) {
			int valor = data.getIntExtra("valor_evento", 0);
			switch (requestCode) {
			// Damage, lives and poison apply the same valor_evento to every player whose targeted
			// flag is set. Damage subtracts life, lives adds life, and poison also turns on the
			// poison section for all rows.
			case AsignationMenu.ASIGN_DAMAGE:
				for (Player p : players) {
					if (p.targeted) {
						p.vidas -= valor;
					}
				}
				break;
			case AsignationMenu.ASIGN_LIVES:
				for (Player p : players) {
					if (p.targeted) {
						p.vidas += valor;
					}
				}
				break;
			case AsignationMenu.ASIGN_POISON:
				for (Player p : players) {
					if (p.targeted) {
						p.poison += valor;
						isSomeonePoison = true;
					}
				}
				break;
			// Commander damage counts twice: it comes off life and is added to the slot of the
			// attacking player, commander_evento. For example, 3 damage from player 0 takes a
			// target from 40 to 37 life and raises slot 0 from 2 to 5.
			case AsignationMenu.ASIGN_COMMANDER_DAMAGE:
				int commander_player = data.getIntExtra("commander_evento", 0);
				for (Player p : players) {
					if (p.targeted) {
						p.vidas -= valor;
						int old_dmg = p.commanderDamage.get(commander_player);
						p.commanderDamage.set(commander_player, old_dmg + valor);
						isSomeoneCommanderDamage = true;
					}
				}
				break;
			// The dialog returns a new total rather than a change, so life gets the old total back
			// and loses the new one. With an old 5, a new 7 and 30 life, the result is 30 + 5 - 7
			// = 28.
			case DialogCommander.MODIFY_COMMANDER_DMG:
				int commander = data.getIntExtra("FROM_PLAYER", 0);
				int to_player = data.getIntExtra("TO_PLAYER", 0);
				int value = data.getIntExtra("VALUE", 0);
				Player p = players.get(to_player);
				int old_value = p.commanderDamage.get(commander);
				p.commanderDamage.set(commander, value);
				p.vidas += old_value;
				p.vidas -= value;
				break;
			default:
				break;
			}

		}
		// Runs whatever the result, including a cancel, so the next AsignationMenu round starts
		// with no players marked.
		for (int i = 0; i < players.size(); i++) {
			players.get(i).targeted = false;
		}
		refreshGrid();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the fresh two-player game. Names and avatars come from the per-position preferences,
	 * with keys counted from 1, and fall back to the defaults.
	 */
	private void crear_players_iniciales() {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		int pref_lives = startingLives();
		String player1_name = sharedPref.getString("pref_player_1", names[0]);
		String player2_name = sharedPref.getString("pref_player_2", names[1]);
		int player1_avatar = sharedPref.getInt("pref_avatar_player_1",
				R.drawable.avatar1);
		int player1b_avatar = sharedPref.getInt("pref_avatarb_player_1",
				R.drawable.avatar1b);
		int player2_avatar = sharedPref.getInt("pref_avatar_player_2",
				R.drawable.avatar2);
		int player2b_avatar = sharedPref.getInt("pref_avatarb_player_2",
				R.drawable.avatar2b);
		Player p1 = new Player(player1_name);
		p1.vidas = pref_lives;
		// Each player gets one commander-damage slot per player, its own included, so two players
		// means two slots each; addPlayer and removePlayer keep that count in step.
		p1.commanderDamage.add(0);
		p1.commanderDamage.add(0);
		p1.avatar = player1_avatar;
		p1.avatar2 = player1b_avatar;
		Player p2 = new Player(player2_name);
		p2.vidas = pref_lives;
		p2.commanderDamage.add(0);
		p2.commanderDamage.add(0);
		p2.avatar = player2_avatar;
		p2.avatar2 = player2b_avatar;
		players.add(p1);
		players.add(p2);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	/**
	 * The four open methods differ only in request code. The same code is sent as the requestCode
	 * extra and used for startActivityForResult, so onActivityResult's switch knows which change
	 * to apply.
	 */
	public void openDamage(View v) {
		Intent i = new Intent(this, AsignationMenu.class);
		i.putExtra("requestCode", AsignationMenu.ASIGN_DAMAGE);
		startActivityForResult(i, AsignationMenu.ASIGN_DAMAGE);
	}

	public void openLives(View v) {
		Intent i = new Intent(this, AsignationMenu.class);
		i.putExtra("requestCode", AsignationMenu.ASIGN_LIVES);
		startActivityForResult(i, AsignationMenu.ASIGN_LIVES);
	}

	public void openPoison(View v) {
		Intent i = new Intent(this, AsignationMenu.class);
		i.putExtra("requestCode", AsignationMenu.ASIGN_POISON);
		startActivityForResult(i, AsignationMenu.ASIGN_POISON);
	}

	public void openCommanderDamage(View v) {
		Intent i = new Intent(this, AsignationMenu.class);
		i.putExtra("requestCode", AsignationMenu.ASIGN_COMMANDER_DAMAGE);
		startActivityForResult(i, AsignationMenu.ASIGN_COMMANDER_DAMAGE);
	}

	/**
	 * Returns true for every item, so items with no case here are consumed without doing anything.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_add_player:
			addPlayer();
			break;
		case R.id.action_settings:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Resets values but keeps the players, their names and the size of their commander lists, so
	 * the per-player slot count stays correct.
	 */
	protected void clearGame() {
		int pref_lives = startingLives();
		for (Player player : players) {
			player.vidas = pref_lives;
			player.poison = 0;
			player.targeted = false;
			for (int i = 0; i < player.commanderDamage.size(); i++) {
				player.commanderDamage.set(i, 0);
			}
		}
		// Clearing the flags matters only for later rows: PlayerAdapter only sets sections visible
		// and never hides them again itself.
		isSomeoneCommanderDamage = false;
		isSomeonePoison = false;
		refreshGrid();
	}

	/** The starting life from the settings, for new and reset players. */
	private int startingLives() {
		// The setting is stored as a string, so it is parsed here. A value that is not a number
		// falls back to 99999 instead of throwing.
		try {
			return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(
					this).getString("pref_number_lives", "20"));
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
			return 99999;
		}
	}

	public void addPlayer() {
		// So names[players.size()] below stays in range.
		if (players.size() == names.length) {
			return;
		}

		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		int pref_lives = startingLives();

		// The new player's index is players.size(), so a 3rd player reads pref_player_3 and
		// defaults to names[2].
		String player_name = sharedPref.getString("pref_player_"
				+ (players.size() + 1), names[players.size()]);
		Player p = new Player(player_name);
		p.vidas = pref_lives;

		// Keeps the one-slot-per-player rule. With 2 players, each existing list grows from 2 to
		// 3, and the new player gets 2 slots in the loop plus 1 for itself, also 3.
		for (Player player : players) {
			player.commanderDamage.add(0);
			p.commanderDamage.add(0);
		}
		p.commanderDamage.add(0);
		players.add(p);
		refreshGrid();

	}

	/**
	 * player_number is the zero-based list index, the same one DeletePlayerClickListener captured.
	 * Removing index 1 of 3 shifts the third player to index 1.
	 */
	public void removePlayer(int player_number) {

		players.remove(player_number);
		// Its commander-damage slot goes too, so each slot index stays the index of its player.
		for (Player player : players) {
			player.commanderDamage.remove(player_number);
		}
		refreshGrid();
	}

	/**
	 * Makes the GridView ask PlayerAdapter for every row again, which reads the current players
	 * list and flags.
	 */
	private void refreshGrid() {
		((PlayerAdapter) gv.getAdapterSource()).notifyDataSetChanged();
	}

	/**
	 * The back key never finishes the activity directly, because super is not called. Leaving goes
	 * through this dialog, which can also reset the game.
	 */
	@SuppressLint("NewApi")
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.really_exit))
				.setPositiveButton(R.string.exit_app,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// User clicked OK button
								displayInterstitial();
								// The interstitial is shown before finish so it can appear over
								// the app as it closes.
								finish();
							}
						})
				.setNegativeButton(R.string.go_back,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// User cancelled the dialog
								return;
							}
						})
				.setNeutralButton(R.string.reset_game,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								clearGame();

							}
						});

		// Create the AlertDialog
		builder.create().show();

	}

	/**
	 * pos is zero-based, while the preference key counts from 1, so renaming index 0 writes
	 * pref_player_1. That is the key crear_players_iniciales and addPlayer read, so the name is
	 * reused in later games.
	 */
	@Override
	public void onDialogPositiveClick(DialogFragment dialog, int pos) {
		EditText et = (EditText) dialog.getDialog().findViewById(
				R.id.editTextDialogChangeName);
		String new_name = String.valueOf(et.getText());
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("pref_player_" + (pos + 1), new_name);
		editor.commit();
		players.get(pos).name = new_name;
		refreshGrid();

	}

	/**
	 * Captures the row position when the row is bound; refreshGrid rebinds all rows after each
	 * removal, so positions stay current.
	 */
	private class DeletePlayerClickListener implements View.OnClickListener {

		private int pos;

		public DeletePlayerClickListener(int pos) {
			this.pos = pos;
		}

		public void onClick(View v) {
			DialogFragment f = DeletePlayerDialogFragment.newInstance(pos);
			f.show(getSupportFragmentManager(), "delete_dialog");

		}
	}

	/**
	 * Lists the entries of R.array.changelog, one row each, in a dialog titled with the app's
	 * version name.
	 */
	public static class ChangeLogDialogFragment extends DialogFragment {
		static ChangeLogDialogFragment newInstance() {
			return new ChangeLogDialogFragment();
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			View v = getActivity().getLayoutInflater().inflate(
					R.layout.changelog, null);
			String[] changes = getResources().getStringArray(R.array.changelog);
			ListView lv = (ListView) v.findViewById(R.id.listViewChangeLog);
			ChangesListAdapter listAdapter = new ChangesListAdapter(changes);
			lv.setAdapter(listAdapter);
			// Stays plain ChangeLog if the package lookup fails.
			String title="ChangeLog";
			try {
				title = new StringBuilder(title)
						.append(" v")
						.append(getActivity().getPackageManager()
								.getPackageInfo(
										getActivity().getPackageName(), 0).versionName).toString();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			builder.setView(v);
			builder.setTitle(title);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// User clicked OK button
					return;
				}
			});

			// Create the AlertDialog object and return it
			return builder.create();
		}

		/**
		 * Turns each changelog string into a row with up to two text lines.
		 */
		private class ChangesListAdapter extends BaseAdapter {

			private String[] changes;

			public ChangesListAdapter(String[] changes) {
				this.changes = changes;
			}

			public int getCount() {
				return changes.length;
			}

			public Object getItem(int pos) {
				return changes[pos];
			}

			public long getItemId(int pos) {
				return 0;
			}

			public View getView(int pos, View v, ViewGroup vg) {
				View view = getActivity().getLayoutInflater().inflate(
						R.layout.row_changelog, null);
				String first = changes[pos];
				String second = null;
				// A dash splits an entry into a first and a second line. For example, Fix-crash on
				// start becomes Fix and crash on start. Only the first two pieces are shown, and
				// an entry with no dash hides the second line.
				if (first.contains("-")) {
					first = changes[pos].split("-")[0];
					second = changes[pos].split("-")[1];
					TextView tv_second = (TextView) view
							.findViewById(R.id.textViewRowChangeLogSecond);
					tv_second.setText(second);
				} else {
					TextView tv_second = (TextView) view
							.findViewById(R.id.textViewRowChangeLogSecond);
					tv_second.setVisibility(View.GONE);
				}
				TextView tv = (TextView) view
						.findViewById(R.id.textViewRowChangeLogFirst);
				tv.setText(first);
				return view;
			}

		}
	}

	/**
	 * Asks for confirmation before MainActivity.removePlayer runs.
	 */
	public static class DeletePlayerDialogFragment extends DialogFragment {
		int player_pos;

		/**
		 * The position travels in the arguments Bundle, so a fragment that the framework recreates
		 * still knows which player to remove.
		 */
		static DeletePlayerDialogFragment newInstance(int pos) {
			DeletePlayerDialogFragment f = new DeletePlayerDialogFragment();
			// Supply the player position as an argument.
			Bundle args = new Bundle();
			args.putInt("pos", pos);
			f.setArguments(args);
			return f;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			player_pos = getArguments().getInt("pos");
			// The Yes button casts the host to MainActivity, so this fragment only works when
			// shown from that activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getString(R.string.delete_player))
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// User clicked OK button
									((MainActivity) getActivity())
											.removePlayer(player_pos);
								}
							})
					.setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// User cancelled the dialog
									return;
								}
							});
			// Create the AlertDialog object and return it
			return builder.create();
		}
	}

	/**
	 * Turns press-and-hold on a plus or minus button into repeated steps. The type constants are
	 * the cases LongPressAsync switches on, and textView is the label that task updates while the
	 * button is held.
	 */
	private class TouchLongPressButton implements View.OnTouchListener {

		protected static final int REST_LIVES = 1;
		protected static final int ADD_LIVES = 0;
		protected static final int ADD_POISON = 2;
		protected static final int REST_POISON = 3;
		private int position;
		private int type;
		private LongPressAsync longPressAsync;
		private TextView textView;

		public TouchLongPressButton(int position, int type, TextView v) {
			this.position = position;
			this.type = type;
			this.textView = v;
		}

		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			// A press starts a new task. Lifting or cancelling the touch cancels it with
			// interruption, which ends its sleep loop. Only lifting also redraws the grid, so
			// other rows and sections show the final values.
			case MotionEvent.ACTION_DOWN:
				longPressAsync = new LongPressAsync(textView);
				longPressAsync.execute(position, type);
				break;
			case MotionEvent.ACTION_CANCEL:
				longPressAsync.cancel(true);
				break;
			case MotionEvent.ACTION_UP:
				refreshGrid();
				longPressAsync.cancel(true);
				break;
			}
			// Returning false leaves the event unconsumed, so the view's own touch handling still
			// runs.
			return false;
		}

	}

	/**
	 * Builds every grid row straight from the players list and the two flags, which is why each
	 * change only needs refreshGrid.
	 */
	private class PlayerAdapter extends BaseAdapter {

		public int getCount() {
			return players.size();
		}

		public Object getItem(int position) {
			return players.get(position);
		}

		public long getItemId(int pos) {
			return 0;
		}

		/**
		 * A fresh row is inflated on every call, so each row reflects only the current data and
		 * nothing is carried over from an earlier layout.
		 */
		public View getView(int pos, View v, ViewGroup parent) {
			Player p = players.get(pos);
			View view = getLayoutInflater().inflate(R.layout.player_view, null);
			ImageView iv_delete = (ImageView) view
					.findViewById(R.id.imageViewDeletePlayer);
			iv_delete.setOnClickListener(new DeletePlayerClickListener(pos));
			TextView tv_name = (TextView) view
					.findViewById(R.id.textViewGridPlayerName);

			tv_name.setText(p.name);
			tv_name.setTag(pos);
			// The position is read from the name view's tag and passed to
			// ChangeNameDialogFragment; the result arrives in onDialogPositiveClick.
			tv_name.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					DialogFragment f = ChangeNameDialogFragment
							.newInstance((Integer) v.getTag());
					f.show(getSupportFragmentManager(), "change_name_dialog");
					((TextView) v).setTypeface(null, Typeface.BOLD);
					return false;
				}
			});

			TextView tv_vidas = (TextView) view
					.findViewById(R.id.textViewGridPlayerVidas);
			tv_vidas.setText(String.valueOf(p.vidas));
			TextView tv_poison = (TextView) view
					.findViewById(R.id.textViewGridPlayerPoison);
			tv_poison.setText(String.valueOf(p.poison));

			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(MainActivity.this);
			boolean big_fonts = sharedPref.getBoolean("pref_big_fonts", false);
			if (big_fonts) {
				tv_name.setTextAppearance(MainActivity.this,
						R.style.textBigLarge);
				tv_vidas.setTextAppearance(MainActivity.this,
						R.style.textMedLarge);
				tv_poison.setTextAppearance(MainActivity.this,
						R.style.textMedLarge);
			} else {
				tv_name.setTextAppearance(MainActivity.this,
						R.style.textBigNormal);
				tv_vidas.setTextAppearance(MainActivity.this,
						R.style.textMedNormal);
				tv_poison.setTextAppearance(MainActivity.this,
						R.style.textMedNormal);
			}

			ImageView bt_rest = (ImageView) view
					.findViewById(R.id.buttonRestLives);
			bt_rest.setOnTouchListener(new TouchLongPressButton(pos,
					TouchLongPressButton.REST_LIVES, tv_vidas));
			ImageView bt_add = (ImageView) view
					.findViewById(R.id.buttonAddLives);
			bt_add.setOnTouchListener(new TouchLongPressButton(pos,
					TouchLongPressButton.ADD_LIVES, tv_vidas));

			// The avatar preference is keyed by position counted from 1, with the numbered
			// drawable as fallback; position 0 uses pref_avatar_player_1 or avatar1.
			int avatar_default = getResources().getIdentifier("avatar"
					+ (pos + 1), "drawable", getPackageName());
			int player_avatar = sharedPref.getInt(
					"pref_avatar_player_" + (pos + 1), avatar_default);
			ImageView iv_avatar = (ImageView) view
					.findViewById(R.id.imageViewGridPlayerAvatar);
			iv_avatar.setImageResource(player_avatar);

			LinearLayout layoutPoison = (LinearLayout) view
					.findViewById(R.id.layoutPlayerViewPoison);
			// The flag is global, so once anyone has poison, every row shows its poison section,
			// even players at 0.
			if (isSomeonePoison) {
				layoutPoison.setVisibility(View.VISIBLE);
			}
			ImageView bt_rest_poison = (ImageView) view
					.findViewById(R.id.buttonRestPoison);
			bt_rest_poison.setOnTouchListener(new TouchLongPressButton(pos,
					TouchLongPressButton.REST_POISON, tv_poison));
			ImageView bt_add_poison = (ImageView) view
					.findViewById(R.id.buttonAddPoison);
			bt_add_poison.setOnTouchListener(new TouchLongPressButton(pos,
					TouchLongPressButton.ADD_POISON, tv_poison));

			LinearLayout container_commanders = (LinearLayout) view
					.findViewById(R.id.layoutPlayerViewCommanderDamage);
			// Likewise, the commander container shows on every row once anyone has commander
			// damage.
			if (isSomeoneCommanderDamage) {
				LinearLayout container_cmd_view = (LinearLayout) view
						.findViewById(R.id.layoutPlayerViewCommanderDamageContainer);
				container_cmd_view.setVisibility(View.VISIBLE);
			}
			// Slot i holds the damage dealt by player i. Only slots above zero get a small view,
			// tagged with i as a string, showing the amount and player i's avatar.
			for (int i = 0; i < p.commanderDamage.size(); i++) {
				int damage_enemy = p.commanderDamage.get(i);
				if (damage_enemy > 0) {
					int avatar_enemy_default = getResources().getIdentifier(
							"avatar" + (i + 1), "drawable", getPackageName());
					int avatar_enemy = sharedPref.getInt(
							"pref_avatar_player_" + (i + 1),
							avatar_enemy_default);
					View enemy_view = container_commanders
							.findViewWithTag(String.valueOf(i));
					boolean nueva = false;
					if (enemy_view == null) {
						enemy_view = getLayoutInflater().inflate(
								R.layout.commander_damage_view, null);
						enemy_view.setTag(String.valueOf(i));
						nueva = true;
					}
					TextView tv_cmd_dmg = (TextView) enemy_view
							.findViewById(R.id.textViewCommanderDmgViewName);
					tv_cmd_dmg.setText(String.valueOf(damage_enemy));
					ImageView iv_cmd_dmg = (ImageView) enemy_view
							.findViewById(R.id.imageViewCommanderDmgViewAvatar);
					iv_cmd_dmg.setImageResource(avatar_enemy);
					// These tags are what openDialogCommanderDamage parses when this avatar is
					// clicked, in order to open DialogCommander for this attacker and target.
					iv_cmd_dmg.setTag(R.id.FROM_PLAYER, String.valueOf(i));
					iv_cmd_dmg.setTag(R.id.TO_PLAYER, String.valueOf(pos));
					iv_cmd_dmg.setTag(R.id.VALUE_CMD_DMG, damage_enemy);
					if (nueva) {
						container_commanders.addView(enemy_view);
					}
				}

			}
			return view;
		}
	}

	/**
	 * Runs the repeat loop off the UI thread and sends each new value back through
	 * publishProgress. It only stops when cancel(true) interrupts its sleep.
	 */
	private class LongPressAsync extends AsyncTask<Integer, Integer, Boolean> {

		private TextView tv;

		public LongPressAsync(TextView tv) {
			this.tv = tv;
		}

		/**
		 * The first step happens at once on press, so a tap shorter than 400 ms changes the value
		 * by exactly 1. Holding it gives steps at 0, 400, 800, 1200 and 1600 ms, then one every
		 * 100 ms.
		 */
		@Override
		protected Boolean doInBackground(Integer... params) {
			int times = 0;
			int milisec = 400;
			int position = params[0];
			int type = params[1];

			// The player is looked up once by position, so every step in this press changes the
			// same Player object.
			Player p = players.get(position);
			while (true) {
				int valor = 0;
				switch (type) {
				case TouchLongPressButton.ADD_LIVES:
					p.vidas++;
					valor = p.vidas;
					break;
				case TouchLongPressButton.REST_LIVES:
					p.vidas--;
					valor = p.vidas;
					break;
				case TouchLongPressButton.ADD_POISON:
					p.poison++;
					valor = p.poison;
					break;
				case TouchLongPressButton.REST_POISON:
					// Poison never goes below 0, while life has no lower limit and can go
					// negative.
					if (p.poison > 0) {
						p.poison--;
					}
					valor = p.poison;
					break;
				}

				publishProgress(valor);

				try {
					Thread.sleep(milisec);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// cancel(true) interrupts the thread, so the sleep throws. Returning here is
					// the only way out of the loop.
					return null;
				}

				// Speed up after the first few steps of a long press
				times++;
				if (times == 4) {
					milisec = 100;
				}

			}

		}

		/**
		 * Runs on the UI thread and updates only the held button's label; the whole grid is
		 * redrawn when the finger lifts.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			tv.setText(String.valueOf(values[0]));
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
