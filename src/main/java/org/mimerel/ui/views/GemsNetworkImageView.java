package org.mimerel.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * ImageView that loads its picture from a URL, showing the default image until it arrives; a
 * failed load is reported to the DownloadCallback.
 */
public class GemsNetworkImageView extends ImageView {

    public interface DownloadCallback {
        void onFailure(GemsNetworkImageView view);
    }

    private int mDefaultImageResId;
    private DownloadCallback mDownloadCallback;

    public GemsNetworkImageView(Context context) {
        super(context);
    }

    public GemsNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultImageResId(int defaultImageResId) {
        mDefaultImageResId = defaultImageResId;
        setImageResource(defaultImageResId);
    }

    public void setDownloadCallback(DownloadCallback downloadCallback) {
        mDownloadCallback = downloadCallback;
    }

    public void setImageUrl(String url) {
        RequestCreator request = Picasso.with(getContext()).load(url);
        if (mDefaultImageResId != 0) {
            request.placeholder(mDefaultImageResId);
        }
        request.into(this, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                if (mDownloadCallback != null) {
                    mDownloadCallback.onFailure(GemsNetworkImageView.this);
                }
            }
        });
    }
}
