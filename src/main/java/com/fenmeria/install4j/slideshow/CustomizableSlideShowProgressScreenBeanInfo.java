/*
 * Registers CustomizableSlideShowProgressScreen with install4j as "Slide show progress screen".
 * Its imageFiles property is exposed through a plain property descriptor with a label and help
 * text.
 */
package com.fenmeria.install4j.slideshow;

import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beaninfo.ScreenBeanInfo;

@OpenAPI
public class CustomizableSlideShowProgressScreenBeanInfo extends ScreenBeanInfo {
    public CustomizableSlideShowProgressScreenBeanInfo() {
        super("Slide show progress screen", "This is a screen which shows a slideshow while the associated actions take place.", null, false, false, null, CustomizableSlideShowProgressScreen.class);

        addPropertyDescriptor(Install4JPropertyDescriptor.create("imageFiles", getBeanClass(), "Image files", "The image files that are displayed in the slide show."));
    }
}
