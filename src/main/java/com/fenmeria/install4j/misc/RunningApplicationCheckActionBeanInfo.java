/*
 * Describes RunningApplicationCheckAction to install4j and exposes its claimedPort property, the
 * port the action tries to bind to detect a running instance. validateBean rejects a port value
 * that is missing or does not parse as an integer.
 */
package com.fenmeria.install4j.misc;

import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.beaninfo.ActionBeanInfo;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;

@OpenAPI
public class RunningApplicationCheckActionBeanInfo extends ActionBeanInfo implements BeanValidator
{
    public RunningApplicationCheckActionBeanInfo()
    {
        super("Running Application Check",
              "This is an action to check whether the currently installed application is not yet running.",
              null, true, false, null, RunningApplicationCheckAction.class);
        addPropertyDescriptor(Install4JPropertyDescriptor.create("claimedPort", getBeanClass(), "Claimed Port",
        "The port number which is claimed by a running instance of the application."));
    }

    @Override
    public void validateBean(Bean bean) throws BeanValidationException
    {
        checkNotEmpty("claimedPort", bean);
        // String.valueOf turns a null property value into the text "null", which passes the
        // emptiness test and then fails the parse below.
        String value = String.valueOf(getPropertyValue(findPropertyDescriptor("claimedPort"), bean));
        if(value == null || value.isEmpty()) {
            throw new BeanValidationException("Missing claimed port number", "claimedPort");
        } else {
            try {
                // Only parseability is checked, so "6889" passes and "abc" throws, while an
                // out-of-range value such as 70000 is accepted.
                Integer.parseInt(value);
            } catch(NumberFormatException ex) {
                throw new BeanValidationException("Claimed port is not a valid number: "+value, "claimedPort");
            }
        }
    }
}
