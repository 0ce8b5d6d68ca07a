/*
 * Writes each listed file into a new zip archive as one flat entry, streaming it through a 2 KB
 * buffer. The zip stream is closed in the finally block, which ends the archive and closes the
 * output file.
 */
package com.pridevan.lpmandroid.format;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {
    // Compress several files into a .zip archive.
    public static void zipFiles(String[] files, String zipFile) throws IOException {
        final int BUFFER = 2048;

        BufferedInputStream origin;
        FileOutputStream dest = new FileOutputStream(zipFile);
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
        byte data[] = new byte[BUFFER];
        try {

        for (int i = 0; i < files.length; i++) {
            FileInputStream fi = new FileInputStream(files[i]);
            origin = new BufferedInputStream(fi, BUFFER);
            try {

            // Only the part after the last "/" names the entry, so "/data/a/save.db" becomes
            // "save.db". Two inputs with the same name make putNextEntry throw ZipException.
            ZipEntry entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1));
            out.putNextEntry(entry);
            int count;
            while ((count = origin.read(data, 0, BUFFER)) != -1) {
                out.write(data, 0, count);
            }
            } finally {
            // Each input is closed even when copying it fails.
            origin.close();
            }
        }
        } finally {
        out.close();
        }
    }
}
