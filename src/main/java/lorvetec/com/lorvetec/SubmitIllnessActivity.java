/*
 * Shows the illnesses stored locally, lets the user tick them and sends one SickWeather report per
 * ticked illness. Taps toggle entries in the static selectedIllnessList and the row's check mark.
 * submitIllness turns that list into requests through prepareReports and reportRequest, and
 * ReportManager sends them off the main thread with sendReports. A successful batch toasts the
 * server's message and returns to the home screen's first tab; any failure keeps the user here
 * with an error toast. The static helpers take their list and context as arguments, so they can
 * run without this screen.
 */
package lorvetec.com.lorvetec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import lorvetec.com.lorvetec.Adapter.IllnessAdapter;
import lorvetec.com.lorvetec.Config.Flags;
import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.DBManager.HttpManager;
import lorvetec.com.lorvetec.DBManager.RequestManager;
import lorvetec.com.lorvetec.Helpers.JsonParser;
import lorvetec.com.lorvetec.Model.Illness;

/**
 * Lists the illnesses from SickWeather; the user ticks the ones in the family and submits them as
 * reports at the phone's location.
 */
public class SubmitIllnessActivity extends Activity {

    /**
     * Points at the live screen from onCreate until onDestroy clears it.
     */
    public static SubmitIllnessActivity submitIllnessActivity;
    /**
     * Replaced by an empty list in every onCreate, so ticks do not survive the screen being
     * rebuilt.
     */
    public static List<Illness> selectedIllnessList;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_submit_illness);
        submitIllnessActivity = this;
        selectedIllnessList = new ArrayList<>();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        // Read once, so the list shows the illnesses as stored when the screen was created.
        final List<Illness> illnesses = new DBManager(this, null, null, SwaiveConfig.getDbVersion()).getIllnesses();
        ListView listIllness = (ListView) findViewById(R.id.listIllness);
        listIllness.setAdapter(new IllnessAdapter(this, illnesses));
        listIllness.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list that the adapter was given.
                toggleIllness(selectedIllnessList, illnesses.get(position), view);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        submitIllnessActivity = null;
    }

    /** Ticks an illness that is not chosen yet, and unticks one that is. */
    public static void toggleIllness(List<Illness> selected, Illness illness, View row) {
        boolean chosen = false;
        // Loops over a copy so that removing from selected does not break the iteration; every
        // entry with the same id is removed.
        for (Illness each : new ArrayList<>(selected)) {
            if (each.getId() == illness.getId()) {
                selected.remove(each);
                chosen = true;
            }
        }
        // Added only when no entry matched, so one tap adds an illness and the next tap removes
        // it.
        if (!chosen) {
            selected.add(illness);
        }
        // The check mark shows after an add and hides after a removal.
        row.findViewById(R.id.imgChecked).setVisibility(chosen ? View.INVISIBLE : View.VISIBLE);
    }

    /** The SickWeather report of one illness here, or null when the location is not known. */
    public static RequestManager reportRequest(Context context, Illness illness) {
        // The location comes from SwaiveConfig.currentLocation, then the last GPS fix, then the
        // last network fix.
        Location location = SwaiveConfig.currentLocation;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without location permission the lookup throws; the location stays as it was, and null is
        // returned below if none was found.
        try {
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (location == null) {
            return null;
        }
        RequestManager req = new RequestManager();
        req.setMethod("GET");
        req.setUri("https://mobilesvc.sickweather.com/ws/v1.1/submitReport.php");
        req.setParam("api_key", "YOUR_SICKWEATHER_API_KEY");
        req.setParam("lat", location.getLatitude() + "");
        req.setParam("lon", location.getLongitude() + "");
        // id sends the illness's cloud id, not its local row id.
        req.setParam("id", illness.getCloudId() + "");
        // ANDROID_ID identifies the device to the service.
        req.setParam("uuid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        return req;
    }

    /**
     * Sends the reports one by one and returns the last answer's message, or null when one of
     * them could not be sent.
     */
    public static String sendReports(List<RequestManager> reports) {
        String message = null;
        for (RequestManager report : reports) {
            String response = HttpManager.getWebData(report);
            // Stops at the first failed or non-SUCCESS answer, compared ignoring case; reports
            // sent before it are not undone.
            if (response == null || !"SUCCESS".equalsIgnoreCase(JsonParser.getJsonStatus(response))) {
                return null;
            }
            // Only the last success's message is kept, so a batch of three shows the third reply.
            message = JsonParser.getJsonMessage(response);
        }
        return message;
    }

    /** The reports of the chosen illnesses; a message is shown and null returned when none can go. */
    public static List<RequestManager> prepareReports(Context context, List<Illness> selected) {
        // With nothing ticked, only a toast is shown and no requests are built.
        if (selected.isEmpty()) {
            Toast.makeText(context, R.string.select_illness, Toast.LENGTH_LONG).show();
            return null;
        }
        List<RequestManager> reports = new ArrayList<>();
        for (Illness illness : selected) {
            RequestManager report = reportRequest(context, illness);
            // One illness without a location drops the whole batch, so nothing is sent.
            if (report == null) {
                Toast.makeText(context, R.string.no_gps, Toast.LENGTH_LONG).show();
                return null;
            }
            reports.add(report);
        }
        return reports;
    }

    public void submitIllness(View view) {
        List<RequestManager> reports = prepareReports(this, selectedIllnessList);
        if (reports != null) {
            // The network work runs in ReportManager's background step, off the UI thread.
            new ReportManager().execute(reports);
        }
    }

    public void goBack(View view) {
        // Sets the tab index to 0 before the home screen is started.
        Flags.setTAB_INDEX(0);
        Intent homeIntent = new Intent(this, SwaiveHomeActivity.class);
        // CLEAR_TOP reuses a home screen already in the task and removes the screens above it.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes home the same way as the on-screen back button.
        goBack(null);
    }

    private class ReportManager extends AsyncTask<List<RequestManager>, Void, String> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(List<RequestManager>... params) {
            // Runs off the main thread and returns null on any failure.
            return sendReports(params[0]);
        }

        @Override
        protected void onPostExecute(String message) {
            progressBar.setVisibility(View.INVISIBLE);
            // Null means a request failed or was refused.
            if (message == null) {
                Toast.makeText(SubmitIllnessActivity.this, R.string.problem_sickweather, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(SubmitIllnessActivity.this, message, Toast.LENGTH_LONG).show();
                goBack(null);
            }
        }
    }
}
