package com.fenmeria.install4j.environment;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Base of the plist iterators: an iterator without elements.
 * <i>remove</i> is unsupported (the Iterator default).
 */
abstract class AbstractPlistIterator
        implements Iterator
{
    @Override
    public boolean hasNext()
    {
        return false;
    }

    @Override
    public Object next()
    {
        throw new NoSuchElementException();
    }
}
