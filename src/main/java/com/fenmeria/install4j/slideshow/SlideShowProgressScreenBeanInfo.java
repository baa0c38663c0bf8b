/*
 * Registers SlideShowProgressScreen with install4j as "Slide show progress screen" with its help
 * text, and declares no configurable properties.
 */
package com.fenmeria.install4j.slideshow;

import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.beaninfo.ScreenBeanInfo;

@OpenAPI
public class SlideShowProgressScreenBeanInfo extends ScreenBeanInfo {
    public SlideShowProgressScreenBeanInfo() {
        super("Slide show progress screen", "This is a screen which shows a slideshow while the associated actions take place.", null, false, false, null, SlideShowProgressScreen.class);
     }
}
