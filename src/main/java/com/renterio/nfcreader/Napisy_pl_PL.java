/*
 * Supplies the Polish texts for the message keys declared as fields of Napisy.
 * ResourceBundle.getBundle picks this class when the requested locale is pl_PL, and a key missing
 * here is looked up in the base Napisy bundle through the parent chain. Each entry pairs a key
 * with a format string whose %1$s and %1$d style placeholders take positional arguments.
 */
package com.renterio.nfcreader;

import java.util.ListResourceBundle;

/**
 * As a ListResourceBundle, it takes its entries from getContents and looks keys up in a table
 * built from them.
 */
public class Napisy_pl_PL extends ListResourceBundle {

		/**
		 * ListResourceBundle calls this the first time it needs the table and rejects a null key
		 * or value with NullPointerException; the keys are read from the Napisy fields at that
		 * moment.
		 */
		@Override
		protected Object[][] getContents() {
				// Every placeholder keeps the index and conversion letter of the matching English
				// text, such as %1$d for the milliseconds or the row number, so one argument list
				// formats correctly in either language; a %d given a non-integer argument throws
				// IllegalFormatConversionException. Parts joined with + form a single string, so
				// any space between them has to be written inside the quotes.
				return new Object[][] {
						{ 
								Napisy.ERR_SOURCE_ADDRESS,
								"Adres źródłowy musi zawierać się w przedziale 0..65535." },
						{ 
								Napisy.ERR_TIMEOUT, 
								"Czas oczekiwania na odpowiedź musi być > 0." },
						{ 
								Napisy.ERR_INPUT_STREAM, 
								"Strumień WE musi być <> \"null\"." },
						{ 
								Napisy.ERR_OUTPUT_STREAM, 
								"Strumień WY musi być <> \"null\"." },
						{
								Napisy.ERR_DESTINATION_UNKNOWN,
								"Adres docelowy nieznany."
								+ "Wyślij wpierw ramkę rozgłoszeniową." },
						{ 
								Napisy.ERR_RECIPIENT,
								"Ramka odebrana: odbiorca nieprawidłowy." },
						{ 
								Napisy.ERR_INVALID_QUERY,
								"Wysłano błędne pytanie (%1$s)." },
						{ 
								Napisy.ERR_PASSWORD,
								"Wysłano błędne hasło do autoryzacji lub blokada urządzenia." },
						{ 
								Napisy.ERR_PARAMETERS,
								"Wysłano błędne parametry dla instrukcji." },
						{
								Napisy.ERR_ANSWER_CODE,
								"Ramka odebrana: nieprawidłowy kod odpowiedzi na"
								+ " polecenie (ma być %1$s a jest %2$s)." },
						{ 
								Napisy.ERR_CRC,
								"Ramka odebrana: nieprawidłowe CRC." },
						{
								Napisy.ERR_CHARACTER_ARRAY,
								"Ramka odebrana: nieprawidłowy początek ciągu znaków:"
								+ " %1$d." },
						{
								Napisy.ERR_DP_TABLE_COUNT,
								"Ilość pobieranych pozycji tablicy DP musi zawierać"
								+ " się w zakresie 1..255." },
						{
								Napisy.ERR_DP_TABLE_INDEX,
								"Indeks pierwszej pobieranej pozycji tablicy DP"
								+ " musi zawierać się w zakresie 0..65535." },
						{
								Napisy.ERR_READ_PARAMETER,
								"Błąd przy odczycie wartości bieżącej parametru"
								+ " '%1$s': %2$s." },
						{
								Napisy.ERR_DATA_COUNT,
								"Ilość pobieranych danych bieżących musi zawierać"
								+ " się w zakresie 1..255." },
						{
								Napisy.ERR_DATA_INDEX,
								"Indeks pierwszej pobieranej danej bieżącej"
								+ " musi zawierać się w zakresie 0..65535." },
						{
								Napisy.ERR_DP_ROW_GAIN,
								"Pobranie 1 wiersza tablicy DP nie powiodło się." },
						{
								Napisy.ERR_WRITE_PARAMETER,
								"Błąd przy zapisie parametru '%1$s' wartością '%2$s':"
								+ " %3$s." },
						{
								Napisy.ERR_DP_CONFLICT,
								"Brak zgodności między tablicą DP wczytaną z pliku"
								+ " a pobraną w wierszu nr %1$d:\npobrano '%2$s',"
								+ " \na wczytano '%3$s'." },
						{
								Napisy.ERR_CHANGE_COUNT,
								"Ilość zmienianych danych bieżących musi zawierać"
								+ " się w zakresie 1..255." },
						{
								Napisy.ERR_CHANGE_INDEX,
								"Indeks pierwszej zmienianej danej bieżącej"
								+ " musi zawierać się w zakresie 0..65535." },
						{
								Napisy.ERR_CHANGE_NOT_CONTINUOUS,
								"Indeksacja danych do zmiany nie jest ciągła"
								+ " przy indeksie %1$d." },
						{
								Napisy.ERR_RESPONSE_TIMEOUT,
								"Przekroczono czas oczekiwania na odpowiedź (%1$d ms)." },
						{
								Napisy.ERR_MISSING_INDEX,
								"W tablicy DP zaczytanej z pliku nie istnieje indeks %1$s." },
						{
								Napisy.ERR_MISSING_PARAMETER,
								"W tablicy DP zaczytanej z pliku nie istnieje parametr %1$s." },
						{ Napisy.ERR_CONNECTION_BROKEN, "Połączenie zerwane." },
						{ Napisy.ERR_DATA_NOT_FOUND,
								          "Brak wyszukiwanych danych." },
						{ Napisy.ERR_DB_OPEN,
								          "Nie można otworzyc bazy. Sprawdź kartę pamięci." },
						{
								Napisy.ERR_PARAMETER_DATA_NOT_FOUND,
								          "Nie znaleziono danych o wskazanych parametrach." },
						{
								Napisy.ERR_MONTH_DATA_NOT_FOUND,
								          "Nie znaleziono danych z pełnego miesiąca." },
						{
								Napisy.ERR_INVALID_TRANSACTION_ID,
								"Nieprawidłowy ID transakcji przy modyfikacji parametrów GM3" }										
				};
		}

}
