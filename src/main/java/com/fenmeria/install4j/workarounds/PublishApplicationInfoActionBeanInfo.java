/*
 * Declares the install4j action that publishes application information and binds it to
 * PublishApplicationInfoAction. The constructor exposes two editable properties named by the
 * action's constants, versionProviderClass and versionProviderMethod. These match the action's
 * getVersionProviderClass/setVersionProviderClass and
 * getVersionProviderMethod/setVersionProviderMethod pairs. validateBean requires both to hold a
 * non-empty name, so a validated bean names a class and a method to load the version from.
 */
package com.fenmeria.install4j.workarounds;

import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.beaninfo.ActionBeanInfo;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;

import java.beans.PropertyDescriptor;

/**
 * Descripes the install4j action to pubish application information.
 * 
 */
@OpenAPI
public class PublishApplicationInfoActionBeanInfo extends ActionBeanInfo implements BeanValidator
{

	/**
	 * Creates a new instance.
	 * 
	 */
	public PublishApplicationInfoActionBeanInfo() {

		super("Publish Application Information", "This is an action to publish information such as install folder and version the installed application.", null, true, false, null, PublishApplicationInfoAction.class);

		// editable fields

		addPropertyDescriptor(Install4JPropertyDescriptor.create(PublishApplicationInfoAction.VAR_NAME_VERSION_PROVIDER_CLASS
				, getBeanClass()
				, "Version Provider Class"
				, "The name of the class called to provide the current full version."));

		// The property name must match the action's accessor pair. Here versionProviderMethod maps
		// to getVersionProviderMethod and setVersionProviderMethod.
		addPropertyDescriptor(Install4JPropertyDescriptor.create(PublishApplicationInfoAction.VAR_NAME_VERSION_PROVIDER_METHOD
				, getBeanClass()
				, "Version Provider Method"
				, "The name of the method called to provide the current full version."));

	}

	@Override
	public void validateBean(Bean bean) throws BeanValidationException {

		// versionProviderClass must be set
		
		checkNotEmpty("versionProviderClass", bean);

		PropertyDescriptor versionProviderClassPd = findPropertyDescriptor("versionProviderClass");

		// The value is read back through the descriptor's getter. Null and the empty string both
		// fail, but a name of only spaces passes.
		String versionProviderClassName = (String)getPropertyValue(versionProviderClassPd, bean);
		
		if (versionProviderClassName == null || versionProviderClassName.isEmpty()) {

			throw new BeanValidationException("Missing version provider class name");

		}

		// versionProviderMethod must be set
		
		checkNotEmpty("versionProviderMethod", bean);

		// The same check for the method name runs only after the class name has passed.
		PropertyDescriptor versionProviderMethodPd = findPropertyDescriptor("versionProviderMethod");

		String versionProviderMethodName = (String)getPropertyValue(versionProviderMethodPd, bean);

		if (versionProviderMethodName == null || versionProviderMethodName.isEmpty()) {

			throw new BeanValidationException("Missing version provider method name");

		}
		
	}

}
