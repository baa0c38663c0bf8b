package com.fenmeria.install4j.workarounds;

import com.install4j.api.Util;

import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * This thread uses Util.getParentWindow() to wait for a window to be opened. 
 * 
 * It polls every 250 ms and, once a window is found, patches it in the event dispatch thread.
 * 
 */
final class WindowWaitThread extends Thread {

    /**
     * WindowPatchTask reads this field to reach patchWindow.
     */
    final PatchAquaUIAction action;
    
    /**
     * @param action The action which patches the found window
     * @param name The name of the thread
     */
    /* pp */ WindowWaitThread(final PatchAquaUIAction action, String name) {
        
        super(name);
        this.action = action;
    }
    
    /**
     * Searches for a window and waits until it's available. When a window is found the patching
     * will be executed by invoking a new task in the event dispatch thread.
     */
    @Override
    public final void run() {
        
        Window window = null;
        
        // No time limit: the thread keeps polling for as long as no parent window exists.
        while (window == null) {
            
            // Search for the window
            window = Util.getParentWindow();
            
            // An interrupt does not end the thread; polling simply continues.
            try {
                // Pause
                Thread.sleep(250);
            }
            catch (final InterruptedException interruptEvt) {
                // Interruption is ignored, the search goes on.
            }
        }
        
        // Patching is handed to the event dispatch thread, because Swing components must be
        // changed there.
        if (window != null) {
            
            // Activate the patching in the event dispatch thread
            SwingUtilities.invokeLater(new WindowPatchTask(this, window));
        }
    }
}
