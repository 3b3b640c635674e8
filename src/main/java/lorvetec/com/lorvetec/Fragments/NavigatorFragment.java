/*
 * Inflates the tab bar and turns each tab tap into a new fragment and a tag, handed to the host
 * through OnFragmentInteractionListener. The host also shows or hides the thermometer-settings
 * block with showBTSettings and hideBTSettings.
 */
package lorvetec.com.lorvetec.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lorvetec.com.lorvetec.R;

/**
 * The tablet's tab bar: temperature, history, members and help & support, and the thermometer's
 * settings while it is connected.
 */
public class NavigatorFragment extends Fragment implements View.OnClickListener {

    private OnFragmentInteractionListener mListener;
    private View layoutBTSettings;

    public NavigatorFragment() {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Attaching to an activity that lacks the listener throws, so every host must
            // implement it.
            throw new RuntimeException(context.toString() + " Must Implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigator, container, false);
        view.findViewById(R.id.btnNavTemperature).setOnClickListener(this);
        view.findViewById(R.id.btnNavHistory).setOnClickListener(this);
        view.findViewById(R.id.btnNavMembers).setOnClickListener(this);
        view.findViewById(R.id.btnNavSupport).setOnClickListener(this);
        layoutBTSettings = view.findViewById(R.id.layoutBTSettings);
        // Stays hidden until the host calls showBTSettings.
        layoutBTSettings.setVisibility(View.GONE);
        return view;
    }

    /**
     * Both setters need the view, so call them only after onCreateView; before it runs,
     * layoutBTSettings is null.
     */
    public void showBTSettings() {
        layoutBTSettings.setVisibility(View.VISIBLE);
    }

    public void hideBTSettings() {
        layoutBTSettings.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // With no listener, as after onDetach, taps do nothing.
        if (mListener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btnNavTemperature:
                // A fresh fragment is created on every tap, so no state carries over from an
                // earlier visit to the same tab.
                mListener.onFragmentInteraction(new TemperatureFragment(), "tag_temperature");
                break;
            case R.id.btnNavHistory:
                mListener.onFragmentInteraction(new GraphFragment(), "tag_graph");
                break;
            case R.id.btnNavMembers:
                // The members tab reuses DefaultMemberFragment, the same screen the help menu's
                // default-member button opens, under its own tag.
                mListener.onFragmentInteraction(new DefaultMemberFragment(), "tag_members");
                break;
            case R.id.btnNavSupport:
                mListener.onFragmentInteraction(new HealthSupportFragment(), "tag_health_support");
                break;
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Fragment fragment, String tag);
    }
}
