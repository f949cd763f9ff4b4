/*
 * Shows the user's credit total and a pull-to-refresh list of Points entries, both parsed from a
 * PointBean fetched with request code 200003. getPointList sends the stored login and password on
 * each onResume and each pull-to-refresh, and onNetWorkResponse handles the reply. On success with
 * at least one entry, it replaces the points list, notifies MyAdapter and writes the bean's credit
 * into the point TextView. Every row is coloured by the sign of its credit.
 */
package com.evtenia.wutong.activity.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.common.base.BaseBActivity;
import com.common.util.ModelParser;
import com.google.gson.JsonSyntaxException;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.personalcenter.bean.PointBean;
import com.evtenia.wutong.activity.personalcenter.bean.Points;
import com.evtenia.wutong.net.INetWorkCallBack;
import com.evtenia.wutong.net.NetWorkTask;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.views.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 积分中心页
 */
public class MyPointActivity extends BaseBActivity implements View.OnClickListener, INetWorkCallBack, XListView.IXListViewListener {
    /**
     * 积分
     **/
    private TextView point;
    /**
     * 人民币充值
     **/
    private View charge;
    private XListView listView;
    /**
     * Backs MyAdapter. It is only replaced as a whole, by a non-empty credit_brief list from a
     * successful reply.
     */
    private ArrayList<Points> points = new ArrayList<Points>();
    private MyAdapter adapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_point_activity);
        charge = findViewById(R.id.charge);
        charge.setOnClickListener(this);
        point = (TextView) findViewById(R.id.point);
        listView = (XListView) findViewById(R.id.listView);
        // Pull-to-load is off and pull-to-refresh is on, so onRefresh is the only path back to
        // getPointList besides onResume.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();



    }

    @Override
    protected void onResume() {
        titleManager.init(this);
        super.onResume();

        // Fetching on resume keeps both the total and the history current each time the screen
        // reappears.
        getPointList();
    }

    private void getPointList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("login", Constant.getUsername());
        map.put("passwd", Constant.getLoginPasswd());
        // Request code 200003 is the value matched by the case in onNetWorkResponse.
        new NetWorkTask(this, this).execute(Integer.valueOf(200003), map, Integer.valueOf(1));
    }

    @Override
    public int getId() {
        return 10016;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onNetWorkResponse(int requestCode, Object response) {
        // Unlike a successful parse, a null reply only logs a message and still ends the refresh
        // below.
        if (response != null) {
            switch (requestCode) {

                case 200003:
                    try {
                        // A non-String reply throws ClassCastException here, and it is absorbed by
                        // the generic catch.
                        String info = (String) response;
                        PointBean pointBean = ModelParser.getObjectfromJson(info, PointBean.class);
                        // Code 0 is the success case. Otherwise the bean's error_msg is shown as a
                        // toast, and neither the total nor the list changes.
                        if (pointBean.getCode() == 0) {
                            ArrayList<Points> tempPoint = pointBean.getCredit_brief();
                            // The entries and the total are updated together, and only when the
                            // list has entries. With an empty list the previous total stays on
                            // screen too.
                            if (tempPoint.size() > 0) {
                                points.clear();
                                points.addAll(tempPoint);
                                adapter.notifyDataSetChanged();
                                // String.valueOf turns the credit into text, so a total of 120 is
                                // shown as 120.
                                point.setText(String.valueOf(pointBean.getCredit()));
                            }
                        } else {
                            showToast(pointBean.getError_msg());
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        // Other failures, such as a null bean or list, are printed, and the screen
                        // keeps what it already showed.
                        e.printStackTrace();
                    }
                    break;
            }
        } else {
            System.out.println("response is null");
        }
        // This runs after every outcome, so the refresh header never stays open once a reply
        // arrives.
        listView.stopRefresh();
    }

    @Override
    public void onRefresh() {
        getPointList();
    }

    @Override
    public void onLoadMore() {

    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return points.size();
        }

        @Override
        public Object getItem(int position) {
            return points.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // A new point_item row is inflated only when no recycled view is offered. Its Holder
            // is stored in the tag for later binds.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.point_item, parent, false);
                holder = new Holder();
                holder.date = (TextView) convertView
                        .findViewById(R.id.date);
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.grade = (TextView) convertView.findViewById(R.id.grade);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            Points point = points.get(position);
            // The credit is parsed into an int only to decide the colour. The text shown below
            // uses the raw value.
            int grade = Integer.valueOf(point.getCredit()).intValue();
            // A negative credit, such as -20, colours both the text and the grade views blue. Zero
            // and positive values, such as 0 or 15, make them green.
            if (grade < 0) {
                holder.text.setTextColor(getResources().getColor(R.color.grade_blue));
                holder.grade.setTextColor(getResources().getColor(R.color.grade_blue));
            } else {
                holder.text.setTextColor(getResources().getColor(R.color.grade_green));
                holder.grade.setTextColor(getResources().getColor(R.color.grade_green));
            }
            // Every view is set on each bind, so a recycled row never keeps the date, comment or
            // colour of its previous entry.
            holder.date.setText(point.getDate());
            holder.text.setText(point.getComment());
            holder.grade.setText(point.getCredit());
            return convertView;
        }

        class Holder {
            TextView date;
            TextView text;
            TextView grade;
        }

    }
}
