package com.solvavo.android;

import android.util.Log;

/**
 * Process-wide services of the runtime: the logger and the UI-test automation recorder.
 */
public class KonyApplication
{
    /**
     * Both are created once with the class and shared by the whole process.
     */
    private static final KonyLogger logger = new KonyLogger();
    private static final KonyAutomationVM automationVM = new KonyAutomationVM();

    /**
     * Writes to android.util.Log; level 0 is debug, 1 info, 2 warning and 3 error.
     */
    public static class KonyLogger
    {
        public void log(int level, String tag, String message)
        {
            // Log priorities are consecutive from DEBUG (3), so levels 0 to 3 give DEBUG, INFO,
            // WARN and ERROR; level 4 would give ASSERT.
            Log.println(Log.DEBUG + level, tag, message);
        }
    }

    public static KonyLogger getKonyLoggerInstance()
    {
        return logger;
    }

    public static KonyAutomationVM getKonyAutomationVM()
    {
        return automationVM;
    }
}
