/*
 * Process-wide store of Message objects keyed by id. MessageEmitter fills it before broadcasting a
 * message id, and getMessage reads it back by that id, with every access going through the static
 * methods on one synchronized map.
 */
package app.fentetec.notify;

import com.fentetec.mobile.sdk.model.Message;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class MessageCache {
    public static int count;
    public static boolean enabled;
    /**
     * Keyed by the message's id; caching another message with the same key replaces the
     * earlier one.
     */
    public static final Map<String, Message> messageCache;

    public static Message getMessage(String messageId) {
        Map<String, Message> map = messageCache;
        Message message;
        // Locking the map's own monitor is the same lock Collections.synchronizedMap uses
        // internally, so this read cannot interleave with a put.
        synchronized (map) {
            // Gives null for an id that was never cached.
            message = map.get(messageId);
        }
        return message;
    }

    public static void cacheMessage(Message message) {
        Map<String, Message> map = messageCache;
        synchronized (map) {
            map.put(message.id, message);
        }
    }

    static {
        messageCache = Collections.synchronizedMap(new HashMap<>());
        enabled = true;
    }
}
