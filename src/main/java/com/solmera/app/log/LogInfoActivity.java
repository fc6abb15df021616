/*
 * Shows the details of one log entry: onCreate reads the id extra, a background thread looks up
 * the row through LDBHelper, and the handler hands the result back to the main thread, where
 * showLogBean fills five text views. If the id is missing, the table check returns zero or below,
 * the builder is null, no row matches or the query throws, the screen keeps its layout defaults.
 */
package com.solmera.app.log;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.j256.ormlite.stmt.QueryBuilder;
import com.quarador.android.database.LDBHelper;
import com.quarador.longriseweexlibrary.R;

import java.sql.SQLException;

/**
 * 日志详情：按extra "id"读出一条LogBean并显示各字段。
 */
public class LogInfoActivity extends Activity {
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_info_layout);
        // Created on the main thread during onCreate, so runnables posted to it run on the main
        // thread, where views may be touched.
        handler = new Handler();
        final String id = getIntent().getStringExtra("id");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (id == null || LDBHelper.getTableVision(LogInfoActivity.this, LogBean.class) <= 0) {
                    return;
                }
                QueryBuilder<LogBean, ?> builder = LDBHelper.getQueryBuilder(LogInfoActivity.this, LogBean.class);
                if (builder == null) {
                    return;
                }
                try {
                    // Matches on the primary-key column, so at most one row can match;
                    // queryForFirst returns null when none does.
                    builder.where().eq("id", id);
                    final LogBean logBean = LDBHelper.queryForFirst(LogInfoActivity.this, LogBean.class, builder.prepare());
                    if (logBean != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showLogBean(logBean);
                            }
                        });
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Must run on the main thread; any type other than exactly "1", including null, gets the
     * page-log label.
     */
    private void showLogBean(LogBean logBean) {
        ((TextView) findViewById(R.id.logTitleText)).setText(logBean.getTitle());
        ((TextView) findViewById(R.id.logTypeText)).setText("1".equals(logBean.getType()) ? "网络日志" : "页面日志");
        ((TextView) findViewById(R.id.logDateText)).setText(logBean.getDateString());
        ((TextView) findViewById(R.id.logMessageText)).setText(logBean.getMessage());
        ((TextView) findViewById(R.id.logOtherText)).setText(logBean.getOtherString());
    }
}
