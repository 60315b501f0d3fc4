/*
 * Stateless static helpers for photo files: JPEG encoding, writes into the app-specific and public
 * Pictures folders, media-scan broadcasts, EXIF reading and copying, FileProvider URIs, a Realm
 * export, and small time, memory and rotation calculations. saveImageBitmap and saveJpeg compress
 * to JPEG in memory and end in writeBytes, which logs failures instead of throwing them.
 * saveAndNotify chains copyToPublicPictures, copyFile and broadcastMediaScan and reports the
 * outcome by toast. The file methods do their I/O synchronously on the calling thread.
 */
package com.ixviren.hujicam.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.ixviren.hujicam.R;
import com.crashlytics.android.Crashlytics;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ImageFiles {

    /**
     * The timer runs for durationMillis milliseconds from now. The supplier is asked for the text
     * every second. onFinish leaves the last text in place.
     */
    public static CountDownTimer startCountdown(Activity activity, final TextView view,
            long durationMillis, final ValueSupplier<String> supplier) {
        // Returned already started; keep the reference to cancel() it, since nothing else stops it
        // before durationMillis runs out.
        return new CountDownTimer(durationMillis, 1000) {
            @Override
            public void onFinish() {

            }

            @Override
            public void onTick(long millisUntilFinish) {
                view.setText(supplier.get());
            }
        }.start();
    }

    public static String formatDate(Date d) {
        // Uses the default locale and the 12-hour hh field with no AM/PM marker, so 14:05 and
        // 02:05 both print as 02:05.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy, hh:mm");
        return format.format(d);
    }

    public static Uri getFileUri(Activity activity, String path) {
        // The authority must match a FileProvider declared in the manifest, and the file must lie
        // under one of its configured paths, or getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(activity,
                "com.ixviren.hujicam.GenericFileProvider",
                new File(path));
    }

    public static Uri exportRealm(Realm realm,
            Activity activity) {
        File dstFile = null;
        try {
            // Every export goes to the same name in the external cache dir, and the previous copy
            // is deleted first so writeCopyTo starts with no existing file.
            dstFile = new File(activity.getExternalCacheDir(),
                    "export.realm");
            dstFile.delete();
            realm.writeCopyTo(dstFile);
        } catch (io.realm.internal.IOException e1) {
            e1.printStackTrace();
            // A failed copy yields null instead of a URI, so callers must check the result before
            // sharing it.
            return null;
        }
        return FileProvider.getUriForFile(activity,
                "com.ixviren.hujicam.GenericFileProvider",
                dstFile);
    }

    public static File saveJpeg(String outUrl, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        // Quality 90 of 100; the whole JPEG is held in memory before it is written.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        byte[] jpegBytes = bytes.toByteArray();

        File outFile = new File(outUrl);
        outFile.delete();

        return writeBytes(jpegBytes, outFile);
    }

    public static String currentTimestamp() {
        // 24-hour, zero-padded and free of spaces and colons, so the result suits file names and
        // sorts chronologically as text.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

        return format.format(new Date());
    }


    public static File saveImageBytes(Context context, String fileName, byte[] imageBytes, boolean developed) {
        // For fileName x with developed true, the file is KUJICAM_x_developed.jpg in the KujiCam
        // album of the app's external Pictures dir; an existing file of that name is overwritten.
        File imageFile = new File(getAppPictureDir(context, "KujiCam"),
                "KUJICAM_" + fileName + (developed ? "_developed" : "") + ".jpg");

        return writeBytes(imageBytes, imageFile);
    }

    public static File saveImageBitmap(Context context, String fileName, Bitmap b, boolean developed) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        byte[] imageBytes = bytes.toByteArray();

        return saveImageBytes(context, fileName, imageBytes, developed);
    }

    /**
     * Writes the whole array and returns the same File in every case; failures are only logged to
     * Crashlytics, so callers cannot tell from the result whether the data was written.
     */
    private static File writeBytes(byte[] bytes, File file) {
        OutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(bytes);
            outputStream.close();
        } catch (IOException ie) {
            Crashlytics.log(1, "Cannot write to " + file, ie.getMessage());
        } finally {
            // Closes the stream when write threw before the close above; closing an already closed
            // stream has no effect.
            if(outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ie) {
                    Crashlytics.log(1, "Cannot close file " + file, ie.getMessage());
                }
            }
        }

        return file;
    }

    public static File getAppPictureDir(Context context, String albumName) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), albumName);
        // mkdirs also returns false when the directory already exists, so this message appears on
        // every call after the first, not only on failure.
        if (!file.mkdirs()) {
            Log.e("LOG_TAG", "Directory not created");
        }
        return file;
    }

    public static void broadcastMediaScan(Uri uri, Context context) {
        // Asks the media scanner to index the file so that gallery apps list it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        context.sendBroadcast(mediaScanIntent);
    }

    public static File copyToPublicPictures(File src) throws IOException
    {
        File f = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "KujiCam/");

        if (!f.exists())
            f.mkdirs();

        // The copy keeps the source name; createNewFile returns false for an existing file, and
        // copyFile then overwrites it.
        File dst = new File(f, src.getName());
        try
        {
            dst.createNewFile();
            copyFile(src, dst);
        } catch (IOException ex)
        {
            throw ex;
        }

        return dst;
    }

    public static void copyFile(File src, File dst) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;

        try
        {
            in = new FileInputStream(src);

            out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at the end of the stream, which ends the loop; each pass copies at
            // most 1024 bytes.
            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }
        } catch (IOException e)
        {
            throw e;
        } finally
        {
            if (in != null) in.close();
            if (out != null) out.close();
        }
    }

    public static void saveAndNotify(String url, Context context, boolean moveFile, boolean allowNotify) {
        // Without write permission, only a toast appears and nothing is copied.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, R.string.storage_permission_not_granted, Toast.LENGTH_SHORT).show();
        }
        else {
            File result = new File(url);

            try {
                // Copy into the public pictures folder and let the media scanner pick it up
                Uri resultUri = Uri.fromFile(ImageFiles.copyToPublicPictures(result));
                ImageFiles.broadcastMediaScan(resultUri, context);

                // moveFile only selects which message is shown; the source file stays where it is,
                // and with allowNotify false no toast appears.
                if(allowNotify && moveFile) {
                    Toast.makeText(context, R.string.picture_saved, Toast.LENGTH_SHORT).show();
                }
                else if(allowNotify) {
                    Toast.makeText(context, R.string.photos_saved_message, Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                // A full disk gets its own message. Any other failure is wrapped with the
                // permission state at the time of failure and the path, reported to Crashlytics,
                // and followed by a generic error toast.
                if (e.getMessage().contains("No space left on device")) {
                    Toast.makeText(context, context.getString(R.string.not_enough_free_space),
                            Toast.LENGTH_SHORT).show();
                } else {
                    boolean hasPermission = ContextCompat.checkSelfPermission(context,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                            PackageManager.PERMISSION_GRANTED;

                    String exMessage = "Has write permission= " + hasPermission + "\n" +
                            "url= " + url;

                    io.realm.internal.IOException err = new io.realm.internal.IOException(exMessage, e);
                    err.printStackTrace();

                    Crashlytics.logException(err);

                    Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public static Bitmap decodeBitmap(String url) {
        File file = new File(url);
        FileInputStream fis = null;
        try {
            // A missing file is only logged; fis then stays null and is still passed to
            // decodeStream.
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // The result is null when nothing could be decoded, so callers must check it.
        Bitmap bitmap = BitmapFactory.decodeStream(fis);
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Reads the EXIF data of a content URI and closes the stream it was read from.
     */
    public static ExifInterface readExif(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            // The constructor parses the EXIF data from the stream, so the returned object stays
            // usable after the close below; this InputStream constructor exists from API level 24.
            return new ExifInterface(in);
        } finally {
            in.close();
        }
    }

    public static Integer nearestRotation(Integer value, Integer innerValue) {
        // Returns the angle equal to value modulo 360 that is nearest to innerValue. For value 90
        // and innerValue 370: q = 1, a1 = 450, a2 = 90, so the result is 450. For value 0 and
        // innerValue 270: q = 0, a1 = 0, a2 = 360, so the result is 360.
        Integer q = (int) Math.floor(innerValue / 360.0);
        // Both arguments are unboxed, so neither may be null; a negative value keeps its sign here
        // because Java's % does.
        Integer a1 = q * 360 + value % 360;

        Integer a2 = a1 + (a1 < innerValue ? 360 : -360);

        Integer distance1 = Math.abs(innerValue - a1);
        Integer distance2 = Math.abs(innerValue - a2);

        // Ties go to a2: value 0 with innerValue 180 gives a1 = 0 and a2 = 360, both 180 away, so
        // 360 is returned.
        if(distance1 < distance2) {
            return a1;
        }
        else {
            return a2;
        }
    }

    public static void copyExifAttributes(ExifInterface source, File outputFile) throws IOException {
        // write exif data from original image to the output image
        String[] exifAttributes = new String[] {
                "ColorSpace",
                "CFAPattern",
                "BrightnessValue",
                "ApertureValue",
                "DateTime",
                "DateTimeDigitized",
                "ExposureTime",
                "Flash",
                "FocalLength",
                "GPSAltitude",
                "GPSAltitudeRef",
                "GPSDateStamp",
                "GPSLatitude",
                "GPSLatitudeRef",
                "GPSLongitude",
                "GPSLongitudeRef",
                "GPSProcessingMethod",
                "GPSTimeStamp",
                "ImageLength",
                "ImageWidth",
                "ISOSpeedRatings",
                "Make",
                "Model",
                "SubSecTime",
                "DateTimeOriginal",
                "WhiteBalance"
        };

        // Opens the output by path; only tags present in the source are copied, and tags absent
        // there keep whatever the output already holds.
        ExifInterface output = new ExifInterface(outputFile.getAbsolutePath());

        for(int i = 0; i < exifAttributes.length; i++) {
            String value = source.getAttribute(exifAttributes[i]);
            if(value != null) {
                output.setAttribute(exifAttributes[i], value);
            }
        }

        output.saveAttributes();
    }

    // Writes the software used tag to the EXIF of the image
    public static void writeSoftwareTag(File outputImageFile, Context context, Location photoLocation) throws IOException {
        // Only the Software tag changes; the other tags are kept when saveAttributes rewrites the
        // file in place.
        ExifInterface output = new ExifInterface(outputImageFile.getAbsolutePath());
        output.setAttribute(ExifInterface.TAG_SOFTWARE, context.getString(R.string.app_name));
        output.saveAttributes();
    }


    public static long getUsedMemory() {
        long usedMem = -1;
        try {
            final Runtime runtime = Runtime.getRuntime();
            // Heap in use by this process: a total of 64 MB with 16 MB free gives 48 MB, returned
            // in bytes; -1 means the runtime could not be queried.
            usedMem = runtime.totalMemory() - runtime.freeMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return usedMem;
    }

    public static Calendar calendarAfterOneHour(long baseMilli) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(baseMilli);
        // Adds sixty minutes in the default time zone; a base of 0 ms yields 3,600,000 ms.
        cal.add(Calendar.MINUTE, 60);
        return cal;
    }

    public static String formatDuration(long millis) {
        // For 3,725,000 ms this gives hours 1, minutes 2 and seconds 5, printed as 01: 02: 05 with
        // a space after each colon; leftover milliseconds are dropped and hours above 99 print in
        // full.
        long hours = millis / (1000*60*60);
        long minutes = (millis - hours * 60 * 60 * 1000) / (1000 * 60);
        long seconds = (millis - hours * 60 * 60 * 1000 - minutes * 60 * 1000) / 1000;
        return String.format("%02d: %02d: %02d", hours, minutes, seconds);
    }
}
