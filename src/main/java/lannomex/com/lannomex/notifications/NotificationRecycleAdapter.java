/*
 * Shows a list of NotificationData in a RecyclerView, inflating each row from custom_textview with
 * its title, message and the hour:minute part of its date. Tapping a row's delete icon removes
 * matching rows from SQLite through MyDb, keyed by the date string, then removes the item from the
 * list and redraws. The list given to the constructor is changed in place, so it must support
 * remove.
 */
package lannomex.com.lannomex.notifications;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import lannomex.com.lannomex.R;
import lannomex.com.lannomex.sqldatabase.MyDb;

public class NotificationRecycleAdapter extends RecyclerView.Adapter<NotificationRecycleAdapter.MyViewHolder> {
    Context context;
    MyDb details;
    List<NotificationData> data = Collections.emptyList();
    private LayoutInflater inflater;

    public NotificationRecycleAdapter(Context context, List<NotificationData> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
        // One MyDb per adapter, opened and closed around each delete rather than held open.
        details = new MyDb(context);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_textview, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        final NotificationData current = data.get(position);
        holder.txt_title.setText(current.title);
        holder.txt_content.setText(current.message);
        // Example: "day 14:25:09" splits into "day" and "14:25:09", then into "14", "25", "09",
        // and shows "14:25". A date with no space or no colon throws
        // ArrayIndexOutOfBoundsException.
        String[] alldate = current.date.split(" ");
        String[] time=alldate[1].split(":");
        holder.txt_date.setText(time[0]+":"+time[1]);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete the notification from sqlite
                details.open();
                details.DeleteNotification(current.date);
                details.close();
                Log.e("Deleting", "deleting " + current.date);
                // position was captured at bind time; notifyDataSetChanged rebinds every row so
                // later clicks use the shifted positions.
                data.remove(position);
                notifyDataSetChanged();
            }
        };
        holder.img_delete.setOnClickListener(clickListener);
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txt_title, txt_content, txt_date;
        ImageView img_delete;

        public MyViewHolder(View itemView) {
            super(itemView);
            txt_title = (TextView) itemView.findViewById(R.id.txt_title);
            txt_date = (TextView) itemView.findViewById(R.id.txt_date);
            txt_content = (TextView) itemView.findViewById(R.id.txt_content);
            img_delete = (ImageView) itemView.findViewById(R.id.img_delete);
        }
    }
}
