/*
 * Shows and edits the settings of the built-in FTP server, and starts or stops FtpServerService.
 * Settings are read and written through FtpServerConfig: setPref checks the form and stores each
 * field, and updateUI redraws every view from the stored values. The Start/Stop button first flips
 * the stored status through setPref(true), then starts or stops the service to match the new
 * status. A Handler registered with UiUpdater in onCreate, and unregistered in onDestroy, redraws
 * the screen when message 0 arrives.
 */
package zenlanor.huizhong.ftp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.net.ftpserver.UiUpdater;
import com.net.ftpserver.util.FtpServerConfig;

import zenlanor.huizhong.FileBrowser.FileBrowserUtils;
import zenlanor.huizhong.FileBrowser.R;

import java.io.File;
import java.net.InetAddress;

public class FtpServerActivity extends Activity
        implements FtpServerConfig.Defs, View.OnCreateContextMenuListener, FileBrowserUtils.Defs {

    private static final String  TAG  = "FtpServerActivity";
    private static final boolean DBG  = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.ftp_server_activity);

        // 初始化偏好
        FtpServerConfig.initPreferences(this);

        // Registered before the first updateUI, so messages posted through UiUpdater while the
        // screen is open reach the handler below.
        UiUpdater.registerClient(handler);

        Button btnStart  = (Button) findViewById(R.id.ButtonStartStop);
        Button btnStore  = (Button) findViewById(R.id.ButtonStore);
        Button btnCancel = (Button) findViewById(R.id.ButtonCancel);

        btnStart.setOnClickListener(mServerStart);
        btnStore.setOnClickListener(mStoreListener);
        btnCancel.setOnClickListener(mCancelListener);

        updateUI();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        UiUpdater.unregisterClient(handler);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        menu.add(0, 3, 0, R.string.menu_about)
                .setIcon(android.R.drawable.ic_menu_info_details);

        return true;
    }

    /**
     * 处理菜单点击事件
     *
     * @param item  被点击的菜单项
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean bRet = false;

        switch (item.getItemId()) {
            case 3: {
                // 关于
                final int logo = R.drawable.f_ftpserver;
                final String filename = getString(R.string.ftp_server_name);
                FileBrowserUtils.funcAbout(this, logo, filename);
                bRet = true;
                break;
            }
            // Item 16 is not added in onCreateOptionsMenu; it is handled here as a plain finish.
            case 16: {
                // 退出程序
                finish();
                bRet = true;
                break;
            }

            default:
                break;
        }

        return bRet;
    }

    View.OnClickListener mCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    View.OnClickListener mServerStart = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // setPref(true) both saves the form and flips the stored status, so getStatus below
            // already holds the new state. If the server was stopped, the status becomes true, the
            // service is started and Store is disabled. If it was running, the service is stopped
            // and Store is enabled again. A failed check leaves both the status and the service as
            // they were.
            if (setPref(true)) {
                Intent intent =new Intent(FtpServerActivity.this, FtpServerService.class);

                if (FtpServerConfig.getStatus()) {
                    startService(intent);
                    ((Button) findViewById(R.id.ButtonStore)).setEnabled(false);
                } else {
                    stopService(intent);
                    ((Button) findViewById(R.id.ButtonStore)).setEnabled(true);
                }

                updateUI();
            }
        }
    };

    View.OnClickListener mStoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Saves the form without changing the server status.
            if (setPref(false)) {
                updateUI();
            }
        }
    };

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Drops any further queued 0 messages, since one redraw reads the latest
                    // stored state for all of them.
                    removeMessages(0);
                    updateUI();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 更新界面
     */
    private void updateUI() {

        String value = null;

        // 更新状态
        if (FtpServerConfig.getStatus()) {
            ((TextView) findViewById(R.id.textViewStatus)).setText(R.string.ftp_starting);
            ((Button) findViewById(R.id.ButtonStartStop)).setText(R.string.ftp_stop);
        } else {
            ((TextView) findViewById(R.id.textViewStatus)).setText(R.string.ftp_stopped);
            ((Button) findViewById(R.id.ButtonStartStop)).setText(R.string.ftp_start);
        }

        // 更新共享文件夹
        value = FtpServerConfig.getDirectory();
        ((TextView) findViewById(R.id.textviewDirectory)).setText(value);

        // 更新主机名
        int ivalue = FtpServerConfig.getPort();

        TextView tv = (TextView) findViewById(R.id.textviewHostName);
        InetAddress address = FtpServerService.getWifiIp(this);
        if (address != null) {
            tv.setText("ftp://" + address.getHostAddress() + ":" + ivalue + "/");
        } else {
            // WLAN无法连接
            tv.setText("ftp://127.0.0.1:" + ivalue + "/");
        }

        // 更新端口
        TextView tv1 = (TextView) findViewById(R.id.etServerPort);
        tv1.setText(String.valueOf(ivalue));
        tv1.requestFocus();

        // 更新用户名
        value = FtpServerConfig.getUserName();
        ((TextView) findViewById(R.id.textViewUserName)).setText(value);

        // 更新密码
        value = FtpServerConfig.getPassword();
        ((TextView) findViewById(R.id.textViewPassword)).setText(value);
    }

    /**
     * 设置偏好
     * @param bStatus   是否更新FtpServer状态
     */
    private boolean setPref(boolean bStatus) {

        EditText edit = (EditText) findViewById(R.id.etServerPort);
        String value = edit.getText().toString();
        FtpServerConfig.getPort();
        int nPort = 0;
        // TODO: 输入控制
        try {
            // Empty or non-numeric text throws NumberFormatException here. Out-of-range numbers
            // such as 0 or 70000 are thrown into the same handler, so both cases share one error
            // path that turns the text red.
            nPort = Integer.valueOf(value);
            if (nPort < 1 || nPort > 65535) {
                throw new NumberFormatException(value);
            }
        } catch (NumberFormatException e) {
            edit.setTextColor(Color.RED);
            Toast.makeText(this, getString(R.string.server_port_error),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        // Each field is stored as soon as it passes. If a later check fails, the earlier fields
        // stay saved and the status is not flipped.
        edit.setTextColor(Color.BLACK);
        FtpServerConfig.setPort(nPort);

        edit = (EditText) findViewById(R.id.textviewDirectory);
        value = edit.getText().toString();
        File chrootDirAsFile = new File(value);
        // The path must already exist as a directory. It is then stored both as the shown path and
        // as the chroot root.
        if (chrootDirAsFile != null && chrootDirAsFile.isDirectory()) {
            edit.setTextColor(Color.BLACK);
            FtpServerConfig.setDirectory(value);
            FtpServerConfig.setChrootDir(chrootDirAsFile);
        } else {
            edit.setTextColor(Color.RED);
            Toast.makeText(this, getString(R.string.server_directory_error),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        EditText edit1 = (EditText) findViewById(R.id.textViewUserName);
        value = edit1.getText().toString();
        // TODO: 输入控制
        if (value == null || value.trim().equals("")) {
            Toast.makeText(this, getString(R.string.server_user_pwd_error),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        FtpServerConfig.setUserName(value);

        EditText edit2 = (EditText) findViewById(R.id.textViewPassword);
        value = edit2.getText().toString();
        // TODO: 输入控制
        if (value == null || value.trim().equals("")) {
            Toast.makeText(this, getString(R.string.server_user_pwd_error),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        FtpServerConfig.setPassword(value);

        // The status flips only for Start/Stop; Store passes false.
        if (bStatus) {
            FtpServerConfig.setStatus(!FtpServerConfig.getStatus());
        }

        return true;
    }
}
