/*
 * Static helpers for the download folder under the app's internal files directory and for deleting
 * a file by path.
 */
package com.voolsy.screen.utility;

import android.content.Context;

import java.io.File;

public final class FileUtils {
    /** The folder the download job downloads into. */
    public static File getDownloadDir(Context context) {
        // Only builds the path; nothing here creates the folder.
        return new File(context.getFilesDir(), "ExampleDigitalMenuZip");
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
