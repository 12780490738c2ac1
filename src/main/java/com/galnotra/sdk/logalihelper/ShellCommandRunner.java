/*
 * Runs a process and reads only the first line of its output. The process is destroyed in finally,
 * so it is stopped even when reading throws, and a failure to start it reaches the caller.
 */
package com.galnotra.sdk.logalihelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ShellCommandRunner {
    /** Runs a command and returns its first line of output, trimmed ("" when it prints none). */
    public static String runCommand(String command) throws Exception {
        Process process = Runtime.getRuntime().exec(command);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } finally {
            process.destroy();
        }
    }
}
