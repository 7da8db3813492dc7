/*
 * Fills a ListView-style list with per-course attendance rows, each showing the course name, a
 * progress bar and the percentage as text. getView reuses recycled row views, keeping their child
 * views in a ViewHolder stored as the view's tag, and colors each bar from four drawables cycled
 * by position.
 */
package com.telranix.android.sealink.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.models.CourseAttendanceBean;

import java.util.ArrayList;

public class CourseAttendanceAdapter extends BaseAdapter {
    ArrayList<CourseAttendanceBean> data;
    LayoutInflater inflater;
    Context context;
    /**
     * Red, orange, blue and green bar drawables, indexed by position modulo 4.
     */
    Drawable[] progress_drawables;

    public CourseAttendanceAdapter(Context context, ArrayList<CourseAttendanceBean> data) {
        this.context= context;
        this.data=data;
        inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        progress_drawables= new Drawable[]{ContextCompat.getDrawable(context,R.drawable.progressbar_red),ContextCompat.getDrawable(context,R.drawable.progressbar_orange),ContextCompat.getDrawable(context,R.drawable.progressbar_blue),ContextCompat.getDrawable(context,R.drawable.progressbar_green)};

    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id, so ids do not stay with an item when the data changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {

        final ViewHolder holder;
        // A null view means there is no row to recycle: one is inflated and its children cached in
        // the tag; otherwise the cached holder is reused without further findViewById calls.
        if(view==null){

            view= inflater.inflate(R.layout.course_wise_row,parent,false);
            holder= new ViewHolder();
            holder.course_name= (TextView) view.findViewById(R.id.course_name);
            holder.progress= (ProgressBar) view.findViewById(R.id.progress);
            holder.percentage_txt= (TextView) view.findViewById(R.id.percentage_txt);
            view.setTag(holder);

        }else{

            holder= (ViewHolder) view.getTag();

        }

        holder.course_name.setText(data.get(i).getCourseName());
        // The bar gets the progress cast to int, while the text shows the value as returned with "
        // %" appended.
        holder.progress.setProgress((int) data.get(i).getProgress());
        holder.percentage_txt.setText(data.get(i).getProgress()+" %");
        // Each bar gets a fresh mutated copy of the shared drawable so one bar's level does not
        // change other bars using the same resource; position 5 takes 5 % 4 = 1, the orange
        // drawable.
        holder.progress.setProgressDrawable(progress_drawables[i%4].getConstantState().newDrawable().mutate());
        // Text is white above 60 and black at 60 or below.
        holder.percentage_txt.setTextColor(data.get(i).getProgress()>60?Color.WHITE:Color.BLACK);
        return view;
    }

    static class ViewHolder{
        TextView course_name,percentage_txt;
        ProgressBar progress;
    }

}
