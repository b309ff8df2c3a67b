/*
 * Holds static state: directories that directly contain images, and a cycling cursor over the
 * images of the selected one. updatePhotoDirectory walks a directory tree and publishes the
 * directory names as options of the photo_directory setting. syncSelectedDirectory reloads the
 * image list when that selection changes, and nextPhoto hands out its files in turn.
 */
package net.zalvevex.commonProgram;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import net.zalvevex.specificProgram.GL_Enviroment;

public class PhotoListing {
    public static int lastDirectoryIndex=-1;
    public static File[] photoFiles;
    public static int currentPhotoIndex=-1;
    public static ArrayList<File> photoDirectories=new ArrayList<>();
    /**
     * Returns null until a directory with images has been selected. Otherwise it returns the
     * current file and advances; with three files, index 2 returns the last file and the index
     * wraps to 0.
     */
    public static File nextPhoto(){

        if (currentPhotoIndex == -1) {
            return null;
        }
        File file = photoFiles[currentPhotoIndex];
        currentPhotoIndex = (currentPhotoIndex + 1) % photoFiles.length;
        System.out.println(file.getAbsolutePath());
        return file;
    }
    /**
     * Recurses through collectPhotoDirectories, with each subdirectory re-entering here.
     * photoDirectories is only ever appended to, so the options are rewritten at every level, and
     * the first directory collected becomes the selection.
     */
    public static void updatePhotoDirectory(String dirPath) {
        collectPhotoDirectories(dirPath);
        String[] options=new String[photoDirectories.size()];
        if(photoDirectories.size()>0){
             options=new String[photoDirectories.size()];
            for(int i=0;i<photoDirectories.size();i++){
                options[i]=photoDirectories.get(i).getName();
            }
        }
        GL_Enviroment.settings.entries.get("photo_directory").setOptions(options);
        if(options.length>0){
            GL_Enviroment.settings.entries.get("photo_directory").setFromString(options[0]);
        }
    }


    /**
     * Matches .jpg, .jpeg or .png after the last dot, ignoring case; a name whose only dot is its
     * first character, such as .png, is skipped. Returns null when nothing matches or when
     * listFiles returns null.
     */
    public static File[] listImages(File directory) {
        File[] fileNames=directory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.lastIndexOf('.') > 0) {

                    // get last index for '.' char
                    int lastIndex = name.lastIndexOf('.');

                    // get extension
                    String str = name.substring(lastIndex);

                    // match path name extension
                    if (str.compareToIgnoreCase(".jpeg") == 0 || str.compareToIgnoreCase(".png") == 0 || str.compareToIgnoreCase(".jpg") == 0) {
                        return (true);
                    }
                }
                return false;
            }
        });
        if(fileNames==null || fileNames.length<=0) {
            return null;
        }
        else{
            return fileNames;
        }
    }

    private static void collectPhotoDirectories(String dirPath) {
        File dir = new File(dirPath);
        File[] files=listImages(dir);
        if(files!=null){
            photoDirectories.add(dir);
        }
        File[] dirs = dir.listFiles();
        if (dirs != null) {
            for (int i=0;i<dirs.length;i++) {
                if (dirs[i].isDirectory()) {
                    updatePhotoDirectory(dirs[i].getAbsolutePath());
                }
            }
        }
    }


    /**
     * Returns true only when the selected index has changed and is in range. currentPhotoIndex
     * then becomes 0, or -1 if the directory holds no images.
     */
    public static boolean syncSelectedDirectory(){
        int val=GL_Enviroment.settings.entries.get("photo_directory").getSelectedIndex();
        if(val!=lastDirectoryIndex && val>=0 && val<photoDirectories.size()) {

            lastDirectoryIndex =val;
            photoFiles = listImages(photoDirectories.get(lastDirectoryIndex));
            if (photoFiles == null || photoFiles.length <= 0) {
                currentPhotoIndex=-1;
            } else {
                PhotoListing.currentPhotoIndex=0;
            }
            return true;
        }
        else{
            return false;
        }
    }
}
