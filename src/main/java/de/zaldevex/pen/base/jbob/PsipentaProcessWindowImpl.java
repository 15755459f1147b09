/*
 * Drives a remote process window. skip, execute and getMethodName send PROCWIN requests, while
 * exit uses the general WIN_EXIT function with a true flag. Each call checks that the window is
 * not destroyed, locks the application, and sends one packet addressed by this window's remote
 * pointer. It then reads the reply before handleDeletedObjects. Only execute inspects its reply
 * code, turning RETVAL_BO_ERROR into a BoError through the application.
 */
package de.zaldevex.pen.base.jbob;

import de.zaldevex.pen.base.jbob.net.RBOBPacket;
import de.zaldevex.pen.base.jbob.net.RBOBPacketHandler;
import de.zaldevex.pen.base.jbob.net.RBOBRemotePointer;

class PsipentaProcessWindowImpl extends PsipentaWindowImpl implements PsipentaProcessWindow {

    PsipentaProcessWindowImpl(PsipentaBOImpl BO, RBOBRemotePointer processWindowPointer) {
        super(BO, processWindowPointer);
    }

    @Override
    public int getWindowType() {
        return PsipentaWindowTypes.ProcessWindow;
    }

    @Override
    public void skip() throws JBOBException, JBOBCoreException, JBOBConnectionLostException {
        if (application == null) {
            throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
        }

        synchronized (application) {
            RBOBPacketHandler packetHandler = application.getPacketHandler();

            packetHandler.initializePacket(
                RBOBPacket.ObjectType.PROCWIN, RBOBPacket.FunctionId.PROCWIN_SKIP,
                windowPointer);
            // skip carries no arguments beyond the window pointer given to initializePacket.
            packetHandler.sendPacketAndWaitForReply();

            // The reply int is read but not used.
            packetHandler.getInt();
            packetHandler.handleDeletedObjects();
        }
    }

    @Override
    public void execute() throws JBOBException, JBOBCoreException, JBOBConnectionLostException {
        if (application == null) {
            throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
        }

        synchronized (application) {
            RBOBPacketHandler packetHandler = application.getPacketHandler();

            packetHandler.initializePacket(
                RBOBPacket.ObjectType.PROCWIN, RBOBPacket.FunctionId.PROCWIN_EXECUTE,
                windowPointer);
            packetHandler.sendPacketAndWaitForReply();

            // Unlike skip, execute keeps the reply int because it decides whether an error is
            // raised.
            int result = packetHandler.getInt();
            packetHandler.handleDeletedObjects();

            // Only RETVAL_BO_ERROR is treated as failure; any other value returns normally. The
            // check runs after handleDeletedObjects, so deleted objects are handled even when the
            // error path is taken.
            if (result == PsipentaApplicationImpl.RETVAL_BO_ERROR) {
                // window is no longer valid => show user an appropriate error message
                application.throwDetailedException(JBOBExceptionIDs.BoError);
            }
        }
    }

    @Override
    public String getMethodName()
        throws JBOBException, JBOBCoreException, JBOBConnectionLostException {
        if (application == null) {
            throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
        }

        synchronized (application) {
            RBOBPacketHandler packetHandler = application.getPacketHandler();

            packetHandler.initializePacket(
                RBOBPacket.ObjectType.PROCWIN, RBOBPacket.FunctionId.PROCWIN_GET_METHOD_NAME,
                windowPointer);
            packetHandler.sendPacketAndWaitForReply();

            // The method name arrives as a single string in the reply.
            String methodName = packetHandler.getString();
            packetHandler.handleDeletedObjects();
            return methodName;
        }
    }

    @Override
    public void exit()
            throws JBOBException, JBOBCoreException, JBOBConnectionLostException {
        if (application == null) {
            throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
        }

        synchronized (application) {
            RBOBPacketHandler packetHandler = application.getPacketHandler();

            // Exit is addressed with object type WIN rather than PROCWIN, so it goes through the
            // general window functions; the boolean true is its only argument.
            packetHandler.initializePacket(
                RBOBPacket.ObjectType.WIN, RBOBPacket.FunctionId.WIN_EXIT,
                windowPointer);
            packetHandler.putBoolean(true);
            packetHandler.sendPacketAndWaitForReply();

            packetHandler.getInt();
            packetHandler.handleDeletedObjects();
        }
    }
}
