/*
 * Returns a drive letter's serial number, fetched through a native call on Windows only and cached
 * per letter; non-letters and other platforms yield 0.
 */
package com.pelvetro.util;

import comx.visualware.win32.Win32;

/**
    Retrieves drive information from the platform
 */
public class DriveInfo
{
    private static int[] driveSerials = new int[26];

    public static int dsn(char drv)
    {
        drv = Character.toLowerCase(drv);

        if (drv < 'a' || drv > 'z')
            return 0;

        drv -= 'a';

        // A cached 0 counts as not yet fetched, so a drive reporting 0 is queried again on every
        // call.
        if (driveSerials[drv] == 0 && PlatformInfo.isWindows())
            driveSerials[drv] = Win32.getDriveSerial((char) ('a' + drv));

        return driveSerials[drv];
    }

}
