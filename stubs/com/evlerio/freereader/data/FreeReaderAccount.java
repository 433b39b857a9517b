/*
 * Stand-in for the account of the account module (sign-in, not rebuilt) that ReaderAccountManager
 * names.
 */
package com.evlerio.freereader.data;

public class FreeReaderAccount {
}
