/*
 * Registers ValidateInstallationFolderAction with install4j by supplying its display name and
 * description, with the final constructor argument binding this info to the action class.
 */
package com.fenmeria.install4j.workarounds;

import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.beaninfo.ActionBeanInfo;

/**
 * Information Bean Class for install4j.
 * 
 */
@OpenAPI
public class ValidateInstallationFolderActionBeanInfo extends ActionBeanInfo {

    /**
     * No property descriptors are added here, unlike ReadXmxActionBeanInfo and
     * SetXmxScreenBeanInfo, so install4j is offered no configurable properties for this action.
     */
    public ValidateInstallationFolderActionBeanInfo() {
        super("Validate Installation Folder", "This action validates and modifies "
                + "the default installation location if necessary"
                + "to ensure that the folder will neither contain installations in subfolders nor "
                + "is contained as subfolder in another installation and "
                + "that the target installation is compatible (e.g. w.r.t. the system architecture)", null, false, false, null,
                ValidateInstallationFolderAction.class);
    }
}
