package com.fenmeria.install4j.environment;

import com.fenmeria.modules.utils.properties.TypedProperties;

/**
 * Holds the selected software update frequency: 0 never, 1 weekly, 2 always.
 */
public class OptionModel {

    static final String FREQUENCY_KEY = "softwareupdate.schedule.frequency";

    private final int defaultFrequency;

    private int frequency;

    public OptionModel(final int defaultFrequency) {
        this.defaultFrequency = defaultFrequency;
        this.frequency = defaultFrequency;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(final int frequency) {
        this.frequency = frequency;
    }

    /**
     * Selects the frequency the properties hold, or the default when they hold none.
     */
    public void readFrom(final TypedProperties properties) {
        frequency = properties.getProperty(FREQUENCY_KEY, defaultFrequency);
    }

    /**
     * Stores the selected frequency in the properties.
     */
    public void writeTo(final TypedProperties properties) {
        properties.put(FREQUENCY_KEY, frequency);
    }
}
