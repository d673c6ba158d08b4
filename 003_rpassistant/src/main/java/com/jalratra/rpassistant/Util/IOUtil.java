/*
 * Static helpers for writing JSON files, copying and adding zip data, and hashing files with
 * SHA-1. The zip helpers rethrow IO failures as RuntimeException, while the hash helper returns an
 * empty array instead.
 */
package com.jalratra.rpassistant.Util;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class IOUtil {

    /**
     * Writes the object as JSON into the file; IO failures are rethrown unchecked.
     */
    public static void writeJSONFile(Gson gson, File output, Object object) {
        String jsonized = gson.toJson(object);
        try (FileWriter fw = new FileWriter(output)) {
            fw.write(jsonized);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies what remains of input's current entry into whatever entry output has open; the caller
     * must open and close entries around this call.
     */
    public static void copyZipFileContents(ZipInputStream input, ZipOutputStream output) {
        try {
            byte[] buffer = new byte[1024];
            for (int bytesRead; (bytesRead = input.read(buffer)) != -1; ) {
                output.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds inputFile as one entry whose name, zipDirectory, is its full path inside the archive,
     * then closes the entry so the next one can start.
     */
    public static void writeAsZipFile(ZipOutputStream outputStream, File inputFile, String zipDirectory) {
        try {
            outputStream.putNextEntry(new ZipEntry(zipDirectory));
            try (FileInputStream fileInputStream = new FileInputStream(inputFile)) {
                int length;
                byte[] buff = new byte[1024];
                while ((length = fileInputStream.read(buff)) > 0) {
                    outputStream.write(buff, 0, length);
                }
            }
            outputStream.closeEntry();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] getSHA1HashFrom(File file) {
        try(FileInputStream in = new FileInputStream(file)) {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            InputStream is = new BufferedInputStream(in);
            try (is) {
                byte[] buffer = new byte[1024];
                for (int read = 0; (read = is.read(buffer)) != -1; ) {
                    messageDigest.update(buffer, 0, read);
                }
            }
            return messageDigest.digest();
        } catch (Exception e){
            // Any failure, including a missing file, yields a zero-length array, so callers should
            // check the length before comparing hashes.
            return new byte[0];
        }
    }

}
