/*
 * Pairs an arbitrary value with one flag byte and answers whether single bits of that byte are
 * set; nothing changes after construction.
 */
package com.renterio.nfcreader;

public class FlaggedValue {

        public static final int BIT_0 = 0x01;
        public static final int BIT_1 = 0x02;
        public static final int BIT_2 = 0x04;
        public static final int BIT_3 = 0x08;
        public static final int BIT_4 = 0x10;
        public static final int BIT_5 = 0x20;
        public static final int BIT_7 = 0x80;

        private byte flags;
        private Object value;

        public FlaggedValue(Object value, byte flags) {
                super();
                this.value = value;
                this.flags = flags;
        }

        boolean isBit0() {
                return (byte) (flags & FlaggedValue.BIT_0) == FlaggedValue.BIT_0;
        }

        boolean isBit1() {
                return (byte) (flags & FlaggedValue.BIT_1) == FlaggedValue.BIT_1;
        }

        boolean isBit2() {
                return (byte) (flags & FlaggedValue.BIT_2) == FlaggedValue.BIT_2;
        }

        boolean isBit3() {
                return (byte) (flags & FlaggedValue.BIT_3) == FlaggedValue.BIT_3;
        }

        boolean isBit4() {
                return (byte) (flags & FlaggedValue.BIT_4) == FlaggedValue.BIT_4;
        }

        boolean isBit5() {
                return (byte) (flags & FlaggedValue.BIT_5) == FlaggedValue.BIT_5;
        }

        /**
         * Leaves out the byte cast the other tests use: flags of (byte) 0x80 widen to an int whose
         * low byte is 0x80, so the test matches, whereas casting the masked result back to byte
         * would give -128 and never equal 128.
         */
        boolean isBit7() {
                return (flags & FlaggedValue.BIT_7) == FlaggedValue.BIT_7;
        }

        public Object getValue() {
                return value;
        }

        /**
         * Returns the flag byte boxed as a Byte.
         */
        public Object getFlags() {
                return flags;
        }

}
