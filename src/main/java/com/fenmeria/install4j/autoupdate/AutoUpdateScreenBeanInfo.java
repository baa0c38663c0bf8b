/*
 * Describes AutoUpdateScreen to the install4j design environment by registering its three editable
 * properties, and checks a configured screen before use. validateBean requires product and vendor
 * to be non-empty and the default frequency to lie from 0 to 3.
 */
package com.fenmeria.install4j.autoupdate;

import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beaninfo.ScreenBeanInfo;
import com.install4j.api.beans.Bean;

import java.beans.PropertyDescriptor;

/**
 * Resource for the bean info metadata which describes the {@link AutoUpdateScreen}.
 */
@OpenAPI
public class AutoUpdateScreenBeanInfo extends ScreenBeanInfo implements BeanValidator {

  public AutoUpdateScreenBeanInfo() {
    super("Autoupdate Preferences",
        "This is a screen which shows preferences for configuring autoupdates.",
        null, false, false,
        null, AutoUpdateScreen.class );

    // Each property name must match a getter and setter on the screen, for example
    // "defaultScheduleFrequency" maps to getDefaultScheduleFrequency and
    // setDefaultScheduleFrequency.
    addPropertyDescriptor(Install4JPropertyDescriptor.create("defaultScheduleFrequency",
        getBeanClass(), "Default Schedule Frequency",
        "The default schedule frequency when none could be read from the configuration properties."));
    addPropertyDescriptor(Install4JPropertyDescriptor.create("product",
        getBeanClass(), "Product Name",
        "The name of the product."));
    addPropertyDescriptor(Install4JPropertyDescriptor.create("vendor",
        getBeanClass(), "Vendor Name",
        "The name of the vendor."));
  }

  @Override
  public void validateBean(Bean bean) throws BeanValidationException {
    checkNotEmpty("product", bean);
    checkNotEmpty("vendor", bean);

    checkNotEmpty("defaultScheduleFrequency", bean);
    PropertyDescriptor d = findPropertyDescriptor("defaultScheduleFrequency");
    // The int property arrives boxed; checkNotEmpty runs first so a value is present before it is
    // unboxed in the range test.
    Integer freq = (Integer) getPropertyValue(d, bean);
    // For example 4 or -1 fails with "Invalid schedule frequency 4" or "Invalid schedule frequency
    // -1", while 0 and 3 pass.
    if (freq < 0 || freq > 3) {
      throw new BeanValidationException("Invalid schedule frequency " + freq);
    }
  }
  
}
