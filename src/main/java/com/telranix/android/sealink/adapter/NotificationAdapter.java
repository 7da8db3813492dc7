package com.telranix.android.sealink.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.models.NotificationHandler;

import java.util.ArrayList;
import java.util.List;

/** The rows of the notification lists: title, message and date, the title in bold while unread. */
public class NotificationAdapter extends BaseAdapter {
    private final Context context;
    private final List<NotificationHandler> notifications = new ArrayList<>();

    public NotificationAdapter(Context context) {
        this.context = context;
    }

    public void addItems(NotificationHandler notification) {
        notifications.add(notification);
        notifyDataSetChanged();
    }

    public void clearData() {
        notifications.clear();
        notifyDataSetChanged();
    }

    /** Marks the notification with this id as read. */
    public void updateData(String notificationId) {
        for (NotificationHandler notification : notifications) {
            if (notificationId.equals(notification.getNotification_id())) {
                notification.setRead_status("1");
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.notification_list_row, parent, false);
        NotificationHandler notification = notifications.get(position);
        TextView title = view.findViewById(R.id.notification_title);
        title.setText(notification.getTitle());
        title.setTypeface(null, "0".equals(notification.getRead_status()) ? Typeface.BOLD : Typeface.NORMAL);
        ((TextView) view.findViewById(R.id.notification_message)).setText(Html.fromHtml(notification.getMessage()));
        ((TextView) view.findViewById(R.id.notification_date)).setText(notification.getDisplayDate());
        return view;
    }
}
