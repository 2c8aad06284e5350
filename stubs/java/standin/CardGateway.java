// Stand-in: plain replacement for the card-payment gateway, a billing service not rebuilt here; it always answers unpaid.
package standin;

/** Answers every payment with paid, which stays false unless a test sets it. */
public final class CardGateway {

    /** Only a test may set this to true. */
    public static boolean paid = false;

    private CardGateway() {
    }

    /** Charges the amount to the order's card; true when paid. */
    public static boolean pay(String order, double amount) {
        return paid;
    }
}
