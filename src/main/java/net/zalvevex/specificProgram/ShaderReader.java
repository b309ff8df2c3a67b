/*
 * Builds a GL program from an asset text file split into named sections by ##name## marker lines,
 * compiling the "vert" and "frag" sections. The three-argument constructor first looks for a
 * cached program binary at the same relative path under GL_Enviroment.storageDir. If that binary
 * fails to link, it recompiles from source. Otherwise it compiles and writes the binary through
 * loadOrSaveBinary. The binary file holds the length as an int, then the format as an int, then
 * the bytes, and the reader and writer must keep that order. release() tears down the shaders and
 * the program.
 */
package net.zalvevex.specificProgram;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class ShaderReader {
    /**
     * Maps a section name to its source text. A later section with the same name replaces an
     * earlier one.
     */
    public HashMap<String, String> sources = new HashMap<>();
    /**
     * Records each attached shader so that release() can detach and delete it.
     */
    public HashMap<String, Integer> shaderIds = new HashMap<>();
    public int program, programId; // programId is kept equal to program

    public ShaderReader(){

    }

    // Handle text shader source files
    public ShaderReader(String path) throws IOException {
        // Only fills sources. compile() must be called before program is usable.
        readSources(FileAssetManager.openAsset(path));
    }

    // Create program, loading a saved binary if allowed and present; otherwise compile from source and save the binary

    public ShaderReader(String path, GL_Wrapper gl, boolean saveBinary) throws IOException {
        if(saveBinary){
            int[] loadedLength = new int[1];
            int[] loadedFormat = new int[1];

            File binaryFile = new File(GL_Enviroment.storageDir, path);
            File binaryDir = new File(binaryFile.getParent());


            System.out.println(binaryFile.getAbsoluteFile());
            System.out.println(binaryFile.exists());
            System.out.println(binaryDir.getAbsoluteFile());
            System.out.println(binaryDir.exists());

            if(    binaryDir.exists()    && binaryFile.exists()){
                program = programId = gl.createProgram();

                DataInputStream dis = new DataInputStream(
                        new FileInputStream(
                                new File(GL_Enviroment.storageDir, path)));
                // The read order must match loadOrSaveBinary's writes: length, then format, then
                // the bytes.
                loadedLength[0] = dis.readInt();
                loadedFormat[0] = dis.readInt();
                byte[] b = new byte[loadedLength[0]];
                dis.read(b);
                ByteBuffer loadedBuffer = ByteBuffer.wrap(b);
                dis.close();

                gl.programBinary(program, loadedFormat[0], loadedBuffer, loadedLength[0]);
                System.out.println("Binary loaded shader " + path);

                // If the driver rejects the stored binary, the link status is false, so the
                // program is rebuilt from the asset source.
                if(!gl.isProgramCompiled(program)){
                    readSources(FileAssetManager.openAsset(path));
                    compileShaders(gl);
                    System.out.println("Make shader "  + path);
                }

                // Returning here skips the compile-and-save path below.
                return;
            }
        }
        readSources(FileAssetManager.openAsset(path));
        compileShaders(gl);
        // The flag is passed as true, so the binary is written even when the constructor was told
        // not to use a saved one.
        loadOrSaveBinary(gl, path, true);
    }

    /**
     * Sources are sectioned by name markers formatted ##name## on their own line
     */
    private void readSources(BufferedReader fr) throws IOException {
        // Example: the lines "##vert##", "a", "##frag##", "b" give vert = "a\n" and frag = "b\n".
        // Lines before the first marker are gathered but never stored.
        String s, sourceName = "", source = "";
        StringBuilder returnValue = new StringBuilder();
        while((s = fr.readLine()) != null){
            // find marks
            String t = s.trim();
            if (t.startsWith("##") && t.endsWith("##")){
                // save last section
                if(!sourceName.equals("")){sources.put(sourceName, source);}
                // new section
                sourceName = t.substring(2, t.length() - 2).trim();
                source = "";
            }else{
                // The untrimmed line is kept, so indentation survives in the source.
                source += s + "\n";
            }
        }
        // Stores the last section, which no following marker would otherwise save.
        if(!sourceName.equals("")){sources.put(sourceName, source);}
    }

    private void loadOrSaveBinary(GL_Wrapper gl, String storagePath, boolean saveBinary) throws IOException {
        int[] loadedLength = new int[1];
        int[] loadedFormat = new int[1];
        ByteBuffer buffer;

        File binaryFile = new File(GL_Enviroment.storageDir, storagePath);
        File binaryDir = new File(binaryFile.getParent());

        // With saveBinary true this branch always runs, and any existing file is overwritten.
        if(!binaryDir.exists() || !binaryFile.exists() || saveBinary   ){
            binaryDir.mkdirs();

            int bufSize[] = new int[1];
            // Asks GL for the binary size first, so the buffer can be allocated exactly.
            gl.getProgramiv(program, gl.GL_PROGRAM_BINARY_LENGTH, bufSize, 0);

            buffer = ByteBuffer.allocate( bufSize[0] );

            // Fills the buffer and returns the real length and the driver-specific format. Both
            // are needed to load the binary again.
            gl.getProgramBinary(program, bufSize[0], loadedLength, 0, loadedFormat, 0, buffer);

            DataOutputStream dos = new DataOutputStream(
                    new FileOutputStream(
                            new File(GL_Enviroment.storageDir, storagePath)));
            dos.writeInt(loadedLength[0]);
            dos.writeInt(loadedFormat[0]);
            dos.write(buffer.array());
            dos.close();
        }
    }

    public void loadSource(String path) throws IOException{
        // The key is the four characters just before the last five. For example, "x/a_vert.glsl"
        // gives "vert". Paths shorter than nine characters throw.
        String tName = path.substring(path.length() - 9, path.length()-5);
        String source = "";

        // Read shader source from file
        ShaderReader.class.getResource(path);
        BufferedReader fr = FileAssetManager.openAsset(path);

        String s;
        // The whole file becomes one source under that key, with no marker parsing.
        while ((s = fr.readLine()) != null) {source += s + "\n";}

        sources.put(tName, source);
    }

    public void compile(GL_Wrapper gl){ compileShaders(gl); }

    /**
     * Only the "vert" and "frag" keys are compiled and attached. Any other section names are
     * ignored.
     */
    public void compileShaders(GL_Wrapper gl){
        // Compile shaders
        program = programId = gl.createProgram();

        if(sources.containsKey("vert")){
            Integer vertexId = gl.compileShader(sources.get("vert"), gl.GL_VERTEX_SHADER);
            gl.attachShader(program, vertexId);
            gl.checkVertexShader(vertexId);
            shaderIds.put("vert", vertexId);
            System.out.println("vert ok");
        }if(sources.containsKey("frag")){
            Integer fragId = gl.compileShader(sources.get("frag"), gl.GL_FRAGMENT_SHADER);
            gl.attachShader(program, fragId);
            gl.checkVertexShader(fragId);
            shaderIds.put("frag", fragId);
        }

        System.out.println("shaders ok");
        // Linking comes after both attachments, so the program contains whichever of the two
        // shaders existed.
        gl.linkProgram(program);
        gl.isProgramCompiled(program);
    }

    // Detaches and deletes the shaders, then deletes the program

    public void release(GL_Wrapper gl){

        // Unbinding first lets deleteProgram free the program at once instead of deferring it
        // while it is still current.
        gl.useProgram(0);

        for(String key : shaderIds.keySet()){
            // Shaders are only freed once they are detached, so each one is detached before it is
            // deleted.
            gl.detachShader(program, shaderIds.get(key));
            gl.deleteShader(shaderIds.get(key));
        }

        gl.deleteProgram(program);
    }
}
