// Stands for the com.yz core library's event (not available here): the topic entry is to be shown.
package com.yz.core.event;

public class TopicEntryEvent {
}
