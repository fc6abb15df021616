/*
 * Provides an abstract debug launcher screen for Weex pages: the user types or scans a script
 * address, picks remote or local loading, and the subclass's startIntent opens the page. A scanned
 * code whose query carries _wx_devtool switches the Weex engine into remote debug mode and reloads
 * it. Accepted addresses are stored in a HistoryUrlTable through LDBHelper on a worker thread.
 * queryAllData rereads the table off the main thread and posts the reversed list back through the
 * shared handler to HistoryAdapter. Tapping a history row refills the text box, opens the page and
 * saves the address again.
 */
package com.solmera.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.quarador.android.database.LDBHelper;
import com.quarador.longriseweexlibrary.R;
import com.quarador.mobile.util.PrefUtils;
import com.quarador.mobile.util.Util;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.weex.WXEnvironment;
import org.apache.weex.WXSDKEngine;

/**
 * Subclasses decide in startIntent how the page is opened. This class owns the layout, the scan
 * flow and the history, and it is also the click listener of the history list.
 */
public abstract class WeexDebugFatherActivity extends Activity implements AdapterView.OnItemClickListener{
    public final int CUSTOMIZED_REQUEST_CODE = 0x0000ffff;
    protected EditText edit;
    protected String url ="http://192.168.10.21:8081/dist/index.js";
    protected CheckBox checkBox;
    protected int loadType = 2; //1是加载远程,2是加载本地
    protected ListView historyListView;
    /**
     * Replaced only inside the runnable that queryAllData posts to the main thread. It stays null
     * until the first query finishes or while the table does not exist, and the adapter then
     * reports zero rows.
     */
    protected List<HistoryUrlTable> historyDataList;
    protected HistoryAdapter historyAdapter ;

    /**
     * Built in onCreate on the main thread, so runnables that worker threads post to it run on the
     * main thread.
     */
    protected Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();

        setContentView(R.layout.weexfirstdebuglayout);
        Button button = (Button) findViewById(R.id.scanBtn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanBarcode();
            }
        });

        button = (Button)findViewById(R.id.startWeexBtn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The page opens before the text is checked. Text that saveData rejects still
                // opens the page but is not added to the history.
                startIntent();

                saveData(edit.getText().toString());
            }
        });

        edit = (EditText)findViewById(R.id.editText);
        checkBox = (CheckBox)findViewById(R.id.checkBox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checked means local (2) and unchecked means remote (1). The preference and the
                // field are always updated together. The listener fires only on a change, so
                // the starting loadType 2 (box checked) is written below.
                if(isChecked){
                    checkBox.setText("加载本地");
                    PrefUtils.setInt(WeexDebugFatherActivity.this, "loadUrlTypeKey",2);
                    loadType = 2;
                }else{
                    checkBox.setText("加载远程");
                    PrefUtils.setInt(WeexDebugFatherActivity.this,"loadUrlTypeKey",1);
                    loadType = 1;
                }
            }
        });
        PrefUtils.setInt(this, "loadUrlTypeKey", loadType);

        historyListView = (ListView)findViewById(R.id.historyListView);
        historyListView.setOnItemClickListener(this);
        historyAdapter = new HistoryAdapter();
        historyListView.setAdapter(historyAdapter);

        //初始化完毕后
        PrefUtils.setBoolean(this,"FirstInstallAppKey",false);
        // Runs in the background, so the list stays empty until the posted update arrives.
        queryAllData();
    }

    public abstract void startIntent();

    private void scanBarcode(){
        // Opens the scanner activity. Its result comes back through onActivityResult.
        new IntentIntegrator(WeexDebugFatherActivity.this).initiateScan(); // `this` is the current Activity
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns null for request codes that do not belong to the scanner, so other activity
        // results pass through untouched.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode,data);
        if (result != null) {
            if (result.getContents() == null) {
                Toast.makeText(this, "结果为空", Toast.LENGTH_SHORT).show();
            } else {
                // Only the _wx_devtool parameter is used. For contents whose query is
                // _wx_devtool=X, X becomes the debug proxy address. Codes without that parameter
                // are ignored without any message.
                Uri uri = Uri.parse(result.getContents());
                Set<String> parameterNames = uri.getQueryParameterNames();
                if(parameterNames.contains("_wx_devtool")){
                    initDebugEnvironment(true, true, uri.getQueryParameter("_wx_devtool"));
                }
            }
        }
    }

    /**
     * The flags are static fields of WXEnvironment, so they last for the whole process. reload
     * restarts the engine so the new values take effect.
     */
    private void initDebugEnvironment(boolean enable, boolean isRemoteDebug, String host) {
        WXEnvironment.sDebugServerConnectable = enable;
        WXEnvironment.sRemoteDebugMode = isRemoteDebug;
        WXEnvironment.sRemoteDebugProxyUrl = host;
        WXSDKEngine.reload();
    }

    private void saveData(final String urlText) {
        // Only text that starts with http and ends with .js is saved. For example, "index.js"
        // alone fails the prefix test, and an http address without a .js ending fails the suffix
        // test.
        if (urlText == null || urlText.isEmpty()){
            return;
        }
        if (!(urlText.startsWith("http") || urlText.startsWith("https"))){
            return;
        }
        if (!urlText.endsWith(".js")){
            return;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A version of 0 or less means the table is missing. The table is created here,
                // and if creation also yields 0 or less, nothing is saved.
                int tableVision = LDBHelper.getTableVision(WeexDebugFatherActivity.this,HistoryUrlTable.class);
                if (tableVision <= 0)
                    tableVision = LDBHelper.createTable(WeexDebugFatherActivity.this,HistoryUrlTable.class);
                if (tableVision <= 0)
                    return;
                QueryBuilder queryBuilder = LDBHelper.getQueryBuilder(WeexDebugFatherActivity.this,HistoryUrlTable.class);
                if (queryBuilder != null){
                    try {
                        // Only the first row with the same address is deleted before the insert.
                        // Saving an address twice therefore replaces its row instead of adding a
                        // second one.
                        queryBuilder.where().eq("urlString",urlText);
                        HistoryUrlTable queryForFirst = LDBHelper.queryForFirst(WeexDebugFatherActivity.this,HistoryUrlTable.class,queryBuilder.prepare());
                        if (queryForFirst != null)
                            LDBHelper.delete(WeexDebugFatherActivity.this,HistoryUrlTable.class,queryForFirst);

                        HistoryUrlTable historyUrlTable = new HistoryUrlTable();
                        // Each save gets a fresh random id, so a re-saved address becomes a new
                        // row.
                        historyUrlTable.setId(UUID.randomUUID().toString());
                        historyUrlTable.setUrlString(urlText);

                        LDBHelper.create(WeexDebugFatherActivity.this,HistoryUrlTable.class,historyUrlTable);
                        if (handler != null) {
                            // The refresh is posted to the main thread, and queryAllData then
                            // starts another worker to reread the table.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    queryAllData();
                                }
                            });
                        }
                    } catch (SQLException e) {
                        // On a database error the new row may be missing and the list is not
                        // refreshed.
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    private void queryAllData(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int tableVision = LDBHelper.getTableVision(WeexDebugFatherActivity.this,HistoryUrlTable.class);
                // With no table there is nothing to show, and historyDataList keeps its earlier
                // value.
                if (tableVision <= 0)
                    return;
                // The rows are read and reversed on the worker thread. The list is replaced and the
                // adapter told on the main thread through the handler, so the list view never sees
                // a count it was not told of.
                final List<HistoryUrlTable> list = LDBHelper.queryForAll(WeexDebugFatherActivity.this,HistoryUrlTable.class);
                if (list != null){
                    // Rows are shown in the reverse of the order queryForAll returns them.
                    Collections.reverse(list);
                }
                if (handler != null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            historyDataList = list;
                            if (historyAdapter != null){
                                historyAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });
        thread.start();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (historyDataList == null)
            return;
        if (historyDataList.size() < i)
            return;
        if (historyDataList.get(i) == null)
            return;
        if (edit != null)
            edit.setText(historyDataList.get(i).getUrlString());

         // After the page opens, the row's address is saved again. That deletes the row and
         // inserts it with a new id.
         startIntent();

         saveData(historyDataList.get(i).getUrlString());
    }

    /**
     * Reads the outer historyDataList directly and returns 0 rows while it is null.
     */
    class HistoryAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            if (historyDataList != null){
                return historyDataList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            if (historyDataList != null && historyDataList.size() > i)
                return historyDataList.get(i);
            return null;
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            HoldView holdView;
            // A new row is a plain TextView with 14 text size, white text and 10 dp of padding
            // converted to pixels. A recycled row reuses the HoldView stored in its tag.
            if (view == null){
                holdView = new HoldView();
                TextView textView = new TextView(WeexDebugFatherActivity.this);
                view = textView;
                textView.setTextSize(14);
                textView.setTextColor(Color.WHITE);
                int pad = Util.dip2px(WeexDebugFatherActivity.this,10);
                textView.setPadding(pad, pad, pad, pad);
                holdView.textView = textView;
                view.setTag(holdView);
            }else{
                holdView = (HoldView) view.getTag();
            }

            // If the index is out of range or the entry is null, a recycled view keeps its
            // previous text.
            if (historyDataList != null && historyDataList.size() > i){
                HistoryUrlTable historyUrlTable = historyDataList.get(i);
                if (historyUrlTable != null)
                    holdView.textView.setText(historyUrlTable.getUrlString());
            }
            return view;
        }
    }

    class HoldView{
        TextView textView;
    }
}
