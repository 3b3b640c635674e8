/*
 * Screen that adds a family member profile: a name, a date of birth picked from a dialog, and an
 * optional photo taken with the camera or chosen from the gallery, then cropped. The pickers write
 * into a shared Calendar, and updateDate turns it into both the shown text and the stored dob
 * string. Photo results pass through performCrop, and the cropped bitmap ends up in userPicData.
 * On submit, addFamilyMember builds a UserProfile, checks the name and date text, and hands the
 * profile to an AsyncTask that saves it through DBManager and then returns to the home screen.
 */
package lorvetec.com.lorvetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import lorvetec.com.lorvetec.Config.Flags;
import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.Helpers.GalleryUtil;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.Helpers.Validator;
import lorvetec.com.lorvetec.Model.UserProfile;

public class AddMemberActivity extends Activity{

    private static final String TAG = SwaiveConfig.getTag();
    /**
     * The three request codes are distinct so onActivityResult can tell camera, gallery and crop
     * results apart.
     */
    private final int CAMERA_CAPTURE = 1;
    private final int GALLERY_ACTIVITY_CODE = 200;
    private final int RESULT_CROP = 400;
    private DBManager dbManager;
    private String memberName;
    private String memberDOB;
    private String memberProfilePic;
    private SharedPreferences sharedPreferences;
    private static final String PREF_NAME = SwaiveConfig.getPrefName();

    private DateFormat formatter;
    /**
     * Read once in onCreate, and 0 when no logged-in id is stored. It is passed to DBManager as
     * the owning user.
     */
    private int curUserId;
    private ImageView imgUserProfile;
    private Uri mImageCaptureUri;
    private String picturePath;
    private AlertDialog.Builder builder;
    private final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
    private Flags userFg;
    private EditText txtMemberName, txtMemberDOB;
    /**
     * Shared state for the date and time pickers. It starts at the current moment and then holds
     * the last picked value.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Locale-dependent display format for the text field. The value that is saved uses formatter2
     * instead.
     */
    private DateFormat dateFormat = DateFormat.getDateInstance();
    private String date;
    private DateFormat formatter2;
    /**
     * Stays null until a date is picked, and addFamilyMember stores whatever it holds.
     */
    private String dob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_add_member);

        sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        curUserId=sharedPreferences.getInt("LOGGED_IN_USERID", 0);

        userFg= new Flags();
        userFg.setTAB_INDEX(3);
        // Timestamp pattern for the profile's updated field. formatter2 keeps only the date part
        // for dob.
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter2 = new SimpleDateFormat("yyyy-MM-dd");

        dbManager = new DBManager(this, null, null, SwaiveConfig.getDbVersion());
        imgUserProfile = (ImageView) findViewById(R.id.imgUserProfile);
        txtMemberName=(EditText) findViewById(R.id.txtMemberName);
        txtMemberDOB=(EditText) findViewById(R.id.txtMemberDOB);

        // With no extras, getExtras() returns null and the call throws. That exception is caught
        // and only logged. A name is prefilled only when it is longer than one character.
        try{
            String u_name=getIntent().getExtras().getString("LOGGED_USER_NAME", "");
            if(u_name.length()>1){
                txtMemberName.setText(u_name);
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        // Consuming the touch while the input type is TYPE_NULL lets the field take focus and fire
        // clicks without showing the keyboard.
        txtMemberDOB.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int inType = txtMemberDOB.getInputType(); // backup the input type
                txtMemberDOB.setInputType(InputType.TYPE_NULL); // disable soft input
                txtMemberDOB.onTouchEvent(event); // call native handler
                txtMemberDOB.setInputType(inType); // restore input type
                return true; // consume touch event
            }
        });

        // The first tap gives the field focus and opens the picker from here. Taps while it
        // already has focus reach the click listener below. Both start the dialog ten years before
        // calendar's year, on calendar's month and day.
        txtMemberDOB.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    new DatePickerDialog(AddMemberActivity.this,
                            datePickerListener,
                            (calendar.get(Calendar.YEAR)-10),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            }
        });
        txtMemberDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(AddMemberActivity.this,
                        datePickerListener,
                        (calendar.get(Calendar.YEAR)-10),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        InputMethodManager imm =
                (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any keyboard tied to the date field's window when the screen opens.
        imm.hideSoftInputFromWindow(txtMemberDOB.getWindowToken(), 0);


    }

    TimePickerDialog.OnTimeSetListener timePickerListener= new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            calendar.set(Calendar.HOUR, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            updateDate();
        }
    };
    /**
     * 24-hour time dialog seeded from calendar's current hour and minute. Its listener refreshes
     * the same date-only text.
     */
    private void getTime(){

        new TimePickerDialog(this, timePickerListener,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true).show();
    }

    DatePickerDialog.OnDateSetListener datePickerListener= new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDate();
        }
    };
    /**
     * Both strings come from the same calendar. Picking 5 March 1990 stores dob "1990-03-05", and
     * the field shows the locale's date text.
     */
    public void updateDate(){
        txtMemberDOB.setText(dateFormat.format(calendar.getTime()));
        dob=formatter2.format(calendar.getTime());

    }



    /**
     * Validation checks the shown date text, but the profile carries dob. The photo, if any, is
     * written to internal storage before the check, so that happens even when the form is
     * rejected.
     */
    public void addFamilyMember(View view)
    {
        memberName=txtMemberName.getText().toString();
        memberDOB=txtMemberDOB.getText().toString();

        Calendar cal = Calendar.getInstance();
        date=formatter.format(cal.getTime());
        UserProfile pr=new UserProfile();
        // The user id is read from preferences again here rather than taken from curUserId.
        pr.set_userId(sharedPreferences.getInt("LOGGED_IN_USERID", 0));
        pr.set_profileName(memberName);
        pr.set_dob(dob);
        pr.set_updated(date);

        if(userPicData!=null) {
            pr.set_imgBytes(userPicData);

            SwaiveUtility.saveToInternalStorage(userPicData, this);
        }
        Validator userInfoValidator= new Validator();
        if (!userInfoValidator.isNameValid(memberName) || memberDOB.isEmpty()
                || memberDOB.length()<=3 ) {

            Toast.makeText(this,R.string.fill_all_fields, Toast.LENGTH_LONG).show();

        } else
        {


            // A new task is created for each submit because an AsyncTask instance can run only
            // once.
            AddMemberManager amm= new AddMemberManager();
            amm.execute(pr);
        }

    }

    public void clearInputValues(){

        txtMemberDOB.setText("");
        txtMemberName.setText("");

    }

    public void goToMembersActivity(View v)
    {
        clearInputValues();
        goToMain();
    }


    /**
     * The chosen row is matched by its text against the options array, so the labels and these
     * comparisons must stay in sync.
     */
    public void openImageDialog(View v )
    {
        builder = new AlertDialog.Builder(this);
        builder.setTitle("Upload Photo");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The capture target is a timestamped file in external storage. It is kept in
                    // a field so the camera result can hand it to performCrop.
                    mImageCaptureUri = Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(), "tmp_avatar_"
                            + String.valueOf(System.currentTimeMillis()) + ".jpg"));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            mImageCaptureUri);
                    try {
                        intent.putExtra("return-data", true);
                        // With no camera app, nothing happens.
                        startActivityForResult(intent, CAMERA_CAPTURE);
                    } catch (ActivityNotFoundException e) {

                    }
                } else if (options[item].equals("Choose from Gallery")) {

                    Intent gallery_Intent = new Intent(getApplicationContext(), GalleryUtil.class);
                    gallery_Intent.putExtra("Action", GALLERY_ACTIVITY_CODE);
                    startActivityForResult(gallery_Intent, GALLERY_ACTIVITY_CODE);
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }


    /**
     * Null until a crop returns a bitmap. It then keeps the last cropped image for later submits.
     */
    private byte[] userPicData=null;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so the current picture stays unchanged.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case CAMERA_CAPTURE: //camera
                    performCrop(null, CAMERA_CAPTURE, mImageCaptureUri);

                    break;

                case GALLERY_ACTIVITY_CODE:
                    // The gallery helper returns a file path in "picturePath", which performCrop
                    // turns into a file Uri.
                    picturePath = data.getStringExtra("picturePath");

                    performCrop(picturePath, GALLERY_ACTIVITY_CODE, null);
                    break;


                case RESULT_CROP: // At the end of the crop action, the result will be handled by this case
                    Bundle extras = data.getExtras();
                    // The cropped bitmap comes back in the "data" extra because return-data was
                    // requested; a crop app that ignores it returns no extras and no picture.
                    if (extras == null) {
                        break;
                    }
                    Bitmap selectedBitmap = (Bitmap) extras.getParcelable("data");
                    imgUserProfile.setImageBitmap(selectedBitmap);
                    imgUserProfile.setScaleType(ImageView.ScaleType.FIT_XY);
                    userPicData=SwaiveUtility.getBitmapAsByteArray(selectedBitmap);
                    break;

                default:
                    break;
            }

        }


    }

    /**
     * Camera results pass a Uri and gallery results pass a path. The crop asks for a 1:1 area
     * scaled to 160 by 160 pixels, and the result arrives under RESULT_CROP.
     */
    private void performCrop(String picUri, int fromAction, Uri uri) {
        // Start Crop Activity
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        Uri contentUri = uri;
        if (fromAction==GALLERY_ACTIVITY_CODE) {
            try {
                File f = new File(picUri);
                contentUri = Uri.fromFile(f);
            } catch (ActivityNotFoundException aNFE) {
                Toast toast = Toast.makeText(this, R.string.crop_not_supported, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
        // indicate image type and Uri
        cropIntent.setDataAndType(contentUri, "image/*");
        // set crop properties
        cropIntent.putExtra("crop", "true");
        // indicate aspect of desired crop
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        // indicate output X and Y
        cropIntent.putExtra("outputX", 160);
        cropIntent.putExtra("outputY", 160);
        // retrieve data on return
        cropIntent.putExtra("return-data", true);

        // start the activity - we handle returning in onActivityResult
        try {
            // If no app handles the crop action, a toast is shown and no picture is set.
            startActivityForResult(cropIntent, RESULT_CROP);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, R.string.crop_not_supported, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * CLEAR_TOP with REORDER_TO_FRONT brings an existing home activity forward rather than
     * stacking a new one. finish removes this screen.
     */
    public void goToMain(){
        Intent membersINTENT = new Intent(this, SwaiveHomeActivity.class);
        membersINTENT.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        membersINTENT.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(membersINTENT);
        finish();
    }

    /**
     * Touches that reach the activity, outside any view that consumes them, hide the keyboard for
     * the focused view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focused = getCurrentFocus();
        if (focused != null) {
            inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
        return true;
    }

    /**
     * Runs the database insert off the UI thread. onPostExecute runs back on the UI thread, where
     * it can start the home screen.
     */
    private class AddMemberManager extends AsyncTask<UserProfile, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(UserProfile... params) {

            // params[0] is the profile built in addFamilyMember. curUserId was read in onCreate.
            dbManager.addUserProfile(params[0],curUserId);

            return null;
        }



        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            goToMain();
        }
    }



}
