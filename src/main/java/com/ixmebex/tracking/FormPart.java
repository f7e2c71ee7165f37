/*
 * Pairs a form field name with the file sent under it in a multipart body.
 */
package com.ixmebex.tracking;

public class FormPart {
    public final String name;
    public final FileBody filePart;

    public FormPart(String name, FileBody filePart) {
        this.name = name;
        this.filePart = filePart;
    }
}
