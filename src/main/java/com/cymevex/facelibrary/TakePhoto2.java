/*
 * Does one camera round in two steps that share the photo and params fields: onCreate hands a
 * camera app a FileProvider Uri for the photo file, and onActivityResult decodes what was written,
 * lets FaceQCEngine judge it, and for a compliant photo writes EmbedSY's bytes to a new
 * timestamped file whose name and path become the result.
 */
package com.cymevex.facelibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ouma.faceimagelib.FaceQCEngine;
import com.ouma.faceimagelib.ReturnData;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * 拍照：the device's camera app takes the photo into "pzzppath" (a file in the photo folder; empty
 * gives capture.jpg there), the face engine checks it against "params" like TestActivity's gallery
 * path, and a compliant one is marked and saved as a .jpg in the photo folder and handed back as
 * resultName/resultPath. A photo that fails shows the engine's info and hands back nothing.
 */
public class TakePhoto2 extends Activity {
    private static final int CAPTURE_REQUEST = 1;
    private final FaceQCEngine face = new FaceQCEngine();
    private TextView tvMsg;
    private File photo;
    private String params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvMsg = new TextView(this);
        setContentView(tvMsg);
        params = getIntent().getStringExtra("params");
        String path = getIntent().getStringExtra("pzzppath");
        photo = TextUtils.isEmpty(path) ? new File(MyFileManager.getPhotoCollectDir(this), "capture.jpg") : new File(path);
        // Only on a fresh start; after a recreation the capture is already under way and its
        // result still arrives.
        if (savedInstanceState == null) {
            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // this provider shares.
            Uri output = FileProvider.getUriForFile(this, "cn.seldevia.zsb.fileprovider", photo);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            // The write grant lets the camera app write through the Uri.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, CAPTURE_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAPTURE_REQUEST) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // A cancelled capture or a file that does not decode gives a null bitmap and so a null
        // list.
        Bitmap bmp = resultCode == RESULT_OK ? BitmapFactory.decodeFile(photo.getPath(), options) : null;
        // The pixels go in as raw ARGB_8888 bytes, four per pixel: a 960×1280 photo gives
        // 4,915,200.
        List<ReturnData> list = bmp == null ? null : face.FaceQCDetect(getPixels(bmp), bmp.getWidth(), bmp.getHeight(), 4, params, 1);
        // No photo taken: back to TestActivity with nothing.
        if (list == null) {
            finish();
            return;
        }
        // Only the first entry counts; its info is shown either way, so a failing photo stays on
        // screen.
        tvMsg.setText(list.get(0).getInfo());
        if (!"合规".equals(list.get(0).getInfo())) {
            return;
        }
        Bitmap bitmap = list.get(0).getBitmap();
        String name = System.currentTimeMillis() + ".jpg";
        File file = new File(MyFileManager.getPhotoCollectDir(this), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A null from EmbedSY makes write throw, so the catch toasts and the activity stays
            // open without a result.
            out.write(face.EmbedSY(getPixels(bitmap), bitmap.getWidth(), bitmap.getHeight(), 4, params));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, "照片无法保存，请重试");
            return;
        }
        Intent result = new Intent();
        result.putExtra("resultName", name);
        result.putExtra("resultPath", file.getPath());
        setResult(RESULT_OK, result);
        finish();
    }

    private static byte[] getPixels(Bitmap bitmap) {
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }
}
