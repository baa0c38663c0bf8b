/*
 * Install4j event listener that, for each SHOW_SCREEN event, logs the simple class name of the
 * event's source under the PatchAquaUIAction log category; it ignores all other event types.
 */
package com.fenmeria.install4j.workarounds;

import com.fenmeria.install4j.environment.InstallHelper;
import com.install4j.api.events.EventType;
import com.install4j.api.events.InstallerEvent;
import com.install4j.api.events.InstallerEventListener;

/**
 * This listener logs the class name of each screen that is shown.
 *
 */

final class ShowScreenListener implements InstallerEventListener {

    ShowScreenListener(PatchAquaUIAction patchAction) {
        
    }

    @Override
    public final void installerEvent(final InstallerEvent evt) {
        
        if (evt.getType().equals(EventType.SHOW_SCREEN)) {
        
            // The entry is logged against PatchAquaUIAction.class, not against this listener's own
            // class.
            InstallHelper.logInfo(PatchAquaUIAction.class, 
                    "Showing " + evt.getSource().getClass().getSimpleName());
        }
    }
}
