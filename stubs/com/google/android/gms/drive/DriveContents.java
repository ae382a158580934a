// Stand-in for Google Drive's DriveContents: new contents write to a pending file, opened ones read a file.
package com.google.android.gms.drive;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public final class DriveContents {
    final File data;
    final OutputStream out;
    final InputStream in;

    DriveContents(File data, OutputStream out, InputStream in) {
        this.data = data;
        this.out = out;
        this.in = in;
    }

    /** Null for contents opened to read. */
    public OutputStream getOutputStream() {
        return out;
    }

    /** Null for new contents. */
    public InputStream getInputStream() {
        return in;
    }
}
