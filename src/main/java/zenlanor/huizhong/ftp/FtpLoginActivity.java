/*
 * Lets the user pick, edit, save or delete a stored FTP server entry, and then log in to it.
 * Entries live in a SQLite table reached through sqlite_ftp_client. A cursor over that table feeds
 * the server spinner, and choosing an item loads that row into the form fields and into the shared
 * client field. Saving and deleting use the spinner position and client to choose between insert,
 * update and delete, then requery the cursor. Connect checks the form, strips an ftp or ftps
 * scheme from the host, logs in through FtpClientService and, on success, opens FtpBrowserActivity
 * and closes this screen.
 */
package zenlanor.huizhong.ftp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.net.ftp.ConnectionManager;

import zenlanor.huizhong.FileBrowser.FileBrowserUtils;
import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.ftp.configs.FtpSettingConfig;
import zenlanor.huizhong.sqlite.MySQLiteHelper;
import zenlanor.huizhong.sqlite.sqlite_ftp_client;

public class FtpLoginActivity extends Activity
        implements View.OnClickListener, View.OnCreateContextMenuListener, FileBrowserUtils.Defs {
    private static final String TAG = "FtpLoginActivity";
    private static final boolean DBG = true;

    private ArrayAdapter<CharSequence> mAdapter = null;
    private SimpleCursorAdapter mAdapterCursor = null;
    private Spinner mSPServerType = null;
    private Spinner mSPSelectServer = null;
    /**
     * Cursor behind the server spinner. It is opened in onCreate, replaced in resetCursor and
     * closed in onDestroy.
     */
    private Cursor mCursorServer = null;

    /**
     * Holds the row shown in the form. updateUI replaces it with the selected row, and saveSetting
     * and deleteCursor read its nId, so it must match the spinner's selection before those run.
     */
    private sqlite_ftp_client.ftp_Client client = new sqlite_ftp_client.ftp_Client();
    private sqlite_ftp_client sqlite = new sqlite_ftp_client();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DBG)Log.v(TAG, "onCreate()");

        setContentView(R.layout.ftp_login_activity);

        Button connect = (Button) findViewById(R.id.ButtonConnect);
        Button store = (Button) findViewById(R.id.ButtonStore);
        Button delete = (Button) findViewById(R.id.ButtonDelete);
        Button cancel = (Button) findViewById(R.id.ButtonCancel);

        connect.setOnClickListener(this);
        store.setOnClickListener(this);
        delete.setOnClickListener(this);
        cancel.setOnClickListener(this);

        FtpSettingConfig.initPreferences(this);
        MySQLiteHelper.hasInstance(this);

        // Seeds one default row when the table is empty, so the spinner has an entry to show.
        if (sqlite.getCount() <= 0) {
            insertFtpClient();
        }

        // 服务器类型
        mSPServerType = (Spinner) findViewById(R.id.spServerType);
        mAdapter = ArrayAdapter.createFromResource(this,
                R.array.server_type,
                android.R.layout.simple_spinner_item);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSPServerType.setAdapter(mAdapter);
        // The type spinner has no listener. Its position is only read in saveSetting and set in
        // updateUI.
        mSPServerType.setOnItemSelectedListener(null);

        // 选择服务器别名
        mSPSelectServer = (Spinner) findViewById(R.id.spSelectServer);
        mCursorServer = sqlite.getCursorData();
        // Each row is shown by its alias column. SimpleCursorAdapter also needs the cursor's _id
        // column, whose value arrives as the id argument of onItemSelected.
        mAdapterCursor = new SimpleCursorAdapter(this,
                android.R.layout.simple_spinner_item,
                mCursorServer,
                new String[] { "alias"},
                new int[] { android.R.id.text1 });
        mAdapterCursor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSPSelectServer.setAdapter(mAdapterCursor);
        mSPSelectServer.setOnItemSelectedListener(mSelectServerListener);

        // Used when the query returns nothing: the form gets the same defaults that
        // insertFtpClient writes, but no row is stored.
        if (mCursorServer == null || mCursorServer.getCount() == 0) {
            fillDefaultServer();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (DBG) Log.v(TAG, "onDestroy()");

        // Releases the cursor opened in onCreate or resetCursor when the activity ends.
        if (mCursorServer != null) {
            mCursorServer.close();
            mCursorServer = null;
        }
    }

    AdapterView.OnItemSelectedListener mSelectServerListener
            = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

            if (DBG) Log.v(TAG, "onItemSelected(), position: " + position + ", id: " + id);
            // Position 0 is treated as the slot for a new server, so there the delete button
            // becomes a clear-form button; at other positions it deletes the stored row.
            if (0 == position) {
                ((Button) findViewById(R.id.ButtonDelete)).setText(R.string.menu_clear);
            } else {
                ((Button) findViewById(R.id.ButtonDelete)).setText(R.string.menu_delete);
            }
            // id is the cursor row id, not the spinner position, so the row is looked up by its
            // key.
            updateUI(id);
        }
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    };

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
            // Item 3 is the About entry added in onCreateOptionsMenu. Item 16 is not added here,
            // but it is handled as exit and returns RESULT_CANCELED to the caller.
            case 3: {
                // 关于
                final int logo = R.drawable.icon_ftp;
                final String filename = getString(R.string.ftp_client_name);
                FileBrowserUtils.funcAbout(this, logo, filename);
                bRet = true;
                break;
            }
            case 16: {
                // 退出程序
                this.setResult(RESULT_CANCELED);
                this.finish();
                bRet = true;
                break;
            }

            default:
                break;
        }

        return bRet;
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()) {
            case R.id.ButtonConnect: {
                String host = ((EditText) findViewById(R.id.etHostName)).getText().toString();
                String port = ((EditText) findViewById(R.id.etPort)).getText().toString();
                String username = ((EditText) findViewById(R.id.etUserName)).getText().toString();
                String password = ((EditText) findViewById(R.id.etPassword)).getText().toString();
                // TODO: 输入控制
                if (host == null || host.trim().equals("")) {
                    Toast.makeText(this, getString(R.string.server_host_error),
                            Toast.LENGTH_LONG).show();
                    break;
                }
                // The regex allows only 1 to 5 digits, so Integer.valueOf cannot overflow or
                // throw. The range check then rejects values such as 70000, while 0 passes.
                if (port == null || !port.matches("[0-9]{1,5}") || Integer.valueOf(port) > 65535) {
                    Toast.makeText(this, getString(R.string.server_port_error),
                            Toast.LENGTH_LONG).show();
                    break;
                }
                if (username == null || username.trim().equals("")) {
                    Toast.makeText(this, getString(R.string.server_user_pwd_error),
                            Toast.LENGTH_LONG).show();
                    break;
                }
                if (password == null || password.trim().equals("")) {
                    Toast.makeText(this, getString(R.string.server_password_error),
                            Toast.LENGTH_LONG).show();
                    break;
                }
                // The port was checked above to be a number from 0 to 65535.
                connectFtp(false, host, Integer.valueOf(port), username, password);
                break;
            }
            case R.id.ButtonStore: {
                saveSetting();
                break;
            }
            case R.id.ButtonDelete: {
                deleteCursor();
                break;
            }
            case R.id.ButtonCancel: {
                this.finish();
                break;
            }
            default: {
                break;
            }
        }
    }

    // FTP连接
    private void connectFtp(boolean secure, String host, int port, String username, String password) {

        if (DBG) Log.v(TAG, "connectFtp()");

        // TODO：判断WIFI是否连接

        if (host.startsWith("ftp://")) {
            host = host.substring("ftp://".length());
        } else if (host.startsWith("ftps://")) {
            host = host.substring("ftps://".length());
        } else if (host.startsWith("ftps:")) {
            host = host.substring("ftps:".length());
        } else if (host.startsWith("ftp:")) {
            host = host.substring("ftp:".length());
        }

        // 登录FTP服务器
        ConnectionManager.ConnectionInfo info = new ConnectionManager.ConnectionInfo(
                false, host, port, username, password);
        // The browser opens only when loginFtp reports success; otherwise this screen stays as it
        // is.
        if (FtpClientService.loginFtp(this, info)) {
            // 显示浏览器
            showFtpBrowser();
        }
    }

    // 保存服务器设置
    private void saveSetting() {

        if (DBG) Log.v(TAG, "saveSetting()");

        String host = ((EditText) findViewById(R.id.etHostName)).getText().toString();
        String port = ((EditText) findViewById(R.id.etPort)).getText().toString();
        String username = ((EditText) findViewById(R.id.etUserName)).getText().toString();
        String password = ((EditText) findViewById(R.id.etPassword)).getText().toString();
        String alias = ((EditText) findViewById(R.id.etAlias)).getText().toString();

        // TODO: 输入控制
        if (host == null || host.trim().equals("")) {
            Toast.makeText(this, getString(R.string.server_host_error),
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (port == null || !port.matches("[0-9]{1,5}") || Integer.valueOf(port) > 65535) {
            Toast.makeText(this, getString(R.string.server_port_error),
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (username == null || username.trim().equals("")) {
            Toast.makeText(this, getString(R.string.server_user_pwd_error),
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (password == null || password.trim().equals("")) {
            Toast.makeText(this, getString(R.string.server_password_error),
                    Toast.LENGTH_LONG).show();
            return;
        }
        // A blank alias falls back to the host text. For example, host "myhost" with no alias is
        // listed as "myhost".
        if (alias == null || alias.trim().equals("")) {
            // 未指定别名时使用服务器地址
            alias = host;
        }

        client.alias    = alias;
        client.host     = host;
        // Parses without error because the port passed the same digit and range check as in
        // onClick.
        client.port     = Integer.valueOf(port);
        // Stores the spinner position as the server type; updateUI later sets the spinner back
        // from this number.
        client.type     = mSPServerType.getSelectedItemPosition();
        client.name     = username;
        client.password = password;

        // At position 0 a new row is inserted and the id returned by save becomes client.nId. At
        // any other position, the row loaded by updateUI is updated in place, keyed by the nId it
        // carries.
        if (0 == mSPSelectServer.getSelectedItemPosition()) {
            // 未指定服务器，添加新服务器
            client.nId = sqlite.save(client);

            // 重新获取Cursor，刷新用户主机别名选择
            resetCursor();
            mSPSelectServer.setSelection((int)client.nId);
        } else {
            // 已经指定服务器，更新所指定服务器
            sqlite.update(client);
            // Requeried after the update so that a changed alias shows in the spinner.
            resetCursor();
        }
    }

    // 删除选择的服务器
    private void deleteCursor() {

        if (DBG) Log.v(TAG, "deleteCursor(), getSelectedItemPosition: "
                + mSPSelectServer.getSelectedItemPosition());

        // Deletes the row whose id client holds, which is the one loaded for the current
        // selection. It then reloads the cursor and fills the form from row id 1.
        if (0 != mSPSelectServer.getSelectedItemPosition()) {
            sqlite.delete((int)client.nId);
            resetCursor();
            updateUI(1);
        } else {
            // 清空输入框
            ((EditText) findViewById(R.id.etHostName)).setText("");
            ((EditText) findViewById(R.id.etPort)).setText("");
            ((EditText) findViewById(R.id.etUserName)).setText("");
            ((EditText) findViewById(R.id.etPassword)).setText("");
            ((EditText) findViewById(R.id.etAlias)).setText("");
        }
    }

    private void resetCursor() {

        if (DBG) Log.v(TAG, "resetCursor()");

        // Closes the old cursor before querying again, then hands the new one to the adapter so
        // the spinner redraws from fresh data.
        if (mCursorServer != null) {
            mCursorServer.close();
        }

        mCursorServer = null;
        mCursorServer = sqlite.getCursorData();

        mAdapterCursor.changeCursor(mCursorServer);
    }

    /**
     * 显示FTP浏览器窗口
     */
    private void showFtpBrowser() {

        // Opens the file browser and finishes this screen, so Back does not return to the login
        // form.
        Intent intent = new Intent(FtpLoginActivity.this, FtpBrowserActivity.class);
        startActivity(intent);
        finish();
    }

    private void insertFtpClient() {

        if (DBG) Log.v(TAG, "insertFtpClient()");

        // Fills the shared client with the default server and writes it as a new row. The id
        // returned by save is not kept here.
        client.alias    = getString(R.string.ftp_new);
        client.host     = "127.0.0.1";
        client.port     = 5060;
        client.type     = 0;
        client.name     = "admin";
        client.password = "admin";

        sqlite_ftp_client sqlite = new sqlite_ftp_client();
        sqlite.save(client);
    }

    private void updateUI(long id) {

        if (DBG) Log.v(TAG, "updateUI(), id: " + id);

        // Replaces client with the row found for id. If find returns null, client becomes null and
        // the form is left as it was.
        client = sqlite.find(id);
        if (client != null) {
            ((EditText) findViewById(R.id.etHostName)).setText(client.host);
            ((EditText) findViewById(R.id.etPort)).setText(String.valueOf(client.port));
            ((EditText) findViewById(R.id.etUserName)).setText(client.name);
            ((EditText) findViewById(R.id.etPassword)).setText(client.password);
            ((EditText) findViewById(R.id.etAlias)).setText(client.alias);

            // The stored type is used directly as the type spinner's position.
            mSPServerType.setSelection(client.type);
        }
    }

    /**
     * Fills the form only; nothing is written to the database.
     */
    private void fillDefaultServer() {

        ((EditText) findViewById(R.id.etHostName)).setText("127.0.0.1");
        ((EditText) findViewById(R.id.etPort)).setText("5060");
        ((EditText) findViewById(R.id.etUserName)).setText("admin");
        ((EditText) findViewById(R.id.etPassword)).setText("admin");
        ((EditText) findViewById(R.id.etAlias)).setText("127.0.0.1");
    }

    /**
     * Returns true as soon as any network reports CONNECTED, and false when none does or the list
     * is empty.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean bRet = false;
        NetworkInfo[] info = connectivity.getAllNetworkInfo();
        for (int i = 0; i < info.length; i++){
            if (info[i].getState() == NetworkInfo.State.CONNECTED){
                bRet = true;
                break;
            }
        }

        return bRet;
    }
}
