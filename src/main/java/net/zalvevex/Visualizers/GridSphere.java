/*
 * Fills a 32×32×32 RGBA 3D texture one layer at a time with audio-driven squares, then draws a
 * full-screen pass that samples that volume. init builds a window-sized framebuffer, a zero-filled
 * 3D texture and the quad shader, and render relies on all of them. Each frame, render derives a
 * layer index from a camera that moves along z with elapsed time, and clears that layer when the
 * index changes. It then attaches the layer as the framebuffer target and draws one square per
 * active band into it. Finally it returns to the screen and hands the volume, current layer and
 * beat level to fbo's quad draw, with slice, lastSlice and frame carrying state between frames.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.GL_Vector;
import net.zalvevex.commonProgram.MyMath;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class GridSphere extends Visualizer {
  public ShaderReader shaderReader;
  public int width;
  public int height;
  private int mvpLocation;
  private int timeLocation;
  private int texture3DLocation;
  private int currentFrameLocation;
  private int phaseLocation;
  public String shaderPath = "/common/shaders/gridsphere.glsl";
  Visualizer_Fbo fbo = new Visualizer_Fbo();
  /**
   * Two counterclockwise triangles covering the whole clip-space square from -1 to 1, three floats
   * per vertex.
   */
  private float[] quadVertices = { // in counterclockwise order:
      -1, -1, 0, // bottom left
      1, -1, 0, // bottom right
      -1, 1, 0, // top left
      -1, 1, 0, // top left
      1, -1, 0, // bottom right
      1, 1, 0 // top right
  };
  private ArrayBuffer vertexBuffer = new ArrayBuffer();
  public int[] frameBuffers = new int[1];
  public int[] textures = new int[1];
  public int[] texture3Ds = new int[1];
  Random random = new Random();
  /**
   * Layer of the 3D texture drawn into this frame; lastSlice holds the previous one so a layer is
   * cleared only when the index moves.
   */
  public int slice = 0;
  public int lastSlice = 0;
  /**
   * Counts 0 to size-1 and wraps each frame; render passes slice + frame/32 to the shader.
   */
  public int frame = 0;
  /**
   * Edge length of the cubic 3D texture, and also the viewport size while drawing into a layer.
   */
  public int size = 32;
  public boolean enabled = false;
  float colourPhase = 0;
  RecorderAnalysis analysis = new RecorderAnalysis();

  /**
   * Camera path where x and y stay at 0.1 and 0 and z is time/144, so time -144 gives the point
   * (0.1, 0, -1).
   */
  private float[] positionAt(float time) {
    float tt = time / 144;
    float x = 0.1f;
    float y = 0;
    float z = tt;
    // the wobble terms are evaluated but not applied to the position
    Math.sin(11.0 * tt);
    Math.cos(tt * 14.0);
    return new float[] { x, y, z };
  }

  @Override
  public void release(GL_Wrapper gl) {
    super.release(gl);
    shaderReader.release(gl);
    vertexBuffer.delete(gl);
    gl.deleteFramebuffers(1, frameBuffers, 0);
    gl.deleteTextures(1, textures, 0);
    gl.deleteTextures(1, texture3Ds, 0);
    fbo.release(gl);
  }

  @Override
  public void render(GL_Wrapper gl, AudioLab_Scene scene) {
    super.render(gl, scene);
    Recorder recorder = scene.recorder;
    analysis.update(scene.elapsedMillis / 1000f, scene.recorder);
    // The parameter falls by 16 per second, so the camera moves towards negative z; the second
    // sample, 0.25 further on, gives the travel direction.
    float[] cameraPosition0 = positionAt(((-16f * scene.elapsedMillis) / 1000f));
    float[] cameraPosition1 = positionAt(((-16f * scene.elapsedMillis) / 1000f) + 0.25f);
    float[] cameraDirection = {
        cameraPosition1[0] - cameraPosition0[0], cameraPosition1[1] - cameraPosition0[1], cameraPosition1[2] - cameraPosition0[2] };
    // The two samples differ only in z, by 0.25/144, so the normalized step points along +z and
    // the scaled offset adds 0.2 to z; at 9 s, z0 is -1 and the camera sits at z -0.8.
    GL_Vector.normalize(cameraDirection);
    GL_Vector.scale(cameraDirection, cameraDirection, 0.2f);
    float[] cameraPosition = { cameraPosition0[0] + cameraDirection[0], cameraPosition0[1] + cameraDirection[1],
        cameraPosition0[2] + cameraDirection[2] };
    // Each unit of z spans 32 layers: z -0.8 gives (int) -25.6 = -25, which is shifted by 2.2,
    // passed with size through MyMath.floatModulo and rounded.
    this.slice = (int) (cameraPosition[2] * 32);
    this.slice = MyMath.floatModulo(this.slice - 2.2f, this.size);
    this.slice = Math.round(this.slice);
    // When the layer index moves, the new layer is overwritten with zero RGBA before squares are
    // drawn into it, so whatever it held from its last use is gone.
    if (this.slice != this.lastSlice) {
      int size = this.size;
      ByteBuffer pixels = ByteBuffer.allocate(size * size * 4);
      for (int y = 0; y < size; y++) {
        for (int x = 0; x < size; x++) {
          // colourPhase advances once per texel and wraps below 255, so one 32×32 clear moves it
          // 1024 steps.
          colourPhase += 1;
          colourPhase = colourPhase % 255;
          pixels.put((byte) 0);
          pixels.put((byte) 0);
          pixels.put((byte) 0);
          pixels.put((byte) 0);
        }
      }
      ((Buffer) pixels).position(0);
      gl.bindTexture(GL_Wrapper.TEXTURE_3D, this.texture3Ds[0]);
      gl.texSubImage3D(GL_Wrapper.TEXTURE_3D, 0, 0, 0, this.slice, size, size, 1, GL_Wrapper.RGBA, GL_Wrapper.UNSIGNED_BYTE, pixels);
    }
    this.lastSlice = this.slice;
    this.frame = (this.frame + 1) % this.size;
    gl.checkGlError("RoundedSquareShape.init");
    gl.checkGlError("RoundedSquareShape.draw");
    gl.bindFramebuffer(GL_Wrapper.FRAMEBUFFER, this.frameBuffers[0]);
    gl.checkGlError("RoundedSquareShape.draw");
    // Attaches the current layer of the 3D texture as the colour target in place of the 2D texture
    // set in init, so the squares below land in that layer.
    gl.framebufferTextureLayer(GL_Wrapper.FRAMEBUFFER, GL_Wrapper.COLOR_ATTACHMENT0, GL_Wrapper.TEXTURE_3D, this.texture3Ds[0], 0, this.slice);
    gl.checkGlError("RoundedSquareShape.draw");
    gl.checkFramebufferStatus();
    // Restricts drawing to the 32×32 layer; the screen viewport is restored before the on-screen
    // pass.
    gl.viewport(0, 0, this.size, this.size);
    int bandCount = 12;
    // One square per analysis band with a positive level, placed at a random x and y in [-1, 1)
    // and sized level * 0.07 (level 2 gives 0.14). Each is coloured by its band's note colour,
    // with alpha set to the level.
    for (int band = 0; band < bandCount; band++) {
      float level = analysis.bandCounts[band];
      if (level > 0) {
        float size = level * 0.07f;
        float[] modelMatrix = GL_Matrix.identity();
        float x = random.nextFloat() * 2 - 1;
        float y = random.nextFloat() * 2 - 1;
        float z = 0;
        modelMatrix = GL_Matrix.translate(modelMatrix, x, y, z);
        modelMatrix = GL_Matrix.scale(modelMatrix, size, size, 1);
        float[] colour = Colours.copyOf(Candidate.noteColour(band));
        colour[3] = level;
        scene.square.draw(gl, colour, modelMatrix, 0);
      }
    }
    gl.useProgram(shaderReader.program);
    vertexBuffer.setPointer(gl, 0);
    float beat = 0;
    // beat stays 0 when the detector has no current beat.
    if (recorder.beatDetector.beat != null) {
      beat = recorder.beatDetector.beat.level;
    }
    gl.uniform1f(timeLocation, scene.elapsedMillis / 1000f);
    gl.uniformMatrix4fv(mvpLocation, 1, false, GL_Matrix.identity(), 0);
    gl.enable(GL_Wrapper.DEPTH_TEST_CAP);
    gl.disable(GL_Wrapper.DEPTH_TEST_CAP);
    gl.disable(GL_Wrapper.BLEND_CAP);
    vertexBuffer.disable(gl);
    gl.checkGlError("RoundedSquareShape.draw");
    // Back to the default framebuffer at full viewport size for the on-screen pass.
    gl.bindFramebuffer(GL_Wrapper.FRAMEBUFFER, 0);
    gl.viewport(0, 0, scene.viewportWidth, scene.viewportHeight);
    fbo.render(gl, scene);
    // The volume goes on texture unit 1 and uTexture3D is pointed at unit 1 to match; these
    // uniforms are set after fbo.render and before drawQuad.
    gl.activeTexture(GL_Wrapper.TEXTURE1);
    gl.bindTexture(GL_Wrapper.TEXTURE_3D, texture3Ds[0]);
    gl.uniform1i(texture3DLocation, 1);
    // Layer index plus a fraction from frame: slice 10 with frame 16 gives 10.5.
    gl.uniform1f(currentFrameLocation, this.slice + frame / 32f);
    gl.uniform1f(phaseLocation, beat);
    fbo.drawQuad(gl, scene);
  }

  /**
   * Sets up every GL object that render and release use, so it has to run before either.
   */
  @Override
  public void init(GL_Wrapper gl, AudioLab_Scene scene, int windowWidth, int windowHeight) throws IOException,
      ClassNotFoundException, IllegalAccessException, InstantiationException {
    super.init(gl, scene, windowWidth, windowHeight);
    fbo.shaderPath = "/common/shaders/gridsphere.glsl";
    fbo.initFbo(gl, windowWidth, windowHeight);
    shaderReader = new ShaderReader(shaderPath);
    shaderReader.compileShaders(gl);
    // Direct buffer in native byte order at 4 bytes per float for GL to read; the position is
    // reset so the upload starts at the first vertex.
    ByteBuffer bb = ByteBuffer.allocateDirect(quadVertices.length * 4);
    bb.order(ByteOrder.nativeOrder());
    FloatBuffer vertices = bb.asFloatBuffer();
    vertices.put(quadVertices);
    ((Buffer) vertices).position(0);
    int aPositionLocation = gl.getAttribLocation(shaderReader.program, "aPosition");
    vertexBuffer.initAt(gl, vertices, aPositionLocation, 3, 0);
    mvpLocation = gl.getUniformLocation(shaderReader.program, "uMVP");
    timeLocation = gl.getUniformLocation(shaderReader.program, "iTime");
    this.width = windowWidth;
    this.height = windowHeight;
    // Framebuffer whose first colour attachment is a window-sized RGBA 2D texture, allocated with
    // null data.
    gl.genFramebuffers(1, frameBuffers, 0);
    gl.bindFramebuffer(GL_Wrapper.FRAMEBUFFER, frameBuffers[0]);
    gl.genTextures(1, textures, 0);
    gl.bindTexture(GL_Wrapper.TEXTURE_2D, textures[0]);
    gl.texParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_MAG_FILTER, GL_Wrapper.LINEAR);
    gl.texParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_MIN_FILTER, GL_Wrapper.LINEAR);
    gl.texParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_S, GL_Wrapper.CLAMP_TO_EDGE);
    gl.texParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_T, GL_Wrapper.CLAMP_TO_EDGE);
    gl.texImage2D(
        GL_Wrapper.TEXTURE_2D, 0, GL_Wrapper.RGBA, windowWidth, windowHeight, 0, GL_Wrapper.RGBA, GL_Wrapper.UNSIGNED_BYTE, null);
    gl.framebufferTexture2D(GL_Wrapper.FRAMEBUFFER, GL_Wrapper.COLOR_ATTACHMENT0, GL_Wrapper.TEXTURE_2D, textures[0], 0);
    gl.checkGlError("Acculation_FBO.init");
    gl.checkFramebufferStatus();
    // 3D texture with linear filtering and repeat wrap on all three axes, so sampling past an edge
    // wraps around the volume.
    gl.genTextures(1, texture3Ds, 0);
    gl.bindTexture(GL_Wrapper.TEXTURE_3D, texture3Ds[0]);
    gl.texParameteri(GL_Wrapper.TEXTURE_3D, GL_Wrapper.TEXTURE_MAG_FILTER, GL_Wrapper.LINEAR);
    gl.texParameteri(GL_Wrapper.TEXTURE_3D, GL_Wrapper.TEXTURE_MIN_FILTER, GL_Wrapper.LINEAR);
    gl.texParameteri(GL_Wrapper.TEXTURE_3D, GL_Wrapper.TEXTURE_WRAP_S, GL_Wrapper.REPEAT);
    gl.texParameteri(GL_Wrapper.TEXTURE_3D, GL_Wrapper.TEXTURE_WRAP_T, GL_Wrapper.REPEAT);
    gl.texParameteri(GL_Wrapper.TEXTURE_3D, GL_Wrapper.TEXTURE_WRAP_R, GL_Wrapper.REPEAT);
    int internalFormat = 32856; // GL_RGBA8
    // zoom is the level count passed to texStorage3D: one level, giving size³ texels and no
    // mipmaps.
    int zoom = 1;
    gl.texStorage3D(GL_Wrapper.TEXTURE_3D, zoom, internalFormat, size, size, size);
    gl.checkGlError("RoundedSquareShape.init");
    // Clears each of the size layers to zero RGBA, uploading one 32×32 layer at a time.
    for (int z = 0; z < size; z++) {
      ByteBuffer pixels = ByteBuffer.allocate(size * size * 4);
      for (int y = 0; y < size; y++) {
        for (int x = 0; x < size; x++) {
          pixels.put((byte) 0);
          pixels.put((byte) 0);
          pixels.put((byte) 0);
          pixels.put((byte) 0);
        }
      }
      ((Buffer) pixels).position(0);
      gl.texSubImage3D(GL_Wrapper.TEXTURE_3D, 0, 0, 0, z, size, size, 1, GL_Wrapper.RGBA, GL_Wrapper.UNSIGNED_BYTE, pixels);
      gl.checkGlError("RoundedSquareShape.init");
    }
    gl.useProgram(fbo.shader.program);
    // Uniform locations are read from shaderReader's program, which is compiled from the same
    // shader path given to fbo.
    texture3DLocation = gl.getUniformLocation(shaderReader.program, "uTexture3D");
    currentFrameLocation = gl.getUniformLocation(shaderReader.program, "uCurrentFrame");
    phaseLocation = gl.getUniformLocation(shaderReader.program, "uPhase");
    analysis.resetHistory();
    gl.checkGlError("RoundedSquareShape.init");
    initialised = true;
  }
}
