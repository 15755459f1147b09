package de.zaldevex.pen.base.jbob;

/**
 * Application API for extra services.
 */
public interface PsipentaApplicationServices {
	
	/**
	 * Verify the existence and password of a user.
	 * 
	 * @param userID the user to verify
	 * @param password the password to verify
	 * @return <code>true</code> if such a user/password combination exists
	 */
	boolean verifyPassword(String userID, String password) throws JBOBException, JBOBCoreException;

}
