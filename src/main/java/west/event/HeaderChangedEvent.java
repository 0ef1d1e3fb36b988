package west.event;

/**
 * Posted when the home list's header row changed and is to be drawn again.
 */
public class HeaderChangedEvent {
}
