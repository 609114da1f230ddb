/*
 * Supplies the settings that the expansion-file DownloaderService base class asks for: the
 * licensing public key, a salt byte array and the alarm receiver's class name, each returned from
 * a constant.
 */
package com.dalmevia.google.ultramanofficial;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ExpansionDownloaderService extends DownloaderService {

    
    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    private static final String BASE64_PUBLIC_KEY = "${googleplay.publickey}";

    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        return ExpansionDownloaderAlarmReceiver.class.getName();
    }
}
