/*
 * Empty social user type with no fields or methods.
 */
package vng.com.gtsdk.core.model;

public class SocialUserInfo {
}
