package com.solvalor.common;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

/**
 * Reads files into text.
 */
public class StreamConverter {

    /**
     * The lines of file in charset, without their line ends.
     */
    public static List<String> readFileToLines(File file, Charset charset) throws IOException {
        return Files.readAllLines(file.toPath(), charset);
    }
}
