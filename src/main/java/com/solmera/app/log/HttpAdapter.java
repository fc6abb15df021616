/*
 * Supplies rows for a list of LogBean entries: setLogBeans stores the list, getCount and getView
 * read it, and each row uses the platform two-line item layout with the title on top and the date
 * string below. The list is held by reference, so a list view shows a new or changed list only
 * after notifyDataSetChanged.
 */
package com.solmera.app.log;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 日志列表适配器，每行显示标题和时间。
 */
public class HttpAdapter extends BaseAdapter {
    private Context context;
    private List<LogBean> logBeans;

    public HttpAdapter(Context context) {
        this.context = context;
    }

    public void setLogBeans(List<LogBean> logBeans) {
        this.logBeans = logBeans;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be attached before setLogBeans is
        // called.
        return logBeans == null ? 0 : logBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return logBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, android.R.layout.simple_list_item_2, null);
        }
        LogBean logBean = logBeans.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(logBean.getTitle());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(logBean.getDateString());
        return convertView;
    }
}
