// Stand-in for Google Play's downloader library: the requests a client sends to the download service.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    /** Download flag: the download may use a cellular network. */
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void requestPauseDownload();

    void requestContinueDownload();

    void setDownloadFlags(int flags);

    /** Makes the service send its state to this client's Messenger from now on. */
    void onClientUpdated(Messenger clientMessenger);
}
