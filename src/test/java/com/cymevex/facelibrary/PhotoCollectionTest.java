/*
 * Checks the photo-collection flow under Robolectric. Each test gets a fresh review-parameter
 * server and a MediaStore provider; openPage builds TestActivity and waits for its parameters,
 * pickFromGallery plays the gallery through FakeMediaStore, and takePhoto plays the camera through
 * HostsExample.takePicture. The tests then read the page's views, toasts, dialogs, shared
 * preferences and started activities to see what each user step leads to.
 */
package com.cymevex.facelibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ouma.faceimagelib.FaceQCEngine;
import com.sun.net.httpserver.HttpsServer;

import example.HostsExample;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.uniplugin.GxpgComponent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import review.ReviewParamsService;

import uni.dcloud.io.uniplugin_component.R;

@RunWith(RobolectricTestRunner.class)
public class PhotoCollectionTest {
    /**
     * The colour of buttons that have no parameters yet, as the no-network and service-error tests
     * expect.
     */
    private static final int GREY = Color.parseColor("#CCCCCC");
    private HttpsServer review;
    private FakeMediaStore media;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, since pages ask it for their parameters;
        // serviceErrorShowsItsMessage swaps it for one with no data.
        review = ReviewParamsService.start(ReviewParamsService.DATA);
        // Registered under MediaStore.AUTHORITY, so the page's lookups of picked Uris reach this
        // provider.
        media = Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        // review is reassigned by one test, so this stops whichever server is current.
        review.stop(0);
    }

    @Test
    public void componentOpensPhotoCollectionAndReportsTheSavedPhotoOnResume() throws Exception {
        // A plain Activity host is enough here because the test calls the component's callbacks
        // itself.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UniSDKInstance instance = new UniSDKInstance(host);
        GxpgComponent component = new GxpgComponent(instance, new AbsVContainer(), new AbsComponentData());
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                shadowOf(host).getLastRequestedPermission().requestedPermissions);
        component.getHostView();
        ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(TestActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(1001, opened.requestCode);

        // A real photo and the two keys a saving page writes, ready for the component to read on
        // resume.
        File photo = jpeg(new File(host.getFilesDir(), "saved.jpg"), 480, 640);
        SharedPreferencesUtils.getInstance().setValue("resultName", photo.getName());
        SharedPreferencesUtils.getInstance().setValue("resultPath", photo.getPath());
        // The first resume fires saveImageAction with the path as detail.imageData and blanks both
        // keys to empty strings.
        component.onActivityResume();
        assertEquals("saveImageAction", instance.firedEvents.get(0).type);
        assertEquals(photo.getPath(), ((Map<?, ?>) instance.firedEvents.get(0).params.get("detail")).get("imageData"));
        SharedPreferences sp = host.getSharedPreferences("cymevex", Context.MODE_PRIVATE);
        assertEquals("", sp.getString("resultPath", null));
        assertEquals("", sp.getString("resultName", null));

        // With the keys now empty, a second resume fires closeBtnAction, so a photo is reported
        // once.
        component.onActivityResume();
        assertEquals("closeBtnAction", instance.firedEvents.get(1).type);
    }

    @Test
    public void fetchedParametersColourTheButtons() throws Exception {
        TestActivity page = openPage();
        // With the server's default data both photo buttons turn #3f76f5 and save #18BC37, and no
        // tip shows.
        assertEquals(Color.parseColor("#3f76f5"), color(page, R.id.btnCamera));
        assertEquals(Color.parseColor("#3f76f5"), color(page, R.id.btnCamera2));
        assertEquals(Color.parseColor("#18BC37"), color(page, R.id.btnSave));
        assertEquals("", text(page, R.id.tipMsg));
    }

    @Test
    public void serviceErrorShowsItsMessage() throws Exception {
        // The test's own server goes first, then one backed by an empty properties file replaces
        // it.
        review.stop(0);
        File noParameters = File.createTempFile("review", ".properties");
        review = ReviewParamsService.start(noParameters);
        TestActivity page = openPage();
        assertTrue(text(page, R.id.tipMsg).contains("1005"));
        assertEquals(GREY, color(page, R.id.btnSave));
    }

    @Test
    public void withoutNetworkItToastsAndAsksNothing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing the active network makes NetUtil.isNetworkAvailable report false.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TestActivity page = openPage();
        assertEquals("无网络，请连接网络后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(GREY, color(page, R.id.btnCamera));
        assertEquals("", text(page, R.id.tipMsg));

        // without parameters a button only asks for them again
        page.findViewById(R.id.btnCamera).performClick();
        assertNull(shadowOf(page).getNextStartedActivityForResult());
        // The second toast comes from the click, which starts no activity.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void compliantGalleryPhotoIsSavedMarkedAndAMarkedOneIsTakenAsItIs() throws Exception {
        TestActivity page = openPage();
        pickFromGallery(page, jpeg(new File(page.getCacheDir(), "gallery.jpg"), 600, 800));
        // A 600×800 photo passes.
        assertEquals("合规", text(page, R.id.tvMsg));

        page.findViewById(R.id.btnSave).performClick();
        assertTrue(page.isFinishing());
        String saved = page.getSharedPreferences("cymevex", Context.MODE_PRIVATE).getString("resultPath", "");
        Bitmap savedPhoto = BitmapFactory.decodeFile(saved);
        // Saving finishes the page and writes a 480×640 file, smaller than the 600×800 picked.
        assertEquals(480, savedPhoto.getWidth());
        assertEquals(640, savedPhoto.getHeight());

        TestActivity again = openPage();
        pickFromGallery(again, new File(saved));
        // Picking that saved file again passes and keeps its path, so a marked photo is not saved
        // twice.
        assertEquals("合规", text(again, R.id.tvMsg));
        assertEquals(saved, again.resultPath);
    }

    @Test
    public void tooSmallGalleryPhotoShowsTheVerdictAndIsNotSaved() throws Exception {
        TestActivity page = openPage();
        pickFromGallery(page, jpeg(new File(page.getCacheDir(), "small.jpg"), 300, 400));
        // 300×400 fails, and the verdict names the 480×640 size.
        assertTrue(text(page, R.id.tvMsg).contains("480×640"));

        page.findViewById(R.id.btnSave).performClick();
        // With no passing photo, save only toasts and the page stays.
        assertEquals("没有可以保存的照片", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
    }

    @Test
    public void galleryPicksThatGiveNothingToSaveAreRefusedWithoutACrash() throws Exception {
        TestActivity page = openPage();
        // A null entry gives a Uri whose DATA is null, which the page refuses with a toast.
        pickFromGallery(page, null);
        assertEquals("无法获取图片路径", ShadowToast.getTextOfLatestToast());

        // the engine passes the photo but gives no marked image to write
        page.face = new FaceQCEngine() {
            @Override
            public byte[] EmbedSY(byte[] pixels, int width, int height, int channels, String params) {
                return null;
            }
        };
        pickFromGallery(page, jpeg(new File(page.getCacheDir(), "gallery.jpg"), 600, 800));
        // The save error replaces 合规 in tvMsg and nothing is kept for btnSave.
        assertEquals("照片无法保存，请重试", text(page, R.id.tvMsg));
        page.findViewById(R.id.btnSave).performClick();
        assertEquals("没有可以保存的照片", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
    }

    @Test
    public void cameraPhotoIsCheckedByTakePhoto2AndShownCompliant() throws Exception {
        TestActivity page = openPage();
        page.findViewById(R.id.btnCamera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        // TakePhoto2 is started with the same 1001 request code the component used.
        assertEquals(1001, camera.requestCode);

        // Both runs reuse one page intent: 300×400 leaves TakePhoto2 open without a result,
        // 960×1280 finishes it with one.
        TakePhoto2 small = takePhoto(camera.intent, 300, 400);
        assertFalse(small.isFinishing());
        assertNull(shadowOf(small).getResultIntent());

        TakePhoto2 good = takePhoto(camera.intent, 960, 1280);
        assertTrue(good.isFinishing());
        Intent result = shadowOf(good).getResultIntent();
        assertTrue(new File(result.getStringExtra("resultPath")).exists());
        // Feeding TakePhoto2's result to the page shows 合规 and stores the returned name in
        // resultName.
        shadowOf(page).receiveResult(camera.intent, shadowOf(good).getResultCode(), result);
        assertEquals("合规", text(page, R.id.tvMsg));
        assertEquals(result.getStringExtra("resultName"), page.resultName);
    }

    @Test
    public void backAsksAndOnlyConfirmLeaves() throws Exception {
        TestActivity page = openPage();
        // Back only opens the dialog; the negative button closes it and the page stays.
        page.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());

        page.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    /**
     * TestActivity as GxpgComponent opens it over the host, with the permissions granted, once the
     * review service answered.
     */
    private static TestActivity openPage() throws Exception {
        // Granted before the page is built, so permission checks during its creation find all
        // three granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Built without an intent, so no extras the component might add are present.
        TestActivity page = Robolectric.buildActivity(TestActivity.class).setup().get();
        shadowOf(page).setIsTaskRoot(false);
        // Waits for the review answer the same way HostsExample does, at most about two seconds.
        HostsExample.settle(() -> color(page, R.id.btnSave) != GREY || !text(page, R.id.tipMsg).isEmpty());
        return page;
    }

    /** Plays the gallery app: the user picks this file. */
    private void pickFromGallery(TestActivity page, File file) {
        page.findViewById(R.id.btnCamera2).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The file joins the provider and its Uri comes back as RESULT_OK data, as a gallery app
        // would hand it.
        Uri picked = media.add(file);
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    private static TakePhoto2 takePhoto(Intent intent, int width, int height) throws Exception {
        TakePhoto2 takePhoto = Robolectric.buildActivity(TakePhoto2.class, intent).setup().get();
        // TakePhoto2 has already started the capture whose output Uri names the file.
        Intent capture = shadowOf(takePhoto).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        HostsExample.takePicture(takePhoto, capture, width, height);
        shadowOf(takePhoto).receiveResult(capture, Activity.RESULT_OK, null);
        return takePhoto;
    }

    private static File jpeg(File file, int width, int height) throws Exception {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid colour is enough; the tests vary only the size.
        picture.eraseColor(Color.rgb(120, 90, 80));
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static int color(Activity page, int id) {
        return ((ColorDrawable) page.findViewById(id).getBackground()).getColor();
    }
}
