/*
 * Routes logging through one java.util.logging Logger that init creates lazily on first use. init
 * reads a Level key from CodeMeter.logging.properties, looking on the classpath and then in the
 * working directory, defaults to OFF, and attaches a single console handler with a one-line
 * formatter. The byte-array helpers build one string and pass it to log, which goes through init.
 */
package com.solvalor.CodeMeter.util;

import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StaticLogger {
    private static Logger logger;
    /**
     * Checked only by the deprecated log(Class, Level, String) and by log(Throwable); log(Level,
     * String) ignores it and relies on the configured level.
     */
    private static final boolean enableLogging = false;  //aktivates or deaktivates logging
    /**
     * Used when no Level property is found, which keeps output off unless a properties file sets
     * one.
     */
    private static final Level defaultLevel = Level.OFF;

    public static void log(String message) {
        log(Level.INFO, message);
    }

    @Deprecated
    public static void log(Class c, Level level, String message) {
        if (!enableLogging) return;
        if (!init()) return;
    }

    @Deprecated
    public static void log(Class c, String message) {
        log(c, Level.INFO, message);
    }

    public static void log(Throwable e) {
        if (!enableLogging) return;
        if (!init()) return;
    }

    public static void logArray(String name, byte[] array) {
        String output = name + ":";
        for (int i = 0; i < array.length; i++) {
            output += " " + array[i];
        }
        log(output);
    }

    public static void logHexArray(Level level, String name, byte[] array) {
        String output = name + ":";

        int maxOutputLength = array.length;
        // Longer arrays are cut to their first 128 bytes.
        if (array.length > 128) maxOutputLength = 128;
        for (int i = 0; i < maxOutputLength; i++) {
            int hexValue = array[i];
            // Maps a negative byte to 128 to 255, e.g. -1 to ff, the same as value & 0xFF.
            if (hexValue < 0)
                hexValue = ((hexValue & 0x7F) | 0x80);
            output += " " + ((hexValue < 16) ? "0" : "") + Integer.toHexString(hexValue);
        }
        log(level, output);
    }

    /**
     * Splits into chunks of maxLineLength, e.g. 20 bytes at 8 give 8, 8 and 4; later lines use a
     * blank prefix as wide as the name so values align. maxLineLength must be positive, since 0
     * never advances the offset.
     */
    public static void logHexArray(String name, byte[] array, int maxLineLength) {
        String linePrefix = "";
        for (int i = 0; i < name.length(); i++) linePrefix += " ";
        for (int offset = 0; offset < array.length; offset += maxLineLength) {
            byte[] partialArray = new byte[maxLineLength];
            if (array.length - offset < maxLineLength) partialArray = new byte[array.length - offset];
            System.arraycopy(array, offset, partialArray, 0, partialArray.length);
            if (offset == 0)
                logHexArray(name, partialArray);
            else
                logHexArray(linePrefix, partialArray);
        }
    }

    public static String toHexArray(byte[] array) {
        String output = "";
        for (int i = 0; i < array.length; i++) {
            int hexValue = array[i];
            if (hexValue < 0)
                hexValue = ((hexValue & 0x7F) | 0x80);
            output += " " + ((hexValue < 16) ? "0" : "") + Integer.toHexString(hexValue);
        }
        return output;
    }

    public static void logHexArray(String name, byte[] array) {
        String output = name + ":";
        // A null array logs as empty rather than throwing.
        if (array == null)
            output += " empty";
        else {
            for (int i = 0; i < array.length; i++) {
                int hexValue = array[i];
                if (hexValue < 0)
                    hexValue = ((hexValue & 0x7F) | 0x80);
                output += " " + ((hexValue < 16) ? "0" : "") + Integer.toHexString(hexValue);
            }
        }
        log(output);
    }

    private static Properties loadProperties() {
        Properties properties = new Properties();

        // The classpath copy wins; any read error there is swallowed and the file in the working
        // directory is tried next.
        try (InputStream is = StaticLogger.class.getClassLoader().getResourceAsStream("CodeMeter.logging.properties")) {
            if (is != null) {
                properties.load(is);
                return properties;    // return the properties from classpath
            }
        } catch (Exception e) {
        }

        // If no file in classpath was found, try to load the log file from current directory
        File propFile = new File("CodeMeter.logging.properties");
        try {
            if (propFile.exists())
                try (FileReader reader = new FileReader(propFile)) {
                    properties.load(reader);
                }
        } catch (Exception e1) {
        }
        return properties;
    }

    private static synchronized boolean init() {
        if (null == logger) {
            Level level = defaultLevel;

            Properties properties = loadProperties();
            if (properties.containsKey("Level"))
                level = Level.parse((String)properties.get("Level"));

            logger = Logger.getLogger("com.solvalor.CodeMeter");
            logger.setLevel(level);
            // Keeps records from also reaching parent handlers; the handler level is set as well
            // because a handler filters on its own level.
            logger.setUseParentHandlers(false);
            ConsoleHandler ch = new ConsoleHandler();
            ch.setFormatter(new LogFormatterSingleLine());
            ch.setLevel(level);
            logger.addHandler(ch);
            return true;
        }
        return true;
    }

    public static void log(Level level, String message) {
        if (false == init()) return;
        logger.log(level, message);
    }

}
