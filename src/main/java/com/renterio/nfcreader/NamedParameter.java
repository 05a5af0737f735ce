/*
 * Holds a named value with a flag byte, type code and position, and converts it between text,
 * wrapper objects and little-endian bytes, keeping its own static helpers rather than extending
 * Parameter. parseValue, the typed getters and toBytes must agree on the wrapper class for each
 * code; here the Int, Word, LongInt and Dword codes all use Integer, and toBytes casts them back
 * to Integer. formatValue prints real values with at most two fraction digits.
 */
package com.renterio.nfcreader;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NamedParameter {

        /**
         * Built once at class load from the default locale's pattern and symbols, and shared by
         * every formatFloat call.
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

        protected String name;
        protected byte flags;
        /**
         * -1 marks a type or position that the constructor used did not set.
         */
        protected int type = -1;
        protected Object value;
        protected int position = -1;

        /**
         * Scratch buffers shared by intToBytes and longToBytes; those methods return these
         * buffers' backing arrays, so a returned array is overwritten by the next call of the same
         * method.
         */
        protected static ByteBuffer LONG_BUFFER = ByteBuffer.allocate(8);
        protected static ByteBuffer INT_BUFFER = ByteBuffer.allocate(4);

        /**
         * Type and position stay -1, so toBytes returns null and formatValue falls back to
         * String.valueOf.
         */
        public NamedParameter(byte flags, Object value, String name) {
                this.name = name;
                this.flags = flags;
                this.value = value;
        }

        public NamedParameter(int type, int position, Object value, String name) {
                this.type = type;
                this.position = position;
                this.value = value;
                this.name = name;
        }

        /**
         * Converts the text through parseValue; bad numeric text throws NumberFormatException and
         * an unknown code stores null.
         */
        public NamedParameter(int type, String value, int position, String name) {
                this.type = type;
                this.position = position;
                this.value = parseValue(value, type);
                this.name = name;
        }

        /**
         * Chains to the flags constructor, then sets the type; position stays -1.
         */
        public NamedParameter(Object value, int type, byte flags, String name) {
                this(flags, value, name);
                this.type = type;
        }

        /**
         * Converts the text to the wrapper object used for the given type code;
         * unknown codes give null.
         */
        public static Object parseValue(String value, int type) {
                Object result = null;
                switch (type) {
                // Any text but "true", in any letter case, gives false.
                case Variable.typeBoolean: {
                        result = Boolean.valueOf(value);
                        break;
                }
                case Variable.typeShortInt:
                case Variable.typeByte: {
                        result = Byte.valueOf(value);
                        break;
                }
                // All four of these codes parse to Integer, so a value above Integer.MAX_VALUE,
                // such as "3000000000", throws NumberFormatException.
                case Variable.typeInt:
                case Variable.typeWord:
                case Variable.typeLongInt:
                case Variable.typeDword: {
                        result = Integer.valueOf(value);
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
                case Variable.typeInt64:
                case Variable.typeUInt64: {
                        result = Long.valueOf(value);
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
         * 258 in little-endian order gives {2, 1, 0, 0}.
         */
        public static byte[] intToBytes(int value, ByteOrder order) {
                return (byte[]) INT_BUFFER.order(order).putInt(0, value).array();
        }

        public static byte[] longToBytes(long value, ByteOrder order) {
                return (byte[]) LONG_BUFFER.order(order).putLong(0, value).array();
        }

        /**
         * Encodes in Cp1250 and optionally appends a single 0 byte: "Ab" becomes 3 bytes and an
         * empty string becomes just {0}.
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

        public Boolean getBoolean() {
                return (Boolean) value;
        }

        /**
         * Real codes use the ".##" pattern with English symbols, so 3.14159 gives "3.14" and 0.5
         * gives ".5" because no integer digit is required; a null Float or Double makes format
         * throw, while other codes print null as "null".
         */
        public String formatValue(int precision) {
                switch (type) {
                case Variable.typeShortReal: {
                        DecimalFormat format = new DecimalFormat(".##");
                        format.setDecimalFormatSymbols(new DecimalFormatSymbols(
                                        Locale.ENGLISH));
                        return format.format((Float) value);
                }
                case Variable.typeLongReal: {
                        DecimalFormat format = new DecimalFormat(".##");
                        format.setDecimalFormatSymbols(new DecimalFormatSymbols(
                                        Locale.ENGLISH));
                        return format.format((Double) value);
                }
                }

                return String.valueOf(value);
        }

        public float getFloat() {
                return (Float) value;
        }

        public double getDouble() {
                return (Double) value;
        }

        /** Parses the value's text, accepting a comma as the decimal separator. */
        public double getParsedDouble() {
                // For example a value of "3,5" gives 3.5; a null value becomes the text "null" and
                // throws NumberFormatException.
                return Double.valueOf(String.valueOf(value).replace(',', '.'));
        }

        public String getString() {
                return String.valueOf(value);
        }

        public String getName() {
                return name;
        }

        public byte getByte() {
                return (Byte) value;
        }

        public int getInt() {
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
         * Returns null for an unknown code. Word-sized codes produce two bytes, low first: 0x1234
         * gives {0x34, 0x12}, and higher bits are dropped.
         */
        public byte[] toBytes() throws UnsupportedEncodingException {
                switch (type) {
                case Variable.typeShortInt:
                case Variable.typeByte: {
                        return new byte[] { (Byte) value };
                }
                case Variable.typeInt:
                case Variable.typeWord: {
                        int temp = (Integer) value;
                        return new byte[] { (byte) (temp & 0xFF),
                                        (byte) ((temp & 0xFF00) >>> 8) };
                }
                // An Integer is packed into four little-endian bytes; the array returned is the
                // shared INT_BUFFER array.
                case Variable.typeLongInt:
                case Variable.typeDword: {
                        int v = (Integer) value;
                        return intToBytes(v, ByteOrder.LITTLE_ENDIAN);
                }
                // Sends the IEEE 754 bits: 1.0f is 0x3F800000 and goes out as {0x00, 0x00, 0x80,
                // 0x3F}.
                case Variable.typeShortReal: {
                        int intBits = Float.floatToIntBits((Float) value);
                        return intToBytes(intBits, ByteOrder.LITTLE_ENDIAN);
                }
                case Variable.typeLongReal: {
                        long doubleBits = Double.doubleToLongBits((Double) value);
                        return longToBytes(doubleBits, ByteOrder.LITTLE_ENDIAN);
                }
                // Zero-terminated Cp1250 text, so "AB" is sent as three bytes.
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
         * Each test masks one bit of the flag byte; the byte cast keeps the comparison exact for
         * bits 0 to 5, whose masks are below 0x80.
         */
        boolean isBit0() {
                return (byte) (flags & NamedParameter.BIT_0) == NamedParameter.BIT_0;
        }

        boolean isBit1() {
                return (byte) (flags & NamedParameter.BIT_1) == NamedParameter.BIT_1;
        }

        boolean isBit2() {
                return (byte) (flags & NamedParameter.BIT_2) == NamedParameter.BIT_2;
        }

        boolean isBit3() {
                return (byte) (flags & NamedParameter.BIT_3) == NamedParameter.BIT_3;
        }

        boolean isBit4() {
                return (byte) (flags & NamedParameter.BIT_4) == NamedParameter.BIT_4;
        }

        boolean isBit5() {
                return (byte) (flags & NamedParameter.BIT_5) == NamedParameter.BIT_5;
        }

        /**
         * No byte cast here: flags of (byte) 0x80 widen to 0xFFFFFF80, the mask keeps 0x80 and the
         * test holds, whereas casting back to byte would give -128, which never equals 0x80.
         */
        boolean isBit7() {
                return (flags & NamedParameter.BIT_7) == NamedParameter.BIT_7;
        }

}
