/*
 * Holds no data; its constructor takes no arguments and does nothing.
 */
package com.company.trn.adapters;

public class AllList {

    public AllList() {

    }
}
