/*
 * Starts an image picker as soon as it opens, then turns the picked item into a file path and
 * returns it to the caller before closing. A content item with no readable path is first copied
 * into the cache folder.
 */
package lorvetec.com.lorvetec.Helpers;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user pick an image from the gallery and returns its file path under "picturePath".
 * A cancelled pick returns RESULT_CANCELED.
 */
public class GalleryUtil extends Activity {

    private static final int GALLERY_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pickIntent = new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Falls back to GET_CONTENT when no app answers the media PICK intent, so the request
        // reaches some picker if one is installed.
        if (pickIntent.resolveActivity(getPackageManager()) == null) {
            pickIntent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        }
        startActivityForResult(pickIntent, GALLERY_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String picturePath = null;
        // Any other outcome (a cancel, empty data or an unknown request code) leaves picturePath
        // null.
        if (requestCode == GALLERY_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            picturePath = getPath(data.getData());
        }
        if (picturePath != null) {
            Intent result = new Intent();
            result.putExtra("picturePath", picturePath);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** The file behind the picked image; a copy in the cache when the provider gives no path. */
    private String getPath(Uri uri) {
        // A file: link already holds the path, so no lookup is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Each pick overwrites the same cache file, so a caller must use the path before the next
        // pick.
        File copy = new File(getCacheDir(), "picked.jpg");
        try (InputStream in = getContentResolver().openInputStream(uri); FileOutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }
}
