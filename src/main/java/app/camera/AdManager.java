/*
 * Keeps one lazily created AdManager holding the current rewarded ad; once a null ad clears it,
 * the next getInstance call builds a fresh instance with no ad.
 */
package app.camera;

public class AdManager {
    public static AdManager instance;
    public c.c.b.b.a.f0.a_2 rewardedAd;

    public static AdManager getInstance() {
        System.out.println("8897  create  " + instance);
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    // A null ad drops the shared instance
    public void setRewardedAd(c.c.b.b.a.f0.a_2 rewardedAd) {
        if (rewardedAd == null) {
            instance = null;
        } else {
            this.rewardedAd = rewardedAd;
        }
    }
}
