// Stand-in for Google Drive's DriveFolder: the local app folder (a directory on disk).
package com.google.android.gms.drive;

import java.io.File;

public final class DriveFolder extends DriveResource {
    DriveFolder(File dir) {
        super(dir);
    }
}
