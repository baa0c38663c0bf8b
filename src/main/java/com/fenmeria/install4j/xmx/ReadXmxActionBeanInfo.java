/*
 * Describes ReadXmxAction to install4j: the constructor names the action and exposes its two
 * initial heap values as configurable properties.
 */
package com.fenmeria.install4j.xmx;

import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.beaninfo.ActionBeanInfo;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;

/**
 * Information Bean Class for install4j.
 * 
 *
 */
@OpenAPI
public class ReadXmxActionBeanInfo extends ActionBeanInfo {

    public ReadXmxActionBeanInfo() {
        super("Read memory settings", "This action reads the memory settings (XMX) from a previous installation.",
                null, false, false, null, ReadXmxAction.class);

        // The name "initialXmx32" must match the String getter/setter pair in ReadXmxAction, and
        // setInitialXmx32 parses the text with Integer.parseInt, so non-numeric input throws
        // NumberFormatException.
        addPropertyDescriptor(Install4JPropertyDescriptor.create("initialXmx32", getBeanClass(),
                "Initial Xmx for 32-bit",
                "The initial Xmx value for 32-bit installations."));
        
        // Binds to getInitialXmx64/setInitialXmx64; ReadXmxAction uses this value instead of
        // initialXmx32 when SystemUtils reports a 64-bit platform.
        addPropertyDescriptor(Install4JPropertyDescriptor.create("initialXmx64", getBeanClass(),
                "Initial Xmx for 64-bit",
                "The initial Xmx value for 32-bit installations."));
    }
}
