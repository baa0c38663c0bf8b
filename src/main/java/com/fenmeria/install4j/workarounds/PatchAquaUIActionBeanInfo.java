package com.fenmeria.install4j.workarounds;

import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.beaninfo.ActionBeanInfo;

/**
 * Describes the install4j action to patch the Aqua UI.
 * 
 */
@OpenAPI
public class PatchAquaUIActionBeanInfo extends ActionBeanInfo {

	/**
	 * Creates a new instance.
	 * 
	 */
	public PatchAquaUIActionBeanInfo() {

		// This BeanInfo links the shown name and description to PatchAquaUIAction.
		super("Patch Aqua UI", "This action patches the Aqua UI.", null, true, true, null, PatchAquaUIAction.class);

	}

}
