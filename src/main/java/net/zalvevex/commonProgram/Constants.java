package net.zalvevex.commonProgram;

import android.opengl.GLES30;

/**
 * The GLES30 GL_ constants, for shapes that name them through this class.
 */
public class Constants extends GLES30 {
}
