package com.fenmeria.install4j.environment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

/**
 * The instances registered for one type as services, loaded with the thread's context class
 * loader.
 */
public final class ProviderRegistry
{
    private final Collection instances;

    ProviderRegistry(final Class type)
    {
        List list = new ArrayList();
        for (Iterator i = ServiceLoader.load(type).iterator(); i.hasNext();)
            list.add(i.next());
        this.instances = Collections.unmodifiableList(list);
    }

    /**
     * Returns the registered instances.
     */
    public Collection allInstances()
    {
        return this.instances;
    }

    /**
     * The instances are loaded once and never change, so there is nothing to report and the
     * listener is not kept.
     */
    public void addListener(final RegistryListener listener)
    {
    }
}
