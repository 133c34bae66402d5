package com.pelteto.appclong;

/**
 * The settings of one clone.
 */
public class CloneSettings {
    /** The clone's custom keystore, encrypted by KeyStorage.saveToSettings; null when there is none. */
    public String customCertificate;
}
