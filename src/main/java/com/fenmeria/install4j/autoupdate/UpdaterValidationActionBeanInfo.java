/*
 * Describes UpdaterValidationAction to the design environment, exposing its single minVersion
 * property and rejecting a configuration whose minimum version is missing.
 */
package com.fenmeria.install4j.autoupdate;

import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.beaninfo.ActionBeanInfo;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;

import java.beans.PropertyDescriptor;

/**
 * Resource for the bean info metadata which describes the {@link UpdaterValidationAction}.
 */
@OpenAPI
public class UpdaterValidationActionBeanInfo extends ActionBeanInfo implements BeanValidator {

  public UpdaterValidationActionBeanInfo() {
    super("Updater Validation",
        "This is an action to validate an updater with a minimum version compared "
        + "to the version of the application in installation directory.",
        null, true, false, null, UpdaterValidationAction.class);
    
    // The name "minVersion" must match getMinVersion and setMinVersion on the action class.
    addPropertyDescriptor(Install4JPropertyDescriptor.create("minVersion", 
            getBeanClass(), "Minimum Version", "The minimum version of the target "
                    + "application to be valid for this update."));
  }

  @Override
  public void validateBean(Bean bean) throws BeanValidationException {
    checkNotEmpty("minVersion", bean);
    PropertyDescriptor d = findPropertyDescriptor("minVersion");
    String minVer = (String) getPropertyValue(d, bean);
    // This explicit check gives the specific message "Missing minimum version"; a string of spaces
    // is not empty by isEmpty and passes it.
    if (minVer == null || minVer.isEmpty()) {
      throw new BeanValidationException("Missing minimum version");
    }
  }
  
}
