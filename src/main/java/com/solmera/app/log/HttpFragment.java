/*
 * Lists the stored log entries of one type, newest first, and opens a detail screen for a tapped
 * entry. onCreate restores the type and starts loadData, which queries the database on a worker
 * thread and posts the result to the main thread through the handler that onCreateView creates.
 * onCreateView gives the adapter whatever list exists at that moment, so a load that finishes
 * before or after the view is built still reaches the screen.
 */
package com.solmera.app.log;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quarador.android.database.LDBHelper;
import com.quarador.longriseweexlibrary.R;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class HttpFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ListView listview;
    private HttpAdapter httpAdapter;
    private Handler handler;
    /**
     * Written by the worker thread in loadData and read on the main thread by the adapter and by
     * onItemClick; it stays null until a query succeeds.
     */
    private List<LogBean> logBeans;
    private String type = "1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment that Android recreates (rotation, process death) gets its type back here.
        if (savedInstanceState != null) {
            type = savedInstanceState.getString("type", type);
        }
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built on the main thread, so its posts run there. A load that ends before this line
        // finds it null and skips the post, and relies on the setLogBeans call below instead.
        handler = new Handler();
        View view = inflater.inflate(R.layout.log_http_layout, null);
        listview = (ListView) view.findViewById(R.id.listview);
        listview.setOnItemClickListener(this);
        httpAdapter = new HttpAdapter(getContext());
        httpAdapter.setLogBeans(logBeans);
        listview.setAdapter(httpAdapter);
        return view;
    }

    /**
     * Call this before the fragment is created. The type is read only once, by the load started in
     * onCreate. It defaults to "1" and is kept in the saved state.
     */
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("type", type);
    }

    private void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int vision = LDBHelper.getTableVision(getContext(), LogBean.class);
                // A table version of zero or less ends the load before any query, leaving logBeans
                // as it was.
                if (vision <= 0) return;
                QueryBuilder builder = LDBHelper.getQueryBuilder(getContext(), LogBean.class);
                if (builder != null) {
                    try {
                        builder.where().eq("type", type);
                        // ORMLite's second argument means ascending, so false sorts by dateString
                        // descending.
                        builder.orderBy("dateString", false);
                        logBeans = LDBHelper.query(getContext(), LogBean.class, builder.prepare());
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (httpAdapter != null) {
                                        httpAdapter.setLogBeans(logBeans);
                                        httpAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    } catch (SQLException e) {
                        // A failed query is only printed; the list and the adapter keep their
                        // previous contents.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The size check drops clicks whose position lies beyond the current list.
        if (logBeans != null && logBeans.size() > position) {
            LogBean logBean = logBeans.get(position);
            if (logBean != null) {
                Intent intent = new Intent(getContext(), LogInfoActivity.class);
                intent.putExtra("id", logBean.getId());
                startActivity(intent);
            }
        }
    }
}
