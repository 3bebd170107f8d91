/*
 * Contract that derives a user id string from an HTTP servlet request.
 */
package brariza.sprout.foundry.commons;

import javax.servlet.http.HttpServletRequest;

public interface IUserIdFinder {
	String getUserId(HttpServletRequest request);
}
