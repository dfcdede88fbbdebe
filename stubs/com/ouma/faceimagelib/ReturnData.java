// Stand-in for the face-quality engine: one checked photo, its verdict and the photo at save size.
package com.ouma.faceimagelib;

import android.graphics.Bitmap;

public class ReturnData {
    private final Bitmap bitmap;
    private final String info;

    public ReturnData(Bitmap bitmap, String info) {
        this.bitmap = bitmap;
        this.info = info;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getInfo() {
        return info;
    }
}
