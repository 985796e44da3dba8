/*
 * Field annotation kept at runtime, so reflection can read its single int value from the annotated
 * field.
 */
package com.beltetra.mp3.downloader.utils.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)//保留范围
@Target(ElementType.FIELD)//注解所修饰的对象范围
public @interface Bind {
    public int value();
}
