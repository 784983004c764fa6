// Plain stand-in for Google Analytics v3 (not the library): the log level is only stored; hits
// are always written to android.util.Log by Tracker.
package com.google.analytics.tracking.android;

public class Logger {
    public enum LogLevel {
        VERBOSE,
        INFO,
        WARNING,
        ERROR
    }

    private volatile LogLevel logLevel = LogLevel.WARNING;

    Logger() {
    }

    public void setLogLevel(LogLevel level) {
        logLevel = level;
    }
}
