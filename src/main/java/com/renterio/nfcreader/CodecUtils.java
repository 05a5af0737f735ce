package com.renterio.nfcreader;

import java.io.UnsupportedEncodingException;

/**
 * Kodowanie kluczy: hasło klucza instalacyjnego i sprawdzenie sumy kontrolnej klucza.
 * Klucze są zapisywane wielkimi literami szesnastkowo.
 */
public class CodecUtils {

    /**
     * CRC-16 (wielomian 0x1021, wartość początkowa 0xFFFF)
     */
    public static int crc16(byte[] data, int offset, int length) {
        // Same settings as CRC-16/CCITT-FALSE, with no reflection and no final XOR, so "123456789"
        // gives 0x29B1.
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            // Each byte enters the high half, and masking keeps crc within 16 bits.
            crc ^= (data[i] & 0xFF) << 8;
            for (int j = 0; j < 8; j++)
                crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
        }
        return crc;
    }

    /**
     * Hasło wysyłane z użytkownikiem "INSTALL": CRC-16 tekstu urządzenia i kodu, 4 znaki hex
     * @param base Tekst odczytany z urządzenia (czas urządzenia)
     * @param code Kod (wersja urządzenia lub klucz instalacyjny)
     */
    public static String encode(String base, String code) {
        try {
            // The 0x00 separator keeps "AB"+"C" apart from "A"+"BC". A null argument becomes the
            // text "null".
            byte[] data = (String.valueOf(base) + "\0" + String.valueOf(code)).getBytes("Cp1250");
            // Always four upper-case digits, zero-padded; for example 0x0A3F gives "0A3F".
            return String.format("%04X", crc16(data, 0, data.length));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Zamień tekst szesnastkowy (wielkie litery) na bajty
     * @return Bajty lub null dla nieprawidłowego tekstu
     */
    public static byte[] decode(String key) {
        // Null or odd length is rejected; an empty text gives an empty array.
        if (key == null || key.length() % 2 != 0) return null;
        byte[] result = new byte[key.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int hi = Character.digit(key.charAt(2 * i), 16), lo = Character.digit(key.charAt(2 * i + 1), 16);
            // Lower-case digits are refused, so "0a" fails while "0A" gives 0x0A.
            if (hi < 0 || lo < 0 || Character.isLowerCase(key.charAt(2 * i)) || Character.isLowerCase(key.charAt(2 * i + 1)))
                return null;
            result[i] = (byte) ((hi << 4) | lo);
        }
        return result;
    }

    /**
     * Sprawdź sumę kontrolną: check to CRC-16 danych, starszy bajt pierwszy
     */
    public static boolean verifyChecksum(byte[] data, byte[] check) {
        if (data == null || check == null || check.length != 2) return false;
        int crc = crc16(data, 0, data.length);
        // High byte first, unlike frames; CRC 0x29B1 needs check {0x29, 0xB1}.
        return (check[0] & 0xFF) == (crc >>> 8) && (check[1] & 0xFF) == (crc & 0xFF);
    }
}
