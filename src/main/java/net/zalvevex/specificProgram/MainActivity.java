/*
 * Sets up the shared statics, builds the settings and scene through createProgram, then puts a
 * GLSurfaceView under the settings panel. For AudioLab, it also wires up the favourite toggle and
 * asks for the microphone and picture permissions. The UI thread only queues touches into input
 * and edits settings. The GL thread's renderer callbacks make the GL_Wrapper, initialise the
 * program once on the first surface size, and call update every frame. Capture starts on resume,
 * restarts when the capture setting changes and stops on pause; settings are saved on pause, when
 * the panel closes and after each change.
 */
package net.zalvevex.specificProgram;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.zalvevex.audiolab.R;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.AudioLab_Settings;
import net.zalvevex.commonProgram.InputEvents;
import net.zalvevex.commonProgram.PhotoListing;
import net.zalvevex.commonProgram.Scene;
import net.zalvevex.commonProgram.Settings;
import net.zalvevex.commonProgram.Visualizer;
import net.zalvevex.commonProgram.Window;

/**
 * The program's start: sets the shared statics in the order the scene needs, shows the scene in a
 * GLSurfaceView with the settings panel over it, and starts the audio capture.
 */
public class MainActivity extends Activity implements GLSurfaceView.Renderer, AndroidSetting.Callback {

    /**
     * Only createProgram in this class sets these, so a program of its own leaves scene null, and
     * onCreate tests that to skip the favourite, cycle and permission set-up.
     */
    public AudioLab_Settings settings;
    public AudioLab_Scene scene;
    /**
     * What the renderer runs and the settings panel edits: AudioLab's scene and settings, or a
     * second program's (Flocking2DActivity).
     */
    public Scene program;
    public Settings programSettings;
    /**
     * Written from the UI thread by onTouch and handed to the program in init, which reads it on
     * the GL thread.
     */
    public InputEvents input = new InputEvents();
    public GLSurfaceView view;
    public Recorder_Capture capture;
    public GL_Wrapper gl;
    View panel;
    ToggleButton favourite;
    /**
     * Set after the first program.init, so a later surface change only updates the viewport and
     * does not build the scene again.
     */
    boolean sceneReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These statics come before createProgram, which reads storageDir to find the saved
        // settings file.
        GL_Enviroment.context = this;
        GL_Enviroment.assets = getAssets();
        FileAssetManager.assets = getAssets();
        GL_Enviroment.storageDir = getFilesDir();
        // Must run before the panel rows are built below, because they iterate
        // programSettings.settingOrder.
        createProgram();

        setContentView(R.layout.main);
        view = new GLSurfaceView(this);
        view.setEGLContextClientVersion(3);
        view.setPreserveEGLContextOnPause(true);
        view.setRenderer(this);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                input.onTouch(event);
                return true;
            }
        });
        ((FrameLayout) findViewById(R.id.root)).addView(view, 0);

        // The display spinner is bound on its own, at index 0, apart from the rows loop, which
        // makes a row for each key in settingOrder.
        new AndroidSetting().bindSpinner("display", 0, (Spinner) findViewById(R.id.display), this);
        LinearLayout rows = findViewById(R.id.panel_rows);
        for (String key : programSettings.settingOrder) {
            // getIdentifier returns 0 when there is no setting_<key> string resource, and the raw
            // key then becomes the row's title.
            int title = getResources().getIdentifier("setting_" + key, "string", getPackageName());
            new AndroidSetting().addSetting(rows, title != 0 ? getString(title) : key, key, 120, this);
        }
        panel = findViewById(R.id.panel);
        ((ToggleButton) findViewById(R.id.settings_button)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean open) {
                // Opening refreshes the sliders before they are shown, and closing saves what was
                // edited.
                if (open) AndroidSetting.refreshSliders();
                else saveSettings();
                panel.setVisibility(open ? View.VISIBLE : View.GONE);
            }
        });
        // A program of its own (Flocking2DActivity): no displays to favour or cycle, no audio.
        if (scene == null) return;
        favourite = findViewById(R.id.favourite);
        favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the active state of the display now chosen, then redraws the toggle from
                // that state and saves.
                Visualizer shown = Visualizer.byName.get((String) settings.settingsByName.get("display").value);
                shown.setActive(!shown.isActive());
                showFavourite();
                saveSettings();
            }
        });
        showFavourite();

        // Only missing permissions are requested; when the microphone is already granted, onResume
        // starts capture without any request.
        GL_Enviroment.startCycle();
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : new String[] { Manifest.permission.RECORD_AUDIO, storagePermission() })
            if (!hasPermission(permission)) missing.add(permission);
        if (!missing.isEmpty()) requestPermissions(missing.toArray(new String[0]), 1);
    }

    /** Creates the settings the panel edits and the scene the renderer runs: AudioLab's. */
    protected void createProgram() {
        settings = new AudioLab_Settings();
        try {
            // A failure anywhere in this block is logged, and set-up carries on with the lines
            // after it.
            Visualizer.load();
            settings.addDefaults();
            GL_Enviroment.settings = settings;
            AudioLab_Scene.settings = settings;
            // Cleared first because the static list outlives recreate(), which runs this method
            // again.
            PhotoListing.photoDirectories.clear();
            if (hasPermission(Manifest.permission.READ_MEDIA_IMAGES) || hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE))
                PhotoListing.updatePhotoDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
            File saved = new File(GL_Enviroment.storageDir, "settings");
            if (saved.exists()) settings.load(new FileInputStream(saved));
        } catch (Exception e) {
            GL_Enviroment.logError(e);
        }
        // Window.filter is a static copy of the window setting, and onSettingChanged refreshes it
        // when that row changes.
        Window.filter = (String) settings.settingsByName.get("window").value;
        program = scene = new AudioLab_Scene();
        programSettings = settings;
    }

    boolean hasPermission(String permission) {
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The permission that lets this device's apps read its pictures. */
    static String storagePermission() {
        // From API 33, reading images needs READ_MEDIA_IMAGES in place of READ_EXTERNAL_STORAGE.
        return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    /** A storage grant lists the photo folders by starting again, as their rows are built in onCreate. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // recreate() runs onCreate again and so createProgram, which now lists the pictures
        // folder; the new instance's onResume starts capture if the microphone is granted.
        if (Arrays.asList(permissions).contains(storagePermission()) && hasPermission(storagePermission())) recreate();
        else if (hasPermission(Manifest.permission.RECORD_AUDIO)) startCapture();
    }

    /**
     * Starts the source the capture setting names: the output mix for "audio", the microphone for
     * "mic", and for "auto" the output mix where it can be captured, else the microphone. Beat
     * detection is reset, as its arrays are sized for one sample rate.
     */
    public void startCapture() {
        if (capture != null) capture.stop();
        String mode = (String) settings.settingsByName.get("capture").value;
        // Cleared so the microphone branch below can tell a failed or skipped snoop from a running
        // one; with mode "audio" a failed snoop leaves nothing recording.
        capture = null;
        if (!mode.equals("mic")) {
            try {
                capture = new Recorder_Snoop(scene.recorder);
                capture.start();
            } catch (RuntimeException e) {
                // The snoop's RuntimeException is logged and dropped so that, outside "audio"
                // mode, the microphone takes over.
                GL_Enviroment.logError(e);
                capture = null;
            }
        }
        if (capture == null && !mode.equals("audio")) {
            capture = new Recorder_Mic(scene.recorder);
            capture.start();
        }
        settings.settingsByName.get("beat_detection_reset").setBoolean(true);
    }

    /** Shows the display that the cycle moved to: its name in the spinner, its state in the toggle. */
    void showDisplay() {
        ((Spinner) findViewById(R.id.display)).setSelection(settings.settingsByName.get("display").getSelectedIndex());
        showFavourite();
    }

    void showFavourite() {
        Visualizer shown = Visualizer.byName.get((String) settings.settingsByName.get("display").value);
        // shown is null when the display value names no loaded visualizer, and the toggle then
        // reads off.
        favourite.setChecked(shown != null && shown.isActive());
    }

    public void saveSettings() {
        try {
            settings.save();
        } catch (Exception e) {
            GL_Enviroment.logError(e);
        }
    }

    @Override
    public void onSettingChanged(AndroidSetting setting) {
        String key = (String) setting.spinner.getTag();
        if (key.equals("capture")) startCapture();
        if (key.equals("window")) Window.filter = (String) settings.settingsByName.get("window").value;
        if (key.equals("display")) showFavourite();
        // Every change is saved at once, after its key's side effect has run.
        saveSettings();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the render thread's frames; onResume starts the capture stopped here again.
        view.onPause();
        if (capture != null) capture.stop();
        saveSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        view.onResume();
        // With no grant, no capture starts here; onRequestPermissionsResult starts it once the
        // grant arrives.
        if (hasPermission(Manifest.permission.RECORD_AUDIO)) startCapture();
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // Made on the GL thread each time a surface and its context are created.
        gl = new GL_Wrapper();
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        gl.viewport(0, 0, width, height);
        // gl.viewport is set before the single init; the scene's own size fields are set just
        // after it, on every call.
        if (!sceneReady) program.init(gl, input, programSettings);
        sceneReady = true;
        // Scene.viewport is static and shared, with indices 2 and 3 holding width and height in
        // glViewport's x, y, width, height order.
        program.viewportWidth = Scene.viewport[2] = width;
        program.viewportHeight = Scene.viewport[3] = height;
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        program.update();
    }
}
