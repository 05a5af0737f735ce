/*
 * Sends request frames over a pair of byte streams and reads back one framed reply per request.
 * sendAndReceive is synchronized, so exchanges on one object never overlap. It writes and flushes
 * the frame, runs a ResponseReader on a one-thread executor and waits up to the given timeout for
 * its result, which the transceive overloads pass to the inherited parseResponse or
 * parseResponsePart. The reader, future and executor are kept in shared fields so that both the
 * end of each exchange and close can stop them.
 */
package com.renterio.nfcreader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Klasa odpowiedzialna za szeregowy zapis i odczyt na urządzeniu
 *
 */
public class StreamTransport extends DeviceConnection {



    /**
     * Set while an exchange runs and cleared in its finally block; close cancels it if it is still
     * set.
     */
    protected volatile ResponseReader task = null;


    /**
     * Konstruktor - urządzenie połączone przy użyciu interfejsu szeregowego
     * @param src_address Adres MB
     * @param input Strumień wejściowy
     * @param output Strumień wyjściowy
     * @param timeout Timeout odpowiedzi
     * @throws ProtocolException
     */
    public StreamTransport(int src_address,InputStream input,OutputStream output,int timeout) throws ProtocolException
    {
        super(src_address,input,output,timeout);
    }

    public StreamTransport(int src_address,InputStream input,OutputStream output,int timeout,InputStream varStream) throws ProtocolException
    {
        super(src_address,input,output,timeout,varStream);
    }

    @Override
    protected int transceive(byte[] data, byte[] response, int length,int timeout,int maxRespSize) throws ProtocolException
    {
        return parseResponse(response,sendAndReceive(data,response,length,timeout),maxRespSize);
    }

    @Override
    protected int transceive(byte[] data, byte[] response, int length,int timeout,int receivedLength,int thisResponseSize) throws ProtocolException
    {
        return parseResponsePart(response,sendAndReceive(data,response,length,timeout),receivedLength,thisResponseSize);
    }

    /**
     * Wysyłanie danych i odbiór pakietu
     * @param data Tablica bajtów do zapisu
     * @param response Tablica bajtów do zapisu odpowiedzi
     * @param length Długość danych
     * @param timeout Timeout
     * @return Długość odpowiedzi
     * @throws ProtocolException
     */
    protected synchronized int sendAndReceive(byte[] data, byte[] response,int length,int timeout) throws ProtocolException
    {
        try {
            // Every exchange pauses 150 ms before writing, which adds to each call beyond the
            // reply timeout.
            Thread.sleep(150); //Sleep interval
            output.write(data,0,length); //Wysłanie ramki przez strumień wyjściowy
            output.flush();
            executor = Executors.newFixedThreadPool(1);
            future = executor.submit(task = new ResponseReader(response));
            // Blocks for at most timeout milliseconds; the reader's frame length, or -1 for a bad
            // frame, becomes the result.
            return future.get(timeout, TimeUnit.MILLISECONDS).intValue(); //Pobierz odpowiedź w wyznaczonym czasie (timeout)
        }
        catch (TimeoutException e){
            // Each failure becomes a ProtocolException. A timeout gets the localized message with
            // the timeout value, and a write IOException gets the broken-connection message.
            // Reader errors arrive wrapped in ExecutionException.
            throw new ProtocolException(String.format(Napisy.lookup(Napisy.ERR_RESPONSE_TIMEOUT), timeout)); //Rzucaj wyjątej timeouta
        }
        catch (InterruptedException e) {
            throw new ProtocolException(e);
        } catch (ExecutionException e) {
            throw new ProtocolException(e);
        } catch (IOException e) {
            throw new ProtocolException(Napisy.lookup(Napisy.ERR_CONNECTION_BROKEN));
        }
        catch(Exception e)
        {
            throw new ProtocolException(e);
        }
        finally {
            // Runs on success and failure alike: it clears the reader's flag, cancels the future
            // and shuts down the executor, which interrupts a reader that is still sleeping. The
            // fields are then nulled so close finds nothing pending.
            if(task != null) {
                task.cancel();
                task = null;
            }
            if(future != null) {
                future.cancel(false);
                future = null;
            }
            if(executor != null) {
                executor.shutdownNow();
                executor = null;
            }
        }

    }

    @Override
    public void close() {
        // Stops a pending exchange the same way as sendAndReceive's cleanup, then closes both
        // streams; an IOException while closing is only printed.
        try {
            if(task != null) {
                task.cancel();
                task = null;
            }
            if(future != null) {
                future.cancel(false);
                future = null;
            }
            if(executor != null) {
                executor.shutdownNow();
                executor = null;
            }
            if(input!=null){
                input.close();
                input = null;
            }
            if(output!=null){
                output.close();
                output = null;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Klasa odczytująca odpowiedź na żądanie
     */
    private class ResponseReader implements Callable {
        private byte[] buffer;
        private int lastByte;
        private boolean reading = true,found = false;
        private int length = 0;
        private boolean headerSeen = false;
        private volatile boolean running = true;
        /**
         * Stays -1 if the exchange is cancelled before the header is complete, so no body is read.
         */
        private int frameLength = -1;

        public ResponseReader(byte[] buf){
            buffer = buf;
        }

        /**
         * Works in three phases: waits in 50 ms steps until any byte is available, reads the
         * header one byte at a time, then reads the body in chunks. Bytes before the first 'h' are
         * dropped; the 'h' and the two bytes after it fill buffer[0..2]. If readFrameLength gives
         * 10, the frame must total 16 bytes and end with '\026', and getResult then returns 16.
         */
        public void readFrame() throws ProtocolException { //Odczytaj odpowiedź
            // The initial wait does not check running, so only arriving data or the interrupt from
            // executor shutdown ends it; the interrupt becomes a ProtocolException.
            try {
                while(input.available() == 0)Thread.sleep(50);
                while(running && reading)
                {
                    if((lastByte = input.read()) != -1)
                        if(!headerSeen)
                        {
                            headerSeen = lastByte == 'h';
                            if(headerSeen)buffer[length++] = (byte)lastByte;
                        }
                        else
                        {
                            buffer[length++] = (byte)lastByte;
                            // The header phase ends after the third byte, or at end of stream when
                            // read returns -1.
                            reading = length != 3;
                        }
                    else reading = false;
                }
                if(running)
                {
                    // The length is read from the start of the buffer; if running is false the
                    // call was cancelled and this and the body phase are skipped.
                    frameLength = readFrameLength(buffer,0);
                    reading = true;
                }
                // The body is read only for a positive length that fits the buffer with the 6
                // framing bytes (a 2048-byte buffer allows up to 2042); otherwise found stays
                // false and the result is -1.
                if(frameLength>0 && frameLength <= buffer.length - 6)
                    while(running && reading) //Czytaj do ostatniego bajtu z ramki
                    {
                        if(input.available() == 0)
                        {
                            Thread.sleep(50);
                            continue;
                        }
                        // Reads only what is available and never past frameLength+6, so bytes of a
                        // following frame stay in the stream.
                        if((lastByte = input.read(buffer,length,Math.min(input.available(),frameLength+6-length)))!=-1)
                        {
                            length+=lastByte;
                            reading = length != frameLength + 6;
                        }
                        else reading = false;
                    }
                // A frame counts only if exactly frameLength+6 bytes arrived and the last one is
                // '\026'.
                if(running)
                    found = length == frameLength + 6 && buffer[length - 1] == '\026';
            }catch(Exception e)
            {
                throw new ProtocolException(e);
            }

        }

        public Integer getResult() throws ProtocolException {
            readFrame();
            // Returns the total frame length, header and trailer included, or -1.
            return found? length : -1;
        }

		public void cancel()
		{
			// Only stops the loops at their next check; it does not unblock a read already in
			// progress.
			running = false;
		}
        @Override
        public Object call() throws ProtocolException {
            return getResult();
        }
    }
}
