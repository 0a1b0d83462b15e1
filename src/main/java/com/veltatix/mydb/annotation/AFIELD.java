/*
 * Runtime-retained annotation, readable by reflection, that ties a field to the name in field()
 * and an optional defaultValue, which is empty unless set.
 */
package com.veltatix.mydb.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Auto field mapping annotation.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AFIELD {
    String field();

    String defaultValue() default "";
}
