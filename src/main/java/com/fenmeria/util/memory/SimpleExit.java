package com.fenmeria.util.memory;

import com.fenmeria.modules.utils.obfuscation.MainEntryPoint;

/**
 * Simple class to test for JVM memory allocation
 */
@MainEntryPoint
public class SimpleExit
{
    /**
     * Reaches exit 0 only if the JVM started with the requested heap.
     */
    public static void main(String[] args)
    {
        System.exit(0);
    }
}
