/*
 * Stand-in for an account of the user that sign-in yields; sign-in is not rebuilt, so none exists.
 */
package com.evlerio.reader.domain.account;

public interface Account extends UserAccount {
}
