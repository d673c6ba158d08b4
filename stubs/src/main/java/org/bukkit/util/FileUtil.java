/* Plain stand-in for the Bukkit API (a host that can't be had here): copies a file. */
package org.bukkit.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtil {

    /** Copies in to out, replacing out; false when it fails. */
    public static boolean copy(File in, File out) {
        try {
            Files.copy(in.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
