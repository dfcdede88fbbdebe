/*
 * Every call rebuilds the same photo_collect path under the app's private files directory, so
 * TakePhoto2's saves and default capture file share one folder.
 */
package com.cymevex.facelibrary;

import android.content.Context;

import java.io.File;

public class MyFileManager {
    /**
     * The app's folder for collected photos, made if missing. res/xml/file_paths.xml shares it with
     * the camera app.
     */
    public static File getPhotoCollectDir(Context context) {
        File dir = new File(context.getFilesDir(), "photo_collect");
        dir.mkdirs();
        return dir;
    }
}
