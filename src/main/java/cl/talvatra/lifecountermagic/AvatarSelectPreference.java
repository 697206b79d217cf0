/*
 * Lets the user choose one of 18 avatar drawables for a player in a grid dialog and stores the
 * choice in shared preferences. The preference key carries the 1-based player number as its fourth
 * underscore-separated part, which the constructor uses to seed a default avatar and
 * onDialogClosed uses to store the matching "b" drawable. Checking a radio button records both the
 * grid index and the drawable id, and confirming the dialog persists the drawable id under the
 * preference's own key.
 */
package cl.talvatra.lifecountermagic;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.GridView;

public class AvatarSelectPreference extends DialogPreference {

	/**
	 * Index i holds the drawable for "avatar" plus i+1, the same name pattern that onDialogClosed
	 * resolves with getIdentifier.
	 */
	private ArrayList<Integer> avatars;
	private Context ctx;
	private GridView lv;
	/**
	 * A drawable resource id, not a grid index; getView compares it with each row's drawable to
	 * decide which radio button is checked.
	 */
	protected int selected;
	/**
	 * Grid index of the last checked row, used to build the name of the "b" drawable.
	 */
	protected Integer position;
	public AvatarSelectPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		avatars = new ArrayList<Integer>();
		avatars.add(R.drawable.avatar1);
		avatars.add(R.drawable.avatar2);
		avatars.add(R.drawable.avatar3);
		avatars.add(R.drawable.avatar4);
		avatars.add(R.drawable.avatar5);
		avatars.add(R.drawable.avatar6);
		avatars.add(R.drawable.avatar7);
		avatars.add(R.drawable.avatar8);
		avatars.add(R.drawable.avatar9);
		avatars.add(R.drawable.avatar10);
		avatars.add(R.drawable.avatar11);
		avatars.add(R.drawable.avatar12);
		avatars.add(R.drawable.avatar13);
		avatars.add(R.drawable.avatar14);
		avatars.add(R.drawable.avatar15);
		avatars.add(R.drawable.avatar16);
		avatars.add(R.drawable.avatar17);
		avatars.add(R.drawable.avatar18);
		ctx = context;
		setDialogLayoutResource(R.layout.preference_avatar_layout);
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
		
		
    	// -1 marks a key that has no stored avatar yet.
    	int pref_avatar = sharedPref.getInt(this.getKey(),-1);
    	if(pref_avatar==-1){
    		// For the key "pref_avatar_player_2" the split gives "pref", "avatar", "player", "2",
    		// so player 2 gets avatars index 1, which is avatar2.
    		String number = this.getKey().split("_")[3];
    		SharedPreferences.Editor editor = sharedPref.edit();
        	editor.putInt(getKey(), avatars.get(Integer.parseInt(number)-1));
        	editor.commit();
    	}
    	
	}
	
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		lv = (GridView) view.findViewById(R.id.listViewAvatarPreference);
		lv.setAdapter(new AvatarAdapter(ctx));
	}
	@Override
	protected void onSetInitialValue(boolean restorePersistedValue,
			Object defaultValue) {
		// Falls back to 3 when nothing has been persisted.
		int persist = this.getPersistedInt(3);
		selected=persist;
		
	}
	
	@Override
    protected void onDialogClosed(boolean positiveResult) {
    	if ( positiveResult ) {
    		// Same player number as in the constructor, used to build the matching
    		// "pref_avatarb_player_" key.
    		String number = this.getKey().split("_")[3];
	    	persistInt(selected);
	    	// position stays null when no avatar was picked in this dialog
	    	if (position != null) {
		    	// Grid index 4 resolves "avatar5b".
		    	int avatarb = getContext().getResources().getIdentifier("avatar"+(position+1)+"b", "drawable", getContext().getPackageName());
		    	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
		    	SharedPreferences.Editor editor = sharedPref.edit();
		    	editor.putInt("pref_avatarb_player_"+number, avatarb);
	        	editor.commit();
	    	}
    	} else {
    		// A cancelled choice is dropped, so the dialog opens again on the stored avatar.
    		selected = getPersistedInt(3);
    		position = null;
    	}
        super.onDialogClosed(positiveResult);
    }
	
	private class AvatarAdapter extends BaseAdapter {
		private LayoutInflater vi;

		public AvatarAdapter(Context ctx){
			vi = LayoutInflater.from(ctx);
		}
		@Override
		public int getCount() {
			return avatars.size();
		}

		@Override
		public Object getItem(int pos) {
			return avatars.get(pos);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			view = vi.inflate(R.layout.avatar_preference_row);
			ImageView avatar = (ImageView) view.findViewById(R.id.imageViewPreferenceAvatar);
			avatar.setImageResource(avatars.get(pos));
			RadioButton rb = (RadioButton) view.findViewById(R.id.radioButtonPreferenceAvatar);
			// The tag lets the shared listener turn the checked button back into its grid index.
			rb.setTag(pos);
			rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton radio, boolean press) {
					if(press){
						// After both fields are updated the grid is redrawn, and the redraw leaves
						// only the row whose drawable equals selected checked.
						position = (Integer) radio.getTag();
						selected = avatars.get(position);
						((AvatarAdapter) lv.getAdapterSource()).notifyDataSetChanged();
					}
				}
			});
			if(avatars.get(pos)==selected){
				rb.setChecked(true);
			}else{
				rb.setChecked(false);
			}
			return view;
		}
	}

}
