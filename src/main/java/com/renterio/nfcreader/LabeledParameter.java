/*
 * Adds a label to Parameter, with constructors that mirror each Parameter constructor and a
 * formatValue whose number of fraction digits the caller chooses.
 */
package com.renterio.nfcreader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class LabeledParameter extends Parameter {

        protected String label;

        public LabeledParameter(byte flags, Object value, String label) {
                super(flags, value);
                this.label = label;
                this.flags = flags;
                this.value = value;
        }

        /**
         * Runs the no-argument Parameter constructor, so the flag byte stays 0.
         */
        public LabeledParameter(int type, int position, Object value, String label) {
                this.type = type;
                this.position = position;
                this.value = value;
                this.label = label;
        }

        /**
         * The text is converted by the inherited parseValue, so a number that does not fit the
         * type code throws NumberFormatException and an unknown code leaves the value null.
         */
        public LabeledParameter(int type, String value, int position, String label) {
                this.type = type;
                this.position = position;
                this.value = parseValue(value, type);
                this.label = label;
        }

        /**
         * Position stays at -1 here; the next constructor also sets it.
         */
        public LabeledParameter(Object value, int type, byte flags, String label) {
                super(value, type, flags);
                this.label = label;
        }

        public LabeledParameter(Object value, int type, byte flags, String label, int position) {
                super(value, type, flags);
                this.label = label;
                this.position = position;
        }

        /**
         * Precision 1 builds the pattern "#.#", so 2.76 prints as "2.8"; codes 7 and 9 cast the
         * value to Float and Double, and any other code prints through String.valueOf.
         */
        @Override
        public String formatValue(int precision) {
                String format = "#.";

                for (int i = 0; i < precision; i++) {
                        format += "#";
                }

                switch (type) {
                case 7: {
                        DecimalFormat dFormat = new DecimalFormat(format);
                        dFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));
                        return dFormat.format((Float) value);
                }
                case 9: {
                        DecimalFormat dFormat = new DecimalFormat(format);
                        dFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));
                        return dFormat.format((Double) value);
                }
                }

                return String.valueOf(value);
        }

        public String getLabel() {
                return label;
        }

}
