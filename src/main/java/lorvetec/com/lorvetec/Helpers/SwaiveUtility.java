/*
 * Static helpers for the screens: Fahrenheit-to-Celsius rounding and reading colours, date strings
 * in one stored pattern, the thermometer's seven-byte clock format, JPEG encoding, scaling and
 * storage of images, plus connectivity, screen size and notifications. dateToByte writes the byte
 * order that the private byteToDate reads back, and getCorrectedRTCByte chains two such arrays
 * into a clock offset. The only shared state is cacheDir, which cacheImage sets and loadCacheImage
 * reads. Images can therefore be loaded from the cache only after cacheImage has run once in the
 * process. Every other method works only on its arguments and the Android services it asks for.
 */
package lorvetec.com.lorvetec.Helpers;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import lorvetec.com.lorvetec.R;

/**
 * Helpers shared by the screens: units, dates, the thermometer's byte formats and images.
 */
public class SwaiveUtility {

    /**
     * Pattern of stored timestamps: getIsoDateString writes it and getFormatedDate parses it, so
     * both sides must keep the same value.
     */
    private static final String ISO_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Id of the notification channel that showNotification creates and posts to.
     */
    private static final String CHANNEL_ID = "swaive";
    /**
     * Set by each cacheImage call and read by loadCacheImage; it stays null until cacheImage first
     * runs.
     */
    private static File cacheDir;

    /**
     * Rounds to one decimal by scaling by 10 before Math.round: 101 F gives 69 * 5 / 9 = 38.33,
     * then 383.3 rounds to 383, and 38.3 is returned.
     */
    public static Float getCelsius(float fahrenheit) {
        return Math.round((fahrenheit - 32f) * 5f / 9f * 10f) / 10f;
    }

    /**
     * Colours the status, value and degree labels by the Fahrenheit band of the reading and sets
     * the status text. The value text stays as the caller set it.
     */
    public static void assignTempColors(TextView status, TextView value, float f, TextView degree) {
        // Red marks both extremes and orange the bands next to normal, so 100.5 F reads "High" in
        // orange and 103 F reads "Very High" in red.
        int red = Color.argb(255, 179, 12, 46), orange = Color.argb(255, 235, 112, 9), green = Color.argb(255, 0, 175, 8);
        String text = null;
        // The text stays null below 93 F, and then none of the labels is changed.
        int color = 0;
        // Each band includes its lower bound and excludes its upper one, so 97.5 F is Normal and
        // 95.0 F is Low.
        if (f >= 93.0F && f < 95.0F) {
            text = "Very Low"; color = red;
        } else if (f >= 95.0F && f < 97.5F) {
            text = "Low"; color = orange;
        } else if (f >= 97.5F && f < 100.5F) {
            text = "Normal"; color = green;
        } else if (f >= 100.5F && f < 103.0F) {
            text = "High"; color = orange;
        } else if (f >= 103.0F) {
            text = "Very High"; color = red;
        }
        if (text != null) {
            status.setText(text);
            status.setTextColor(color);
            value.setTextColor(color);
            degree.setTextColor(color);
        }
    }

    /**
     * Formats in the device's default time zone, e.g. 2019-06-03 14:05:00.
     */
    public static String getIsoDateString(Date date) {
        return new SimpleDateFormat(ISO_FORMAT).format(date);
    }

    public static String getCurrentIsoDateString() {
        return getIsoDateString(Calendar.getInstance().getTime());
    }

    /** Whole days from then to now. */
    public static int getDayDiff(Date then, Date now) {
        // A day is 86,400,000 ms, and integer division truncates toward zero. So 6 days 23 hours
        // gives 6, and a then later than now gives zero or a negative count.
        return (int) ((now.getTime() - then.getTime()) / (24L * 60 * 60 * 1000));
    }

    /**
     * "Mon, Jun 03, 02:05 PM" for a time within the last 7 days, "Jun 03, 2019, 02:05 PM" before;
     * "0000-00-00" when the text is not a stored time.
     */
    public static String getFormatedDate(String dateStr) {
        // Text not in ISO_FORMAT, or null, comes back as null here.
        Date date = stringToDate(dateStr, ISO_FORMAT);
        if (date == null) {
            return "0000-00-00";
        }
        // Fewer than 7 whole days uses the weekday pattern, and so do future times, whose
        // difference is negative; 7 or more shows the year instead.
        String pattern = getDayDiff(date, Calendar.getInstance().getTime()) < 7 ? "EEE, MMM dd, hh:mm a" : "MMM dd, yyyy, hh:mm a";
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Returns null instead of throwing; the NullPointerException catch covers a null string or a
     * null pattern.
     */
    public static Date stringToDate(String dateStr, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(dateStr);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** "FF" or "0A 1B" to the bytes they spell. */
    public static byte[] stringToByte(String hex) {
        // Spaces are dropped first, so "0A 1B" becomes "0A1B" and yields {0x0A, 0x1B}.
        hex = hex.replace(" ", "");
        // An odd length drops the last digit; a non-hex pair makes parseInt throw
        // NumberFormatException, which is not caught here.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Values above 127 wrap when cast, so "FF" gives the byte -1.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** The thermometer's date order: sec, min, hour, 2-digit year, weekday, month, day. */
    public static byte[] dateToByte(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar months count from 0, hence the +1. DAY_OF_WEEK runs from 1 for Sunday to 7 for
        // Saturday. The year keeps two digits, so 2019 is stored as 19.
        return new byte[]{(byte) c.get(Calendar.SECOND), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.HOUR_OF_DAY),
                (byte) (c.get(Calendar.YEAR) % 100), (byte) c.get(Calendar.DAY_OF_WEEK), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * The correction for the device clock: the seconds the phone is ahead of the device, as a
     * signed 32-bit little-endian value.
     */
    public static byte[] getCorrectedRTCByte(byte[] deviceDate, byte[] phoneDate) {
        // Both arrays are read through byteToDate in the device's time zone, and whole seconds are
        // kept. A phone 5 minutes ahead gives 300; a phone that is behind gives a negative count.
        int seconds = (int) ((byteToDate(phoneDate).getTime() - byteToDate(deviceDate).getTime()) / 1000);
        // Least significant byte first: 300 (0x12C) becomes {0x2C, 0x01, 0x00, 0x00}, and -1
        // becomes four 0xFF bytes.
        return new byte[]{(byte) seconds, (byte) (seconds >> 8), (byte) (seconds >> 16), (byte) (seconds >> 24)};
    }

    /**
     * Reads the layout that dateToByte writes; index 4, the weekday, is not read because the other
     * fields already fix the date.
     */
    private static Date byteToDate(byte[] b) {
        Calendar c = Calendar.getInstance();
        // Clearing drops the current milliseconds, so two decoded times differ by whole seconds.
        c.clear();
        // The year is 2000 plus the two stored digits, and the month goes back to Calendar's
        // zero-based count.
        c.set(2000 + b[3], b[5] - 1, b[6], b[2], b[1], b[0]);
        return c.getTime();
    }

    /**
     * Returns a quality-90 JPEG, or null for a null bitmap; transparency is lost because JPEG has
     * no alpha.
     */
    public static byte[] getBitmapAsByteArray(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The image scaled to the given width, keeping its proportions. */
    public static Bitmap bitmapScaler(byte[] data, int width) {
        // Null when the bytes do not decode to an image.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return null;
        }
        // Height is original height * width / original width in integer arithmetic, so 400x300
        // scaled to width 200 gives 150. Both Math.max calls stop a zero width from dividing and
        // stop an empty result.
        int height = Math.max(1, bitmap.getHeight() * width / Math.max(1, bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap decodeSampledBitmapFromResource(byte[] data, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: it fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        // Doubles the power-of-two sample while the halved size still covers both requests. For
        // 2000x1500 with a 400x300 request it goes 1, 2, 4, then stops because 1500 / 8 = 187 is
        // below 300, and the image decodes at about 500x375.
        while (options.outHeight / (sample * 2) >= reqHeight && options.outWidth / (sample * 2) >= reqWidth) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        // Reset so that the second call decodes real pixels.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /** Writes the image to temp.jpg in the app's image folder and returns that folder. */
    public static String saveToInternalStorage(byte[] data, Context context) {
        // Private app folder named imageDir, which getDir creates when it is absent.
        File dir = context.getDir("imageDir", Context.MODE_PRIVATE);
        // Every call uses the same file name, so each save replaces the previous image.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "temp.jpg"))) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The folder path is returned even when the write failed, and it does not include the file
        // name.
        return dir.getAbsolutePath();
    }

    public static void cacheImage(Bitmap bitmap, Context context, String name) {
        // Stored before the null checks, so even a call with nothing to save lets loadCacheImage
        // work.
        cacheDir = context.getCacheDir();
        if (bitmap == null || name == null) {
            return;
        }
        // A file with the same name is overwritten.
        try (FileOutputStream out = new FileOutputStream(new File(cacheDir, name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Bitmap loadCacheImage(String name) {
        // Null until cacheImage has set the folder, and also when the name is absent or no such
        // file exists.
        if (cacheDir == null || name == null || !new File(cacheDir, name).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(new File(cacheDir, name).getAbsolutePath());
    }

    /** Saves what the view shows as a JPEG in shared storage; null when it can't be written. */
    public static Uri takeScreenshot(View view, Activity activity) {
        try {
            // A view not yet laid out has width or height 0, which makes createBitmap throw; the
            // catch below turns that into null.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // Written to a Swaive folder at the root of external storage; mkdirs does nothing when
            // the folder exists.
            File dir = new File(Environment.getExternalStorageDirectory(), "Swaive");
            dir.mkdirs();
            // Fixed name, so each screenshot replaces the last one.
            File file = new File(dir, "screenshot.jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isOnline(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = con.getActiveNetworkInfo();
        // Connecting counts as online; no active network gives false.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public static boolean isTablet(Context context) {
        // Only the extra-large size class counts as a tablet; large screens do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /** Green for a low SickScore, orange for a middling one, red for a high one. */
    public static int getTextColor(float sickScore) {
        // Each boundary falls into the upper band, so 33 is orange and 66 is red.
        if (sickScore < 33) {
            return Color.argb(255, 0, 175, 8);
        }
        return sickScore < 66 ? Color.argb(255, 235, 112, 9) : Color.argb(255, 179, 12, 46);
    }

    public static void showNotification(Context context, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs on every notification; creating a channel whose id already exists does not add a
        // second one.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Swaive", NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.swaive_notify)
                .setContentTitle("Swaive Thermometer")
                .setContentText(message)
                .build();
        // The message's hash is the notification id, so posting the same text again replaces the
        // earlier notification, while different texts normally get their own.
        manager.notify(message.hashCode(), notification);
    }
}
