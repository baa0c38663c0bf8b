package com.fenmeria.install4j.environment;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * The locks each thread holds, by thread id.
 */
public final class LockOwnerMap
{
    private final Map locksByOwner = new HashMap();

    /**
     * Adds <i>lockName</i> to the locks of thread <i>ownerId</i>; a lock that several threads
     * wait for is kept once.
     */
    public void put(final Long ownerId, final String lockName)
    {
        Collection locks = (Collection) locksByOwner.get(ownerId);
        if (locks == null)
        {
            locks = new LinkedHashSet();
            locksByOwner.put(ownerId, locks);
        }
        locks.add(lockName);
    }

    /**
     * Returns the locks of thread <i>ownerId</i>, or null if none is known.
     */
    public Collection get(final Object ownerId)
    {
        return (Collection) locksByOwner.get(ownerId);
    }
}
