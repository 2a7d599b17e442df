package eltalia.rfid.device1800.config;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends lines to the library's log file.
 */
class Logger {
    /**
     * Appends the text as one line to the file at path. Does nothing while no path is set; a file
     * that cannot be written is skipped.
     */
    static void WriteToLogFile(String path, String text) {
        if (path == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(path, true)) {
            writer.write(text + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
