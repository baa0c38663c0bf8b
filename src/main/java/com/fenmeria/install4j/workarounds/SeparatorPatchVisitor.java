package com.fenmeria.install4j.workarounds;

import java.awt.Component;

import javax.swing.JSeparator;

/**
 * ComponentVisitor implementation which looks for JSeparators and patches them.
 * 
 * Note that it is not recursive.
 * 
 */
final class SeparatorPatchVisitor implements ComponentVisitor {
    
    /**
     * Receives the patchSeparator call for each separator found.
     */
    private PatchAquaUIAction action;
    
    SeparatorPatchVisitor(final PatchAquaUIAction action) {
        
        this.action = action;
    }
    
    /**
     * This visit will be called for each component instance found.
     * 
     * Only JSeparator instances are patched, all other components are ignored.
     */
    @Override
    public final void visit(final Component comp) {

    	// Subclasses of JSeparator match too, since this is an instanceof test.
    	if (comp instanceof JSeparator) {

    		this.action.patchSeparator((JSeparator)comp);
        }
    }
}
