package com.fenmeria.install4j.workarounds;

import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.beaninfo.ActionBeanInfo;

/**
 * Descripes the install4j action to make the shortcut meaningful.
 * 
 */
@OpenAPI
public class RenameUninstallerLinkActionBeanInfo extends ActionBeanInfo {

	/**
	 * Creates a new instance.
	 * 
	 */
	public RenameUninstallerLinkActionBeanInfo() {

		// This BeanInfo links the shown name and description to RenameUninstallerLinkAction.
		super("Rename Uninstaller Link", "This action gives the shortcut to the uninstaller a better name.", null, false, false, null, RenameUninstallerLinkAction.class);

	}
	
}
