package pl.aprilapps.easyphotopicker;

import java.io.File;

/**
 * Stand-in for EasyImage's MediaFile (pl.aprilapps.easyphotopicker): one picked image, as the file
 * in the app's cache it was copied into.
 */
public final class MediaFile {
    private final File file;

    public MediaFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
