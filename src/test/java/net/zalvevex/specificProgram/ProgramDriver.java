package net.zalvevex.specificProgram;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.audiofx.Visualizer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Spinner;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import net.zalvevex.audiolab.R;
import net.zalvevex.commonProgram.AudioLab_Scene;

/**
 * Plays the device's part around MainActivity under Robolectric: the user who granted the
 * permissions, the GL thread (surface created, size given, frames drawn), the microphone and the
 * output mix (both fed from one signal: the microphone a block per frame, the output mix, as a
 * device's Visualizer does, the latest 1024 samples every 50 ms of audio) and the touch screen.
 */
public class ProgramDriver {
    public static final int RATE = 44100, BLOCK = 1024, CAPTURE_STEP = RATE / 20;
    public ActivityController<? extends MainActivity> controller;
    /** The activity started: MainActivity, or a second program's (Flocking2DActivity). */
    public Class<? extends MainActivity> program = MainActivity.class;
    public MainActivity activity;
    short[] signal;
    int micPosition, mixPosition, mixCaptured;
    static ProgramDriver last;
    long lastFrame;
    final Semaphore micBlocks = new Semaphore(0), micReads = new Semaphore(0);

    public ProgramDriver(short[] signal) {
        this.signal = signal;
    }

    /** Builds, starts and resumes MainActivity, then gives it a surface of width x height. */
    public MainActivity start(int width, int height) {
        // A run that ended without stop() (a failed test) still holds the audio task's executor.
        if (last != null && last.activity != null && last.activity.capture != null) last.activity.capture.stop();
        if (last != null) last.micBlocks.release(1000);
        last = this;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int length, boolean blocking) {
                micReads.release();
                try {
                    if (!micBlocks.tryAcquire(10, TimeUnit.SECONDS)) return 0;
                } catch (InterruptedException e) {
                    return 0;
                }
                ByteBuffer bytes = ByteBuffer.wrap(buffer, offset, length).order(ByteOrder.nativeOrder());
                for (int i = 0; i < length / 2; i++) bytes.putShort(next(micPosition++));
                return length;
            }
        });
        // A new process: no cycle handler from an earlier run in this JVM.
        ReflectionHelpers.setStaticField(GL_Enviroment.class, "handler", null);
        controller = Robolectric.buildActivity(program).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        activity.onSurfaceCreated(null, null);
        activity.onSurfaceChanged(null, width, height);
        return activity;
    }

    /** start, with the display cycle off and the microphone as the capture, as a screen's test wants. */
    public MainActivity startOnMic(int width, int height) {
        start(width, height);
        AudioLab_Scene.settings.settingsByName.get("cycle").setFromString("none");
        AudioLab_Scene.settings.settingsByName.get("capture").setFromString("mic");
        activity.startCapture();
        return activity;
    }

    short next(int position) {
        return position >= 0 && position < signal.length ? signal[position] : 0;
    }

    /**
     * One frame: a block of audio to whichever capture runs, the UI thread's work, one draw. Frames
     * keep the pace of the audio (a block is 23 ms), as the program's clocks are the wall clock.
     */
    public void frame() throws InterruptedException {
        long wait = lastFrame + BLOCK * 1000L / RATE - System.currentTimeMillis();
        if (wait > 0) Thread.sleep(wait);
        lastFrame = System.currentTimeMillis();
        if (activity.capture instanceof Recorder_Mic) {
            micReads.drainPermits();
            micBlocks.release();
            micReads.tryAcquire(10, TimeUnit.SECONDS);
        } else if (activity.capture instanceof Recorder_Snoop) {
            Visualizer mix = ReflectionHelpers.getField(activity.capture, "visualizer");
            ShadowVisualizer shadow = shadowOf(mix);
            shadow.setSource(new ShadowVisualizer.VisualizerSource() {
                @Override
                public int getSamplingRate() {
                    return RATE * 1000;
                }

                @Override
                public int getWaveForm(byte[] waveform) {
                    for (int i = 0; i < waveform.length; i++) waveform[i] = (byte) ((next(mixCaptured - waveform.length + i) >> 8) + 128);
                    return Visualizer.SUCCESS;
                }
            });
            mixPosition += BLOCK;
            while (mixPosition - mixCaptured >= CAPTURE_STEP) {
                mixCaptured += CAPTURE_STEP;
                shadow.triggerDataCapture();
            }
        }
        ShadowLooper.idleMainLooper();
        activity.onDrawFrame(null);
    }

    public void frames(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) frame();
    }

    /**
     * Chooses each display in turn and tells, per display, whether its test saw the state the audio
     * drives in some frame of the given number.
     */
    public Map<String, Boolean> observe(Map<String, Predicate<net.zalvevex.Visualizers.Visualizer>> driven, int frames) throws InterruptedException {
        Map<String, Boolean> seen = new LinkedHashMap<>();
        for (Map.Entry<String, Predicate<net.zalvevex.Visualizers.Visualizer>> d : driven.entrySet()) {
            choose(d.getKey());
            frame();
            net.zalvevex.Visualizers.Visualizer screen = activity.scene.visualizer;
            boolean shown = false;
            for (int i = 0; i < frames; i++) {
                frame();
                shown |= d.getValue().test(screen);
            }
            seen.put(d.getKey(), shown);
        }
        stop();
        return seen;
    }

    /** Chooses a display the way a user does, through the display spinner. */
    public void choose(String display) {
        Spinner spinner = activity.findViewById(R.id.display);
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).equals(display)) spinner.setSelection(i);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** A finger put down at (x1,y1), moved to (x2,y2) in the given steps, and lifted. */
    public void drag(float x1, float y1, float x2, float y2, int steps) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        frame();
        for (int i = 1; i <= steps; i++) {
            touch(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps, 0));
            frame();
        }
        touch(MotionEvent.obtain(down, down + steps * 16 + 16, MotionEvent.ACTION_UP, x2, y2, 0));
        frame();
    }

    void touch(MotionEvent event) {
        activity.view.dispatchTouchEvent(event);
    }

    public void stop() {
        micBlocks.release(1000);
        controller.pause().stop().destroy();
    }

    /** A sine of the given frequency. */
    public static short[] tone(float hz, float seconds) {
        short[] s = new short[(int) (seconds * RATE)];
        for (int i = 0; i < s.length; i++) s[i] = (short) (12000 * Math.sin(2 * Math.PI * hz * i / RATE));
        return s;
    }

    /** A 440 Hz tone with 120 BPM clicks over it. */
    public static short[] toneAndClicks(float seconds) {
        short[] s = tone(440, seconds), clicks = clicks(120, seconds);
        for (int i = 0; i < s.length; i++) s[i] = (short) Math.max(-32768, Math.min(32767, s[i] + clicks[i]));
        return s;
    }

    /** Short decaying noise bursts at the given tempo. */
    public static short[] clicks(float bpm, float seconds) {
        short[] s = new short[(int) (seconds * RATE)];
        int period = (int) (60 * RATE / bpm);
        java.util.Random random = new java.util.Random(1);
        for (int i = 0; i < s.length; i++) {
            int t = i % period;
            if (t < 2000) s[i] = (short) (random.nextGaussian() * 9000 * (1 - t / 2000f));
        }
        return s;
    }

    /** The samples of a 16-bit PCM WAV file, channels mixed down to one. */
    public static short[] readWav(String path) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            byte[] header = new byte[12];
            in.readFully(header);
            int channels = 1;
            while (true) {
                byte[] id = new byte[4];
                in.readFully(id);
                int size = Integer.reverseBytes(in.readInt());
                byte[] chunk = new byte[size + (size & 1)];
                in.readFully(chunk);
                ByteBuffer b = ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN);
                String name = new String(id, "US-ASCII");
                if (name.equals("fmt ")) {
                    channels = b.getShort(2);
                    if (b.getShort(14) != 16) throw new IOException("only 16-bit PCM WAV files are read");
                } else if (name.equals("data")) {
                    short[] s = new short[size / 2 / channels];
                    for (int i = 0; i < s.length; i++) {
                        int sum = 0;
                        for (int c = 0; c < channels; c++) sum += b.getShort();
                        s[i] = (short) (sum / channels);
                    }
                    return s;
                }
            }
        }
    }
}
