// Stands for the com.yz core library's event (not available here): asks the scene list to reload.
package com.yz.core.event;

public class ResourceRefreshEvent {
}
