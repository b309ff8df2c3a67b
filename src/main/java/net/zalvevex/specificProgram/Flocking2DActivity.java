package net.zalvevex.specificProgram;

import android.os.Bundle;
import android.view.View;

import net.zalvevex.Flocking.Flocking2D_Scene;
import net.zalvevex.Flocking.Flocking2D_Settings;
import net.zalvevex.audiolab.R;

/**
 * The Flocking2D program's start: MainActivity's view, renderer, touch and settings panel, running
 * Flocking2D_Scene with Flocking2D_Settings instead of the AudioLab scene. It has no audio and no
 * displays to choose, and keeps no saved settings. It runs in a process of its own (the manifest's
 * android:process), so the statics it sets (GL_Enviroment.settings, Scene.input, the panel's rows)
 * never meet an AudioLab activity's.
 */
public class Flocking2DActivity extends MainActivity {

    @Override
    protected void createProgram() {
        // Replaces MainActivity's version, leaving settings and scene null; MainActivity's
        // onCreate checks that to stop before the favourite and capture setup.
        programSettings = new Flocking2D_Settings();
        programSettings.addDefaults();
        // Set before the scene is constructed, in the same order MainActivity uses.
        GL_Enviroment.settings = programSettings;
        program = new Flocking2D_Scene();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After super.onCreate, because the layout exists only once that has run.
        findViewById(R.id.favourite).setVisibility(View.GONE);
    }

    @Override
    public void startCapture() {
    }

    @Override
    void showFavourite() {
    }

    @Override
    public void saveSettings() {
    }
}
