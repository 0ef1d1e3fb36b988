// Stands for the com.yz common library's URL event (not available here): an EventBus payload carrying a URL.
package com.yz.common.event;

public class UrlEvent {

    public String url;

    public UrlEvent() {
    }

    public UrlEvent(String url) {
        this.url = url;
    }
}
