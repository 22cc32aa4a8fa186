/*
 * Stand-in for the in-app billing library's TransactionDetails: what a purchase callback carries.
 */
package com.anjlab.android.iab.v3;

public class TransactionDetails {
}
