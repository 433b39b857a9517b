/*
 * Stand-in for a type of the account module (sign-in, not rebuilt) that ReaderAccountManager
 * names: the callbacks of an account change (a) and of an account query (b).
 */
package com.evlerio.reader.domain.account;

public class g {

    public interface a {
    }

    public interface b {
    }
}
