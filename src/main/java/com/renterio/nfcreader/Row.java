package com.renterio.nfcreader;

import java.util.ArrayList;

/**
 * Wiersz tabeli Table: lista wartości
 */
public class Row extends ArrayList<Parameter> {
}
