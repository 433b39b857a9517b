/*
 * Stand-in for the user's personal (store) account; sign-in is not rebuilt, so none exists.
 */
package com.evlerio.reader.domain.account;

public interface PersonalAccount extends Account {
}
