/*
 * Shows a screen of three tappable images, each opening a fixed URI through an ACTION_VIEW intent.
 * onCreate registers the activity as the click listener on all three images. onClick then picks
 * the URI by view id and starts whatever app handles it. If no installed app accepts the intent,
 * it shows a long toast instead of crashing.
 */
package zenlanor.huizhong.others;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import zenlanor.huizhong.FileBrowser.R;

/**
 * Serves as the one click handler for all three images, so a single onClick tells them apart by
 * view id.
 */
public class Partner extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_partner);
        
        ((ImageView)findViewById(R.id.partner1)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.partner2)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.partner3)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Uri uri = null;
        // Each image id maps to exactly one URI; the web addresses go to a browser and the third
        // to a store search by package name.
        switch(v.getId()) {
            case R.id.partner1:
                uri = Uri.parse("http://www.baidu.com");
                break;
                
            case R.id.partner2:
                uri = Uri.parse("http://www.51job.com");
                break;
            
            case R.id.partner3:
                uri = Uri.parse("market://search?q=pname:zenlanor.huizhong.TaskManager");
                break;
                
            default:
                break;
        }
        
        final Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // startActivity throws ActivityNotFoundException when no installed app can handle the
        // URI's scheme; catching it turns that into a user message.
        try {
            startActivity(it);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.market_no_install), Toast.LENGTH_LONG).show();
        }
    }

}
