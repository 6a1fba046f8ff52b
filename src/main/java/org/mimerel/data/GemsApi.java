/*
 * Fetches store products for the current app user through a Retrofit StoreApi proxy and returns
 * the response as an RxJava Observable. Both methods read the user's id and device credential from
 * GemsAdapterUtil and wrap them in a GetStoreProductRequest with a product-type string. They then
 * pass the shared static query map, so both calls carry the same os and ver parameters.
 */
package org.mimerel.data;

import java.util.HashMap;
import java.util.Map;

import org.mimerel.getgems.data.net.IGemsApi;
import org.mimerel.getgems.data.net.api.StoreApi;
import org.mimerel.getgems.data.net.model.GetStoreProductRequest;
import org.mimerel.getgems.data.net.model.GetStoreProductResponse;
import org.mimerel.getgems.objectAdapters.UserObject;
import org.mimerel.util.GemsAdapterUtil;

import rx.Observable;

public class GemsApi implements IGemsApi {
    /**
     * Filled once in the static initializer and handed unchanged to every store request made by
     * this class.
     */
    static final Map<String, String> STATIC_QUERY_PARAMS = new HashMap<>();

    static {
        STATIC_QUERY_PARAMS.put("os", "android");
        STATIC_QUERY_PARAMS.put("ver", String.valueOf(473));
    }

    @Override
    public Observable<GetStoreProductResponse> getAvailableStickerStore() {
        UserObject user = GemsAdapterUtil.getAppUser();
        GetStoreProductRequest requet =
            new GetStoreProductRequest(user.getGemsUserId(), user.getDEviceAuht(), "PRODUCT_TYPE_STICKERS");

        // ServiceGenerator builds a new StoreApi proxy on every call, so nothing is reused between
        // requests.
        return ServiceGenerator.createService(StoreApi.class).get(requet, STATIC_QUERY_PARAMS);
    }

    @Override
    public Observable<GetStoreProductResponse> getAvailableGiftCards() {
        UserObject user = GemsAdapterUtil.getAppUser();
        GetStoreProductRequest requet =
            new GetStoreProductRequest(user.getGemsUserId(), user.getDEviceAuht(), "PRODUCT_TYPE_COUPONS");

        return ServiceGenerator.createService(StoreApi.class).get(requet, STATIC_QUERY_PARAMS);
    }
}
