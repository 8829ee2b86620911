/*
 * Declares static native logging entry points, and the static initializer configures them from a
 * properties file the first time the class is used. Because class initialization runs before any
 * static method executes, the first LogI, DumpTx or similar call already sees the configured
 * settings. Values missing from the file keep the defaults set in the initializer.
 */
package com.bixolon.commonlib.log;

import android.os.Environment;

import com.bixolon.commonlib.common.BXLHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class LogService {

    public static native void InitDebugLog(boolean debugLogEnable, boolean fileLogEnable, int logLevel, int dumpTxSize, int dumpRxSize, int maxFileSize, int deleteDay, String logPath, String logFileName);

    public static native void InitDebugLog(boolean debugLogEnable, boolean fileLogEnable, int logLevel, int dumpTxSize, int dumpRxSize, String logPath, String logFileName);

    public static native void InitDebugLog(boolean debugLogEnable, boolean fileLogEnable, int logLevel, String logPath);

    public static native void InitDebugLog(boolean debugLogEnable, boolean fileLogEnable, int logLevel);

     public static native void LogI(int logLevel, String tag, String log);

     public static native void LogE(int logLevel, String tag, String log);

     public static native void LogW(int logLevel, String tag, String log);

     public static native void LogD(int logLevel, String tag, String log);

     public static native void LogV(int logLevel, String tag, String log);

    public static native void DumpTx(String tag, byte[] data, int len);

    public static native void DumpRx(String tag, byte[] data, int len);

    public static native void SetBinaryLogEnable(boolean enable);

    static {
        // Any IOException, including a missing file, skips all configuration and falls through to
        // the catch.
        try
            {
                // Read in java.util.Properties key=value form from the external storage root.
                String FilePath = Environment.getExternalStorageDirectory() + "/BxlLog.ini";
                Properties ini = new Properties();
                ini.load(new FileInputStream(FilePath));
                boolean debugLogEnable = false;
                boolean fileLogEnable = false;
                boolean binaryLogEnable = false;
                int logLevel = 0;
                int dumpTxSize = 0;
                int dumpRxSize = 0;
                int maxFileSize = 0;
                int deleteDay = 0;
                // Default folder, used unless LOG_PATH is present and non-empty.
                String logPath = "/sdcard/bixolon";
                String logFileName = "";
                String temp;

                if ((temp = ini.getProperty("DEBUG_LOG_ENABLE")) != null)
                {
                    // Only the exact strings TRUE and true enable a flag, so True or 1 leaves it
                    // false.
                    debugLogEnable = temp.equals("TRUE") || temp.equals("true");
                }

                if ((temp = ini.getProperty("FILE_LOG_ENABLE")) != null)
                {
                    fileLogEnable = temp.equals("TRUE") || temp.equals("true");
                }

                if ((temp = ini.getProperty("BIN_LOG_ENABLE")) != null)
                {
                    binaryLogEnable = temp.equals("TRUE") || temp.equals("true");
                }

                if ((temp = ini.getProperty("LOG_LEVEL")) != null)
                {
                    // Numeric settings go through BXLHelper.ToInt; the defaults of 0 stay when a
                    // key is absent.
                    logLevel = BXLHelper.ToInt(temp);
                }

                if ((temp = ini.getProperty("DUMP_TX")) != null)
                {
                    dumpTxSize = BXLHelper.ToInt(temp);
                }

                if ((temp = ini.getProperty("DUMP_RX")) != null)
                {
                    dumpRxSize = BXLHelper.ToInt(temp);
                }

                if ((temp = ini.getProperty("LOG_FILE_SIZE")) != null)
                {
                    maxFileSize = BXLHelper.ToInt(temp);
                }

                if ((temp = ini.getProperty("DELETE_DAY")) != null)
                {
                    deleteDay = BXLHelper.ToInt(temp);
                }

                // An empty value counts as absent, so LOG_PATH= keeps the default path.
                if ((temp = ini.getProperty("LOG_PATH")) != null && !temp.isEmpty())
                {
                    logPath = temp;
                }

                if ((temp = ini.getProperty("LOG_FILE_NAME")) != null && !temp.isEmpty())
                {
                    logFileName = temp;
                }

                // Without a file name the three-argument overload is used, which takes only the
                // two flags and the level.
                if (logFileName.isEmpty())
                {
                    InitDebugLog(debugLogEnable, fileLogEnable, logLevel);
                }
                else
                {
                    // Full overload: for example LOG_FILE_NAME=app.log with DELETE_DAY=7 passes 7
                    // as deleteDay.
                    InitDebugLog(debugLogEnable, fileLogEnable, logLevel,
                            dumpTxSize, dumpRxSize, maxFileSize, deleteDay,
                            logPath, logFileName);
                }

                // Applied only after the ini was read, so a failed load leaves binary logging
                // unchanged.
                SetBinaryLogEnable(binaryLogEnable);
            }
            catch (IOException e)
            {
                // Logged at level 1 through the native logger.
                LogE(1, "LogService", "INI load fail : " + e);
            }
    }

}
