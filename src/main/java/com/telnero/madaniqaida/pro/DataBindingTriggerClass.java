/*
 * Declares an empty public class with no fields or methods.
 */
package com.telnero.madaniqaida.pro;

public class DataBindingTriggerClass {
}
