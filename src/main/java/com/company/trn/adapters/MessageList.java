/*
 * Declares an empty type with no fields or methods.
 */
package com.company.trn.adapters;

public class MessageList {
}
