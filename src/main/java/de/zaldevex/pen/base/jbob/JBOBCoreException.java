package de.zaldevex.pen.base.jbob;

import de.zaldevex.pen.base.core.PsipentaException;

/**
 * Implementation for an exception that intercepts the JBOB core functionalities.
 *
 */
public class JBOBCoreException extends PsipentaException {
	
	/**
	 * Carries no server error ID, unlike JBOBException. There is no no-argument constructor, so
	 * subclasses must pass a message, a cause, or both.
	 */
	private static final long serialVersionUID = 1L;
	
    /**
     * Constructor
     * @param message
     */
    public JBOBCoreException(final String message) {
        super(message);
    }

    /**
     * Constructor
     * @param cause
     */
    public JBOBCoreException(final Throwable cause) {
        super(cause);
    }

    /**
     * Constructor
     * @param message
     * @param cause
     */
    public JBOBCoreException(final String message, final Throwable cause) {
    	super(message, cause);
    }
}
