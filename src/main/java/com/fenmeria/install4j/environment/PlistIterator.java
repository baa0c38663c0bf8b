package com.fenmeria.install4j.environment;

import java.util.Iterator;

/**
 * Iterator type used for plist structures.
 */
public interface PlistIterator
        extends Iterator
{
}
