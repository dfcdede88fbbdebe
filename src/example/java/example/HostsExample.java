/*
 * Drives the plug-in's two hosts from one JUnit test under Robolectric. run starts the
 * review-parameter HTTPS server, picks the WeChat or uni-app path from system properties, and
 * stops the server in finally whatever happens. The uni-app path moves one host activity, its
 * UniSDKInstance, GxpgComponent and TestModule through a fixed order: build the view, pause the
 * host, run TestActivity to a result, feed that result back, resume, then optionally call a JS
 * method. settle, takePicture and weChatIntent are public static because PhotoCollectionTest
 * reuses them.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.seldevia.zsb.wxapi.WXEntryActivity;

import com.alibaba.fastjson.JSONObject;
import com.cymevex.facelibrary.TakePhoto2;
import com.cymevex.facelibrary.TestActivity;
import com.sun.net.httpserver.HttpsServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayResp;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.uniplugin.GxpgComponent;
import io.dcloud.uniplugin.TestModule;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import review.ReviewParamsService;

import uni.dcloud.io.uniplugin_component.R;

/**
 * The start. Under Robolectric it does the hosts' part and no more, with the review-parameters
 * stand-in up:
 * - as uni-app (the default): puts a UniSDKInstance on a host activity, builds GxpgComponent's
 *   view, which opens TestActivity, prints what that shows, forwards the host's lifecycle and
 *   results to the component and TestModule, then calls TestModule's JS method -Dmethod=NAME with
 *   the JSON argument -Darg=JSON and prints what comes back. With -Dcamera=WIDTHxHEIGHT it also
 *   plays the camera app, which takes a picture of that size, and presses 保存 on a compliant one.
 * - as WeChat (-Dwx=TYPE): starts WXEntryActivity with a response of that type (19 or 5).
 */
@RunWith(RobolectricTestRunner.class)
public class HostsExample {

    /** uni-app's host activity: hands its lifecycle and results to the page's plug-in parts. */
    public static class HostActivity extends Activity {
        /**
         * Both stay null until asUniApp assigns them after setup(), so the pause and resume calls
         * made during setup forward nothing; onActivityResult reads them unchecked, so they must
         * be set before any result arrives.
         */
        GxpgComponent component;
        TestModule module;

        @Override
        protected void onPause() {
            super.onPause();
            // Only component is tested because asUniApp assigns module right after it, so the two
            // are null or set together.
            if (component != null) {
                component.onActivityPause();
                module.onActivityPause();
            }
        }

        @Override
        protected void onResume() {
            super.onResume();
            if (component != null) {
                component.onActivityResume();
                module.onActivityResume();
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            component.onActivityResult(requestCode, resultCode, data);
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Test
    public void run() throws Exception {
        // Started before either path because TestActivity's parameters come from this server;
        // finally stops it with no delay even when a path throws.
        HttpsServer review = ReviewParamsService.start(ReviewParamsService.DATA);
        try {
            String wx = System.getProperty("wx");
            // A non-empty wx wins over method, arg and camera; a non-numeric value makes parseInt
            // throw NumberFormatException before any activity is built.
            if (wx != null && !wx.isEmpty()) {
                asWeChat(Integer.parseInt(wx));
            } else {
                asUniApp(System.getProperty("method"), System.getProperty("arg"), System.getProperty("camera"));
            }
        } finally {
            review.stop(0);
        }
    }

    private void asUniApp(String method, String arg, String camera) throws Exception {
        // setup() runs create, start and resume before component and module exist, so the host's
        // first lifecycle calls reach nobody.
        ActivityController<HostActivity> hostController = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity host = hostController.get();
        UniSDKInstance instance = new UniSDKInstance(host);
        host.component = new GxpgComponent(instance, new AbsVContainer(), new AbsComponentData());
        host.module = new TestModule();
        host.module.mUniSDKInstance = instance;
        // The GxpgComponent constructor has already asked for permissions, so
        // getLastRequestedPermission is non-null here; PhotoCollectionTest expects
        // WRITE_EXTERNAL_STORAGE and CAMERA.
        print("GxpgComponent asks for " + Arrays.toString(shadowOf(host).getLastRequestedPermission().requestedPermissions));

        // The returned view is not needed; what matters is the activity it starts for a result,
        // which PhotoCollectionTest expects to be TestActivity with request 1001.
        host.component.getHostView();
        ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        print("GxpgComponent opens " + opened.intent.getComponent().getClassName() + " for request " + opened.requestCode);
        // Pausing the host before the page is built keeps a device's order and runs the
        // component's and module's onActivityPause.
        hostController.pause();
        TestActivity page = Robolectric.buildActivity(TestActivity.class, opened.intent).setup().get();
        // it runs over the host activity, not as the root of its task
        shadowOf(page).setIsTaskRoot(false);
        // Waits for the review answer: tipMsg gains an error text, or btnSave leaves grey #CCCCCC,
        // e.g. becoming #18BC37 with good parameters; after 40 rounds it goes on with whatever is
        // shown.
        settle(() -> !text(page, R.id.tipMsg).isEmpty() || color(page, R.id.btnSave) != Color.parseColor("#CCCCCC"));
        printPage(page);

        if (camera != null && !camera.isEmpty()) {
            takePhoto(page, camera);
        }
        // Only a tvMsg of exactly 合规 leads to 保存; any other text takes back and confirm, which
        // PhotoCollectionTest shows finishes the page.
        if ("合规".equals(text(page, R.id.tvMsg))) {
            print("the user presses 保存");
            page.findViewById(R.id.btnSave).performClick();
        } else {
            print("the user presses back and confirms");
            page.onBackPressed();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling lets the confirm's posted work run before isFinishing is read below.
            shadowOf(Looper.getMainLooper()).idle();
        }
        print("TestActivity finished: " + page.isFinishing());
        // receiveResult finds the request code from the opened intent and calls the host's
        // onActivityResult, so component and module both see the page's result; the resume after
        // it runs their onActivityResume, where PhotoCollectionTest shows the component firing
        // saveImageAction for a saved photo or closeBtnAction when none is saved.
        shadowOf(host).receiveResult(opened.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        hostController.resume();
        printEvents(instance);

        if (method != null && !method.isEmpty()) {
            callJsMethod(host, instance, method, arg);
        }
    }

    /** Plays the camera app: it takes a picture of the given size into the file it was handed. */
    private void takePhoto(TestActivity page, String size) throws Exception {
        print("the user presses 拍照; the camera takes a " + size + " picture");
        page.findViewById(R.id.btnCamera).performClick();
        // btnCamera starts TakePhoto2 for a result; building it from that intent hands it whatever
        // extras the page set.
        ShadowActivity.IntentForResult cameraPage = shadowOf(page).getNextStartedActivityForResult();
        TakePhoto2 takePhoto = Robolectric.buildActivity(TakePhoto2.class, cameraPage.intent).setup().get();
        Intent capture = shadowOf(takePhoto).getNextStartedActivityForResult().intent;
        // size must read WIDTHxHEIGHT: 960x1280 splits into 960 and 1280, while 960 alone has no
        // second part and indexing it throws ArrayIndexOutOfBoundsException.
        String[] wh = size.split("x");
        takePicture(takePhoto, capture, Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
        // RESULT_OK with no data is enough, since TakePhoto2 reads the file it named rather than
        // the returned intent.
        shadowOf(takePhoto).receiveResult(capture, Activity.RESULT_OK, null);
        ViewGroup content = takePhoto.findViewById(android.R.id.content);
        print("TakePhoto2 shows \"" + ((TextView) content.getChildAt(0)).getText() + "\"");
        // A compliant photo has already finished TakePhoto2 with a result; a failing one leaves it
        // open on its verdict, so it is finished here without a result, as a user leaving it
        // would.
        if (!takePhoto.isFinishing()) {
            takePhoto.finish();
        }
        shadowOf(page).receiveResult(cameraPage.intent, shadowOf(takePhoto).getResultCode(), shadowOf(takePhoto).getResultIntent());
        printPage(page);
    }

    private void callJsMethod(HostActivity host, UniSDKInstance instance, String name, String arg) throws Exception {
        // A missing or empty arg means a call without an argument; anything else must parse as a
        // JSON object or parseObject throws.
        JSONObject json = arg == null || arg.isEmpty() ? null : JSONObject.parseObject(arg);
        for (Method method : TestModule.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // A method qualifies by name, UniJSMethod annotation and arity: without JSON it must
            // take no parameters, with JSON at least one; e.g. a no-argument method is skipped
            // when -Darg is given.
            if (!method.getName().equals(name) || method.getAnnotation(UniJSMethod.class) == null
                    || (json == null) != (types.length == 0)) {
                continue;
            }
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // Each UniJSCallback parameter gets a lambda that prints what it is called with,
                // every other parameter the same JSON object, so (JSONObject, UniJSCallback) is
                // called as (json, printer).
                args[i] = types[i] == UniJSCallback.class ? (UniJSCallback) data -> print("callback gets " + data) : json;
            }
            // Draining the host's queue first means the listing after the call shows only
            // activities this method started.
            while (shadowOf(host).getNextStartedActivityForResult() != null) {
                // what the page started before this call
            }
            Dialog before = ShadowDialog.getLatestDialog();
            print("uni-app calls TestModule." + name + "(" + (json == null ? "" : json) + ")");
            // Anything the method throws comes out wrapped in InvocationTargetException and fails
            // the test.
            Object result = method.invoke(host.module, args);
            if (method.getReturnType() != void.class) {
                print("returns " + result);
            }
            // The condition is never met, so this always idles and sleeps 40 times, about two
            // seconds, for posted work and background callbacks to finish.
            settle(() -> false);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != before) {
                print("a dialog was shown: \"" + shadowOf(dialog).getTitle() + "\", showing now: " + dialog.isShowing());
            }
            print("toast: " + ShadowToast.getTextOfLatestToast());
            ShadowActivity.IntentForResult started;
            while ((started = shadowOf(host).getNextStartedActivityForResult()) != null) {
                print("started for request " + started.requestCode + ": " + started.intent
                        + (started.intent.getExtras() == null ? "" : " " + started.intent.getExtras()));
            }
            printEvents(instance);
            // Only the first qualifying method is called, and getMethods gives no set order.
            return;
        }
        print("TestModule has no JS method " + name + " taking " + (json == null ? "nothing" : "a JSON argument"));
    }

    private void asWeChat(int type) throws Exception {
        Intent intent = weChatIntent(type);
        print("WeChat starts " + intent.getComponent().getClassName() + " with a response of type " + type);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        print("WXEntryActivity finished: " + entry.isFinishing());
        settle(() -> false);
    }

    /** Plays the camera app: it takes a plain picture of that size into the file the capture names. */
    public static void takePicture(Context context, Intent capture, int width, int height) throws Exception {
        // A solid ARGB_8888 bitmap is enough: the tests vary only its size, with 300×400 refused
        // and 960×1280 accepted.
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 170, 150));
        // EXTRA_OUTPUT holds the FileProvider Uri TakePhoto2 put on the capture; openOutputStream
        // writes through it into that file, as a camera app with the write grant would.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = context.getContentResolver().openOutputStream(output)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Plays WeChat: the intent it sends this app with a response of that type, built by its SDK. */
    public static Intent weChatIntent(int type) {
        Context context = RuntimeEnvironment.getApplication();
        // Type 19 builds a WXLaunchMiniProgram.Resp; any other number, not only 5, builds a
        // PayResp.
        BaseResp resp = type == 19 ? new WXLaunchMiniProgram.Resp() : new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // WeChat reads the response class from this type
        bundle.putInt("_wxapi_command_type", type);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The response is addressed to this app's own package; Robolectric records the activity
        // send starts instead of launching it, and the last line returns that intent.
        args.targetPkgName = context.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(context, args);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void printPage(TestActivity page) {
        print("TestActivity shows: tvMsg \"" + text(page, R.id.tvMsg) + "\", tipMsg \"" + text(page, R.id.tipMsg)
                + "\", buttons " + Arrays.asList(label(page, R.id.btnCamera), label(page, R.id.btnCamera2), label(page, R.id.btnSave))
                + ", toast " + ShadowToast.getTextOfLatestToast());
    }

    private static void printEvents(UniSDKInstance instance) {
        for (UniSDKInstance.FiredEvent event : instance.firedEvents) {
            print("GxpgComponent fires " + event.type + " " + event.params);
        }
        instance.firedEvents.clear();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static int color(Activity page, int id) {
        return ((ColorDrawable) page.findViewById(id).getBackground()).getColor();
    }

    private static String label(Activity page, int id) {
        // The mask drops alpha so six hex digits print, e.g. 0xFF18BC37 prints #18BC37.
        return ((Button) page.findViewById(id)).getText() + String.format(" #%06X", color(page, id) & 0xFFFFFF);
    }

    /** Runs the main looper until done or for at most two seconds, as the device would. */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, so one already met costs just the final
        // idle; otherwise up to 40 rounds of idle plus a 50 ms sleep, the sleep giving other
        // threads time to post their results.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(String line) {
        System.out.println("[start] " + line);
    }
}
