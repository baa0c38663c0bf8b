/*
 * Registers ReadConfigurationPropertiesAction with install4j as "Read Configuration Properties";
 * it declares no configurable properties.
 */
package com.fenmeria.install4j.properties;

import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.beaninfo.ActionBeanInfo;

@OpenAPI
public class ReadConfigurationPropertiesActionBeanInfo extends ActionBeanInfo
{
    public ReadConfigurationPropertiesActionBeanInfo()
    {
        super("Read Configuration Properties",
              "This action reads the application's configuration properties from the" +
              " installation directory.",
              null, false, false, null, ReadConfigurationPropertiesAction.class);
    }
}
