package com.fenmeria.install4j.environment;

import java.util.EventObject;

/**
 * Tells that a {@link ProviderRegistry}, the source, has changed.
 */
public final class RegistryEvent
        extends EventObject
{
    public RegistryEvent(final ProviderRegistry registry)
    {
        super(registry);
    }
}
