/*
 * Registers the test's two onEvent handlers, taking TopicEntryEvent and LongHolder, on a fresh
 * EventBus. It posts a TopicEvent and a ResourceDownloadedEvent and checks each reaches its
 * handler once. EventBus delivers an event to handlers of its types, so each posted event must be
 * assignable to a handler's parameter.
 */
package west.event;

import static org.junit.Assert.assertEquals;

import com.yz.core.event.TopicEntryEvent;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import west.model.LongHolder;

/** Events posted under one name reach the subscribers of the other. */
@RunWith(RobolectricTestRunner.class)
public class EventJoinTest {

    private final List<Object> received = new ArrayList<>();

    public void onEvent(TopicEntryEvent event) {
        received.add(event);
    }

    public void onEvent(LongHolder holder) {
        received.add(holder.value);
    }

    @Test
    public void topicAndDownloadEventsReachTheHomeScreensHandlers() {
        // A new bus, not the default, so no other subscriber sees these posts.
        EventBus bus = new EventBus();
        bus.register(this);
        TopicEvent topic = new TopicEvent();
        bus.post(topic);
        bus.post(new ResourceDownloadedEvent(765L));

        assertEquals(2, received.size());
        assertEquals(topic, received.get(0));
        // The 765 from ResourceDownloadedEvent comes through the LongHolder handler's value.
        assertEquals(765L, received.get(1));
    }
}
