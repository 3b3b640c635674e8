/*
 * Collects the old password and a new one typed twice, checks them locally and posts a change
 * request to the web service. A Save click runs validateValues, which turns the status code from
 * validate into a field error or a call to updatePwd. updatePwd passes both passwords and the user
 * id through HashConverter.hashMac and hands the request to Loader. Loader performs the HTTP call
 * off the main thread, then shows either the server's JSON message in a Snackbar or a
 * network-error toast.
 */
package lorvetec.com.lorvetec.Fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.security.SignatureException;

import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.HttpManager;
import lorvetec.com.lorvetec.DBManager.RequestManager;
import lorvetec.com.lorvetec.Helpers.HashConverter;
import lorvetec.com.lorvetec.Helpers.JsonParser;
import lorvetec.com.lorvetec.R;

/**
 * Change Password Fragment
 */
public class ChangePasswordFragment extends Fragment implements View.OnClickListener {
    private static final String TAG="ChangePasswordFragment";
    private static final String ARG_CUR_USER_NAME = "CUR_USER_NAME";
    private static final String ARG_CUR_USER_EMAIL = "CUR_USER_EMAIL";
    private static final String ARG_CUR_USER_ID = "CUR_USER_ID";

    private String CUR_USER_NAME,CUR_USER_EMAIL;
    private int CUR_USER_ID;

    public ChangePasswordFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ChangePasswordFragment.
     */
    public static ChangePasswordFragment newInstance(int cur_user_id,String cur_user_name) {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CUR_USER_NAME, cur_user_name);
        args.putInt(ARG_CUR_USER_ID, cur_user_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Keys missing from the bundle read as null or 0. CUR_USER_ID is sent both as the
            // userid parameter and as the input to the signature.
            CUR_USER_NAME=getArguments().getString(ARG_CUR_USER_NAME);
            CUR_USER_EMAIL=getArguments().getString(ARG_CUR_USER_EMAIL);
            CUR_USER_ID=getArguments().getInt(ARG_CUR_USER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_change_password, container, false);

        Button btnSave=(Button)view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);

        Button btnCancel=(Button)view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Only btnSave is dispatched here.
        switch (v.getId()){
            case R.id.btnSave:validateValues();
                break;
        }
    }

    private void validateValues() {
        // getView returns null once the view has been destroyed, and then the click does nothing.
        View v=getView();
        if(v!=null){
            EditText txtOldPwd=(EditText)v.findViewById(R.id.txtOldPassword);
            EditText txtNewPwd=(EditText)v.findViewById(R.id.txtNewPassword);
            EditText txtNewPwdRe=(EditText)v.findViewById(R.id.txtNewPasswordRetype);

            String oldPwd=txtOldPwd.getText().toString();
            String newPwd=txtNewPwd.getText().toString();
            String newPwdRe=txtNewPwdRe.getText().toString();

            // Codes: 0 means the old password is null or too short, 1 means valid, 2 means the
            // retyped password differs, and 3 means the new password is too short. Both error
            // codes 2 and 3 mark the new-password field.
            int status=validate(oldPwd,newPwd,newPwdRe);
            switch (status){
                case 0:txtOldPwd.setError("Invalid Old Password");
                    break;
                case 1:updatePwd(oldPwd,newPwd);
                    break;
                case 2:txtNewPwd.setError("Password Mismatch");
                    break;
                case 3:txtNewPwd.setError("Must have 6 Characters");
                    break;
            }
        }
    }

    private void updatePwd(String oldPwd, String newPwd) {
        RequestManager req=new RequestManager();
        req.setMethod("POST");
        // The request is a POST to the configured base URL plus "/changeMyPassword". Its
        // parameters are userid, old_password, new_password and signature.
        req.setUri(SwaiveConfig.getWebserviceUrl()+"/changeMyPassword");
        req.setParam("userid",""+CUR_USER_ID);
        try {
            // The passwords are sent as hashMac outputs, not as typed. A SignatureException is
            // only printed, and the request is still built and sent.
            oldPwd= HashConverter.hashMac(oldPwd);
            newPwd=HashConverter.hashMac(newPwd);
        } catch (SignatureException e) {
            e.printStackTrace();
        }
        req.setParam("old_password",oldPwd);
        req.setParam("new_password",newPwd);

        String uid=""+CUR_USER_ID;
        String signature=null;

        try {
            // The signature is hashMac of the decimal user id, so user 42 signs "42". If hashing
            // fails, signature stays null and is still set as the parameter.
            signature= HashConverter.hashMac(uid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        req.setParam("signature", signature);

        // The network call runs in an AsyncTask so the UI thread is not blocked. Its result comes
        // back in onPostExecute.
        new Loader().execute(req);
    }

    private int validate(String oldPwd, String newPwd, String newPwdRe) {
        // Checks run in order and the first failure wins. Length > 5 means at least six
        // characters, so old "abcde" returns 0 whatever the new password is, while "abcdef" with
        // new "abc" returns 3. A text field gives "", not null, when it is empty.
        if(oldPwd!=null && oldPwd.length()>5){
            if(newPwd!=null && newPwd.length()>5){
                if(newPwd.equals(newPwdRe)){
                    return 1;
                }
                return 2;
            }
            return 3;
        }
        return 0;
    }

    private class Loader extends AsyncTask<RequestManager,Void,String>{

        @Override
        protected String doInBackground(RequestManager... params) {
            String content=null;
            try {
                content= HttpManager.getWebData(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(content!=null) {
                Log.d(TAG,content);
            }
            return content;
        }

        @Override
        protected void onPostExecute(String s) {
            // A non-null response for which JsonParser returns no message shows nothing. The
            // getView and getActivity checks matter because the fragment may be gone by the time
            // the request finishes.
            if(s!=null){
                String msg=JsonParser.getJsonMessage(s);
                if(msg!=null){
                    if(getView()!=null){
                        Snackbar.make(getView(),msg,Snackbar.LENGTH_SHORT).show();
                    }
                }
            }else if(getActivity()!=null){
                // Toasts must be shown on the UI thread
                Toast.makeText(getActivity(),R.string.network_error,Toast.LENGTH_LONG).show();
            }
        }
    }
}
