package com.fenmeria.install4j.workarounds;

/**
 * This class provides a basic functionality for line transformation.
 * 
 */
abstract class LineTransformer {
        
    /**
     * transform should be used to implement changes on lines.
     *  
     * @param line The line which shall be modified
     * @return the modified line
     */
    public abstract String transform(final String line);
}
