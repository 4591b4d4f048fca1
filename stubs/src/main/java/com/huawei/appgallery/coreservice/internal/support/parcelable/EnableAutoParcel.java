package com.huawei.appgallery.coreservice.internal.support.parcelable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the app market core service's mark of a field that is parcelled automatically:
 * the element class of a container field, and whether the declaring class's loader reads it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface EnableAutoParcel {
    Class<?> subClass() default Object.class;

    boolean useClassLoader() default false;
}
