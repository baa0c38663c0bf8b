/*
 * Describes the add-image action to install4j: its display name, its help text and one file
 * property, imageFile. The chooser for imageFile accepts only files ending in gif, png, jpg or
 * jpeg, and validateBean checks the bean.
 */
package com.fenmeria.install4j.slideshow;

import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.beaninfo.ActionBeanInfo;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.FilePropertyDescriptor;
import com.install4j.api.beaninfo.FileSelectionMode;
import com.install4j.api.beans.Bean;

@OpenAPI
public class AddSlideShowImageActionBeanInfo extends ActionBeanInfo implements BeanValidator {

    public AddSlideShowImageActionBeanInfo() {
        super("Add slide show image", "With this action an image file can be added to the slide show progress screen.", null, true, false, null, AddSlideShowImageAction.class);

        addPropertyDescriptor(FilePropertyDescriptor.create("imageFile", getBeanClass(), "Image file", "An image file that is displayed in the slide show.", FileSelectionMode.FILES_ONLY, new String[] {"gif", "png", "jpg", "jpeg"}, "Image files"));
    }

    public void validateBean(Bean bean) throws BeanValidationException {
        // Fails with BeanValidationException when no image file has been set.
        checkNotEmpty("imageFile", bean);
    }
 }
