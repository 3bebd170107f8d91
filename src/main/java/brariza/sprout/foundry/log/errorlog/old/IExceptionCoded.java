/*
 * Declares a serializable type exposing a message id and its parameters.
 */
package brariza.sprout.foundry.log.errorlog.old;

import java.io.Serializable;

public interface IExceptionCoded extends Serializable {

	String getMessageId();

	String[] getMessageParams();

}
