/*
 * Contract returning an instance id string; it takes no arguments.
 */
package brariza.sprout.foundry.commons;

public interface IntanceIdFinder {

	String getInstanceId();

}
