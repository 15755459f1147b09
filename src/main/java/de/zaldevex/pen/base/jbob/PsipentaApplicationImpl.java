package de.zaldevex.pen.base.jbob;

import de.zaldevex.pen.base.core.PsipentaException;
import de.zaldevex.pen.base.jbob.net.RBOBPacket;
import de.zaldevex.pen.base.jbob.net.RBOBPacketHandler;
import de.zaldevex.pen.base.jbob.net.RBOBRemotePointer;
import de.zaldevex.pen.base.jbob.net.RBOBSocket;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * This class provides functionality that governs the basic use of a Remote BOB
 * session. After constructing a {@link PsipentaApplicationImpl} object, you have
 * to perform the login operation {@link #login(String, String, String)} before you can access Business
 * Objects via {@link #createBO(String)}. The logout method
 * {@link #logout()} should be called when you are finished with your work to avoid
 * having an unnecessary logon session on the Remote BOB server.
 */
public class PsipentaApplicationImpl implements PsipentaApplication, PsipentaApplicationServices {
    /**
     * Create a Remote BOB application object.
     * 
     * @param serverAddress
     *            The server address to connect to
     * @param port
     *            The corresponding port for the Remote BOB service
     * @param serverTimeoutInSeconds
     *            The number of seconds to wait for a server reply before timing
     *            out
     * @param datapoolName
     *            The name of the datapool to connect to (optional). Pass an
     *            empty string (<code>""</code>) or <code>null</code> to
     *            use the default.
     * @throws JBOBException
     * @throws JBOBCoreException
     */
    public PsipentaApplicationImpl(InetAddress serverAddress, int port, int serverTimeoutInSeconds,
            String datapoolName) throws JBOBException, JBOBCoreException {
        // Connection failures from the socket are rethrown as JBOBCoreException.
        try {
            socket = new RBOBSocket(serverAddress, port, serverTimeoutInSeconds, datapoolName);
        } catch (IOException e) {
            throw new JBOBCoreException(e);
        }

        // Without an application pointer no request can be addressed, so construction fails.
        applicationPointer = socket.getApplicationPointer();
        if (applicationPointer == null) {
            throw new JBOBException(JBOBExceptionIDs.InternalError, "The RemoteBOB server did not send a remote application pointer");
        }

        // The handler wraps the socket's packet. shutdown() uses that same packet directly for
        // QUIT.
        packetHandler = new RBOBPacketHandler(socket.getPacket(), this);
    }

    /**
     * An unreachable instance still tries to log out and send QUIT, from the finalizer thread.
     */
    @Override
    protected void finalize() {
        this.shutdown();
    }
    
    /**
     * Attempt to log on to the server. This method is controlled by an owner of
     * this class.
     * 
     * @param userID
     *            Specifies the user ID to be used for logging in.
     * @param password
     *            Specifies the password of this user.
     *            <p>
     *            Special case: if you pass <code>null</code> as the password,
     *            a single-sign-on logon attempt will be made.
     * @param language
     *            An optional language code indicating the dictionary to use.
     * @throws JBOBException
     *             is thrown under various conditions. Check
     *             {@link JBOBException#getID()} against the
     *             <code>RETVAL_</code> values of {@link JBOBException} to
     *             find out more. Also, if a session is already established,
     *             this exception will be thrown with ID 1037.
     * @throws JBOBCoreException
     *             is thrown if the underlying connection caused an exception.
     * @throws JBOBConnectionLostException
     *             The underlying connection was lost.
     */
    @Override
    public synchronized void login(String userID, String password, String language)
            throws JBOBException, JBOBCoreException, JBOBConnectionLostException {

        // The socket is null once shutdown() has run.
        if (socket == null) {
            throw new JBOBException(
                    JBOBExceptionIDs.NotNow,
                    "Not connected to a RemoteBOB server");
        }

        if (isLoggedIn()) {
            throw new JBOBException(JBOBExceptionIDs.AlreadyLoggedIn);
        }

        packetHandler.initializePacket(RBOBPacket.ObjectType.APPLICATION,
                RBOBPacket.FunctionId.APPLICATION_LOGIN, this.applicationPointer);

        // single-sign-on only when passing null as password
        boolean singleSignOn = password == null;
        if (singleSignOn) {
            try {
                // the current OS user is taken from NTSystem if available, else from "user.name"
                password = "";
                // NTSystem is loaded by name through the context class loader, so this code has no
                // compile-time dependency on it. If it is missing or its native part cannot load,
                // the catch falls back to the "user.name" property.
                Class<?> ntSystemType = Thread.currentThread().getContextClassLoader().loadClass("com.sun.security.auth.module.NTSystem");
                Method getNameMethod = ntSystemType.getMethod("getName");
                Object ntSystem = ntSystemType.newInstance();
				String name = (String) getNameMethod.invoke(ntSystem);
            	// Single sign-on is kept only when userID matches the OS account name, ignoring
            	// case. Otherwise the password slot still holds the empty string and the fourth
            	// field below is sent as null.
            	singleSignOn = userID.equalsIgnoreCase(name);
			} catch (Exception | UnsatisfiedLinkError e) {
	            singleSignOn = userID.equalsIgnoreCase(System.getProperty("user.name"));
			}
        }
        packetHandler.putString(userID);
        packetHandler.putString(password);
        packetHandler.putString(language);
        // The four strings are written in this fixed order. The fourth carries userID only for a
        // confirmed single-sign-on, and null otherwise.
        packetHandler.putString(singleSignOn ? userID : null);
        
        packetHandler.sendPacketAndWaitForReply();
        // The flag is set only after the reply arrived. If sending or receiving throws, the
        // instance stays logged out and login may be retried.
        this.loggedIn = true;
        // Every request here reads its reply values first and calls handleDeletedObjects
        // afterwards.
        packetHandler.handleDeletedObjects();
    }

    /**
     * Check if currently a logon session is established.
     * 
     * @return <code>true</code> if a logon session is established,
     *         <code>false</code> otherwise
     */
    public final boolean isLoggedIn() {
        // All three are needed: shutdown() nulls the first two, and logout() clears only the flag.
        return socket != null && applicationPointer != null && loggedIn;
    }

    /**
     * Log out the current Remote BOB session.
     * <p/>
     * This method should be called explicitly in order to ensure that there is
     * no lingering session on the Remote BOB Server.
     * 
     * @throws JBOBException
     *             is thrown if the underlying socket was not open in the first
     *             place.
     * @throws JBOBCoreException
     *             is thrown if the underlying connection caused an exception.
     * @throws JBOBConnectionLostException
     *             The underlying connection was lost.
     */
    @Override
    public synchronized void logout() throws JBOBException, JBOBCoreException,
            JBOBConnectionLostException {
        if (!isLoggedIn()) {
            throw new JBOBException(JBOBExceptionIDs.NotLoggedIn);
        }

        packetHandler.initializePacket(RBOBPacket.ObjectType.APPLICATION,
                RBOBPacket.FunctionId.APPLICATION_LOGOUT, this.applicationPointer);

        packetHandler.putBoolean(true);

        packetHandler.sendPacketAndWaitForReply();
        int retVal = packetHandler.getInt();
        packetHandler.handleDeletedObjects();
        // On a non-zero code the session counts as still open and the BO map is kept.
        if (retVal != 0) {
            throw new JBOBException(JBOBExceptionIDs.InternalError, "Logout failed with error code "
                    + retVal);
        }

        // The session is marked closed only after the server confirmed it with 0.
        loggedIn = false;
        BOs.clear();
    }

    /**
     * Closes the connection to the Remote BOB server. If we are still logged on,
     * also a logout will be performed.
     */
    public final synchronized void shutdown() {
        // The finally block resets all state even if logout or QUIT fails. A second call therefore
        // only clears fields, and the instance can never be used again.
        try {
            if (socket != null) {
                if (isLoggedIn()) {
                    try {
                        // A failed logout is ignored so that the QUIT message and the socket close
                        // still happen.
                        logout(); // ensure that we won't have a lingering session on
                        // the server
                    } catch (Exception e) {
                        // do nothing => have done what we could
                    }
                }

                if (socket.isConnected()) {
                    try {
                        RBOBPacket packet = socket.getPacket();

                        // Gracefully close
                        packet.prepareToAcceptClientData();
                        // QUIT is sent on the socket's raw packet and its reply is awaited before
                        // the socket is closed.
                        packet.putPacketType(RBOBPacket.PacketType.QUIT);
                        packet.send();
                        packet.receive();
                    } catch (Exception e) {
                        // ignore - we just want to close the socket anyway
                    }
                }
            }
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {
                    // ignore defective socket
                }
                // With the socket gone, login() throws NotNow, so reconnecting needs a new
                // instance.
                socket = null;
            }

            applicationPointer = null;
            // After this, getPacketHandler() throws NotLoggedIn.
            packetHandler = null;
            loggedIn = false;
            BOs.clear();
        }
    }

    /**
     * Create a Business Object (BO) which will be the basis for further
     * actions. Further calls of this method with the same BOName will return
     * new instances of {@link PsipentaBO}.
     * 
     * @param BOName
     *            The name of the Business Object to create
     * @return An instance of the created Business Object
     * @throws JBOBException
     *             is thrown under various conditions. Check
     *             {@link JBOBException#getID()} against the
     *             <code>RETVAL_</code> values of {@link JBOBException} to
     *             find out more.
     * @throws JBOBCoreException
     *             is thrown if the underlying connection caused an exception.
     * @throws JBOBConnectionLostException
     *             The underlying connection was lost.
     */
    @Override
    public PsipentaBO createBO(String BOName) throws JBOBException, JBOBCoreException,
            JBOBConnectionLostException {
        if (!isLoggedIn()) {
            throw new JBOBException(JBOBExceptionIDs.NotLoggedIn);
        }

        synchronized (this) {
            packetHandler.initializePacket(RBOBPacket.ObjectType.APPLICATION,
                    RBOBPacket.FunctionId.APPLICATION_CREATE_BO, applicationPointer);
            packetHandler.putString(BOName);
            packetHandler.sendPacketAndWaitForReply();
            RBOBRemotePointer BOPointer = packetHandler.getPointer();
            // The new BO is registered in BOs before handleDeletedObjects runs for this reply.
            PsipentaBOImpl BO = this.createBOInstance(BOPointer);
            packetHandler.handleDeletedObjects();
            return BO;
        }
    }

    /**
     * Destroy a Business Object.
     * 
     * @param BO
     *            The Business Object to destroy
     * @param forceDestruction
     *            if this is <code>true</code>, mark this Business Object as
     *            deleted even if it currently contains uncommitted changes
     *            (which will be lost)
     * @throws JBOBException
     *             is thrown under various conditions. Check
     *             {@link JBOBException#getID()} against the
     *             <code>RETVAL_</code> values of {@link JBOBException} to
     *             find out more.
     * @throws JBOBCoreException
     *             is thrown if the underlying connection caused an exception.
     * @throws JBOBConnectionLostException
     *             The underlying connection was lost.
     */
    @Override
    public void destroyBO(PsipentaBO BO, boolean forceDestruction) throws JBOBException,
            JBOBCoreException, JBOBConnectionLostException {
        if (!isLoggedIn()) {
            throw new JBOBException(JBOBExceptionIDs.NotLoggedIn);
        }

        synchronized (this) {
            packetHandler.initializePacket(RBOBPacket.ObjectType.APPLICATION,
                    RBOBPacket.FunctionId.APPLICATION_DESTROY_BO, applicationPointer);
            // BO must be a PsipentaBOImpl, otherwise a ClassCastException is thrown. The map entry
            // is not removed here; that happens through removeBO().
            packetHandler.putPointer(((PsipentaBOImpl) BO).getRemotePointer());
            packetHandler.putBoolean(forceDestruction);
            packetHandler.sendPacketAndWaitForReply();
            // Any error surfaces only as an exception from the handler.
            packetHandler.getInt(); // throw away return value
            packetHandler.handleDeletedObjects();
        }
    }

    /**
     * Gets the last ODS message that was sent by the server. Additional
     * information can be retrieved with {@link #getMessageID()}. Keep in mind
     * that both the message and the corresponding error code must be queried
     * right after the error message is generated as they don't remain available
     * over an extended period of time.
     * 
     * @return The message that was generated by the last action that produced an
     *         error. Example message is "Supplied Parameters are incorrect or
     *         ambiguous" when trying to create a Business Object with a wrong name
     * @throws JBOBException
     *             is thrown under various conditions. Check
     *             {@link JBOBException#getID()} against the
     *             <code>RETVAL_</code> values of {@link JBOBException} to
     *             find out more.
     * @throws JBOBCoreException
     *             is thrown if the underlying connection caused an exception.
     * @throws JBOBConnectionLostException
     *             The underlying connection was lost.
     */
    @Override
    public String getMessage() throws JBOBException, JBOBCoreException,
            JBOBConnectionLostException {
        if (!isLoggedIn()) {
            throw new JBOBException(JBOBExceptionIDs.NotLoggedIn);
        }

        synchronized (this) {
            packetHandler.initializePacket(RBOBPacket.ObjectType.APPLICATION,
                    RBOBPacket.FunctionId.APPLICATION_GET_UNICODE_MESSAGE, applicationPointer);
            packetHandler.sendPacketAndWaitForReply();
            String message = packetHandler.getString();
            packetHandler.handleDeletedObjects();
            return message;
        }
    }

    /**
     * Get the message ID belonging to the last error (if any).
     * 
     * @return The internal message ID belonging to the last not successful
     *         operation.
     * @throws JBOBException
     *             is thrown under various conditions. Check
     *             {@link JBOBException#getID()} against the
     *             <code>RETVAL_</code> values of {@link JBOBException} to
     *             find out more.
     * @throws JBOBCoreException
     *             is thrown if the underlying connection caused an exception.
     * @throws JBOBConnectionLostException
     *             The underlying connection was lost.
     */
    @Override
    public int getMessageID() throws JBOBException, JBOBCoreException,
            JBOBConnectionLostException {
        if (!isLoggedIn()) {
            throw new JBOBException(JBOBExceptionIDs.NotLoggedIn);
        }

        synchronized (this) {
            packetHandler.initializePacket(RBOBPacket.ObjectType.APPLICATION,
                    RBOBPacket.FunctionId.APPLICATION_GET_MESSAGE_ID, applicationPointer);
            packetHandler.sendPacketAndWaitForReply();
            int id = packetHandler.getInt();
            packetHandler.handleDeletedObjects();
            return id;
        }
    }
    
    /**
     * Try to ping the current session.
     * 
     * @return <code>true</code> if the ping was successful,
     *         <code>false</code> if a connection error occured and the
     *         connection was possibly closed.
     * @throws JBOBException
     */
    @Override
    public boolean isServerAlive() throws JBOBException {
        // When there is no session this returns false instead of throwing NotLoggedIn.
        if (!isLoggedIn()) {
            return false;
        }
        synchronized (this) {
            try {
                packetHandler.initializePacket(RBOBPacket.ObjectType.APPLICATION,
                        RBOBPacket.FunctionId.APPLICATION_PING, applicationPointer);
                packetHandler.sendPacketAndWaitForReply();
                boolean alive = packetHandler.getBoolean();
                packetHandler.handleDeletedObjects();
                return alive;
            } catch (JBOBCoreException e) {
                // loggedIn is cleared before shutdown() so that shutdown sees no session and skips
                // the logout request over a connection that just failed. It goes straight to the
                // QUIT attempt and the close.
                loggedIn = false;
                shutdown();
            }
            return false;
        }
    }

    @Override
    public String getServerVersion() throws JBOBCoreException {
        // The version is fetched at most once and then cached. There is no login check, so this
        // works right after construction using only the application pointer.
        if (serverVersion == null) {
            synchronized (this) {
                packetHandler.initializePacket(RBOBPacket.ObjectType.APPLICATION,
                        RBOBPacket.FunctionId.APPLICATION_GET_SERVER_VERSION, applicationPointer);
                try {
					packetHandler.sendPacketAndWaitForReply();
				} catch (JBOBException e) {
					throw new JBOBCoreException(e);
				}
                // A leading -1 means a version string follows. Any other value is taken to mean
                // the server does not report one, and "V5.0.0" is assumed.
                int alternativeValue = packetHandler.getInt(); 
                if (alternativeValue == -1) {
                	serverVersion = packetHandler.getString();
                } else {
                    serverVersion = "V5.0.0";                	
                }
                packetHandler.handleDeletedObjects();
            }
        }
        return serverVersion;
    }

    /**
     * Obtain an integer representing the server version, built from the digits
     * of the server version string.
     * 
     * @see #getServerVersion()
     */
    @Override
    public int getServerVersionAsInteger() throws JBOBException, JBOBCoreException {
    	// Zero marks "not computed yet". A version whose digits parse to 0 is re-derived from the
    	// cached string on every call.
    	if (serverVersionAsInteger == 0) {
    		String serverVersion = getServerVersion();
        	// All non-digits are dropped: "V5.0.0" gives "500", which is 500, and "V6.2.1" gives
        	// 621. A string with no digits gives "", which fails to parse and is reported as
        	// InternalError.
        	String serverVersionDigits = serverVersion.replaceAll("[\\D]", "");
        	try {
        		serverVersionAsInteger = Integer.parseInt(serverVersionDigits);
        	} catch (NumberFormatException e) {
                throw new JBOBException(JBOBExceptionIDs.InternalError, "Invalid server version string: " + serverVersion);
        	}
    	}
    	return serverVersionAsInteger;
    }
    
    /**
     * Obtain the text type identified by the given textTypeName.
     * 
     * @param textTypeName
     *            the name of the text type
     * @param language
     *            an optional language code, e.g. DEU or ENG, passing in an empty string or null will use the server default
     * @param maximumLength
     *            maximum length of the text type value 
     * @return the text type value
     */
    @Override
    public String getTextType(String textTypeName, String language, int maximumLength) throws JBOBException, JBOBCoreException, JBOBConnectionLostException {
        if (!isLoggedIn()) {
            throw new JBOBException(JBOBExceptionIDs.NotLoggedIn);
        }
        
        synchronized (this) {
            packetHandler.initializePacket(RBOBPacket.ObjectType.APPLICATION,
                    RBOBPacket.FunctionId.APPLICATION_GET_TEXT_TYPE, applicationPointer);
            packetHandler.putString(textTypeName);
            packetHandler.putString(language);
            packetHandler.putInt(maximumLength);
            packetHandler.sendPacketAndWaitForReply();
            String textTypeValue = packetHandler.getString();
            // This is read only to consume the reply field; the returned string is not cut to this
            // length here.
            @SuppressWarnings("unused")
			int length = packetHandler.getInt();
            packetHandler.handleDeletedObjects();
            return textTypeValue;
        }
    }
    
    /**
     * Obtain the text type values identified by the enum array name.
     * 
     * @param textEnumName
     *            identifies an array of text type values
     * @param language
     *            an optional language code, e.g. DEU or ENG, passing in an empty string or null will use the server default
     * @param maximumExternalLength maximum length of the external values
     * @param internalValues places to store the internal text type values in
     * @param externalValues places to store the external text type values in (language-sensitive)
     */
    @Override
    public void getTextEnum(String textEnumName, String language, int maximumExternalLength, ArrayList<String> internalValues, ArrayList<String> externalValues)
                                throws JBOBException, JBOBCoreException, JBOBConnectionLostException {
        if (!isLoggedIn()) {
            throw new JBOBException(JBOBExceptionIDs.NotLoggedIn);
        }
        
        synchronized (this) {
            packetHandler.initializePacket(RBOBPacket.ObjectType.APPLICATION,
                    RBOBPacket.FunctionId.APPLICATION_GET_TEXT_ENUM, applicationPointer);
            packetHandler.putString(textEnumName);
            packetHandler.putString(language);
            packetHandler.putInt(maximumExternalLength);
            packetHandler.sendPacketAndWaitForReply();
            String[] textEnumInternalValues = packetHandler.getStrings();
            String[] textEnumExternalValues = packetHandler.getStrings();
            // This trailing int is read and discarded to consume the rest of the reply.
            packetHandler.getInt();
            packetHandler.handleDeletedObjects();
            // The caller's lists are cleared and refilled only after the whole reply has been
            // read. If the request throws, both lists keep their old contents. The results replace
            // the list contents; they are not appended.
            internalValues.clear();
            internalValues.ensureCapacity(textEnumInternalValues.length);
            for (String internalValue : textEnumInternalValues) {
            	internalValues.add(internalValue);
            }
            externalValues.clear();
            externalValues.ensureCapacity(textEnumExternalValues.length);
            for (String externalValue : textEnumExternalValues) {
                externalValues.add(externalValue);
            }
        }
    }
    
    /**
     * Tests the correctness of a password.
     * 
     * @param username identifies the user 
     * @param password  user's password
     * @return true if the user and password combination is correct
     */
	@Override
	public boolean verifyPassword(String username, String password) throws JBOBException, JBOBCoreException, JBOBConnectionLostException {
        if (!isLoggedIn()) {
            throw new JBOBException(JBOBExceptionIDs.NotLoggedIn);
        }
        
        synchronized (this) {
            packetHandler.initializePacket(RBOBPacket.ObjectType.APPLICATION,
                    RBOBPacket.FunctionId.APPLICATION_VERIFY_PASSWORD, applicationPointer);
            packetHandler.putString(username);
            packetHandler.putString(password);
            packetHandler.sendPacketAndWaitForReply();
            // As in getServerVersion, -1 flags a reply that carries the boolean. Any other value
            // is reported as NotSupported, and handleDeletedObjects is then not reached.
            int alternativeValue = packetHandler.getInt();
            if (alternativeValue != -1) {
                throw new JBOBException(JBOBExceptionIDs.NotSupported);
            }
            boolean isValid = packetHandler.getBoolean();
            packetHandler.handleDeletedObjects();
            return isValid;
        }
	}


    /* --- package scope methods --- */
    
    final PsipentaBOImpl createBOInstance(RBOBRemotePointer BOPointer) {
        PsipentaBOImpl newBO = new PsipentaBOImpl(this, BOPointer);
        // The map holds weak references, so it does not keep BOs alive. A second BO for the same
        // remote pointer replaces the earlier entry.
        BOs.put(BOPointer, new WeakReference<PsipentaBOImpl>(newBO));
        return newBO;
    }
    
    final RBOBPacketHandler getPacketHandler() throws JBOBException {
        if (packetHandler == null) {
            throw new JBOBException(JBOBExceptionIDs.NotLoggedIn);
        }
        return packetHandler;
    }
    
    final PsipentaBOImpl getActiveBO()
            throws JBOBException, JBOBCoreException, JBOBConnectionLostException {
        if (!isLoggedIn()) {
            throw new JBOBException(JBOBExceptionIDs.NotLoggedIn);
        }
        
        synchronized (this) {
            packetHandler.initializePacket(RBOBPacket.ObjectType.APPLICATION,
                    RBOBPacket.FunctionId.APPLICATION_GET_ACTIVE_BO, applicationPointer);
            packetHandler.sendPacketAndWaitForReply();
            RBOBRemotePointer BOPointer = packetHandler.getPointer();
            packetHandler.handleDeletedObjects();
            // Every call wraps the pointer in a new PsipentaBOImpl, even if a live one exists for
            // it.
            return createBOInstance(BOPointer);
        }
    }


    /* --- helper methods --- */
    
    /**
     * Throws a detailed exception carrying the last server message and message ID.
     * 
     * @param id ID of the PSIPenta exception to be thrown.
     * @throws JBOBDetailedException
     */
    final void throwDetailedException(int id) throws JBOBDetailedException {
        
        int messageID = 0;
        String message = null;
        
        // If getMessage succeeds but getMessageID fails, the server message is kept and messageID
        // stays 0. This method always ends by throwing.
        try {
            message = this.getMessage();
            messageID = this.getMessageID();
        } catch (PsipentaException e) {
            if ((message == null) || (message.length() == 0)) {
                // Receiving the additional error message was not successful, so
                // take the message from the original Psipenta exception
                message = e.getMessage();
            }
        }
        throw new JBOBDetailedException(id, messageID, message);
    }
    
    /**
     * Called indirectly by a BO when some remote object died.
     * 
     * @param pointer points to a just destroyed remote object
     */
    public final void remoteObjectDestroyed(RBOBRemotePointer pointer) {
        // The loop stops at the first BO that claims the pointer. Entries whose BO was collected
        // are skipped but left in the map.
        for (Iterator<WeakReference<PsipentaBOImpl>> it = BOs.values().iterator(); it.hasNext();) {
            WeakReference<PsipentaBOImpl> weakBO = it.next();
            PsipentaBOImpl BO = weakBO.get();
            if (BO != null) {
                if (BO.remoteObjectDestroyed(pointer)) {
                    break;
                }
            }
        }
    }
    
    /**
     * Called by a Business Object when it logs itself off.
     * @param BO the Business Object to be removed from the map of Business Objects
     */
    final void removeBO(PsipentaBOImpl BO) {
        BOs.remove(BO.getRemotePointer());
    }


    /* --- private attributes --- */
    
    private RBOBSocket socket;
    private RBOBRemotePointer applicationPointer;
    private boolean loggedIn = false;

    /**
     * The server version, not null if already requested.
     */
    private String serverVersion;
    /**
     * The version of the server as an integer, built from the digits of the version string.
     */
    private int serverVersionAsInteger;

    
    private RBOBPacketHandler packetHandler;

    /**
     * TreeMap without a comparator needs RBOBRemotePointer keys to be mutually comparable. Equal
     * pointers map to one entry.
     */
    private TreeMap<RBOBRemotePointer, WeakReference<PsipentaBOImpl>> BOs = new TreeMap<RBOBRemotePointer, WeakReference<PsipentaBOImpl>>();

    
    static final int RETVAL_BO_ERROR = -7891766; 
    static final int RETVAL_FORCED_REFERENCE_STARTED = 7891831;
    static final int RETVAL_END_OF_DATA = 7895093;

}
