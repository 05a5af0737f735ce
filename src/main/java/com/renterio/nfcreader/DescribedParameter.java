/*
 * Extends Parameter with a display label and a unit string, and sets the position after the parent
 * constructor, which leaves it at -1. Its formatValue prints Float and Double values with a
 * caller-chosen number of fraction digits.
 */
package com.renterio.nfcreader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DescribedParameter extends Parameter {

        protected String label;
        protected String unit;

        public DescribedParameter(Object value, int type, byte flags, String label,
                        String unit, int position) {
                super(value, type, flags);
                this.label = label;
                this.unit = unit;
                this.position = position;
        }

        public String getUnit() {
                return unit;
        }

        /**
         * Builds a pattern of "#." plus one '#' per requested digit, so 2 gives "#.##" and 3.14159
         * prints as "3.14"; no integer digit is required, so 0.456 prints as ".46". English
         * symbols keep '.' as the separator under any default locale. Type codes other than 7 and
         * 9, including a null value, go through String.valueOf.
         */
        @Override
        public String formatValue(int colons) {
                String format = "#.";
                for (int i = 0; i < colons; i++) {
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

        public void setPosition(int position) {
                this.position = position;
        }

        public String getLabel() {
                return label;
        }

}
