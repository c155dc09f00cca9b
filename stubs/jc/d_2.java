// Stand-in for greenrobot EventBus under its R8 name: the real org.greenrobot:eventbus 3.2.0, plus the short names
// c = hasSubscriberForEvent and g = post; subscribers use the inherited register/unregister (@Subscribe methods).
package jc;

import org.greenrobot.eventbus.EventBus;

public class d_2 extends EventBus {
    public d_2() {
    }

    public boolean c(Class<?> eventClass) {
        return hasSubscriberForEvent(eventClass);
    }

    public void g(Object event) {
        post(event);
    }
}
