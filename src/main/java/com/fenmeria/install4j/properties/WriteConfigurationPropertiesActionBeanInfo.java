/*
 * Registers WriteConfigurationPropertiesAction with install4j as "Write Configuration Properties";
 * like the read action's bean info, it exposes no properties.
 */
package com.fenmeria.install4j.properties;

import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.beaninfo.ActionBeanInfo;

@OpenAPI
public class WriteConfigurationPropertiesActionBeanInfo extends ActionBeanInfo
{
    public WriteConfigurationPropertiesActionBeanInfo()
    {
        super("Write Configuration Properties",
              "This action writes the application's configuration properties into the" +
              " installation directory.",
              null, false, false, null, WriteConfigurationPropertiesAction.class);
    }
}
