package net.quarovo.apexintegration.modules.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2561;

/**
 * The player's balances as last sent by the server: ready-made lines keyed by currency, in the
 * server's order.
 */
public class BalanceCache {
    private static final Map<String, class_2561> balances = new LinkedHashMap<>();

    /** Replaces everything cached with the given balances. */
    public static void update(Map<String, class_2561> newBalances) {
        balances.clear();
        balances.putAll(newBalances);
    }

    public static void clear() {
        balances.clear();
    }

    /** The balance lines in the server's order; empty when none are cached. */
    public static List<class_2561> getLines() {
        return new ArrayList<>(balances.values());
    }
}
