/*
 * Holds a message id and payload bytes, and renders the id and the payload length as little-endian
 * byte arrays.
 */
package com.renterio.konfigurator;

public class MessagePacket {

    private int id = -1;
    private byte[] payload = null;

    public MessagePacket(int id, byte[] payload) {
        this.id = id;
        this.payload = payload;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    /**
     * Lowest byte first: id 0x01020304 gives {0x04, 0x03, 0x02, 0x01}. Returns null while the id
     * is negative, as with the default of -1.
     */
    public byte[] getIdBytes() {
        if (this.id > -1) {
            int id0 = (this.id & 0x000000FF);
            int id1 = (this.id & 0x0000FF00) >>> 8;
            int id2 = (this.id & 0x00FF0000) >>> 16;
            int id3 = (this.id & 0xFF000000) >>> 24;

            final byte[] idBytes = {(byte) id0, (byte) id1, (byte) id2, (byte) id3};
            return idBytes;
        }
        return null;
    }

    /**
     * Two bytes, low first, so a length of 300 gives {0x2C, 0x01}; lengths above 65535 keep only
     * their low 16 bits. The payload must be set.
     */
    public byte[] getLengthBytes() {
        final byte[] lengthBytes = new byte[2];
        final int packetLength = this.payload.length;
        final int length0 = (packetLength & 0x000000FF);
        final int length1 = (packetLength & 0x0000FF00) >>> 8;

        lengthBytes[0] = (byte) length0;
        lengthBytes[1] = (byte) length1;

        return lengthBytes;
    }

    public int getId() {
        return this.id;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public int getPayloadLength() {
        return this.payload.length;
    }


}
