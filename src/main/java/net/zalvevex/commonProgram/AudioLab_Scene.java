/*
 * Drives each frame. init sets up the shared shapes, the main framebuffer and the spiral buffers,
 * and update draws to the default framebuffer. update clears the screen and optionally renders
 * spirals. It then either swaps in a new visualizer when the "display" setting changes or renders
 * the current one. Last it draws text overlays: BPM with a pulsing beat marker, the FPS line,
 * debug profile rows and values, and on desktop the selected setting. Visualizers are built by
 * reflection from a class name registered per display. If render throws, the visualizer is marked
 * uninitialised and later frames skip it.
 */
package net.zalvevex.commonProgram;

import java.util.ArrayList;
import java.util.Iterator;

import net.zalvevex.Visualizers.Spirals;
import net.zalvevex.graph.ColouredGraphShape;
import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;

public class AudioLab_Scene extends Scene {
    /**
     * Static and assigned in init; update reads it, so init must run before the first update.
     */
    public static Settings settings;
    public static int frameIndex=0 ;
    public FontShape4 fontShape = new FontShape4();
    public MainFbo mainFbo = new MainFbo();
    public LitSquareShape litSquare = new LitSquareShape();
    public SquareShape square = new SquareShape();
    public SquareTextureShape squareTexture = new SquareTextureShape();
    public ColouredGraphShape graphShape = new ColouredGraphShape();
    public BlendSquareTextureShape blendSquare = new BlendSquareTextureShape();
    public BlendSquareTextureShape2 blendSquare2 = new BlendSquareTextureShape2();
    public SpiralShape spiralShape = new SpiralShape();

    public net.zalvevex.Visualizers.Visualizer visualizer=null;
    public String currentDisplay = "";
    public Recorder recorder = new Recorder();
    public Spirals spirals = new Spirals();

    /**
     * Set when a visualizer loads, so the end of that same frame resets the profiler and drops the
     * load frame's timings.
     */
    public boolean visualizerJustLoaded = false;


    public AudioLab_Scene() {
    }
    private void drawDisplayStrings(){
        gl.disable(gl.BLEND);
        // Each logged name is drawn as one row. A name with no entry in displayStrings is taken
        // off the log.
        Iterator<String> iterator = displayLog.iterator();
        ArrayList<String> toRemove = new ArrayList<String>();

        float colOffset=0;
        while(iterator.hasNext()){
            String name = iterator.next();
            if(!displayStrings.containsKey(name)){ //ERROR catch
                toRemove.add(name);
                iterator.remove();
                continue;
            }
            DisplayString displayString = displayStrings.get(name);
            // A nonzero alpha marks a timed entry, measured in milliseconds. Once elapsedMillis
            // passes alpha+1000, the entry leaves both the log and the map, but it is still drawn
            // on this pass.
            if(displayString.alpha !=0){ //if a timed event...
                if(elapsedMillis > displayString.alpha+1000){
                    iterator.remove();
                    displayStrings.remove(name);
                    toRemove.add(displayString.fontName);
                }
                if(elapsedMillis>displayString.alpha){
                    float mix = displayString.alpha-(elapsedMillis-1000)/displayString.alpha;
                }
            }
            float[] m = GL_Matrix.identity();

            // The bounds field carries the text colour here, with white when it is null.
            fontShape.colour = displayString.bounds==null ? Colours.white :  displayString.bounds;
            float scale=0.7f;

            m = GL_Matrix.translate( m, -0.8f,0.8f,-0.2f);
            m = GL_Matrix.scale(m,scale,scale,1);
            fontShape.draw(gl, m,  displayString.fontName +" "+displayString.text, 0, -colOffset);
            // Each row moves down by 1/11 in the font's units.
            colOffset+=0.09090909f;
        }
    }
    private void drawProfileNames(){
        ArrayList<String> toRemove = new ArrayList<String>();

        float colOffset=0;
        // Draws activeSlots rows, one past the highest slot started, so every started slot is listed.
        for(int i = 0; i< Profile.activeSlots; i++){
            String name = Profile.describe(i).toUpperCase();

            float[] m = GL_Matrix.identity();

            fontShape.colour =  Colours.white;
            float scale=0.5f;

            float xoffset=-0.9f;
            float yoffset=0.7f;
            m = GL_Matrix.translate( m, xoffset,yoffset,0);
            m = GL_Matrix.scale(m,scale,scale,1);
            fontShape.draw(gl, m, name, 0, -colOffset);
            colOffset+=0.09090909f;
        }
    }

    @Override
    public void update(){
        frameIndex=0;
        // Profile slot 0 times the whole frame up to the stop near the end. Slot 1 is reused,
        // first for the visualizer draw and then for text.
        Profile.start(0,"Frame Total");
        super.update();

        float[] backgroundColour = Colours.black;
        try {
            gl.bindFramebuffer(gl.FRAMEBUFFER, 0);
            gl.checkError("glUseProgram");
            gl.checkError("glUseProgram");
            gl.setClearColorArray(backgroundColour);
            gl.checkError("glUseProgram");
            gl.clear(GL_Wrapper.COLOR_BUFFER_BIT | gl.DEPTH_BUFFER_BIT | gl.STENCIL_BUFFER_BIT);
            gl.checkError("glUseProgram");
              // Spirals draw straight to the screen when display is "spirals", before the
              // visualizer logic below.
              if(((String)settings.settingsByName.get("display").value).equals("spirals")){
                  spirals.render(gl, this);
              }
            String newDisplay = (String)settings.settingsByName.get("display").value;
            // On a change, the old visualizer is released only if its init finished. This branch
            // does not render, so drawing resumes on the next frame.
            if(!currentDisplay.equals(newDisplay)){
                if(visualizer!=null && visualizer.initialised) visualizer.release(gl);
                visualizer=null;
                try{
                    String textureSizeSetting = (String)GL_Enviroment.settings.settingsByName.get("texture_size").value;
                    int textureSize=512; //default
                    // Only "1024" and "2048" change the size; any other value keeps 512, and the
                    // visualizer gets a square size by size target.
                    if(textureSizeSetting.equals("1024")) textureSize=1024; if(textureSizeSetting.equals("2048")) textureSize=2048;
                    // The registered entry's description is a class name, created through its
                    // no-argument constructor. A failed lookup or construction ends in the catch.
                    visualizer = (net.zalvevex.Visualizers.Visualizer)Class.forName(Visualizer.byName.get(newDisplay).description).newInstance();
                    visualizer.init(gl, this, textureSize,textureSize); //load new scene
                    visualizerJustLoaded=true;
                    System.out.println(GL_Enviroment.lastSwitchTime+" "+System.currentTimeMillis()+" "+GL_Enviroment.startTime);
                    System.out.println("### LOADED "+newDisplay +" ###");
                } catch ( Exception e){
                    System.out.println("Requested "+newDisplay);
                    GL_Enviroment.logError(e);
                }  finally {
                    // This runs even on failure, so a failing display is not retried every frame,
                    // and visualizer stays null until the setting changes.
                    currentDisplay = newDisplay;
                }
            }else{
                if(visualizer!=null && visualizer.initialised){
                    Profile.start(1,"Visualizer draw");
                    try {
                        visualizer.render(gl, this);

                    } catch(Exception e){
                        // Clearing initialised stops the render from being retried each frame, so
                        // the error is logged only once.
                        visualizer.initialised=false;
                        GL_Enviroment.logError(e);
                    }
                    Profile.stop(1,"Visualizer draw");
                }
            }
            inputEvents.processEvents();
            gl.disable(gl.DEPTH_TEST);

            gl.disable(GL_Wrapper.GL_BLEND);
            if(((String)GL_Enviroment.settings.settingsByName.get("show_bpm").value).equals("yes")){
            BeatDetection.Candidate candidate = recorder.beatDetector.currentCandidate;
            if(candidate!=null) {
                String displayText = String.format("BPM %d", Math.round(candidate.bpm));

                float[] mat = GL_Matrix.identity();
                mat = GL_Matrix.translate(mat, 0.7f, 0.9f, -0.2f);
                mat = GL_Matrix.scale(mat, 0.6f, 0.6f, 0f);
                fontShape.colour = Colours.white;
                fontShape.draw(gl, mat,displayText, FontShape4.HAlign.LEFT);

                if(candidate.active){
                    // (sin(phase)+1)/2 maps the phase to 0..1; for example, phase π/2 gives 1 and
                    // 3π/2 gives 0. That weight mixes a transparent red with opaque red for a
                    // small pulsing square beside the BPM text.
                    float alpha =recorder.beatDetector.currentCandidate !=null? (float) ((Math.sin(recorder.beatDetector.currentCandidate.phase)+1)/2):0;
                    float[]copyRed = Colours.copyOf(Colours.red);
                    float[]copyRed2 = Colours.copyOf(Colours.red);
                    copyRed2[3]=0;
                    copyRed = Colours.blendWithAlpha(copyRed2,copyRed, alpha);
                    mat = GL_Matrix.identity();
                    mat = GL_Matrix.translate(mat, 0.65f,0.925f, 0);
                    float margin=0.02f;
                    mat = GL_Matrix.scale(mat, margin,margin, 1);
                    square.draw(gl,copyRed,mat,0);
                }
            }
            }

               Profile.start(1,"Text");
                DisplayString displayString = displayStrings.get("FPS");
                // The FPS entry is created with alpha 5000. After elapsedMillis passes 6000,
                // drawDisplayStrings drops it after drawing it, and this block recreates it on the
                // next frame, so the line keeps showing.
                if (displayString==null) {
                    displayString=new DisplayString();
                    displayString.bounds = Colours.white;
                    displayString.fontName = "FPS";
                    displayString.text =fpsText;
                    displayString.size=elapsedMillis;
                    displayString.alpha=5000;
                    displayStrings.put("FPS",displayString);
                    displayLog.add("FPS");
                } else{
                    displayString.text=fpsText;
                }
                if(((String)GL_Enviroment.settings.settingsByName.get("show_fps").value).equals("yes"))drawDisplayStrings();
            // In debug mode, profile rows are drawn on the left. A column at x=0.8 shows seconds
            // since the beat detector's resetTime, the oscillator average and the mean loudness.
            if(settings.settingsByName.get("debug").value.equals("yes")){

                drawProfileNames();
                // elapsedMillis is converted to seconds before resetTime is subtracted; for
                // example, 12500 ms with resetTime 10 gives "2.50".
                String elapsedText = String.format("%.02f",(elapsedMillis/1000f)-recorder.beatDetector.resetTime);
                float[] mat1 = GL_Matrix.identity();
                mat1 = GL_Matrix.translate(mat1, 0.8f, 0.7f, -0.2f);
                mat1 = GL_Matrix.scale(mat1, 0.6f, 0.6f, 0f);
                fontShape.colour = Colours.white;
                fontShape.draw(gl, mat1, elapsedText, FontShape4.HAlign.LEFT);


                String osAverageText = String.format("%.02f",recorder.beatDetector.oscillatorAverage);

                float[] mat2 = GL_Matrix.identity();
                mat2 = GL_Matrix.translate(mat2, 0.8f, 0.6f, -0.2f);
                mat2 = GL_Matrix.scale(mat2, 0.6f, 0.6f, 0f);
                fontShape.colour = Colours.white;
                fontShape.draw(gl, mat2, osAverageText, FontShape4.HAlign.LEFT);


                String meanVolText = String.format("%.02f",recorder.meanLoudness);

                float[] mean = GL_Matrix.identity();
                mean = GL_Matrix.translate(mean, 0.8f, 0.4f, -0.2f);
                mean = GL_Matrix.scale(mean, 0.6f, 0.6f, 0f);
                fontShape.colour = Colours.white;
                fontShape.draw(gl, mean, meanVolText, FontShape4.HAlign.LEFT);
            }

            // Shows the selected setting as "name value", or "name NULL" when its value is unset.
            if(GL_Enviroment.platform == "Desktop" && GL_Enviroment.enabled){
                gl.disable(gl.BLEND);
                Settings.Setting setting = settings.currentSetting();
                String res2 ="";
                if(setting.value==null) res2= setting.name+ " NULL";
                else res2 =  setting.name+" "+(setting.value.toString());
                float[] mat1 = GL_Matrix.identity();
                mat1 = GL_Matrix.translate(mat1, 0f, 0.8f, -0.2f);
                mat1 = GL_Matrix.scale(mat1, 0.6f, 0.6f, 0f);
                fontShape.colour = Colours.white;
                fontShape.draw(gl, mat1, res2, FontShape4.HAlign.LEFT);


               float[] mat2 = GL_Matrix.identity();
                mat2 = GL_Matrix.translate(mat2, -0.8f, 0.6f, -0.2f);

            }
            Profile.stop(1,"Text");
            Profile.stop(0,"Frame Total");
            // The reset happens after slot 0 stops, so the load frame's timing is discarded.
            if(visualizerJustLoaded){
                Profile.reset();
                visualizerJustLoaded = false;
            }
            // Quitting is logged through the error log before the process exits.
            if(inputEvents.quit) {
                GL_Enviroment.logError(new Exception("inputEvents.quit!"));
                System.exit(0);
            }

        } catch(Exception e){
            // Any exception abandons the rest of the frame after printing, so the Profile stops
            // after that point are skipped.
            e.printStackTrace();
        }
    }
    @Override
    public void init(GL_Wrapper gl,InputEvents inputEvents,Settings settings){
        super.init(gl,inputEvents, settings);
        // Writes the static field that update reads.
        this.settings = settings;
        // Depth testing is turned on here, and update turns it off before the overlays every
        // frame.
        gl.enable(gl.DEPTH_TEST);

        // The first failing shape init is logged and every init after it is skipped, yet init goes
        // on and still prints INIT OK.
        try {
            fontShape.init(gl);
            litSquare.init(gl);
            squareTexture.init(gl);
            square.init(gl);
            graphShape.init(gl, Recorder.defaultBufferSize);
            blendSquare.init(gl);
            blendSquare2.init(gl);
            spiralShape.init(gl);
            mainFbo.init(gl);
            spirals.createBuffers(gl);
            gl.checkError("init 6");
        } catch(Exception e){
            GL_Enviroment.logError(e);
        }
        // Leaves the default framebuffer bound after the framebuffer and spiral buffers are set
        // up.
        gl.bindFramebuffer(gl.FRAMEBUFFER, 0);
        gl.checkError("TestSphereScene - init");
        System.out.println("INIT OK");

    }

}
