/*
 * Wraps the file whose bytes MultipartBody streams into a file part.
 */
package com.ixmebex.tracking;

import java.io.File;

public class FileBody {
    public final File file;

    public FileBody(File file) {
        this.file = file;
    }
}
