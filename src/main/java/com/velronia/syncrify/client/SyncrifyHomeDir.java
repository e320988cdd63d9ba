package com.velronia.syncrify.client;

import com.velronia.core.util.Utils;
import com.velronia.core.util.log.Logger;

import lib.common.sys.os.OsInfo;

import java.io.File;

public final class SyncrifyHomeDir {

    private static SyncrifyHomeDir instance = null;

    public static SyncrifyHomeDir getInstance() {
        if (instance == null) {
            instance = new SyncrifyHomeDir();
        }
        return instance;
    }

    private SyncrifyHomeDir() {

    }

    /**
     * Returns the Syncrify home directory. The location can be set with the -Dsyncrify.custom.home system
     * property. Otherwise, on Windows, an existing <code>%ALLUSERSPROFILE%\SyncrifyData</code> is used, and
     * on other platforms, or when that directory does not exist, <code>-Duser.home/.syncrify</code> is used;
     * on Windows, when neither exists, the former is created and used.
     * 
     * @return path of the Syncrify home directory, ending with a separator
     */
    public final String getHomeDirectory() {
        String homeDir = System.getProperty("syncrify.custom.home", "");
        String defaultDir = "";

        // A non-empty syncrify.custom.home always takes precedence.
        if ((homeDir == null || homeDir.length() == 0) && OsInfo.isWindows()) {
            homeDir = getSharedDataDir(true);
        }

        if (homeDir == null || homeDir.length() == 0) {
            // Assigning both makes defaultDir equal homeDir only when this fallback was taken,
            // which the Windows check below relies on.
            homeDir = defaultDir = System.getProperty("user.home", "") + Utils.FILE_SEPARATOR + ".syncrify";
        }

        String homeDirWithSeparator = homeDir + Utils.FILE_SEPARATOR;

        File file = new File(homeDirWithSeparator);
        if (!file.exists()) {
            if (OsInfo.isWindows() && homeDir.equals(defaultDir)) {
                // On Windows the shared data directory is created and used instead of the default one
                file = new File(getSharedDataDir(false));
                homeDirWithSeparator = file.getPath() + Utils.FILE_SEPARATOR;
            }

            file.mkdirs();
        }

        return homeDirWithSeparator;
    }

    /**
     * Returns the absolute SyncrifyData path under ALLUSERSPROFILE, or null when that variable is
     * unset or blank, or when checkExists is set and the directory is missing.
     */
    private String getSharedDataDir(boolean checkExists) {
        String toret = null;

        final String allUsersProfile = System.getenv("ALLUSERSPROFILE");
        if (allUsersProfile == null || allUsersProfile.trim().length() == 0) {
            Logger.log(30000, this, "Unable to get Shared Path on Windows OS");
        }
        else {
            final File sharedPath = new File(allUsersProfile + Utils.FILE_SEPARATOR + "SyncrifyData");
            // With checkExists false the path is returned even when absent, so it can be created.
            if (sharedPath.exists() || !checkExists) {
                toret = sharedPath.getAbsolutePath();
            }
        }
        return toret;
    }

}
