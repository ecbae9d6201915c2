// Stand-in for the device's EGL context (android-all's calls native EGL): test class path only.
// getEGL() answers with an EGL10 whose calls succeed: one config, every attribute 8.
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = new EGL10() {
        private final EGLDisplay display = new EGLDisplay() {
        };
        private final EGLSurface surface = new EGLSurface() {
        };
        private EGLContext current = EGL10.EGL_NO_CONTEXT;

        public boolean eglChooseConfig(EGLDisplay d, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
            // The attribute list is never read, and numConfig is 1 even when no array is passed,
            // where EGL reports the number of matching configs.
            if (configs != null && configSize > 0) configs[0] = new EGLConfig() {
            };
            if (numConfig != null) numConfig[0] = 1;
            return true;
        }

        public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object nativePixmap) {
            return true;
        }

        public EGLContext eglCreateContext(EGLDisplay d, EGLConfig config, EGLContext shareContext, int[] attribList) {
            return new EGLContext() {
                public GL getGL() {
                    return null;
                }
            };
        }

        public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig config, int[] attribList) {
            return surface;
        }

        public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig config, Object nativePixmap, int[] attribList) {
            return surface;
        }

        public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig config, Object nativeWindow, int[] attribList) {
            return surface;
        }

        public boolean eglDestroyContext(EGLDisplay d, EGLContext context) {
            return true;
        }

        public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) {
            return true;
        }

        public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value) {
            value[0] = 8;
            return true;
        }

        public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] configs, int configSize, int[] numConfig) {
            return eglChooseConfig(d, null, configs, configSize, numConfig);
        }

        public EGLContext eglGetCurrentContext() {
            return current;
        }

        public EGLDisplay eglGetCurrentDisplay() {
            return display;
        }

        // Returns the one surface even before any eglMakeCurrent, where EGL gives EGL_NO_SURFACE
        // when none is current.
        public EGLSurface eglGetCurrentSurface(int readdraw) {
            return surface;
        }

        public EGLDisplay eglGetDisplay(Object nativeDisplay) {
            return display;
        }

        public int eglGetError() {
            return 0x3000; // EGL_SUCCESS
        }

        public boolean eglInitialize(EGLDisplay d, int[] majorMinor) {
            if (majorMinor != null && majorMinor.length >= 2) {
                majorMinor[0] = 1;
                majorMinor[1] = 4;
            }
            return true;
        }

        public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext context) {
            current = context;
            return true;
        }

        public boolean eglQueryContext(EGLDisplay d, EGLContext context, int attribute, int[] value) {
            value[0] = 0;
            return true;
        }

        // Empty for every name, where EGL gives vendor, version and extension strings.
        public String eglQueryString(EGLDisplay d, int name) {
            return "";
        }

        public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int attribute, int[] value) {
            // Width, height and every other surface attribute read 0 here, unlike a real surface.
            value[0] = 0;
            return true;
        }

        public boolean eglReleaseThread() {
            return true;
        }

        public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) {
            return true;
        }

        public boolean eglTerminate(EGLDisplay d) {
            return true;
        }

        public boolean eglWaitGL() {
            return true;
        }

        public boolean eglWaitNative(int engine, Object bindTarget) {
            return true;
        }
    };

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
