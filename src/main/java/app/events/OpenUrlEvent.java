package app.events;

/** A popup window reached the site: StagingUrlEvent loads in place, ProductionUrlEvent pushes. */
public abstract class OpenUrlEvent {
    public final String url;

    OpenUrlEvent(String url) {
        this.url = url;
    }
}
