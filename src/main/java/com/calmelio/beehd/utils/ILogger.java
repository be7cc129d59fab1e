package com.calmelio.beehd.utils;

/**
 * An interface to be implemented by the logging factory.
 */
public interface ILogger {
    /**
     * The function that is supposed to write the inputted string
     * using the pre-chosen way. It can be an output stream, a file
     * or even a debug logger.
     * @param line A string line to be saved to the log.
     */
    void logLine(String line);
}
