// Stand-in for EmptyStateRecyclerView (com.tylersuehr:esr), which no registry serves: a state shown
// as an image above a title and a message.
package com.tylersuehr.esr;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ImageTextStateDisplay implements StateDisplay {
    private final int imageRes;
    private final String title;
    private final String message;

    public ImageTextStateDisplay(Context context, int imageRes, String title, String message) {
        this.imageRes = imageRes;
        this.title = title;
        this.message = message;
    }

    @Override
    public View createView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        ImageView image = new ImageView(context);
        image.setImageResource(imageRes);
        layout.addView(image);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        layout.addView(titleView);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        layout.addView(messageView);
        return layout;
    }
}
