/*
 * Shows the help menu and routes each button in onClick. The profile and default-member screens
 * are handed to the host activity through HelpSupportListener, the contact page and the store
 * rating leave the app through view intents, and the about text is toggled in place.
 */
package lorvetec.com.lorvetec.Fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lorvetec.com.lorvetec.R;

/**
 * The tablet's help and support: the user's profile, the default member, the contact page, about
 * Swaive and the store rating.
 */
public class HealthSupportFragment extends Fragment implements View.OnClickListener {

    private static final String URL_SWAIVE_CONTACT = "http://www.vendor-site.example/contact-us/";

    private HelpSupportListener mListener;
    private View txtAbout;

    public HealthSupportFragment() {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement HelpSupportListener makes attach throw.
        if (context instanceof HelpSupportListener) {
            mListener = (HelpSupportListener) context;
        } else {
            throw new RuntimeException(context.toString() + " Must Implement HelpSupportListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_support, container, false);
        view.findViewById(R.id.btnProfile).setOnClickListener(this);
        view.findViewById(R.id.btnDefaultMember).setOnClickListener(this);
        view.findViewById(R.id.btnHelp).setOnClickListener(this);
        view.findViewById(R.id.btnAbout).setOnClickListener(this);
        view.findViewById(R.id.btnRate).setOnClickListener(this);
        txtAbout = view.findViewById(R.id.txtAbout);
        // The about text starts hidden; btnAbout shows and hides it.
        txtAbout.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnProfile:
                if (mListener != null) {
                    // Each tap builds a new fragment, and the host decides how to show it under
                    // the given tag.
                    mListener.onFragmentCommunication(new UserProfileFragment(), "tag_user_profile");
                }
                break;
            case R.id.btnDefaultMember:
                if (mListener != null) {
                    mListener.onFragmentCommunication(new DefaultMemberFragment(), "tag_default_member");
                }
                break;
            case R.id.btnHelp:
                // Opens the contact page in whatever app handles web links.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL_SWAIVE_CONTACT)));
                break;
            case R.id.btnAbout:
                // Toggles between VISIBLE and GONE; GONE also frees the text's space in the
                // layout.
                txtAbout.setVisibility(txtAbout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.btnRate:
                // The store page is chosen by this app's own package name, so it follows whatever
                // id the build uses.
                String appPackageName = getActivity().getPackageName();
                try {
                    // The market: link opens the app's page in an installed store app. When no app
                    // handles that scheme, startActivity throws ActivityNotFoundException and the
                    // store's web page opens instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;
        }
    }

    public interface HelpSupportListener {
        void onFragmentCommunication(Fragment fragment, String tag);
    }
}
