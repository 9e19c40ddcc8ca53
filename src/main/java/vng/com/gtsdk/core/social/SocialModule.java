/*
 * Holds the SocialFriendType enum, which splits friends into app users and non-users.
 */
package vng.com.gtsdk.core.social;

public class SocialModule {
    public enum SocialFriendType {
        APP_USERS,
        APP_NON_USERS
    }
}
