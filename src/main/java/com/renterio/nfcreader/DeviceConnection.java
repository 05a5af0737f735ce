package com.renterio.nfcreader;

import android.app.Activity;
import android.nfc.tech.NfcA;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Połączenie z rejestratorem: ramki, operacje na tablicy DP, wartościach i zegarze.
 *
 * Ramka (w obie strony), L = długość treści (5..2042), razem L+6 bajtów:
 * <pre>
 * 0x68 Llo Lhi | dstLo dstHi srcLo srcHi kod dane... | CRClo CRChi 0x16
 * </pre>
 * CRC to CodecUtils.crc16 bajtów od Llo do końca treści. Adresy 16-bitowe, młodszy bajt
 * pierwszy; 0xFFFF to adres rozgłoszeniowy (tylko odczyt identyfikatora, z odpowiedzi poznajemy
 * adres urządzenia, restoreAddress go zmienia).
 * Odpowiedź ma kod pytania | 0x80; bit 0x40 oznacza, że są dalsze części, o które pyta się kodem
 * 0x0F (dane części są sklejane). Kod 0xEE to odpowiedź błędu: dane = kod pytania, numer błędu
 * (1 błędne pytanie, 2 hasło/blokada, 3 parametry, 4 brak danych, 5 ID transakcji GM3).
 * Liczby w danych little-endian, teksty Cp1250 zakończone 0x00.
 * <pre>
 * 0x01 identyfikator       -: pola tekstu oddzielone 0x00
 * 0x02 wiersze tablicy DP  pierwszy(2) ilość(1): [nazwa 0, opis 0, wykładnik, flagi]..., puste za końcem
 * 0x03 wartości bieżące    pierwszy(2) ilość(1): wartości kolejnych indeksów wg typów (Parameter.toBytes)
 * 0x04 zapis wartości      użytkownik 0, hasło 0, indeks(2), ilość(1), wartości: -
 * 0x05 odczyt zegara       -: sek min godz dzień miesiąc(1..12) rok(2)
 * 0x06 zapis zegara        użytkownik 0, hasło 0, sek min godz dzień miesiąc rok(2): -
 * 0x07 zapis GM3           ID transakcji(4), dalej jak 0x04: -
 * 0x08 data początkowa     rok(2) miesiąc(1..12) dzień opcja: -
 * 0x09 rekordy archiwum    pierwszy(2) ilość(1): [nazwa 0, typ, wartość]...
 * 0x0F następna część odpowiedzi
 * </pre>
 */
public abstract class DeviceConnection {

    public static final int FRAME_START = 0x68;
    public static final int FRAME_END = 0x16;
    public static final int BROADCAST_ADDRESS = 0xFFFF;
    /**
     * Largest body L: a 5-byte header plus data of up to MAX_DATA = 2037 bytes.
     */
    public static final int MAX_BODY = 2042;
    public static final int BODY_HEADER = 5;
    public static final int MAX_DATA = MAX_BODY - BODY_HEADER;
    /**
     * Data starts at byte 8: the start byte, two length bytes, then the 5-byte body header.
     */
    public static final int DATA_OFFSET = 3 + BODY_HEADER;

    public static final int CMD_IDENTIFY = 0x01;
    public static final int CMD_READ_DP = 0x02;
    public static final int CMD_READ_VALUES = 0x03;
    public static final int CMD_WRITE_VALUES = 0x04;
    public static final int CMD_READ_CLOCK = 0x05;
    public static final int CMD_WRITE_CLOCK = 0x06;
    public static final int CMD_WRITE_GM3 = 0x07;
    public static final int CMD_SET_START_DATE = 0x08;
    public static final int CMD_READ_RECORDS = 0x09;
    public static final int CMD_NEXT_PART = 0x0F;
    public static final int ANSWER = 0x80;
    public static final int MORE_PARTS = 0x40;
    public static final int ANSWER_ERROR = 0xEE;

    public static final int ERROR_QUERY = 1;
    public static final int ERROR_PASSWORD = 2;
    public static final int ERROR_PARAMETERS = 3;
    public static final int ERROR_NO_DATA = 4;
    public static final int ERROR_TRANSACTION = 5;

    /**
     * 2048 bytes, the longest frame (L = 2042 plus 6 framing bytes); each buffer holds one frame
     * at a time.
     */
    protected static final int bufferSize = MAX_BODY + 6;
    /**
     * Cap on the data of all parts of one reply together, 65536 bytes.
     */
    protected static final int maxReplySize = 0x10000;

    public Activity activity;

    protected InputStream input;
    protected OutputStream output;
    protected ExecutorService executor;
    protected Future<Integer> future;
    protected NfcA nfc;
    protected byte[] readBuffer, writeBuffer;
    protected int sourceAddress;
    protected byte addressLow, addressHigh;
    /**
     * -1 means unknown. exchange refuses non-broadcast frames until readDeviceIdentifier or
     * restoreAddress sets it.
     */
    protected int destinationAddress = -1;
    protected int responseTimeout;
    protected VariableList variableList;
    protected boolean unitsInKpa;

    /**
     * Stays the original query code during continuation parts, so every part must answer with that
     * code | 0x80, not 0x8F.
     */
    protected int expectedCode;
    protected int lastSource;
    protected boolean morePending;
    protected int transactionId;
    /**
     * Collects the data of every part of the current reply; parseResponse resets it at the first
     * frame.
     */
    protected final ByteArrayOutputStream reply = new ByteArrayOutputStream();

    /**
     * Leaves buffers, streams and addresses unset; a subclass using it has to provide them before
     * any exchange.
     */
    protected DeviceConnection() {
    }

    public DeviceConnection(int src_address, InputStream input, OutputStream output, int timeout) throws ProtocolException {
        if (src_address < 0 || src_address > 0xFFFF)
            throw new ProtocolException(Napisy.lookup(Napisy.ERR_SOURCE_ADDRESS));
        if (timeout <= 0) throw new ProtocolException(Napisy.lookup(Napisy.ERR_TIMEOUT));
        if (input == null) throw new ProtocolException(Napisy.lookup(Napisy.ERR_INPUT_STREAM));
        if (output == null) throw new ProtocolException(Napisy.lookup(Napisy.ERR_OUTPUT_STREAM));
        sourceAddress = src_address;
        addressLow = (byte) (src_address & 0xFF);
        // The address is split once so frames can copy it; for example 0x1234 gives low 0x34 and
        // high 0x12.
        addressHigh = (byte) ((src_address & 0xFF00) >>> 8);
        responseTimeout = timeout;
        this.input = input;
        this.output = output;
        readBuffer = new byte[bufferSize];
        writeBuffer = new byte[bufferSize];
    }

    public DeviceConnection(int src_address, InputStream input, OutputStream output, int timeout, InputStream varStream) throws ProtocolException {
        this(src_address, input, output, timeout);
        // Only this constructor loads a DP table. Otherwise it stays null until writeVariables,
        // and name lookups need it.
        variableList = new VariableList(varStream);
    }

    //Ramki

    /**
     * Wyślij data[0..length) i odbierz jedną ramkę do response (od indeksu 0)
     * @return wynik parseResponse
     */
    protected abstract int transceive(byte[] data, byte[] response, int length, int timeout, int maxResponseSize) throws ProtocolException;

    /**
     * Jak wyżej, dla kolejnej części odpowiedzi
     * @return wynik parseResponsePart
     */
    protected abstract int transceive(byte[] data, byte[] response, int length, int timeout, int receivedLength, int thisResponseSize) throws ProtocolException;

    public abstract void close();

    /**
     * Sprawdź odebraną ramkę i zapisz jej dane jako początek odpowiedzi
     * @param received -1 gdy ramki nie odebrano poprawnie
     * @return Długość danych odpowiedzi
     */
    protected int parseResponse(byte[] response, int received, int maxResponseSize) throws ProtocolException {
        // Starting a new reply discards data left from any earlier exchange.
        reply.reset();
        return parseResponsePart(response, received, 0, maxResponseSize);
    }

    /**
     * Sprawdź odebraną ramkę i dopisz jej dane do odpowiedzi
     * @param receivedLength Długość danych dotąd odebranych
     * @param thisResponseSize Największa dopuszczalna długość danych tej części
     * @return Długość danych odpowiedzi łącznie z tą częścią
     */
    protected int parseResponsePart(byte[] response, int received, int receivedLength, int thisResponseSize) throws ProtocolException {
        // A failed receive gets length -1, so it falls through to the same error as a bad CRC.
        int l = received < 0 ? -1 : readFrameLength(response, 0);
        // Order matters: the length bound is checked before the end byte and CRC are read at
        // positions derived from it. The CRC covers l + 2 bytes from index 1, the length bytes and
        // the body.
        if (l < BODY_HEADER || l + 6 > response.length || (response[0] & 0xFF) != FRAME_START
                || (response[l + 5] & 0xFF) != FRAME_END
                || CodecUtils.crc16(response, 1, l + 2) != readWord(response, l + 3)
                || l - BODY_HEADER > thisResponseSize)
            throw new ProtocolException(Napisy.lookup(Napisy.ERR_CRC));
        // Bytes 3-4 are the frame's destination; an answer meant for another source address is
        // rejected.
        if (readWord(response, 3) != sourceAddress)
            throw new ProtocolException(Napisy.lookup(Napisy.ERR_RECIPIENT));
        int code = response[7] & 0xFF;
        // Needs at least two data bytes (L > 6) for the query code and error number. A shorter
        // error frame reports query 0x00 with the generic message.
        if (code == ANSWER_ERROR)
            throw deviceError(l > 6 ? response[DATA_OFFSET] & 0xFF : 0, l > 6 ? response[DATA_OFFSET + 1] & 0xFF : 0);
        // The continuation flag is masked first; for query 0x03, both 0x83 and 0xC3 pass.
        if ((code & ~MORE_PARTS) != (expectedCode | ANSWER))
            throw new ProtocolException(String.format(Napisy.lookup(Napisy.ERR_ANSWER_CODE),
                    String.format("0x%02X", expectedCode | ANSWER), String.format("0x%02X", code)));
        // Set from every part, so the last part, with the flag clear, ends the loop in exchange.
        morePending = (code & MORE_PARTS) != 0;
        // Kept for readDeviceIdentifier, which learns the device address from it.
        lastSource = readWord(response, 5);
        reply.write(response, DATA_OFFSET, l - BODY_HEADER);
        return receivedLength + l - BODY_HEADER;
    }

    /**
     * Długość treści ramki L z nagłówka 0x68 Llo Lhi (cała ramka ma L+6 bajtów)
     */
    protected int readFrameLength(byte[] buf, int offset) {
        return readWord(buf, offset + 1);
    }

    /**
     * Czy bufor zawiera całą ramkę
     * @param lastNonZeroIndex Indeks ostatniego niezerowego bajtu
     */
    protected boolean isResponseComplete(byte[] buf, int lastNonZeroIndex) {
        if (lastNonZeroIndex < 3 || (buf[0] & 0xFF) != FRAME_START) return false;
        int l = readFrameLength(buf, 0);
        // The end byte 0x16 is nonzero, so a complete frame has its last nonzero byte at L+5 or
        // later. The L+5 < length test keeps the read inside buf.
        return l >= BODY_HEADER && l + 5 <= lastNonZeroIndex && l + 5 < buf.length && (buf[l + 5] & 0xFF) == FRAME_END;
    }

    /**
     * Little-endian unsigned 16-bit; for example {0x34, 0x12} gives 0x1234 (4660).
     */
    public static int readWord(byte[] buf, int offset) {
        return (buf[offset] & 0xFF) | ((buf[offset + 1] & 0xFF) << 8);
    }

    /**
     * Zbuduj ramkę w buf
     * @return Długość ramki
     */
    public static int buildFrame(byte[] buf, int dst, int src, int code, byte[] data, int length) {
        // buf needs L + 6 bytes; an empty query (length 0) makes an 11-byte frame.
        int l = BODY_HEADER + length;
        buf[0] = (byte) FRAME_START;
        buf[1] = (byte) l;
        buf[2] = (byte) (l >>> 8);
        // Only the low 16 bits of each address are sent.
        buf[3] = (byte) dst;
        buf[4] = (byte) (dst >>> 8);
        buf[5] = (byte) src;
        buf[6] = (byte) (src >>> 8);
        buf[7] = (byte) code;
        if (length > 0) System.arraycopy(data, 0, buf, DATA_OFFSET, length);
        // Computed after the data is copied, since it covers the data. Stored low byte first,
        // unlike verifyChecksum.
        int crc = CodecUtils.crc16(buf, 1, l + 2);
        buf[l + 3] = (byte) crc;
        buf[l + 4] = (byte) (crc >>> 8);
        buf[l + 5] = (byte) FRAME_END;
        return l + 6;
    }

    /**
     * Error 1 (ERROR_QUERY) and unknown numbers fall to the default message, which names the
     * rejected query code.
     */
    protected ProtocolException deviceError(int query, int error) {
        switch (error) {
            case ERROR_PASSWORD:
                return new ProtocolException(Napisy.lookup(Napisy.ERR_PASSWORD));
            case ERROR_PARAMETERS:
                return new ProtocolException(Napisy.lookup(Napisy.ERR_PARAMETERS));
            case ERROR_NO_DATA:
                return new ProtocolException(Napisy.lookup(Napisy.ERR_DATA_NOT_FOUND));
            case ERROR_TRANSACTION:
                return new ProtocolException(Napisy.lookup(Napisy.ERR_INVALID_TRANSACTION_ID));
            default:
                return new ProtocolException(String.format(Napisy.lookup(Napisy.ERR_INVALID_QUERY), String.format("0x%02X", query)));
        }
    }

    /**
     * Wyślij pytanie i odbierz całą odpowiedź (ze wszystkimi częściami) do reply
     * @return Dane odpowiedzi
     */
    protected synchronized byte[] exchange(int code, boolean broadcast, ByteArrayOutputStream args) throws ProtocolException {
        // The broadcast address works before the device address is known.
        int dst = broadcast ? BROADCAST_ADDRESS : destinationAddress;
        if (dst < 0) throw new ProtocolException(Napisy.lookup(Napisy.ERR_DESTINATION_UNKNOWN));
        byte[] data = args == null ? new byte[0] : args.toByteArray();
        // Checked before building, since a longer frame would not fit writeBuffer.
        if (data.length > MAX_DATA) throw new ProtocolException(Napisy.lookup(Napisy.ERR_PARAMETERS));
        expectedCode = code;
        // Cleared so that a flag left by an earlier failed exchange cannot start a continuation
        // loop.
        morePending = false;
        int length = buildFrame(writeBuffer, dst, sourceAddress, code, data, data.length);
        int received = transceive(writeBuffer, readBuffer, length, responseTimeout, maxReplySize);
        while (morePending) {
            length = buildFrame(writeBuffer, dst, sourceAddress, CMD_NEXT_PART, null, 0);
            // received is the data collected so far; each part may use only what is left of
            // maxReplySize.
            received = transceive(writeBuffer, readBuffer, length, responseTimeout, received, maxReplySize - received);
        }
        return reply.toByteArray();
    }

    protected static void writeWord(ByteArrayOutputStream out, int value) {
        out.write(value & 0xFF);
        out.write((value >>> 8) & 0xFF);
    }

    protected static void writeText(ByteArrayOutputStream out, String text) throws ProtocolException {
        try {
            // A null text is sent as empty.
            byte[] b = Parameter.stringToBytes(text == null ? "" : text, true);
            out.write(b, 0, b.length);
        } catch (UnsupportedEncodingException e) {
            throw new ProtocolException(e);
        }
    }

    /**
     * Odczytaj tekst zakończony 0x00
     * @param pos pos[0] - początek, po odczycie pozycja za 0x00
     */
    protected static String readText(byte[] data, int[] pos) throws ProtocolException {
        int start = pos[0];
        int end = start;
        while (end < data.length && data[end] != 0) end++;
        // A text with no 0x00 before the end is an error that reports where it started. An empty
        // text, with 0x00 right away, is allowed.
        if (end >= data.length)
            throw new ProtocolException(String.format(Napisy.lookup(Napisy.ERR_CHARACTER_ARRAY), start));
        pos[0] = end + 1;
        try {
            return new String(data, start, end - start, "Cp1250");
        } catch (UnsupportedEncodingException e) {
            throw new ProtocolException(e);
        }
    }

    /**
     * Odczytaj wartość danego typu (jak Parameter.parseValue)
     * @return Wartość lub null gdy brak danych lub typ nieznany
     */
    public static Object readValue(byte[] data, int[] pos, int type) throws ProtocolException {
        // Texts pass the size test with 0 and are bounded by their terminator; a negative size
        // means an unknown type.
        int size = type == Variable.typeString ? 0 : Variable.typeSize(type);
        // On null, pos is left unchanged.
        if (size < 0 || pos[0] + size > data.length) return null;
        if (type == Variable.typeString) return readText(data, pos);
        ByteBuffer b = ByteBuffer.wrap(data, pos[0], size).order(ByteOrder.LITTLE_ENDIAN);
        pos[0] += size;
        switch (type) {
            case Variable.typeShortInt:
            case Variable.typeByte:
                return b.get();
            case Variable.typeBoolean:
                return b.get() != 0;
            case Variable.typeInt:
                // Signed and unsigned types differ: bytes FF FF give -1 as typeInt but 65535 as
                // typeWord.
                return (int) b.getShort();
            case Variable.typeWord:
                return b.getShort() & 0xFFFF;
            case Variable.typeLongInt:
                return b.getInt();
            case Variable.typeDword:
                // Masked to a long so that values above 0x7FFFFFFF stay positive.
                return b.getInt() & 0xFFFFFFFFL;
            case Variable.typeShortReal:
                return b.getFloat();
            case Variable.typeLongReal:
                return b.getDouble();
            default:
                return b.getLong();
        }
    }

    //Operacje

    /**
     * Odczytaj identyfikator urządzenia (ramką rozgłoszeniową) i zapamiętaj jego adres
     * @return Pola identyfikatora oddzielone znakiem \0
     */
    public synchronized String readDeviceIdentifier() throws ProtocolException {
        byte[] data = exchange(CMD_IDENTIFY, true, null);
        // The identifier answer comes from the device's own address; later frames go there instead
        // of to broadcast.
        destinationAddress = lastSource;
        try {
            return new String(data, "Cp1250");
        } catch (UnsupportedEncodingException e) {
            throw new ProtocolException(e);
        }
    }

    /**
     * Odczytaj wiersze tablicy DP z urządzenia
     * @param first Indeks pierwszego wiersza (0..65535)
     * @param count Ilość wierszy (1..255)
     * @return Wiersze (może ich być mniej) lub null za końcem tablicy
     */
    public synchronized List<Variable> readVariables(int first, int count) throws ProtocolException {
        if (first < 0 || first > 0xFFFF) throw new ProtocolException(Napisy.lookup(Napisy.ERR_DP_TABLE_INDEX));
        if (count < 1 || count > 255) throw new ProtocolException(Napisy.lookup(Napisy.ERR_DP_TABLE_COUNT));
        ByteArrayOutputStream args = new ByteArrayOutputStream();
        writeWord(args, first);
        args.write(count);
        byte[] data = exchange(CMD_READ_DP, false, args);
        // An empty answer means first is past the end of the table.
        if (data.length == 0) return null;
        List<Variable> list = new ArrayList<>();
        int[] pos = {0};
        while (pos[0] < data.length) {
            String name = readText(data, pos);
            String description = readText(data, pos);
            if (pos[0] + 2 > data.length) throw new ProtocolException(Napisy.lookup(Napisy.ERR_DP_ROW_GAIN));
            // Two bytes, exponent and flags, follow each pair of texts. Rows are numbered from
            // first in the order received.
            list.add(new Variable(name, description, data[pos[0]], data[pos[0] + 1], first + list.size()));
            pos[0] += 2;
        }
        return list;
    }

    /**
     * Zastąp tablicę DP połączenia (bez transmisji)
     */
    public synchronized void writeVariables(List<Variable> list) {
        // Only the local table changes; nothing is sent.
        variableList = new VariableList(list);
    }

    public VariableList getVariables() {
        return variableList;
    }

    /**
     * Odczytaj bieżącą wartość parametru o podanej nazwie
     */
    public synchronized Parameter readParameter(String name) throws ProtocolException {
        // Requires a DP table, from the constructor's stream or from writeVariables.
        int index = variableList.indexOfName(name);
        if (index < 0) throw new ProtocolException(String.format(Napisy.lookup(Napisy.ERR_MISSING_PARAMETER), name));
        return readParameters(index, 1, false).get(0);
    }

    /**
     * Odczytaj bieżące wartości kolejnych zmiennych tablicy DP, po jednej na indeks
     * @param first Indeks pierwszej (0..65535)
     * @param count Ilość (1..255); obcinana do końca tablicy
     * @param flag Nieużywany przez ten protokół
     * @return LabeledParameter (etykieta = nazwa zmiennej) dla każdego indeksu, co najmniej jeden
     */
    public synchronized List<Parameter> readParameters(int first, int count, boolean flag) throws ProtocolException {
        if (first < 0 || first > 0xFFFF) throw new ProtocolException(Napisy.lookup(Napisy.ERR_DATA_INDEX));
        if (count < 1 || count > 255) throw new ProtocolException(Napisy.lookup(Napisy.ERR_DATA_COUNT));
        variableList.getVariable(first);
        // Clipped to the table; for example, a table of 100 with first 98 and count 10 asks for 2.
        count = Math.min(count, variableList.size() - first);
        ByteArrayOutputStream args = new ByteArrayOutputStream();
        writeWord(args, first);
        args.write(count);
        byte[] data = exchange(CMD_READ_VALUES, false, args);
        List<Parameter> list = new ArrayList<>();
        int[] pos = {0};
        // Stops early if the answer runs out; a value cut short comes back as null.
        for (int i = first; i < first + count && pos[0] < data.length; i++) {
            Variable v = variableList.getVariable(i);
            list.add(new LabeledParameter(v.getType(), i, readValue(data, pos, v.getType()), v.getName()));
        }
        // An empty answer is reported as missing data, not returned as an empty list.
        if (list.isEmpty()) throw new ProtocolException(Napisy.lookup(Napisy.ERR_DATA_NOT_FOUND));
        return list;
    }

    /**
     * Appends user, password, index, count and value to args, which may already hold a prefix such
     * as the GM3 transaction ID.
     */
    protected void writeValue(int code, Parameter p, String user, String password, ByteArrayOutputStream args) throws ProtocolException {
        if (p.getPosition() < 0 || p.getPosition() > 0xFFFF) throw new ProtocolException(Napisy.lookup(Napisy.ERR_CHANGE_INDEX));
        writeText(args, user);
        writeText(args, password);
        writeWord(args, p.getPosition());
        // Exactly one value per write request.
        args.write(1);
        try {
            byte[] b = p.toBytes();
            // A value that cannot be encoded is rejected before anything is sent.
            if (b == null) throw new ProtocolException(Napisy.lookup(Napisy.ERR_PARAMETERS));
            args.write(b, 0, b.length);
        } catch (UnsupportedEncodingException e) {
            throw new ProtocolException(e);
        }
        exchange(code, false, args);
    }

    /**
     * Zapisz wartość parametru (indeks p.getPosition())
     */
    public synchronized void sendRequest(Parameter p, String user, String password) throws ProtocolException {
        writeValue(CMD_WRITE_VALUES, p, user, password, new ByteArrayOutputStream());
    }

    /**
     * Zapisz wartość parametru w trybie GM3 (z ID transakcji)
     */
    public synchronized void sendUpdate(Parameter p, String user, String password) throws ProtocolException {
        ByteArrayOutputStream args = new ByteArrayOutputStream();
        // Incremented before use, so the first ID of a connection is 1. It is sent as 4 bytes
        // little-endian, so 0x00012345 goes as 45 23 01 00.
        transactionId++;
        writeWord(args, transactionId);
        writeWord(args, transactionId >>> 16);
        writeValue(CMD_WRITE_GM3, p, user, password, args);
    }

    /**
     * Zapisz wartość parametru podaną tekstem
     */
    public synchronized void setParameter(String name, String value, String user, String password) throws ProtocolException {
        int index = variableList.indexOfName(name);
        if (index < 0) throw new ProtocolException(String.format(Napisy.lookup(Napisy.ERR_MISSING_PARAMETER), name));
        // The text is converted using the type from the DP table.
        sendRequest(new Parameter(variableList.getVariable(index).getType(), value, index), user, password);
    }

    /**
     * Odczytaj zegar urządzenia
     * @return Tekst "rrrr-MM-dd GG:mm:ss"
     */
    public synchronized String readDateTime() throws ProtocolException {
        byte[] data = exchange(CMD_READ_CLOCK, false, null);
        if (data.length < 7) throw new ProtocolException(Napisy.lookup(Napisy.ERR_DATA_NOT_FOUND));
        // For example, bytes 00 00 07 0C 0C EA 07 give "2026-12-12 07:00:00".
        return String.format("%04d-%02d-%02d %02d:%02d:%02d", readWord(data, 5), data[4], data[3], data[2], data[1], data[0]);
    }

    /**
     * Ustaw zegar urządzenia
     * @param month Miesiąc 1..12
     * @param year Rok pełny
     */
    public synchronized void writeDateTime(byte sec, byte min, byte hour, byte day, byte month, int year, String user, String password) throws ProtocolException {
        ByteArrayOutputStream args = new ByteArrayOutputStream();
        writeText(args, user);
        writeText(args, password);
        args.write(sec);
        args.write(min);
        args.write(hour);
        args.write(day);
        // Sent as 1..12 here, unlike setStartDate, which takes 0..11 and adds one.
        args.write(month);
        writeWord(args, year);
        exchange(CMD_WRITE_CLOCK, false, args);
    }

    /**
     * Tekst, z którego liczy się hasło klucza instalacyjnego: bieżący czas urządzenia
     */
    public synchronized String getDeviceKey() throws ProtocolException {
        // The result changes with the device clock, so a password CodecUtils.encode derives from
        // it depends on the moment it was read.
        return readDateTime();
    }

    /**
     * Ustaw adres urządzenia dla kolejnych ramek
     */
    public synchronized void restoreAddress(int address) {
        // Not checked; a negative value makes later non-broadcast exchanges fail until an
        // identifier is read.
        destinationAddress = address;
    }

    public void setUnitsInKpa(boolean unitsInKpa) {
        this.unitsInKpa = unitsInKpa;
    }

    /**
     * Ustaw datę początkową odczytu archiwum
     * @param month Miesiąc 0..11 (jak Calendar.MONTH)
     */
    public synchronized void setStartDate(int year, byte month, byte day, byte option) throws ProtocolException {
        ByteArrayOutputStream args = new ByteArrayOutputStream();
        writeWord(args, year);
        // Calendar.MONTH 11 (December) is sent as 12.
        args.write(month + 1);
        args.write(day);
        args.write(option);
        exchange(CMD_SET_START_DATE, false, args);
    }

    /**
     * Odczytaj rekordy archiwum od daty początkowej
     */
    public synchronized List<NamedParameter> readRecords(int first, int count) throws ProtocolException {
        if (first < 0 || first > 0xFFFF) throw new ProtocolException(Napisy.lookup(Napisy.ERR_DATA_INDEX));
        if (count < 1 || count > 255) throw new ProtocolException(Napisy.lookup(Napisy.ERR_DATA_COUNT));
        ByteArrayOutputStream args = new ByteArrayOutputStream();
        writeWord(args, first);
        args.write(count);
        byte[] data = exchange(CMD_READ_RECORDS, false, args);
        List<NamedParameter> list = new ArrayList<>();
        int[] pos = {0};
        while (pos[0] < data.length) {
            String name = readText(data, pos);
            if (pos[0] >= data.length) throw new ProtocolException(Napisy.lookup(Napisy.ERR_PARAMETER_DATA_NOT_FOUND));
            // The type byte is read signed.
            int type = data[pos[0]++];
            // Records are numbered from first. The value is null for an unknown type or short
            // data, and the loop still advances past name and type.
            list.add(new NamedParameter(type, first + list.size(), readValue(data, pos, type), name));
        }
        return list;
    }
}
