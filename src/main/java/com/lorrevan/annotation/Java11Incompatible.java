package com.lorrevan.annotation;

/**
 * Marks code that is incompatible with Java 11.
 */
public @interface Java11Incompatible {
    /**
     * No retention is declared, so this marker cannot be read by reflection at runtime.
     */
    String value() default "";
}
