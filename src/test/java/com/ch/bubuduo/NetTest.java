/*
 * Checks how the network layer turns server replies into values or ApiExceptions. Each call runs
 * through the app's BaseObserver, and the test thread polls with waitUntil until one of its
 * callbacks reports. signUp registers a guest and stores its key, and other tests reuse it. raw
 * sends any path through the shared Retrofit client with the common headers and the same
 * unwrapping as real endpoints. The tests check the codes for a refused invite, an unknown path
 * and an HTML page, plus the EventBus event posted when the server rejects an access key.
 */
package com.ch.bubuduo;

import com.android.base.helper.RxUtils;
import com.android.base.net.BaseResponse;
import com.android.base.net.ResponseUnwrapper;
import com.android.base.net.RetrofitClient;
import com.android.base.net.error.ApiException;
import com.ch.bubuduo.application.App;
import com.ch.bubuduo.remote.api.InviteApi;
import com.ch.bubuduo.remote.api.UserApi;
import com.ch.bubuduo.remote.observer.BaseObserver;
import com.ch.bubuduo.remote.observer.CommonParams;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The network layer against the stand-in backend: the envelope rules. */
public class NetTest extends AppTest {

    /** What a call answered through the app's BaseObserver (whose default error handling still runs). */
    static class Reply<T> {
        T value;
        ApiException error;
        /**
         * volatile because the observer may set it on another thread while waitUntil polls on the
         * test thread; value and error are written before it, so they are visible once it reads
         * true.
         */
        volatile boolean done;
    }

    static <T> Reply<T> call(Observable<T> call) {
        Reply<T> reply = new Reply<>();
        call.subscribe(new BaseObserver<T>(null) {
            @Override
            public void onSuccess(T value) {
                reply.value = value;
                reply.done = true;
            }

            @Override
            public void handleError(ApiException e) {
                // Calling super keeps the app's own error handling, such as the toast that
                // envelopeRules reads.
                super.handleError(e);
                reply.error = e;
                reply.done = true;
            }
        });
        // Returns only after one of the two callbacks has run, so value or error is set.
        waitUntil("the reply", () -> reply.done);
        return reply;
    }

    /** A new guest account, as MainActivity makes one; returns its user id. */
    static String signUp() {
        String key = call(UserApi.getInstance().register()).value.accessKey;
        App.getUserStore().setAccessKey(key);
        // The user id is the part of the access key after the first underscore; a key of abc_42
        // gives 42.
        return key.substring(key.indexOf('_') + 1);
    }

    /** Any path through the app's one client, unwrapped like every endpoint. */
    interface Raw {
        @GET
        Observable<BaseResponse<Object>> get(@Url String url, @HeaderMap Map<String, Object> headers);
    }

    private static Reply<Object> raw(String path) {
        // Applies ResponseUnwrapper and then RxUtils.transformer, the same chain real endpoints
        // use, so the error codes here are the ones real calls would get.
        return call(RetrofitClient.getInstance().create(Raw.class).get(path, CommonParams.getCommonParams())
                .compose(new ResponseUnwrapper<>()).compose(RxUtils.transformer()));
    }

    public static class Events {
        /**
         * Records each String event posted on the default EventBus while this object is
         * registered.
         */
        final List<String> seen = new ArrayList<>();

        @Subscribe
        public void on(String event) {
            seen.add(event);
        }
    }

    @Test
    public void envelopeRules() {
        assertTrue(signUp().matches("\\d+"));
        Reply<String> refused = call(InviteApi.getInstance().fillInvite("nobody"));
        assertEquals(400, refused.error.getCode());
        assertEquals("邀请码不存在", ShadowToast.getTextOfLatestToast());
        // An unknown path is reported as code 1003.
        assertEquals(1003, raw("no/such/endpoint").error.getCode());
        // A page that is HTML rather than the JSON envelope yields no value and code 1000.
        Reply<Object> html = raw("invite.html");
        assertNull(html.value);
        assertEquals(1000, html.error.getCode());
    }

    @Test
    public void unknownAccessKeyPostsOtherDeviceLogin() {
        Events events = new Events();
        EventBus.getDefault().register(events);
        // The server does not know this access key, so it answers 401.
        App.getUserStore().setAccessKey("gone_1");
        assertEquals(401, call(UserApi.getInstance().getMessage()).error.getCode());
        // Unregistering before the check keeps later posts out of the list; exactly one
        // OTHER_DEVICE_LOGIN must have been heard.
        EventBus.getDefault().unregister(events);
        assertEquals(Collections.singletonList("OTHER_DEVICE_LOGIN"), events.seen);
    }
}
