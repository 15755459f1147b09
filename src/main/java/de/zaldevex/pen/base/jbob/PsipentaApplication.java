package de.zaldevex.pen.base.jbob;

import java.util.ArrayList;

/**
 * interface that defines the methods of a Psipenta application.
 * 
 * @see PsipentaBO
 */
public interface PsipentaApplication {

    /**
     * logs into this application
     * 
     * @param userName the user name (e.g. "ADM")
     * @param password the user's password
     * @param language an optional language code indicating the dictionary to use (e.g. "ENG")
     * 
     * @throws JBOBException thrown when a user is already logged in
     */
    void login(final String userName, final String password, final String language) throws JBOBException, JBOBCoreException;

    /**
     * logs out from this application
     * 
     * @throws JBOBException thrown when no user is logged in
     */
    void logout() throws JBOBException, JBOBCoreException;

    /**
     * creates a Business Object instance
     * 
     * @param boName the BO's module prefix
     * 
     * @return a reference to the newly created BO
     * 
     * @throws JBOBException thrown if no user is logged in or if there are not enough
     *         resources to create a Business Object
     */
    PsipentaBO createBO(final String boName) throws JBOBException, JBOBCoreException;

    /**
     * destroys a Business Object instance<br />
     * After the method's return the BO object instance is no longer valid =><br />
     * you can't use it again to communicate with the server!<br />
     * To use such a BO again, you have to create a new BO instance.
     * 
     * @param bo the Business Object to be destroyed
     * @param forceDestruction true if the BO should be destroyed even if it contains unsaved changes
     *        (which will be lost)
     *        
     * @throws JBOBException thrown if the object is not from this application, if there are
     *         unsaved changes and forceDestruction is set to false, or on RFC errors
     */
    void destroyBO(final PsipentaBO bo, final boolean forceDestruction) throws JBOBException, JBOBCoreException;

    /**
     * gibt die Meldung zurück, die bei der letzten Methode mit Return-Value DISPATCH_OK
     * <br />mitgeschickt wurde<br />
     *
     * @see JBOBException#getID()
     *
     * @return Server-Message as String
     *
     * @throws JBOBException (wird beim Aufruf von Getter gesetzt, siehe oben)
     *         <ul>
     *         <li>{@link JBOBExceptionIDs#AlreadyDestroyed} BO oder Fenster bereits destroyt</li>
     *         <li>{@link JBOBExceptionIDs#NotSupported} Methode nicht unterstützt</li>
     *         </ul>
     */
    String getMessage() throws JBOBException, JBOBCoreException;

    /**
     * gibt die ID der Meldung zurück, die bei der letzten Methode mit Return-Value DISPATCH_OK
     * <br />mitgeschickt wurde<br />
     *
     * @see JBOBExceptionIDs
     *
     * @return ID of Server-Message as int
     *
     * @throws JBOBException (wird beim Aufruf von Getter gesetzt, siehe oben)
     *         <ul>
     *         <li>{@link JBOBExceptionIDs#AlreadyDestroyed} BO oder Fenster bereits destroyt</li>
     *         <li>{@link JBOBExceptionIDs#NotSupported} Methode nicht unterstützt</li>
     *         </ul>
     */
    int getMessageID() throws JBOBException, JBOBCoreException;

    /**
     * tests the business object dispatcher for alive-ness
     * 
     * @return true if dispatcher is alive, false if not
     */
    boolean isServerAlive() throws JBOBException;

    /**
     * gets the application version
     * 
     * @return the application version, for example "V2.1j"
     */
    String getServerVersion() throws JBOBException, JBOBCoreException;

    /**
     * gets the application version
     * 
     * @return the application version as integer
     */
    int getServerVersionAsInteger() throws JBOBException, JBOBCoreException;

    /**
     * retrieves a text type or enumeration (single record)
     * 
     * @param symbolicName        the enumeration's symbolic name;
     *                            an example for this would be "RGROUP"
     * @param language            the wanted language, for example "ENGLISH"
     * @param maximumLength       maximum length of the text type value
     * 
     * @return the text type value in the wanted language
     */
    String getTextType(final String symbolicName, final String language, final int maximumLength) throws JBOBException, JBOBCoreException;

    /**
     * retrieves an enumeration (all records)
     * 
     * @param symbolicName        the enumeration's symbolic name;
     *                            an example for this would be "RGROUP"
     * @param language       the wanted language, for example "ENGLISH"
     * @param maximumExternalLength maximum length of the names
     * @param out_KeyValues  the list will be filled with keys in the same way
     *                       they are returned from the server
     * @param out_NameValues the list will be filled with the names in whatever language has been
     *                       asked for; the order of the elements will be that of the keys they
     *                       correspond to in out_KeyValues
     */
    void getTextEnum(final String symbolicName,
                            final String language,
                            final int maximumExternalLength,
                            final ArrayList<String> out_KeyValues,
                            final ArrayList<String> out_NameValues) throws JBOBException, JBOBCoreException;

}
