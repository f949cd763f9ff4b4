/*
 * Loads a list of Shares records from the server under request code 200006, parses the reply as a
 * BuyBean and shows its purchased list in a pull-to-refresh XListView. getPointList starts the
 * request on every onResume and every pull-to-refresh, and passes the login and password held in
 * Constant. onNetWorkResponse handles the reply: it refills the list field and calls
 * notifyDataSetChanged so that MyAdapter, which reads that same list for every row, redraws. It
 * then closes the refresh header.
 */
package com.evtenia.wutong.activity.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.base.BaseBActivity;
import com.common.util.ModelParser;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.personalcenter.bean.BuyBean;
import com.evtenia.wutong.activity.personalcenter.bean.Shares;
import com.evtenia.wutong.net.INetWorkCallBack;
import com.evtenia.wutong.net.NetWorkTask;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.util.ImageLoaderUtil;
import com.evtenia.wutong.views.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载历史记录页
 */
public class MyBookActivity extends BaseBActivity implements View.OnClickListener, INetWorkCallBack, XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private XListView xListView;
    private MyAdapter adapter;
    /**
     * Backs MyAdapter directly. Each successful, non-empty reply replaces it as a whole; rows are
     * never appended.
     */
    private ArrayList<Shares> list = new ArrayList<Shares>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_share_activity);
        xListView = (XListView) findViewById(R.id.listView);
        // Pull-to-load is switched off and pull-to-refresh is on, so onRefresh is the only gesture
        // that sends a request.
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(true);
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(this);
        adapter = new MyAdapter();
        xListView.setAdapter(adapter);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }




    @Override
    protected void onPause() {
        super.onPause();



    }

    @Override
    protected void onResume() {
        titleManager.init(this);
        super.onResume();

        // Fetching here, after super.onResume, rather than in onCreate reloads the rows each time
        // the screen returns to the foreground.
        getPointList();
    }

    private void getPointList() {
        Map<String, String> map = new HashMap<String, String>();
        // Both credentials are read from Constant on each call, so a changed login is used by the
        // next request.
        map.put("login", Constant.getUsername());
        map.put("passwd", Constant.getLoginPasswd());
        // The first argument is the request code that onNetWorkResponse switches on; the map
        // supplies the form fields.
        new NetWorkTask(this, this).execute(Integer.valueOf(200006), map, Integer.valueOf(1));
    }

    @Override
    public int getId() {
        return 10019;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Any other request code, or a null reply, skips straight to stopRefresh.
     */
    @Override
    public void onNetWorkResponse(int requestCode, Object response) {
        if (response != null) {
            System.out.println("response is " + response.toString());
            switch (requestCode) {
                case 200006:
                    try {
                        // If the reply is not a String, this cast throws ClassCastException, which
                        // the generic catch below absorbs.
                        String buy = (String) response;
                        BuyBean buyBean = ModelParser.getObjectfromJson(buy, BuyBean.class);
                        // Code 0 means success. Any other code shows the bean's error_msg as a
                        // toast and leaves the current rows in place.
                        if (buyBean.getCode() == 0) {
                            ArrayList<Shares> tempPurchase = buyBean.getPurchased_list();
                            // An empty purchased list changes nothing, so earlier rows stay on
                            // screen. A non-empty one replaces them all: 3 old rows and 5 new ones
                            // give 5 rows.
                            if (tempPurchase.size() > 0) {
                                list.clear();
                                list.addAll(tempPurchase);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            showToast(buyBean.getError_msg());
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        // Other failures, such as a NullPointerException from a missing bean or
                        // list, are printed, and the rows stay as they were.
                        e.printStackTrace();
                    }
                    break;
            }
        } else {
            System.out.println("response is null");
        }
        // This runs on every path, including null replies and caught exceptions, so the refresh
        // header is always closed once a reply arrives.
        xListView.stopRefresh();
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
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the row position, so ids do not stay the same across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // A recycled row already carries its Holder in the tag, so the findViewById lookups
            // run only when a row is first inflated.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.share_item, parent, false);
                holder = new Holder();
                holder.img = (ImageView) convertView
                        .findViewById(R.id.img);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.share_time = (TextView) convertView.findViewById(R.id.share_time);
                holder.down_num = (TextView) convertView.findViewById(R.id.down_num);
                holder.point_price = (TextView) convertView.findViewById(R.id.point_price);
                holder.read_num = (TextView) convertView.findViewById(R.id.read_num);
                holder.grade = (RatingBar) convertView.findViewById(R.id.grade);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            Shares share = list.get(position);
            // A null entry skips binding, so a recycled view keeps whatever it showed before.
            if (share != null) {
                ImageLoader.getInstance().displayImage(share.getCover_url(), holder.img, ImageLoaderUtil.getDisplayImageOptions());
                holder.title.setText(share.getTitle());
                // Each text field is a fixed label followed by the raw value. For example, a
                // downloads value of 12 shows the download label followed by 12.
                holder.share_time.setText("分享时间：" + share.getDate());
                holder.down_num.setText("下载次数：" + share.getDownloads());
                holder.point_price.setText("积分价格：" + share.getCredit());
                holder.read_num.setText("阅读人数：" + share.getOnsale());
                // The score is written straight into the RatingBar's progress, not into its star
                // rating.
                holder.grade.setProgress(Integer.valueOf(share.getScore()).intValue());
            }

            return convertView;
        }

        class Holder {
            ImageView img;
            TextView title;
            TextView share_time;
            TextView down_num;
            TextView point_price;
            TextView read_num;
            RatingBar grade;
        }

    }
}
