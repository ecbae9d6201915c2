/*
 * Wraps another file handle and sends reads, length and existence checks straight to it. The
 * superclass is built from the same file and type, so the methods not overridden here work on the
 * same path.
 */
package fallback;

import com.badlogic.gdx.files.FileHandle;

import java.io.InputStream;

/**
 * The handle that a failed load retries with. The assets are shipped as they are, so it reads the
 * file it wraps unchanged.
 */
public class FallbackFileHandle extends FileHandle {

    private final FileHandle source;

    public FallbackFileHandle(FileHandle source) {
        super(source.file(), source.type());
        this.source = source;
    }

    @Override
    public InputStream read() {
        return source.read();
    }

    @Override
    public long length() {
        return source.length();
    }

    @Override
    public boolean exists() {
        return source.exists();
    }
}
