// Stand-in for Google Play's downloader library: the download service. A download needs Play's licence
// server to hand out the expansion files' addresses; its stand-in here always refuses, so every download
// ends in STATE_FAILED_UNLICENSED. Clients talk to it through Messengers (see the two marshallers).
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {
    private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper(), this::handleRequest));
    private Messenger mClient;
    private int mState = IDownloaderClient.STATE_IDLE;
    private int mFlags;

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    /** The IDownloaderService flags the client set (FLAGS_DOWNLOAD_OVER_CELLULAR or 0). */
    public int getDownloadFlags() {
        return mFlags;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mServiceMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        download();
        return START_NOT_STICKY;
    }

    private void download() {
        setState(IDownloaderClient.STATE_FETCHING_URL);
        // The licence server's stand-in refuses to hand out the files' addresses.
        setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
    }

    private boolean handleRequest(Message msg) {
        switch (msg.what) {
            case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                // The new client is answered with the current state.
                mClient = msg.replyTo;
                setState(mState);
                break;
            case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
                mFlags = msg.arg1;
                break;
            case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
                break;
            case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                if (mState == IDownloaderClient.STATE_PAUSED_BY_REQUEST) {
                    download();
                }
                break;
        }
        return true;
    }

    /** Sets the state and tells the client, if one has called onClientUpdated. */
    private void setState(int state) {
        mState = state;
        if (mClient != null) {
            try {
                mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
