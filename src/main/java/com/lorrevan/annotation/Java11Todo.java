package com.lorrevan.annotation;

/**
 * Use for things to be fixed in java11
 */
public @interface Java11Todo {
    /**
     * No retention is declared, so this marker cannot be read by reflection at runtime.
     */
    String value() default "";
}
