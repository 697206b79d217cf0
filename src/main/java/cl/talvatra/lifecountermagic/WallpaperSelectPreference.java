/*
 * Dialog preference that lists eight built-in wallpaper drawables, each row with one radio button,
 * and stores the choice as a 1-based int under its key. The constructor writes 1 when no value
 * exists. onSetInitialValue turns the stored value into the 0-based position that the adapter
 * compares rows against, and onDialogClosed saves position+1 on confirm. Confirming the eighth row
 * also starts SettingsActivity with customBackground set, so the user can pick an image of their
 * own.
 */
package cl.talvatra.lifecountermagic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ListView;

public class WallpaperSelectPreference extends DialogPreference {

    private ArrayList<Integer> walls = new ArrayList<>();
    /**
     * 0-based index of the checked row, shared by the adapter, which reads it for each row and
     * sets it when a radio is checked, and by onDialogClosed.
     */
    protected Integer position;

    public WallpaperSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        walls.add(R.drawable.wallpaper1b);
        walls.add(R.drawable.wallpaper2b);
        walls.add(R.drawable.wallpaper3b);
        walls.add(R.drawable.wallpaper4b);
        walls.add(R.drawable.wallpaper5b);
        walls.add(R.drawable.wallpaper6b);
        walls.add(R.drawable.wallpaper7b);
        walls.add(R.drawable.wallpaper8b);
        setDialogLayoutResource(R.layout.preference_wallpaper_layout);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // -1 marks a key that was never saved; any stored value, including 0, is left as it is.
        int pref_wallpaper = sharedPref.getInt(getKey(), -1);

        if(pref_wallpaper == -1) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(getKey(), 1);
            editor.commit();
        }
    }


    private ListView lv;

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        lv = (ListView)view.findViewById(R.id.listViewWallpaperPreference);
        lv.setScrollingCacheEnabled(false);
        lv.setAdapter(new WallpaperAdapter(getContext()));
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // A stored 3 gives position 2, the third row; after the constructor's write, the first row
        // is the default.
        int persist = getPersistedInt(0);
        position = persist-1;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {

        if(positiveResult){
            // Converts back to 1-based, so position 7 is stored as 8.
            persistInt(position+1);

            if(position == 7) { //  Custom background had been selected
                Log.d("cl.talvatra.lifecountermagic", "dialog close!");

                Intent intent = new Intent(getContext(), SettingsActivity.class);
                intent.putExtra("customBackground", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(intent);

            }
        } else {
            // A cancelled choice is dropped, so the dialog opens again on the stored wallpaper.
            position = getPersistedInt(0) - 1;
        }
        super.onDialogClosed(positiveResult);
    }




    private class WallpaperAdapter extends BaseAdapter{
        private LayoutInflater vi;

        public WallpaperAdapter(Context ctx){
            vi = LayoutInflater.from(ctx);
        }

        public int getCount() {
            return walls.size();
        }

        public Object getItem(int pos) {
            return walls.get(pos);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int pos, View view, ViewGroup parent) {

            // Recycled rows are rebound in full below, tag included, so a listener always reads
            // the row's current index.
            if (view == null) {
                view = vi.inflate(R.layout.wallpaper_preference_row);
            }

            ImageView wallpaper = (ImageView) view.findViewById(R.id.imageViewPreferenceWallpaper);
            wallpaper.setVisibility(View.VISIBLE);
            wallpaper.setImageResource(walls.get(pos));

            final RadioButton rb = (RadioButton) view.findViewById(R.id.radioButtonPreferenceWallpaper);
            rb.setTag(pos);
            rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton radio, boolean press) {
                    // Checking one radio makes its row the selection and redraws the list, so
                    // getView leaves every other row unchecked.
                    if(press) {
                        position = (Integer) radio.getTag();
                        ((WallpaperAdapter) lv.getAdapterSource()).notifyDataSetChanged();
                    }
                }
            });

            // Only the row whose index equals position stays checked, which gives the list
            // single-choice behaviour.
            if (pos == position) {
                rb.setChecked(true);
            } else {
                rb.setChecked(false);
            }

            return view;
        }
    }
}
