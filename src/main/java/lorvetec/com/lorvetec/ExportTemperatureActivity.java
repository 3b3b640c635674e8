/*
 * On launch, loads the logged-in user's readings for the current profile from the local database.
 * It writes them to a CSV file in the app's external files folder, opens a share chooser for that
 * file and closes itself, showing no screen of its own.
 */
package lorvetec.com.lorvetec;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.Model.ProfileTemperature;

/**
 * Writes the current member's history as a CSV file, in the history screen's rows, and offers it
 * to share.
 */
public class ExportTemperatureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user id comes from the login preferences, with 0 when none is stored; the profile
        // comes from SwaiveConfig's current profile.
        int userId = getSharedPreferences(SwaiveConfig.getPrefName(), MODE_PRIVATE).getInt("LOGGED_IN_USERID", 0);
        ProfileTemperature[] temperatures = new DBManager(this, null, null, SwaiveConfig.getDbVersion())
                .getProfileTemperaturesUnsorted(userId, SwaiveConfig.getCUR_PROFILE_ID());
        File file = new File(getExternalFilesDir(null), "temperatures.csv");
        // Passing false truncates the file, so each export replaces the previous one; a null
        // history still writes the header row.
        try (CSVWriter writer = new CSVWriter(new FileWriter(file, false))) {
            writeHistory(writer, temperatures == null ? new ProfileTemperature[0] : temperatures);
        } catch (IOException e) {
            // On a write failure nothing is shared and the activity closes.
            Toast.makeText(this, R.string.export_failed, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        shareIntent.setType("text/csv");
        startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.send_to)));
        finish();
    }

    /** The history's rows under their header: the time, then the reading in Fahrenheit or the note. */
    static void writeHistory(CSVWriter writer, ProfileTemperature[] temperatures) {
        writer.writeNext(new String[]{"Date and Time", "Temperature"});
        for (ProfileTemperature temperature : temperatures) {
            // Type 0 is a reading, so 98.6 gives "98.6°F"; any other type writes the drug or
            // symptom text instead.
            String value = temperature.get_temp_type() == 0 ? temperature.get_temperature() + "\u00b0F" : temperature.get_drug_symptom();
            writer.writeNext(new String[]{SwaiveUtility.getFormatedDate(temperature.get_time_taken()), value});
        }
    }
}
