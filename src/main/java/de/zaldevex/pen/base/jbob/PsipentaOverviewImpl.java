/*
 * Drives an overview window held on the remote side. Each method packs a request of object type
 * OVERVIEW with this window's remote pointer and its arguments, sends it through the application's
 * packet handler, and blocks for the reply. It reads any result before letting the handler process
 * deleted objects. General window and selection requests come from the superclasses; this class
 * adds counting rows, selecting and deselecting rows, removing the selection, going to the detail
 * and creating a collective-reference BO. Each method locks the application object, so requests
 * from windows of one application go out one at a time.
 */
package de.zaldevex.pen.base.jbob;

import de.zaldevex.pen.base.jbob.net.RBOBPacket;
import de.zaldevex.pen.base.jbob.net.RBOBPacketHandler;
import de.zaldevex.pen.base.jbob.net.RBOBRemotePointer;

class PsipentaOverviewImpl extends PsipentaSelectionWindowImpl implements PsipentaOverview {
    /**
     * Takes the owning BO and the remote handle of this overview; the superclass reads the
     * application from the BO, so BO must not be null.
     */
    PsipentaOverviewImpl(PsipentaBOImpl BO, RBOBRemotePointer overviewPointer) {
        super(BO, overviewPointer);
    }

    @Override
    public int getWindowType() {
        return PsipentaWindowTypes.Overview;
    }

    @Override
    public int getArraySize(int context) throws JBOBException, JBOBCoreException, JBOBConnectionLostException {
        // application is set to null by destroyed(), so a null here means this window was torn
        // down; the method fails with AlreadyDestroyed before anything is written to the packet
        // handler.
        if (application == null) {
            throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
        }

        // Locking the application keeps one thread's request and reply on its packet handler from
        // interleaving with another thread's use of the same handler.
        synchronized (application) {
            RBOBPacketHandler packetHandler = application.getPacketHandler();

            packetHandler.initializePacket(
                RBOBPacket.ObjectType.OVERVIEW, RBOBPacket.FunctionId.OVERVIEW_GET_ARRAY_SIZE,
                windowPointer);
            packetHandler.putInt(context);
            packetHandler.sendPacketAndWaitForReply();

            // The reply's int is the value returned to the caller; it is read before
            // handleDeletedObjects, which is the last step of every request in these classes.
            int arraySize = packetHandler.getInt();
            packetHandler.handleDeletedObjects();
            return arraySize;
        }
    }

    @Override
    public void select(int row, int context) throws JBOBException,
                                                    JBOBCoreException,
                                                    JBOBConnectionLostException {
        if (application == null) {
            throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
        }

        synchronized (application) {
            RBOBPacketHandler packetHandler = application.getPacketHandler();

            packetHandler.initializePacket(
                RBOBPacket.ObjectType.OVERVIEW, RBOBPacket.FunctionId.OVERVIEW_SELECT,
                windowPointer);
            packetHandler.putInt(row);
            packetHandler.putInt(context);
            packetHandler.sendPacketAndWaitForReply();

            // The reply int is read and dropped, since select reports nothing to the caller.
            packetHandler.getInt();
            packetHandler.handleDeletedObjects();
        }
    }

    @Override
    public void selectMultiple(int[] rows, int context)
            throws JBOBException, JBOBCoreException, JBOBConnectionLostException {
        if (application == null) {
            throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
        }

        synchronized (application) {
            RBOBPacketHandler packetHandler = application.getPacketHandler();

            packetHandler.initializePacket(
                RBOBPacket.ObjectType.OVERVIEW, RBOBPacket.FunctionId.OVERVIEW_SELECT_MULTIPLE,
                windowPointer);
            // All rows go out in one putInts call followed by context, so several rows cost one
            // round trip rather than one per row; unlike select, no reply int is read here.
            packetHandler.putInts(rows);
            packetHandler.putInt(context);
            packetHandler.sendPacketAndWaitForReply();

            packetHandler.handleDeletedObjects();
        }
    }


    @Override
    public void deselect(int row, int context)
        throws JBOBException, JBOBCoreException, JBOBConnectionLostException {
        if (application == null) {
            throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
        }

        synchronized (application) {
            RBOBPacketHandler packetHandler = application.getPacketHandler();

            packetHandler.initializePacket(
                RBOBPacket.ObjectType.OVERVIEW, RBOBPacket.FunctionId.OVERVIEW_DESELECT,
                windowPointer);
            packetHandler.putInt(row);
            packetHandler.putInt(context);
            packetHandler.sendPacketAndWaitForReply();

            packetHandler.getInt();
            packetHandler.handleDeletedObjects();
        }
    }

    @Override
    public void removeSelected(int context)
        throws JBOBException, JBOBCoreException, JBOBConnectionLostException {
        if (application == null) {
            throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
        }

        synchronized (application) {
            RBOBPacketHandler packetHandler = application.getPacketHandler();

            packetHandler.initializePacket(
                RBOBPacket.ObjectType.OVERVIEW, RBOBPacket.FunctionId.OVERVIEW_REMOVE_SELECTED,
                windowPointer);
            packetHandler.putInt(context);
            packetHandler.sendPacketAndWaitForReply();

            packetHandler.handleDeletedObjects();
        }
    }

    @Override
    public void gotoDetail(int context)
        throws JBOBException, JBOBCoreException, JBOBConnectionLostException {
        if (application == null) {
            throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
        }

        synchronized (application) {
            RBOBPacketHandler packetHandler = application.getPacketHandler();

            packetHandler.initializePacket(
                RBOBPacket.ObjectType.OVERVIEW, RBOBPacket.FunctionId.OVERVIEW_GOTO_DETAIL,
                windowPointer);
            packetHandler.putInt(context);
            packetHandler.sendPacketAndWaitForReply();

            packetHandler.getInt();
            packetHandler.handleDeletedObjects();
        }
    }

    @Override
    public PsipentaBO createCollectiveReferenceBO(String nameOfReference)
        throws JBOBException, JBOBCoreException {
        if (application == null) {
            throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
        }

        synchronized (application) {
            RBOBPacketHandler packetHandler = application.getPacketHandler();

            packetHandler.initializePacket(
                RBOBPacket.ObjectType.OVERVIEW, RBOBPacket.FunctionId.OVERVIEW_CREATE_COLLECTIVE_REFERENCE_BO,
                windowPointer);

            // The reference name is the only argument; the reply carries the remote pointer of the
            // newly created BO.
            packetHandler.putString(nameOfReference);
            packetHandler.sendPacketAndWaitForReply();

            // The pointer is read from the reply before handleDeletedObjects, matching the
            // read-then-handle order used in every other request.
            RBOBRemotePointer BOPointer = packetHandler.getPointer();

            packetHandler.handleDeletedObjects();

            // Still inside the lock, createBOInstance wraps the remote pointer into the PsipentaBO
            // handed back to the caller.
            return application.createBOInstance(BOPointer);
        }
    }
}
