/*
 * Holds several unrelated behaviours in one class, selected by the constructor used and by `kind`.
 * The most involved is an OkHttp interceptor: for requests to the SDK base URL it adds fixed API
 * headers, Basic credentials derived from the API key, and the stored session hash, and it reads
 * the unread count back from successful responses. Kind 8 wires that interceptor into a Retrofit
 * `DeviceApi` client. Kind 7 is a cross-process file lock, taken by `acquireFileLock` and given up
 * by `releaseLock`. `payload` and `holder` change type with the kind, so every accessor must match
 * the constructor that built the instance.
 */
package app.sync;

import android.content.Context;
import android.util.Log;

import app.converter.DeviceApi;
import app.converter.JsonAndStringConverterFactory;
import app.fentetec.notify.SessionTracker;
import app.fentetec.notify.StateHandler;

import com.fentetec.mobile.sdk.FentetecMobile;
import com.fentetec.mobile.sdk.MessageStream;
import com.fentetec.mobile.sdk.internal.network.StatusException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.ByteString;

import retrofit2.Retrofit;

public final class SessionHelper<H> {
    // Selects which of the merged behaviours this instance serves
    public final int kind;
    /**
     * Depending on kind, this is the API key string, the lock's `FileChannel`, the purchase list,
     * or the byte buffer.
     */
    public final Object payload;
    /**
     * Depending on kind, this is the `DeviceApi` proxy, the `FileLock`, the `BillingResult`, or a
     * `DataOutputStream`; it is set through unchecked casts.
     */
    public H holder;

    /**
     * The cast is unchecked, and nothing verifies that `kind` matches the types passed in.
     */
    public SessionHelper(int kind, Object payload, Object holder) {
        this.kind = kind;
        this.payload = payload;
        this.holder = (H) holder;
    }

    /**
     * `helper.payload` must be the API key `String`. The method is static so that the
     * constructor's lambda can pass `this` in.
     */
    public static final Response intercept(SessionHelper helper, Interceptor.Chain chain) {
        try {
            String urlString = chain.request().url().toString();

            // Add API key if it's a carnival request only
            boolean carnivalRequest = StringsKt.startsWith(urlString, FentetecMobile.baseUrl(), false);
            Request request;
            if (carnivalRequest) {
                Request.Builder builder = chain.request().newBuilder();
                RequestBody body = chain.request().body();

                // grab current stored session
                String sessionId;
                AtomicReference<String> sessionRef;
                SessionTracker aSessionLogger = StateHandler.StateHandlerAccess.getInstance().sessionLogger;
                // Any missing link (logger, reference or value) yields an empty string, and an
                // empty string later stops the session header from being added.
                if (aSessionLogger == null || (sessionRef = aSessionLogger.sessionId) == null || (sessionId = sessionRef.get()) == null) {
                    sessionId = "";
                }

                // The first three slots are fixed headers; slot 3 is filled once the credentials
                // are built.
                Pair[] headerPairs = new Pair[4];
                headerPairs[0] = new Pair<>("X-Carnival-Api", "7");
                headerPairs[1] = new Pair<>("X-Carnival-Platform", "Android");
                // Sent as the current time in epoch milliseconds.
                headerPairs[2] = new Pair<>("X-CLIENT-TIME", String.valueOf((new Date()).getTime()));

                // The API key holds the user name in its first 12 characters and the password after them
                String apiKey = (String) helper.payload;
                String username = "";
                String password;
                // The key is split at position 12, so a 20-character key gives a 12-character user
                // and an 8-character password. An empty key gives the credentials ":", which
                // encode to "Basic Og==".
                if (apiKey.length() > 0) {
                    username = apiKey.substring(0, 12);
                    password = apiKey.substring(12);
                } else {
                    password = "";
                }
                Charset charset = StandardCharsets.ISO_8859_1;
                byte[] credentials = (username + ":" + password).getBytes(charset);
                String authorization = "Basic " + ByteString.of(credentials).base64();
                headerPairs[3] = new Pair<>("Authorization", authorization);

                // `LinkedHashMap` keeps the headers in insertion order when they are copied onto
                // the builder.
                LinkedHashMap<String, String> headers = new LinkedHashMap<>(MapsKt.mapCapacity(4));
                MapsKt.putAll(headers, headerPairs);

                // Conditionally add optional headers if present
                if (sessionId.length() > 0) {
                    headers.put("X-CARNIVAL-SESSION-HASH", sessionId);
                }

                // `contentLength()` returns -1 when the length is unknown and 0 for an empty body;
                // in both cases the Accept header is not added.
                if (body != null && body.contentLength() > 0) {
                    headers.put("Accept", "application/json");
                }

                // `header()` replaces any existing value with the same name, so these values
                // override the caller's own.
                for (Map.Entry<String, String> kv : headers.entrySet()) {
                    builder.header(kv.getKey(), kv.getValue());
                }
                request = builder.build();
            } else {
                request = chain.request();
            }

            // Requests outside the SDK base URL are also checked, and a failed response throws for
            // them too.
            Response originalResponse = chain.proceed(request);
            if (originalResponse.isSuccessful()) {
                // we have a good response

                // We need to check if there are any unread messages
                if (carnivalRequest) {
                    String unreadCount = originalResponse.header("X-CARNIVAL-UNREAD-COUNT");
                    if (unreadCount != null && unreadCount.length() != 0) {
                        // A value that is not numeric makes `parseInt` throw, and that exception
                        // reaches the caller through `rethrow`.
                        MessageStream.updateUnreadCount(Integer.parseInt(unreadCount));
                    }
                }
                // Return original good response data with no modifications.
                return originalResponse;
            } else {
                // response is not valid
                StateHandler.StateHandlerAccess.getLogger();
                StringBuilder sb = new StringBuilder("Request unsuccessful: ").append(originalResponse.code());
                sb.append("  ");
                sb.append(originalResponse.message());
                Logger2.log("FentetecMobile", sb.toString());

                // The code and message are read before `close()`, which frees the connection
                // before the exception is thrown.
                int i = originalResponse.code();
                String message = originalResponse.message();
                originalResponse.close();
                throw new StatusException(i, message);
            }
        } catch (Throwable e) {
            // Checked exceptions such as `IOException` pass through unwrapped. `rethrow` never
            // returns; the `throw` only satisfies the compiler.
            throw rethrow(e);
        }
    }

    /**
     * Blocks until the lock is held. It returns null on failure, and a caller that gets a non-null
     * result must later call `releaseLock`.
     */
    public static SessionHelper acquireFileLock(Context context) {
        File metadataDirectory = new File(context.getFilesDir(), "generatefid.lock");
        FileChannel channel = null;
        FileLock lock = null;
        String tag = "CrossProcessLock";
        try {
            channel = new RandomAccessFile(metadataDirectory, "rw").getChannel();
            lock = channel.lock();

            // In a kind 7 instance, `payload` is the channel and `holder` is the lock that
            // `releaseLock` reads back.
            return new SessionHelper<>(7, channel, lock);

        } catch (IOException | Error | OverlappingFileLockException e) {
            Log.e(tag, "encountered error while creating and acquiring the lock, ignoring", e);
        }
        // Reached only after a caught failure. It closes whatever was opened before the failure.
        if (lock != null) {
            try {
                lock.release();
            } catch (IOException ignored) {
            }
        }
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    /**
     * Valid only for kind 7 instances. The lock is released before its channel is closed.
     */
    public final void releaseLock() {
        String tag = "CrossProcessLock";
        try {
            ((FileLock) holder).release();
            ((FileChannel) payload).close();
        } catch (IOException e) {
            Log.e(tag, "encountered error while releasing, ignoring", e);
        }
    }

    /**
     * Kind 0: `payload` holds the purchases and `holder` holds the billing result.
     */
    public SessionHelper(com.android.billingclient.api.BillingResult billingResult, ArrayList purchases) {
        this(0, purchases, billingResult);
    }

    public SessionHelper(String apiKey, int kind) {
        this.kind = kind;
        // Any kind other than 8 just stores the key, without building a client.
        if (kind != 8) {
            this.payload = apiKey;
            this.holder = null;
            return;
        }
        this.payload = apiKey;
        // Intercept Carnival API requests and add the standard headers
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // The lambda captures `this`, so every request reads this instance's API key.
        Interceptor interceptor = aChain -> intercept(this, aChain);
        clientBuilder.addInterceptor(interceptor);
        OkHttpClient okHttpClient = clientBuilder.build();

        // REST client for the devices API
        Retrofit.Builder mRetrofitBuilder = new Retrofit.Builder();
        mRetrofitBuilder.baseUrl(FentetecMobile.baseUrl());
        mRetrofitBuilder.client(okHttpClient);
        mRetrofitBuilder.addConverterFactory(new JsonAndStringConverterFactory());
        Retrofit mRetrofit = mRetrofitBuilder.build();
        this.holder = (H) mRetrofit.create(DeviceApi.class);
    }

    /**
     * Kind 1: a buffer of initial capacity 512 that grows as data is written.
     */
    public SessionHelper() {
        this(
                1,
                new ByteArrayOutputStream(512),
                null
        );
        // Data written through `holder` lands in the `ByteArrayOutputStream` held by `payload`.
        this.holder = (H) new DataOutputStream((OutputStream) this.payload);
    }

    /**
     * Throws `ClassCastException` unless `payload` is a `String`.
     */
    public final String getBody() {
        return (String) this.payload;
    }

    /**
     * Throws `ClassCastException` unless `holder` is a `Map`.
     */
    public final Map getHeaders() {
        return (Map) this.holder;
    }

    // Rethrows any throwable without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The generic cast is erased, so the original throwable is thrown unchanged without a
        // checked-exception declaration.
        throw (T) thrown;
    }
}
