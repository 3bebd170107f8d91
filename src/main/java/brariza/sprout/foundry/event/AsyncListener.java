/*
 * Declares a marker annotation with no attributes, kept at runtime and allowed only on types.
 */
package brariza.sprout.foundry.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.TYPE })
public @interface AsyncListener {

}
