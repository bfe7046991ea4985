package com.drarerex.ralsalio_phone.utils;

import android.content.Context;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Writes logs through log4j into per-day, per-level files
 */
public class Logger4Board {

    private static final Logger4Board instance = new Logger4Board();

    /**
     * The configurator used with the Log4j
     */
    private final LogConfigurator configurator;

    /**
     * Keeps the logger
     */
    private Logger logger;

    /**
     * The absolute path where the log will be stored
     */
    private String logDir;

    /**
     * Today's date, formatted as yyyy-MM-dd
     */
    private String today;

    /**
     * The date is first taken here and taken again on each write, so a process running past
     * midnight writes into the folder of the current day.
     */
    private Logger4Board() {
        configurator = new LogConfigurator();
        Date today = new Date();
        this.today = new SimpleDateFormat("yyyy-MM-dd").format(today);
        // Set the root level of the Logger to DEBUG, but this
        // will only be used if it's not set in any descendant.
        configurator.setRootLevel(Level.DEBUG);
        // Each line gets the date, the level padded to 5 characters, the last two parts of the
        // logger name, the line number and the message.
        configurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
        configurator.setLogCatPattern("%m%n");
        // Define the maximum size in bytes for a log's file size
        configurator.setMaxFileSize(1024 * 1024 * 5);
        // Set the max amount of backup files used when rolling the log
        configurator.setMaxBackupSize(2);
        // The immediate flush means that his appender instructs the writer to
        // write out each append request immediately to the underlying writer.
        configurator.setImmediateFlush(true);
        // Always log to logCat
        configurator.setUseLogCatAppender(true);
        // Always log to a file
        configurator.setUseFileAppender(true);
        // Reset any existing configuration
        configurator.setResetConfiguration(true);
        // Disable log4j internal debugging
        configurator.setInternalDebugging(false);
    }

    /**
     * Singleton
     */
    public static Logger4Board getInstance() {
        return instance;
    }

    /**
     * Writes a debug log.
     *
     * @param message, message to wirte
     */

    public void writeDebugLog(String message) {
        // initLogDir must run first, or logDir is null in this path. The path is
        // <cache>/VpanelLog/yyyy-MM-dd/Debug.txt.
        today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        configurator.setFileName(logDir + File.separator + "VpanelLog" + File.separator + today + File.separator + "Debug.txt");
        // Configuration is reset on every call, so only the file named last receives output. Every
        // write reconfigures log4j.
        configurator.configure();
        logger = Logger.getLogger(LogConfigurator.class);
        logger.debug(message);
    }

    /**
     * Writes a error log.
     *
     * @param message, message to wirte
     */
    public void writeErrorLog(String message) {
        // Error and info messages go to Debug.txt first, then to their own file. Warn messages go
        // only to Warn.txt.
        writeDebugLog(message);
        configurator.setFileName(logDir + File.separator + "VpanelLog" + File.separator + today + File.separator + "Error.txt");
        configurator.configure();
        logger = Logger.getLogger(LogConfigurator.class);
        logger.error(message);

    }

    /**
     * Writes a info log.
     *
     * @param message, message to wirte
     */
    public void writeInfoLog(String message) {
        writeDebugLog(message);
        configurator.setFileName(logDir + File.separator + "VpanelLog" + File.separator + today + File.separator + "Info.txt");
        configurator.configure();
        logger = Logger.getLogger(LogConfigurator.class);
        logger.info(message);
    }

    public void writeTaggedInfoLog(String tag, String message) {
        writeInfoLog("[" + tag + "] " + message);
    }

    /**
     * Writes a warn log.
     *
     * @param message, message to wirte
     */
    public void writeWarnLog(String message) {
        today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        configurator.setFileName(logDir + File.separator + "VpanelLog" + File.separator + today + File.separator + "Warn.txt");
        configurator.configure();
        logger = Logger.getLogger(LogConfigurator.class);
        logger.warn(message);
    }


    public void initLogDir(Context context) {
        // The cache path depends on storage permissions at the time of this call. It is not
        // re-read later.
        logDir = StorageUtil.getCachePath(context);
    }
}
