package com.fenmeria.install4j.environment;

import com.fenmeria.modules.utils.properties.TypedProperties;

/**
 * Carries the software update schedule (frequency and time of the last update check) from one
 * set of properties to another.
 */
public class UpdateScheduleManager {

    private static final String LAST_UPDATE_CHECK_KEY = "softwareupdate.schedule.lastUpdateCheck";

    private String frequency;
    private String lastUpdateCheck;

    /**
     * Takes the frequency and, when present, the time of the last update check.
     */
    public void readSchedule(final TypedProperties source) {
        frequency = source.getProperty(OptionModel.FREQUENCY_KEY);
        lastUpdateCheck = source.getProperty(LAST_UPDATE_CHECK_KEY);
    }

    /**
     * Puts the schedule read before into the target.
     */
    public void writeSchedule(final TypedProperties target) {
        target.setProperty(OptionModel.FREQUENCY_KEY, frequency);
        if (lastUpdateCheck != null) {
            target.setProperty(LAST_UPDATE_CHECK_KEY, lastUpdateCheck);
        }
    }
}
