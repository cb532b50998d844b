package handlers;

/**
 * Base of the helpers that tag a shared link with its source.
 */
public abstract class ShareHandler {
}
