/*
 * Supplies the requests shared by selection windows such as the overview: running a named
 * operation and switching to a process window. Both are sent as SELWIN requests addressed by this
 * window's remote pointer, and subclasses provide only the window type. Both methods read a reply
 * code. When it is RETVAL_BO_ERROR, they hand a BoError to the application after deleted objects
 * have been handled.
 */
package de.zaldevex.pen.base.jbob;

import de.zaldevex.pen.base.jbob.net.RBOBPacket;
import de.zaldevex.pen.base.jbob.net.RBOBPacketHandler;
import de.zaldevex.pen.base.jbob.net.RBOBRemotePointer;

abstract class PsipentaSelectionWindowImpl extends PsipentaWindowImpl implements PsipentaSelectionWindow {
    protected PsipentaSelectionWindowImpl(PsipentaBOImpl BO, RBOBRemotePointer windowPointer) {
        super(BO, windowPointer);
    }

    @Override
    abstract public int getWindowType();

    @Override
    public void execute(final String nameOfOperation)
        throws JBOBException, JBOBCoreException, JBOBConnectionLostException {
        if (application == null) {
            throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
        }

        synchronized (application) {
            RBOBPacketHandler packetHandler = application.getPacketHandler();

            packetHandler.initializePacket(
                RBOBPacket.ObjectType.SELWIN, RBOBPacket.FunctionId.SELWIN_EXECUTE,
                windowPointer);
            // The operation name is sent exactly as given; which names are accepted is decided
            // remotely.
            packetHandler.putString(nameOfOperation);
            packetHandler.sendPacketAndWaitForReply();

            int result = packetHandler.getInt();
            packetHandler.handleDeletedObjects();

            if (result == PsipentaApplicationImpl.RETVAL_BO_ERROR) {
                // window is no longer valid => show user an appropriate error message
                application.throwDetailedException(JBOBExceptionIDs.BoError);
            }
        }
    }

    @Override
    public void gotoProcessWindow(PsipentaProcessWindow processWindow)
        throws JBOBException, JBOBCoreException, JBOBConnectionLostException {
        if (application == null) {
            throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
        }

        synchronized (application) {
            RBOBPacketHandler packetHandler = application.getPacketHandler();

            packetHandler.initializePacket(
                RBOBPacket.ObjectType.SELWIN, RBOBPacket.FunctionId.SELWIN_GOTO_PROCESS_WINDOW,
                windowPointer);
            // The target travels as its remote pointer. The cast requires a
            // PsipentaProcessWindowImpl, since any other implementation throws ClassCastException.
            // A null argument fails with NullPointerException before the packet is sent.
            packetHandler.putPointer(((PsipentaProcessWindowImpl) processWindow).getRemotePointer());
            packetHandler.sendPacketAndWaitForReply();

            int result = packetHandler.getInt();
            packetHandler.handleDeletedObjects();

            if (result == PsipentaApplicationImpl.RETVAL_BO_ERROR) {
                // window is no longer valid => show user an appropriate error message
                application.throwDetailedException(JBOBExceptionIDs.BoError);
            }
        }
    }
}
