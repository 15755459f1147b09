package de.zaldevex.pen.base.jbob.net;

import de.zaldevex.pen.base.jbob.JBOBConnectionLostException;
import de.zaldevex.pen.base.jbob.JBOBCoreException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;

/**
 * This class represents packets.<br>
 * A RBOBPacket contains all data that belongs together and is sent or received with a single socket request. It
 * is represented and sent as a sequence of one or more blocks on the socket level. From the top-level point of
 * view, the underlying blocking paradigm is almost transparent. Reading or writing is done in a stream like
 * fashion using the methods provided by a RBOBPacket.
 * 
 */
public class RBOBPacket {

    // ***********************************************************
    // * Enumerated types.
    // ***********************************************************

    /**
     * Represents all possible jBOB driver-internal identifiers of the exposed object types. Used as the first
     * part of the function identifier.
     */
    public enum ObjectType {
        APPLICATION,
        BO, OVERVIEW, DETAIL, WIN, SELWIN, PROCWIN, FILTER;

        /**
         * Returns the ordinal, so the declaration order is the protocol code: APPLICATION sends 0
         * and FILTER sends 7. Inserting or reordering constants changes what the driver receives.
         */
        final int getProtocolRepresentation() {
            return ordinal();
        }
    }

    /**
     * Lists all types of jBOB socket packets, complete with their respective protocol-level representations.
     */
    public enum PacketType implements PacketTypeProtocolRepresentations {

        // ***********************************************************
        // * Elements of the enum.
        // ***********************************************************

        REQUEST(REQUEST_CODE), ANSWER(ANSWER_CODE), XEXCGM_EXCEPTION(XEXCGM_EXCEPTION_CODE), STD_EXCEPTION(
            STD_EXCEPTION_CODE), QUIT(QUIT_CODE); // QUIT is enumerated, but no longer used

        // ***********************************************************
        // * Constructors.
        // ***********************************************************

        PacketType(char protocolRepresentation) {
            this.protocolRepresentation = protocolRepresentation;
        }

        // ***********************************************************
        // * Protocol-internal helper methods.
        // ***********************************************************

        final char getProtocolRepresentation() {
            return protocolRepresentation;
        }

        // ***********************************************************
        // * Member variables.
        // ***********************************************************

        private final char protocolRepresentation;

        // ***********************************************************
        // * Static operations.
        // ***********************************************************

        static PacketType getPacketType(char protocolRepresentation) throws JBOBCoreException {
            // QUIT_CODE has no case here, so a received '6' is rejected like any unknown code.
            switch (protocolRepresentation) {
            case REQUEST_CODE:
                return REQUEST;
            case ANSWER_CODE:
                return ANSWER;
            case XEXCGM_EXCEPTION_CODE:
                return XEXCGM_EXCEPTION;
            case STD_EXCEPTION_CODE:
                return STD_EXCEPTION;
            default:
                throw new JBOBCoreException("Invalid packet type: " + protocolRepresentation);
            }
        }
    }

    /**
     * Just the packet type code constants of the enum.
     */
    public interface PacketTypeProtocolRepresentations {

        // ***********************************************************
        // * Constants.
        // ***********************************************************

        static final char REQUEST_CODE = '1';
        static final char ANSWER_CODE = '3';
        static final char XEXCGM_EXCEPTION_CODE = '4';
        static final char STD_EXCEPTION_CODE = '5';
        static final char QUIT_CODE = '6'; // QUIT is enumerated, but no longer used

    }

    /**
     * Lists all remote-callable functions and their respective protocol-level representations. <br>
     * Stylistic note: The "BO_" prefix is kept even when 'BO' can be inferred from the name, as not doing so
     * would introduce ambiguity.
     * 
     */
    public enum FunctionId {

        // ***********************************************************
        // * Elements of the enum.
        // ***********************************************************

        // *** Application object ***
        APPLICATION_GET_ACTIVE_BO(1002),
        /**
         * Codes are explicit and sent by putFunctionId with a four-digit width, so they must stay
         * within 0 to 9999 to keep that width.
         */
        APPLICATION_LOGIN(1004),
        APPLICATION_LOGOUT(1005),
        APPLICATION_CREATE_BO(1006),
        APPLICATION_DESTROY_BO(1007),
        APPLICATION_GET_MESSAGE_ID(1012),
        APPLICATION_PING(1013),
        APPLICATION_GET_SERVER_VERSION(1014),
        APPLICATION_GET_UNICODE_MESSAGE(1015),
        APPLICATION_GET_TEXT_TYPE(1016),
        APPLICATION_GET_TEXT_ENUM(1017),
        APPLICATION_VERIFY_PASSWORD(2000),

        // *** BO object ***
        BO_GET_FILTER(1021),
        BO_GET_OVERVIEW(1022),
        BO_GET_DETAIL(1023),
        BO_GET_PROCESS_WINDOW(1024),
        BO_SET_ACTIVE_WIN(1025),
        BO_GET_ACTIVE_WIN(1026),
        BO_SET_FIELD_CONTENT(1027),
        BO_GET_FIELD_CONTENT(1028),
        BO_GET_ARRAY_SIZE(1030),
        BO_CREATE_REFERENCE_BO(1036),
        BO_FINISH_LOOKUP_REFERENCE(1037),
        BO_GET_SHORT_NAME(1038),
        BO_GET_FIELD_CONTENTS(1039),

        // *** Window object ***
        WIN_EXIT(1040),
        WIN_CLEAR(1043),
        WIN_GET_ACTIVE_FIELD(1045),
        WIN2_GET_FIELD_CONTENT(1046),
        WIN2_GET_FIELD_CONTENTS(1047),
        WIN2_SET_FIELD_CONTENT(1048),

        // *** SelWin object ***
        SELWIN_EXECUTE(1050),
        SELWIN_GOTO_PROCESS_WINDOW(1051),

        // *** Filter object ***
        FILTER_GOTO_OVERVIEW(1061),
        FILTER_GOTO_DETAIL(1062),

        // *** Overview object ***
        OVERVIEW_GOTO_DETAIL(1071),
        OVERVIEW_SELECT(1072),
        OVERVIEW_DESELECT(1073),
        OVERVIEW_REMOVE_SELECTED(1074),
        OVERVIEW_CREATE_COLLECTIVE_REFERENCE_BO(1075),
        OVERVIEW_SELECT_MULTIPLE(1076),
        OVERVIEW_GET_ARRAY_SIZE(1077),

        // *** Detail object ***
        DETAIL_GOTO_OVERVIEW(1081),
        DETAIL_SKIP(1083),
        DETAIL_READ(1084),
        DETAIL_SAVE(1085),
        DETAIL_REMOVE(1086),
        DETAIL_DETAIL_EXECUTE(1087),

        // *** ProcWin object ***
        PROCWIN_SKIP(1100),
        PROCWIN_EXECUTE(1101),
        PROCWIN_GET_METHOD_NAME(1102);

        // ***********************************************************
        // * Constructors.
        // ***********************************************************

        FunctionId(int protocolRepresentation) {
            this.protocolRepresentation = protocolRepresentation;
        }

        // ***********************************************************
        // * Protocol-internal helper methods.
        // ***********************************************************

        final int getProtocolRepresentation() {
            return protocolRepresentation;
        }

        // ***********************************************************
        // * Member variables.
        // ***********************************************************

        private final int protocolRepresentation;

    }

    // ***********************************************************
    // * Constants.
    // ***********************************************************

    /**
     * The size of the TPPG block header in bytes, holding the payload size.
     */
    private static final int packetHeaderSize = 4;

    /**
     * The maximum payload size in a block in bytes.
     * (2^14-4).
     */
    private static final int maxPayloadSize = (1 << 14) - packetHeaderSize;

    // ***********************************************************
    // * Constructors.
    // ***********************************************************

    /**
     * Constructs a packet communicating over a given socket. A packet which is constructed is emtpy.
     * Data to send can be inserted using the putXXX methods, after prepareToAcceptClientData() was called to
     * set the buffer in a valid state.
     * 
     * @param socket
     *            The socket that this packet operates on.
     */
    public RBOBPacket(RBOBSocket socket) {
        this.socket = socket;
        // Payload characters are UTF-16 little-endian on the wire. The char view created below
        // keeps the byte order in effect when it is created, so the later switches of packetBuffer
        // to big-endian for the header ints do not affect it.
        packetBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The char view starts at byte 4, so char index 0 is the block marker right after the
        // header. Its capacity is (16384 - 4) / 2 = 8190 chars.
        packetBuffer.position(packetHeaderSize);
        packetData = packetBuffer.asCharBuffer();
        prepareToAcceptClientData();
    }

    // ***********************************************************
    // * data transmitting operations.
    // ***********************************************************

    /**
     * Sends the data buffered in the packet as a TPPG block stuffed with the character '-'. This operation will
     * always be the last block of the transmission.
     * 
     * @throws JBOBCoreException
     * @throws JBOBConnectionLostException
     */
    public final void send() throws JBOBCoreException, JBOBConnectionLostException {
        // This is the final block of the packet and is marked '-'.
        sendBlock(false);
    }

    /**
     * Sends the data buffered in the packet as a TPPG block. The block that was sent is removed from the buffer.
     * 
     * @param moreDataWillFollow
     *            states if more blocks will follow after this one.
     * @throws JBOBCoreException
     * @throws JBOBConnectionLostException
     */
    final void sendBlock(boolean moreDataWillFollow) throws JBOBCoreException, JBOBConnectionLostException {
        // The socket is null after receiveBlock has closed it on a protocol error.
        if (socket == null) {
            throw new JBOBConnectionLostException();
        }

        // stuff a dash if this packet contains the full remote call,
        // and stuff a plus otherwise.
        packetData.put(0, (moreDataWillFollow ? '+' : '-'));

        // The payload bytes include the marker char. For example, position 11 (marker plus 10 data
        // chars) gives 22 bytes.
        int payloadSize = packetData.position() * Character.SIZE / Byte.SIZE;

        // The block size is to be transmitted in network byte order, i.e. big-endian
        packetBuffer.order(ByteOrder.BIG_ENDIAN);
        packetBuffer.putInt(0, payloadSize);

        // Retrieve socket output stream and send entire block
        try {
            OutputStream outputStream = socket.getOutputStream();
            outputStream.write(packetBuffer.array(), 0, packetHeaderSize + payloadSize);
            outputStream.flush();
        } catch (IOException e) {
            // translate to jbob-style exception
            throw new JBOBCoreException(e);
        }

        // Resets to position 1, so the next putXXX starts a new block. The sent chars are not
        // kept.
        prepareToAcceptClientData();
    }

    /**
     * Sends the data buffered in the packet as a non-stream mode block.
     * <br>
     * 
     * @throws JBOBCoreException
     * @throws JBOBConnectionLostException
     */
    final void sendBlockInNonStreamingMode() throws JBOBCoreException, JBOBConnectionLostException {
        if (socket == null) {
            throw new JBOBConnectionLostException();
        }

        // This trailing zero char is dropped as filler by the receiver. If the buffer is full,
        // putChar first sends a '+' block.
        putChar((char) 0); // dll API return value

        // Counts the chars from index 1 up to and including the zero char, leaving out the marker.
        // For example, position 12 gives (12 - 1) * 2 = 22 bytes.
        int payloadSize = (packetData.position() - 1) * Character.SIZE / Byte.SIZE;

        // Retrieve socket output stream and send entire block
        try {
            OutputStream outputStream = socket.getOutputStream();
            // first write the TPPG header
            ByteBuffer headerPacket = ByteBuffer.allocate(packetHeaderSize + 4);
            headerPacket.order(ByteOrder.BIG_ENDIAN);
            // The first block is a TPPG block of size 4 whose payload is the size of the data that
            // follows.
            headerPacket.putInt(0, 4);
            headerPacket.putInt(packetHeaderSize, payloadSize);
            outputStream.write(headerPacket.array(), 0, packetHeaderSize + 4);

            // we must skip the header of the packetBuffer, because the client declaration is based on
            // the block of the payload, without consideration of the receive and transmission blocks!
            int headerSize = 2;
            packetBuffer.order(ByteOrder.BIG_ENDIAN);
            // Writing the size into bytes 2-5 overwrites the marker char at bytes 4-5. Sending
            // from byte 2 therefore yields the size followed directly by the data chars from index
            // 1, giving the stream 4, size, size, data.
            packetBuffer.putInt(headerSize, payloadSize);
            // The length 4 + payloadSize covers the size int and exactly the chars counted above.
            outputStream.write(packetBuffer.array(), headerSize, packetHeaderSize + payloadSize);
            outputStream.flush();
        } catch (IOException e) {
            // translate to jbob-style exception
            throw new JBOBCoreException(e);
        }

        prepareToAcceptClientData();
    }

    /**
     * Receives a TPPG block from the socket. A previously unread remainder of the receive buffer is
     * overwritten.
     * 
     * @throws JBOBCoreException
     * @throws JBOBConnectionLostException
     */
    public final void receive() throws JBOBCoreException, JBOBConnectionLostException {
        // A fresh receive accepts a first block regardless of how the previous packet ended.
        moreBlocksToFollow = true;
        receiveBlock();
    }

    /**
     * Receives a TPPG block from the socket. A previously unread remainder of the receive buffer is
     * overwritten.
     * 
     * @throws JBOBCoreException
     * @throws JBOBConnectionLostException
     */
    final void receiveBlock() throws JBOBCoreException, JBOBConnectionLostException {
        if (socket == null) {
            throw new JBOBConnectionLostException();
        }

        // Any number of transposition blocks can belong to a single remote call.
        // All TPPG blocks except the last one are stuffed with a '+', the last one is stuffed with
        // a '-'.
        boolean blockReceived = false;
        // An IOException is rethrown from its own catch clause and so skips the socket-closing
        // branch. A JBOBConnectionLostException from readBytes also passes through with the socket
        // left open.
        try {
            // Reading past a '-' block is a protocol error and closes the socket through the catch
            // below.
            if (!moreBlocksToFollow) {
                throw new JBOBCoreException("The previous TPPG block received did not indicate further blocks");
            }

            // Retrieve socket input stream and read block size
            InputStream inputStream = socket.getInputStream();
            byte[] buffer = packetBuffer.array();
            readBytes(inputStream, buffer, 0, packetHeaderSize); // read TPPG (4-byte network order) size
            packetBuffer.order(ByteOrder.BIG_ENDIAN);
            int payloadSize = packetBuffer.getInt(0);
            // Accepts 1 to 16380 bytes, the most that fits behind the header in packetBuffer.
            if (payloadSize <= 0 || payloadSize > maxPayloadSize) {
                throw new JBOBCoreException("Invalid TPPG block with size " + payloadSize + " received");
            }

            // Read the block's contents, then construct a character buffer view of the data
            readBytes(inputStream, buffer, packetHeaderSize, payloadSize);
            // The limit in chars is bytes / 2, so an odd byte count drops the last byte. For
            // example, 7 bytes give 3 chars.
            packetData.limit(payloadSize * Byte.SIZE / Character.SIZE);
            packetData.position(0);
            // The first char is the block marker and is consumed here, so reads start at the data.
            moreBlocksToFollow = (packetData.get() == '+');
            blockReceived = true;
        } catch (JBOBCoreException e) {
            // This is a serious connection or protocol error. Let's close the socket and throw.
            if (socket != null) {
                // After a protocol error the socket is closed and nulled, so every later send or
                // receive throws JBOBConnectionLostException.
                try {
                    socket.close();
                } catch (IOException ex) {
                    // Nothing to do about that
                }
                socket = null;
            }
            throw e;
        } catch (IOException e) {
            // translate to jbob-style exception
            throw new JBOBCoreException(e);
        } finally {
            // On any failure the buffer is emptied and no further blocks are expected.
            // hasDataAvailableForReading then returns false, and getChar fails instead of reading
            // stale data.
            if (!blockReceived) {
                packetData.limit(0);
                packetData.position(0);
                moreBlocksToFollow = false;
            }
        }
    }

    /**
     * Receives a TPPG block from the socket for just in non Streaming Mode. A previously unread remainder of
     * the receive buffer is overwritten.
     * 
     * @throws JBOBCoreException
     * @throws JBOBConnectionLostException
     */
    final void receiveBlockInNonStreamingMode() throws JBOBCoreException, JBOBConnectionLostException {
        if (socket == null) {
            throw new JBOBConnectionLostException();
        }

        // Any number of transposition blocks can belong to a single remote call.
        // All TPPG blocks except the last one are stuffed with a '+', the last one is stuffed with
        // a '-'.
        boolean blockReceived = false;
        // Unlike receiveBlock, a protocol error here does not close the socket, and no '+' or '-'
        // marker is expected.
        try {
            // Retrieve socket input stream and read block size
            InputStream inputStream = socket.getInputStream();
            byte[] buffer = packetBuffer.array();
            readBytes(inputStream, buffer, 0, packetHeaderSize); // read TPPG (4-byte network order) size
            packetBuffer.order(ByteOrder.BIG_ENDIAN);
            int payloadSize = packetBuffer.getInt(0);
            // The first block must be the 4-byte size block produced by
            // sendBlockInNonStreamingMode.
            if (payloadSize != 4) { // write client data read block
                throw new JBOBCoreException("Invalid TPPG block with size " + payloadSize + " received");
            }

            // Read at byte 0 with the big-endian order set above.
            readBytes(inputStream, buffer, 0, packetHeaderSize); // Buffer size
            int bufferSize = packetBuffer.getInt(0);

            readBytes(inputStream, buffer, 0, packetHeaderSize); // read client data size
            packetBuffer.order(ByteOrder.BIG_ENDIAN);
            payloadSize = packetBuffer.getInt(0);
            // The size inside the size block and the size in front of the data must agree.
            if (payloadSize <= 0 || payloadSize > maxPayloadSize || payloadSize != bufferSize) {
                throw new JBOBCoreException("Invalid TPPG block with size " + payloadSize + " received");
            }

            // Read the block's contents, then construct a character buffer view of the data
            readBytes(inputStream, buffer, packetHeaderSize, payloadSize);
            // Data starts at char 0 because there is no marker. The last char is the zero filler
            // and is left out, so 22 bytes give 11 - 1 = 10 chars.
            packetData.limit(payloadSize * Byte.SIZE / Character.SIZE - 1); // skip filler
            packetData.position(0);
            // A non-streaming packet is always a single block.
            moreBlocksToFollow = false;
            blockReceived = true;
        } catch (IOException e) {
            // translate to jbob-style exception
            throw new JBOBCoreException(e);
        } finally {
            if (!blockReceived) {
                packetData.limit(0);
                packetData.position(0);
                moreBlocksToFollow = false;
            }
        }
    }

    // ***********************************************************
    // * data buffer operations.
    // ***********************************************************

    /**
     * Prepares the send buffer for putXXX operations by client data.
     */
    public final void prepareToAcceptClientData() {
        // A packet to be sent is ready to be repopulated with data
        moreBlocksToFollow = false;

        // Initialize the internal character buffer
        packetData.limit(8190);

        // Position at 1 because we use just the char at 0 to stuff the packet.
        packetData.position(1);
    }

    /**
     * A client hasDataAvailableForReading() if (a) a previously received TPGG block has not been fully read, or
     * (b) we expect more TPGG blocks to follow.
     * 
     */
    public final boolean hasDataAvailableForReading() {
        // Also true when the current block is exhausted but the last marker was '+'. The next read
        // then fetches that block.
        return (packetData.hasRemaining() || moreBlocksToFollow);
    }

    // ***********************************************************
    // * Data putting operations.
    // ***********************************************************

    /**
     * Appends a single character.
     */
    final void putChar(char charToAppend) throws JBOBCoreException, JBOBConnectionLostException {
        // A full buffer is first sent as a '+' block, so a packet may span any number of blocks.
        if (!packetData.hasRemaining()) {
            this.sendBlock(true);
        }
        packetData.put(charToAppend);
    }

    /**
     * Appends a string argument in jBOB transposition format, i.e. as a decimal count of characters followed by
     * a single ':', followed by the string itself when {@code string} is not {@code null}. When {@code string}
     * is {@code null}, appends "00000-".
     */
    final void putString(String string) throws JBOBCoreException, JBOBConnectionLostException {
        if (string != null) {
            int length = string.length();
            // The length is written with at least 5 digits: "abc" becomes "00003:abc".
            putInt(length, PROTOCOL_SIZE_OF_STRING_LENGTH);
            putChar(':');

            // Put the string at the put position
            putChars(string, 0, length);
        } else {
            // A null string is written as length 0 followed by '-' in place of ':', which
            // getString reads back as null.
            putChars("00000-", 0, "00000-".length());
        }
    }

    /**
     * Appends a number of chars from an existing string, starting {@code startIndex} characters into
     * {@code data}.
     */
    final void putChars(String data, int startIndex, int numberOfCharsToPut) throws JBOBCoreException, JBOBConnectionLostException {
        // first determine how many chars we can put into the current TPPG Socket block
        int remaining = packetData.remaining();
        int charsInCurrentBlock = (numberOfCharsToPut <= remaining ? numberOfCharsToPut : remaining);

        // put up to the number of remaining char in the current block
        if (charsInCurrentBlock > 0) {
            // CharBuffer.put(String, start, end) takes an end index, not a count, unlike the get
            // call in getChars.
            packetData.put(data, startIndex, startIndex + charsInCurrentBlock);
        }

        // handle the remaining chars, use new TPPG Block and do it recursively
        if (numberOfCharsToPut > charsInCurrentBlock) {
            // Each overflow sends a full '+' block and continues with the rest from position 1 of
            // the emptied buffer.
            sendBlock(true);
            putChars(data, startIndex + charsInCurrentBlock, numberOfCharsToPut - charsInCurrentBlock);
        }
    }

    /**
     * Appends an int argument in jBOB transposition format, i.e. as a decimal count of at least 10 characters.
     */
    final void putInt(int value) throws JBOBCoreException, JBOBConnectionLostException {
        putInt(value, PROTOCOL_SIZE_OF_INT);
    }

    /**
     * Appends an int argument in jBOB transposition format, i.e. as a decimal count of at least
     * {@code numberOfDigits} characters, left-padded with zeroes.
     */
    final void putInt(int value, int numberOfDigits) throws JBOBCoreException, JBOBConnectionLostException {
        String absValueAsString = Integer.toString((value >= 0) ? value : -value);
        int lengthOfAbsValue = absValueAsString.length();
        int lengthOfValue = lengthOfAbsValue;
        // The sign comes before the padding and counts towards the width: -42 with 10 digits
        // becomes "-000000042".
        if (value < 0) {
            putChar('-');
            lengthOfValue += 1;
        }
        // Padding comes from ZEROES, so at most 10 zeroes can be added. Values longer than
        // numberOfDigits are written in full, not cut.
        if (lengthOfValue < numberOfDigits) {
            // Put enough leading zeroes
            putChars(ZEROES, 0, (numberOfDigits - lengthOfValue));
        }
        putChars(absValueAsString, 0, lengthOfAbsValue);
    }

    /**
     * Writes a boolean argument in jBOB transposition format, meaning as a '1' or a '0' character.
     */
    final void putBoolean(boolean value) throws JBOBCoreException, JBOBConnectionLostException {
        putChar((value ? '1' : '0'));
    }

    /**
     * Appends a character representation of a packet type.
     */
    public final void putPacketType(PacketType packetType) throws JBOBCoreException, JBOBConnectionLostException {
        // Written as the code char plus ':', for example "1:" for REQUEST.
        putChar(packetType.getProtocolRepresentation());
        putChar(':');
    }

    /**
     * Appends a string representation of an object type.
     */
    final void putObjectType(ObjectType objectType) throws JBOBCoreException, JBOBConnectionLostException {
        // For example, DETAIL (ordinal 3) becomes "0003.".
        putInt(objectType.getProtocolRepresentation(), PROTOCOL_SIZE_OF_OBJECT_TYPE);
        putChar('.');
    }

    /**
     * Appends a string representation of a function id.
     */
    final void putFunctionId(FunctionId functionId) throws JBOBCoreException, JBOBConnectionLostException {
        // Uses the four-digit width of object types: APPLICATION_LOGIN becomes "1004.".
        putInt(functionId.getProtocolRepresentation(), PROTOCOL_SIZE_OF_OBJECT_TYPE);
        putChar('.');
    }

    /**
     * Appends a 32-character hex representation of a pointer on the jBOB driver side.
     */
    final void putPointer(RBOBRemotePointer pointer) throws JBOBCoreException, JBOBConnectionLostException {
        // Sends exactly 32 chars, so the pointer string must have at least that many.
        putChars(pointer.getPointer(), 0, PROTOCOL_SIZE_OF_POINTER);
    }

    // ***********************************************************
    // * Data getting operations.
    // ***********************************************************

    /**
     * Interprets the next character in the read buffer, discarding it from the buffer.
     */
    final char getChar() throws JBOBCoreException, JBOBConnectionLostException {
        // An exhausted block triggers a receive of the next one, which fails if the last marker
        // was '-'.
        if (!packetData.hasRemaining()) {
            receiveBlock();
        }
        return packetData.get();
    }

    /**
     * Interprets the next character in the read buffer, without discarding it from the buffer.
     */
    final char peekChar() throws JBOBCoreException, JBOBConnectionLostException {
        if (!packetData.hasRemaining()) {
            receiveBlock();
        }
        // This is an absolute get, so the position stays on the peeked char.
        return packetData.get(packetData.position());
    }

    /**
     *Reads 5 chars first as length of string, then the bytes that represent the string.
     */
    final String getString() throws JBOBCoreException, JBOBConnectionLostException {
        // The wire form is a 5-digit length, then ':' (or '-' for null), then the chars.
        // "00003:abc" reads as "abc".
        int length = getInt(PROTOCOL_SIZE_OF_STRING_LENGTH);

        // Check next character for NULL pointer
        boolean isNullPointer = (getChar() == '-');

        // For null, the length digits are still consumed but no chars follow.
        return isNullPointer ? null : getString(length);
    }

    /**
     * Gets a string of specified length from the buffer, starting right after the ':' that indicated the
     * string's length.
     */
    final String getString(int maxNumberOfChars) throws JBOBCoreException, JBOBConnectionLostException {
        // Exactly maxNumberOfChars chars are read, spanning blocks when needed.
        char[] buffer = new char[maxNumberOfChars];
        getChars(buffer, 0, maxNumberOfChars);
        return new String(buffer);
    }

    /**
     * Convenience method to read chars from the buffer.
     */
    final void getChars(char[] data, int startIndex, int numberOfChars) throws JBOBCoreException, JBOBConnectionLostException {

        // first determine how many chars we can get from the current TPPG Socket block
        int remaining = packetData.remaining();
        int charsInCurrentBlock = (numberOfChars <= remaining ? numberOfChars : remaining);

        // get up to the number of remaining char in the current block
        if (charsInCurrentBlock > 0) {
            // CharBuffer.get takes a count here, unlike the end index used in putChars.
            packetData.get(data, startIndex, charsInCurrentBlock);
        }

        // handle the remaining chars, use new TPPG Block and do it recursively
        if (numberOfChars > charsInCurrentBlock) {
            // The rest comes from the next block, whose marker receiveBlock has already consumed.
            receiveBlock();
            getChars(data, startIndex + charsInCurrentBlock, numberOfChars - charsInCurrentBlock);
        }
    }

    /**
     * Reads 10 chars and returns them as an int.
     */
    final int getInt() throws JBOBCoreException, JBOBConnectionLostException {
        return getInt(PROTOCOL_SIZE_OF_INT);
    }

    /**
     * Reads an int argument in jBOB transposition format, i.e. as a decimal count of at least
     * {@code numberOfDigits} characters, where the value may be signed and is left-padded with so many zeroes
     * that the argument becomes at least {@code numberOfDigits} characters long.
     */
    final int getInt(int numberOfDigits) throws JBOBCoreException, JBOBConnectionLostException {
        // Integer.parseInt accepts the sign and leading zeros of the padded form, so "-000000042"
        // gives -42. Any other character throws NumberFormatException.
        return Integer.parseInt(getString(numberOfDigits));
    }

    /**
     * Reads a boolean argument in jBOB transposition, i.e. as a single character of '1' or '0'.
     */
    final boolean getBoolean() throws JBOBCoreException, JBOBConnectionLostException {
        // Any character other than '0' reads as true.
        return (getChar() != '0');
    }

    /**
     * Reads two chars, interprets the first one as a packet type and discards the second.
     */
    final PacketType getPacketType() throws JBOBCoreException, JBOBConnectionLostException {
        PacketType packetType = PacketType.getPacketType(this.getChar());
        this.getChar(); // skip over the ':'
        return packetType;
    }

    /**
     * Performs a {@code peekChar()}, then interprets the result as a packet type.
     */
    final PacketType peekPacketType() throws JBOBCoreException, JBOBConnectionLostException {
        // Does not consume the char, so getPacketType can still read it afterwards.
        return PacketType.getPacketType(this.peekChar());
    }

    /**
     * Reads the pointer representation of the next argument in the jBOB driver format.
     */
    final RBOBRemotePointer getPointer() throws JBOBCoreException, JBOBConnectionLostException {
        // Reads exactly 32 chars as the pointer.
        return new RBOBRemotePointer(getString(PROTOCOL_SIZE_OF_POINTER));
    }

    // ***********************************************************
    // * Auxiliary operations.
    // ***********************************************************

    /**
     * Convenience method to read bytes from a stream. Continues reading in a loop until enough bytes have been
     * read, or a non-positive return value indicates that the connection was lost.
     * 
     * @param inputStream
     *            the stream to read from
     * @param buffer
     *            the buffer to read bytes into
     * @param start
     *            the position within the buffer to begin storing the read bytes
     * @param size
     *            the number of bytes to read from the stream
     * @throws JBOBCoreException
     *             if an I/O error occurs
     * @throws JBOBConnectionLostException
     */
    static void readBytes(InputStream inputStream, byte[] buffer, int start, int size) throws JBOBCoreException,
            JBOBConnectionLostException {
        int alreadyRead = 0;
        try {
            for (int remaining = size; remaining > 0;) {
                final int actuallyRead = inputStream.read(buffer, start + alreadyRead, remaining);
                // A return of -1 means end of stream, i.e. the peer closed the connection. A size
                // of 0 reads nothing.
                if (actuallyRead <= 0) {
                    throw new JBOBConnectionLostException();
                }
                alreadyRead += actuallyRead;
                remaining -= actuallyRead;
            }
        } catch (IOException e) {
            throw new JBOBCoreException(e);
        }
    }

    // ***********************************************************
    // * Getter/Setter.
    // ***********************************************************

    /**
     * @return socket.
     */
    public final RBOBSocket getSocket() {
        return socket;
    }

    // ***********************************************************
    // * Member variables.
    // ***********************************************************

    // Buffer to hold the entire packet including the TPPG header.
    private ByteBuffer packetBuffer = ByteBuffer.allocate(maxPayloadSize + packetHeaderSize);

    // The character view of the buffer from which the payload is read or in which it is stored
    private CharBuffer packetData;

    // True while further TPPG blocks of the current packet are expected
    private boolean moreBlocksToFollow;

    // Size in characters of the various values transmitted
    private static final int PROTOCOL_SIZE_OF_INT = 10;
    private static final int PROTOCOL_SIZE_OF_STRING_LENGTH = 5;
    private static final int PROTOCOL_SIZE_OF_POINTER = 32;
    private static final int PROTOCOL_SIZE_OF_OBJECT_TYPE = 4;

    // a String of 10 zeros for padding left
    private static final String ZEROES = "0000000000";

    /**
     * The socket that this packet communicates over or {@code null} when the socket has been closed.
     */
    private RBOBSocket socket;
}
