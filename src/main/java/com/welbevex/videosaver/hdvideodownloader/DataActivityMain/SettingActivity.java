/*
 * Hosts a settings screen: the activity installs a toolbar with an up button and swaps a
 * preference fragment, inflated from an XML resource, into its container. The fragment pushes
 * switch and list changes into Settings, and mirrors background playback in a private
 * "PROJECT_NAME" store under "checkbgplayer". Three click targets open PasscodeActivity, choosing
 * its flow through a "changepass" flag in "MyPrefsFile" and/or an intent extra. A reset menu item
 * removes stored values, rebuilds the screen and runs init() again, so init() has to follow every
 * inflation of the preference XML.
 */
package com.welbevex.videosaver.hdvideodownloader.DataActivityMain;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welbevex.videosaver.hdvideodownloader.AllMediaCllass.Settings;
import com.welbevex.videosaver.hdvideodownloader.R;

public class SettingActivity extends AppCompatActivity {
    final int adFrameLayoutSize =300;
    FrameLayout frameLayout;
    private int deviceHeight = 0;
    private int screenwidth = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Toolbar tb = (Toolbar) findViewById(R.id.toolbar_setting);
        setSupportActionBar(tb);
        // Relies on the toolbar installed on the line above acting as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.settings);
        // replace() rather than add(), so each run of onCreate, such as after a rotation, leaves
        // one fragment in the container.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container,new SettingPrefFragment()).commit();
    }

    @Override
    public boolean onSupportNavigateUp(){
        // The toolbar's up arrow acts like the back key, closing this screen and returning to the
        // previous one.
        onBackPressed();
        return true;
    }
    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }
    /**
     * The fragment is itself the change listener, so one onPreferenceChange handles the resume and
     * auto-play switches and any list preference it is attached to.
     */
    public static class SettingPrefFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener{
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The preferences must be inflated before init(), because findPreference() looks them
            // up in this inflated hierarchy.
            addPreferencesFromResource(R.xml.pref_setting);
            // Without this flag onCreateOptionsMenu is not called and the reset item never
            // appears.
            setHasOptionsMenu(true);
            init();
        }
        private void init (){

            // Each change to this switch reaches onPreferenceChange, which copies the new value
            // into Settings.
            findPreference(getString(R.string.switch_pref_resume_video_last_played)).setOnPreferenceChangeListener(this);

            findPreference(getString(R.string.auto_play_next_video)).setOnPreferenceChangeListener(this);

            final SwitchPreference switchPreference = (SwitchPreference) findPreference(getString(R.string.bg_play_video));

           // The switch is forced to match the flag kept in "PROJECT_NAME", not its own stored
           // value, and the same value read is written back.
           final boolean isbg = getActivity().getSharedPreferences("PROJECT_NAME", Context.MODE_PRIVATE).getBoolean("checkbgplayer", false);

            if (isbg) {
                switchPreference.setChecked(true);
                saveInSp("checkbgplayer", true);
            } else if (!isbg) {
                switchPreference.setChecked(false);
                saveInSp("checkbgplayer", false);
            }

            // Toggles background playback and stores the new state
            switchPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // isChecked() still holds the old state here, so checked means the user is
                    // turning it off: a switch that is on and tapped stores false and unchecks.
                    // Returning true in both branches lets the preference keep the new value as
                    // well.
                    if (switchPreference.isChecked()) {
                        saveInSp("checkbgplayer", false);
                        switchPreference.setChecked(false);

                        return true;
                    } else {
                        saveInSp("checkbgplayer", true);
                        // The toast appears only when playback is enabled.
                        Toast.makeText(getActivity(), "Background Playback Enabled", Toast.LENGTH_SHORT).show();
                        switchPreference.setChecked(true);
                        return true;
                    }

                }
            });

            findPreference("changepasscode").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("checkbox",Context.MODE_PRIVATE);
                    // The "isLogin" flag in the "checkbox" store chooses between the change flow,
                    // with a flag and an extra, and a plain launch with a hint toast.
                    boolean isLogin = sharedPreferences.getBoolean("isLogin",false);
                    if (isLogin){
                        SharedPreferences sp = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("changepass", true);
                        // commit() writes before returning, so the flag is stored by the time the
                        // next screen starts.
                        editor.commit();
                        Intent intent = new Intent(getActivity(), PasscodeActivity.class);
                        intent.putExtra("ChangePasscode", true);
                        startActivity(intent);
                    } else if (!isLogin){
                        Intent intent = new Intent(getActivity(), PasscodeActivity.class);
                        startActivity(intent);
                        Toast.makeText(getActivity(), "First Set Pin Lock & Security Question", Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
            });
            findPreference("unhide").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SharedPreferences sp = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // Resets "changepass" to false so a true value left by the change-passcode
                    // path does not carry into this launch.
                    editor.putBoolean("changepass", false);
                    editor.commit();

                    Intent startHideActivity = new Intent(getActivity(),PasscodeActivity.class);
                    startActivity(startHideActivity);

                    return true;
                }
            });

            findPreference("changesquestion").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SharedPreferences sp = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("changepass", false);
                    editor.commit();
                    Intent intent = new Intent(getActivity(), PasscodeActivity.class);
                    // Differs from the unhide path only in the "FromNewSetting" extra.
                    intent.putExtra("FromNewSetting", true);
                    startActivity(intent);

                    return true;
                }
            });
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // apply() updates the in-memory preferences at once, so the reinflated screen below
            // already reads these keys as removed and shows their defaults. "checkbgplayer" in
            // "PROJECT_NAME" is stored as false first, so init() shows background play off.
            if(item.getItemId()==R.id.action_reset){
                PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .edit()
                        .remove(getString(R.string.switch_pref_resume_video_last_played))
                        .remove(getString(R.string.switch_pref_hide_control_on_touch))
                        .remove(getString(R.string.auto_play_next_video))
                        .remove(getString(R.string.bg_play_video))
                        .remove(getString((R.string.list_pref_video_screen_orientation)))
                        .apply();
                // Clearing first matters because addPreferencesFromResource() adds to the current
                // hierarchy; without it every reset would show each preference twice.
                setPreferenceScreen(null);
                addPreferencesFromResource(R.xml.pref_setting);
                saveInSp("checkbgplayer", false);
                init();
                Settings.clear();
            }
            // Other items, and the reset item after its work, fall through to the default
            // handling.
            return super.onOptionsItemSelected(item);
        }
        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
            inflater.inflate(R.menu.setting_reset, menu);
            super.onCreateOptionsMenu(menu, inflater);
        }
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            if (preference instanceof ListPreference) {
                String stringValue = value.toString();
                // Only the orientation list updates Settings; every list preference gets its
                // summary refreshed below.
                if(preference.getKey().equalsIgnoreCase(getString((R.string.list_pref_video_screen_orientation)))){
                    Settings.updateScreenRotation(stringValue);
                }
                ListPreference listPreference = (ListPreference) preference;
                int prefIndex = listPreference.findIndexOfValue(stringValue);
                // The summary shows the label paired with the chosen value; a value missing from
                // the entry values gives index -1 and clears the summary.
                preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);
            }else if(preference instanceof SwitchPreference){
                // instanceof is false for null, so this also skips a null value before the Boolean
                // cast.
                if(value!=null && value instanceof Boolean){
                    String key = preference.getKey();
                    if(key.equalsIgnoreCase(getString(R.string.switch_pref_resume_video_last_played))){
                        Settings.setResumeVideoLastPlayedPref((Boolean)value);
                    }else if(key.equalsIgnoreCase(getString(R.string.auto_play_next_video))){
                        Settings.setAutoPlayNextVideo((Boolean)value);
                    }
                }
            }
            // Always true, so every change is accepted and saved.
            return true;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        public void saveInSp(String key, boolean value){

            // "PROJECT_NAME" is a separate store from the default preferences, so the reset's
            // remove() calls do not touch it; that is why reset writes "checkbgplayer" here
            // itself.
            SharedPreferences sp=getActivity().getSharedPreferences("PROJECT_NAME", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=sp.edit();
            editor.putBoolean(key,value);
            // apply() updates memory at once and writes to disk in the background.
            editor.apply();

        }
    }
}
