// Stand-in for the native face-quality engine. It finds no face: it checks a photo's size against
// the review parameters ("key:value;" pairs, save_img_width and save_img_height, 480 x 640 when
// absent), brings the photo to that size, and marks the JPEG it saves with a comment segment that
// names those parameters, which ExtrtSY looks for.
package com.ouma.faceimagelib;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FaceQCEngine {
    public static final String COMPLIANT = "合规";
    private static final String MARK = "FaceQC-SY:";

    public int ModelInit() {
        return 0;
    }

    public List<ReturnData> FaceQCDetect(byte[] pixels, int width, int height, int channels, String params, int count) {
        Bitmap photo = toBitmap(pixels, width, height, channels);
        if (photo == null) {
            return null;
        }
        int saveWidth = param(params, "save_img_width", 480);
        int saveHeight = param(params, "save_img_height", 640);
        String info = COMPLIANT;
        if (width < saveWidth || height < saveHeight) {
            info = "照片尺寸不足：需要至少 " + saveWidth + "×" + saveHeight + "，实际 " + width + "×" + height;
        }
        // Crop the middle to the save size's aspect ratio, then scale to the save size.
        int cropWidth = Math.min(width, height * saveWidth / saveHeight);
        int cropHeight = Math.min(height, width * saveHeight / saveWidth);
        Bitmap cropped = Bitmap.createBitmap(photo, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        List<ReturnData> result = new ArrayList<>();
        result.add(new ReturnData(Bitmap.createScaledBitmap(cropped, saveWidth, saveHeight, true), info));
        return result;
    }

    /** Returns the photo as JPEG bytes carrying the mark, or null when the pixels don't fit. */
    public byte[] EmbedSY(byte[] pixels, int width, int height, int channels, String params) {
        Bitmap photo = toBitmap(pixels, width, height, channels);
        if (photo == null) {
            return null;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] image = jpeg.toByteArray();
        byte[] mark = (MARK + params).getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream marked = new ByteArrayOutputStream();
        // SOI, then a COM segment (0xFFFE, length counting its own two bytes), then the rest.
        marked.write(image, 0, 2);
        marked.write(0xFF);
        marked.write(0xFE);
        marked.write((mark.length + 2) >> 8);
        marked.write((mark.length + 2) & 0xFF);
        marked.write(mark, 0, mark.length);
        marked.write(image, 2, image.length - 2);
        return marked.toByteArray();
    }

    /** 0 when the JPEG at path carries the mark of these parameters, 1 when not, -1 when unreadable. */
    public int ExtrtSY(String path, String params) {
        byte[] data;
        try {
            data = Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return -1;
        }
        String mark = MARK + params;
        int i = 2;
        while (i + 4 <= data.length && (data[i] & 0xFF) == 0xFF && (data[i + 1] & 0xFF) != 0xDA) {
            int length = ((data[i + 2] & 0xFF) << 8) | (data[i + 3] & 0xFF);
            if ((data[i + 1] & 0xFF) == 0xFE && i + 2 + length <= data.length
                    && mark.equals(new String(data, i + 4, length - 2, StandardCharsets.UTF_8))) {
                return 0;
            }
            i += 2 + length;
        }
        return 1;
    }

    private static Bitmap toBitmap(byte[] pixels, int width, int height, int channels) {
        if (pixels == null || width <= 0 || height <= 0 || pixels.length != width * height * channels) {
            return null;
        }
        int[] colors = new int[width * height];
        for (int i = 0; i < colors.length; i++) {
            int p = i * channels;
            int r = pixels[p] & 0xFF;
            int g = channels >= 3 ? pixels[p + 1] & 0xFF : r;
            int b = channels >= 3 ? pixels[p + 2] & 0xFF : r;
            int a = channels == 4 ? pixels[p + 3] & 0xFF : 0xFF;
            colors[i] = Color.argb(a, r, g, b);
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int param(String params, String key, int fallback) {
        for (String pair : (params == null ? "" : params).split(";")) {
            String[] kv = pair.split(":", 2);
            if (kv.length == 2 && kv[0].trim().equals(key)) {
                try {
                    return Integer.parseInt(kv[1].trim());
                } catch (NumberFormatException e) {
                    return fallback;
                }
            }
        }
        return fallback;
    }
}
