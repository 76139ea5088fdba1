package stubs;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the store's billing: unpaid, no subscription and codes refused, unless a test sets these fields. */
public class Billing {
    public boolean paid;
    public String subscription;
    public long expiry;
    /** Accepted redeem codes by product. */
    public final Map<String, String> codes = new HashMap<>();

    public boolean purchase(String product) {
        return paid;
    }

    /** A paid subscription runs for 30 days. */
    public boolean subscribe(String product) {
        if (paid) {
            subscription = product;
            expiry = System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000;
        }
        return paid;
    }

    public String activeSubscription() {
        return expiry > System.currentTimeMillis() ? subscription : null;
    }

    public boolean redeem(String product, String code) {
        return code.equals(codes.get(product));
    }
}
