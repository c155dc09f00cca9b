package androidx.lifecycle;

import java.util.ArrayList;

// Stand-in for androidx's LifecycleRegistry (lifecycle-runtime): the owner's Lifecycle, moved by the owner's
// callbacks; each LifecycleEventObserver gets the events in order, and one added late is brought up to the
// current state first.
public class LifecycleRegistry extends Lifecycle {
    private final LifecycleOwner owner;
    private final ArrayList<LifecycleObserver> observers = new ArrayList<>();
    private final ArrayList<State> states = new ArrayList<>();
    private State state = State.INITIALIZED;

    public LifecycleRegistry(LifecycleOwner owner) {
        this.owner = owner;
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        if (observers.contains(observer)) return;
        observers.add(observer);
        states.add(state == State.DESTROYED ? State.DESTROYED : State.INITIALIZED);
        moveUp(observers.size() - 1);
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        int i = observers.indexOf(observer);
        if (i < 0) return;
        observers.remove(i);
        states.remove(i);
    }

    @Override
    public State getCurrentState() {
        return state;
    }

    /** handleLifecycleEvent: moves to the event's target state and tells every observer. */
    public void handleLifecycleEvent(Event event) {
        state = event.getTargetState();
        for (LifecycleObserver observer : new ArrayList<>(observers)) {
            int i = observers.indexOf(observer);
            if (i < 0) continue;
            if (states.get(i).compareTo(state) < 0) {
                moveUp(i);
            } else {
                while (i >= 0 && states.get(i).compareTo(state) > 0) {
                    Event down = Event.downFrom(states.get(i));
                    states.set(i, down.getTargetState());
                    send(observer, down);
                    i = observers.indexOf(observer);
                }
            }
        }
    }

    private void moveUp(int i) {
        LifecycleObserver observer = observers.get(i);
        while (i >= 0 && states.get(i).compareTo(state) < 0) {
            Event up = Event.upFrom(states.get(i));
            states.set(i, up.getTargetState());
            send(observer, up);
            i = observers.indexOf(observer);
        }
    }

    private void send(LifecycleObserver observer, Event event) {
        // Only a LifecycleEventObserver hears anything in this stub; androidx's registry also
        // adapts DefaultLifecycleObserver and other observer kinds, which get no events here.
        if (observer instanceof LifecycleEventObserver)
            ((LifecycleEventObserver) observer).onStateChanged(owner, event);
    }
}
