package c.c.b.b.a;

/**
 * Stand-in for Mobile Ads' OnUserEarnedRewardListener.
 */
public interface q {
    void a();
}
