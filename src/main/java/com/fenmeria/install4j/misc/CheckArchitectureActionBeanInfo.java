/*
 * Registers CheckArchitectureAction with install4j as the "Check Architecture" bean and exposes
 * its message property, so the warning text can be set in the installer configuration; an empty
 * message makes the action show its localized generic warning instead.
 */
package com.fenmeria.install4j.misc;

import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.beaninfo.ActionBeanInfo;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;

@OpenAPI
public class CheckArchitectureActionBeanInfo extends ActionBeanInfo implements BeanValidator
{
    public CheckArchitectureActionBeanInfo()
    {
        super("Check Architecture",
              "This is an action to check whether the installer tries to install a 32-bit application on a 64-bit system.",
              null, true, false, null, CheckArchitectureAction.class);
        // The property name must match the action's getMessage/setMessage pair, because the
        // descriptor is built against getBeanClass().
        addPropertyDescriptor(Install4JPropertyDescriptor.create("message", getBeanClass(), "Message", "The message to show. Leave empty for a generic message."));
    }

    public void validateBean(Bean bean) throws BeanValidationException
    {
        getPropertyValue(findPropertyDescriptor("message"), bean);
    }
}
