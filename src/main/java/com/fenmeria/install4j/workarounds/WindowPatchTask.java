package com.fenmeria.install4j.workarounds;

import java.awt.Window;

/**
 * 
 * Task which patches the look and feel of a found window.
 * 
 */
final class WindowPatchTask implements Runnable {
    
    private Window window;
    private WindowWaitThread owner;
    
    WindowPatchTask(final WindowWaitThread owner, Window window) {
        
        this.owner = owner;
        this.window = window;
    }
    
    /**
     * Patches the found window using the owner's action.
     */
    @Override
    public final void run() {
        
        // Runs on the event dispatch thread, where WindowWaitThread queues it through invokeLater.
        owner.action.patchWindow(this.window);
    }
}
