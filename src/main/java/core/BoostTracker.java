package core;

import com.zenvetra.BoostStats;

/**
 * Memory snapshots taken around a boost (the first version's BoostStats).
 */
public class BoostTracker extends BoostStats {
}
