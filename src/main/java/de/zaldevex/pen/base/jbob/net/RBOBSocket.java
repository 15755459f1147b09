package de.zaldevex.pen.base.jbob.net;

import de.zaldevex.pen.base.jbob.JBOBCoreException;
import de.zaldevex.pen.base.jbob.JBOBException;
import de.zaldevex.pen.base.jbob.JBOBExceptionIDs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Specialised tcp socket to connect to the RemoteBOB server. Create the socket and do the initial
 * packet handshake
 */
public class RBOBSocket extends Socket {

    /**
     * marshalled application pointer received from the server side
     */
    private RBOBRemotePointer applicationPointer;

    /**
     * internal packet
     */
    private RBOBPacket packet;

    /**
     * construct a new TCP socket to an RBOB server
     * 
     * @param address address of the RBOB remoting server
     * @param port port of the RBOB remoting server
     * @param serverTimeoutInSeconds timeout in seconds sent to the server
     * @param datapoolName name of the datapool sent to the server
     */
    public RBOBSocket(InetAddress address, int port, int serverTimeoutInSeconds, String datapoolName) throws IOException, JBOBException, JBOBCoreException {
        // The connection is open once super returns, so every failure below goes through the catch
        // that closes it.
        super(address, port);
        try {
            // Configure TCP socket
            setTcpNoDelay(true);
            // Buffers are only raised to 64 KiB, never shrunk when the platform default is already
            // larger.
            if (getReceiveBufferSize() < 65536) {
                setReceiveBufferSize(65536);
            }
            if (getSendBufferSize() < 65536) {
                setSendBufferSize(65536);
            }

            // Send handshake to server
        
            // Protocol version: 4 byte length (0x05) followed by "TPPC2"
            byte[] protocol = new byte[] { 0, 0, 0, 5, 'T', 'P', 'P', 'C', '2' };
            getOutputStream().write(protocol);

            // Datapool name: 4 byte big endian length followed by the UTF-8 encoded name
            byte[] datapoolBytes = (datapoolName == null) ? new byte[0] : datapoolName.getBytes("UTF-8");
            // The length counts UTF-8 bytes, not characters: the name "ab" gives the 6 bytes 00 00
            // 00 02 61 62. A null name sends only a zero length.
            ByteBuffer datapool = ByteBuffer.allocate(4 + datapoolBytes.length);
            datapool.order(ByteOrder.BIG_ENDIAN);
            datapool.putInt(datapoolBytes.length);
            datapool.put(datapoolBytes);
            getOutputStream().write(datapool.array());

            // send the timeout value and the features that we support using a packet
            packet = new RBOBPacket(this);
            packet.putInt(serverTimeoutInSeconds);
            packet.putString("STREAMING,ENHANCED_EXCEPTIONS");
            // The reply checked below is what confirms streaming, so this exchange uses
            // non-streaming mode.
            packet.sendBlockInNonStreamingMode();

            // receive the application pointer and the log filename from the server and do some basic checks
            packet.receiveBlockInNonStreamingMode();
            RBOBPacket.PacketType packetType = packet.peekPacketType();
            switch (packetType) {
            case ANSWER:
                break;
            case XEXCGM_EXCEPTION:
            case STD_EXCEPTION:
                // If handleException returns instead of throwing, the reply is parsed below as if
                // it were an answer.
                RBOBExceptionPacketHandler.handleException(packet);
                break;
            default:
                throw new JBOBException(JBOBExceptionIDs.InternalError, "Unexpected type of reply packet: " + packetType);
            }
            packet.getPacketType();
            // The reply fields are read in the order pointer, error message, log file name,
            // feature list. A server error message takes precedence over a missing pointer.
            applicationPointer = packet.getPointer();
            String message = packet.getString();
            if (message != null && message.length() > 0) {
                throw new JBOBException(JBOBExceptionIDs.InternalError, "The RemoteBOB server sent an error message: " + message);
            }
            if (applicationPointer == null) {
                throw new JBOBException(JBOBExceptionIDs.InternalError, "The RemoteBOB server did not send a marshalled application pointer");
            }
            if (!packet.hasDataAvailableForReading()) {
                throw new JBOBException(JBOBExceptionIDs.NotSupported, "The RemoteBOB server did not send its logfile name (maybe the server is too old?)");
            }
            // skip the server's logfile name
            packet.getString();
            // A missing feature list counts as empty and so fails the streaming check.
            String supportedFeatures = (packet.hasDataAvailableForReading()) ? packet.getString() : "";
            if (!supportedFeatures.contains("STREAMING")) {
                throw new JBOBException(JBOBExceptionIDs.NotSupported, "The RemoteBOB server does not support the required streaming protocol");
            }
            if (!supportedFeatures.contains("ENHANCED_EXCEPTIONS")) {
                throw new JBOBException(JBOBExceptionIDs.NotSupported, "The RemoteBOB server does not support the required enhanced exception mode");
            }
        } catch (IOException | JBOBException | JBOBCoreException | RuntimeException e) {
            // a failed handshake closes the connection it opened
            close();
            throw e;
        }
    }

    /**
     * Get the application pointer received during the handshake.
     * 
     * @return the application pointer
     */
    public final RBOBRemotePointer getApplicationPointer() {
        // Never null once construction succeeds, since the constructor throws on a missing
        // pointer.
        return applicationPointer;
    }

    /**
     * getter for the internal RBOBPacket
     * 
     * @return internal packet of the RBOBSocket
     */
    public final RBOBPacket getPacket() {
        return packet;
    }
}
