/*
 * Edits one family member profile stored in the local database. The profile is loaded using the
 * logged-in user id and the PROFILE_ID extra, and its name, date of birth and photo are shown. The
 * date of birth is chosen with a date picker, which keeps the locale-formatted display and the
 * yyyy-MM-dd value in dob in step. A new photo comes from the camera or a gallery screen, then
 * passes through a square crop, and the cropped bytes are held in userPicData. On update, the
 * edits are copied into the profile. The profile is then saved locally only, or saved locally and
 * sent to the cloud service by UpdateMemberManager, which returns to the home screen at tab 3
 * afterwards.
 */
package lorvetec.com.lorvetec;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.security.SignatureException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

import lorvetec.com.lorvetec.Config.Flags;
import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.Helpers.GalleryUtil;
import lorvetec.com.lorvetec.Helpers.HashConverter;
import lorvetec.com.lorvetec.Helpers.JsonParser;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.Helpers.Validator;
import lorvetec.com.lorvetec.Interface.CloudSyncAPI;
import lorvetec.com.lorvetec.Model.UserProfile;

public class EditMemberActivity extends ActionBarActivity {

    private static final String TAG         = SwaiveConfig.getTag();
    private static final String PREF_NAME   = SwaiveConfig.getPrefName();
    private static final String url = SwaiveConfig.getWebserviceUrl();
    private ImageView imgUserProfile;
    private EditText txtMemberName;
    private EditText txtMemberDOB;
    private UserProfile userProfile;
    private DBManager dbManager;
    private int curUserId;
    private Flags userFg;

    /**
     * Filled from the input fields each time updateFamilyMember runs.
     */
    private String memberName, memberDOB, memberProfilePic;
    private AlertDialog.Builder builder;
    private Uri mImageCaptureUri;
    private String date;
    private DateFormat formatter;
    private DateFormat formatter2;
    /**
     * The yyyy-MM-dd form of the date of birth that is saved and sent, set in onCreate and by
     * updateDate; the field text itself is only for display.
     */
    private String dob;

    private final CharSequence[] options = {"Take Photo", "Choose from Gallery","Cancel"};

    /**
     * Request codes that tell onActivityResult which screen returned; only a RESULT_CROP result
     * changes the photo.
     */
    private final int CAMERA_CAPTURE = 1;
    private final int GALLERY_ACTIVITY_CODE = 200;
    private final int RESULT_CROP = 400;
    private String picturePath;
    private SharedPreferences sharedPreferences;
    /**
     * The locale's default date style, used only for the text shown in the date-of-birth field.
     */
    private DateFormat dateFormat   = DateFormat.getDateInstance();
    private Calendar calendar       = Calendar.getInstance();
    /**
     * Unlike a date-and-time flow, only the date is picked here, and it is written straight
     * through updateDate.
     */
    DatePickerDialog.OnDateSetListener datePickerDialog = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDate();
        }
    };
    /**
     * Stays null until a crop returns a bitmap; while null, the profile keeps its existing image
     * bytes on update.
     */
    private byte[] userPicData = null;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_edit_member);

        sharedPreferences = getSharedPreferences(PREF_NAME, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Defaults to 0 when no logged-in user id is stored.
        curUserId = sharedPreferences.getInt("LOGGED_IN_USERID",0);

        //Setting Flag for Bottom Navigation
        userFg = new Flags();
        userFg.setTAB_INDEX(3);


        // formatter stamps the "updated" time; formatter2 parses and formats the date of birth.
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter2 = new SimpleDateFormat("yyyy-MM-dd");

        dbManager = new DBManager(EditMemberActivity.this, null,null,SwaiveConfig.getDbVersion());

        // Connecting with the user interface
        imgUserProfile = (ImageView)findViewById(R.id.imgUserProfile);
        txtMemberName = (EditText)findViewById(R.id.txtMemberName);
        txtMemberDOB = (EditText)findViewById(R.id.txtMemberDOB);


        // The input type is set to TYPE_NULL while the touch is forwarded, so the touch can focus
        // or click the field without opening the soft keyboard; the original type is then
        // restored. Returning true marks the touch as handled.
        txtMemberDOB.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int inType = txtMemberDOB.getInputType();
                txtMemberDOB.setInputType(InputType.TYPE_NULL);
                txtMemberDOB.onTouchEvent(event);
                txtMemberDOB.setInputType(inType);
                return true;
            }
        });

        txtMemberDOB.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The picker opens on the date of birth shown, the member's or the one picked.
                    new DatePickerDialog(EditMemberActivity.this,
                            datePickerDialog , calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            }
        });

        txtMemberDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(EditMemberActivity.this,
                        datePickerDialog , calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });


        // extracting profile id passed through intent
        int prof_id = getIntent().getIntExtra("PROFILE_ID", 0);

        // getting userProfile object from database
        userProfile = dbManager.getUserProfile(curUserId, prof_id);

        // Extracting DOB from profile object
        // Format for web database
        Calendar c      = Calendar.getInstance();
        Date d          = c.getTime();
        try {
            // If the stored date of birth is missing or doesn't parse, d stays at the current time,
            // which is shown and saved unless another date is picked.
            d = formatter2.parse(userProfile.get_dob());
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
        // Re-formatting means dob is always yyyy-MM-dd, even in the fallback case. Seeding the
        // calendar makes the picker open on the shown date.
        dob = formatter2.format(d);
        calendar.setTime(d);
        txtMemberDOB.setText(dateFormat.format(d));


        // setting extracted details to user interface
        txtMemberName.setText(userProfile.get_profileName());


        // Profiles without image bytes show the placeholder drawable.
        if(userProfile.get_imgBytes() == null){
            imgUserProfile.setImageResource(R.drawable.noimage);
        } else {
            Bitmap img = BitmapFactory.decodeByteArray(userProfile.get_imgBytes(), 0, userProfile.get_imgBytes().length);
            imgUserProfile.setImageBitmap(img);
        }

        // on Page load - hiding keyboard till user starts interacting
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtMemberDOB.getWindowToken(), 0);
    }

    public void updateDate() {
        // setting the date to your TextView
        txtMemberDOB.setText(dateFormat.format(calendar.getTime()));
        // Keeps dob in step with the displayed text so the saved value matches what the user sees.
        dob = formatter2.format(calendar.getTime());
    }



    /**
     * Button click event for updating the member
     */
    public void updateFamilyMember(View view) {

        // extracting details from user interface
        memberName = txtMemberName.getText().toString();
        memberDOB = txtMemberDOB.getText().toString();

        // make current date time and set it to updated
        Calendar cal = Calendar.getInstance();
        // The update time in yyyy-MM-dd HH:mm:ss form, for example "2:05 PM" becomes "14:05:00" in
        // the time part.
        date = formatter.format(cal.getTime());


        // Edits are copied into userProfile before validation, so a failed check changes only the
        // in-memory object and saves nothing.
        userProfile.set_profileName(memberName);
        userProfile.set_dob(dob);
        userProfile.set_updated(date);

        // Replaces the stored photo only when a crop produced new bytes.
        if(userPicData != null)
            userProfile.set_imgBytes(userPicData);


        Validator validator = new Validator();

        // check if all fields are filled and validated
        if(validator.isNameValid(memberName) && !memberDOB.isEmpty() && memberDOB.length() > 3){
            UpdateMemberManager manager = new UpdateMemberManager();
            //if network is not available or the profile has no cloud id, save the updated data to database only
            if(SwaiveUtility.isOnline(this) == false || userProfile.get_cloudId() == 0)
                dbManager.updateUserProfile(userProfile);
            else
                manager.execute(userProfile);
        }
        else {
            Toast.makeText(EditMemberActivity.this, R.string.fill_all_fields, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Empties both input fields; the profile object and the database are not touched.
     */
    public void clearInputValues(){
        txtMemberDOB.setText("");
        txtMemberName.setText("");
    }

    /**
     * Button click event for cancelling the edit and going back to the members
     */
    public void goToMembersActivity(View view){
        clearInputValues();
        goToMain();
    }

    /**
     *  Button Click event for Browsing the image for updating Family member image
     * @param view
     */
    public void openImageDialog(View view)
    {
        builder = new AlertDialog.Builder(this);
        builder.setTitle("Upload Photo");
        // Picks a branch by comparing the chosen label with the text in options, so the labels and
        // these comparisons must stay identical.
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (options[which].equals("Take Photo")) {
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // The camera is asked to write to a new file named by the current time; its
                    // Uri is kept in mImageCaptureUri because the camera result is handled later,
                    // in onActivityResult.
                    mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                            "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                    try {
                        intent.putExtra("return-data", true);
                        startActivityForResult(intent, CAMERA_CAPTURE);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (options[which].equals("Choose from Gallery")) {
                    Intent gallery_Intent = new Intent(getApplicationContext(),
                            GalleryUtil.class);
                    gallery_Intent.putExtra("Action", GALLERY_ACTIVITY_CODE);
                    startActivityForResult(gallery_Intent, GALLERY_ACTIVITY_CODE);

                } else if (options[which].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }



    /**
     * Handling the picked image and cropping it
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results of any request are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_CAPTURE:
                    performCrop(null, CAMERA_CAPTURE, mImageCaptureUri);
                    break;
                case GALLERY_ACTIVITY_CODE:
                    // The gallery screen returns a file path under "picturePath", which
                    // performCrop turns into a file Uri.
                    picturePath = data.getStringExtra("picturePath");
                    performCrop(picturePath, GALLERY_ACTIVITY_CODE, null);
                    break;
                case RESULT_CROP:
                    // The crop intent requested return-data, so the bitmap arrives in the extras
                    // under "data"; a crop app that ignores it returns none.
                    if (data.getExtras() == null) {
                        break;
                    }
                    Bitmap selectedBitmap = data.getExtras().getParcelable("data");
                    imgUserProfile.setImageBitmap(selectedBitmap);
                    imgUserProfile.setScaleType(ImageView.ScaleType.FIT_XY);
                    // The converted bytes wait in userPicData until updateFamilyMember copies them
                    // into the profile.
                    userPicData = SwaiveUtility.getBitmapAsByteArray(selectedBitmap);
                    break;
                default:
                    break;
            }

        }

    }


    /**
     * Gallery results arrive as a path (picUri) and camera results as a Uri; either way the crop
     * is asked for a 1:1 square scaled to 160 by 160 and returned as data.
     */
    private void performCrop(String picUri, int fromAction, Uri uri) {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        Uri contentUri = uri;
        if (fromAction == GALLERY_ACTIVITY_CODE) {
            try {
                File f = new File(picUri);
                contentUri = Uri.fromFile(f);
            } catch (ActivityNotFoundException anfe) {
                //display an error message
                Toast.makeText(this, R.string.crop_not_supported, Toast.LENGTH_SHORT).show();
            }
        }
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
        try {
            // If no app handles the crop action, a toast is shown and the photo stays unchanged.
            startActivityForResult(cropIntent, RESULT_CROP);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, R.string.crop_not_supported, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Going back to Family Member screen
     */
    private void goToMain(){

        Intent membersINTENT = new Intent(EditMemberActivity.this,SwaiveHomeActivity.class);
        // Sets tab index 3 before launching the home screen, then finishes this screen.
        userFg.setTAB_INDEX(3);
         membersINTENT.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         membersINTENT.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(membersINTENT);
        finish();
    }


    /**
     * Saves the profile locally, then sends it to the cloud endpoint through Retrofit, and returns
     * to the home screen once the background step ends.
     */
    private class UpdateMemberManager extends AsyncTask<UserProfile, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(UserProfile... params) {
            // updating the user details to user profile the database
            dbManager.updateUserProfile(params[0]);

            // if cloudid not equals zero then its updating the family member into web database
            RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(url).setClient(new OkClient(new OkHttpClient())).build();
            CloudSyncAPI service    = restAdapter.create(CloudSyncAPI.class);


            UserProfile profile     = params[0];
            String signature        = null;

            // Generating signature using passing user id
            try {
                // The signature is an HMAC of the user id text; if signing fails it stays null.
                signature = HashConverter.hashMac(curUserId+ "");
            } catch (SignatureException e) {
                e.printStackTrace();
            }


            TypedFile typedFile = null;
            // The image bytes are written to internal storage first, and the returned path plus
            // "/temp.jpg" is uploaded as a JPEG part.
            if (profile.get_imgBytes() != null) {
                String filePath             = SwaiveUtility.saveToInternalStorage(profile.get_imgBytes(), EditMemberActivity.this);
                filePath += "/temp.jpg";
                typedFile                   = new TypedFile("image/jpg", new File(filePath));
            }

            // updating the family or member details into cloud
            service.updateProfile(new TypedString(curUserId + ""), new TypedString(profile.get_profileName()), new TypedString(profile.get_cloudId() + ""), new TypedString(profile.get_dob()), new TypedString(signature), typedFile, new Callback<JsonElement>() {
                @Override
                public void success(JsonElement jsonElement, Response response) {
                    Log.d(TAG, "Response String : "+jsonElement.toString());
                    String status   =  JsonParser.getJsonStatus(jsonElement.toString());
                    if(status.toUpperCase().equals("SUCCESS")) {

                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {

                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the UI thread after the background step, leaving this screen for the home
            // screen.
            goToMain();
        }
    }
}
