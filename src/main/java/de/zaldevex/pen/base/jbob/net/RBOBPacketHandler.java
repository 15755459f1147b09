package de.zaldevex.pen.base.jbob.net;

import de.zaldevex.pen.base.jbob.JBOBConnectionLostException;
import de.zaldevex.pen.base.jbob.JBOBCoreException;
import de.zaldevex.pen.base.jbob.JBOBException;
import de.zaldevex.pen.base.jbob.JBOBExceptionIDs;
import de.zaldevex.pen.base.jbob.PsipentaApplicationImpl;

/**
 * Convenience class to work with an RBOBPacket
 */
public class RBOBPacketHandler {
	/**
	 * Reads and writes go through this one packet in sequence, so gets must follow the same order
	 * in which the server wrote the values.
	 */
	private final RBOBPacket packet;
	private final PsipentaApplicationImpl application;

	/**
	 * Initialize this packet handler with a new packet to handle that will be
	 * sent through this application implementation.
	 */
	public RBOBPacketHandler(RBOBPacket packet, PsipentaApplicationImpl application) {
		this.packet = packet;
		this.application = application;
	}

	/**
	 * Initialize the underlying RBOBPacket to work with packet type REQUEST
	 */
	public final void initializePacket(RBOBPacket.ObjectType objectType, RBOBPacket.FunctionId functionId,
			RBOBRemotePointer objectPointer) throws JBOBCoreException, JBOBConnectionLostException {
		// Must precede every put. The header fields follow in this fixed order, and any arguments
		// are put only after the closing ':'.
		packet.prepareToAcceptClientData();
		packet.putPacketType(RBOBPacket.PacketType.REQUEST);
		packet.putObjectType(objectType);
		packet.putFunctionId(functionId);
		packet.putPointer(objectPointer);
		packet.putChar(':');
	}

	/**
	 * Put a String into a PsipentaPacket. The functionality is delegated to 
	 * the underlying RBOBPacket
	 */
	public final void putString(String string) throws JBOBCoreException, JBOBConnectionLostException {
		packet.putString(string);
	}
	
	/**
	 * Write a String Array into the underlying RBOBPacket.
	 * Uses putInt() and putString() repeatedly.
	 */
	public final void putStrings(String[] strings) throws JBOBCoreException, JBOBConnectionLostException {
	    // A null array is written as count 0, the same as an empty one.
	    int count = (strings == null) ? 0 : strings.length;
	    putInt(count);
	    for (int index = 0; index < count; index++) {
	        putString(strings[index]);
	    }
    }
	
	/**
	 * Put an Int into a PsipentaPacket. The functionality is delegated to 
	 * the underlying RBOBPacket
	 */
	public final void putInt(int i) throws JBOBCoreException, JBOBConnectionLostException {
		packet.putInt(i);
	}

	/**
     * write an int array into the packet. Uses putInt() repeatedly
     */
    public final void putInts(int[] ints) throws JBOBCoreException, JBOBConnectionLostException {
        int count = (ints == null) ? 0 : ints.length;
        putInt(count);
        for (int index = 0; index < count; index++) {
            putInt(ints[index]);
        }
    }

    /**
     * write a boolean into the packet
     */
    public final void putBoolean(boolean b) throws JBOBCoreException, JBOBConnectionLostException {
        packet.putBoolean(b);
    }

    /**
     * write a remote pointer into the packet
     * 
     * @param pointer remote pointer to transfer
     */
    public final void putPointer(RBOBRemotePointer pointer) throws JBOBCoreException, JBOBConnectionLostException {
        packet.putPointer(pointer);
    }

    /**
	 * Get a String out of a PsipentaPacket. The functionality is delegated to 
	 * the underlying RBOBPacket
	 */
	public final String getString() throws JBOBCoreException, JBOBConnectionLostException {
		return packet.getString();
	}

	/**
	 * Read a String Array from the underlying RBOBPacket.
	 * Uses getInt() and getString() repeatedly. Returns null for an empty array.
	 */
	public final String[] getStrings() throws JBOBCoreException, JBOBConnectionLostException {
	    // A count of 0 gives null rather than an empty array, so an empty or null array sent by
	    // putStrings reads back as null. A negative count makes the array allocation throw.
	    int count = getInt();
	    if (count == 0)
	        return null;
	    String[] result = new String[count];
	    for (int index = 0; index < count; index++) {
	        result[index] = getString();
	    }
	    return result;
	}

	/**
	 * Get an Int out of a PsipentaPacket. The functionality is delegated to 
	 * the underlying RBOBPacket
	 */
	public final int getInt() throws JBOBCoreException, JBOBConnectionLostException {
		return packet.getInt();
	}

	/**
	 * Get a boolean out of a PsipentaPacket. The functionality is delegated to 
	 * the underlying RBOBPacket
	 */
	public final boolean getBoolean() throws JBOBCoreException, JBOBConnectionLostException {
		return packet.getBoolean();
	}

	/**
	 * Get a pointer out of a PsipentaPacket. The functionality is delegated to 
	 * the underlying RBOBPacket
	 */
	public final RBOBRemotePointer getPointer() throws JBOBCoreException, JBOBConnectionLostException {
		return packet.getPointer();
	}

	/**
	 * Finishes the preparation of the packet, sends it to the server and receives the reply.
	 * This method checks the packet type in the reply and in case of an exception
	 * packet it reconstructs the exception before it throws it here in the Java client
	 * code.
	 */
	public final void sendPacketAndWaitForReply() throws JBOBException, JBOBCoreException, JBOBConnectionLostException {
		packet.send();
		packet.receive();
		RBOBPacket.PacketType type = packet.peekPacketType();
		switch (type) {
		case ANSWER:
			// Consumes the type already peeked, so the next get reads the answer's payload.
			packet.getPacketType();
			break;

		case XEXCGM_EXCEPTION:
		case STD_EXCEPTION:
			try {
				RBOBExceptionPacketHandler.handleException(packet);
			} catch (JBOBException e) {
				// Reached only when handleException throws a JBOBException. The deleted-object
				// list is read from wherever that left the packet, and the application is notified
				// before the exception propagates.
				handleDeletedObjects();
				throw e;
			}
			// If handleException returns without throwing, this method returns normally and the
			// deleted-object list is left unread.
			break;

		default:
			throw new JBOBException(JBOBExceptionIDs.InternalError, "Unexpected type of reply packet: " + type);
		}
	}
	
	/**
	 * Handler for deleted objects. Reads the list of pointers of objects deleted on the
	 * server side and notifies the application about each of them.
	 */
	final public void handleDeletedObjects() throws JBOBCoreException, JBOBConnectionLostException {
		// A count of zero or less reads no pointers.
		int numberOfDeletedPointers = getInt();
		for (int deletedPointers = 0; deletedPointers < numberOfDeletedPointers; deletedPointers++) {
			RBOBRemotePointer objectPointer = getPointer();
			application.remoteObjectDestroyed(objectPointer);
		}
	}
}
