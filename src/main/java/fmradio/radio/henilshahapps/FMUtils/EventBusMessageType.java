/*
 * Wraps an int event code for posting on EventBus; AppApplication posts 2100 after favourite
 * changes and 2200 every time the playing flag is set.
 */
package fmradio.radio.henilshahapps.FMUtils;

public class EventBusMessageType {

    public static final int EVENT_TYPE_FAVORITE_UPDATE = 2100;

    private final int eventType;

    public static final int EVENT_TYPE_IS_PLAYING = 2200;

    public EventBusMessageType(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
