// Stand-in for Minecraft's class_1915 (not served here): only what Melrovex calls.
package net.minecraft;

/** Merchant: something players trade with. */
public interface class_1915 {
    /** setTradingPlayer */
    void method_8259(class_1657 player);

    /** getTradingPlayer */
    class_1657 method_8257();

    /** getOffers */
    class_1916 method_8264();

    /** overrideOffers: the client's copy of the offers arrived. */
    void method_8261(class_1916 offers);

    /** notifyTrade: an offer was used. */
    void method_8262(class_1914 offer);

    /** notifyTradeUpdated: the stack in the result slot changed. */
    void method_8258(class_1799 stack);

    /** getVillagerXp */
    int method_19269();

    /** overrideXp */
    void method_19271(int xp);

    /** showProgressBar */
    boolean method_19270();

    /** getNotifyTradeSound */
    class_3414 method_18010();

    /** isClientSide */
    boolean method_38069();

    /** openTradingScreen: shows the offers to the player (the trading player is already set; no screen here). */
    default void method_17449(class_1657 player, class_2561 title, int level) {
    }

    /**
     * Trades once: the player pays the offer from the two stacks, gets the result into the inventory and
     * the merchant is notified. False if the offer is out or the stacks do not pay.
     */
    default boolean trade(class_1657 player, class_1914 offer, class_1799 paymentA, class_1799 paymentB) {
        if (!offer.take(paymentA, paymentB)) {
            return false;
        }
        class_1799 result = offer.result();
        if (!player.method_31548().method_7394(result)) {
            player.method_7328(result, false);
        }
        method_8262(offer);
        return true;
    }
}
