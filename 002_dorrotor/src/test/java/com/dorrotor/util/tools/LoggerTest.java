package com.dorrotor.util.tools;

import org.junit.Test;

public class LoggerTest
{
    // The log file's property name is hidden: it reads as unset, so logging stays off and the
    // class still loads for GenNet's calls.
    @Test
    public void logWithoutLogFileIsQuiet()
    {
        Logger.log(Logger.LEVEL_LOW, 4096L, "class not found");
    }
}
