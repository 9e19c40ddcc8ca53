/*
 * Builds a vertical strip of image buttons, one per item, and adds it over the activity's content
 * view at the gravity carried by the position value. The container field links show and hide: show
 * calls hide first, so this instance keeps at most one strip attached at a time. Each button
 * starts blank and gets its image later from a download on a background thread, which hands the
 * bitmap back to the main thread. A tap starts an ACTION_VIEW intent for the item's link.
 */
package vng.com.gtsdk.core.view.eventbutton;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import vng.com.gtsdk.core.enums.EEventButtonPosition;
import vng.com.gtsdk.core.helper.Utils;

/**
 * Floating event buttons over the game: one per item at the chosen corner, showing the item's
 * image; a tap opens the item's link.
 */
public class EventButton {
    /**
     * Created on the first getInstance call and then shared by every caller.
     */
    private static EventButton instance;
    /**
     * The strip currently attached, or null once hide has run.
     */
    private LinearLayout container;

    public static EventButton getInstance() {
        if (instance == null) {
            instance = new EventButton();
        }
        return instance;
    }

    public void show(final Activity activity, EEventButtonPosition position, ArrayList<EventButtonItem> items) {
        // Detaches the strip from an earlier show so that repeated calls do not stack strips.
        hide();
        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        // 48 dp converted to pixels, so a density of 2.0 gives square buttons of 96 px.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        for (final EventButtonItem item : items) {
            final ImageView button = new ImageView(activity);
            button.setContentDescription(item.link);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Parses the link only when the button is tapped, and starts the viewer from
                    // the activity captured by show.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.link)));
                }
            });
            container.addView(button, new LinearLayout.LayoutParams(size, size));
            // Until the download finishes, the button is laid out at full size but shows nothing.
            loadImage(button, item.imageLink);
        }
        // WRAP_CONTENT sizes the strip to its buttons, and the FrameLayout gravity places it
        // within the content view.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, position.gravity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container, params);
    }

    public void hide() {
        // The null check covers a hide before any show, and the parent check covers a strip that
        // has already been removed.
        if (container != null && container.getParent() != null) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        container = null;
    }

    /**
     * Network reads may not run on the main thread and views may only be touched there, so the
     * stream is read on a new thread and the result is posted to the main looper. A bad URL or a
     * network error is only logged, and the button stays blank.
     */
    private static void loadImage(final ImageView button, final String imageLink) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream input = new URL(imageLink).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(input);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            button.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception ex) {
                    Utils.printLog("EventButton image " + imageLink + ": " + ex);
                }
            }
        }).start();
    }
}
