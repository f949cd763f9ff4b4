/*
 * Loads the user's Shares list with request code 200004 and shows it in a pull-to-refresh
 * XListView. The reply is parsed as a ShareBean, and its shared list is used. On each onResume and
 * each pull-to-refresh, getShareList sends a NetWorkTask carrying the login and password from
 * Constant. onNetWorkResponse parses the answer, replaces the list field and calls
 * notifyDataSetChanged so that MyAdapter redraws. MyAdapter binds each entry into a share_item
 * row, reusing views through a Holder stored in the row's tag.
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
import com.evtenia.wutong.activity.personalcenter.bean.ShareBean;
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
 * 上传中心页
 */
public class MyShareActivity extends BaseBActivity implements View.OnClickListener, INetWorkCallBack, AdapterView.OnItemClickListener, XListView.IXListViewListener {
    /**
     * 人民币充值
     **/
    private View charge;
    private XListView xListView;
    private MyAdapter adapter;
    /**
     * This is the only data source for MyAdapter. It is cleared and refilled only by a successful
     * reply that has at least one entry.
     */
    private ArrayList<Shares> list = new ArrayList<Shares>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_share_activity);
        xListView = (XListView) findViewById(R.id.listView);
        // With pull-to-load disabled, only the refresh gesture triggers a request, through
        // onRefresh.
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(true);
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(this);
        // The adapter is attached once here. Later data changes reach it only through
        // notifyDataSetChanged.
        adapter = new MyAdapter();
        xListView.setAdapter(adapter);
    }


    @Override
    protected void onPause() {
        super.onPause();


    }

    @Override
    protected void onResume() {
        titleManager.init(this);
        super.onResume();

        // Requesting on resume means the list is reloaded whenever the user returns to this
        // screen.
        getShareList();
    }

    private void getShareList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("login", Constant.getUsername());
        map.put("passwd", Constant.getLoginPasswd());
        // The code 200004 ties this request to the matching case in onNetWorkResponse.
        new NetWorkTask(this, this).execute(Integer.valueOf(200004), map, Integer.valueOf(1));
    }

    @Override
    public int getId() {
        return 10017;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onNetWorkResponse(int requestCode, Object response) {
        if (response != null) {
            // Only a non-null reply is logged with its content. Request codes other than 200004
            // pass through without any change.
            System.out.println("response is " + response.toString());
            switch (requestCode) {
                case 200004:
                    try {
                        // If the reply is not a String, this cast throws, and the generic catch
                        // handles it.
                        String share = (String) response;
                        ShareBean shareBean = ModelParser.getObjectfromJson(share, ShareBean.class);
                        // A non-zero code shows the bean's error_msg as a toast and keeps the rows
                        // already on screen.
                        if (shareBean.getCode() == 0) {
                            ArrayList<Shares> tempShare = shareBean.getShared_list();
                            // An empty shared list is skipped, so earlier rows remain. Otherwise,
                            // 2 old rows and 6 new ones leave exactly 6.
                            if (tempShare.size() > 0) {
                                list.clear();
                                list.addAll(tempShare);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            showToast(shareBean.getError_msg());
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        // Any other exception, such as a NullPointerException from a missing bean
                        // or list, is printed, and the screen is left as it was.
                        e.printStackTrace();
                    }
                    break;
            }
        } else {
            System.out.println("response is null");
        }
        // Placed after every branch, so the refresh header is stopped whether the reply succeeded,
        // failed, threw or was null.
        xListView.stopRefresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh() {
        // Repeats the request sent from onResume.
        getShareList();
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
            // The position serves as the id, so it changes when the list is reloaded in a
            // different order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // Inflation and child lookups happen only for a fresh row. Recycled rows take their
            // Holder from the tag instead.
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
            // A null entry leaves a recycled row showing its previous contents, because nothing is
            // bound.
            if (share != null) {
                // The cover is loaded from its URL into the row's ImageView by ImageLoader, using
                // the options from ImageLoaderUtil.
                ImageLoader.getInstance().displayImage(share.getCover_url(), holder.img, ImageLoaderUtil.getDisplayImageOptions());
                holder.title.setText(share.getTitle());
                // Each label is joined with the raw field value, so whatever the server sends for
                // the date appears after its label.
                holder.share_time.setText("分享时间：" + share.getDate());
                holder.down_num.setText("下载次数：" + share.getDownloads());
                holder.point_price.setText("积分价格：" + share.getCredit());
                holder.read_num.setText("阅读人数：" + share.getOnsale());
                // The score becomes the RatingBar's progress, so how it displays depends on the
                // bar's max value, not on the star count.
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
