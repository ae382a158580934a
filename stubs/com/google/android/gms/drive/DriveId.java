// Stand-in for Google Drive's DriveId: names a file of the local app folder.
package com.google.android.gms.drive;

import java.io.File;

public final class DriveId {
    private final File data;

    DriveId(File data) {
        this.data = data;
    }

    public DriveFile asDriveFile() {
        return new DriveFile(data);
    }
}
