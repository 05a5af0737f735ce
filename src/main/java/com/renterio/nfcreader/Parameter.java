/*
 * Holds one typed value with a flag byte, a type code and a position, and converts it between
 * text, Java wrapper objects and little-endian bytes. parseValue turns text into the wrapper that
 * the type code expects, and the typed getters and toBytes cast the value back to that same
 * wrapper, so the value's class must match the type code or a ClassCastException follows. Static
 * helpers pack ints, longs and Cp1250 strings into bytes for toBytes.
 */
package com.renterio.nfcreader;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Parameter {

        /**
         * One formatter, built from the default locale's pattern and symbols at class load and
         * shared by every formatFloat call.
         */
        protected static DecimalFormat DECIMAL_FORMAT = new DecimalFormat();

        static {
                DECIMAL_FORMAT.setDecimalFormatSymbols(new DecimalFormatSymbols());
        }

        public static final int BIT_0 = 0x01;
        public static final int BIT_1 = 0x02;
        public static final int BIT_2 = 0x04;
        public static final int BIT_3 = 0x08;
        public static final int BIT_4 = 0x10;
        public static final int BIT_5 = 0x20;
        public static final int BIT_7 = 0x80;

        protected byte flags;
        protected int type = -1;
        protected Object value;
        protected int position = -1;

        /**
         * Scratch buffers for intToBytes and longToBytes; their backing arrays are what those
         * methods return.
         */
        protected static ByteBuffer LONG_BUFFER = ByteBuffer.allocate(8);
        protected static ByteBuffer INT_BUFFER = ByteBuffer.allocate(4);

        /**
         * Leaves flags 0, type and position -1 and value null; subclasses fill in the fields
         * themselves.
         */
        public Parameter() {
        }

        public Parameter(byte flags, Object value) {
                this.flags = flags;
                this.value = value;
        }

        public Parameter(int type, int position, Object value) {
                this.type = type;
                this.position = position;
                this.value = value;
        }

        public Parameter(int type, String value, int position) {
                this.type = type;
                this.position = position;
                this.value = parseValue(value, type);
        }

        /**
         * Chains to the flags-and-value constructor and then sets the type; position stays -1.
         */
        public Parameter(Object value, int type, byte flags) {
                this(flags, value);
                this.type = type;
        }

        /**
         * Converts the text to the wrapper object used for the given type code;
         * unknown codes give null.
         */
        public static Object parseValue(String value, int type) {
                // Any code not listed leaves the result null. Boolean.valueOf gives false for any
                // text but "true" in any letter case, and the numeric valueOf calls throw
                // NumberFormatException on bad or out-of-range text, such as "200" for a byte
                // code.
                Object result = null;
                switch (type) {
                case Variable.typeBoolean: {
                        result = Boolean.valueOf(value);
                        break;
                }
                case Variable.typeShortInt:
                case Variable.typeByte: {
                        result = Byte.valueOf(value);
                        break;
                }
                case Variable.typeInt:
                case Variable.typeLongInt:
                case Variable.typeWord: {
                        result = Integer.valueOf(value);
                        break;
                }
                // Dword shares the Long branch with the 64-bit codes, matching toBytes, which
                // casts a Dword value to Long.
                case Variable.typeDword:
                case Variable.typeInt64:
                case Variable.typeUInt64: {
                        result = Long.valueOf(value);
                        break;
                }
                case Variable.typeShortReal: {
                        result = Float.valueOf(value);
                        break;
                }
                case Variable.typeLongReal: {
                        result = Double.valueOf(value);
                        break;
                }
                case Variable.typeString: {
                        result = value;
                        break;
                }
                }
                return result;
        }

        public static String formatFloat(Float value) {
                return DECIMAL_FORMAT.format(value);
        }

        /**
         * Writes at index 0 without moving the buffer position, so repeated calls keep working;
         * the returned array is the shared buffer's backing array, so the next call overwrites it.
         * For example 1 in little-endian order gives {1, 0, 0, 0}.
         */
        public static byte[] intToBytes(int value, ByteOrder order) {
                return INT_BUFFER.order(order).putInt(0, value).array();
        }

        public static byte[] longToBytes(long value, ByteOrder order) {
                return LONG_BUFFER.order(order).putLong(0, value).array();
        }

        /**
         * "AB" becomes three bytes when zero-terminated and an empty string becomes {0};
         * UnsupportedEncodingException is thrown where the runtime lacks Cp1250.
         */
        public static byte[] stringToBytes(String value, boolean zeroTerminated)
                        throws UnsupportedEncodingException {
                byte[] temp = value.getBytes("Cp1250");
                if (zeroTerminated) {
                        byte[] result = new byte[temp.length + 1];
                        System.arraycopy(temp, 0, result, 0, temp.length);
                        result[temp.length] = 0;
                        return result;
                } else {
                        return temp;
                }
        }

        public byte getFlags() {
                return flags;
        }

        public String formatValue(int precision) {
                // A missing value prints as a dash before any cast is tried.
                if (value == null) {
                        return "-";
                }

                switch (type) {
                // Real types print with up to five fraction digits, trailing zeros dropped and '.'
                // as the separator: 2.5 gives "2.5", 1.234567 gives "1.23457" and 0.5 gives ".5".
                case Variable.typeShortReal: {
                        DecimalFormat format = new DecimalFormat("#.#####");
                        format.setDecimalFormatSymbols(new DecimalFormatSymbols(
                                        Locale.ENGLISH));
                        return format.format((Float) value);
                }
                case Variable.typeLongReal: {
                        DecimalFormat format = new DecimalFormat("#.#####");
                        format.setDecimalFormatSymbols(new DecimalFormatSymbols(
                                        Locale.ENGLISH));
                        return format.format((Double) value);
                }
                }

                return String.valueOf(value);
        }

        /**
         * Requires the current value to be a Long, and the sum is stored as a new Long, so 5L plus
         * 3 leaves 8L; a null value or any other wrapper throws.
         */
        public void add(long value) {
                this.value = getLong() + value;
        }

        public Boolean getBoolean() {
                return (Boolean) value;
        }

        public float getFloat() {
                return (Float) value;
        }

        public double getDouble() {
                return (Double) value;
        }

        public String getString() {
                return String.valueOf(value);
        }

        /**
         * Goes through the value's text rather than its binary form, so a Float of 0.1 becomes
         * "0.10", and HALF_UP turns "2.345" into "2.35". A null value becomes the text "null" and
         * throws NumberFormatException.
         */
        public String getTwoDecimalString() {
                BigDecimal bd = new BigDecimal(String.valueOf(value));
                bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
                return bd.toString();
        }

        /**
         * Same path with six places: "1.5" becomes "1.500000".
         */
        public String getSixDecimalString() {
                BigDecimal bd = new BigDecimal(String.valueOf(value));
                bd = bd.setScale(6, BigDecimal.ROUND_HALF_UP);
                return bd.toString();
        }

        /**
         * Starts from the float's exact binary value instead of its text, so 0.1f
         * (0.100000001490116...) rounds to "0.100000"; a non-Float value throws
         * ClassCastException.
         */
        public String getFloatSixDecimalString() {
                return new BigDecimal(((Float) value).floatValue())
                                .setScale(6, BigDecimal.ROUND_HALF_UP).toString();
        }

        public BigDecimal getFloatAsBigDecimal() {
                return new BigDecimal(((Float) value).floatValue()).setScale(6,
                                BigDecimal.ROUND_HALF_UP);
        }

        /**
         * Uses the exact binary value of a Float or Double with no rounding; Long, Byte, String,
         * Boolean and null values all give null.
         */
        public BigDecimal getBigDecimal() {
                if (value instanceof Float) {
                        return new BigDecimal(((Float) value).floatValue());
                } else if (value instanceof Double) {
                        return new BigDecimal(((Double) value).doubleValue());
                } else if (value instanceof Integer) {
                        return new BigDecimal(((Integer) value).intValue());
                } else {
                        return null;
                }

        }

        /**
         * This formatter uses the default locale's symbols, so 2.5 prints as "2.5" under an
         * English locale but "2,5" under a Polish one; a value that is not a number makes format
         * throw IllegalArgumentException.
         */
        public String getCompactString() {
                return new DecimalFormat("#.######").format(value);
        }

        public byte getByte() {
                return (Byte) value;
        }

        /**
         * Accepts a Long as well as an Integer, keeping only the low 32 bits: 4294967297L becomes
         * 1.
         */
        public int getInt() {
                if (value instanceof Long)
                        return ((Long) value).intValue();

                return (Integer) value;
        }
        
        public long getLong() {
                return (Long) value;
        }

        public int getPosition() {
                return position;
        }

        public boolean isString() {
                return (type == Variable.typeString);
        }

        public int getType() {
                return type;
        }

        /**
         * Returns null for an unknown code or for type -1; multi-byte values come out least
         * significant byte first.
         */
        public byte[] toBytes() throws UnsupportedEncodingException {
                switch (type) {
                case Variable.typeShortInt:
                case Variable.typeByte: {
                        return new byte[] { (Byte) value };
                }
                // Two bytes only, low first: 0x1234 gives {0x34, 0x12}, and higher bits are
                // dropped.
                case Variable.typeInt:
                case Variable.typeWord: {
                        int temp = (Integer) value;
                        return new byte[] { (byte) (temp & 0xFF),
                                        (byte) ((temp & 0xFF00) >>> 8) };
                }
                // Four bytes taken from a Long, low first: 0x89ABCDEFL gives {0xEF, 0xCD, 0xAB,
                // 0x89}.
                case Variable.typeDword: {
                        long temp = (Long) value;
                        return new byte[] { (byte) (temp & 0xFF),
                                        (byte) ((temp & 0xFF00) >>> 8),
                                        (byte) ((temp & 0xFF0000) >>> 16),
                                        (byte) ((temp & 0xFF000000L) >>> 24) };
                }
                // For this code and the real and 64-bit codes below, the array returned is the
                // shared buffer array from intToBytes or longToBytes.
                case Variable.typeLongInt: {
                        int v = (Integer) value;
                        return intToBytes(v, ByteOrder.LITTLE_ENDIAN);
                }
                // Sends the IEEE 754 bit pattern: 1.0f has bits 0x3F800000 and goes out as {0x00,
                // 0x00, 0x80, 0x3F}.
                case Variable.typeShortReal: {
                        int intBits = Float.floatToIntBits((Float) value);
                        return intToBytes(intBits, ByteOrder.LITTLE_ENDIAN);
                }
                case Variable.typeLongReal: {
                        long doubleBits = Double.doubleToLongBits((Double) value);
                        return longToBytes(doubleBits, ByteOrder.LITTLE_ENDIAN);
                }
                case Variable.typeString: {
                        return stringToBytes((String) value, true);
                }
                case Variable.typeInt64:
                case Variable.typeUInt64: {
                        long longValue = (Long) value;
                        return longToBytes(longValue, ByteOrder.LITTLE_ENDIAN);
                }
                case Variable.typeBoolean: {
                        boolean b = (Boolean) value;
                        return new byte[] { (byte) (b ? 1 : 0) };
                }
                }

                return null;
        }

        /**
         * Each test masks one bit; the byte cast is harmless for bits 0 to 5 because their masks
         * are below 0x80.
         */
        boolean isBit0() {
                return (byte) (flags & Parameter.BIT_0) == Parameter.BIT_0;
        }

        boolean isBit1() {
                return (byte) (flags & Parameter.BIT_1) == Parameter.BIT_1;
        }

        boolean isBit2() {
                return (byte) (flags & Parameter.BIT_2) == Parameter.BIT_2;
        }

        boolean isBit3() {
                return (byte) (flags & Parameter.BIT_3) == Parameter.BIT_3;
        }

        boolean isBit4() {
                return (byte) (flags & Parameter.BIT_4) == Parameter.BIT_4;
        }

        boolean isBit5() {
                return (byte) (flags & Parameter.BIT_5) == Parameter.BIT_5;
        }

        /**
         * Skips the cast: flags of (byte) 0x80 widen to 0xFFFFFF80, masking keeps 0x80 and the
         * test matches, whereas a cast back to byte would give -128.
         */
        boolean isBit7() {
                return (flags & Parameter.BIT_7) == Parameter.BIT_7;
        }

}
