/*
 * Install4j wizard screen that shows a progress display with an image label below it and swaps the
 * image as progress advances. Actions add images in order through addImageFile. createComponent
 * builds the panel, display and label that the forwarder's runnables update later, so it must run
 * before activation. getProgressInterface wraps the raw interface in a ProgressForwarder, whose
 * percentage updates choose the slide. On activation the screen sets the cancel button and moves
 * the wizard forward one screen.
 */
package com.fenmeria.install4j.slideshow;

import com.fenmeria.install4j.environment.InstallHelper;
import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.beans.ExternalFile;
import com.install4j.api.context.ProgressInterface;
import com.install4j.api.screens.AbstractInstallerOrUninstallerScreen;
import com.install4j.runtime.installer.config.InstallerConfig;
import com.install4j.runtime.installer.frontend.components.ProgressDisplay;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

@OpenAPI
public class SlideShowProgressScreen extends AbstractInstallerOrUninstallerScreen {

    JPanel panel;
    /**
     * Images in the order they were added. Duplicates are kept, and SlideShowUpdateRunnable picks
     * the slide for a percentage by its index in this list.
     */
    final List imageFiles = new ArrayList();
    JLabel imageLabel;
    /**
     * Created in createComponent and null before then. willActivate and the queued runnables rely
     * on that call having happened first.
     */
    ProgressDisplay progressDisplay;
    private boolean cancelEnabled = true;
    private ProgressForwarder progressInterface;
    /**
     * Components that ResizeListener invalidates on every resize of the panel.
     */
    final List components = new ArrayList();

    public SlideShowProgressScreen() {
    }

    /**
     * Appends without removing duplicates, so an image added twice takes two slide positions. The
     * log line is written only when the install4j.debug system property is true.
     */
    public void addImageFile(ExternalFile externalFile) {
        imageFiles.add(externalFile);
        if(Boolean.getBoolean("install4j.debug"))
            InstallHelper.logInfo(this,"Added slide show image "+externalFile.getAbsolutePath());
    }

    public JComponent createComponent() {
        panel = new JPanel(new GridBagLayout());

        progressDisplay = new ProgressDisplay();
        // Initial status text, replaced by later status messages arriving through the forwarder.
        progressDisplay.setStatusMessage(getContext().getMessage("WizardPreparing"));

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        gridBagConstraints.gridwidth = getMaxGridWidth();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;

        gridBagConstraints.gridwidth = getMaxGridWidth();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(progressDisplay, gridBagConstraints);
        // Both rows share one set of constraints: full grid width, horizontal fill, weightx 1 and
        // a top inset of 5 pixels. Only gridy differs, 0 for the progress display and 1 for the
        // image label.
        gridBagConstraints.gridy++;

        imageLabel = new JLabel();
        panel.add(imageLabel, gridBagConstraints);

        panel.addComponentListener(new ResizeListener(this));

        return panel;
    }


    /**
     * Used as the gridwidth of both rows. With 1, each component takes a single column.
     */
    protected int getMaxGridWidth() {
        return 1;
    }

    public boolean isFillHorizontal() {
        return true;
    }

    public boolean isFillVertical() {
        return false;
    }

    public void willActivate() {
        super.willActivate();
        try {
            progressDisplay.activate();
        } catch (Exception ignored) {
        }
    }

    public boolean isPreviousVisible() {
        return false;
    }

    public boolean isNextVisible() {
        return false;
    }

    public boolean isHiddenForPrevious() {
        return true;
    }

    public ProgressInterface getProgressInterface(ProgressInterface rawProgressInterface) {
        // Each call creates a new forwarder and replaces the stored one. Its lastImageIndex starts
        // at -1, so its first percentage update shows a slide again.
        progressInterface = new ProgressForwarder(this, rawProgressInterface);
        return progressInterface;
    }

    protected ProgressDisplay getProgressDisplay() {
        return progressDisplay;
    }

    public boolean isCancelEnabled() {
        return cancelEnabled;
    }

    public void setCancelEnabled(boolean cancelEnabled) {
        this.cancelEnabled = cancelEnabled;
    }

    public void activated() {
        super.activated();
        // Cancel availability follows the cancelEnabled property, which defaults to true.
        getContext().getWizardContext().setCancelButtonEnabled(cancelEnabled);
        // The screen does not wait for user input: once activated, it asks the context to move on
        // by one screen.
        getContext().goForward(1, true, true);
    }

    public String getTitle() {
        return getContext().getMessage("WizardInstalling");
    }

    public String getSubTitle() {
        // The InstallingLabel message is formatted with the application name as argument 0.
        return MessageFormat.format(getContext().getMessage("InstallingLabel"), InstallerConfig.getCurrentInstance().getApplicationName());
    }
}
