package com.evlato.app.ui.activity.webivew.PageHome;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlato.R;
import com.evlato.data.model.ChannelInfo;
import com.evlato.util.ViewUtils;
import com.evlato.view.DragGrid;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The home grid's cells: the saved channels, each with its thumbnail and title, then one add
 * cell at the end.
 */
public class ChannelGridAdapter extends BaseAdapter implements DragGrid.DragAdapter {

    private final Context context;
    private final List<ChannelInfo> channels = new ArrayList<>();

    public ChannelGridAdapter(Context context) {
        this.context = context;
    }

    public void setChannels(List<ChannelInfo> list) {
        channels.clear();
        if (list != null) {
            channels.addAll(list);
        }
        ChannelInfo addCell = new ChannelInfo();
        addCell.title = "添加";
        channels.add(addCell);
        notifyDataSetChanged();
    }

    public ChannelInfo getChannel(int position) {
        return position >= 0 && position < channels.size() ? channels.get(position) : null;
    }

    public void removeChannel(int position) {
        channels.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public void moveItem(int from, int to) {
        channels.add(to, channels.remove(from));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return getChannel(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            int padding = ViewUtils.dipToPx(context, 8);
            cell.setPadding(padding, padding, padding, padding);
            int size = ViewUtils.dipToPx(context, 48);
            cell.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
            TextView titleView = new TextView(context);
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setGravity(Gravity.CENTER);
            cell.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        ChannelInfo channel = channels.get(position);
        ImageView iconView = (ImageView) cell.getChildAt(0);
        ((TextView) cell.getChildAt(1)).setText(channel.getTitle());
        if (position == channels.size() - 1) {
            Picasso.with(context).cancelRequest(iconView);
            iconView.setImageResource(R.mipmap.btn_tool_add);
        } else if (TextUtils.isEmpty(channel.getThumb())) {
            Picasso.with(context).cancelRequest(iconView);
            iconView.setImageResource(R.mipmap.ic_launcher);
        } else {
            Picasso.with(context).load(channel.getThumb()).placeholder(R.mipmap.ic_launcher).into(iconView);
        }
        return cell;
    }
}
