package com.fenmeria.install4j.environment;

import java.util.Iterator;

/**
 * An iterator over an empty collection.
 * The shared instance can be used in place of per-instance
 * iterator creation.
 */
public final class EmptyPlistIterator
        extends AbstractPlistIterator
        implements PlistIterator
{
    /**
     * Assigned together with INSTANCE, so once the class is initialized both refer to the same
     * object.
     */
    private static PlistIterator sharedInstance;

    /**
     * The reusable shared instance of this class.
     */
    public static final Iterator INSTANCE = EmptyPlistIterator.sharedInstance = new EmptyPlistIterator();

    // overrides

    /**
     * This method is defined to protect against instance creation, but
     * does not itself enforce the singleton instance.
     */
    protected EmptyPlistIterator()
    {
    }
}
