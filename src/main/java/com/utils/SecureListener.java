/*
 * Marks fields in source only; the compiler discards it and it cannot be read at runtime.
 */
package com.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.FIELD)
public @interface SecureListener {
	
}
