/*
 * Describes ImportLicenseScreen to the design environment with its one property, the license file
 * extension, and rejects an empty extension, which would otherwise make the target name just
 * "license." with nothing after the dot.
 */
package com.fenmeria.install4j.licensing;

import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beaninfo.ScreenBeanInfo;
import com.install4j.api.beans.Bean;

/**
 * Resource for the bean info metadata which describes the {@link ImportLicenseScreen}.
 */
@OpenAPI
public class ImportLicenseScreenBeanInfo extends ScreenBeanInfo  implements BeanValidator {

  public ImportLicenseScreenBeanInfo() {
    super("Import License Screen",
        "This is a screen which allows to import a license file.",
        null, false, false,
        null, ImportLicenseScreen.class );

    // The name "licenseFileExtension" must match getLicenseFileExtension and
    // setLicenseFileExtension on the screen.
    addPropertyDescriptor(Install4JPropertyDescriptor.create("licenseFileExtension",
        getBeanClass(), "License File Extension",
        "The extension of license files allowed to be imported."));
  }

  @Override
  public void validateBean(Bean b) throws BeanValidationException {
    checkNotEmpty("licenseFileExtension", b);
  }
  
}
