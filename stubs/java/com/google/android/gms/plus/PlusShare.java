// Stand-in for the plus share builder: a send intent for the Google+ app with the type, text,
// content url and attached stream it was given.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {
    private static final String EXTRA_CONTENT_URL = "com.google.android.apps.plus.CONTENT_URL";

    public static class Builder {
        private final Intent mIntent = new Intent(Intent.ACTION_SEND).setPackage(GooglePlusUtil.PLUS_PACKAGE);

        public Builder(Activity activity) {
        }

        public Builder setType(String mimeType) {
            mIntent.setType(mimeType);
            return this;
        }

        public Builder setText(CharSequence text) {
            mIntent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Builder setContentUrl(Uri url) {
            mIntent.putExtra(EXTRA_CONTENT_URL, url);
            return this;
        }

        public Builder setStream(Uri stream) {
            mIntent.putExtra(Intent.EXTRA_STREAM, stream);
            return this;
        }

        public Intent getIntent() {
            return mIntent;
        }
    }
}
