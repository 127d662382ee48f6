/*
 * A field annotation kept at runtime, so reflection can read a field's validation settings: its
 * data type, length, regular expression, nullability, custom-check flag and numeric range. It only
 * carries these values.
 */
package com.zenvito.servicecentre.annotation;

import com.zenvito.servicecentre.utils.Type;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
// 可注解在字段(成员变量,包括enum常量）上
@Retention(RetentionPolicy.RUNTIME)
// 注解会在class中存在，运行时可通过反射获取
public @interface Verify {
    Type type() default Type.TEXT;// 数据类型

    /**
     * -1 is the value a field gets when the annotation sets no length.
     */
    int length() default -1;

    String regExp() default "";// 正则表达式

    boolean nullable() default false;// 不能为空

    boolean customerVerify() default false; // 是否使用自定义验证

    /**
     * Double.MIN_VALUE is the smallest positive double, so this default lies just above zero and
     * is not a negative bound.
     */
    double minValue() default Double.MIN_VALUE; // 最小值

    double maxValue() default Double.MAX_VALUE; // 最大值
}
