package app.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import app.converter.DeviceApi;
import app.converter.JsonAndStringConverterFactory;
import app.fentetec.notify.SessionTracker;
import app.fentetec.notify.StateHandler;
import app.text.StringsKt;

import bytes.Base64Encoder;

import calls.Interceptor;

import chain.Chain;

import client.ClientRequestBase;
import client.Preconditions;

import collections.CollectionsKt;

import com.fentetec.mobile.sdk.MessageStream;

import http.HttpClient;
import http.InterceptorFn;
import http.Request;
import http.RequestBody;
import http.Response;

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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import maps.MapsKt;

import provider.CallerProxy;
import provider.ParcelableValue;
import provider.ProviderCache;
import provider.ProviderHolder;
import provider.ProviderObserver;
import provider.ServiceCaller;
import provider.ServiceCallerBase;
import provider.ServiceCallback;

import requests.Invocation;
import requests.RequestBuilder;
import requests.RequestFactory;

import rest.RestClient;

import results.ParcelableResult;

import service.ApiClientRequest;
import service.CallbackStub;
import service.ServiceProxy;
import service.ServiceStub;

import tasks.CompletionSource;

import tuples.Pair;

import util.ViewFinder;

public final class SessionHelper implements Interceptor, RequestFactory {
    // Selects which of the merged behaviours this instance serves
    public final int kind;
    public final Object payload;
    public Object holder;

    public SessionHelper(int kind, Object payload, Object holder) {
        this.kind = kind;
        this.payload = payload;
        this.holder = holder;
    }

    public static final Response intercept$lambda$5(SessionHelper this$0, Chain chain) {
        try {
            String urlString = chain.request.url.urlString;

            // Add API key if it's a carnival request only
            boolean carnivalRequest = StringsKt.startsWith(urlString, "https://devices.carnivalmobile.com", false);
            Request request;
            if (carnivalRequest) {
                Request.Builder builder = new Request.Builder(chain.request);
                RequestBody body = chain.request.body;

                // grab current stored session
                String sessionId;
                AtomicReference<String> sessionRef;
                SessionTracker aSessionLogger = StateHandler.StateHandlerAccess.getInstance().sessionLogger;
                // A missing tracker, reference or value all fall back to an empty id, which later
                // suppresses the session header.
                if (aSessionLogger == null || (sessionRef = aSessionLogger.sessionId) == null || (sessionId = sessionRef.get()) == null) {
                    sessionId = "";
                }

                Pair[] headerPairs = new Pair[4];
                headerPairs[0] = new Pair<>("X-Carnival-Api", "7");
                headerPairs[1] = new Pair<>("X-Carnival-Platform", "Android");
                // Client time is sent as milliseconds since the epoch.
                headerPairs[2] = new Pair<>("X-CLIENT-TIME", String.valueOf((new Date()).getTime()));

                // The API key holds the user name in its first 12 characters and the password after them
                String apiKey = (String) this$0.payload;
                String username = "";
                String password;
                if (apiKey.length() > 0) {
                    username = apiKey.substring(0, 12);
                    password = apiKey.substring(12);
                } else {
                    password = "";
                }
                // Credentials are "user:password" encoded as ISO-8859-1 and then Base64, as Basic
                // authentication expects.
                Charset charset = StandardCharsets.ISO_8859_1;
                byte[] credentials = (username + ":" + password).getBytes(charset);
                String authorization = "Basic " + new Base64Encoder(credentials).encode();
                headerPairs[3] = new Pair<>("Authorization", authorization);

                LinkedHashMap<String, String> tempHeaders = new LinkedHashMap<>(CollectionsKt.mapCapacity(4));
                MapsKt.putAll(tempHeaders, headerPairs);

                // Conditionally add optional headers if present
                if (sessionId.length() > 0) {
                    tempHeaders.put("X-CARNIVAL-SESSION-HASH", sessionId);
                }

                // An unknown length such as -1 fails this check, so Accept is only added for
                // bodies known to be non-empty.
                if (body != null && body.contentLength() > 0) {
                    tempHeaders.put("Accept", "application/json");
                }

                Map<String, String> headers = tempHeaders;
                for (Map.Entry<String, String> kv : headers.entrySet()) {
                    builder.header(kv.getKey(), kv.getValue());
                }
                request = builder.build();
            } else {
                request = chain.request;
            }

            Response originalResponse = chain.proceed(request);
            if (originalResponse.isSuccessful()) {
                // we have a good response

                // We need to check if there are any unread messages
                if (carnivalRequest) {
                    String unreadCount = Response.header(originalResponse, "X-CARNIVAL-UNREAD-COUNT");
                    if (unreadCount != null && unreadCount.length() != 0) {
                        // parseInt throws on a non-numeric header, and that exception propagates
                        // to the caller.
                        MessageStream.c(Integer.parseInt(unreadCount));
                    }
                }
                // Return original good response data with no modifications.
                return originalResponse;
            } else {
                // response is not valid
                StateHandler.StateHandlerAccess.getCache();
                StringBuilder sb = ViewFinder.builderOf("Request unsuccessful: ").append(originalResponse.code);
                sb.append("  ");
                sb.append(originalResponse.message);
                SdkLogger.log("FentetecMobile", sb.toString());

                int i = originalResponse.code;
                String message = originalResponse.message;
                // Failed responses are logged and then thrown, so callers never receive a
                // non-successful response.
                throw new com.fentetec.mobile.sdk.internal.c.d_2(i, message);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public static SessionHelper acquireFileLock(Context context) {
        File metadataDirectory = new File(context.getFilesDir(), "generatefid.lock");
        FileChannel channel = null;
        FileLock lock = null;
        String tag = "CrossProcessLock";
        try {
            channel = new RandomAccessFile(metadataDirectory, "rw").getChannel();
            // Blocks until this process holds the exclusive lock on the file, so only one process
            // at a time passes this point.
            lock = channel.lock();

            // The channel goes in payload and the lock in holder, which is the order releaseLock
            // casts them back in.
            return new SessionHelper(7, channel, lock);

        } catch (IOException | Error | OverlappingFileLockException e) {
            Log.e(tag, "encountered error while creating and acquiring the lock, ignoring", e);
        }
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

    @Override
    public final RequestBuilder buildRequest(Invocation invocation) {
        // Every call starts from a fresh builder. The key is stored both as the invocation key and
        // as a flag set to true.
        RequestBuilder create = ((RequestBuilder) this.payload).create();
        String key = (String) this.holder;
        create.setInvocation(key, invocation);
        create.flags.put(key, Boolean.TRUE);
        return create;
    }

    @Override
    public final void transactCall(com.google.android.gms.common.api.a_2.e_2 client, CompletionSource callback) {
        try {
            switch (this.kind) {
                case 2: {
                    Parcelable results = (ParcelableResult) this.holder;
                    ClientRequestBase request = (ApiClientRequest) client;

                    // Set up a callback to report back the result
                    CallbackStub callbackStub = new CallbackStub(callback);

                    ServiceProxy service = (ServiceStub) request.getService();

                    Preconditions.checkNotNull(results);
                    Parcel data = Parcel.obtain();
                    data.writeInterfaceToken(service.descriptor);
                    data.writeStrongBinder(callbackStub);
                    // A 1 marks that a parcelable follows, matching the null check in the default
                    // branch.
                    data.writeInt(1);
                    results.writeToParcel(data, 0);
                    service.send(data, 1);
                    return;
                }

                default: {
                    ParcelableValue value = (ParcelableValue) this.holder;
                    ServiceCallerBase callerBase = (ServiceCallerBase) client;
                    ServiceCaller proxy = (CallerProxy) callerBase.getService();
                    ServiceCallback serviceCallback = new ServiceCallback(callback);
                    Parcel data = Parcel.obtain();
                    data.writeInterfaceToken(proxy.descriptor);
                    data.writeStrongBinder(serviceCallback);
                    // 0 marks an absent value and 1 a value that follows, so the reader can tell
                    // null from an empty value.
                    if (value == null) {
                        data.writeInt(0);
                    } else {
                        data.writeInt(1);
                        value.writeToParcel(data, 0);
                    }
                    Parcel reply = Parcel.obtain();
                    try {
                        // Flags are 0, so the call is synchronous and the reply is ready when
                        // transact returns. readException rethrows any exception the remote side
                        // wrote.
                        proxy.binder.transact(2, data, reply, 0);
                        reply.readException();
                    } finally {
                        // Both parcels are recycled even when transact or readException throws.
                        data.recycle();
                        reply.recycle();
                    }
                    return;
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final void releaseLock() {
        String tag = "CrossProcessLock";
        try {
            ((FileLock) holder).release();
            ((FileChannel) payload).close();
        } catch (IOException e) {
            Log.e(tag, "encountered error while releasing, ignoring", e);
        }
    }

    public final Object queryValue() {
        ProviderHolder providerHolder = (ProviderHolder) payload;
        String key = (String) holder;
        ContentResolver contentResolver = providerHolder.context.getContentResolver();
        String result;
        Object token;
        synchronized (ProviderCache.class) {
            result = null;
            // The first call creates the cache and registers an observer on the content URI and
            // its descendants.
            if (ProviderCache.values == null) {
                ProviderCache.invalidated.set(false);
                ProviderCache.values = new HashMap<>();
                ProviderCache.cacheToken = new Object();
                contentResolver.registerContentObserver(ProviderCache.contentUri, true, new ProviderObserver());
            } else if (ProviderCache.invalidated.getAndSet(false)) {
                ProviderCache.values.clear();
                ProviderCache.parsedCache.clear();
                ProviderCache.convertedCache.clear();
                ProviderCache.typedCache.clear();
                ProviderCache.derivedCache.clear();
                ProviderCache.cacheToken = new Object();
            }
            token = ProviderCache.cacheToken;
            // A key mapped to null means it was already looked up and found absent, so null is
            // returned without querying again.
            if (ProviderCache.values.containsKey(key)) {
                String cached = (String) ProviderCache.values.get(key);
                if (cached != null) {
                    result = cached;
                }
                return result;
            }
        }
        // The key is passed as the only selection argument. A null cursor returns null and caches
        // nothing.
        Cursor cursor = contentResolver.query(ProviderCache.contentUri, null, null, new String[]{key}, null);
        if (cursor != null) {
            try {
                if (!cursor.moveToFirst()) {
                    synchronized (ProviderCache.class) {
                        // Only cache if no invalidation happened while querying
                        if (token == ProviderCache.cacheToken) {
                            ProviderCache.values.put(key, null);
                        }
                    }
                } else {
                    // The value is read from column index 1 of the first row.
                    String string = cursor.getString(1);
                    if (string != null && string.equals(null)) {
                        string = null;
                    }
                    synchronized (ProviderCache.class) {
                        if (token == ProviderCache.cacheToken) {
                            ProviderCache.values.put(key, string);
                        }
                    }
                    if (string != null) {
                        result = string;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Kind 0 keeps the purchases in payload and the billing result in holder.
     */
    public SessionHelper(com.android.billingclient.api.c_2 billingResult, ArrayList purchases) {
        this(0, purchases, billingResult);
    }

    /**
     * Only kind 8 builds the HTTP and REST clients. Other kinds keep just the key and leave holder
     * null.
     */
    public SessionHelper(String apiKey, int kind) {
        this.kind = kind;
        if (kind != 8) {
            this.payload = apiKey;
            return;
        }
        this.payload = apiKey;
        // Intercept Carnival API requests and add the standard headers
        HttpClient.Builder clientBuilder = new HttpClient.Builder();
        // The interceptor captures this instance so it can read the API key from payload.
        InterceptorFn interceptor = aChain -> intercept$lambda$5(this, (Chain) aChain);
        clientBuilder.interceptors.add(interceptor);
        HttpClient okHttpClient = new HttpClient(clientBuilder);

        // REST client for the devices API
        RestClient.Builder mRetrofitBuilder = new RestClient.Builder();
        mRetrofitBuilder.baseUrl("https://devices.carnivalmobile.com");
        mRetrofitBuilder.client = okHttpClient;
        mRetrofitBuilder.converterFactories.add(new JsonAndStringConverterFactory());
        RestClient mRetrofit = mRetrofitBuilder.build();
        this.holder = (DeviceApi) mRetrofit.create(DeviceApi.class);
    }

    public SessionHelper() {
        this(
                1,
                new ByteArrayOutputStream(512),
                null
        );
        this.holder = new DataOutputStream((OutputStream) this.payload);
    }

    /**
     * Only valid when payload holds a String. Any other payload makes the cast throw.
     */
    public final String getBody() {
        return (String) this.payload;
    }

    public final Map getHeaders() {
        return (Map) this.holder;
    }

    // Rethrows any throwable without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
