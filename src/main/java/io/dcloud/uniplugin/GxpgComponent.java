/*
 * Asks for storage and camera permissions and opens the "cymevex" preferences when constructed,
 * then starts TestActivity with request code 1001 while its host view is built. Results come back
 * through shared preferences rather than the activity result: each resume reads the stored paths,
 * fires "saveImageAction" to JS when resultPath is set and clears the keys, and otherwise fires
 * "closeBtnAction". Permission checks finish either at once or in onRequestPermissionsResult, both
 * ending in onAllPermissionsChecked.
 */
package io.dcloud.uniplugin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.common.activitylistener.ActivityListener;
import com.cymevex.facelibrary.SharedPreferencesUtils;
import com.cymevex.facelibrary.TestActivity;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens TestActivity as soon as its host view is built, then reports the outcome to JS on every
 * resume by reading the "cymevex" preferences.
 */
public class GxpgComponent extends UniComponent implements ActivityListener {
    /**
     * Permissions to check; filled in the constructor just before requestPermissions runs.
     */
    private List<String> permissionArray = new ArrayList<>();
    public GxpgComponent(UniSDKInstance uniSDKInstance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(uniSDKInstance, parent, basicComponentData);

        // 获取权限
        permissionArray.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionArray.add(Manifest.permission.CAMERA);
        // The permission dialog is asynchronous, so the preferences init below runs before the
        // user answers.
        requestPermissions();
        SharedPreferencesUtils.getInstance().init(getInstance().getContext(), "cymevex");
    }

    // 把bitmap 压缩成 50k 内
    public static byte[] compressImage(Bitmap bitmap) {
        // Starts at quality 100 and drops by 10 per pass, so at most ten recompressions, ending at
        // quality 0 whatever the size. Integer division lets up to 51199 bytes pass, since 51199 /
        // 1024 = 50, which is not above 50.
        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        //循环判断如果压缩后图片是否大于50kb,大于继续压缩（质量最低到0）
        while (baos.toByteArray().length / 1024 > 50 && quality > 0) {
            //重置baos即清空baos
            baos.reset();
            //每次都减少10
            quality -= 10;
            //这里按quality压缩，把压缩后的数据存放到baos中
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

        }
        return baos.toByteArray();
    }

    /**
     * 获取传入的permissions中哪些没有授权
     */
    @SuppressLint("NewApi")
    private List<String> hasPermissions(@NonNull List<String> permissions) {

        // Returns null rather than an empty list below API 23, so callers must check for null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        // An empty input list gives an empty result, which the caller treats as all granted.
        List<String> noAuth = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                noAuth.add(permission);
            }
        }
        return noAuth;
    }

    /**
     * 如果用户已经适配了6.0，那么在加载视图完成前需要检查权限
     */
    private void requestPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 6.0以下不要申请权限，也无法申请，直接调用onAllPermissionsChecked()即可
            onAllPermissionsChecked();
        } else {
            List<String> authPermissions = hasPermissions(permissionArray);
            if (authPermissions != null && !authPermissions.isEmpty()) {
                // 用户已经适配了6.0，并且有的权限未授权，则去弹授权对话框
                String[] ps = new String[authPermissions.size()];

                // Copies the missing permissions into the array form that requestPermissions
                // needs.
                for (int i = 0; i < authPermissions.size(); i++) {
                    ps[i] = authPermissions.get(i);
                }
                // The answer arrives in onRequestPermissionsResult, which does not check this
                // request code of 16.
                ActivityCompat.requestPermissions(((Activity)(getInstance().getContext())), ps, 16);
            } else {
                // 用户已经适配了6.0并且权限全部授权，直接回调到onAllPermissionsChecked()
                onAllPermissionsChecked();
            }
        }
    }

    /**
     * 当所有权限都授权了，回调该方法
     */
    public void onAllPermissionsChecked() {
    }

    /**
     * Names the file by the current time in milliseconds plus "code.png" in the app's external
     * Pictures directory, writes it as PNG, then publishes it to the gallery.
     */
    public static void saveBitmap(Context context, Bitmap mBitmap) {
        long dateTaken = System.currentTimeMillis();
        String filename = dateTaken + "code.png";

        File dirFile = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(dirFile.getPath() + "/" + filename);
        // A failed write is only printed, and the gallery steps below still run.
        try {
            FileOutputStream fos = new FileOutputStream(file);
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            Log.e("写入成功！位置目录", dirFile.getPath() + "/" + filename);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try{
            // Copies the file into the shared image store, with the file name as its title.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),file.getAbsolutePath(), filename, null);
        }catch (FileNotFoundException e){
            e.printStackTrace();
        }
        // Asks the media scanner to index the new file.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

    }

    /**
     * uiThread = true makes a JS call run on the UI thread, where starting an activity is allowed.
     */
    @UniJSMethod(uiThread = true)
    public void gotoNativePage() {
        // Does nothing unless the instance's context is an Activity.
        if (this.mUniSDKInstance != null &&  this.mUniSDKInstance.getContext() instanceof Activity) {
            Intent intent = new Intent(this.getInstance().getContext(), TestActivity.class);
            ((Activity) this.getContext()).startActivityForResult(intent , 1001);
        }
    }

    @Override
    protected TextView initComponentHostView(@NonNull Context context) {
        // Width and height are set in pixels, not dp.
        TextView v = new TextView(context);
        v.setTextSize(20f);
        v.setTextColor(Color.BLACK);
        v.setWidth(400);
        v.setHeight(400);
        // 直接跳转原生页面
        gotoNativePage();
        return v;
    }

    @Override
    public void onActivityStart() {
        super.onActivityStart();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // Uses the same preferences name that the constructor initialised; a missing key reads as
        // an empty string.
        SharedPreferences sp = getContext().getSharedPreferences("cymevex", Context.MODE_PRIVATE);
        String srcPath = sp.getString("srcPath","");
        String resultName = sp.getString("resultName","");
        String resultPath = sp.getString("resultPath","");
        // Only resultPath chooses the branch; srcPath and resultName are read but decide nothing.
        if (resultPath.length()>0){
            // 正常人脸核身返回
            int quality = 100;
            // Inside this branch resultPath is non-empty, so the condition always picks
            // resultPath.
            Bitmap bm = BitmapFactory.decodeFile(!TextUtils.isEmpty(resultPath) ? resultPath : srcPath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // A missing or undecodable file gives no bitmap; the event carries only the path.
            if (bm != null) {
                // PNG is lossless, so the quality value has no effect here.
                bm.compress(Bitmap.CompressFormat.PNG, quality, baos);
            }
            byte[] byteImage = baos.toByteArray();
            String encodedImage = Base64.encodeToString(byteImage, Base64.DEFAULT);
            Map<String, Object> params = new HashMap<String, Object>();
            Map<String, Object> param = new HashMap<String, Object>();
            // "imageData" carries the file path string, not image bytes.
            param.put("imageData", resultPath);
            params.put("detail", param);
            fireEvent("saveImageAction", params);
            // Clearing the keys makes the next resume take the close branch unless a new
            // resultPath is stored first.
            sp.edit().putString("srcPath", "").apply();
            sp.edit().putString("resultName", "").apply();
            sp.edit().putString("resultPath", "").apply();

        }else{
            // 点击关闭之类的
            Map<String, Object> params = new HashMap<String, Object>();
            Map<String, Object> param = new HashMap<String, Object>();
            // Fires on any resume with no stored resultPath, including resumes unrelated to
            // TestActivity.
            param.put("closeBtnAction", "success");
            params.put("detail", param);
            fireEvent("closeBtnAction", params);
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }

    @Override
    public boolean onActivityBack() {
        return super.onActivityBack();
    }

    @Override
    public void onActivityCreate(final Activity activity) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The 1001 result is not read here; outcomes arrive through the preferences read in
        // onActivityResume.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When grantResults is empty, as after a cancelled request, the loop never runs and the
        // result counts as all granted.
        boolean hasAllGranted = true;
        // 判断是否所有的权限都已经授予了
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予，则视为未全部授予
                hasAllGranted = false;
                break;
            }
        }

        if (hasAllGranted) {
            onAllPermissionsChecked();
        }
    }

    /**
     * The ActivityListener callbacks below do nothing.
     */
    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public int getPriority() {
        // Reports a fixed priority of 0.
        return 0;
    }
}
