/*
 * An interceptor step that opens a connection for the current exchange and passes the request on
 * with a codec attached. Under the exchange lock it checks that the exchange is open and that
 * neither headers flag is set yet. It then asks the exchange's finder for a connection using the
 * chain's timeouts and the client's ping interval, and builds a codec from it. Connect failures
 * are recorded on the finder before they are rethrown. On success both flags are set, a canceled
 * exchange stops with an IOException, and otherwise a copy of the chain proceeds.
 */
package net.alvalix;

import java.io.IOException;

import okhttp3.internal.connection.RouteException;

import core.Unit;

import interceptors.Chain;
import interceptors.Codec;

import http.HttpClient;
import http.InterceptorFn;
import http.Response;

import runtime.Intrinsics;

public final class ConnectInterceptor implements InterceptorFn {
    /**
     * Holds no state, so one shared instance serves every call.
     */
    public static final ConnectInterceptor INSTANCE = new ConnectInterceptor();

    @Override
    public final Response intercept(InterceptorFn.Step step) {
        try {
            Chain chain = (Chain) step;
            Exchange exchange = chain.exchange;
            // The checks read the flags under the exchange's own lock, the same lock that guards
            // setting them below.
            synchronized (exchange) {
                if (exchange.isOpen) {
                    // Both headers flags must still be false; if either is set, an
                    // IllegalStateException with the message Check failed is thrown.
                    if (true ^ exchange.responseHeadersFinished) {
                        if (true ^ exchange.requestHeadersFinished) {
                            Unit unit = Unit.INSTANCE;
                        } else {
                            String stringPlus = "Check failed.".toString();
                            throw new IllegalStateException(stringPlus);
                        }
                    } else {
                        String stringPlus2 = "Check failed.".toString();
                        throw new IllegalStateException(stringPlus2);
                    }
                } else {
                    // An exchange that is not open fails with the message released.
                    String stringPlus3 = "released".toString();
                    throw new IllegalStateException(stringPlus3);
                }
            }
            ExchangeFinder finder = exchange.finder;
            Intrinsics.checkNotNull(finder);
            HttpClient httpClient = exchange.client;
            Intrinsics.checkNotNullParameter(httpClient, "client");
            Codec codec;
            try {
                // The last argument is true for every method except GET and is passed to find
                // along with the timeouts.
                codec = finder.find(
                        chain.connectTimeout,
                        chain.readTimeout,
                        chain.writeTimeout,
                        httpClient.pingInterval,
                        !Intrinsics.areEqual(chain.request.method, "GET"))
                        .newCodec(httpClient, chain);
            } catch (RouteException e) {
                finder.trackFailure(e.a);
                throw e;
            } catch (IOException e2) {
                // A plain IOException is recorded, then wrapped in a RouteException, so both
                // failure kinds leave as RouteException.
                finder.trackFailure(e2);
                throw new RouteException(e2);
            }
            ConnectedChain connectedChain = new ConnectedChain(exchange, exchange.call, finder, codec);
            // The same object serves as both the codec and the connection of the exchange.
            exchange.codec = connectedChain;
            exchange.connection = connectedChain;
            synchronized (exchange) {
                exchange.requestHeadersFinished = true;
                exchange.responseHeadersFinished = true;
            }
            // Cancellation is checked only after the connection is set up, so a cancel that
            // arrives during the find ends the call here.
            if (exchange.canceled) {
                String stringPlus4 = "Canceled";
                throw new IOException(stringPlus4);
            }
            // The response from the copied chain, carrying the connected chain, is returned for
            // the same request.
            return Chain.copy$default(chain, 0, connectedChain, null, 61).proceed(chain.request);
        } catch (Throwable thrown) {
            // Everything thrown above, including the IOExceptions, propagates unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions that the interface method does not declare.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
