// Stand-in for Google Drive's DriveResourceClient: a working app folder on local disk, answering with Tasks.
package com.google.android.gms.drive;

import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Each file of the folder is N.data (its contents) beside N.properties (title, mimeType), N
 * counting up from 1; new contents wait in the folder's pending/ directory until createFile.
 */
public final class DriveResourceClient {
    private final File dir;

    DriveResourceClient(File dir) {
        this.dir = dir;
    }

    public Task<DriveFolder> getAppFolder() {
        dir.mkdirs();
        // Every Task here is already complete when returned, unlike the Drive client, whose tasks
        // may complete later, once the service answers.
        return Tasks.forResult(new DriveFolder(dir));
    }

    public Task<DriveContents> createContents() {
        try {
            File pending = new File(dir, "pending");
            pending.mkdirs();
            File data = File.createTempFile("contents", ".tmp", pending);
            return Tasks.forResult(new DriveContents(data, new FileOutputStream(data), null));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<DriveFile> createFile(DriveFolder folder, MetadataChangeSet changeSet, DriveContents contents) {
        try {
            contents.out.close();
            int id = 0;
            for (File f : ids(folder.path)) {
                id = Math.max(id, idOf(f));
            }
            String base = String.valueOf(id + 1);
            File data = new File(folder.path, base + ".data");
            if (!contents.data.renameTo(data)) {
                throw new IOException("cannot store " + data);
            }
            Properties props = new Properties();
            props.setProperty("title", changeSet.title == null ? "" : changeSet.title);
            props.setProperty("mimeType", changeSet.mimeType == null ? "" : changeSet.mimeType);
            try (OutputStream out = new FileOutputStream(new File(folder.path, base + ".properties"))) {
                props.store(out, null);
            }
            return Tasks.forResult(new DriveFile(data));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<MetadataBuffer> queryChildren(DriveFolder folder, Query query) {
        try {
            List<Metadata> found = new ArrayList<>();
            for (File f : ids(folder.path)) {
                Properties props = new Properties();
                try (InputStream in = new FileInputStream(f)) {
                    props.load(in);
                }
                String title = props.getProperty("title");
                // Only title filters are checked here, whereas the Drive service also honours
                // filters on other searchable fields.
                if (query.matchesTitle(title)) {
                    File data = new File(folder.path, idOf(f) + ".data");
                    found.add(new Metadata(data));
                }
            }
            return Tasks.forResult(new MetadataBuffer(found));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /** Only MODE_READ_ONLY is known: the contents read the file. */
    public Task<DriveContents> openFile(DriveFile file, int mode) {
        try {
            // The mode is ignored and the contents can only be read, whereas Drive's
            // MODE_WRITE_ONLY and MODE_READ_WRITE give contents for writing.
            return Tasks.forResult(new DriveContents(file.path, null, new FileInputStream(file.path)));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> discardContents(DriveContents contents) {
        try {
            if (contents.out != null) {
                contents.out.close();
                contents.data.delete();
            }
            if (contents.in != null) {
                contents.in.close();
            }
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> delete(DriveResource resource) {
        File data = resource.path;
        if (!data.delete()) {
            return Tasks.forException(new FileNotFoundException(data.getPath()));
        }
        String name = data.getName();
        new File(data.getParentFile(), name.substring(0, name.lastIndexOf('.')) + ".properties").delete();
        return Tasks.forResult(null);
    }

    /** The .properties files of a folder, in creation order. */
    private static List<File> ids(File folder) {
        List<File> list = new ArrayList<>();
        File[] files = folder.listFiles((d, name) -> name.endsWith(".properties"));
        if (files != null) {
            for (File f : files) {
                list.add(f);
            }
        }
        list.sort((a, b) -> Integer.compare(idOf(a), idOf(b)));
        return list;
    }

    private static int idOf(File f) {
        String name = f.getName();
        return Integer.parseInt(name.substring(0, name.indexOf('.')));
    }
}
