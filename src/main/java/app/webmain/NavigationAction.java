package app.webmain;

public final class NavigationAction {
    public String id;
}
