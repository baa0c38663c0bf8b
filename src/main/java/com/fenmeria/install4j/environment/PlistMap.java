package com.fenmeria.install4j.environment;

import java.util.Map;

/**
 * Map type used for plist structures.
 */
public interface PlistMap
        extends Map
{
}
