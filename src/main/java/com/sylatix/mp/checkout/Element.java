package com.sylatix.mp.checkout;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks whether a model field must be present in the JSON. JsonSerializer fails to deserialize a
 * body that lacks a required field, which is how an error body is told apart from a success body.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@interface Element {
    boolean required() default true;
}
