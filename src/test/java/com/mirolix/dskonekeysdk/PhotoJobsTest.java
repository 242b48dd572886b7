/*
 * Robolectric tests that drive the SDK's photo features end to end: the gallery picker in its
 * cache, data and origin modes, sharing a picked JPEG or GIF from the web view to the community
 * server, and the photo viewer's save, share, rotate and set-as options. A fake MediaStore
 * provider feeds the picker whatever paths a test puts in Media.paths. The tests then check the
 * files, bitmaps, toasts, intents and server records that result. JUnit runs SdkTestSupport's
 * setup first, then setUpPhotos mounts storage, registers the provider and clears the dialogs'
 * static choose flags so no test starts with another's pending choice.
 */
package com.mirolix.dskonekeysdk;

import static com.mirolix.dskonekeysdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.*;
import android.os.*;
import android.webkit.WebView;
import android.widget.*;

import com.mirolix.dskonekeysdk.dialogs.*;
import com.mirolix.dskonekeysdk.gallery.SelectPhotoActivity;
import com.mirolix.dskonekeysdk.gallery.adapters.PhotoAdapter;
import com.mirolix.dskonekeysdk.photos.PhotoUploader;
import com.mirolix.dskonekeysdk.servers.API;
import com.mirolix.dskonekeysdk.servers.connects.User;
import com.mirolix.dskonekeysdk.services.PhotoShareService;
import com.mirolix.dskonekeysdk.utils.FileUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest extends SdkTestSupport {
    /**
     * Bytes of a small GIF file. ISO_8859_1 turns each char below 256 into the one byte of the
     * same value, so the escapes become the file's bytes unchanged. Copies and uploads are
     * compared to it byte for byte, which shows a GIF is passed on without re-encoding.
     */
    private static final byte[] GIF = "GIF89a\1\0\1\0\u0080\0\0\u00ff\0\0\0\0\0,\0\0\0\0\1\0\1\0\0\2\2D\1\0;"
            .getBytes(StandardCharsets.ISO_8859_1);

    /** MediaStore's images: the paths listed here. */
    public static class Media extends ContentProvider {
        /**
         * Static so a test can set it before the picker queries; setUpPhotos does not reset it, so
         * each test that opens the picker assigns it first.
         */
        static String[] paths = {};
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores projection, selection and sort order and returns every path in array order with
         * ids from 1, so three paths give three grid items even when one file does not exist.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
            for (int i = 0; i < paths.length; i++) cursor.addRow(new Object[]{i + 1, paths[i]});
            return cursor;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUpPhotos() {
        mountStorage();
        // Registered under the authority "media", the one MediaStore image URIs use, so the
        // picker's query reaches this provider.
        Robolectric.buildContentProvider(Media.class).create("media");
        DialogMain.isChoosePhoto = DialogSignUp.isChooseCover = DialogSignUp.isChooseAvatar = false;
        DialogProfileEdit.isChooseCover = DialogProfileEdit.isChooseAvatar = false;
    }

    /** The picker the host just started, with OK clicked on one grid item. */
    private SelectPhotoActivity ok(int position) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SelectPhotoActivity.class.getName(), intent.getComponent().getClassName());
        SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class, intent).setup().get();
        // Lets the grid lay out its children first; getChildAt counts only laid-out children,
        // which match adapter positions here because the grid starts at the top.
        idle();
        ((GridView) picker.findViewById(R.id.gvPhoto)).getChildAt(position).findViewById(R.id.ivOk).performClick();
        return picker;
    }

    /** Host goes behind the picker, a photo is picked, host comes back. */
    private void pick(int position) throws Exception {
        // Stopping the host first mirrors a real hand-off, so its onPause and onResume, which call
        // into the SDK, run around the pick as on a device.
        controller.pause().stop();
        SelectPhotoActivity picker = ok(position);
        // Picking may copy or scale the file before the picker finishes, so the main looper is run
        // until it does.
        waitUntil(picker::isFinishing);
        controller.restart().resume();
        idle();
    }

    /**
     * Checks only the centre pixel; shifts 0, 8 and 16 take blue, green and red, and alpha is
     * skipped. A gap under 16 per channel allows for JPEG loss and scaling, e.g. 0xFFFF0000
     * against 0xFFFA0403 passes.
     */
    private static void assertColor(int color, Bitmap bitmap) {
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        for (int shift = 0; shift < 24; shift += 8) assertTrue(Math.abs((pixel >> shift & 255) - (color >> shift & 255)) < 16);
    }

    /**
     * Written to the cache dir, apart from the SDK's folders, so the SDK's copies can be told from
     * the source by their parent directory.
     */
    private static String gif(String name) throws Exception {
        File file = new File(context().getCacheDir(), name);
        Files.write(file.toPath(), GIF);
        return file.getPath();
    }

    /**
     * A drawable that is not a BitmapDrawable throws ClassCastException and fails the test.
     */
    private static Bitmap bitmap(Dialog dialog, int id) {
        return ((BitmapDrawable) ((ImageView) dialog.findViewById(id)).getDrawable()).getBitmap();
    }

    /** A new account signed in through DialogMain, once its sign-in has emptied the cache folder. */
    private Dialog signedIn(String account) throws Exception {
        // Sign-up must answer with result "1" before the sign-in below can succeed.
        assertEquals("1", User.signUp(account, "secret1", "Name " + account, "", "", account + "@mail.example",
                "2", "3", "4", "1990", "Street 1").optString("result"));
        // The marker shows when sign-in has emptied the cache folder; waiting for it to vanish
        // keeps that clearing from sweeping away files the test puts there later.
        File marker = new File(FileUtils.folderCache, "marker");
        marker.getParentFile().mkdirs();
        // createNewFile returns false if the file already exists, so this also proves no marker
        // was left over.
        assertTrue(marker.createNewFile());
        Dialog main = signIn(host, account, "secret1");
        waitUntil(() -> !marker.exists());
        return main;
    }

    private static void follow(Dialog main, String url) {
        WebView wv = main.findViewById(R.id.wv);
        // Calls onPageStarted directly, as a page load would, so the SDK's URL handling runs
        // without a fetch; idle then shows the dialog it opened.
        shadowOf(wv).getWebViewClient().onPageStarted(wv, url, null);
        idle();
    }

    @Test
    public void pickerProcessesTheChosenPhotoAndHandsItOn() throws Exception {
        String jpg = photo("pick.jpg", 800, 600, Color.RED);
        // Grid positions 0, 1 and 2 are the red 800x600 JPEG, a GIF and a path that does not
        // exist.
        Media.paths = new String[]{jpg, gif("pick.gif"), jpg + ".gone"};

        PhotoAdapter.vChoosePhotoCache(host);
        // OK on the missing file toasts file-not-found and leaves the picker open.
        SelectPhotoActivity picker = ok(2);
        assertEquals(3, ((GridView) picker.findViewById(R.id.gvPhoto)).getCount());
        assertEquals(host.getString(R.string.toastErrorFileNotFound), toastText());
        assertFalse(picker.isFinishing());
        picker.findViewById(R.id.ivOk).performClick(); // the first photo's
        waitUntil(picker::isFinishing);
        String cached = PhotoAdapter.getRecentPhotoPath(host);
        assertEquals(FileUtils.folderCache, new File(cached).getParent());
        Bitmap copy = BitmapFactory.decodeFile(cached);
        // Cache mode scales the copy to the screen width, e.g. 800 pixels wide becomes widthPixels
        // wide; height is not checked.
        assertEquals(host.getResources().getDisplayMetrics().widthPixels, copy.getWidth());
        assertColor(Color.RED, copy);

        // Data mode copies the GIF into folderData unchanged and keeps its .gif extension.
        PhotoAdapter.vChoosePhotoData(host);
        picker = ok(1);
        waitUntil(picker::isFinishing);
        File data = new File(PhotoAdapter.getRecentPhotoPath(host));
        assertEquals(FileUtils.folderData, data.getParent());
        assertTrue(data.getName().endsWith(".gif"));
        assertArrayEquals(GIF, Files.readAllBytes(data.toPath()));

        // Origin mode hands back the source path and the picker finishes at once, with no wait.
        PhotoAdapter.vChoosePhotoOrigin(host);
        assertTrue(ok(0).isFinishing());
        assertEquals(jpg, PhotoAdapter.getRecentPhotoPath(host));

        new DialogMain().show(host.getSupportFragmentManager(), DialogMain.class.getSimpleName());
        idle();
        click(dialogOf(host, DialogMain.class), R.id.btSignUp);
        idle();
        Dialog signUp = dialogOf(host, DialogSignUp.class);
        // After the pick the sign-up avatar shows a square, red image, while the recent path stays
        // the original file.
        click(signUp, R.id.btProfileRight);
        pick(0);
        Bitmap avatar = bitmap(signUp, R.id.ivProfileAvatar);
        assertEquals(avatar.getWidth(), avatar.getHeight());
        assertColor(Color.RED, avatar);
        assertEquals(jpg, PhotoAdapter.getRecentPhotoPath(host));
    }

    @Test
    public void sharePhotoFromTheWebViewPostsItAsTheSignedInAccount() throws Exception {
        Dialog main = signedIn("pjshare");
        Media.paths = new String[]{photo("share.jpg", 400, 300, Color.GREEN), gif("share.gif")};
        // Counting shares before this test keeps the indexes below right whatever earlier tests
        // shared.
        int before = server().sharedPhotos().size();

        // A view=photo page opens the picker; picking a JPEG then opens DialogPhotoShare.
        follow(main, "http://community.example/index.php?view=photo");
        pick(0);
        Dialog share = dialogOf(host, DialogPhotoShare.class);
        assertColor(Color.GREEN, bitmap(share, R.id.ivPhotoPost));
        type(share, R.id.etPhotoComment, "Green field");
        ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the send button only toasts and starts no service; the saved
        // network info is restored afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(share, R.id.ibHeaderRight);
        assertEquals(host.getString(R.string.toastErrorNoInternet), toastText());
        assertNull(shadowOf(host).getNextStartedService());
        shadowOf(cm).setActiveNetworkInfo(network);
        click(share, R.id.ibHeaderRight);
        // Read before the service runs, so it can be compared with the bytes the server received.
        byte[] posted = Files.readAllBytes(new File(PhotoShareService.getPhotoPath(host)).toPath());
        String[] shared = share(before);
        assertArrayEquals(new String[]{"pjshare", "Green field"}, new String[]{shared[0], shared[1]});
        assertArrayEquals(posted, server().uploadedFile(shared[2]));

        follow(main, "http://community.example/index.php?view=photo");
        // Position 1 is the GIF, which opens DialogPhotoShareGif and shows the file in a web view.
        pick(1);
        Dialog shareGif = dialogOf(host, DialogPhotoShareGif.class);
        assertEquals("file:///" + PhotoShareService.getPhotoPath(host),
                shadowOf((WebView) shareGif.findViewById(R.id.wvPhotoPostGif)).getLastLoadedUrl());
        type(shareGif, R.id.etPhotoCommentGif, "Dot");
        click(shareGif, R.id.ibHeaderRight);
        shared = share(before + 1);
        assertEquals("Dot", shared[1]);
        assertArrayEquals(GIF, server().uploadedFile(shared[2]));
    }

    /** Runs the service the host started; it toasts the outcome; returns what the server stored. */
    private String[] share(int index) throws Exception {
        // Robolectric records started services without running them, so the service is built from
        // the captured intent and started here.
        Intent service = shadowOf(host).getNextStartedService();
        assertEquals(PhotoShareService.class.getName(), service.getComponent().getClassName());
        // Resetting toasts makes the wait end on the service's own toast rather than an earlier
        // one.
        ShadowToast.reset();
        Robolectric.buildService(PhotoShareService.class, service).create().startCommand(0, 1);
        waitUntil(() -> toastText() != null);
        assertEquals(host.getString(R.string.toastPhotoShared), toastText());
        assertEquals(index + 1, server().sharedPhotos().size());
        return server().sharedPhotos().get(index);
    }

    /** DialogPhotoViewer opened from an image link in the signed-in web view, once the image has loaded. */
    private Dialog viewer(String account, String name, int color) throws Exception {
        Dialog main = signedIn(account);
        // A URL built by PhotoUploader for an uploaded 300x200 photo makes the web view open
        // DialogPhotoViewer.
        follow(main, PhotoUploader.getUrlPhotoUploaded(photo(name, 300, 200, color), API.userUploadAvatar));
        Dialog viewer = dialogOf(host, DialogPhotoViewer.class);
        waitUntil(() -> isVisible(viewer, R.id.llPhotoOptions) && isVisible(viewer, R.id.ivTouch));
        return viewer;
    }

    @Test
    public void photoViewerShowsSavesAndSharesTheLinkedPhoto() throws Exception {
        Dialog viewer = viewer("pjview", "view.png", Color.BLUE);
        assertColor(Color.BLUE, bitmap(viewer, R.id.ivTouch));

        ShadowToast.reset();
        click(viewer, R.id.ibPhotoOptionSave);
        waitUntil(() -> toastText() != null);
        assertEquals(host.getString(R.string.toastPhotoSaved), toastText());
        // The first path given to the media scanner is the saved file, in folderSavePhotos.
        String saved = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertEquals(FileUtils.folderSavePhotos, new File(saved).getParent());
        assertColor(Color.BLUE, BitmapFactory.decodeFile(saved));

        click(viewer, R.id.ibPhotoOptionShare);
        // Sharing may prepare its file off the main thread, so the looper is run until a start
        // request appears; it wraps an ACTION_SEND whose stream is a copy of the photo.
        waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent send = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String sent = ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
        assertColor(Color.BLUE, BitmapFactory.decodeFile(sent));

        // With storage unmounted, save only toasts the SD card error and does so at once, so no
        // wait is needed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        click(viewer, R.id.ibPhotoOptionSave);
        assertEquals(host.getString(R.string.toastErrorSDCard), toastText());

        mountStorage();
        ShadowToast.reset();
        click(viewer, R.id.ibPhotoOptionSave);
        click(viewer, R.id.ibPhotoOptionBack); // closed while the photo is still being saved
        // The save still completes and toasts after the viewer is closed.
        waitUntil(() -> toastText() != null);
        assertEquals(host.getString(R.string.toastPhotoSaved), toastText());
        // A file the server does not have gives a viewer showing ic_photo_corrupt in ivTouch.
        follow(dialogOf(host, DialogMain.class), "http://127.0.0.1:" + server().getPort() + "/uploads/missing.jpg");
        Dialog broken = dialogOf(host, DialogPhotoViewer.class);
        waitUntil(() -> isVisible(broken, R.id.ivTouch));
        assertEquals(R.drawable.ic_photo_corrupt,
                shadowOf(((ImageView) broken.findViewById(R.id.ivTouch)).getDrawable()).getCreatedFromResId());
    }

    /** Chooses a rotation option, lets 300 ms pass, and gives the photo's angle. */
    private long rotate(Dialog viewer, int option) {
        click(viewer, R.id.ibPhotoOptionRotate);
        idle();
        Dialog options = dialogOf(host, DialogListOptions.class);
        assertEquals(host.getString(R.string.textviewRotate), ((TextView) options.findViewById(R.id.tvDialogTitle)).getText());
        ListView list = options.findViewById(R.id.lvOptions);
        assertEquals(5, list.getCount());
        // performItemClick needs a view, so the adapter's view for that position is built and the
        // position doubles as id.
        list.performItemClick(list.getAdapter().getView(option, null, list), option, option);
        // 300 ms of virtual time lets timed rotation steps run before the angle is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return angle(viewer);
    }

    private static long angle(Dialog viewer) {
        // For rotation t with scale s, MSCALE_X is s·cos t and MSKEW_Y is s·sin t, so atan2 gives
        // t whatever the scale. Adding 360 then mod 360 maps -180..180 onto 0..359, e.g. -90
        // becomes 270.
        float[] m = new float[9];
        ((ImageView) viewer.findViewById(R.id.ivTouch)).getImageMatrix().getValues(m);
        return (Math.round(Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]))) + 360) % 360;
    }

    @Test
    public void rotateTurnsThePhotoToTheChosenAngle() throws Exception {
        Dialog viewer = viewer("pjrotate", "rotate.jpg", Color.YELLOW);
        // Options 0, 1, 2 and 4 set absolute angles 90, 270, 180 and 0. Option 3 starts turning, a
        // second 3 stops it so a further 300 ms leaves the angle still, and a third turns again.
        assertEquals(90, rotate(viewer, 0));
        assertEquals(270, rotate(viewer, 1));
        assertEquals(180, rotate(viewer, 2));
        assertEquals(0, rotate(viewer, 4));
        long turning = rotate(viewer, 3);
        assertTrue(String.valueOf(turning), turning > 5);
        long stopped = rotate(viewer, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(stopped, angle(viewer));
        assertTrue(rotate(viewer, 3) > stopped);
        assertEquals(90, rotate(viewer, 0));
    }

    @Test
    public void setAsCoverOrAvatarOpensProfileEditWithIt() throws Exception {
        viewer("pjsetas", "setas.jpg", Color.MAGENTA);
        // setAs 1 gives a cover three times as wide as high, e.g. 900 by 300, by integer division.
        Dialog edit = setAs(1);
        Bitmap cover = bitmap(edit, R.id.ivProfileCover);
        assertEquals(cover.getWidth() / 3, cover.getHeight());
        assertColor(Color.MAGENTA, cover);
        // Closing the edit dialog first makes the next setAs open a new one; otherwise the wait
        // would end at once on the old dialog.
        click(edit, R.id.ibHeaderLeft);
        idle();
        Bitmap avatar = bitmap(setAs(2), R.id.ivProfileAvatar);
        assertEquals(avatar.getWidth(), avatar.getHeight());
        assertColor(Color.MAGENTA, avatar);
    }

    private Dialog setAs(int what) throws Exception {
        // vSetAs is static and takes no viewer, so the field must be set first and the call relies
        // on the viewer the test opened.
        DialogPhotoViewer.setAs = what;
        DialogPhotoViewer.vSetAs();
        waitUntil(() -> dialogOf(host, DialogProfileEdit.class) != null);
        idle();
        return dialogOf(host, DialogProfileEdit.class);
    }
}
