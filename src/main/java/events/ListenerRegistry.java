/*
 * Fans analytics events out to subscribers. It also serves as the subscribers' Handler, so
 * registering through accept is the same as calling addSubscriber.
 */
package events;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import subscribers.Handler;
import subscribers.Subscriber;

/**
 * Hands every analytics event to the subscribers added so far.
 */
public class ListenerRegistry implements Handler, EventListener {

    /**
     * Copy-on-write lets subscribers be added while onEvent iterates. Each loop sees the list as
     * it was when the loop began.
     */
    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();

    public void addSubscriber(Subscriber subscriber) {
        subscribers.add(subscriber);
    }

    @Override
    public void accept(Subscriber subscriber) {
        addSubscriber(subscriber);
    }

    @Override
    public void onEvent(String name, Bundle params) {
        for (Subscriber subscriber : subscribers) {
            subscriber.onEvent(name, params);
        }
    }
}
