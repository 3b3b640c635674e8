/*
 * Settings tab that stores the temperature unit in the app's shared preferences. It forwards the
 * unit and the brightness to SwaiveHomeActivity through that class's static instance, and does
 * nothing on that side when the instance is null. The other buttons open further screens.
 */
package lorvetec.com.lorvetec;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;

import lorvetec.com.lorvetec.Config.SwaiveConfig;

/**
 * The settings tab of the home screen: account, default member, help and support, the
 * temperature unit, the thermometer's brightness and the S Health permissions.
 */
public class SettingsActivity extends Activity {

    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        sharedPreferences = getSharedPreferences(SwaiveConfig.getPrefName(), MODE_PRIVATE);

        // A missing value, or any stored value other than "C", shows Fahrenheit.
        boolean celsius = sharedPreferences.getString("TEMP_FORMAT", "F").equals("C");
        ((RadioButton) findViewById(R.id.radioCelsius)).setChecked(celsius);
        ((RadioButton) findViewById(R.id.radioFahrenheit)).setChecked(!celsius);

        SeekBar seekBrightness = (SeekBar) findViewById(R.id.seekBrightness);
        seekBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the final position after the user lets go is sent, not every step of the
                // drag.
                if (SwaiveHomeActivity.swaiveHomeActivity != null) {
                    SwaiveHomeActivity.swaiveHomeActivity.setBrightness(seekBar.getProgress());
                }
            }
        });
    }

    public void changeUnit(View view) {
        boolean celsius = view.getId() == R.id.radioCelsius;
        // The preference keeps upper-case "C"/"F", while the home screen is told in lower case
        // below; apply() writes the preference asynchronously.
        sharedPreferences.edit().putString("TEMP_FORMAT", celsius ? "C" : "F").apply();
        if (SwaiveHomeActivity.swaiveHomeActivity != null) {
            SwaiveHomeActivity.swaiveHomeActivity.changeUnit(celsius ? "c" : "f");
        }
    }

    public void goToCloudSettings(View view) {
        startActivity(new Intent(this, CloudSettingsActivity.class));
    }

    public void goToDefaultMember(View view) {
        startActivity(new Intent(this, DefaultMemberActivity.class));
    }

    public void goToHelpSupport(View view) {
        startActivity(new Intent(this, HelpSupportActiviy.class));
    }

    /**
     * Handed to the home screen; nothing opens when that screen is not alive.
     */
    public void showSHealthPermissions(View view) {
        if (SwaiveHomeActivity.swaiveHomeActivity != null) {
            SwaiveHomeActivity.swaiveHomeActivity.showSHealthPermissionManager();
        }
    }
}
