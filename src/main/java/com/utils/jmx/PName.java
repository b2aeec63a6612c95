/*
 * Runtime-visible annotation on a method parameter whose value supplies that parameter's name for
 * a JMX method.
 */
package com.utils.jmx;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Определяет имя параметра jmx-метода.
 *
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.PARAMETER)
public @interface PName {
    String value();
}
