package events;

/**
 * Posted by SaMessagingService when Firebase hands out a new registration token.
 */
public final class TokenReceivedEvent {
    public final String token;

    public TokenReceivedEvent(String token) {
        this.token = token;
    }
}
