package com.renterio.stubs;

import android.bluetooth.BluetoothSocket;

import com.renterio.nfcreader.CodecUtils;
import com.renterio.nfcreader.DeviceConnection;
import com.renterio.nfcreader.Parameter;
import com.renterio.nfcreader.Variable;
import com.renterio.nfcreader.VariableList;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * STAND-IN for the real recorder device (MacR4 / MacR6 family), for the tests and the start only.
 * A plain simulated recorder on an InputStream/OutputStream pair (under Robolectric the Bluetooth
 * socket's pipes: ShadowBluetoothSocket.getOutputStreamSink() / getInputStreamFeeder()). It answers
 * the frames DeviceConnection describes: the identifier, the DP table read from the app's own
 * src/main/res/raw/tab_dp*.txt, the values it holds (writes are kept, so they can be read back)
 * and a clock. Tests can change the identifier fields, make it silent, corrupt a reply or answer
 * another recipient.
 */
public class SimulatedRecorder implements Runnable {

    public static final String RAW_DIR = "src/main/res/raw/";

    protected final String type;
    protected final InputStream fromApp;
    protected final OutputStream toApp;
    protected volatile boolean running;
    protected Thread thread;

    protected String name, version = "1.27", firmware = "H2.1.0_S001.12_V1400", serial = "12345678";
    protected String dpVersion, zdVersion = "ZD2.28", info;
    protected String table;
    protected VariableList variables;
    protected List<Object> values;
    protected int address = 1;
    protected long clockOffset;
    protected int partSize = 1024;

    protected volatile boolean silent;
    protected volatile boolean corruptNext;
    protected volatile int replyAddress = -1;
    protected final List<byte[]> received = new ArrayList<>();

    /**
     * @param type MacR4, MacR6, MacR6-W, MacR6-PT, MacR6-P, MacR6-Z0-P, MacR6-SMS, MacR6LF, MacR6-Z0,
     *             MacR6-GNF or MacR6-SMART
     * @param fromApp what the app writes
     * @param toApp what the app reads
     */
    public SimulatedRecorder(String type, InputStream fromApp, OutputStream toApp) {
        this.type = type;
        this.fromApp = fromApp;
        this.toApp = toApp;
        name = type;
        dpVersion = type.equals("MacR4") ? "DP1.05" : "DP1.27";
        info = type.equals("MacR6-PT") ? "EM,OC,PT" : type.endsWith("-P") ? "EM,OC,P" : "EM,OC";
    }

    /**
     * A recorder behind a Bluetooth socket under Robolectric (not started yet)
     */
    public static SimulatedRecorder on(BluetoothSocket socket, String type) {
        return new SimulatedRecorder(type, shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
    }

    // Settings (before start, or between requests)

    public SimulatedRecorder setName(String name) { this.name = name; return this; }
    public SimulatedRecorder setVersion(String version) { this.version = version; return this; }
    public SimulatedRecorder setFirmware(String firmware) { this.firmware = firmware; return this; }
    public SimulatedRecorder setDpVersion(String dpVersion) { this.dpVersion = dpVersion; variables = null; return this; }
    public SimulatedRecorder setZdVersion(String zdVersion) { this.zdVersion = zdVersion; return this; }
    public SimulatedRecorder setInfo(String info) { this.info = info; return this; }
    public SimulatedRecorder setTable(String rawName) { this.table = rawName; variables = null; return this; }
    public SimulatedRecorder setAddress(int address) { this.address = address; return this; }
    public SimulatedRecorder setPartSize(int partSize) { this.partSize = partSize; return this; }
    /** No answer at all while set */
    public void setSilent(boolean silent) { this.silent = silent; }
    /** The next answer gets a wrong CRC */
    public void corruptNextReply() { corruptNext = true; }
    /** Answers go to this address instead of the sender (-1: the sender) */
    public void setReplyAddress(int replyAddress) { this.replyAddress = replyAddress; }

    /** Identifier fields, NUL-separated: [1] type, [2] serial number (the app shows it as the factory number), [3] firmware, [4] version, [5] DP, [6] ZD, [7] info */
    public String getIdentifier() {
        return "ID\0" + name + "\0" + serial + "\0" + firmware + "\0" + version + "\0" + dpVersion + "\0" + zdVersion + "\0" + info;
    }

    /** The raw table the app itself opens for this type and DP version (EkranPowitStart.openDataStream) */
    public String getTableName() {
        if (table != null) return table;
        if (type.equals("MacR4")) return dpVersion.equals("DP1.02") ? "tab_dp_180" : "tab_dp";
        if (type.equals("MacR6") || type.equals("MacR6-W") || type.equals("MacR6-PT") || type.equals("MacR6-P") || type.equals("MacR6-Z0-P"))
            return dpVersion.equals("DP1.11") ? "tab_dp_macr6_111" : "tab_dp_macr6";
        return "tab_dp";
    }

    public synchronized VariableList getVariables() {
        if (variables == null) {
            try (InputStream in = new FileInputStream(RAW_DIR + getTableName() + ".txt")) {
                variables = new VariableList(in);
            } catch (Exception e) {
                throw new IllegalStateException("table " + getTableName(), e);
            }
            values = new ArrayList<>();
            for (Variable v : variables.getVariables()) values.add(initialValue(v));
        }
        return variables;
    }

    protected Object initialValue(Variable v) {
        if (v.getName().equals("DP Ver") || v.getName().equals("Numer DP")) return dpVersion;
        if (v.getName().equals("Program Ver") || v.getName().equals("Wersja programu")) return "3.1.7";
        if (v.getName().equals("Serial Number") || v.getName().equals("Numer fabryczny")) return serial;
        if (v.getName().startsWith("S Schedule")) return "FFFFFFFFFFFF0000";
        return Parameter.parseValue(v.getType() == Variable.typeString ? "" : v.getType() == Variable.typeBoolean ? "false" : "0", v.getType());
    }

    /** The value held under a name, as text (Parameter.getString), or null for an unknown name */
    public synchronized String getValue(String name) {
        int i = getVariables().indexOfName(name);
        return i < 0 ? null : new Parameter(0, i, values.get(i)).getString();
    }

    public synchronized void setValue(String name, String value) {
        int i = getVariables().indexOfName(name);
        values.set(i, Parameter.parseValue(value, variables.getVariables().get(i).getType()));
    }

    public synchronized Calendar getClock() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis() + clockOffset);
        return c;
    }

    /** Request frames received so far */
    public synchronized List<byte[]> getReceived() {
        return new ArrayList<>(received);
    }

    public SimulatedRecorder start() {
        getVariables();
        running = true;
        thread = new Thread(this, "SimulatedRecorder " + type);
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void stop() {
        running = false;
        if (thread != null) thread.interrupt();
    }

    @Override
    public void run() {
        while (running) {
            try {
                byte[] frame = readFrame();
                if (frame != null && !silent) answer(frame);
            } catch (InterruptedIOException e) {
                return;
            } catch (IOException e) {
                // a pipe whose other thread has ended: wait for the next request
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        }
    }

    /** One request frame, or null when it is not valid (a recorder does not answer those) */
    protected byte[] readFrame() throws IOException {
        int b;
        while ((b = fromApp.read()) != DeviceConnection.FRAME_START)
            if (b < 0) throw new IOException("end of stream");
        byte[] head = {(byte) b, (byte) fromApp.read(), (byte) fromApp.read()};
        int l = DeviceConnection.readWord(head, 1);
        if (l < DeviceConnection.BODY_HEADER || l > DeviceConnection.MAX_BODY) return null;
        byte[] frame = new byte[l + 6];
        System.arraycopy(head, 0, frame, 0, 3);
        for (int n = 3; n < frame.length; ) {
            int r = fromApp.read(frame, n, frame.length - n);
            if (r < 0) throw new IOException("end of stream");
            n += r;
        }
        synchronized (this) {
            received.add(frame);
        }
        if ((frame[l + 5] & 0xFF) != DeviceConnection.FRAME_END || CodecUtils.crc16(frame, 1, l + 2) != DeviceConnection.readWord(frame, l + 3))
            return null;
        return frame;
    }

    protected byte[] pending = new byte[0];
    protected int pendingCode;

    protected synchronized void answer(byte[] frame) throws IOException {
        int dst = DeviceConnection.readWord(frame, 3);
        int src = DeviceConnection.readWord(frame, 5);
        int code = frame[7] & 0xFF;
        int gm = getVariables().indexOfName("GM Address");
        boolean mine = dst == address || (dst == DeviceConnection.BROADCAST_ADDRESS && code == DeviceConnection.CMD_IDENTIFY)
                || (gm >= 0 && values.get(gm) instanceof Integer && dst == (Integer) values.get(gm));
        if (!mine) return;
        byte[] data = new byte[frame.length - 6 - DeviceConnection.BODY_HEADER];
        System.arraycopy(frame, DeviceConnection.DATA_OFFSET, data, 0, data.length);
        byte[] reply;
        int error = 0;
        try {
            if (code == DeviceConnection.CMD_NEXT_PART) {
                reply = pending;
                code = pendingCode;
            } else {
                reply = handle(code, data);
            }
        } catch (RecorderError e) {
            reply = new byte[]{(byte) code, (byte) e.code};
            error = 1;
        }
        int answerCode;
        if (error != 0) {
            answerCode = DeviceConnection.ANSWER_ERROR;
            pending = new byte[0];
        } else {
            int n = Math.min(reply.length, partSize);
            pending = new byte[reply.length - n];
            System.arraycopy(reply, n, pending, 0, pending.length);
            pendingCode = code;
            byte[] part = new byte[n];
            System.arraycopy(reply, 0, part, 0, n);
            reply = part;
            answerCode = code | DeviceConnection.ANSWER | (pending.length > 0 ? DeviceConnection.MORE_PARTS : 0);
        }
        byte[] out = new byte[reply.length + DeviceConnection.BODY_HEADER + 6];
        int length = DeviceConnection.buildFrame(out, replyAddress >= 0 ? replyAddress : src, address, answerCode, reply, reply.length);
        if (corruptNext) {
            out[length - 3] ^= 0x5A;
            corruptNext = false;
        }
        forgetReader(toApp);
        toApp.write(out, 0, length);
        toApp.flush();
    }

    protected static class RecorderError extends Exception {
        final int code;

        RecorderError(int code) {
            this.code = code;
        }
    }

    protected byte[] handle(int code, byte[] data) throws RecorderError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] pos = {0};
        try {
            switch (code) {
                case DeviceConnection.CMD_IDENTIFY:
                    write(out, getIdentifier().getBytes("Cp1250"));
                    break;
                case DeviceConnection.CMD_READ_DP: {
                    int first = DeviceConnection.readWord(data, 0), count = data[2] & 0xFF;
                    for (int i = first; i < first + count && i < variables.size(); i++) {
                        Variable v = variables.getVariables().get(i);
                        write(out, Parameter.stringToBytes(v.getName(), true));
                        write(out, Parameter.stringToBytes(v.getDescription(), true));
                        out.write(v.getExponent());
                        out.write(v.getFlags());
                    }
                    break;
                }
                case DeviceConnection.CMD_READ_VALUES: {
                    int first = DeviceConnection.readWord(data, 0), count = data[2] & 0xFF;
                    if (first >= variables.size()) throw new RecorderError(DeviceConnection.ERROR_PARAMETERS);
                    for (int i = first; i < first + count && i < variables.size(); i++)
                        write(out, new Parameter(variables.getVariables().get(i).getType(), i, values.get(i)).toBytes());
                    break;
                }
                case DeviceConnection.CMD_WRITE_GM3:
                    pos[0] = 4;
                case DeviceConnection.CMD_WRITE_VALUES: {
                    readText(data, pos);
                    readText(data, pos);
                    int index = DeviceConnection.readWord(data, pos[0]), count = data[pos[0] + 2] & 0xFF;
                    pos[0] += 3;
                    for (int i = index; i < index + count; i++) {
                        if (i >= variables.size() || variables.getVariables().get(i).isReadOnly())
                            throw new RecorderError(DeviceConnection.ERROR_PARAMETERS);
                        Object value = DeviceConnection.readValue(data, pos, variables.getVariables().get(i).getType());
                        if (value == null) throw new RecorderError(DeviceConnection.ERROR_PARAMETERS);
                        values.set(i, value);
                    }
                    break;
                }
                case DeviceConnection.CMD_READ_CLOCK: {
                    Calendar c = getClock();
                    out.write(c.get(Calendar.SECOND));
                    out.write(c.get(Calendar.MINUTE));
                    out.write(c.get(Calendar.HOUR_OF_DAY));
                    out.write(c.get(Calendar.DAY_OF_MONTH));
                    out.write(c.get(Calendar.MONTH) + 1);
                    out.write(c.get(Calendar.YEAR) & 0xFF);
                    out.write(c.get(Calendar.YEAR) >>> 8);
                    break;
                }
                case DeviceConnection.CMD_WRITE_CLOCK: {
                    readText(data, pos);
                    readText(data, pos);
                    int p = pos[0];
                    int sec = data[p], min = data[p + 1], hour = data[p + 2], day = data[p + 3], month = data[p + 4];
                    if (sec < 0 || sec > 59 || min < 0 || min > 59 || hour < 0 || hour > 23 || day < 1 || day > 31 || month < 1 || month > 12)
                        throw new RecorderError(DeviceConnection.ERROR_PARAMETERS);
                    Calendar c = Calendar.getInstance();
                    c.clear();
                    c.set(DeviceConnection.readWord(data, p + 5), month - 1, day, hour, min, sec);
                    clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
                    break;
                }
                case DeviceConnection.CMD_SET_START_DATE:
                case DeviceConnection.CMD_READ_RECORDS:
                    // no archive is kept
                    throw new RecorderError(DeviceConnection.ERROR_NO_DATA);
                default:
                    throw new RecorderError(DeviceConnection.ERROR_QUERY);
            }
        } catch (RecorderError e) {
            throw e;
        } catch (Exception e) {
            throw new RecorderError(DeviceConnection.ERROR_PARAMETERS);
        }
        return out.toByteArray();
    }

    /**
     * A java.io pipe refuses every write once the thread that last read from it has ended, and
     * StreamTransport reads each reply on a new thread. A real Bluetooth socket has no such rule,
     * so the stand-in makes the pipe forget that thread before it answers.
     */
    protected static void forgetReader(OutputStream out) {
        if (!(out instanceof PipedOutputStream)) return;
        try {
            Class<?> c = Class.forName("sun.misc.Unsafe");
            Field f = c.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            Object unsafe = f.get(null);
            Method offset = c.getMethod("objectFieldOffset", Field.class);
            Object sink = c.getMethod("getObject", Object.class, long.class).invoke(unsafe, out,
                    offset.invoke(unsafe, PipedOutputStream.class.getDeclaredField("sink")));
            if (sink != null)
                c.getMethod("putObjectVolatile", Object.class, long.class, Object.class).invoke(unsafe, sink,
                        offset.invoke(unsafe, PipedInputStream.class.getDeclaredField("readSide")), null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected static void write(ByteArrayOutputStream out, byte[] b) {
        out.write(b, 0, b.length);
    }

    protected static void readText(byte[] data, int[] pos) {
        while (data[pos[0]] != 0) pos[0]++;
        pos[0]++;
    }
}
