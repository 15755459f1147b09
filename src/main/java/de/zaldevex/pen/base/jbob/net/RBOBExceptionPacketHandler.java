package de.zaldevex.pen.base.jbob.net;

import de.zaldevex.pen.base.jbob.JBOBConnectionLostException;
import de.zaldevex.pen.base.jbob.JBOBCoreException;
import de.zaldevex.pen.base.jbob.JBOBException;
import de.zaldevex.pen.base.jbob.JBOBExceptionIDs;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class with static utility method to handle specific server-side exceptions.
 * 
 */
abstract class RBOBExceptionPacketHandler {

    /**
     * Turns an exception packet into the matching thrown exception and never returns normally. The
     * packet's read position must be at the packet type.
     */
    static void handleException(RBOBPacket packet) throws JBOBException, JBOBCoreException,
            JBOBConnectionLostException {
        // Consumes the type character and its ':' separator, so the handlers below start reading
        // at the exception record. An unknown code already throws here.
        RBOBPacket.PacketType packetType = packet.getPacketType();

        switch (packetType) {
        case XEXCGM_EXCEPTION:
            // This handler always ends with a throw, so control never actually falls through into
            // the standard handler.
            handlePsipentaException(packet);
            // fall through
        case STD_EXCEPTION:
            handleStandardException(packet);
            break;
        // REQUEST, ANSWER and QUIT packets end up at the throw below.
        default:
            break;
        }
        // packetType is not one of the packet types handled above
        throw new JBOBCoreException("Can't handle a packet of type " + packetType);
    }

    /**
     * Reads the server-side information from the exception packet and creates the corresponding JBOB exception.
     * 
     * @param packet
     *            packet containing the exception information
     * @throws JBOBException
     *             the thrown JBOB exception
     * @throws JBOBCoreException
     *             if a low-level communication error occurs
     * @throws JBOBConnectionLostException
     *             if the connection to the jBOB driver is lost
     */
    private static void handlePsipentaException(RBOBPacket packet) throws JBOBException, JBOBCoreException,
            JBOBConnectionLostException {
        // The fields are read in exactly the order the server writes them. Reordering any read
        // shifts every later field.
        String className, functionName, errorDescription;
        int line, exceptionId, symbolThatCausedTheError, messageLineId;
        String nameOfSymbolThatCausedTheError, messageLine;

        // throwing objects class name
        className = packet.getString();
        // throwing objects function name
        functionName = packet.getString();
        // exception handlers line number
        line = packet.getInt();
        // Bex reference
        exceptionId = JBOBException.convertExceptionID(packet.getInt());
        // get number of symbol that caused the error
        symbolThatCausedTheError = packet.getInt();
        // get name of symbol that caused the error
        nameOfSymbolThatCausedTheError = packet.getString();
        // error description
        errorDescription = packet.getString();
        // id of the message line
        messageLineId = packet.getInt();
        // message line text
        messageLine = packet.getString();

        // If available, handle the detailed information about the p.ENTA-level error cause.
        JBOBException exception;
        // A null or empty message line yields the plain exception without message line details.
        if (messageLine != null && messageLine.length() > 0) {
            exception = JBOBException.createDetailedException(exceptionId, errorDescription, messageLineId,
                    messageLine);
        } else {
            exception = new JBOBException(exceptionId, errorDescription);
        }

        // get p.ENTA call stack
        int errorMessageCount = packet.getInt();
        // A count of zero or less leaves the trace unset. Each entry is a length-prefixed string
        // that may span several blocks.
        if (errorMessageCount > 0) {
            List<String> errorMessages = new ArrayList<String>();
            for (int i = 0; i < errorMessageCount; ++i) {
                errorMessages.add(packet.getString());
            }
            exception.setPsipentaErrorTrace(errorMessages.toArray(new String[errorMessages.size()]));
        }

        throw exception;
    }

    /**
     * Reads an exception packet and creates the corresponding JBOB exception.
     * 
     * @param packet
     * @throws JBOBException
     * @throws JBOBCoreException
     * @throws JBOBConnectionLostException
     */
    private static void handleStandardException(RBOBPacket packet) throws JBOBException, JBOBCoreException,
            JBOBConnectionLostException {
        String message = packet.getString();
        // The return code is read only to consume it from the packet. Every standard exception
        // maps to InternalError regardless of its value.
        @SuppressWarnings("unused")
        int dllReturnCode = packet.getInt();

        throw new JBOBException(JBOBExceptionIDs.InternalError, message);
    }
}
