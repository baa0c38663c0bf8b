package com.fenmeria.install4j.workarounds;

import java.awt.Component;

/**
 * Interface to manage the processing of searched components
 * 
 * Visit is called for each component found.
 * 
 */
public interface ComponentVisitor {
    
    /**
     * Implementations choose which components to act on and ignore the rest.
     */
    void visit(final Component comp);
}
