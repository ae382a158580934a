// Stand-in for Google Drive's DriveFile: a file of the local app folder (its data file on disk).
package com.google.android.gms.drive;

import java.io.File;

public final class DriveFile extends DriveResource {
    public static final int MODE_READ_ONLY = 268435456;

    DriveFile(File data) {
        super(data);
    }
}
