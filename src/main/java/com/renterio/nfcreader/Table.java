/*
 * Holds a list of Row objects presized to the capacity given at construction; the capacity is only
 * recorded and reported, and setRows may replace the list with any other.
 */
package com.renterio.nfcreader;

import java.util.ArrayList;

public class Table {

        ArrayList<Row> rows = null;
        int capacity = -1;

        public  Table(int capacity) {
                this.capacity = capacity;
                rows = new ArrayList<Row>(capacity);
        }

        public int getCapacity() {
                return capacity;
        }

        public void setRows(ArrayList<Row> rows) {
                this.rows = rows;
        }

        public ArrayList<Row> getRows() {
                return rows;
        }

}
