/* Stand-in for the LINE SDK's API client builder (com.linecorp.linesdk.api), not the real library. */
package com.linecorp.linesdk.api;

import android.content.Context;
import android.net.Uri;

public class LineApiClientBuilder {
    private final Context mContext;
    private final String mChannelId;
    private Uri mApiBaseUri = Uri.parse("https://api.line.me/");

    /**
     * An empty or null channel id is accepted here; the LINE SDK throws IllegalArgumentException
     * for an empty one.
     */
    public LineApiClientBuilder(Context context, String channelId) {
        mContext = context.getApplicationContext();
        mChannelId = channelId;
    }

    public LineApiClientBuilder apiBaseUri(Uri apiBaseUri) {
        mApiBaseUri = apiBaseUri;
        return this;
    }

    public LineApiClient build() {
        return new LineApiClient(mContext, mChannelId, mApiBaseUri);
    }
}
