/*
 * Loads an image into a GL_LoadBitmap.TextureData_Factory on its own thread; setFile must precede
 * start, and getTexture needs factory, which only run sets, so callers wait until the volatile
 * status reads "Loaded".
 */
package net.zalvevex.Visualizers.CEF;

import java.io.File;

import net.zalvevex.specificProgram.GL_LoadBitmap;
import net.zalvevex.specificProgram.GL_Wrapper;

public class PhotoLoader extends Thread {

    public volatile String status = "None";
    File file = null;
    GL_LoadBitmap.TextureData_Factory factory;

    private void loadFile(File file) {
        factory = new GL_LoadBitmap.TextureData_Factory();
        factory.loadBitmap(file.getAbsolutePath());
        status = "Loaded";

    }

    public GL_LoadBitmap.TextureData getTexture(GL_Wrapper gl) {
        return factory.toTextureData(gl);
    }

    public void setFile(File file) {
        this.file = file;
    }

    @Override
    public void run() {
        loadFile(file);
        status = "Loaded";
    }
}
