package com.renterio.nfcreader;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/**
 * Klasa reprezentująca napisy kominikatów w odpowenich językach.
 *
 */
public class Napisy extends ListResourceBundle {

        /**
         * Loaded on the first lookup and reused after that. The check and the assignment are not
         * synchronized, so two threads calling lookup at once may each load the bundle; both get
         * the same contents.
         */
        private static ResourceBundle bundle;

        /**
         * Metoda dostarczająca komunikat w odpowiednim języku na podstawie
         * klucza.
         *
         * @param key
         *            klucz komunikatu
         * @return komunikat w wybranym języku
         */
        public static String lookup(String key) {
                // The locale is the JVM default at the time of the first call, and it stays fixed after that.
                if (bundle == null)
                        bundle = ResourceBundle.getBundle("com.renterio.nfcreader.Napisy");
                // An unknown key throws MissingResourceException rather than returning null.
                // Messages that contain %1$s or %1$d are templates, so callers must pass them
                // through String.format with matching arguments.
                return bundle.getString(key);
        }

        /**
         * Klucz wiadomości błędu: "adres źródłowy musi zawierać się w przedziale
         * 0..65535".
         */
        public static String ERR_SOURCE_ADDRESS = "1";

        /**
         * Klucz wiadomości błędu: "timeout musi być powyżej 0".
         */
        public static String ERR_TIMEOUT = "2";

        /**
         * Klucz wiadomości błędu: "strumień wejściowy musi być prawidłowy".
         */
        public static String ERR_INPUT_STREAM = "3";

        /**
         * Klucz wiadomości błędu: "strumień wyjściowy musi być prawidłowy".
         */
        public static String ERR_OUTPUT_STREAM = "4";

        /**
         * Klucz wiadomości błędu: "adres docelowy nieznany. Wyślij wpierw ramkę
         * rozgłoszeniową.".
         */
        public static String ERR_DESTINATION_UNKNOWN = "5";

        /**
         * Klucz wiadomości błędu: "ramka odebrana: odbiorca nieprawidłowy".
         */
        public static String ERR_RECIPIENT = "6";

        /**
         * Klucz wiadomości błędu: "wysłano błędne pytanie (%1$s).".
         */
        public static String ERR_INVALID_QUERY = "7";

        /**
         * Klucz wiadomości błędu: "wysłano błędne hasło do autoryzacji lub blokada
         * urządzenia.".
         */
        public static String ERR_PASSWORD = "8";

        /**
         * Klucz wiadomości błędu: "wysłano błędne parametry dla instrukcji.".
         */
        public static String ERR_PARAMETERS = "9";

        /**
         * Klucz wiadomości błędu: "ramka odebrana: nieprawidłowy kod odpowiedzi na
         * polecenie (ma być %1$s a jest %2$s).".
         */
        public static String ERR_ANSWER_CODE = "10";

        /**
         * Klucz wiadomości błędu: "ramka odebrana: nieprawidłowe CRC".
         */
        public static String ERR_CRC = "11";

        /**
         * Klucz wiadomości błędu: "ramka odebrana: nieprawidłowy początek ciągu znaków:
         * %1$d.".
         */
        public static String ERR_CHARACTER_ARRAY = "12";

        /**
         * Klucz wiadomości błędu: "ilość pobieranych pozycji tablicy DP musi zawierać
         * się w zakresie 1..255".
         */
        public static String ERR_DP_TABLE_COUNT = "13";

        /**
         * Klucz wiadomości błędu: "indeks pierwszej pobieranej pozycji tablicy DP
         * musi zawierać się w zakresie 0..65535".
         */
        public static String ERR_DP_TABLE_INDEX = "14";

        /**
         * Klucz wiadomości błędu: "błąd przy odczycie wartości bieżącej parametru
         * '%1$s': %2$s."
         */
        public static String ERR_READ_PARAMETER = "15";

        /**
         * Klucz wiadomości błędu: "ilość pobieranych danych bieżących musi zawierać
         * się w zakresie 1..255".
         */
        public static String ERR_DATA_COUNT = "16";

        /**
         * Klucz wiadomości błędu: "indeks pierwszej pobieranej danej bieżącej musi
         * zawierać się w zakresie 0..65535".
         */
        public static String ERR_DATA_INDEX = "17";

        /**
         * Klucz wiadomości błędu: "pobranie 1 wiersza tablicy DP nie powiodło się".
         */
        public static String ERR_DP_ROW_GAIN = "18";

        /**
         * Klucz wiadomości błędu: "błąd przy zapisie parametru '%1$s' wartością '%2$s':
         * %3$s."
         */
        public static String ERR_WRITE_PARAMETER = "19";

        /**
         * Klucz wiadomości błędu: "brak zgodności między tablicą DP wczytaną z pliku
         * a pobraną w wierszu nr %1$d:\npobrano '%2$s', \na wczytano
         * '%3$s'."
         */
        public static String ERR_DP_CONFLICT = "20";

        /**
         * Klucz wiadomości błędu: "ilość zmienianych danych bieżących musi zawierać
         * się w zakresie 1..255".
         */
        public static String ERR_CHANGE_COUNT = "21";

        /**
         * Klucz wiadomości błędu: "indeks pierwszej zmienianej danej bieżącej musi
         * zawierać się w zakresie 0..65535".
         */
        public static String ERR_CHANGE_INDEX = "22";

        /**
         * Klucz wiadomości błędu: "indeksacja danych do zmiany nie jest ciągła przy
         * indeksie %1$d".
         */
        public static String ERR_CHANGE_NOT_CONTINUOUS = "23";

        /**
         * Klucz wiadomości błędu: "przekroczono czas oczekiwania na odpowiedź (%1$d ms)".
         */
        public static String ERR_RESPONSE_TIMEOUT = "24";

        /**
         * Klucz wiadomości błędu: "brakujący indeks %1$s w tablicy DP wczytanej z pliku".
         */
        public static String ERR_MISSING_INDEX = "25";

        /**
         * Klucz wiadomości błędu: "brakujący parametr %1$s w tablicy DP wczytanej z pliku".
         */
        public static String ERR_MISSING_PARAMETER = "26";

        /** Komunikat o rozłączeniu połączenia */
        public static String ERR_CONNECTION_BROKEN = "27";

        /** Komunikat o braku wyszukiwanych danych */
        public static String ERR_DATA_NOT_FOUND = "28";
        /** Komunikat o problemie z otwarciem bazy danych */
        public static String ERR_DB_OPEN = "29";
        /** Komunkat dla wybranych parametrów*/
        public static String ERR_PARAMETER_DATA_NOT_FOUND = "30";
        /** Komunkat dla pełnego miesiąca */
        public static String ERR_MONTH_DATA_NOT_FOUND = "31";

        /** Komunikat o nieprawidłowym ID transakcji przy modyfikacji parametrów GM3*/
        public static String ERR_INVALID_TRANSACTION_ID = "32";

        /**
         * This is the default (fallback) table, used for any locale with no closer bundle. Every
         * key defined above must appear here, or a lookup in such a locale fails.
         */
        @Override
        protected Object[][] getContents() {
                // Arguments such as %1$d must match the type the caller formats with. For example,
                // ERR_RESPONSE_TIMEOUT needs an integral millisecond count, such as 500, which
                // gives "(500 ms)".
                return new Object[][] {
                                { ERR_SOURCE_ADDRESS,
                                                "Source address must be in range 0..65535." },
                                { ERR_TIMEOUT, "Timeout must be > 0." },
                                { ERR_INPUT_STREAM, "Input stream must be <> \"null\"." },
                                { ERR_OUTPUT_STREAM, "Output stream must be <> \"null\"." },
                                {
                                                ERR_DESTINATION_UNKNOWN,
                                                "Destination address unknown. Send broadcast frame first." },
                                { ERR_RECIPIENT, "Received frame: invalid recipient." },
                                { ERR_INVALID_QUERY, "Invalid query sent (%1$s)." },
                                { ERR_PASSWORD,
                                                "Invalid password sent or device blocked." },
                                { ERR_PARAMETERS,
                                                "Invalid parameters sent for instruction." },
                                {
                                                ERR_ANSWER_CODE,
                                                "Received frame: invalid answer code for order (should be %1$s and is %2$s)." },
                                { ERR_CRC, "Received frame: invalid CRC." },
                                {
                                                ERR_CHARACTER_ARRAY,
                                                "Received frame: invalid character array beginning: %1$d." },
                                {
                                                ERR_DP_TABLE_COUNT,
                                                "Number of DP table positions to gain must be in range 1..255." },
                                {
                                                ERR_DP_TABLE_INDEX,
                                                "Index of first DP table position to gain must be in range 0..65535." },
                                { ERR_READ_PARAMETER,
                                                "Error while reading current position value of parameter '%1$s': %2$s." },
                                {
                                                ERR_DATA_COUNT,
                                                "Number of current data positions to gain must be in range 1..255." },
                                {
                                                ERR_DATA_INDEX,
                                                "Index of first data position to gain must be in range 0..65535." },
                                { ERR_DP_ROW_GAIN, "Gaining of first DP table row failed." },
                                { ERR_WRITE_PARAMETER,
                                                "Error while writing parameter '%1$s' with value '%2$s': %3$s." },
                                {
                                                ERR_DP_CONFLICT,
                                                "Conflict among DP table read from file and one gained in row no %1$d:\ngained '%2$s', \nand read '%3$s'." },
                                { ERR_CHANGE_COUNT,
                                                "Amount of current data to change must be in range 1..255." },
                                { ERR_CHANGE_INDEX,
                                                "Index of first current data to change must be in range 0..65535." },
                                { ERR_CHANGE_NOT_CONTINUOUS,
                                                "Indexation of current data to change is not continuous with index %1$d." },
                                {ERR_RESPONSE_TIMEOUT, "Response timeout reached (%1$d ms)."},
                                {ERR_MISSING_INDEX, "Lackness of index %1$s in DP table read from file."},
                                {ERR_MISSING_PARAMETER, "Lackness of parameter %1$s in DP table read from file."},
                                { ERR_CONNECTION_BROKEN, "Connection link broken." },
                                { ERR_DATA_NOT_FOUND, "Data not found." },
                                { ERR_DB_OPEN, "Could not open database" },
                                { ERR_PARAMETER_DATA_NOT_FOUND,
                                                "Could not find data" },
                                { ERR_MONTH_DATA_NOT_FOUND,
                                                "Could not find data from full month" },
                                { ERR_INVALID_TRANSACTION_ID,
                                                "Incorrect transaction ID" }

                };
        }
}
