/*
 * Declares an empty marker annotation allowed only on types, with runtime retention so reflection
 * can find it.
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
public @interface KeepClassMembers {
}
