/*
 * Describes SetXmxScreen to install4j, exposes its minXmx property and, as a BeanValidator, checks
 * that property when the bean is validated.
 */
package com.fenmeria.install4j.xmx;

import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beaninfo.ScreenBeanInfo;
import com.install4j.api.beans.Bean;

/**
 * Information Bean Class for install4j.
 * 
 *
 */
@OpenAPI
public class SetXmxScreenBeanInfo extends ScreenBeanInfo implements BeanValidator {

	public SetXmxScreenBeanInfo() {
		super("Set XMX Screen", "This is a screen which modify the reserved memory value.", null, false, false, null, SetXmxScreen.class);

		// Maps to getMinXmx/setMinXmx; SetXmxScreen.validate then rejects any entered value at or
		// below this minimum.
		addPropertyDescriptor(Install4JPropertyDescriptor.create("minXmx", getBeanClass(), "Minimum Xmx", "The minimum legal Xmx value."));
	}

	public void validateBean(Bean bean) throws BeanValidationException {
		// An empty minXmx is rejected here because setMinXmx hands the text to Integer.parseInt,
		// which throws on an empty string.
		checkNotEmpty("minXmx", bean);
	}
}
