package app.player;

/**
 * What the following pages' presenter contracts (FollowingContract, HotTopicContract, LbsContract,
 * TopicContract) have in common: each names its own calls.
 */
public interface PresenterBase {
}
