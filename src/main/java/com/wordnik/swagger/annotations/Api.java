package com.wordnik.swagger.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Retained at runtime so reflection can read it from the annotated type, and it may only be placed
 * on types. value() has no default, so every use must supply it; every other element falls back to
 * an empty string or 0.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface Api {

  /**
   * A short description of the resource
   *
   * @return description of the resource
   */
  public String value();

  /**
   * A longer description of the resource
   *
   * @return long description
   */
  public String description() default "";

  /**
   * Content-Type values the resources in this class produce.
   *
   * @return comma-delimited list of supported response formats
   */
  public String produces() default "";

  /**
   * Content-Type values the resources in this class consume.
   *
   * @return comma-delimited list of supported request formats
   */
  public String consumes() default "";

  /**
   * the protocols this resource supports
   *
   * @return the supported protocols
   */
  public String protocols() default "";

  /**
   * the authorizations enforced by this resource
   *
   * @return the authorizations
   */
  public String authorizations() default "";

  /**
   * the base path of this resource
   *
   * @return the basePath
   */
  public String basePath() default "";

  /**
   * the position of this resource
   *
   * @return the position
   */
  public int position() default 0;
}
