/*
 * Lets the user pick device images up to a limit, or take a new photo, and returns the choice to
 * the caller as a map from image id to file path. init queries the media store, builds one map per
 * image with a camera placeholder at index 0, and wires up the grid. A tap on an image toggles it
 * in imgs_checked, while a tap on the placeholder starts the camera. A successful capture is added
 * under a fixed key and the activity returns at once. The submit button returns the selection in
 * the "data" extra, and the back button leaves without setting a result.
 */
package com.evtenia.wutong.zjj.homework.publish.photo;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.common.base.BaseActivity;
import com.common.util.CommonUtil;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.remind.RemindContent;
import com.evtenia.wutong.util.AppUtils;
import com.evtenia.wutong.zjj.homework.publish.photo.adapter.ImageListAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectImageActivity extends BaseActivity implements View.OnClickListener {
    private String[] imagePaths;
    private List<HashMap<String, String>> imgs = new ArrayList<HashMap<String, String>>();
    /**
     * Entries are keyed by media id, so an image can be selected only once; this same HashMap is
     * sent back in the result intent.
     */
    private HashMap<String, String> imgs_checked = new HashMap<String, String>();// 存放选中图片
    private GridView mGridView;
    private ImageListAdapter mGridViewAdapter;
    private View view_back;
    private TextView view_count;
    private Button view_submit;
    private int MAXCOUNT = 3;// 最多允许选中图片
    private ContentResolver cr;
    protected static final int TAKE_PHOTO = 101;
    /**
     * The camera always writes to the same file, dic + pic_name + ".jpg", which is replaced on
     * each capture.
     */
    protected String dic = AppUtils.getMyDefaultCacheDir("") + "/TestImage/";
    protected String pic_name = "img_remind";

    /**
     * Placeholder row for the camera cell. The click handler tests its non-null IMAGE entry, and
     * the row has no imgpath.
     */
    private HashMap<String, String> ph = new HashMap<String, String>();

    private SelectImageActivity context;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.act_imagelist);
        // This leaves the remaining slots: for example, 3 minus 1 image already attached leaves 2.
        // With 3 or more attached the count is zero or less, so every attempt to select shows the
        // limit alert.
        MAXCOUNT = MAXCOUNT - RemindContent.getRemind().getImgid().size();
        ph.clear();
        ph.put("IMAGE", "sdfs");
        ph.put("imgid", "999999");
        init();
    }

    /**
     * 从照相机的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture counts; if the camera is cancelled, the activity stays open
        // with the current selection.
        if (requestCode != TAKE_PHOTO || resultCode != RESULT_OK) {
            return;
        }
        // The photo joins the checked images under a fixed key, so a later capture replaces this
        // entry. It is added without the MAXCOUNT check that taps use.
        imgs_checked.put("1234567890", dic + pic_name + ".jpg");
        Intent intent = new Intent();
        intent.putExtra("data", imgs_checked);
        setResult(RESULT_OK, intent);
        back(context);
    }

    private void init() {
        try {
            String[] projection = {MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.SIZE};

            cr = this.getContentResolver();

            Cursor cursor = cr.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, null);

            // The loop walks the cursor from the last row back to the first, so the grid lists
            // rows in reverse query order. A null or empty cursor leaves imgs empty and imagePaths
            // null.
            if (cursor != null && cursor.moveToLast()) {
                do {
                    String imgPath = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    int imgid = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.Images.Media._ID));
                    int size = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.Images.Media.SIZE));

                    // Rows with no path or a zero size are dropped, and so are paths that contain
                    // either of the excluded name fragments.
                    if (imgPath != null && size > 0 && (!imgPath.contains(".jpg") || !imgPath.contains(".png"))
                            && !imgPath.contains("xiangce_") && !imgPath.contains("1e_200w_200h")) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("imgid", imgid + "");
                        map.put("imgpath", imgPath + "");
                        imgs.add(map);
                    }

                } while (cursor.moveToPrevious());

                // This array is built before the placeholder is inserted, so imagePaths[i] matches
                // imgs.get(i + 1) in the grid.
                imagePaths = new String[imgs.size()];
                for (int i = 0; i < imgs.size(); i++) {
                    imagePaths[i] = imgs.get(i).get("imgpath");
                }
            }

            if (cursor != null) {
                cursor.close();
            }

            // The camera placeholder always takes position 0, which shifts every image up by one
            // index in imgs.
            imgs.add(0, ph);

            // top

            view_back = findViewById(R.id.public_top_left);
            view_back.setOnClickListener(this);

            // middle
            mGridView = (GridView) findViewById(R.id.imgselect_gridview);

            mGridViewAdapter = new ImageListAdapter(context, 0, imagePaths,
                    imgs, mGridView);

            mGridView.setAdapter(mGridViewAdapter);

            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    HashMap<String, String> map = imgs.get(position);
                    String path = map.get("imgpath");
                    String imgid = map.get("imgid");

                    // Only the placeholder has an IMAGE entry, so this branch starts the camera.
                    if (map.get("IMAGE") != null) {
                        // 拍照
                        Intent camera = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);

                        // 存照片的文件夹
                        File dir = new File(dic);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        // 对应的照片文件
                        File picFile = new File(dic + pic_name + ".jpg");
                        // Any earlier capture is deleted and an empty file is created, so the
                        // camera writes a fresh file at the fixed path; if the create fails, the
                        // error is only logged.
                        if (picFile.exists()) {
                            picFile.delete();
                        }
                        try {
                            picFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // 建立Uri
                        Uri uri = Uri.fromFile(picFile);
                        camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                        startActivityForResult(camera, TAKE_PHOTO);

                    } else {
                        // Files deleted after the query are caught here and reported instead of
                        // being toggled.
                        File file = new File(path);
                        if (file.exists()) {
                            String check = map.get("check");

                            // Selection state is kept in the row map's check entry as the string
                            // true or false, and imgs_checked mirrors it. Both are updated
                            // together, and the counter then shows, for example, 2/3.
                            if ("true".equals(check)) {// 选中时，取消
                                map.put("check", "false");
                                imgs_checked.remove(imgid);
                                view_count.setText(imgs_checked.size() + "/"
                                        + MAXCOUNT);
                            } else {
                                // The limit is checked only when adding, so deselecting always
                                // succeeds.
                                if (imgs_checked.size() >= MAXCOUNT) {
                                    CommonUtil.alert("最多可以选中" + MAXCOUNT
                                            + "张图片哦~");
                                } else {
                                    map.put("check", "true");
                                    imgs_checked.put(imgid, path);
                                    view_count.setText(imgs_checked.size()
                                            + "/" + MAXCOUNT);
                                }
                            }

                            mGridViewAdapter.notifyDataSetChanged();
                        } else {
                            CommonUtil.alert("查无文件,或已删除!");
                        }

                    }
                }
            });

            // bottom

            view_count = (TextView) findViewById(R.id.imgselect_count);
            // The counter starts at 0/MAXCOUNT. view_count is assigned after the click listener,
            // which works because taps only arrive after init returns.
            view_count.setText(imgs_checked.size() + "/" + MAXCOUNT);
            view_submit = (Button) findViewById(R.id.public_top_right);
            view_submit.setOnClickListener(this);
        } catch (Exception e) {
            // Any exception during setup is only logged, and the remaining steps of init are
            // skipped.
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        int viewid = v.getId();
        switch (viewid) {
            case R.id.public_top_left:
                // Back closes the activity without calling setResult, so the caller gets no data.
                back(context);
                break;
            case R.id.public_top_right:
                // Submit needs at least one selected image; the result carries imgs_checked as a
                // serializable HashMap under the "data" key.
                if (imgs_checked.isEmpty()) {
                    CommonUtil.alert("请至少选中一张图片哦~");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("data", imgs_checked);
                    setResult(RESULT_OK, intent);
                    back(context);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the resolver reference before the activity is destroyed.
        cr = null;
        super.onDestroy();
    }
}
