package de.jalrovan.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a parameter that must not be <code>null</code> or a method that never
 * returns <code>null</code>. Documentation only, nothing checks it at runtime.
 */
@Documented
@Target({ElementType.PARAMETER, ElementType.METHOD})
public @interface NonNull {
}
