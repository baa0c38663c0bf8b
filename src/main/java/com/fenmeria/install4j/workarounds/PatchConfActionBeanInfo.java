/*
 * Declares the install4j action that patches a .conf file and binds it to PatchConfAction. The
 * constructor registers three editable properties: confFile, with a file chooser limited to the
 * conf extension, and the two option strings optionsToRemove and optionsToAdd. validateBean
 * rejects a bean whose conf file is unset, or whose two option strings are both null or empty. A
 * validated action therefore has a file to rewrite and at least one option string.
 */
package com.fenmeria.install4j.workarounds;

import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.beaninfo.ActionBeanInfo;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.FilePropertyDescriptor;
import com.install4j.api.beaninfo.FileSelectionMode;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;

import java.beans.PropertyDescriptor;

/**
 * Descripes the install4j action to patch a .conf file.
 * 
 */
@OpenAPI
public class PatchConfActionBeanInfo extends ActionBeanInfo implements BeanValidator {

	/**
	 * Creates a new instance.
	 * 
	 */
	public PatchConfActionBeanInfo() {

		super("Patch Conf File", "This action patches a .conf file with mandatory options.", null, true, true, null, PatchConfAction.class);

		// conf file

		addPropertyDescriptor(FilePropertyDescriptor.create("confFile"
				, getBeanClass()
				, "Conf file"
				, "The .conf file wich should be patched."
				, FileSelectionMode.FILES_ONLY
				, new String[] { "conf" }
				, "Conf files"
				, "externalOrInternal"
				)
			);

		// options to remove

		addPropertyDescriptor(Install4JPropertyDescriptor.create("optionsToRemove"
				, getBeanClass()
				, "Options to Remove"
				, "Space-separated prefixes of options to remove from the default options."
				)
			);

		// options to add

		addPropertyDescriptor(Install4JPropertyDescriptor.create("optionsToAdd"
				, getBeanClass()
				, "Options to Add"
				, "Options to remove from the default options."
				)
			);
		
	}

	@Override
	public void validateBean(Bean bean) throws BeanValidationException {
		
		// conf file must be set

		checkNotEmpty("confFile", bean);

		// options must not both be empty

		PropertyDescriptor optionsToRemove = findPropertyDescriptor("optionsToRemove");

		PropertyDescriptor optionsToAdd = findPropertyDescriptor("optionsToAdd");
		
		String remove = (String)getPropertyValue(optionsToRemove, bean);
		
		String add = (String)getPropertyValue(optionsToAdd, bean);
		
		// Null counts as empty on each side. Remove null with add "-Xmx1g" gives "-Xmx1g" and
		// passes; both null give "" and fail.
		String merged = (remove == null ? "" : remove) + (add == null ? "" : add);
		
		// A string of only spaces is not empty and passes this check, although splitting it yields
		// no tokens.
		if (merged == null || merged.isEmpty()) {

			throw new BeanValidationException("Neither options to remove nor to add");

		}
		
	}
	
}
