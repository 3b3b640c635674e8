/*
 * Shows the signed-in user's name and email from the fragment arguments, and offers
 * change-password and sign-out buttons. Values set by newInstance are read back in onCreate and
 * placed in text views in onCreateView. Both button clicks go through one onClick to the host
 * activity via OnUserProfileListener, which onAttach requires. Change password hands over a new
 * ChangePasswordFragment with a tag, while sign-out sends the action string "action_signout".
 */
package lorvetec.com.lorvetec.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import lorvetec.com.lorvetec.R;

public class UserProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * Keys shared by newInstance and onCreate; a mismatch would leave the fields at their
     * defaults.
     */
    private static final String ARG_CUR_USER_NAME = "CUR_USER_NAME";
    private static final String ARG_CUR_USER_ID = "CUR_USER_ID";
    private static final String ARG_CUR_USER_EMAIL = "CUR_USER_EMAIL";


    private int CUR_USER_ID;
    private String CUR_USER_NAME;
    private String CUR_USER_EMAIL;

    private OnUserProfileListener mListener;

    public UserProfileFragment() {}

    public static UserProfileFragment newInstance(int cur_user_id, String cur_user_name, String cur_user_email) {
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CUR_USER_NAME, cur_user_name);
        args.putString(ARG_CUR_USER_EMAIL, cur_user_email);
        args.putInt(ARG_CUR_USER_ID, cur_user_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the name and email stay null and the id stays 0.
        if (getArguments() != null) {
            CUR_USER_NAME = getArguments().getString(ARG_CUR_USER_NAME);
            CUR_USER_EMAIL =getArguments().getString(ARG_CUR_USER_EMAIL);
            CUR_USER_ID = getArguments().getInt(ARG_CUR_USER_ID);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnUserProfileListener, or attaching fails with a
        // RuntimeException.
        if(context instanceof OnUserProfileListener){
            mListener = (OnUserProfileListener)context;
        }else{
            throw new RuntimeException(context.toString() +" Must Implement OnUserProfileListener");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_user_profile, container, false);
        TextView txtUserName = (TextView)view.findViewById(R.id.txtUserName);
        txtUserName.setText(CUR_USER_NAME);

        TextView txtUserEmail = (TextView)view.findViewById(R.id.txtUserEmail);
        txtUserEmail.setText(CUR_USER_EMAIL);


        TextView txtUserPhone = (TextView)view.findViewById(R.id.txtUserPhone);

        Button btnChangePassword = (Button)view.findViewById(R.id.btnChangePassword);
        // Both buttons share this fragment as their listener; onClick tells them apart by view id.
        btnChangePassword.setOnClickListener(this);
        Button btnSignout = (Button)view.findViewById(R.id.btnSignout);
        btnSignout.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnChangePassword:
                if(mListener != null){
                    // The host shows the fragment under the given tag.
                    mListener.onUserProfileInteraction(new ChangePasswordFragment(),"tag_change_password");
                }
                break;
            case R.id.btnSignout:
                if(mListener != null){
                    // The host must recognise this exact action string for sign-out to happen.
                    mListener.doAction("action_signout");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Two callbacks: one for navigating to a new fragment with a tag, and one for plain named
     * actions.
     */
    public interface OnUserProfileListener {
        void onUserProfileInteraction(Fragment f,String tag);
        void doAction(String action);
    }
}
