package com.fenmeria.install4j.environment;

/**
 * Finds the instances registered for a type as services
 * (<code>META-INF/services</code>).
 */
public final class ServiceLocator
{
    private static final ServiceLocator DEFAULT = new ServiceLocator();

    private ServiceLocator()
    {
    }

    /**
     * Returns the shared locator.
     */
    public static ServiceLocator getDefault()
    {
        return DEFAULT;
    }

    /**
     * Returns a registry of new instances of the services registered for <i>type</i>.
     */
    public ProviderRegistry lookupResult(final Class type)
    {
        return new ProviderRegistry(type);
    }
}
