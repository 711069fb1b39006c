/*
 * Binds each ParseObject in the list to a card that shows an image, a "DAY n ( date )" header, the
 * TEXT field and a task-progress line. Progress is counted from Hawk keys stored per day and per
 * task. The card's button opens OneDayActivity with the day's values as extras, and every bind
 * plays the card animation.
 */
package com.weltalia.csc.monitorvle.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltalia.csc.monitorvle.OneDayActivity;
import com.weltalia.csc.monitorvle.R;
import com.orhanobut.hawk.Hawk;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LazyAdapter2 extends ArrayAdapter<ParseObject> {

    /**
     * Used to inflate rows, load images, read resources and start OneDayActivity.
     */
    Context context;

    public LazyAdapter2(Context context,
                        int resourceId, List<ParseObject> items) {
        super(context, resourceId, items);
        this.context = context;
        Common.getTASK_STATUS();


    }

    /*view holder class*/
    public class ViewHolder {
        /**
         * Cached row views, so that a recycled row skips repeated findViewById calls.
         */
        RelativeLayout card;
        Button go;
        ImageView image;
        TextView top, mid, bot;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final ParseObject rowItem = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated only when no recycled view is offered; otherwise the holder saved
        // in the view's tag is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_onebutton, null);

            holder = new ViewHolder();
            holder.card = (RelativeLayout) convertView.findViewById(R.id.mainStuff);
            holder.go = (Button) convertView.findViewById(R.id.buttonClickGo);
            holder.image = (ImageView) convertView.findViewById(R.id.imageView1);
            holder.top = (TextView) convertView.findViewById(R.id.top_tv);
            holder.mid = (TextView) convertView.findViewById(R.id.mid_tv);
            holder.bot = (TextView) convertView.findViewById(R.id.bottom_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // Resetting to the blank drawable first stops a recycled row from showing the previous
            // item's picture while Picasso loads. Any exception while building the request, such
            // as Picasso rejecting an empty path, falls back to the blank drawable.
            holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.blank));
            Picasso.with(context).load(rowItem.getString("imageURL")).into(holder.image);
        } catch (Exception e) {
            Picasso.with(context).load(R.drawable.blank).into(holder.image);
        }


        // Parse getInt returns 0 when the key is missing, so such a row reads as DAY 0 and its
        // task keys are looked up under day 0.
        final int DAY = rowItem.getInt("DAY");
        final String ObjectID = rowItem.getObjectId();
        final String DATE = Common.DateFormatter(rowItem.getDate("DATE"));
        final String TEXT = rowItem.getString("TEXT");


        holder.top.setText("DAY " + DAY + " ( " + DATE + " )");

        holder.mid.setText(TEXT);


        // "QA_Day_<DAY>" holds how many tasks the day has, and "QA_isSAVED_<DAY>_<i>" marks task i
        // (counting from 1) as saved. Example: DAY 3 with 4 tasks, two of them saved, shows "TASKS
        // DONE: 2 / 4" in red.
        int total_tasks = Hawk.get("QA_Day_" + DAY, 0);
        int total_tasks_completed = 0;
        for (int i = 1; i <= total_tasks; i++) {

            if (Hawk.get("QA_isSAVED_" + DAY + "_" + i, false)) {
                total_tasks_completed++;
            }
        }
        holder.bot.setText("TASKS DONE: " + total_tasks_completed + " / " + total_tasks);

        // Green only when every task is saved. A day with no stored count reads 0 / 0, which also
        // counts as complete.
        if (total_tasks_completed == total_tasks) {
            holder.bot.setTextColor(Color.parseColor("#006400"));

        } else {
            holder.bot.setTextColor(Color.RED);

        }

        // The listener is replaced on every bind and captures this row's final values, so a
        // recycled card opens the day it currently shows.
        holder.go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, OneDayActivity.class);
                i.putExtra("DAY", DAY);
                i.putExtra("TEXT", TEXT);
                i.putExtra("DATE", DATE);
                i.putExtra("ObjectID", ObjectID);
                context.startActivity(i);

            }
        });


        // The animation starts on every bind, including when a card scrolls back into view.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.card_animation);
        holder.card.startAnimation(animation);


        return convertView;
    }
}
