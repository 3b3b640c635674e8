/*
 * Builds a family-member profile from a name, a date of birth and an optional cropped photo,
 * stores it through DBManager, then sends the host to a TemperatureFragment. The photo path runs
 * from openImageDialog to onActivityResult for the camera or gallery result, then performCrop,
 * then onActivityResult again for the crop. That last step leaves a 160x160 bitmap in the image
 * view and its bytes in userPicData. The birth-date path runs from the date dialog through
 * updateDate, which fills both the visible text and dob. addFamilyMember reads the name field, dob
 * and userPicData, so these are the state these paths share.
 */
package lorvetec.com.lorvetec.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.Helpers.GalleryUtil;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.Helpers.Validator;
import lorvetec.com.lorvetec.Model.UserProfile;
import lorvetec.com.lorvetec.R;

public class AddMemberFragment extends Fragment implements View.OnTouchListener, View.OnFocusChangeListener, View.OnClickListener {
    private static final String ARG_CUR_USER_ID = "CUR_USER_ID";
    private int CUR_USER_ID;

    /**
     * Request codes for startActivityForResult; they must stay distinct because onActivityResult
     * routes on them alone.
     */
    private final int CAMERA_CAPTURE = 1;
    private final int GALLERY_ACTIVITY_CODE = 200;
    private final int RESULT_CROP = 400;

    private EditText txtMemberName;
    private EditText txtMemberDOB;
    private ImageView imgUserProfile;

    /**
     * Camera output location, set before the camera starts and read again when its result arrives,
     * because the crop step needs it.
     */
    private Uri mImageCaptureUri;
    private String picturePath;

    /**
     * yyyy-MM-dd form of the picked birth date; it stays null until a date is set, and
     * addFamilyMember treats that as missing.
     */
    private String dob;

    /**
     * The dialog matches the tapped item against these exact strings, so relabeling an entry means
     * changing the comparisons in openImageDialog as well.
     */
    private final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};

    /**
     * Compressed bytes of the cropped photo; while no crop has finished it stays null, and the
     * profile is then saved without an image.
     */
    private byte[] userPicData = null;

    private OnAddMemberListener mListener;

    public AddMemberFragment() {
        // Required empty public constructor
    }

    public static AddMemberFragment newInstance(int curUserId) {
        AddMemberFragment fragment = new AddMemberFragment();
        Bundle args = new Bundle();

        args.putInt(ARG_CUR_USER_ID, curUserId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            CUR_USER_ID = getArguments().getInt(ARG_CUR_USER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_add_member, container, false);

        imgUserProfile = (ImageView) v.findViewById(R.id.imgUserProfile);
        imgUserProfile.setOnClickListener(this);

        txtMemberName = (EditText) v.findViewById(R.id.txtMemberName);

        txtMemberDOB = (EditText) v.findViewById(R.id.txtMemberDOB);
        txtMemberDOB.setOnClickListener(this);
        txtMemberDOB.setOnTouchListener(this);
        txtMemberDOB.setOnFocusChangeListener(this);

        Button btnAddMember = (Button) v.findViewById(R.id.btnAddMember);
        btnAddMember.setOnClickListener(this);

        Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the input method to hide the soft keyboard so the form opens without it.
        imm.hideSoftInputFromWindow(txtMemberDOB.getWindowToken(), 0);

        return v;
    }

    /**
     * Reset to the present each time the date dialog opens; the dialog then writes only the year,
     * month and day into it.
     */
    private Calendar calendar = Calendar.getInstance();

    public void updateDate() {
        // The visible text uses the device's default date style, while dob always uses the fixed
        // yyyy-MM-dd pattern, so only dob's format is predictable for storage.
        txtMemberDOB.setText(DateFormat.getDateInstance().format(calendar.getTime()));

        dob = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    /**
     * Validates the name, then the birth date, and stops at the first failure. The date check
     * needs both non-trivial text and a non-null dob, so text without a picked date is rejected.
     */
    private void addFamilyMember() {
        String memberName = txtMemberName.getText().toString();
        String memberDOB = txtMemberDOB.getText().toString();

        Validator validator = new Validator();

        if (!validator.isNameValid(memberName)) {
            txtMemberName.setError("Invalid Name");
        } else if (memberDOB.isEmpty() || memberDOB.length() < 3 || dob == null) {
            txtMemberDOB.setError("Choose DOB");
        } else {
            UserProfile profile = new UserProfile();
            profile.set_userId(CUR_USER_ID);
            profile.set_profileName(memberName);
            profile.set_dob(dob);

            profile.set_updated(SwaiveUtility.getCurrentIsoDateString());

            // The picture goes into the profile and is also written to internal storage, but only
            // when a crop has produced bytes.
            if (userPicData != null) {
                profile.set_imgBytes(userPicData);

                // Save user profile pic to internal storage
                SwaiveUtility.saveToInternalStorage(userPicData, getActivity());
            }

            // Save the profile to DB
            new DBManager(getActivity(), null, null, SwaiveConfig.getDbVersion()).addUserProfile(profile, CUR_USER_ID);

            // Reached only after the database call returns; the host then swaps in a
            // TemperatureFragment.
            if (mListener != null) {
                mListener.onFragmentInteraction(new TemperatureFragment(), "tag_temperature");
            }

        }
    }

    public void openImageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Upload Photo");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each branch is chosen by matching the label text of the tapped item.
                if (options[which].equals("Take Photo")) {
                    // Take Photo from camera
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // Temp file
                    mImageCaptureUri = Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(), "tmp_avatar_"
                            + String.valueOf(System.currentTimeMillis()) + ".jpg"));

                    // The camera writes its image to a file named with the current milliseconds,
                    // so each capture gets a fresh name; the same URI is kept in mImageCaptureUri
                    // for the crop step.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            mImageCaptureUri);

                    try {
                        intent.putExtra("return-data", true);
                        startActivityForResult(intent, CAMERA_CAPTURE);

                    } catch (ActivityNotFoundException e) {
                    }

                } else if (options[which].equals("Choose from Gallery")) {
                    // Choose image from gallery
                    Intent gallery_Intent = new Intent(getActivity()
                            .getApplicationContext(), GalleryUtil.class);
                    // GalleryUtil is launched with this action code, and onActivityResult expects
                    // it to return the chosen file in the picturePath extra.
                    gallery_Intent.putExtra("Action",
                            GALLERY_ACTIVITY_CODE);
                    startActivityForResult(gallery_Intent, GALLERY_ACTIVITY_CODE);

                } else if (options[which].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        getActivity();

        // Canceled results fall through, leaving any earlier photo and userPicData in place.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case (CAMERA_CAPTURE):
                    // Nothing in the camera result's intent is used here; the crop source is the
                    // URI saved when the camera was launched.
                    performCrop(null, CAMERA_CAPTURE,
                            mImageCaptureUri);
                    break;

                case (GALLERY_ACTIVITY_CODE):
                    // The gallery's file path is kept in picturePath and turned into a file URI by
                    // performCrop.
                    picturePath = data
                            .getStringExtra("picturePath");
                    performCrop(picturePath, GALLERY_ACTIVITY_CODE, null);
                    break;

                case (RESULT_CROP):
                    Bundle extras = data.getExtras();
                    // The crop returns its bitmap inline under "data" because "return-data" is set
                    // to true in performCrop; a crop app that ignores it returns no extras.
                    if (extras == null) {
                        break;
                    }
                    Bitmap selectedBitmap = extras.getParcelable("data");

                    // Set The Bitmap Data To ImageView
                    imgUserProfile.setImageBitmap(selectedBitmap);
                    imgUserProfile.setScaleType(ImageView.ScaleType.FIT_XY);

                    // These bytes are what addFamilyMember saves; a later crop replaces them.
                    userPicData = SwaiveUtility.getBitmapAsByteArray(selectedBitmap);
                    break;


            }

        }
    }

    /**
     * Sends an image to the platform crop action, using a file URI built from picUri for a gallery
     * pick and uri as given otherwise. The extras ask for a square 1:1 crop scaled to 160x160 and
     * returned inline, which is what the RESULT_CROP branch reads. If the crop action is missing,
     * the user gets a toast and no photo.
     */
    private void performCrop(String picUri, int fromAction, Uri uri) {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");

        Uri contentUri = uri;
        if (fromAction == GALLERY_ACTIVITY_CODE) {
            try {
                File f = new File(picUri);
                contentUri = Uri.fromFile(f);

            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), R.string.crop_not_supported,
                        Toast.LENGTH_SHORT).show();
            }
        }

        cropIntent.setDataAndType(contentUri, "image/*");

        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 160);
        cropIntent.putExtra("outputY", 160);
        cropIntent.putExtra("return-data", true);

        try {
            startActivityForResult(cropIntent, RESULT_CROP);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.crop_not_supported, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View v) {
        Log.d("FragAddMember", "OnClick : " + v.getId() + " - 2131558516");
        // Routes by view id: the image opens the photo dialog, the date field opens the date
        // picker, Cancel shows a new TemperatureFragment, and Add validates and saves.
        switch (v.getId()) {
            case R.id.imgUserProfile:
                openImageDialog();
                break;
            case R.id.txtMemberDOB:
                triggerDatePicker();
                break;
            case R.id.btnCancel:
                if (mListener != null) {
                    mListener.onFragmentInteraction(new TemperatureFragment(), "tag_temperature");
                }
                break;
            case R.id.btnAddMember:
                addFamilyMember();
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus also opens the picker, so reaching the field without a click still starts
        // it.
        if (hasFocus) triggerDatePicker();
    }

    /**
     * The dialog opens ten years before the current year on the same month and day, so a current
     * year N starts it at N-10. Only the dialog's starting point moves; the calendar itself stays
     * at the present until a date is set.
     */
    private void triggerDatePicker() {
        calendar = Calendar.getInstance();
        new DatePickerDialog(getActivity(), datePickerListener, calendar
                .get(Calendar.YEAR) - 10, calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();

    }

    DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            updateDate();
        }
    };

    TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker timePicker, int selectedHour,
                              int selectedMinute) {

            calendar.set(Calendar.HOUR, selectedHour);
            calendar.set(Calendar.MINUTE, selectedMinute);

            /* Set the selected time to date field */
            updateDate();

        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Switches the input type to TYPE_NULL while the EditText's own handler processes the
        // touch, so focus and click handling still run while the field acts as a non-text input.
        // It then restores the type; returning true stops any further touch handling.
        int inType = txtMemberDOB.getInputType();
        txtMemberDOB.setInputType(InputType.TYPE_NULL);
        txtMemberDOB.onTouchEvent(event); // call native handler
        txtMemberDOB.setInputType(inType); // restore input type
        return true; // consume touch event
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other context throws during attach,
        // so mListener is non-null while attached.
        if (context instanceof OnAddMemberListener) {
            mListener = (OnAddMemberListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " Must Implement OnAddMemberListener");
        }
    }

    /**
     * One host callback, used both by Cancel and after a successful save, to show the next
     * fragment under the given tag.
     */
    public interface OnAddMemberListener {
        void onFragmentInteraction(Fragment fragmentView, String fragmentTag);
    }
}
