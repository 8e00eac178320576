/*
 * Copies one asset folder into the app's private files folder so its files can be opened by path.
 * It returns the absolute paths of the copies in the order AssetManager lists the names.
 */
package com.vellaVo.tool;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Copies the asset folder modelId/ to the app's files folder and returns the copies' paths; an
     * empty array when the folder is missing or a copy fails.
     */
    public static String[] getFilePaths(Context context, String modelId) {
        AssetManager assets = context.getAssets();
        File dir = new File(context.getFilesDir(), modelId);
        try {
            String[] names = assets.list(modelId);
            if (names == null) {
                return new String[0];
            }
            // The mkdirs result is not checked; if the folder cannot be made, opening the
            // FileOutputStream throws and the call returns an empty array.
            dir.mkdirs();
            String[] paths = new String[names.length];
            for (int i = 0; i < names.length; i++) {
                File file = new File(dir, names[i]);
                try (InputStream in = assets.open(modelId + "/" + names[i]);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns -1 at the end of the asset. An
                    // existing file of the same name is overwritten.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                paths[i] = file.getAbsolutePath();
            }
            return paths;
        } catch (IOException e) {
            e.printStackTrace();
            return new String[0];
        }
    }
}
