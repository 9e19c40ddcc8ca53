/*
 * A shared manager whose logout passes straight through to GTFacebookSocial.logout.
 */
package vng.com.gtsdk;

import vng.com.gtsdk.gtfacebookkit.social.GTFacebookSocial;

public class GTSocialManager {
    public static GTSocialManager shared = new GTSocialManager();

    public void logout() {
        GTFacebookSocial.logout();
    }
}
