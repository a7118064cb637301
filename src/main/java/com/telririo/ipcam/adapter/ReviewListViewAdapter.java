/*
 * An adapter that draws a recording timeline in a ListView from a flat list of times in seconds.
 * Each pair of entries in blocks (start, then end) becomes one row, and PAGE_MARGIN blank rows pad
 * each end of the list. Normal rows show the start time as HH:mm, and the image margin is smaller
 * on every PAGE_MARGIN-th row. When the last real row is drawn and fewer than blockSum blocks have
 * been loaded, the adapter asks ATCameraSDK for more start times. A static helper returns the view
 * for a list position, either a visible child or a freshly built one.
 */
package com.telririo.ipcam.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.utils.DensityUtils;
import com.telririo.ipcamlibrary.ATCameraSDK;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ReviewListViewAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Integer> blocks;
    private SimpleDateFormat simpleDateFormat;
    //两个头尾分别item的数量
    public static final int PAGE_MARGIN = 5;
    //时间轴类型定义
    public static final int ITEM_TYPE_MARGIN = 0;
    public static final int ITEM_TYPE_NORMAL = 1;
    /**
     * This must match the number of distinct values getItemViewType returns (0 and 1), because
     * ListView recycles views separately for each type.
     */
    private static int BUJUCOUNT = 2;//布局类型的数量
    //录像块数量
    private int blockSum;

    public ReviewListViewAdapter(List<Integer> blocks, Context context) {
        this.blocks = blocks;
        this.context = context;
        // "HH:mm" formats in the device's default time zone, so the same block can show different
        // labels on devices set to different zones.
        simpleDateFormat = new SimpleDateFormat("HH:mm");

    }

    @Override
    public int getCount() {
        // Example: 6 entries make 3 rows plus 10 margin rows, so the count is 13. With an odd size
        // the unpaired last entry is dropped by the integer division, and a null list gives 0.
        return blocks == null ? 0 : (blocks.size() / 2 + PAGE_MARGIN*2);
    }

    @Override
    public Object getItem(int position) {
        if (getItemViewType(position) == ITEM_TYPE_MARGIN) {
            return null;
        }
        // Example with PAGE_MARGIN 5: position 5 returns blocks[0] and position 7 returns
        // blocks[4], in each case the start time of that pair.
        return blocks.get((position - PAGE_MARGIN) * 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 获取type 的个数---一定要设计对
    @Override
    public int getViewTypeCount() {
        return BUJUCOUNT;
    }

    //通过item的类型，返回适合当前列表的不同类型
    @Override
    public int getItemViewType(int position) {
        // Example with a count of 13: positions 0 to 4 and 8 to 12 are margin rows, and 5 to 7 are
        // real rows.
        if (position < PAGE_MARGIN || position >= (getCount() - PAGE_MARGIN)) {
            return ITEM_TYPE_MARGIN;
        } else {
            return ITEM_TYPE_NORMAL;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // viewHolder2 holds the ViewHolder1 of a margin row and viewHolder1 holds the ViewHolder2
        // of a normal row; each is null when the row is of the other type.
        ViewHolder1 viewHolder2 = null;
        ViewHolder2 viewHolder1 = null;
        int type = getItemViewType(position);
        // Both types inflate the same layout. The cast in the else branch depends on ListView
        // passing back a recycled view of the same type, which getViewTypeCount makes possible.
        if (convertView == null) {
            inflater = LayoutInflater.from(context);
            switch (type) {
                case ITEM_TYPE_MARGIN://用于前后空白处的显示
                    convertView = inflater.inflate(R.layout.item_review, parent, false);
                    viewHolder2 = new ViewHolder1();
                    viewHolder2.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                    viewHolder2.textView = (TextView) convertView.findViewById(R.id.textView);
                    convertView.setTag(viewHolder2);
                    break;
                case ITEM_TYPE_NORMAL: //用于中间实图的绘制
                    convertView = inflater.inflate(R.layout.item_review, parent, false);
                    viewHolder1 = new ViewHolder2();
                    viewHolder1.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                    viewHolder1.textView = (TextView) convertView.findViewById(R.id.textView);
                    convertView.setTag(viewHolder1);
                    break;
            }

        } else {
            switch (type) {
                case ITEM_TYPE_MARGIN:
                    viewHolder2 = (ViewHolder1) convertView.getTag();
                    break;
                case ITEM_TYPE_NORMAL:
                    viewHolder1 = (ViewHolder2) convertView.getTag();
                    break;
            }
        }
        switch (type) {
            case ITEM_TYPE_MARGIN:
                // Margin rows hide both children, so they act only as blank padding.
                viewHolder2.textView.setVisibility(View.GONE);
                viewHolder2.imageView.setVisibility(View.GONE);
                break;
            case ITEM_TYPE_NORMAL:
                int realposition = position - PAGE_MARGIN;
                // Doubling the row index skips the end time of each pair, so index always points
                // at a start time.
                int index = realposition * 2;
                final int blockTime = blocks.get(index).intValue();//返回数据为起始点+2*n+1为结束点
                // Real rows 0, 5, 10 and so on get 13dp vertical margins and all other rows get
                // 18dp. Both branches set the same time label.
                if (realposition % PAGE_MARGIN == 0) {
                    // 往图标放置文字
                    viewHolder1.textView.setText(simpleDateFormat.format(new Date((long) blockTime * 1000)));
                    // The cast to long happens before the multiplication by 1000, so turning
                    // seconds into milliseconds cannot overflow int.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder1.imageView.getLayoutParams();
                    layoutParams.setMargins(0, DensityUtils.dip2px(context, 13), 0, DensityUtils.dip2px(context, 13));
                    viewHolder1.imageView.setLayoutParams(layoutParams);
                } else {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder1.imageView.getLayoutParams();
                    layoutParams.setMargins(0, DensityUtils.dip2px(context, 18), 0, DensityUtils.dip2px(context, 18));
                    viewHolder1.imageView.setLayoutParams(layoutParams);
                    viewHolder1.textView.setText(simpleDateFormat.format(new Date((long) blocks.get(index) * 1000)));
                }
                // Every real row gets the same grey background whatever its time.
                viewHolder1.imageView.setBackgroundColor(Color.parseColor("#FFDADADA"));
                //上拉加载更多，判断是最后一个item
                if (position == getCount() - PAGE_MARGIN - 1 && realposition < (blockSum - 1) && blocks != null) {
                    // Example: with a count of 13 the last real row is position 7 (real row 2), so
                    // more data is requested only while 2 < blockSum - 1. The argument 3 is the
                    // number of pairs already loaded.
                    ATCameraSDK.getInstance().getRecordStartTime(blocks.size() / 2);
                }
                break;
        }
        return convertView;
    }

    public class ViewHolder1 {
        public TextView textView;
        public ImageView imageView;
    }

    //数据源的展示模式，数据为单一的imageview和textview
    public class ViewHolder2 {
        public TextView textView;
        public ImageView imageView;
    }

    public int getBlockSum() {
        return blockSum;
    }

    /**
     * blockSum is the total number of recording blocks expected; getView uses it to decide whether
     * to ask for more.
     */
    public void setBlockSum(int blockSum) {
        this.blockSum = blockSum;
    }
    /**
     * The visible range runs from the first visible position to first + childCount - 1; for
     * example, first 10 with 4 children covers 10 to 13, and position 12 maps to child 2.
     * Positions outside that range get a new view from the adapter that is not attached to the
     * list.
     */
    public static View getViewByPosition(int pos, ListView listView) {

        final int firstListItemPosition = listView.getFirstVisiblePosition();

        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;


        if (pos < firstListItemPosition || pos > lastListItemPosition) {

            return  listView.getAdapter().getView(pos, null, listView);

        } else {

            final int childIndex = pos - firstListItemPosition;

            return listView.getChildAt(childIndex);

        }
    }
}
