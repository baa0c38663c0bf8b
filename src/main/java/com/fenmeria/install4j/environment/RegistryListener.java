package com.fenmeria.install4j.environment;

import java.util.EventListener;

/**
 * Listens for changes of a {@link ProviderRegistry}.
 */
public interface RegistryListener
        extends EventListener
{
    /**
     * Called when the instances of the registry changed.
     */
    public void resultChanged(RegistryEvent event);
}
