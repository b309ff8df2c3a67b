package net.zalvevex.WorldExplorer;

/**
 * The explorer whose viewer position AtmosphereShape sends as uCamPos (four floats).
 */
public class WorldExplorer {
    public static class Viewer {
        /**
         * Four floats, as AtmosphereShape sends all of them as uCamPos.
         */
        public float[] position = new float[4];
    }

    public Viewer viewer = new Viewer();
}
