/*
 * Forwards clicks on the Browse button to its ImportLicensePanel, which opens the file chooser and
 * puts the chosen path in the text field.
 */
package com.fenmeria.install4j.licensing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BrowseActionListener implements ActionListener {
    private ImportLicensePanel importLicensePanel;

    BrowseActionListener( ImportLicensePanel importLicensePanel ) {
        this.importLicensePanel = importLicensePanel;
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        importLicensePanel.browseForFile();
    }
}
