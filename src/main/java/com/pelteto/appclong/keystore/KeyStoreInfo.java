/*
 * Holds one keystore's raw bytes, type, store password, key alias and key password as a plain
 * bean. KeyStorage serializes it to JSON. @Keep keeps the class and enum names through shrinking.
 * Base64 accessors convert the bytes to and from text, and isEmpty looks only at the bytes.
 */
package com.pelteto.appclong.keystore;

import android.support.annotation.Keep;
import android.util.Base64;

import java.io.Serializable;
import java.util.Arrays;

@Keep
public class KeyStoreInfo implements Serializable {
    private static final long serialVersionUID = 1;
    private String mAlias;
    private byte[] mData;
    private String mKeyPassword;
    private String mStorePassword;
    /**
     * New instances default to JKS until setStoreType changes it.
     */
    private StoreType mStoreType = StoreType.JKS;

    @Keep
    public enum StoreType {
        JKS,
        BKS,
        PKCS12
    }

    /**
     * True for null or zero-length data, whatever the passwords or alias hold.
     */
    public boolean isEmpty() {
        return this.mData == null || this.mData.length == 0;
    }

    public StoreType getStoreType() {
        return this.mStoreType;
    }

    public void setStoreType(StoreType storeType) {
        this.mStoreType = storeType;
    }

    public byte[] getData() {
        return this.mData;
    }

    public void setData(byte[] data) {
        this.mData = data;
    }

    /**
     * Decodes with NO_WRAP, the same flag getDataBase64 encodes with, so the two round-trip.
     */
    public void setDataBase64(String data) {
        // NO_WRAP is the same flag the encoder uses. A null string clears the data.
        setData(data == null ? null : Base64.decode(data, Base64.NO_WRAP));
    }

    public String getDataBase64() {
        if (this.mData == null) {
            return null;
        }
        return Base64.encodeToString(this.mData, Base64.NO_WRAP);
    }

    public String getStorePassword() {
        return this.mStorePassword;
    }

    public void setStorePassword(String storePassword) {
        this.mStorePassword = storePassword;
    }

    public String getAlias() {
        return this.mAlias;
    }

    public void setAlias(String alias) {
        this.mAlias = alias;
    }

    public String getKeyPassword() {
        return this.mKeyPassword;
    }

    public void setKeyPassword(String keyPassword) {
        this.mKeyPassword = keyPassword;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the data bytes one by one as signed decimals.
        return "KeyStoreInfo{mStoreType=" + this.mStoreType + ", mData=" + Arrays.toString(this.mData) + ", mStorePassword='" + this.mStorePassword + '\'' + ", mAlias='" + this.mAlias + '\'' + ", mKeyPassword='" + this.mKeyPassword + '\'' + '}';
    }
}
