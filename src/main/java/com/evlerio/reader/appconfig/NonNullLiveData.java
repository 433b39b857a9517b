/*
 * LiveData that ignores null writes and returns a fixed default until a non-null value arrives, so
 * the result of getValue can be used without a null check.
 */
package com.evlerio.reader.appconfig;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

public class NonNullLiveData<T> extends MutableLiveData<T> {
    private final T defaultValue;

    NonNullLiveData(@NonNull T value) {
        this.defaultValue = value;
    }

    @Override
    public void setValue(T value) {
        if (value == null) {
            // A null write keeps the previous value and notifies no observers.
            return;
        }
        super.setValue(value);
    }

    @Override
    public @NonNull
    T getValue() {
        T value = super.getValue();
        return value == null ? defaultValue : value;
    }
}
