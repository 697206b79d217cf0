/*
 * Shows one commander damage value, with the avatar of the player who dealt it, and lets the user
 * step it down or up. The FROM_PLAYER, TO_PLAYER and VALUE extras are read once in onCreate and
 * kept in fields. done() returns all three unchanged except for the edited value.
 */
package cl.talvatra.lifecountermagic;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.TextView;

public class DialogCommander extends Activity{
	public static final int MODIFY_COMMANDER_DMG = 5;
	private int from_player;
	private int to_player;
	private int value;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	setContentView(R.layout.dialog_commander);

    	Intent intent = getIntent();
    	// Missing extras become -1, and a missing VALUE is shown as -1 until it is changed.
    	from_player = intent.getIntExtra("FROM_PLAYER", -1);
    	to_player = intent.getIntExtra("TO_PLAYER", -1);
    	value = intent.getIntExtra("VALUE", -1);
    	Log.d("cl.talvatra.lifecountermagic","from_player:"+from_player);
    	Log.d("cl.talvatra.lifecountermagic","to_player:"+to_player);
    	ImageView from_avatar = (ImageView) findViewById(R.id.imageViewDialogCommanderAvatar);
    	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		
		// The 0-based from_player is turned into the 1-based number used in drawable names and
		// preference keys, so 0 loads "pref_avatar_player_1" with "avatar1" as default.
		int avatar_default = getResources().getIdentifier("avatar"+(from_player+1), "drawable", getPackageName());
		int player_avatar = sharedPref.getInt("pref_avatar_player_"+(from_player+1), avatar_default);
    	from_avatar.setImageResource(player_avatar);
    	
    	TextView tv_dmg = (TextView) findViewById(R.id.textViewDialogCommanderDmg);
    	tv_dmg.setText(String.valueOf(value));
	}
	
	/**
	 * Never goes below 0; from -1 the decrement gives -2, which is then raised to 0.
	 */
	public void bajarValue(View view){
		Log.d("cl.talvatra.lifecountermagic","bajar value");
		this.value--;
		if(this.value<0){
			this.value=0;
		}
		TextView tv_dmg = (TextView) findViewById(R.id.textViewDialogCommanderDmg);
    	tv_dmg.setText(String.valueOf(value));
	}
	/**
	 * Has no upper limit.
	 */
	public void subirValue(View view){
		Log.d("cl.talvatra.lifecountermagic","subir value");
		this.value++;
		TextView tv_dmg = (TextView) findViewById(R.id.textViewDialogCommanderDmg);
    	tv_dmg.setText(String.valueOf(value));
	}
	/**
	 * Result code 1, with the same extra keys the intent came in with.
	 */
	public void done(View view){
		Intent intent = new Intent();
		intent.putExtra("FROM_PLAYER",from_player);
		intent.putExtra("TO_PLAYER",to_player);
		intent.putExtra("VALUE",value);
		setResult(1, intent);
		finish();
	}
}
