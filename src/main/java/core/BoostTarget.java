package core;

import com.zenvetra.Booster;
import com.zenvetra.notification.NotificationReceiver;

import scheduling.BoostScheduler;

/**
 * The app a boost is for (the first version's Booster.BoostInfo; all null for a general boost). Its
 * notification reaches the other version's NotificationReceiver, and its recurring boost is the
 * Booster work.
 */
public class BoostTarget extends Booster.BoostInfo {

    public BoostTarget(String packageName, String className, String title) {
        super(packageName, className, title);
    }

    @Override
    protected Class<?> receiver() {
        return NotificationReceiver.class;
    }

    @Override
    protected void scheduleRegularBoost() {
        BoostScheduler.schedule(this);
    }
}
