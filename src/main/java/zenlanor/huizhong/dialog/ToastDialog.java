/*
 * Shows a long toast whose text sits in a horizontal layout with a background drawable and an icon
 * from nResId on its left.
 */
package zenlanor.huizhong.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import zenlanor.huizhong.FileBrowser.R;

public class ToastDialog
{
    /**
     * normal toast according content
     *
     * */
    public static void showToast(Context context, int nResId, String content)
    {
        Toast toast = Toast.makeText(context, content, Toast.LENGTH_LONG);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item));

        ImageView image = new ImageView(context);
        image.setImageResource(nResId);

        // The toast's own view is moved into the new layout, which then becomes the toast view, so
        // icon and text appear side by side.
        View toastView  = toast.getView();
        layout.addView(image);
        layout.addView(toastView);

        toast.setView(layout);
        toast.show();
    }
}
