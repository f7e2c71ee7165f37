import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step: unpacks the classes of each .aar (its classes.jar and libs/*.jar) into a classes
 * folder, since Maven leaves .aar files off the classpath. Arguments: the folder, then the .aar
 * files as one path list.
 */
public class AarClasses {
    /**
     * args[1] is split on the platform path separator (':' or ';'). Empty pieces, such as one left
     * by a trailing separator, are skipped.
     */
    public static void main(String[] args) throws IOException {
        File out = new File(args[0]);
        for (String aar : args[1].split(File.pathSeparator)) {
            if (aar.isEmpty()) continue;
            try (ZipFile zip = new ZipFile(aar)) {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String name = entry.getName();
                    // Only the top-level classes.jar and jars under libs/ are unpacked. Resources
                    // and everything else in the .aar are ignored.
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        unpack(zip.getInputStream(entry), out);
                    }
                }
            }
        }
    }

    private static void unpack(InputStream jar, File out) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The nested jar is read whole into memory, then read again as a zip stream.
        jar.transferTo(bytes);
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Manifests and signature files are kept out of the classes folder. A file with
                // the same name from a later jar overwrites an earlier one.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                File target = new File(out, e.getName());
                target.getParentFile().mkdirs();
                Files.write(target.toPath(), in.readAllBytes());
            }
        }
    }
}
