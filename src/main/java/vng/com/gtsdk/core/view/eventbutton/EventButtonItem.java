/*
 * Plain holder of one event button's fields, all of them strings.
 */
package vng.com.gtsdk.core.view.eventbutton;

public class EventButtonItem {
    public String show;
    public String timeStamp;
    public String link;
    public String index;
    public String imageLink;
    public String imageReddotLink;
}
