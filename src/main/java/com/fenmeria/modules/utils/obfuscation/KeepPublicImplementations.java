/*
 * Provides a member-less annotation restricted to type declarations, retained at runtime and
 * included in generated documentation for annotated types.
 */
package com.fenmeria.modules.utils.obfuscation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface KeepPublicImplementations {

}
