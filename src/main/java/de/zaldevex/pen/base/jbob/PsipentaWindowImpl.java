/*
 * Holds the state that every remote window proxy shares: the application, the owning BO and the
 * window's remote pointer. It implements the general window requests: clearing, reading one or
 * many field values, writing a field and querying the focused field. Each request is written to
 * the application's packet handler under a lock on the application and sent with a blocking wait.
 * Its reply is read in order before handleDeletedObjects runs. destroyed() nulls all three fields,
 * after which the methods that check application throw AlreadyDestroyed and getRemotePointer
 * returns null.
 */
package de.zaldevex.pen.base.jbob;

import de.zaldevex.pen.base.jbob.net.RBOBPacket;
import de.zaldevex.pen.base.jbob.net.RBOBPacketHandler;
import de.zaldevex.pen.base.jbob.net.RBOBRemotePointer;

abstract class PsipentaWindowImpl implements PsipentaWindow {
    /**
     * Taken from the BO at construction. It serves both as the lock for every request and as the
     * null marker for a destroyed window.
     */
    protected PsipentaApplicationImpl application;
    protected PsipentaBOImpl BO;
    /**
     * Remote handle sent with every request to address this window; other windows obtain it
     * through getRemotePointer.
     */
    protected RBOBRemotePointer windowPointer;

    protected PsipentaWindowImpl(PsipentaBOImpl BO, RBOBRemotePointer windowPointer) {
        // BO must not be null; the application is fetched from it once here and not looked up
        // again.
        application = BO.getApplicationImpl();
        this.BO = BO;
        this.windowPointer = windowPointer;
    }

    @Override
    public PsipentaBO getBO() throws JBOBException {
        if (application == null) {
            throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
        }

        // Returns the BO given at construction; after destroyed() the null check above throws
        // instead.
        return BO;
    }

    @Override
    abstract public int getWindowType();

    @Override
    public void clear() throws JBOBException, JBOBCoreException, JBOBConnectionLostException {
        if (application == null) {
            throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
        }

        synchronized (application) {
            RBOBPacketHandler packetHandler = application.getPacketHandler();

            packetHandler.initializePacket(
                RBOBPacket.ObjectType.WIN, RBOBPacket.FunctionId.WIN_CLEAR,
                windowPointer);
            packetHandler.sendPacketAndWaitForReply();
            packetHandler.handleDeletedObjects();
        }
    }

    @Override
    public String getFieldContent(String fieldName, String format, int row)
            throws JBOBException, JBOBCoreException, JBOBConnectionLostException {
        if (application == null) {
            throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
        }

        synchronized (application) {
            RBOBPacketHandler packetHandler = application.getPacketHandler();

            packetHandler.initializePacket(
                RBOBPacket.ObjectType.WIN, RBOBPacket.FunctionId.WIN2_GET_FIELD_CONTENT,
                windowPointer);
            // Name, format and row are written in this order; per the interface, row only matters
            // for N-row tables.
            packetHandler.putString(fieldName);
            packetHandler.putString(format);
            packetHandler.putInt(row);
            packetHandler.sendPacketAndWaitForReply();

            String fieldContent = packetHandler.getString();
            packetHandler.handleDeletedObjects();
            return fieldContent;
        }
    }

    @Override
    public String[] getFieldContents(String[] fieldNames, String format, int fromRow, int toRow)
            throws JBOBException, JBOBCoreException, JBOBConnectionLostException {
        if (application == null) {
            throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
        }

        synchronized (application) {
            RBOBPacketHandler packetHandler = application.getPacketHandler();

            packetHandler.initializePacket(
                RBOBPacket.ObjectType.WIN, RBOBPacket.FunctionId.WIN2_GET_FIELD_CONTENTS,
                windowPointer);
            // The names go out as one string array, followed by the format and the row range
            // fromRow to toRow. For example, two names with fromRow 0 and toRow 2 ask for rows 0,
            // 1 and 2 of each field.
            packetHandler.putStrings(fieldNames);
            packetHandler.putString(format);
            packetHandler.putInt(fromRow);
            packetHandler.putInt(toRow);
            
            packetHandler.sendPacketAndWaitForReply();

            String[] fieldContents = packetHandler.getStrings();

            // the reply carries a trailing string that is read but not used
            packetHandler.getString();
            packetHandler.handleDeletedObjects();
            return fieldContents;
        }
    }

    @Override
    public void setFieldContent(String fieldName, String newContent)
        throws JBOBException, JBOBCoreException, JBOBConnectionLostException {
        if (application == null) {
            throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
        }

        synchronized (application) {
            RBOBPacketHandler packetHandler = application.getPacketHandler();

            packetHandler.initializePacket(
                RBOBPacket.ObjectType.WIN, RBOBPacket.FunctionId.WIN2_SET_FIELD_CONTENT,
                windowPointer);
            packetHandler.putString(fieldName);
            packetHandler.putString(newContent);
            packetHandler.sendPacketAndWaitForReply();

            // A write reads no reply value before handling deleted objects.
            packetHandler.handleDeletedObjects();
        }
    }

    @Override
    public String getActiveField() throws JBOBException, JBOBCoreException, JBOBConnectionLostException {

        if (application == null) {
            throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
        }

        synchronized (application) {
            RBOBPacketHandler packetHandler = application.getPacketHandler();

            packetHandler.initializePacket(
                RBOBPacket.ObjectType.WIN, RBOBPacket.FunctionId.WIN_GET_ACTIVE_FIELD,
                windowPointer);
            packetHandler.sendPacketAndWaitForReply();

            String activeField = packetHandler.getString();
            packetHandler.handleDeletedObjects();
            return activeField;
        }
    }

    /**
     * Package-private and final; other windows, such as gotoProcessWindow in the selection window,
     * use it to address this window remotely. It returns null after destroyed().
     */
    final RBOBRemotePointer getRemotePointer() {
        return windowPointer;
    }

    /**
     * Clearing application makes later calls fail with AlreadyDestroyed instead of sending
     * requests. Clearing BO and windowPointer drops this proxy's references to them.
     */
    void destroyed() {
        application = null;
        BO = null;
        windowPointer = null;
    }
}
