/*
 * An MMAdError that gathers several errors under one code, joining their codes and messages with "
 * | ".
 */
package com.xiaomi.ad.mediation;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class MMAdCombinedError extends MMAdError {
    @NonNull
    public List<MMAdError> adErrors = new ArrayList<>();

    public MMAdCombinedError(int errorCode) {
        super(errorCode);
    }

    public void addError(MMAdError adError) {
        adErrors.add(adError);

        // Example: adding errors with codes 3 and then 7 gives "3" and then "3 | 7".
        if (externalErrorCode == null) {
            externalErrorCode = String.valueOf(adError.errorCode);
        } else {
            externalErrorCode += " | " + adError.errorCode;
        }

        // If the first added message is null, the field stays null and the next message replaces
        // it without a separator.
        if (errorMessage == null) {
            errorMessage = adError.errorMessage;
        } else {
            errorMessage += " | " + adError.errorMessage;
        }
    }

}
