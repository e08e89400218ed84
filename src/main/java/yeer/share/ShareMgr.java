/*
 * Shares text or images through Android's ACTION_SEND intents, and writes images to files or to
 * the media gallery. init sets the activity and the FileProvider authority that every other method
 * depends on. The image variants first write a file, either the raw base64 bytes or RGBA pixels
 * re-encoded through a Bitmap. They then go through showSystemShare, which wraps the file in a
 * content URI for the receiving app.
 */
package yeer.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * System sharing of text and images through the FileProvider, and saving images to files and to
 * the gallery.
 */
public class ShareMgr {
    public static ShareMgr ins = new ShareMgr();
    private static final String TAG = "ShareMgr";
    private Activity activity;
    private String authority;

    public void init(Activity activity, String authority) {
        this.activity = activity;
        this.authority = authority;
    }

    /** A null image shares the text alone; with a packageName it goes straight to that app. */
    public void showSystemShare(File image, String content, String title, String dialogTitle, String packageName, String className) {
        Intent it = new Intent(Intent.ACTION_SEND);
        it.putExtra(Intent.EXTRA_TEXT, content);
        it.putExtra(Intent.EXTRA_SUBJECT, title);
        // The file must lie under a path declared by the FileProvider with this authority, or
        // getUriForFile throws IllegalArgumentException.
        if (image != null) {
            Uri uri = FileProvider.getUriForFile(activity, authority, image);
            it.putExtra(Intent.EXTRA_STREAM, uri);
            it.setType("image/*");
            // Lets the receiving app read the content URI without holding a storage permission of
            // its own.
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            it.setType("text/plain");
        }
        // A className without a packageName is ignored, and the chooser is shown instead.
        if (packageName != null) {
            if (className != null)
                it.setClassName(packageName, className);
            else
                it.setPackage(packageName);
            activity.startActivity(it);
        } else {
            activity.startActivity(Intent.createChooser(it, dialogTitle));
        }
    }

    /** data: an encoded image in base64, a "data:...;base64," prefix allowed. */
    public void showSystemShareImageBase64(String data, String content, String title, String dialogTitle, String imgEncode, String packageName, String className) {
        File file = shareFile(imgEncode);
        try {
            // With no comma, indexOf gives -1, so the whole string is decoded. For
            // "data:image/png;base64,AAAA" only the part after the comma is decoded. The bytes are
            // written unchanged; imgEncode only names the file.
            write(file, Base64.decode(data.substring(data.indexOf(',') + 1), Base64.DEFAULT));
        } catch (IOException e) {
            Log.e(TAG, "share image not written", e);
            return;
        }
        showSystemShare(file, content, title, dialogTitle, packageName, className);
    }

    public void showSystemShareImageBitmap(String data, int width, int height, String imgEncode, String content, String title, String dialogTitle, String packageName, String className) {
        // The parameter order differs from the base64 variant, with imgEncode before the texts
        // here. Nothing is shared when the pixels fail to decode or to write.
        File file = writeBitmap(data, width, height, shareFile(imgEncode), imgEncode);
        if (file != null)
            showSystemShare(file, content, title, dialogTitle, packageName, className);
    }

    /** Returns the file under the app's external files folder, or null when the pixels don't decode. */
    public File saveBitmapStringToFile(String data, int width, int height, String dirName, String fileName, String picEncode) {
        File dir = new File(activity.getExternalFilesDir(null), dirName);
        // The result of mkdirs is not checked, and an existing folder is kept as it is.
        dir.mkdirs();
        return writeBitmap(data, width, height, new File(dir, fileName), picEncode);
    }

    public boolean saveImageFileToGallery(File file, String fileName, String desc) {
        try {
            // insertImage copies the file into the gallery and answers its URI string, or null on
            // failure, which becomes false.
            return MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), fileName, desc) != null;
        } catch (Exception e) {
            Log.e(TAG, "not saved to the gallery", e);
            return false;
        }
    }

    private File shareFile(String imgEncode) {
        // There is one cache file per extension, so each share overwrites the previous one of the
        // same kind. A null imgEncode falls back to share.png.
        return new File(activity.getCacheDir(), "share." + (imgEncode == null ? "png" : imgEncode));
    }

    /**
     * data: the base64 of width x height RGBA pixels, 4 bytes a pixel, rows top to bottom,
     * compressed as png, jpg/jpeg or webp into file. Null when the data is not that many pixels.
     */
    private File writeBitmap(String data, int width, int height, File file, String encode) {
        byte[] rgba;
        try {
            rgba = Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
        // For example, 2x3 pixels need exactly 24 bytes. Any other length, or a zero or negative
        // size, gives null.
        if (width <= 0 || height <= 0 || rgba.length != width * height * 4) return null;
        int[] colors = new int[width * height];
        for (int i = 0; i < colors.length; i++) {
            // Reorders each RGBA group into the ARGB int that Bitmap expects, so R=0x11, G=0x22,
            // B=0x33, A=0x80 becomes 0x80112233. The & 0xff keeps Java's signed bytes from filling
            // the high bits with ones.
            colors[i] = (rgba[i * 4 + 3] & 0xff) << 24 | (rgba[i * 4] & 0xff) << 16 | (rgba[i * 4 + 1] & 0xff) << 8 | (rgba[i * 4 + 2] & 0xff);
        }
        Bitmap bitmap = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
        // Anything other than jpg, jpeg or webp, null included, is written as PNG.
        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
        if ("jpg".equals(encode) || "jpeg".equals(encode))
            format = Bitmap.CompressFormat.JPEG;
        else if ("webp".equals(encode))
            format = Bitmap.CompressFormat.WEBP;
        try {
            OutputStream out = new FileOutputStream(file);
            // Quality is set to 100; PNG is lossless and ignores it.
            bitmap.compress(format, 100, out);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "image not written", e);
            return null;
        }
        return file;
    }

    private static void write(File file, byte[] bytes) throws IOException {
        OutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }
}
