package com.bilibili.paycoin;

/**
 * How a coin payment ended: the coins asked for; on success whether the server set the like with
 * them and asks to prompt a follow; on failure the message to show.
 */
public class PayCoinResult {
    private final boolean success;
    private final int coins;
    private final boolean syncLike;
    private final boolean prompt;
    private final String message;

    public PayCoinResult(boolean success, int coins, boolean syncLike, boolean prompt, String message) {
        this.success = success;
        this.coins = coins;
        this.syncLike = syncLike;
        this.prompt = prompt;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCoins() {
        return coins;
    }

    public boolean isSyncLike() {
        return syncLike;
    }

    public boolean isPrompt() {
        return prompt;
    }

    public String getMessage() {
        return message;
    }
}
