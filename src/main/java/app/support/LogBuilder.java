package app.support;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import app.push2.ErrorModel;
import app.push2.LogLevel;

/**
 * Log controller
 */
public class LogBuilder {
    /**
     * Variable with the label to the log
     */
    private String tag;
    /**
     * Variable with the buffer to store the trace
     */
    private String buffer = "";
    /**
     * Variable to set the level of the trace
     */
    private int level = 1;

    /**
     * Constructor
     *
     * @param tag Label of calling class
     */
    public LogBuilder(String tag) {
        this(tag, null);
    }

    /**
     * Constructor
     *
     * @param tag Label of calling class
     */
    public LogBuilder(String tag, Context context) {
        // A stored level from 1 to 4 is adopted; anything else keeps 1. With a context, 2 or 3 is
        // raised to 3, so a stored 2 drops info text and keeps warnings and errors.
        this.tag = tag;
        int levelLog = 1;
        LogLevel logLevel = Preferences.getLogLevel(context);
        if (logLevel != null) {
            levelLog = logLevel.getLevel();
        }
        // Tags are cut to 23 characters, the tag length limit older Android versions enforce.
        if (this.tag.length() > 23) {
            this.tag = this.tag.substring(0, 23);
        }
        if (levelLog >= 1 && levelLog <= 4)
            level = levelLog;
        if (context != null && levelLog >= 2 && levelLog < 4)
            level = 3;
    }

    /**
     * Get the level type
     *
     * @param level Level of log
     * @return Enumerator with the level
     */
    public static LogLevel toLogLevel(int level) {
        // Any value other than 2, 3 or 4, including the unset 0, maps to DEBUG.
        LogLevel logLevel = LogLevel.DEBUG;
        if (level == 2) {
            logLevel = LogLevel.INFO;
        } else if (level == 3) {
            logLevel = LogLevel.WARNING;
        } else if (level == 4) {
            logLevel = LogLevel.ERROR;
        }
        return logLevel;
    }

    /**
     * Appends some text as debug level
     *
     * @param message Text to be shown in log
     * @return Instance in order to appended more traces
     */
    public final LogBuilder appendDebug(String message) {
        LogBuilder builder = this;
        // Text is kept only when the configured level allows it. Because the level never exceeds
        // 4, error and record text is always kept.
        if (level <= 1) {
            buffer += message;
            Process.myTid();
        }
        return builder;
    }

    /**
     * Appends some text as error level
     *
     * @param message Text to be shown in log
     * @return Instance in order to appended more traces
     */
    public final LogBuilder appendError(String message) {
        LogBuilder builder = this;
        if (level <= 4) {
            buffer += message;
            Process.myTid();
        }
        return builder;
    }

    /**
     * Appends an error for API
     *
     * @param error Error to be shown
     * @return Instance in order to appended more traces
     */
    public final LogBuilder appendRecord(ErrorModel error) {
        LogBuilder builder = this;
        if (level <= 4) {
            // Formats the error as its name, its numeric code, then the message.
            buffer += error.getErrorCode() + " " + error.getErrorCode().getCode()+ ": " + error.getErrorMessage();
            Process.myTid();
        }
        return builder;
    }

    /**
     * Appends some text as info level
     *
     * @param message Text to be shown in log
     * @return Instance in order to appended more traces
     */
    public final LogBuilder appendInfo(String message) {
        LogBuilder builder = this;
        if (level <= 2) {
            buffer += message;
            Process.myTid();
        }
        return builder;
    }


    /**
     * Appends some text as warning level
     *
     * @param message Text to be shown in log
     * @return Instance in order to appended more traces
     */
    public final LogBuilder appendWarning(String message) {
        LogBuilder builder = this;
        if (level <= 3) {
            buffer += message;
            Process.myTid();
        }
        return builder;
    }

    /**
     * Show on console the trace
     */
    public final void flush() {
        // Everything appended since the last flush goes out as one Log.d entry with no separators
        // between messages. The buffer is always reset afterwards.
        if (buffer.length() > 0) {
            Log.d(tag, buffer);
        }
        buffer = "";
    }
}
