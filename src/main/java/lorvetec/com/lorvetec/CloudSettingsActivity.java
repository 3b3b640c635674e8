/*
 * Shows the signed-in user's profile (name, email, phone, picture) read from shared preferences,
 * and lets the user change the phone number or picture, open password change, or sign out. The
 * phone row switches between a display TextView and an edit field: checkPhoneNo picks which is
 * visible from the stored number, and commitPhoneNo saves the edited text and calls it again. A
 * phone update is posted to the web service on an AsyncTask whose success path returns to the UI
 * thread. A picture change goes through the camera or gallery, then a crop activity;
 * onActivityResult chains these steps by request code and saves the cropped bitmap as Base64 in
 * preferences.
 */
package lorvetec.com.lorvetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.security.SignatureException;

import org.json.JSONException;
import org.json.JSONObject;

import lorvetec.com.lorvetec.Config.Flags;
import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.DBManager.HttpManager;
import lorvetec.com.lorvetec.DBManager.RequestManager;
import lorvetec.com.lorvetec.Helpers.GalleryUtil;
import lorvetec.com.lorvetec.Helpers.HashConverter;
import lorvetec.com.lorvetec.Helpers.JsonParser;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.Model.User;
import lorvetec.com.lorvetec.View.RoundedImageView;

/**
 * Swaive Thermometer Application official User Profile Activity
 */

public class CloudSettingsActivity extends Activity {

    private TextView lblUsernameCloud;
    private TextView lblUserEmailCloud;

    /**
     * Read from the same preference key as curUserId, but with a fallback of 1 instead of 0.
     */
    private int CUR_USER_ID;

    private EditText txtPhoneUpdate;
    private TextView txtPhone;
    private ImageButton btnUpdate;

    private ImageButton btnInfo;

    private DBManager dbManager;
    private User user;
    private AlertDialog.Builder alertDialog;

    /**
     * Lowercase ISO country code, taken from preferences or else from the SIM; it is sent with the
     * update request and used to format the shown number.
     */
    private String countryCode;

    /**
     * Last phone number read from preferences; "NOTHING" means none is stored.
     */
    private String phoneNo;

    //Required to create shared preference to save user profile picture
    public static final String PREF_NAME = "SwaiveLoginPref";
    //Token to identify user login sessions
    SharedPreferences sharedPreferences;
    /**
     * Shared by the phone, picture and sign-out paths; each one calls commit itself after writing.
     */
    SharedPreferences.Editor editor;

    private RoundedImageView imgUserProfileCloud;

    private Bitmap profileImg;

    private String picturePath;


    /**
     * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart.
     */
    private final int CAMERA_CAPTURE = 1;
    //    These tags indicate the current action
    private final int GALLERY_ACTIVITY_CODE = 200;
    private final int RESULT_CROP = 400;
    //captured picture uri
    private Uri mImageCaptureUri;

    /**
     * Sent as the id parameter of the phone update; 0 if no login id is stored.
     */
    private int curUserId;
    /**
     * Hashed to build the request signature; the fallback is the literal text "null".
     */
    private String curUserEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //        Ensures portrait orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_cloud_settings);
        dbManager = new DBManager(this, null, null, SwaiveConfig.getDbVersion());

        alertDialog = new AlertDialog.Builder(this);

        sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        editor = sharedPreferences.edit();

        lblUsernameCloud = (TextView) findViewById(R.id.lblUsernameCloud);
        lblUserEmailCloud = (TextView) findViewById(R.id.lblUserEmailCloud);

        txtPhone = (TextView) findViewById(R.id.txtPhone);
        txtPhoneUpdate = (EditText) findViewById(R.id.txtPhoneUpdate);
        // Formats digits as they are typed, so postRequest must strip the formatting again before
        // sending.
        txtPhoneUpdate.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        curUserId = sharedPreferences.getInt("LOGGED_IN_USERID",0);
        curUserEmail = sharedPreferences.getString("LOGGED_IN_USEREMAIL","null");

        btnUpdate = (ImageButton) findViewById(R.id.btnUpdate);
        btnInfo = (ImageButton) findViewById(R.id.btnInfo);

        // Must run after btnUpdate and btnInfo are bound, because it sets their visibility.
        checkPhoneNo();

        txtPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtPhone.setVisibility(View.INVISIBLE);
                btnInfo.setVisibility(View.INVISIBLE);
                // The placeholder text is not copied into the edit field, so a user with no number
                // starts with an empty field.
                if (!txtPhone.getText().toString().trim().equals("Update Phone Number"))
                    txtPhoneUpdate.setText(txtPhone.getText().toString().trim());
                txtPhoneUpdate.setVisibility(View.VISIBLE);
                btnUpdate.setVisibility(View.VISIBLE);
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtPhoneUpdate.setVisibility(View.INVISIBLE);
                btnUpdate.setVisibility(View.INVISIBLE);
                // The request runs in the background; the local save on the next line does not
                // wait for the server's answer.
                postRequest(txtPhoneUpdate.getText().toString().trim());
                commitPhoneNo(txtPhone.getText().toString().trim());
            }
        });



        imgUserProfileCloud = (RoundedImageView) findViewById(R.id.imgUserProfileCloud);

        CUR_USER_ID = sharedPreferences.getInt("LOGGED_IN_USERID",1);

//        If the user does not have profile picture, use default picture
        if(!sharedPreferences.getString("USER_IMG_DATA","nodata").equals("nodata")){
            byte[] bytes = Base64.decode(sharedPreferences.getString("USER_IMG_DATA",null),Base64.DEFAULT);
            profileImg = BitmapFactory.decodeByteArray(bytes,0,bytes.length);
            imgUserProfileCloud.setImageBitmap(profileImg);
        }

        lblUsernameCloud.setText(sharedPreferences.getString("LOGGED_IN_USERNAME", "No Name"));
        lblUserEmailCloud.setText(sharedPreferences.getString("LOGGED_IN_USEREMAIL","No Email"));


    }
    private void postRequest(String phoneNumber) {
        // Keeps only digits and dots, e.g. "(555) 123-4567" becomes "5551234567".
        phoneNumber = phoneNumber.replaceAll("[^\\d.]", "");
        String signature = null;
        try {
            // The signature stays null if hashing throws, and the request is still built and sent.
            signature = HashConverter.hashMac(curUserEmail);
        } catch (SignatureException e) {
            e.printStackTrace();
        }

        RequestManager request = new RequestManager();
        request.setUri(SwaiveConfig.getWebserviceUrl() + "/updatePhoneNo");
        request.setParam("id", "" + curUserId);
        request.setParam("email", curUserEmail);
        request.setParam("phone_no", phoneNumber);
        request.setParam("signature", signature);
        request.setParam("country_code", countryCode);

        // A new task is needed for each send, since an AsyncTask instance can only be executed
        // once.
        SyncManager syncLoader = new SyncManager();
        syncLoader.execute(request);
    }

    /**
     * CLEAR_TOP removes any activities above an existing ChangePasswordActivity, and this screen
     * finishes so Back does not return to it.
     */
    public void goToChangePassword(View view){
        Intent passwordIntent = new Intent(this, ChangePasswordActivity.class);
        passwordIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(passwordIntent);
        finish();
    }

    private void checkPhoneNo() {
        Log.d("Phone Check","Checking Phone Number");
        TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A stored country code wins; the SIM's ISO code, such as "us", is used only when none is
        // stored.
        countryCode = sharedPreferences.getString("LOGGED_IN_USER_COUNTRY_CODE",tel.getSimCountryIso());
        Log.d("CLOUD SETTINGS","COUNTRY DETECTED : "+countryCode);

        phoneNo = sharedPreferences.getString("LOGGED_IN_USER_PHONE","NOTHING");

        // A stored value of five characters or fewer, such as "12345", is treated as no number and
        // shows the placeholder.
        if (phoneNo != null && phoneNo.length() > 5 && !phoneNo.equals("NOTHING")) {
            btnInfo.setVisibility(View.INVISIBLE);
            btnUpdate.setVisibility(View.INVISIBLE);
            txtPhoneUpdate.setVisibility(View.INVISIBLE);
            txtPhone.setVisibility(View.VISIBLE);
            // Only above API 20 is the two-argument formatNumber used, since it takes the
            // uppercase ISO code (e.g. "US"); older versions show the raw stored string.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
                txtPhone.setText(
                        PhoneNumberUtils.formatNumber(
                                phoneNo,
                                countryCode.toUpperCase()));
            else
                txtPhone.setText(phoneNo);

        } else {
            btnUpdate.setVisibility(View.INVISIBLE);
            txtPhoneUpdate.setVisibility(View.INVISIBLE);
            txtPhone.setVisibility(View.VISIBLE);
            // The info button is shown only while no number is stored.
            btnInfo.setVisibility(View.VISIBLE);
            txtPhone.setText("Update Phone Number");
        }
    }

    /**
     * Nothing is removed until the user confirms; Cancel just closes the dialog.
     */
    public void doSignout(View view){
        alertDialog.setTitle("Confirm")
                .setMessage("All local data including local database will be removed. Are you sure want to proceed?")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
//                        DO NOTHING
                    }
                })
                .setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The local database is cleared before the login keys are removed.
                        // USER_IMG_DATA, the phone and the country code are left in preferences.
                        dbManager.clearDB();
                        Intent mainIntent = new Intent(CloudSettingsActivity.this,SwaiveMainActivity.class);
                        editor.remove("LOGGED_IN_USERID");
                        editor.remove("IS_REMEMBER");
                        editor.remove("LOGGED_IN_USERNAME");
                        editor.remove("LOGGED_IN_USEREMAIL");
                        editor.remove("TEMP_FORMAT");
                        editor.commit();
                        // CLEAR_TOP brings back an existing SwaiveMainActivity and drops the
                        // activities above it.
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mainIntent);
                        finish();
                    }
                })
                .show();

    }

    /**
     * The three options are matched by their label text, so renaming a label means changing the
     * matching comparison below.
     */
    public void showImagePopup(View view) {

        final CharSequence[] options = {"Take Photo", "Choose from Gallery","Cancel"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Upload Photo");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (options[which].equals("Take Photo")) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The file name includes the time in milliseconds, so each capture gets a new
                    // file. The URI is kept in a field because onActivityResult needs it to start
                    // the crop.
                    mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                    try {
                        intent.putExtra("return-data", true);
                        startActivityForResult(intent, CAMERA_CAPTURE);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                } else if (options[which].equals("Choose from Gallery")) {
                    // GalleryUtil is expected to return the chosen file path under the
                    // "picturePath" extra, which onActivityResult reads.
                    Intent gallery_Intent = new Intent(getApplicationContext(), GalleryUtil.class);
                    gallery_Intent.putExtra("Action", GALLERY_ACTIVITY_CODE);
                    startActivityForResult(gallery_Intent, GALLERY_ACTIVITY_CODE);

                } else if (options[which].equals("Cancel")) {
                    dialog.dismiss();
                }
            }

        });

        builder.show();



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the current picture and preferences stay as
        // they are.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_CAPTURE:
                    // Passing 1 as fromAction makes performCrop use the camera URI instead of a
                    // path.
                    performCrop(null, 1, mImageCaptureUri);
                    break;
                case GALLERY_ACTIVITY_CODE:
                    picturePath = data.getStringExtra("picturePath");
                    // Passing 200 makes performCrop build a file URI from the gallery path.
                    performCrop(picturePath, 200, null);
                    break;
                case RESULT_CROP:
                    Bundle extras = data.getExtras();
                    // The crop activity returns the bitmap inline under "data" because
                    // "return-data" was set to true; one that ignores it returns no extras.
                    if (extras == null) {
                        break;
                    }
                    Bitmap selectedBitmap = extras.getParcelable("data");
                    imgUserProfileCloud.setImageBitmap(selectedBitmap);
                    imgUserProfileCloud.setScaleType(ImageView.ScaleType.FIT_XY);
                    // Stored as Base64 so onCreate can decode it back into a bitmap on the next
                    // visit.
                    String encodedImage = Base64.encodeToString(SwaiveUtility.getBitmapAsByteArray(selectedBitmap), Base64.DEFAULT);
                    editor.putString("USER_IMG_DATA", encodedImage);
                    editor.commit();
                    break;

            }

        }
    }

    /**
     * This method will be invoked when crop operation is to be performed
     */
    private void performCrop(String picUri, int fromAction, Uri uri) {
        //take care of exceptions
        try {
            //call the standard crop action intent (the user device may not support it)
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            //indicate image type and Uri
            Uri contentUri;
            // 200 matches GALLERY_ACTIVITY_CODE; any other value uses the given URI, which may be
            // null if fromAction and uri do not match.
            if (fromAction == 200) {
                File f = new File(picUri);
                contentUri = Uri.fromFile(f);
            } else {
                contentUri = uri;
            }
            // Crop options are sent as intent extras; a 1:1 aspect ratio and a 160 by 160 output
            // give a small square avatar that is returned inline.
            cropIntent.setDataAndType(contentUri, "image/*");
            //set crop properties
            cropIntent.putExtra("crop", "true");
            //indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            //indicate output X and Y
            cropIntent.putExtra("outputX", 160);
            cropIntent.putExtra("outputY", 160);
            //retrieve data on return
            cropIntent.putExtra("return-data", true);
            //start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, RESULT_CROP);
        }
        //respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) {
            //display an error message
            String errorMessage = getString(R.string.crop_not_supported);
            Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity first, then goBackToHome starts the home screen.
        super.onBackPressed();
        goBackToHome();
    }

    public void goBack(View view){
        goBackToHome();
    }

    /**
     * Shared by the Back key and the on-screen back button, so both land on the same tab.
     */
    public void goBackToHome(){

        Intent settingsIntent = new Intent(this, SwaiveHomeActivity.class);

        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // REORDER_TO_FRONT brings an existing home activity forward instead of making a new one.
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);


        // Must be set before startActivity so the home screen opens on tab 4 (settings).
        Flags.setTAB_INDEX(4);

        startActivity(settingsIntent);
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that no child view consumes redraws the phone row from stored values, which
        // hides an open edit field and drops unsaved text.
        checkPhoneNo();
        return true;
    }

    /**
     * The saved value is the edit field's current text, not the phone argument, and it keeps any
     * formatting added while typing.
     */
    private void commitPhoneNo(String phone){
        editor.putString("LOGGED_IN_USER_PHONE", txtPhoneUpdate.getText().toString());
        editor.commit();
        // Redraws the phone row from the newly saved value.
        checkPhoneNo();
    }


    /**
     * Sends the phone number update to the remote server in background
     */
    private class SyncManager extends AsyncTask<RequestManager, String, String> {

        @Override
        protected String doInBackground(final RequestManager... params) {
            try {
                // Runs on a worker thread. Any exception here, including a null status or
                // response, goes to the outer catch and shows the network error toast.
                String response = HttpManager.getWebData(params[0]);
                String status = JsonParser.getJsonStatus(response);
                // The message is parsed, but the result is not used.
                JsonParser.getJsonMessage(response);
                Log.d("Sync manager", "response : " + response);
                // The status is uppercased before the check, so "success" and "Success" both
                // count.
                if (status.toUpperCase().equals("SUCCESS")) {
                    final JSONObject jsonResult = JsonParser.getJsonResult(response);
                    try {
                        String phone = jsonResult.getString("phone_no");
                        // commitPhoneNo touches views, so it is posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The server's phone_no is read, but the stored value comes from
                                // the edit field, since commitPhoneNo ignores its argument.
                                commitPhoneNo(phone);
                            }
                        });
                    } catch (JSONException e) {
                        // A response without phone_no is only logged; nothing is saved a second
                        // time and no message is shown.
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CloudSettingsActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
                    }
                });
            }
            // Nothing is passed on, since all results are handled within doInBackground.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }


}
