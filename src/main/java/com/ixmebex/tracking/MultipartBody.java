/*
 * Holds the file parts of a multipart/form-data request together with a random boundary, and
 * streams the parts to an output stream. The boundary is fixed at construction and is also read by
 * HttpRequest for form fields and by MultipartInterceptor for the Content-Type header, so all of
 * them must use the same instance.
 */
package com.ixmebex.tracking;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Random;

public class MultipartBody {
    public static final char[] MULTIPART_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
            .toCharArray();

    public final String boundary;
    public List<FormPart> parts;

    public MultipartBody() {
        boundary = generateBoundary();
    }

    public void writeTo(OutputStream os) throws IOException {
        // With no parts nothing is written, not even the closing boundary.
        if (parts == null || parts.isEmpty()) return;

        for (FormPart part : parts) {
            // Each part must carry a non-null file, because its name is read here for the filename
            // field.
            String content = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.name + "\"; filename=\"" + part.filePart.file.getName() + "\"\r\n\r\n";
            // 写此part的头部与文件名
            os.write(content.getBytes("UTF-8"));
            os.flush();

            // 写文件内容
            if (part.filePart.file != null) {
                // Streams the file in 4 KB chunks so it is never loaded into memory whole.
                InputStream in = new FileInputStream(part.filePart.file);
                try {
                    byte[] buffer = new byte[4096];
                    int n = 0;
                    while (-1 != (n = in.read(buffer))) {
                        os.write(buffer, 0, n);
                    }
                    os.flush();
                } finally {
                    // 一定要关闭文件流
                    in.close();
                }
            }

            // 输出一个\r\n
            os.write("\r\n".getBytes("UTF-8"));
        }

        // The boundary followed by -- closes the body.
        os.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        os.flush();
    }

    public String generateBoundary() {
        final StringBuilder buffer = new StringBuilder();
        final Random rand = new Random();
        // The length is 30 to 40, since nextInt(11) gives 0 to 10 and then 30 is added; each
        // character is drawn from the 64-symbol set.
        final int count = rand.nextInt(11) + 30;
        for (int i = 0; i < count; i++) {
            buffer.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
        }
        return buffer.toString();
    }
}
