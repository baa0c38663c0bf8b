/*
 * Describes CreateSymlinkAction to the design environment, exposing the target file, the link file
 * and the resolve flag, and requiring both paths to be set.
 */
package com.fenmeria.install4j.files;

import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.beaninfo.ActionBeanInfo;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;

/**
 * Resource for the bean info metadata which describes the {@link CreateSymlinkAction}.
 */
@OpenAPI
public class CreateSymlinkActionBeanInfo extends ActionBeanInfo
  implements BeanValidator {

  public CreateSymlinkActionBeanInfo() {
    super("Create Symlink", "Creates a symbolic link under Linux or MacOSX.",
        null, true, false, null,
        CreateSymlinkAction.class);
    // Property names must match getFile/setFile, getLinkFile/setLinkFile and isResolve/setResolve
    // on the action.
    addPropertyDescriptor(Install4JPropertyDescriptor.create("file", getBeanClass(), "File", "The link target file."));
    addPropertyDescriptor(Install4JPropertyDescriptor.create("linkFile", getBeanClass(), "Link File", "The link name."));
    addPropertyDescriptor(Install4JPropertyDescriptor.create("resolve", getBeanClass(), "Resolve", "Resolve the absolute file name of the link target."));
  }

  @Override
  public void validateBean(Bean bean) throws BeanValidationException {
    // Both paths are required because execute needs a link location and a target to check and link
    // to.
    checkNotEmpty("file", bean);
    checkNotEmpty("linkFile", bean);
  }
  
}
