package com.bririvo.util;

import com.bririvo.AppConfig;

import java.io.File;

import org.nutz.lang.Files;

/**
 * Whole-file text in the app's private files.
 */
public class AppFile {

    /** The text of the file, "" when there is no such file. */
    public static String read(String fileName) {
        File file = AppConfig.getStaticContext().getFileStreamPath(fileName);
        // A missing file reads as "", the same as an empty one.
        return file.exists() ? Files.read(file) : "";
    }

    public static void save(String fileName, String text) {
        // Replaces the whole text of the file.
        Files.write(AppConfig.getStaticContext().getFileStreamPath(fileName), text);
    }
}
