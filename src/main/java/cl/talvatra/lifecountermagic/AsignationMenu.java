/*
 * Lets the user pick a value and a set of target players for one game event, then returns the
 * value to the calling activity. The grid and the "target all" checkbox work on the static list
 * MainActivity.players, flipping each Player's targeted flag in place, so the chosen targets
 * travel back through that shared list and not through the result intent. The "requestCode" extra
 * chooses the heading text and whether a spinner of commander owners is shown. done() packs the
 * picker value, plus the spinner index for commander damage, into the result and closes the
 * screen.
 */
package cl.talvatra.lifecountermagic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.GridView;
import org.holoeverywhere.widget.NumberPicker;
import org.holoeverywhere.widget.Spinner;
import org.holoeverywhere.widget.TextView;

public class AsignationMenu extends Activity{
	/**
	 * Values of the "requestCode" extra; only ASIGN_COMMANDER_DAMAGE also makes done() add the
	 * spinner selection to the result.
	 */
	public static final int ASIGN_DAMAGE = 1;
	public static final int ASIGN_LIVES = 2;
	public static final int ASIGN_POISON = 3;
	public static final int ASIGN_COMMANDER_DAMAGE = 4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	setContentView(R.layout.menu_asignation);
    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    	
    	WindowManager.LayoutParams lp = getWindow().getAttributes(); 
    	lp.dimAmount=0.5f; 
    	getWindow().setAttributes(lp);
    	
    	// Each grid cell is one entry of MainActivity.players, in list order, and a click toggles
    	// that player's targeted flag.
    	GridView gv = (GridView) findViewById(R.id.gridViewAsignacionDisplayJugadores);
    	gv.setAdapter(new AsignationPlayerAdapter());
    	gv.setOnItemClickListener(new ClickGridCellListener());
    	
    	CheckBox cb = (CheckBox) findViewById(R.id.checkboxAsignationMenuTargetAll);
    	cb.setOnClickListener(new TargetAllClickListener());
    	
    	// Without a "requestCode" extra this falls back to ASIGN_DAMAGE. Any other value
    	// leaves the type label as the layout sets it.
    	int type = getIntent().getIntExtra("requestCode", ASIGN_DAMAGE);
    	switch(type){
    		case ASIGN_DAMAGE:{
    			TextView tv = (TextView) findViewById(R.id.textViewAsignacionTipo);
    			tv.setText(getString(R.string.damage_dealt));
    		}
			break;
    		case ASIGN_LIVES:{
    			TextView tv = (TextView) findViewById(R.id.textViewAsignacionTipo);
    			tv.setText(getString(R.string.lives_gained));
    		}
			break;
    		case ASIGN_POISON:{
    			TextView tv = (TextView) findViewById(R.id.textViewAsignacionTipo);
    			tv.setText(getString(R.string.amount_poison));
    		}
			break;
    		case ASIGN_COMMANDER_DAMAGE:{
    			TextView tv = (TextView) findViewById(R.id.textViewAsignacionTipo);
    			tv.setText(getString(R.string.damage_dealt));
    			TextView tv2 = (TextView) findViewById(R.id.textViewAsignationCommanderSelection);
    			tv2.setVisibility(View.VISIBLE);
    			showCommanderSpinner();
    		}
			break;
    	}
    	
    	// The value ranges from 1 to 1000 and starts at 5; with wrapping off, scrolling past 1000
    	// stops there instead of jumping back to 1.
    	NumberPicker np = (NumberPicker) findViewById(R.id.numberPickerValor);
    	np.setMinValue(1);
    	np.setMaxValue(1000);
    	np.setValue(5);
    	np.setWrapSelectorWheel(false);
    	
	}
	/**
	 * Names are added in MainActivity.players order, so the spinner position that done() returns
	 * is the index of the commander's owner in that list.
	 */
	private void showCommanderSpinner(){
		Spinner s = (Spinner) findViewById(R.id.spinnerAsignationCommanderSelection);
		s.setVisibility(View.VISIBLE);
		List<String> list = new ArrayList<String>();
		for(int i=0;i<MainActivity.players.size();i++){
			list.add(MainActivity.players.get(i).name);
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s.setAdapter(dataAdapter);
	}
	/**
	 * Reads MainActivity.players on every call, so notifyDataSetChanged after the targeted flags
	 * change is enough to redraw the grid; convertView is ignored and each cell is inflated fresh.
	 */
	private class AsignationPlayerAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return MainActivity.players.size();
		}
		@Override
		public Object getItem(int position) {
			return MainActivity.players.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Player p = MainActivity.players.get(position);
			View view = getLayoutInflater().inflate(R.layout.cell_player_asignation, null);
			TextView tv = (TextView) view.findViewById(R.id.textViewAsignacionNombreJugador);
			tv.setText(p.name);
			
			ImageView iv = (ImageView) view.findViewById(R.id.imageViewAsignationGridViewAvatar);
			
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AsignationMenu.this);
			
			// Default drawables come from the 1-based position: position 0 looks up "avatar1" and
			// "avatar1b"; stored preferences under "pref_avatar_player_1" and
			// "pref_avatarb_player_1" override them.
			int avatar_default = getResources().getIdentifier("avatar"+(position+1), "drawable", getPackageName());
			int avatarb_default = getResources().getIdentifier("avatar"+(position+1)+"b", "drawable", getPackageName());
			// Drawing a cell also writes the default "b" drawable into the player, whatever the
			// preference holds.
			p.avatar2=avatarb_default;
			int player_avatar = sharedPref.getInt("pref_avatar_player_"+(position+1), avatar_default);
			int playerb_avatar = sharedPref.getInt("pref_avatarb_player_"+(position+1), avatarb_default);
			Log.d("player_avatar","player_avatarb:"+playerb_avatar);
			// A targeted player is drawn with the "b" avatar, which is how the grid shows the
			// selection.
			if(p.targeted){
				iv.setImageResource(playerb_avatar);
			}else{
				iv.setImageResource(player_avatar);
			}
			
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.linearLayoutCellPlayerAsignation);
			// The click listener reads this position back from the tag to know which player to
			// toggle.
			ll.setTag(position);
			return view;
		}
		
	}
	/**
	 * Sends result code 1 with the picked value under "valor_evento"; the same requestCode default
	 * as onCreate decides whether "commander_evento" is added.
	 */
	public void done(View view){
		int valor = ((NumberPicker) findViewById(R.id.numberPickerValor)).getValue();
		Intent intent = new Intent();
		intent.putExtra("valor_evento",valor);
		if(getIntent().getIntExtra("requestCode", ASIGN_DAMAGE)==ASIGN_COMMANDER_DAMAGE){
			int commander = ((Spinner) findViewById(R.id.spinnerAsignationCommanderSelection)).getSelectedItemPosition();
			intent.putExtra("commander_evento",commander);
		}
		setResult(1, intent);
		finish();
	}
	
	private class ClickGridCellListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Uses the position stored as a tag by getView rather than the position argument.
			Integer index = (Integer) view.getTag();
			MainActivity.players.get(index).targeted = !MainActivity.players.get(index).targeted;
			GridView gv = (GridView) findViewById(R.id.gridViewAsignacionDisplayJugadores);
			((AsignationPlayerAdapter) gv.getAdapterSource()).notifyDataSetChanged();
		}
	}
	private class TargetAllClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Counts targeted players to decide between flipping all flags and targeting everyone.
			int counter = 0;
			for(int i = 0; i < MainActivity.players.size();i++){
				if(MainActivity.players.get(i).targeted){
					counter++;
				}
			}
			// With 4 players: 0 targeted makes all 4 targeted, 4 targeted makes none targeted, and
			// 2 targeted makes all 4 targeted.
			if(counter == MainActivity.players.size() || counter == 0){
				for(int i = 0; i < MainActivity.players.size();i++){
					MainActivity.players.get(i).targeted = !MainActivity.players.get(i).targeted;
				}
			}else{
				for(int i = 0; i < MainActivity.players.size();i++){
					MainActivity.players.get(i).targeted = true;
				}
			}
			GridView gv = (GridView) findViewById(R.id.gridViewAsignacionDisplayJugadores);
			((AsignationPlayerAdapter) gv.getAdapterSource()).notifyDataSetChanged();
		}
	}
	
	@SuppressLint("NewApi")
	public static void setAlpha( final View view, final float alpha ) {
	    // Set an animation effect to make alpha change happen nearly instantaneously
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
		    final AlphaAnimation animation = new AlphaAnimation( alpha, alpha );
		    animation.setDuration( 1 );
		    animation.setFillAfter( true );
		    view.startAnimation( animation );
		}else{
			view.setAlpha( alpha );
		}
	}
}
