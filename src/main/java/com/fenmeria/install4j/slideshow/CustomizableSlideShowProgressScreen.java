package com.fenmeria.install4j.slideshow;

import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.beans.ExternalFile;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.api.screens.UninstallerScreen;
import com.install4j.runtime.beans.screens.CustomizableProgressScreen;

import java.awt.Color;
import java.awt.GridBagConstraints;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

@OpenAPI
public class CustomizableSlideShowProgressScreen extends CustomizableProgressScreen implements InstallerScreen, UninstallerScreen {

    private ExternalFile imageFiles;
    private final JLabel imageLabel = new JLabel();

    public ExternalFile getImageFiles() {
        return imageFiles;
    }

    public void setImageFiles(ExternalFile imageFiles) {
        this.imageFiles = imageFiles;
    }

    /**
     * The image label goes below the inherited content. weighty 1 with BOTH fill gives it all
     * spare vertical space, and gridy is advanced first: the inherited content leaves it on its own row.
     */
    protected void addScreenContent(JPanel panel, GridBagConstraints constraints) {
        super.addScreenContent(panel, constraints);
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.BOTH;
        imageLabel.setBackground(Color.WHITE);
        imageLabel.setOpaque(true);
        // The configured image is resolved through the context to its runtime location.
        if (imageFiles != null) {
            imageLabel.setIcon(new ImageIcon(getContext().getExternalFile(imageFiles, false).getAbsolutePath()));
        }
        constraints.gridy++;
        panel.add(imageLabel, constraints);
    }

    /**
     * Vertical fill lets the label's weighty take effect.
     */
    public boolean isFillVertical() {
        return true;
    }

    /**
     * The follow-up runnable is queued on the event dispatch thread.
     */
    public void setPercentCompleted(int percentCompleted) {
        SwingUtilities.invokeLater(new PercentProgressRunnable(this, percentCompleted));
    }
 }
