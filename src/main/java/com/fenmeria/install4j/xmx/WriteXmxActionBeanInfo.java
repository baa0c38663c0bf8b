/*
 * Describes WriteXmxAction to install4j with its display name and description.
 */
package com.fenmeria.install4j.xmx;

import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.beaninfo.ActionBeanInfo;

/**
 * Information Bean Class for install4j.
 * 
 *
 */
@OpenAPI
public class WriteXmxActionBeanInfo extends ActionBeanInfo {

    public WriteXmxActionBeanInfo() {
        // Unlike the other action bean infos here, the fifth constructor argument is true.
        super("Write memory settings", "This action transfers the memory settings (XMX) from a " +
                "previous installation to the current.", null, false, true, null, WriteXmxAction.class);
    }
}
