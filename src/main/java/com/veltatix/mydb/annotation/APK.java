/*
 * Runtime-retained annotation that marks a field as a primary key and names it in the required
 * pkField element.
 */
package com.veltatix.mydb.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Primary key annotation
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface APK {
    String pkField();
}
