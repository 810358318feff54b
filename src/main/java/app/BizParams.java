package app;

/**
 * What an ad card's click reports of its inline video: the video's business id and how far it has played.
 */
public interface BizParams {
    String getBizId();

    int getPlayProgress();
}
