/*
 * Contract for producing an identifier string in UUID form.
 */
package brariza.sprout.foundry.commons;

public interface IGuidGenerator {
    String generateUuid();
}
