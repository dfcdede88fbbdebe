/*
 * Runs a photo-collection screen. It fetches a parameter string from a server on a worker thread,
 * then lets the user take a photo through TakePhoto2 or pick one from the gallery, checks it with
 * FaceQCEngine and hands the accepted file back through shared preferences. The worker thread
 * writes the volatile hasRequest and params fields, and each button click first checks hasRequest,
 * retrying the fetch instead of acting when it is false. A gallery pick goes through ExtrtSY or
 * FaceQCDetect; a passing FaceQCDetect result is processed by EmbedSY and written by SaveJpg. The
 * text "合规" in tvmsg is the shared signal that a result is ready: Save refuses to store resultName
 * and resultPath unless it is shown.
 */
package com.cymevex.facelibrary;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ouma.faceimagelib.FaceQCEngine;
import com.ouma.faceimagelib.ReturnData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import uni.dcloud.io.uniplugin_component.R;

public class TestActivity extends Activity {

    /**
     * Name and path of the current result; Save writes both to shared preferences, so they must
     * point at the file the "合规" message refers to.
     */
    String resultName = "";
    String resultPath = "";
    /**
     * Request code for the gallery pick; it shares the value 1 with PERMISSION_REQUEST_CODE
     * without clashing, because permission results and activity results arrive in separate
     * callbacks.
     */
    private static final int PICK_IMAGE_REQUEST = 1;
    /**
     * Sent unchanged as the ksdm query parameter of the parameter request.
     */
    private static final String ksdm = "1005";
    ImageView img;
    /**
     * One engine instance serves every check; ModelInit is called in onCreate and again before
     * each gallery pick is examined.
     */
    FaceQCEngine face = new FaceQCEngine();
    TextView tvmsg;		// 输出文本框
    private TextView tvSize;
    private View layoutSize;
    private Button btnSave;
    private Button btnCamera;
    private Button btnSelect;

    // 自定义变量
    private TestActivity mActivity;
    /**
     * Written on the request thread and read on the UI thread, hence volatile; it becomes true
     * only after a reply with code 200, and every button checks it.
     */
    private volatile boolean hasRequest = false;
    /**
     * Raw reviewParms string from the server; passed unchanged to the engine calls and to
     * TakePhoto2, and also searched for the saved image size.
     */
    private volatile String params;
    private TextView tipMsg;
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * The tip helpers touch a view, so code on the request thread reaches them only through
     * runOnUiThread.
     */
    private void clearTipMsg() {
        tipMsg.setText("");
    }

    private void showTipMsg(String msg) {
        tipMsg.setText(msg);
    }

    /**
     * Opens the URI through the content resolver and decodes it; any exception, including a failed
     * open, is printed and yields null, and an undecodable stream also yields null from
     * BitmapFactory.
     */
    public static Bitmap decodeFileUri(Context context, Uri uri) {
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs on the thread started by getSDKParams and blocks on the call. Only an HTTP success is
     * parsed: a JSON code of 200 stores reviewParms and sets hasRequest, any other code clears
     * hasRequest and shows the server msg or a fallback text. An HTTP failure or any exception,
     * such as bad JSON or a missing key, is only logged, leaving hasRequest and the button colours
     * as they were.
     */
    private void fetchReviewParams(OkHttpClient client, Request request) {
        // try-with-resources closes the response, and with it the body, on every path.
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                String responseData = response.body().string();
                JSONObject json = new JSONObject(responseData);
                int code = json.getInt("code");
                if (code == 200) {
                    // params is written before hasRequest, so a UI-thread read that sees
                    // hasRequest true also sees the new params.
                    params = json.getJSONObject("data").getString("reviewParms");
                    hasRequest = true;
                    Log.e("test", "reviewParms: " + params);
                    runOnUiThread(() -> clearTipMsg());
                } else {
                    hasRequest = false;
                    String msg = json.getString("msg");
                    if (TextUtils.isEmpty(msg)) {
                        msg = "服务器访问异常";
                    }
                    // msg may be reassigned above, so the lambda needs a final copy.
                    String finalMsg = msg;
                    runOnUiThread(() -> showTipMsg(finalMsg));
                }
                // Posted for both JSON codes so the buttons recolour to match the new hasRequest.
                runOnUiThread(() -> judgeCanUse());

            } else {
                Log.e("test", "GET request failed. Code: " + response.code());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the pixels in the bitmap's own memory layout without conversion; the array length is
     * getByteCount, row bytes times height, so a 480x640 ARGB_8888 bitmap gives 1920 * 640 =
     * 1,228,800 bytes.
     */
    private byte[] getPixelsRGBA(Bitmap image) {
        // calculate how many bytes our image consists of
        int bytes = image.getByteCount();
        // allocate gives a heap buffer, so array() returns the backing array that
        // copyPixelsToBuffer filled.
        ByteBuffer buffer = ByteBuffer.allocate(bytes); // Create a new buffer
        image.copyPixelsToBuffer(buffer); // Move the byte data to the buffer
        return buffer.array();
    }

    /**
     * Returns the DATA column of the first row, or null when the query yields no cursor or no row.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no DATA
            // column, and that exception is not caught here.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            String realPath = cursor.moveToFirst() ? cursor.getString(column_index) : null;
            cursor.close();
            return realPath;
        }
        return null;
    }

    /**
     * Shown through runOnUiThread by the save path in onActivityResult.
     */
    private void showSaveFailedToast() {
        ToastUtil.show(this, "照片无法保存，请重试");
    }

    /**
     * Only recolours: the buttons stay clickable and their listeners check hasRequest themselves.
     * Gray marks the state before a successful fetch or after a reply with a code other than 200.
     */
    private void judgeCanUse() {
        if (hasRequest) {
            btnCamera.setBackgroundColor(Color.parseColor("#3f76f5"));
            btnSelect.setBackgroundColor(Color.parseColor("#3f76f5"));
            btnSave.setBackgroundColor(Color.parseColor("#18BC37"));
        } else {
            btnCamera.setBackgroundColor(Color.parseColor("#CCCCCC"));
            btnSelect.setBackgroundColor(Color.parseColor("#CCCCCC"));
            btnSave.setBackgroundColor(Color.parseColor("#CCCCCC"));
        }
    }

    /**
     * From Android 6 on, asks only for the storage and camera permissions not yet granted and
     * skips the request when none are missing; the answer arrives in onRequestPermissionsResult
     * under PERMISSION_REQUEST_CODE. Below Android 6 nothing is asked, since permissions are
     * granted at install there.
     */
    private void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }

            if (!permissions.isEmpty()) {
                ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * The chosen image comes back to onActivityResult under PICK_IMAGE_REQUEST.
     */
    private void selectImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    /**
     * 保存Bitmap为jpg图片 fileName 文件名 dirName 低版本系统下保存的文件路径
     * 返回保存后的图片路径，失败时返回空字符串
     */
    public String SaveJpg(Bitmap bm, String fileName, String dirName) {
        // From Q on, the file goes through MediaStore into Pictures, and the returned path is the
        // DATA column of the new row, which may be null; when the insert yields no URI the file
        // goes to the app files dir under fileName. Before Q, dirName is used as the full file
        // path, not as a directory. Only FileNotFoundException and IOException are caught, and
        // both lead to the empty-string return.
        String path = dirName;
        OutputStream op = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //----------------------1. 文件路径-------------------------
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName); // 名称
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg"); // 类型
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);  // 普通相册路径
                Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                Uri insertUri = getContentResolver().insert(external, values); // 新增
                if (null != insertUri) {
                    op = getContentResolver().openOutputStream(insertUri);   // 文件输出流
                    path = getRealPathFromURI(insertUri); // 获取绝对路径
                } else {
                    File file = new File(getFilesDir(), fileName);
                    op = new FileOutputStream(file);
                    path = file.getPath();
                }
            } else {
                //----------------------1. 文件路径-------------------------
                File file = new File(dirName);
                //----------------------2. 文件输出流-------------------------
                op = new FileOutputStream(file);
            }
            //----------------------3. 将Bitmap转成二进制文件输出流-------------------------
            bm.compress(Bitmap.CompressFormat.JPEG, 80, op);
            //----------------------4. 关闭-------------------------
            op.flush();
            op.close();
            return path;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Also closes the stream after a failed write; a second close after success does nothing.
            try {
                if (op != null) op.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Maps the bitmap config to the channel count passed to the engine; ARGB_4444 counts as 4 like
     * ARGB_8888. Any other config, including a null one, throws UnsupportedOperationException.
     */
    public int getBitmapChannelCount(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();
        if (config == Bitmap.Config.ARGB_8888) {
            return 4; // 每个像素 4 通道
        } else if (config == Bitmap.Config.RGB_565) {
            return 3; // 每个像素 3 通道
        } else if (config == Bitmap.Config.ALPHA_8) {
            return 1; // 每个像素 1 通道
        } else if (config == Bitmap.Config.ARGB_4444) {
            return 4; // 每个像素 4 通道
        } else {
            throw new UnsupportedOperationException("Unknown Bitmap.Config: " + config);
        }
    }

    /**
     * 拼接目录 dir 与文件名 fileName，得到图片文件路径
     */
    public String getFilePathName(String dir, String fileName) {
        // For dir "/a/photos" and name "123.jpg" the result is "/a/photos/123.jpg"; File supplies
        // the separator, so a trailing slash on dir is not doubled.
        return new File(dir, fileName).getPath();
    }

    /**
     * Without a network it only shows a toast. Otherwise it builds a GET carrying ksdm and runs it
     * on a new thread so the UI thread never blocks; each call makes its own client and thread,
     * and the outcome arrives later through fetchReviewParams.
     */
    public void getSDKParams() {
        if (!NetUtil.isNetworkAvailable(mActivity)) {
            ToastUtil.show(this, "无网络，请连接网络后重试");
            return;
        }
        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.url("https://review.example:8808/api/getReviewParms?ksdm=" + ksdm);
        builder.get();
        Request request = builder.build();
        new Thread(() -> fetchReviewParams(client, request)).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode must be RESULT_OK, so a cancelled pick changes nothing here.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null) {
            // 初始化SDK
            face.ModelInit();
            Uri selectedImageUri = data.getData();
            if (selectedImageUri != null) {
                // The DATA path is needed because ExtrtSY works on a file path, while the pixels
                // are read through the content URI below.
                String imagePath = getRealPathFromURI(selectedImageUri);
                // A provider without the path gives new File(""), which does not exist.
                File file = new File(imagePath == null ? "" : imagePath);
                if (file.exists()) {
                    InputStream inputStream = null;
                    try {

                        inputStream = getContentResolver().openInputStream(selectedImageUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                    try {
                        if (inputStream != null) inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // An undecodable image ends the pick here, before resultName, resultPath or
                    // the message change.
                    if (bmp == null) {
                        ToastUtil.show(this, "无法读取图片");
                        return;
                    }
                    // 获取Bitmap通道数
                    int channels = getBitmapChannelCount(bmp);
                    // The picked file becomes the result first; it stays the result when ExtrtSY
                    // passes it and is replaced only after a successful save below.
                    resultName = file.getName();
                    resultPath = imagePath;

                    // 给图片框，设置图片
                    img.setImageBitmap(bmp);
                    tvmsg.setText("正在检测...");

                    // 从参数中读取保存尺寸，读取失败时使用默认值
                    int saveWidth = 480;
                    int saveHeight = 640;
                    // With params "x:1;save_img_width:600;save_img_height:800", the text after the
                    // width key is "600;save_img_height:800" and the part before the first ";"
                    // gives 600; the height key gives 800. A missing key keeps the default, and a
                    // non-number is printed and ignored.
                    String[] savedImgStr = params.split("save_img_width:");
                    if (savedImgStr.length > 1) {
                        String saveW = savedImgStr[1].split(";")[0];
                        try {
                            saveWidth = Integer.parseInt(saveW);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    String[] savedImgStr1 = params.split("save_img_height:");
                    if (savedImgStr1.length > 1) {
                        String saveH = savedImgStr1[1].split(";")[0];
                        try {
                            saveHeight = Integer.parseInt(saveH);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    boolean needQc = false;
                    // Images at least twice the save size in either direction skip ExtrtSY and go
                    // straight to FaceQCDetect; with the defaults that means a width of 960 or
                    // more or a height of 1280 or more. Smaller images try ExtrtSY on the file
                    // first, and a non-zero return also falls through to FaceQCDetect.
                    if (bmp.getWidth() >= saveWidth * 2 || bmp.getHeight() >= saveHeight * 2) {
                        needQc = true;
                    } else {
                        int ret = face.ExtrtSY(resultPath, params);
                        Log.e("test", "检测结果： " + ret);
                        if (ret == 0) {
                            tvmsg.setText("合规");
                        } else {
                            needQc = true;
                        }
                    }


                    if (needQc) {
                        // The raw pixel bytes, with width, height and channel count, are the
                        // detector input; the final 1 is passed as it stands.
                        byte[] rgbaData = getPixelsRGBA(bmp);
                        List<ReturnData> list = face.FaceQCDetect(rgbaData, bmp.getWidth(), bmp.getHeight(), channels, params, 1);
                        if (list != null) {
                            // Only the first entry is read; its info text becomes the message, and
                            // only the text "合规" leads to the embed-and-save step.
                            tvmsg.setText(list.get(0).getInfo());
                            if ("合规".equals(list.get(0).getInfo())) {
                                try {
                                    Bitmap bitmap = list.get(0).getBitmap();
                                    int fChannels = getBitmapChannelCount(bitmap);
                                    byte[] bitmapData = getPixelsRGBA(bitmap);
                                    // The timestamp name keeps each save distinct; path is the
                                    // target file SaveJpg uses before Q, and SaveJpg returns the
                                    // path actually written.
                                    File photoDir = MyFileManager.getPhotoCollectDir(this);
                                    String name = System.currentTimeMillis() + ".jpg";
                                    String path = getFilePathName(photoDir.getPath(), name);
                                    img.setImageBitmap(bitmap);
                                    // 底图数据写进文件
                                    byte[] dstData = face.EmbedSY(bitmapData, bitmap.getWidth(), bitmap.getHeight(), fChannels, params);
                                    if (dstData != null) {
                                        path = SaveJpg(dstData, name, path);
                                        Bitmap bm = BitmapFactory.decodeByteArray(dstData, 0, dstData.length);
                                        img.setImageBitmap(bm);
                                    }
                                    // Nothing written: the message stops Save from handing back a
                                    // missing or unmarked file.
                                    if (dstData == null || TextUtils.isEmpty(path)) {
                                        tvmsg.setText("照片无法保存，请重试");
                                        runOnUiThread(() -> showSaveFailedToast());
                                    } else {
                                        resultName = name;
                                        resultPath = path;
                                    }
                                } catch (Exception e) {
                                    // An exception here is only printed; the message and result
                                    // fields keep whatever they held when it was thrown.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    ToastUtil.show(this, "无法获取图片路径");
                }
            }

        }
        // 1001 is the code TakePhoto2 is started with; resultCode is not checked, so only the
        // returned extras decide whether anything changes.
        if (requestCode == 1001) {
            if (data != null) {
                String path = data.getStringExtra("resultPath");
                // A missing file leaves the previous result and message as they were.
                if (path == null || !new File(path).exists()) return;
                // A photo returned by TakePhoto2 is taken as passing: the message is set to "合规"
                // without a check here, which enables Save.
                resultName = data.getStringExtra("resultName");
                resultPath = path;
                Bitmap bitmap = BitmapFactory.decodeFile(resultPath);
                img.setImageBitmap(bitmap);
                tvmsg.setText("合规");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through a confirmation dialog; the activity closes only from its positive
        // button.
        showDialogFinish();
    }

    /*
     * 初始化
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // 初始化变量
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // The permission answer arrives asynchronously, and setup continues without waiting for
        // it.
        requestPermissions();

        mActivity = this;
        tvmsg = this.findViewById(R.id.tvMsg);
        layoutSize = this.findViewById(R.id.layout_size);
        layoutSize.setVisibility(View.GONE);
        tvSize = this.findViewById(R.id.tvSize);
        // SDK初始化接口
        face.ModelInit();


        img = this.findViewById(R.id.img);
        Bitmap bmp = BitmapFactory.decodeResource(
                getResources(), R.drawable.detect);
        img.setImageBitmap(bmp);
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // 获取屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // 计算图片框宽高，高度超过屏幕一半时按3:4比例缩小
        ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
        // The frame is a 3:4 width:height box. Its width is the screen width less 200, and its
        // height is that width times 4/3. If that height exceeds half the screen, it is capped and
        // the width is recomputed. On a 1080x2340 screen, 880*4/3 = 1173 > 1170, so the frame
        // becomes 1170 high and 1170*3/4 = 877 wide.
        int frameWidth = screenWidth - 200;
        int frameHeight = frameWidth * 4 / 3;
        if (frameHeight > screenHeight / 2) {
            frameHeight = screenHeight / 2;
            frameWidth = frameHeight * 3 / 4;
        }
        layoutParams.width = frameWidth;
        layoutParams.height = frameHeight;
        img.setLayoutParams(layoutParams);

        // Initialised before any click can reach Save, which writes resultName and resultPath
        // through the same instance.
        SharedPreferencesUtils.getInstance().init(TestActivity.this, "cymevex");

        tipMsg = findViewById(R.id.tipMsg);
        btnCamera = findViewById(R.id.btnCamera);
        // btnSelect is bound to the view with id btnCamera2 and opens the gallery.
        btnSelect = findViewById(R.id.btnCamera2);
        btnSave = findViewById(R.id.btnSave);

        // The fetch runs in the background, so judgeCanUse below normally still sees hasRequest
        // false and paints the buttons gray; the reply repaints them.
        getSDKParams();
        judgeCanUse();


        // 定义控件，以及监听函数
        btnCamera.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Until parameters arrive, each of the three buttons retries the fetch instead of
                // acting.
                if (!hasRequest) {
                    getSDKParams();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(TestActivity.this, TakePhoto2.class);
                // params travels to TakePhoto2, whose reply returns under 1001 with resultPath and
                // resultName extras.
                intent.putExtra("pzzppath", "");
                intent.putExtra("params", params);
                startActivityForResult(intent, 1001);
            }
        });
        btnSelect.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (!hasRequest) {
                    getSDKParams();
                    return;
                }
                selectImageFromGallery();
            }
        });

        // 保存数据，然后关闭页面
        btnSave.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (!hasRequest) {
                    getSDKParams();
                    return;
                }
                // The message text is the gate: only a shown "合规" means resultName and resultPath
                // hold an accepted photo.
                if (!tvmsg.getText().equals("合规")) {
                    ToastUtil.show(TestActivity.this, "没有可以保存的照片");
                    return;
                }

                // 识别完成后，退出当前页面
                SharedPreferencesUtils.getInstance().setValue("resultName", resultName);
                SharedPreferencesUtils.getInstance().setValue("resultPath", resultPath);
                // The result leaves only through shared preferences; no result intent is set
                // before finishing.
                finish();
            }
        });
    }

    /*
     *
    IO流生成二进制文件
    */
    public String SaveJpg(byte[] data, String fileName, String dirName) {
        // Same destination rules and return values as the Bitmap overload, but the bytes are
        // written verbatim with no re-encoding, and the MediaStore row also gets a TITLE.
        String path = dirName;
        OutputStream op = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //----------------------1. 文件路径-------------------------
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName); // 名称
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg"); // 类型
                values.put(MediaStore.MediaColumns.TITLE, fileName);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);  // 普通相册路径
                Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                Uri insertUri = getContentResolver().insert(external, values); // 新增
                if (null != insertUri) {
                    op = getContentResolver().openOutputStream(insertUri);   // 文件输出流
                    path = getRealPathFromURI(insertUri); // 获取绝对路径
                } else {
                    File file = new File(getFilesDir(), fileName);
                    op = new FileOutputStream(file);
                    path = file.getPath();
                }
            } else {
                //----------------------1. 文件路径-------------------------
                File file = new File(dirName);
                //----------------------2. 文件输出流-------------------------
                op = new FileOutputStream(file);
            }
            //----------------------3. 将数据写入文件输出流-------------------------
            op.write(data);
            //----------------------4. 关闭-------------------------
            op.flush();
            op.close();
            return path;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Also closes the stream after a failed write; a second close after success does nothing.
            try {
                if (op != null) op.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    // 处理权限申请结果
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Any denied entry makes the flag false; an empty grantResults array, as when the
            // request is interrupted, leaves it true. Either way only a toast follows, and nothing
            // else in the class reads the answer.
            boolean allPermissionsGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
            if (allPermissionsGranted) {
                ToastUtil.show(this, "所有权限已授予");
            } else {
                ToastUtil.show(this, "权限被拒绝，无法继续操作");
            }
        }
    }

    // 返回后提示会丢失已经拍摄的照片
    public void showDialogFinish() {
        // 新建 AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 设置对话框提示框
        builder.setMessage("返回后已经采集的合规照片将不能保存。是否确认退出照片采集吗？");

        // 设置对话框标题
        builder.setTitle("温馨提示");

        // 设置是否可以被取消
        builder.setCancelable(true);

        // 设置按钮
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Calls the superclass onBackPressed, bypassing this class's override so the dialog does
        // not reopen, and the activity finishes.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                TestActivity.super.onBackPressed();
            }
        });

        // 显示 Dialog
        if (!this.isFinishing()) {
            // Skipped while the activity is already finishing, so no dialog is attached to a
            // closing window.
            builder.create().show();
        }
    }
}
