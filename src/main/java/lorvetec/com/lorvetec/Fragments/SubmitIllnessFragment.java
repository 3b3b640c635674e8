/*
 * Loads the illness list from the local database and lets the user toggle illnesses. On submit it
 * builds the reports and sends them on a background task, all through SubmitIllnessActivity's
 * static helpers. On back, or after a successful send, the host activity is told through
 * OnSubmitIllnessListener to switch to a new temperature screen.
 */
package lorvetec.com.lorvetec.Fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import lorvetec.com.lorvetec.Adapter.IllnessAdapter;
import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.DBManager.RequestManager;
import lorvetec.com.lorvetec.Model.Illness;
import lorvetec.com.lorvetec.R;
import lorvetec.com.lorvetec.SubmitIllnessActivity;

/**
 * The tablet's illness report: the same list and reports as SubmitIllnessActivity, going back to
 * the temperature screen when sent.
 */
public class SubmitIllnessFragment extends Fragment {

    private OnSubmitIllnessListener mListener;
    /**
     * Filled through toggleIllness as rows are tapped, and read when submitting. It belongs to
     * this fragment instance, so it outlives a recreated view.
     */
    private final List<Illness> selectedIllnessList = new ArrayList<>();
    private ProgressBar progressBar;

    public SubmitIllnessFragment() {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSubmitIllnessListener) {
            mListener = (OnSubmitIllnessListener) context;
        } else {
            throw new RuntimeException(context.toString() + " Must Implement OnSubmitIllnessListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_submit_illness, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        // Read synchronously while the view is built. The same list backs both the adapter and the
        // click handler, so a tapped position maps straight to its illness.
        final List<Illness> illnesses = new DBManager(getActivity(), null, null, SwaiveConfig.getDbVersion()).getIllnesses();
        ListView listIllness = (ListView) view.findViewById(R.id.listIllness);
        listIllness.setAdapter(new IllnessAdapter(getActivity(), illnesses));
        listIllness.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                SubmitIllnessActivity.toggleIllness(selectedIllnessList, illnesses.get(position), row);
            }
        });
        view.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When prepareReports returns null, nothing is sent and no progress bar shows.
                List<RequestManager> reports = SubmitIllnessActivity.prepareReports(getActivity(), selectedIllnessList);
                if (reports != null) {
                    new ReportManager().execute(reports);
                }
            }
        });
        view.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToTemperature();
            }
        });
        return view;
    }

    private void goToTemperature() {
        // Skips navigation once detached, because the listener is then null.
        if (mListener != null) {
            mListener.onFragmentInteraction(new TemperatureFragment(), "tag_temperature");
        }
    }

    private class ReportManager extends AsyncTask<List<RequestManager>, Void, String> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(List<RequestManager>... params) {
            // The result drives onPostExecute: null shows the error toast, and any other text is
            // shown as the message.
            return SubmitIllnessActivity.sendReports(params[0]);
        }

        @Override
        protected void onPostExecute(String message) {
            progressBar.setVisibility(View.INVISIBLE);
            // The task can outlive the screen; with no activity there is no context for a toast,
            // so the result is dropped.
            if (getActivity() == null) {
                return;
            }
            // On a null result the user stays here with the picks kept, so they can submit again.
            if (message == null) {
                Toast.makeText(getActivity(), R.string.problem_sickweather, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                // Only a non-null result leaves the screen.
                goToTemperature();
            }
        }
    }

    public interface OnSubmitIllnessListener {
        void onFragmentInteraction(Fragment fragment, String tag);
    }
}
