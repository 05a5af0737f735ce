/*
 * Carries request and reply frames to an NFC-A tag. configure checks and stores the station
 * address and timeout, opens the tag and allocates the 2048-byte buffers; after that, each
 * transceive call writes the request in 4-byte blocks through writeData and then collects the
 * reply. The reply is gathered by a TagPoller on a one-thread executor, which keeps sending the
 * read command and copies 12 data bytes from each acknowledged 16-byte answer, until
 * isResponseComplete accepts the buffer or retries run out. The poller's result goes to the
 * inherited parseResponse or parseResponsePart, and the tag handle, executor, future, current
 * poller and byte counters are shared across calls.
 */
package com.renterio.nfcreader;

import android.nfc.Tag;
import android.nfc.tech.NfcA;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Klasa odpowiedzialna za realizację transmisji poprzez NFC
 *
 *
 */
public class NfcTransport extends DeviceConnection {

    //Stałe

    protected static final int readBufferSize = 2048; //Wielkość bufora odbieranych danych
    protected static final int writeBufferSize = 2048; //Wielkość bufora wysyłanych danych
    protected static final int maxDataLength = 162; //Maksymalna wielkość bufora danych
    protected static final int readOpcode = 0x30;
    protected static final int sentinelByte = 0xFC;
    protected static final int blockSize = 4;
    protected static final int responseLength = 16;
    protected static final int pageSize = 12;
    protected static final int ackByte = 9;
    protected static final int nakByte = 2;
    protected static final int defaultDelay = 15;
    protected static final int maxRetries = 50;
    /**
     * Pairs readOpcode with sentinelByte; TagPoller sends it on every poll, and writeData sends it
     * after each group of four written blocks.
     */
    protected static final byte[] readCommand = new byte[]{(byte)readOpcode,(byte)sentinelByte};
    /**
     * TagPoller sends this after each acknowledged 16-byte answer, before it asks for the next
     * page.
     */
    protected static final byte[] writeCommand = new byte[]{(byte)0xA2,(byte)0xFF,0,0,0,0};

    //-------------------------------------------------------

    protected volatile TagPoller task = null;

    /**
     * retryDelay is the pause in milliseconds before each read command sent while writing or
     * polling; setRetryDelay changes it.
     */
    protected volatile int pollDelay = 1,retryDelay = defaultDelay;

    /**
     * Running totals across calls: bytesWritten adds the padded request length lim, and bytesRead
     * adds 12 for each acknowledged page.
     */
    private int bytesWritten = 0,bytesRead = 0;

    /**
     * writeData's timeout parameter hides this field, so the reply wait there is twice the timeout
     * passed in, not twice this value.
     */
    protected final int timeout = 500;

    /**
     * Konstruktor
     * @param src_address Identyfikator MB
     * @param tag Obiekt tagu NFC
     * @param readTimeout Timeout cykliczny
     * @throws ProtocolException
     */
    public NfcTransport(int src_address,Tag tag,int readTimeout) throws ProtocolException
    {
        configure(src_address,tag,readTimeout);
    }

    /**
     * Konstruktor
     * @param tag Obiekt tagu NFC
     *
     */
    public NfcTransport(int src_address,Tag tag,int readTimeout,InputStream varStream) throws ProtocolException
    {
        configure(src_address,tag,readTimeout);
        variableList = new VariableList(varStream);
    }

    //Metody interfejsu

    @Override //Wysyłanie komendy i odbiór odpowiedzi
    protected int transceive(byte[] data, byte[] response, int length,int readTimeout,int maxResponseSize) throws ProtocolException {
        // Writes the request, waits for the polled reply and hands the buffer and the poller's
        // result to the inherited parseResponse; a failed or timed-out write surfaces as
        // ProtocolException before any parsing.
        return parseResponse(response,writeData(data,response,length,readTimeout),maxResponseSize);
    }

    @Override
    protected int transceive(byte[] data, byte[] response, int length,int readTimeout,int receivedLength,int thisResponseSize) throws ProtocolException
    {
        // Same path as the other overload, but the reply goes to parseResponsePart together with
        // the bytes already received and the expected size of this part.
        return parseResponsePart(response,writeData(data,response,length,readTimeout),receivedLength,thisResponseSize);
    }

    /**
     * Konfiguruj połączenie
     * @param src_address Ustaw adres stacji
     * @param tag Obiekt tagu NFC
     * @param readTimeout Ustaw timeout odpowiedzi
     * @throws ProtocolException
     */
    public void configure(int src_address,Tag tag,int readTimeout) throws ProtocolException
    {
        // The address must fit in 16 bits and the timeout must not be negative; both checks run
        // before any field is changed.
        if(src_address < 0 || src_address > 0xFFFF)
            throw new ProtocolException(Napisy.lookup(Napisy.ERR_SOURCE_ADDRESS));
        if(readTimeout < 0)throw new ProtocolException(Napisy.lookup(Napisy.ERR_TIMEOUT));
        sourceAddress = src_address; //Ustaw adres stacji monitorującej w konfiguracji połączenia
        // Splits the address into two bytes, e.g. 0x1234 gives addressLow 0x34 and addressHigh
        // 0x12.
        addressLow = (byte)(src_address & 0xFF);
        addressHigh = (byte)((src_address & 0xFF00)>>>8);
        responseTimeout = readTimeout; //timeout cykliczny
        // connect runs before the buffers are allocated, so a tag without NFC-A support throws
        // before any buffer exists.
        connect(tag);
        readBuffer = new byte[readBufferSize];
        writeBuffer = new byte[writeBufferSize]; //Konstruowanie buforów wejściowego i wyjściowego

    }

    /**
     * Otwórz połączenie
     */
    public void connect(Tag tag) throws ProtocolException
    {
        // NfcA.get returns null when the tag does not support NFC-A, which is turned into a
        // ProtocolException below.
        nfc = NfcA.get(tag); //Otwarcie interfejsu NFC

        if(nfc != null){
            nfc.setTimeout(responseTimeout);
        }
        else throw new ProtocolException(Napisy.lookup(Napisy.ERR_SOURCE_ADDRESS));

        try {
            nfc.connect(); //Połączenie z tagiem
            // After connecting, the transceive timeout is set to 500 ms, replacing the
            // responseTimeout set above; a second connect is tried if the first did not leave the
            // tag connected.
            nfc.setTimeout(500);
            if(!nfc.isConnected())
            {
                nfc.connect();
                nfc.setTimeout(500);
            }
        } catch (IOException e) {
            // An IOException here is only printed, so connect returns normally and the error shows
            // up at the first tag command instead.
            e.printStackTrace();
        }
    }

    /**
     * Zapis danych na karcie i oczekiwanie na odpowiedź
     * @param data Ramka danych
     * @param response Bufor przy zapisie odpowiedzi
     * @param length Długości żądania
     * @return Liczba zapisanych bajtów odpowiedzi
     * @throws ProtocolException
     */
    protected int writeData(byte[] data,byte[] response,int length,int timeout) throws ProtocolException
    {
        Parameter.intToBytes(pollDelay, ByteOrder.LITTLE_ENDIAN);
        // Zeroing matters because TagPoller marks the end of the reply by the last non-zero byte,
        // and isResponseComplete reads from this same buffer.
        Arrays.fill(response,(byte)0);

        try{

            // Rounds the length up to a multiple of 16 so the request ends on a whole group of
            // four blocks, e.g. length 20 gives lim 32 and length 32 stays 32. The data array must
            // hold at least lim bytes, since every block below lim is copied from it.
            int lim = (length % responseLength != 0 ? responseLength*(length/responseLength) + responseLength : length);
            byte[] b = null;
            int index = 0;

            // Each pass copies one 4-byte block, which is sent at the start of the next pass, so
            // an extra pass with i equal to lim flushes the last block. With lim 32, blocks from
            // offsets 0 to 28 are written, a read command follows the fourth, and the eighth
            // triggers the reply wait.
            for(int i = 0;i <= lim;) //Dla całej tablicy
            {
                if(i%blockSize == 0 || i == lim){
                    if(b!=null){
                        byte[] c = new byte[6];
                        c[0] = (byte)0xA2;
                        // The second byte is derived from the block counter within the current
                        // group of four; index is reset to 0 after each group.
                        c[1] = (byte)((byte)index-4);
                        for (int j = 0; j<b.length; j++) {
                            c[j+2] = b[j];
                        }
                        nfc.transceive(c);
                        index++;
                    }
                    // After every fourth block, or after the final one, the code either waits for
                    // the reply (last group) or pauses retryDelay and sends the read command
                    // before the next group.
                    if (b != null && (i%responseLength == 0 || i == lim)){
                        if(i == lim)
                        {
                            bytesWritten += lim;
                            // A fresh one-thread executor runs the poller for each request and is
                            // shut down in finally, which also interrupts the poller's sleep.
                            executor = Executors.newFixedThreadPool(1);
                            future = executor.submit(task = new TagPoller(response));
                            try {
                                // Waits twice the timeout argument; a timeout or a poller failure
                                // cancels the poller and is rethrown as ProtocolException.
                                return future.get((timeout *2), TimeUnit.MILLISECONDS).intValue();
                            } catch (Exception e) {
                                task.cancel();
                                throw new ProtocolException(e);
                            } finally {
                                executor.shutdownNow();
                            }
                        }
                        try {
                            Thread.sleep(retryDelay);
                            nfc.transceive(readCommand);
                        } catch (InterruptedException e) {
                            // An interrupted pause is only printed, and writing continues with the
                            // next group.
                            e.printStackTrace();
                        }
                        index=0;
                    }
                    // Reached only when lim is 0 (an empty request): nothing is written and 0 is
                    // returned without polling.
                    if(i == lim) return 0;
                    b = new byte[4];
                }
                b[0] = data[i];
                b[1] = data[i+1];
                b[2] = data[i+2];
                b[3] = data[i+3];
                i = i + blockSize;
                // Clamps i so the flushing pass sees i equal to lim exactly.
                if(i > lim) i = lim;
            }
            return 0;
        }
        catch(Exception e){
            throw new ProtocolException(e);
        }
    }

    /**
     * Ustaw opóźnienie odpytywania karty
     * @param delay Opóźnienie w milisekundach
     */
    public void setRetryDelay(int delay){
        retryDelay = delay;
    }

    /**
     * Zamknij połączenie
     */
    @Override
    public void close() {

        try {
            nfc.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getBytesWritten(){
        return bytesWritten;
    }

    public int getBytesRead(){
        return bytesRead;
    }

    public int getRetryDelay(){
        return retryDelay;
    }

    /**
     * Klasa służąca do pollingu karty i odczytu odpowiedzi
     */
    private class TagPoller implements Callable {
        private byte[] dataBuffer;
        private int lastStatus;
        private boolean active = true,success = false;
        /**
         * Position in the response buffer of the last non-zero byte seen so far; it becomes the
         * poller's result on success.
         */
        private int foundIndex = 0;
        private boolean flag = false;
        private volatile boolean running = true,reading = true;
        private int offset = -1;
        private int blockIndex = 0;
        private int retryCount = 0;

        public TagPoller(byte[] buf){
            dataBuffer = buf;
        }

        /**
         * Each pass sleeps retryDelay and sends the read command. A 16-byte answer ending in
         * ackByte is a data page: its first 12 bytes go to offset blockIndex*12 (the third page
         * fills 24 to 35), then writeCommand is sent and the retry count resets. A non-NAK answer
         * lets isResponseComplete end the loop with success. Any answer that is not a page counts
         * a retry, and the loop gives up on the 51st failed poll in a row (retryCount equal to
         * maxRetries).
         */
        public void poll() throws ProtocolException { //Odczytaj odpowiedź
            try {
                while(reading && running && active)
                {
                    Thread.sleep(retryDelay);
                    byte[] dataBlock = nfc.transceive(readCommand);
                    if(dataBlock.length == responseLength && dataBlock[responseLength-1] == ackByte)
                    {
                        for(int i = 0;i<pageSize;++i){
                            int tmp = blockIndex*pageSize+i;
                            dataBuffer[tmp]=dataBlock[i];
                            bytesRead++;
                            if(!(dataBlock[i] == 0x00)){
                                foundIndex=tmp;
                            }
                        }
                        nfc.transceive(writeCommand);
                        reading = true;
                        blockIndex++;
                        retryCount = 0;
                    }
                    else
                    {
                        if(dataBlock.length != responseLength || dataBlock[responseLength-1] != nakByte)
                        {
                            if(isResponseComplete(dataBuffer,foundIndex)){
                                reading = false;
                                success = true;
                            }

                            if(retryCount == maxRetries) {
                                reading = false;
                            }
                        }
                        else if(retryCount == maxRetries) {
                            reading = false;
                        }
                        retryCount++;
                    }
                }

            }catch(Exception e)
            {
                // Any tag I/O error, including the interrupt from executor shutdown during sleep,
                // ends polling as ProtocolException, which the future reports to writeData.
                throw new ProtocolException(e);
            }

        }

        public Integer getResult() throws ProtocolException {
            poll();
            // Returns foundIndex, the position of the last non-zero byte, on success and -1
            // otherwise.
            return success? foundIndex : -1;
        }

        public void cancel()
        {
            // Only clears the flag; the loop stops before its next pass, or sooner if the executor
            // interrupts its sleep.
            running = false;
        }
        @Override
        public Object call() throws ProtocolException {
            return getResult();
        }
    }
}
