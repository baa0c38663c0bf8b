/*
 * Action that, during installation or uninstallation, appends its configured image to the slide
 * show of the first SlideShowProgressScreen in the wizard. Both entry points share one helper, so
 * the same image is added in either direction.
 */
package com.fenmeria.install4j.slideshow;

import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.actions.AbstractInstallOrUninstallAction;
import com.install4j.api.beans.ExternalFile;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.screens.Screen;

@OpenAPI
public class AddSlideShowImageAction extends AbstractInstallOrUninstallAction {
     private ExternalFile imageFile;

    public ExternalFile getImageFile() {
        return imageFile;
    }

    public void setImageFile(ExternalFile imageFile) {
        this.imageFile = imageFile;
    }

    public boolean install(InstallerContext context) {
        return addToProgressScreen(context);
     }

    public boolean uninstall(UninstallerContext context) {
        return addToProgressScreen(context);
    }

    private boolean addToProgressScreen(Context context) {
        Screen[] screens = context.getScreens(SlideShowProgressScreen.class);
        boolean added = false;
        // Only the first matching screen receives the image. With no such screen nothing is added
        // and false is returned as the action's result.
        if (screens != null && screens.length > 0) {
            SlideShowProgressScreen screen = (SlideShowProgressScreen) screens[0];
            screen.addImageFile(getImageFile());
            added = true;
        }
        return added;
    }
}
