package app.player;

/** The outcome of an Alipay payment: whether it is paid, Alipay's result code and message, and its raw result. */
public class AliPayResult {
    public final boolean success;
    public final int resultCode;
    public final String message;
    public final String result;

    public AliPayResult(boolean success, int resultCode, String message, String result) {
        this.success = success;
        this.resultCode = resultCode;
        this.message = message;
        this.result = result;
    }
}
