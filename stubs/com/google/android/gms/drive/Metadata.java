// Stand-in for Google Drive's Metadata: one query match in the local app folder.
package com.google.android.gms.drive;

import java.io.File;

public final class Metadata {
    private final File data;

    Metadata(File data) {
        this.data = data;
    }

    public DriveId getDriveId() {
        return new DriveId(data);
    }
}
