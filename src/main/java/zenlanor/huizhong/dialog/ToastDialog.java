package zenlanor.huizhong.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import zenlanor.huizhong.FileBrowser.R;

/**
 * Helper that shows a long toast with an icon placed before the standard toast text.
 */
public class ToastDialog
{
    /**
     * normal toast according content
     *
     * */
    public static void showToast(Context context, int nResId, String content)
    {
        Toast toast = Toast.makeText(context, content, Toast.LENGTH_LONG);
        LinearLayout mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item));

        ImageView mImage = new ImageView(context);
        mImage.setImageResource(nResId);

        View toastView  = toast.getView();
        mLayout.addView(mImage);
        // The toast's own view is reused inside the new layout, so the text keeps the system toast
        // style.
        mLayout.addView(toastView);

        toast.setView(mLayout);
        toast.show();
    }
}
