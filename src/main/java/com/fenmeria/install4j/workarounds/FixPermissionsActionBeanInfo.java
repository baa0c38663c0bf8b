package com.fenmeria.install4j.workarounds;

import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.beaninfo.ActionBeanInfo;

/**
 * Describes the install4j action to fix permissions.
 * 
 */
@OpenAPI
public class FixPermissionsActionBeanInfo extends ActionBeanInfo {

	/**
	 * Creates a new instance.
	 * 
	 */
	public FixPermissionsActionBeanInfo() {

		// The last argument ties this description to the action class. The strings are the shown
		// name and text.
		super("Fix Permissions", "This action gives fixes permissions in the installation folder.", null, false, false, null, FixPermissionsAction.class);

	}

}
