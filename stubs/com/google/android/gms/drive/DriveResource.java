// Stand-in for Google Drive's DriveResource: a file or folder of the local app folder.
package com.google.android.gms.drive;

import java.io.File;

public abstract class DriveResource {
    final File path;

    DriveResource(File path) {
        this.path = path;
    }
}
