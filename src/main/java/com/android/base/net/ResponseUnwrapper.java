package com.android.base.net;

import com.android.base.net.error.ServerException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/**
 * Turns a {@link BaseResponse} into its result; a failed envelope becomes a {@link ServerException}.
 */
public class ResponseUnwrapper<T> implements ObservableTransformer<BaseResponse<T>, T> {

    @Override
    public ObservableSource<T> apply(Observable<BaseResponse<T>> upstream) {
        return upstream.map(response -> {
            if (!response.isSuccess()) {
                // Ends the stream with an error that carries the server's code and message.
                throw new ServerException(response.code, response.message, null);
            }
            // A successful envelope with a null result fails here, because RxJava 2's map does not
            // pass on null.
            return response.result;
        });
    }
}
