/*
 * Stand-in for the signed-in user account; sign-in is not rebuilt, so no account exists and the
 * web services that take one are given null.
 */
package com.evlerio.reader.domain.account;

public interface UserAccount {
}
