package com.wordnik.swagger.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.FIELD })
public @interface ApiModelProperty {

    /**
     * a description of the field
     *
     * @return the description of the field
     */
    public String value() default "";

    /**
     * notes on the field
     *
     * @return the notes on the field
     */
    public String notes() default "";

    /**
     * the field type
     *
     * @return the field type
     */
    public String dataType() default "";

    /**
     * to set whether the field is required
     *
     * @return whether the field is required or not
     */
    public boolean required() default false;

    /**
     * the access of the field
     *
     * @return the access of the field
     */
    public String access() default "";

    /**
     * a comma-separated list of allowable values
     *
     * @return the allowable values for the field
     */
    public String allowableValues() default "";

    /**
     * the order of the field
     *
     * @return the sort order
     */
    public int position() default 0;
}
