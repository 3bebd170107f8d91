/*
 * Declares a public class with no fields or methods.
 */
package brariza.sprout.foundry.constants;

public class SecurityConstants {

}
