/*
 * Stand-in for a type of the account module (sign-in, not rebuilt) that ReaderAccountManager
 * names: an account kind, with the callbacks of a log-off (b) and of an account refresh (c).
 */
package com.evlerio.reader.domain.account;

public class a_2 {

    public interface b {
    }

    public interface c {
    }
}
