package media.icelink;

/**
 * A part of the transport core with an ID and a service state that it reports to state listeners.
 */
public interface Component
{
    String getId();

    ServiceState getState();

    void removeStateListener(Callback2<Component> handler);
}
