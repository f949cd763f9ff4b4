/*
 * Backs a grid of homework attachments and picks each cell's layout from the runtime class of the
 * item in the list. getItemViewType maps ButtonItem, ImageItem and VoiceItem to the three type
 * constants. getView inflates a new cell for that type and binds it: images are decoded from their
 * file path, and the add-button and voice cells call methods on whichever known host activity the
 * context is. Any cell whose layout has a delete button removes its own item when that button is
 * tapped. The constructor keeps the caller's list itself, so removals here change that list, and
 * the caller must call notifyDataSetChanged after its own edits.
 */
package com.evtenia.wutong.zjj.homework.publish.grid.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtenia.wutong.R;
import com.evtenia.wutong.util.DateUtils;
import com.evtenia.wutong.util.ImageLoaderUtil;
import com.evtenia.wutong.zjj.homework.marking.list.HomeworkMarkingListActivity;
import com.evtenia.wutong.zjj.homework.publish.PublishHomeworkActivity;
import com.evtenia.wutong.zjj.homework.publish.grid.entities.PictureGridItem;
import com.evtenia.wutong.zjj.homework.publish.grid.entities.impls.ButtonItem;
import com.evtenia.wutong.zjj.homework.publish.grid.entities.impls.ImageItem;
import com.evtenia.wutong.zjj.homework.publish.grid.entities.impls.VoiceItem;
import com.evtenia.wutong.zjj.student.homework.list.detail.EditBoxOfSubmitActivity;

import java.io.FileNotFoundException;
import java.util.List;

public class PictureGridAdapter extends BaseAdapter {

    private Context context;

    private List<PictureGridItem> items;
    /**
     * These are the values getItemViewType returns; any other PictureGridItem subclass gets -1
     * instead.
     */
    public static final int ITEM_TYPE_IMAGE = 1;
    public static final int ITEM_TYPE_BUTTON = 2;
    public static final int ITEM_TYPE_VOICE = 3;

    public PictureGridAdapter(Context context, List<PictureGridItem> items) {
        this.context = context;
        this.items = items;
    }

    public int mCount;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getItemViewType(int position) {
        // The value stays -1 for a plain PictureGridItem or any other subclass, and getView
        // handles that case in its default branch.
        int itemType = -1;

        PictureGridItem item = items.get(position);

        if (item instanceof ButtonItem) {
            itemType = ITEM_TYPE_BUTTON;
        } else if (item instanceof ImageItem) {
            itemType = ITEM_TYPE_IMAGE;
        } else if (item instanceof VoiceItem) {
            itemType = ITEM_TYPE_VOICE;
        }

        return itemType;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call and replaces convertView, so a recycled view never
        // carries state over from another position.
        switch (getItemViewType(position)) {
            case ITEM_TYPE_IMAGE:
                convertView = LayoutInflater.from(context).inflate(R.layout.zjj_homework_publish_grid_item_image,
                        null);
                ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
                // Decoding runs for every image cell that is bound, whatever the scroll offset.
                {
                    PictureGridItem item = items.get(position);
                    System.out.println("url position " + position + " is " + item.filePath);

                    // This first pass reads only the dimensions, because inJustDecodeBounds is
                    // set; no pixels are decoded and the returned bitmap is not used.
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    opts.inSampleSize = 8;
                    ContentResolver cr = context.getContentResolver();
                    try {
                        Uri uri = Uri.parse("file://" + item.filePath);
                        Bitmap bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri), null, opts);
                        // If both sides are under 512, for example 400x300, ImageLoader loads the
                        // image with the shared display options. If either side is 512 or more,
                        // for example 4000x3000, the image is decoded here at one sixteenth per
                        // side, about 250x187, and set directly.
                        if (opts.outHeight < 512 && opts.outWidth < 512) {
                            ImageLoader.getInstance().displayImage("file://" + item.filePath, ivImage, ImageLoaderUtil.getDisplayImageOptions());
                        } else {
                            // The second pass opens a new stream because the bounds read has
                            // already consumed the first one.
                            opts.inJustDecodeBounds = false;
                            opts.inSampleSize = 16;
                            bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri), null, opts);
                            ivImage.setImageBitmap(bitmap);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }


                break;
            case ITEM_TYPE_BUTTON:
                convertView = LayoutInflater.from(context).inflate(R.layout.zjj_homework_publish_grid_item_button,
                        null);
                // The add button calls selectPictures on the host activity, chosen by its class;
                // if the context is any other class, the tap does nothing.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context instanceof PublishHomeworkActivity) {
                            ((PublishHomeworkActivity) context).selectPictures();
                        } else if (context instanceof com.evtenia.wutong.zjj.homework.list.detail.HomeworkListDetailActivity) {
                            ((com.evtenia.wutong.zjj.homework.list.detail.HomeworkListDetailActivity) context).selectPictures();
                        } else if (context instanceof com.evtenia.wutong.zjj.student.homework.list.detail.HomeworkListDetailActivity) {
                            ((com.evtenia.wutong.zjj.student.homework.list.detail.HomeworkListDetailActivity) context).selectPictures();
                        } else if (context instanceof HomeworkMarkingListActivity) {
                            ((HomeworkMarkingListActivity) context).selectPictures();
                        } else if (context instanceof EditBoxOfSubmitActivity) {
                            ((EditBoxOfSubmitActivity) context).selectPictures();
                        }
                    }
                });
                break;
            case ITEM_TYPE_VOICE:
                convertView = LayoutInflater.from(context).inflate(R.layout.zjj_homework_publish_grid_item_voice,
                        null);
                TextView tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                VoiceItem voiceItem = (VoiceItem) items.get(position);
                // audiolen is narrowed to int before DateUtils.timeShow formats it.
                tvTime.setText(DateUtils.timeShow((int) voiceItem.audiolen));
                // A tap on a voice cell calls showDialog on the host. This list of host classes
                // differs from the add button's list, because EditBoxOfSubmitActivity is not
                // checked here.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context instanceof PublishHomeworkActivity) {
                            ((PublishHomeworkActivity) context).showDialog();
                        } else if (context instanceof com.evtenia.wutong.zjj.homework.list.detail.HomeworkListDetailActivity) {
                            ((com.evtenia.wutong.zjj.homework.list.detail.HomeworkListDetailActivity) context).showDialog();
                        } else if (context instanceof com.evtenia.wutong.zjj.student.homework.list.detail.HomeworkListDetailActivity) {
                            ((com.evtenia.wutong.zjj.student.homework.list.detail.HomeworkListDetailActivity) context).showDialog();
                        } else if (context instanceof HomeworkMarkingListActivity) {
                            ((HomeworkMarkingListActivity) context).showDialog();
                        }
                    }
                });

                break;
            // An item of none of the three types leaves convertView as it was passed in, and the
            // delete lookup below then runs on that view.
            default:
                break;
        }

        // Only layouts that contain btDel get a delete handler, so the lookup is null-checked
        // rather than decided by cell type.
        View btDel = convertView.findViewById(R.id.btDel);
        if (btDel != null) {
            btDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the index captured when the cell was bound. Removing the item
                    // and notifying rebinds every cell, so later items pick up their shifted
                    // indices.
                    items.remove(position);
                    notifyDataSetChanged();
                }
            });
        }

        return convertView;
    }

}
