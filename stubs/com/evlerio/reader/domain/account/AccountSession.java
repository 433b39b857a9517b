/*
 * Stand-in for the signed-in session of an account that web services send with their requests;
 * sign-in is not rebuilt, so it carries no account (null).
 */
package com.evlerio.reader.domain.account;

public class AccountSession {
    public final PersonalAccount account;

    public AccountSession(PersonalAccount account) {
        this.account = account;
    }
}
