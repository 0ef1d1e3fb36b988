package west.event;

import com.yz.core.event.TopicEntryEvent;

/**
 * Posted when a link asks for the topic entry. It is a TopicEntryEvent, so EventBus hands it to
 * the home screen's TopicEntryEvent handler, which shows the entry.
 */
public class TopicEvent extends TopicEntryEvent {
}
