package com.renvolia.framework.player;

import com.google.android.exoplayer.upstream.DataSpec;

import java.io.IOException;
import java.util.function.Predicate;

/**
 * The SHOUTcast/ICY data source over OkHttp: like IcyDataSource, it sends Icy-MetaData: 1, strips
 * the metadata blocks every icy-metaint bytes and hands each StreamTitle to the
 * IcyMetadataCallback (if one is set) on the main looper.
 */
public class IcyOkHttpDataSource extends OkHttpDataSource {

    private final IcyDataSource.MainLooperCallback metadataSink = new IcyDataSource.MainLooperCallback();

    public IcyOkHttpDataSource(String userAgent, Predicate<String> contentTypePredicate) {
        super(userAgent, contentTypePredicate);
    }

    public void setIcyMetadataCallback(IcyMetadataCallback icyMetadataCallback) {
        metadataSink.callback = icyMetadataCallback;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        setRequestProperty("Icy-MetaData", "1");
        long length = super.open(dataSpec);

        int metaInt = 0;
        String header = getResponseHeader("icy-metaint");
        if (header != null) {
            try {
                metaInt = Integer.parseInt(header.trim());
            } catch (NumberFormatException e) {
                close();
                throw new IOException("Bad icy-metaint " + header + " for " + dataSpec.uri);
            }
        }
        inputStream = new IcyDataSource.IcyInputStream(inputStream, metaInt, metadataSink);
        return length;
    }
}
