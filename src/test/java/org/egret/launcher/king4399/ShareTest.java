/*
 * Checks the launcher's share, save and cache-deleting bridge calls. Each test sends a call
 * through GameRun, then reads what it left: the last intent the activity started and the file that
 * intent points to, the toasts, the media store or the app's folders. Shared images are expected
 * to travel as content URIs of the app's file provider, with read permission granted. Pixel data
 * arrives as base64 text of RGBA bytes, with the width and height given beside it.
 */
package org.egret.launcher.king4399;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends LaunchedGame {
    /** 2x2 RGBA: red, green / blue, white at half alpha. */
    static final String PIXELS = "\"/wAA/wD/AP8AAP//////gA==\"";
    /**
     * Returns the intent the call shared: the last one started, unwrapped from its EXTRA_INTENT
     * when the call went through a chooser, so tests read the same fields either way.
     */
    Intent shared() {
        Intent it = run.started.get(run.started.size() - 1);
        return Intent.ACTION_CHOOSER.equals(it.getAction()) ? (Intent) it.getParcelableExtra(Intent.EXTRA_INTENT) : it;
    }

    /**
     * Reads the shared image back through the content resolver after checking that its URI belongs
     * to the app's file provider; decodeStream gives null if the bytes are not an image.
     */
    Bitmap sharedImage() throws Exception {
        Uri uri = shared().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("org.egret.launcher.king4399.fileProvider", uri.getAuthority());
        InputStream in = activity.getContentResolver().openInputStream(uri);
        return BitmapFactory.decodeStream(in);
    }

    @Test
    public void textGoesThroughAChooserOrStraightToTheGivenApp() throws Exception {
        // With a dialogTitle, the intent is wrapped in a chooser titled with it; content and title
        // become the text and subject of a text/plain send.
        run.call("yeer_shareText", "{\"content\":\"c\",\"title\":\"t\",\"dialogTitle\":\"d\"}");
        Intent chooser = run.started.get(0);
        assertEquals("d", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("text/plain", shared().getType());
        assertEquals("c", shared().getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("t", shared().getStringExtra(Intent.EXTRA_SUBJECT));
        // With a package and a class, the send goes straight to that component; with a package
        // alone, it is only restricted to that package.
        run.call("yeer_shareText", "{\"content\":\"c\",\"packageName\":\"p.q\",\"className\":\"p.q.Share\"}");
        assertEquals("p.q/p.q.Share", shared().getComponent().flattenToString());
        run.call("yeer_shareText", "{\"content\":\"c\",\"packageName\":\"p.q\"}");
        assertEquals("p.q", shared().getPackage());
    }

    @Test
    public void encodedImagesArePassedOnAsTheyAre() throws Exception {
        // A 3x1 image is encoded once as PNG and once as JPEG; reading its width back from the
        // shared file shows the bytes arrived whole.
        Bitmap image = Bitmap.createBitmap(new int[]{0xff102030, 0xff102030, 0xff102030}, 3, 1, Bitmap.Config.ARGB_8888);
        for (Bitmap.CompressFormat format : new Bitmap.CompressFormat[]{Bitmap.CompressFormat.PNG, Bitmap.CompressFormat.JPEG}) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            image.compress(format, 100, out);
            // The MIME type in the data URL matches neither format, and imgEncode is the enum name
            // such as PNG; the test expects the bytes after the comma to be shared as given.
            String data = "data:image/x;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            run.call("yeer_shareIamgeBase64", "{\"data\":\"" + data + "\",\"imgEncode\":\"" + format + "\",\"dialogTitle\":\"d\"}");
            assertEquals("image/*", shared().getType());
            assertTrue((shared().getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertEquals(3, sharedImage().getWidth());
        }
    }

    @Test
    public void pixelsAreSharedAsAnImageOfThemWholeOrInChunks() throws Exception {
        // Four pixels at 2x2. Read back by x,y they give red at 0,0, blue at 0,1 and white with
        // alpha 0x80 at 1,1, so rows run top to bottom.
        run.call("yeer_shareIamgeBitmap", "{\"data\":" + PIXELS + ",\"width\":2,\"height\":2,\"imgEncode\":\"png\",\"packageName\":\"p.q\"}");
        Bitmap image = sharedImage();
        assertEquals(0xffff0000, image.getPixel(0, 0));
        assertEquals(0xff0000ff, image.getPixel(0, 1));
        assertEquals(0x80ffffff, image.getPixel(1, 1));
        // The chunked form. The later reset with empty data is expected to drop the AAAA of the
        // first reset. The two pushes join to the same text as PIXELS, so show builds the same
        // image.
        run.call("yeer_shareIamgeBitmapAsync", "{\"state\":\"reset\",\"data\":\"AAAA\"}");
        run.call("yeer_shareIamgeBitmapAsync", "{\"state\":\"reset\",\"data\":\"\"}");
        run.call("yeer_shareIamgeBitmapAsync", "{\"state\":\"push\",\"data\":\"/wAA/wD/\"}");
        run.call("yeer_shareIamgeBitmapAsync", "{\"state\":\"push\",\"data\":\"AP8AAP//////gA==\"}");
        // Show takes the size and the format, here webp, which also becomes the shared file's
        // extension; green at 1,0 shows that the chunks kept their order.
        run.call("yeer_shareIamgeBitmapAsync", "{\"state\":\"show\",\"width\":2,\"height\":2,\"imgEncode\":\"webp\",\"dialogTitle\":\"d\"}");
        assertTrue(shared().getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(".webp"));
        assertEquals(0xff00ff00, sharedImage().getPixel(1, 0));
    }

    @Test
    public void savedPixelsAnswerTheirFileAndBadPixelsNothing() throws Exception {
        // The saved path is answered as data and appears in the save toast.
        String path = run.call("yeer_saveBitmpToFile", "{\"data\":" + PIXELS + ",\"width\":2,\"height\":2,\"dirName\":\"shots\",\"fileName\":\"a.jpg\",\"picEncode\":\"jpg\"}").getString("data");
        assertEquals("保存到 " + path, ShadowToast.getTextOfLatestToast());
        assertEquals(2, BitmapFactory.decodeFile(path).getHeight());
        // The count is taken before the bad save, so the check below covers both that save and the
        // dontToast save: neither may show a toast.
        int toasts = ShadowToast.shownToastCount();
        // A 3x2 size needs 6 pixels but the data holds 4, so the save answers an empty path and
        // writes no b.png.
        assertEquals("", run.call("yeer_saveBitmpToFile", "{\"data\":" + PIXELS + ",\"width\":3,\"height\":2,\"dirName\":\"shots\",\"fileName\":\"b.png\",\"picEncode\":\"png\"}").getString("data"));
        assertFalse(new File(new File(path).getParent(), "b.png").exists());
        // dontToast 1 suppresses the message; no picEncode is given here.
        run.call("yeer_saveBitmpToFile", "{\"data\":" + PIXELS + ",\"width\":2,\"height\":2,\"dirName\":\"shots\",\"fileName\":\"c.png\",\"dontToast\":1}");
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void imagesGoIntoTheGalleryAndTheSourceIsDeletedWhenAsked() throws Exception {
        // deleteSrc removes the file written first, whose path is still answered; the media store
        // then holds the image titled a.png.
        String path = run.call("yeer_saveImageFileToGallery", "{\"data\":" + PIXELS + ",\"width\":2,\"height\":2,\"dirName\":\"g\",\"fileName\":\"a.png\",\"picEncode\":\"png\",\"desc\":\"d\",\"deleteSrc\":true}").getString("data");
        assertFalse(new File(path).exists());
        assertEquals("保存成到相册 a.png", ShadowToast.getTextOfLatestToast());
        Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.TITLE}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("a.png", c.getString(0));
    }

    @Test
    public void cachesAreEmptiedAndANameLeavingTheBaseDeletesNothing() throws Exception {
        // Puts one file in each place the calls below reach: game resources under files/games, a
        // save under files/saves and a temp file under cache/web.
        File game = new File(activity.getFilesDir(), "games/g1/res/a.json");
        File save = new File(activity.getFilesDir(), "saves/s.dat");
        File web = new File(activity.getCacheDir(), "web/w.tmp");
        for (File f : new File[]{game, save, web}) GameRun.touch(f);
        // Names are taken relative to each base, so ../files from the cache and ../cache from the
        // files folder lead out of it; the test expects both calls to delete nothing.
        run.call("deleteAppCacheDir", "\"../files\"");
        run.call("deleteAppFileDir", "\"../cache\"");
        assertTrue(game.exists() && save.exists() && web.exists());
        // Only games is emptied, and saves is untouched; list() gives an empty array rather than
        // null, which shows the folder itself is kept.
        run.call("deleteEgretGameCache", null);
        assertEquals(0, new File(activity.getFilesDir(), "games").list().length);
        assertTrue(save.exists());
        // Deleting a named folder removes what is in it but keeps the folder, as the surviving
        // cache/web shows.
        run.call("deleteAppFileDir", "\"saves\"");
        run.call("deleteAppCacheDir", "\"web\"");
        assertFalse(save.exists() || web.exists());
        assertTrue(web.getParentFile().exists());
        // A folder that does not exist is not an error.
        assertEquals("", run.call("deleteAppFileDir", "\"missing\"").getString("err"));
    }
}
