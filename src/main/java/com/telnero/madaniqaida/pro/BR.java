/*
 * Holds two int constants: _all is 0, payment is 1.
 */
package com.telnero.madaniqaida.pro;

public class BR {
    public static final int _all = 0;
    public static final int payment = 1;
}
