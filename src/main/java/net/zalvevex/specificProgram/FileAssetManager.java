/*
 * Opens files from an Android AssetManager as buffered text readers; the static assets field must
 * be assigned before openAsset is called.
 */
package net.zalvevex.specificProgram;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileAssetManager {

    public static AssetManager assets;

    public  static BufferedReader openAsset (String filePath) throws IOException {

        // Drops the first character, so "/shaders/a.glsl" opens "shaders/a.glsl"; an empty path
        // throws StringIndexOutOfBoundsException.
        filePath =  filePath.substring(1, filePath.length());
        System.out.println(filePath);
        InputStream stream = assets.open(filePath);
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        return reader;
    }
}
