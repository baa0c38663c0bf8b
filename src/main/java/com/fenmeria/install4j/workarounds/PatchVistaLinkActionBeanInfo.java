package com.fenmeria.install4j.workarounds;

import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.beaninfo.ActionBeanInfo;

/**
 * Descripes the install4j action to patch the Vista links.
 * 
 */
@OpenAPI
public class PatchVistaLinkActionBeanInfo extends ActionBeanInfo {

	/**
	 * Creates a new instance.
	 * 
	 */
	public PatchVistaLinkActionBeanInfo() {

		// The description names the reason: shortcuts on Vista ignore .vmoptions, so they are
		// recreated with the launcher path.
		super("Patch Vista Shortcuts"
				, "This action recreates the shortcuts for the application launcher under Windows Vista to work around a bug which causes ignoring .vmoptions when starting with shortcuts."
				, null
				, false
				, false
				, null
				, PatchVistaLinkAction.class
				);

	}

}
