/*
 * Settings screen, locked to landscape, that fills preference summaries and titles from stored
 * values and keeps them current through a listener registered only between onResume and onPause.
 * It also pushes renamed players into MainActivity.players. When it is started with the
 * customBackground extra, it opens a system image chooser once, resolves the picked image's file
 * path from the content Uri and writes that path to custom_background_uri. The already flag is
 * carried across recreation through onSaveInstanceState and keeps the chooser from being launched
 * a second time.
 */
package cl.talvatra.lifecountermagic;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import org.holoeverywhere.widget.Toast;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Request code that onActivityResult matches to recognise the image chooser's reply; the two
     * places only need to agree.
     */
    private static final int PICK_IMAGE = 99;
    /**
     * True once the chooser has been launched for this activity instance; restored from saved
     * state so that a recreated activity does not launch it again.
     */
    private boolean already;

    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);             // force landscape
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // LIFE PREF
        final String pref_lives = sharedPref.getString("pref_number_lives", "20");
        Preference et_lives = getPreferenceScreen().findPreference("pref_number_lives");
        // The summary shows the stored life total, or 20 when nothing has been saved yet.
        et_lives.setSummary(getString(R.string.currently_is) + " " + pref_lives);

        // PLAYER PREF
        for(int i=1; i<13; i++) {
            String name = sharedPref.getString("pref_player_" + i, "");
            Preference et_name = getPreferenceScreen().findPreference("pref_player_" + i);
            et_name.setTitle(name);

            Preference et_name_avatar = getPreferenceScreen().findPreference("pref_avatar_player_" + i);
            et_name_avatar.setTitle(name);
        }

        // Avoid opening the picker again after a change of orientation
        if(savedInstanceState!=null){
            already = savedInstanceState.getBoolean("already");
        }

        Log.d("cl.talvatra.lifecountermagic", "already?" + already);
        // Only a launch carrying customBackground=true leads to the chooser, as sent by
        // WallpaperSelectPreference when its last wallpaper row is confirmed.
        final boolean customBG = getIntent().getBooleanExtra("customBackground", false);
        if(customBG && !already) {
            // Set before launching, so a state save made while the chooser is showing already
            // records it.
            already = true;
            Log.d("cl.talvatra.lifecountermagic", "customBG!");
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
        }

    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICK_IMAGE:

                // A cancelled chooser or any other non-OK result shows the same load-failure toast
                // as a path that cannot be resolved.
                if (resultCode == RESULT_OK) {
                    Log.d("cl.talvatra.lifecountermagic", "result OK");
                    Uri uri = data.getData();

                    // Resolves the content Uri to a file path through the MediaStore DATA column.
                    // The path, not the Uri, is stored under custom_background_uri.
                    // A provider with no such column, row or cursor gives no path, and nothing is stored.
                    Cursor cursor = getContentResolver().query(uri, new String[] { android.provider.MediaStore.Images.ImageColumns.DATA }, null, null, null);
                    String imageFilePath = null;
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            imageFilePath = cursor.getString(0);
                        }
                        cursor.close();
                    }
                    Log.d("cl.talvatra.lifecountermagic", "imageFilePath:" + imageFilePath);
                    if (imageFilePath == null) {
                        Toast.makeText(this, R.string.problema_cargar_imagen, Toast.LENGTH_SHORT).show();
                        // Leaves the switch without writing, so the previously stored background
                        // stays.
                        break;
                    }

                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("custom_background_uri", imageFilePath);
                    // commit writes synchronously, so the path is stored before this method
                    // returns.
                    editor.commit();
                } else {
                    Toast.makeText(this, R.string.problema_cargar_imagen, Toast.LENGTH_SHORT).show();

                }
                break;
        }
    }

    protected void onSaveInstanceState(Bundle outState){
        Log.d("cl.talvatra.lifecountermagic", "saveInstance!");
        // Read back in onCreate when the activity is recreated while the chooser is open.
        outState.putBoolean("already", already);
        super.onSaveInstanceState(outState);
    }

    public void onAttachedToWindow(){
        Log.d("cl.talvatra.lifecountermagic", "attacheado!");
        super.onAttachedToWindow();
    }

    public void onDetachedFromWindow(){
        Log.d("cl.talvatra.lifecountermagic", "Detachaeado!!");
        super.onDetachedFromWindow();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Listens only while resumed; onPause unregisters this same instance, so summaries are not
        // touched while the screen is hidden.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Runs for every changed key; the three key shapes checked below do not overlap, and avatar
     * keys start with pref_avatar_, so they match none of them.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key){
        // life pref
        if(key.equals("pref_number_lives")) {
            Preference et_lives = getPreferenceScreen().findPreference("pref_number_lives");
            et_lives.setSummary(getString(R.string.currently_is) + " " + sharedPreferences.getString(key, ""));
        }

        // player count pref
        if(key.equals("pref_number_players")) {
            Preference et_players = getPreferenceScreen().findPreference("pref_number_players");
            et_players.setSummary(getString(R.string.currently_is) + " " + sharedPreferences.getString(key, ""));
        }

        // player name pref
        if(key.startsWith("pref_player_")) {
            Preference et_name_player = getPreferenceScreen().findPreference(key);
            String new_name = sharedPreferences.getString(key, "");
            et_name_player.setTitle(new_name);

            // The third underscore-separated part is the player number: pref_player_5 splits into
            // pref, player and 5, giving 5 and list index 4.
            int player_n = Integer.valueOf(key.split("_")[2]);

            // A size of at least player_n means index player_n-1 exists; with a shorter list only
            // the preference title changes.
            if(MainActivity.players.size() >= player_n ) {
                Player p = MainActivity.players.get(player_n - 1);
                if(p != null) {
                    p.name = new_name;
                }
            }
        }


    }

}
