package com.fenmeria.install4j.environment;

/**
 * This interface declares and defines the properties of objects which
 * hold values.
 */

public interface ValueHolder
{
    /**
     * Gets the value held by the receiver.
     *
     * @return the value held by the receiver.
     */
    public Object getValue();
}
