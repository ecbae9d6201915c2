// Stand-in for the device's GPU under Robolectric: shader compile and program link status report success,
// so that libGDX's shaders and SpriteBatch get made; counts (active uniforms, attributes) are 0;
// glGetString names a GL ES 2.0 with no extensions. Every other GLES20 call stays Robolectric's no-op.
package com.raldavik.mkenin.runner.host;

import android.opengl.GLES20;
import java.nio.IntBuffer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@Implements(GLES20.class)
public class CompilingGLES20Shadow extends ShadowGLES20 {

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        params.put(params.position(), pname == GLES20.GL_COMPILE_STATUS ? GLES20.GL_TRUE : 0);
    }

    @Implementation
    protected static String glGetString(int name) {
        // Vendor, renderer and shading-language queries all get this same text, where a real
        // driver gives a distinct string for each.
        return name == GLES20.GL_EXTENSIONS ? "" : "OpenGL ES 2.0";
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        params.put(params.position(), pname == GLES20.GL_LINK_STATUS ? GLES20.GL_TRUE : 0);
    }
}
