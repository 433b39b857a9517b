/*
 * Declares the account operations a reader client can request: querying an account by type,
 * logging off, refreshing account details, and changing nickname, password, avatar or phone
 * number. It also covers sending verification codes. Every method returns void and passes its
 * result to a callback argument.
 */
package com.evlerio.freereader;

import com.evlerio.freereader.data.FreeReaderAccount;
import com.evlerio.reader.domain.account.a_2;
import com.evlerio.reader.domain.account.g;

public interface ReaderAccountManager {

    void queryAccount(Class<? extends a_2> accountType, g.b callback);

    void logoff(a_2.b callback);

    void refreshAccountDetail(FreeReaderAccount account, a_2.c callback);

    void changeNickName(String nickName, g.a callback);

    void changePassword(String oldPassword, String newPassword, g.a callback);

    void changeAvatar(String image, g.a callback);

    void changePhoneNumber(String phoneNumber, String verifyCode, g.a callback);

    void sendChangePasswordVerifyCode(g.a callback);

    void sendChangePhoneVerifyCode(String phoneNumber, g.a callback);
}
