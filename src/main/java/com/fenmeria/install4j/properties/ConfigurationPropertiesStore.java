package com.fenmeria.install4j.properties;

import com.fenmeria.install4j.environment.InstallHelper;
import com.fenmeria.install4j.environment.UpdateScheduleManager;
import com.fenmeria.modules.utils.io.FileUtils;
import com.fenmeria.modules.utils.properties.TypedProperties;
import com.fenmeria.modules.utils.properties.ValueProperties;
import com.install4j.api.context.Context;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Caches the startup configuration properties per ini file and reconciles the
 * software update schedule with the user configuration file.
 */
public final class ConfigurationPropertiesStore
{
    private static final Map propertiesCache = new HashMap();

    public static boolean saveProperties(Context context) throws IOException
    {
        boolean ok = false;
        final String iniFilePath = InstallHelper.getCurrentIniFile(context);
        final TypedProperties properties = (TypedProperties)propertiesCache.get(iniFilePath);
        if (properties != null) {
            final File iniFile = new File(iniFilePath);
            if(properties.isEmpty() && iniFile.exists() && iniFile.isFile()) {
                if(!iniFile.delete()) {
                    iniFile.deleteOnExit();
                }
                ok = true;
            } else {
                properties.store(iniFile, InstallHelper.getProductName(context) +
                  " startup properties - DO NOT EDIT");
                FileUtils.grantPermissionsForAll(iniFile, false); // allow update
                ok = true;
            }

            final File userConfigFile = new File(InstallHelper.getUserConfigFile(context));
            if(userConfigFile.exists() && userConfigFile.isFile() && userConfigFile.canRead()) {
                final TypedProperties config = new ValueProperties();
                config.load(userConfigFile);
                if(config.containsKey("softwareupdate.schedule.frequency") && 
                    properties.containsKey("softwareupdate.schedule.frequency")) {
                    // the schedule is kept in the ini file, drop it from the user config.
                    config.remove("softwareupdate.schedule.frequency");
                    config.remove("softwareupdate.schedule.lastUpdateCheck");
                    config.store(userConfigFile, InstallHelper.getProductName(context) +
                        " startup properties - DO NOT EDIT");
                }
                FileUtils.grantPermissionsForAll(userConfigFile, false); // allow update
           }
        }
        return ok;
    }

    public static boolean loadProperties(Context context) throws IOException
    {
        boolean ok = false;
        String iniFilePath = InstallHelper.getCurrentIniFile(context);
        TypedProperties properties = (TypedProperties)propertiesCache.get(iniFilePath);
        if (properties == null) {
            properties = new ValueProperties();
            propertiesCache.put(iniFilePath, properties);
        }

        // Retrieve the ini file
        final File iniFile = new File(iniFilePath);
        if (iniFile.exists() && iniFile.isFile() && iniFile.canRead()) {
            properties.load(iniFile);
            ok = true;
        }
        
        // Retrieve information from system dependent user installation configuration file.
        final File userConfigFile = new File(InstallHelper.getUserConfigFile(context));
        if(userConfigFile.exists() && userConfigFile.isFile() && userConfigFile.canRead()) {
            final TypedProperties config = new ValueProperties();
            config.load(userConfigFile);
            if(config.containsKey("softwareupdate.schedule.frequency")) {
                // ok, overwrite this to be used as init info here.
                UpdateScheduleManager manager = new UpdateScheduleManager();
                manager.readSchedule(config);
                manager.writeSchedule(properties);
            }
        }
        return ok;
    }

    public static TypedProperties getProperties(Context context)
    {
        String iniFilePath = InstallHelper.getCurrentIniFile(context);
        TypedProperties properties = (TypedProperties)propertiesCache.get(iniFilePath);
        if (properties == null) {
            try {
                loadProperties(context);
                properties = (TypedProperties)propertiesCache.get(iniFilePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return properties;
    }
}
