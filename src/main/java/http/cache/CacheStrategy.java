/*
 * Pairs a request with a cached response and checks whether a response may be stored. The decision
 * is made first on the status code, then on flags from the response's a() and the request's cache
 * control.
 */
package http.cache;

import we.c0_2;
import we.r_2;
import we.y_2;

public final class CacheStrategy {
    public final c0_2 cacheResponse;
    public final y_2 request;

    public CacheStrategy(y_2 request, c0_2 response) {
        this.request = request;
        this.cacheResponse = response;
    }

    public static final class CacheabilityChecker {

        /**
         * Example: status 200 with neither flag b set is cacheable; status 500 hits default and is
         * not.
         */
        public static boolean isCacheable(y_2 request, c0_2 response) {
            switch (response.e) {
                case 200:
                case 203:
                case 204:
                case 300:
                case 301:
                case 308:
                case 404:
                case 405:
                case 410:
                case 414:
                case 501:
                    break;
                case 302:
                case 307:
                    // 302 and 307 qualify only if there is an Expires header, or a c value other
                    // than -1, or f or e set on response.a().
                    if (c0_2.c(response, "Expires") == null && response.a().c == -1) {
                        if (!response.a().f) {
                            if (!response.a().e) {
                                return false;
                            }
                        }
                    }
                    break;
                default:
                    return false;
            }
            boolean cacheable = false;
            // A response whose a().b is set is never cacheable, whatever the request carries.
            if (!response.a().b) {
                // The request's cache control is parsed lazily from its headers
                we.d_2 cacheControl = request.a;
                if (cacheControl == null) {
                    r_2 headers = request.d;
                    cacheControl = we.d_2.b_2.a(headers);
                    request.a = cacheControl;
                }
                if (!cacheControl.b) {
                    cacheable = true;
                }
            }
            return cacheable;
        }
    }
}
