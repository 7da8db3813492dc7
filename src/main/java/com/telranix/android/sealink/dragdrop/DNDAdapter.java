/*
 * Makes an ArrayAdapter whose rows can be reordered by drag and drop: a subclass's getView calls
 * setUpDragNDrop on each row view it returns. A long press on a row starts a drag that carries
 * that row's position in an Intent extra. Dropping onto another row moves the item from the source
 * position to the target row's position, either in the adapter's own list or in the list given to
 * setCustomArray. Each row's current position lives in a DNDViewHolder kept as the view tag, which
 * both listeners read when an event arrives.
 */
package com.telranix.android.sealink.dragdrop;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * abstract class for drag and drop Adapters
 */

abstract public class DNDAdapter extends ArrayAdapter {

    /**
     * Once setCustomArray sets this, nothing clears it, so from then on both getCount and drops
     * use data instead of the adapter's own list.
     */
    private boolean isCustomArray=false;
    public ArrayList data;

    public DNDAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public DNDAdapter(Context context, int resource, Object[] objects) {
        super(context, resource, objects);
    }

    public DNDAdapter(Context context, int resource, int textViewResourceId, Object[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public DNDAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
    }

    public DNDAdapter(Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public DNDAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    abstract public View getView(int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        // The custom list, when set, fully replaces the adapter's own count; the list given to the
        // constructors is then ignored for row count.
        return isCustomArray ? data.size():super.getCount();
    }

    /**
     * The list is kept by reference, so drops reorder the caller's list in place; the refresh
     * makes the view re-query getCount.
     */
    public void setCustomArray(ArrayList data){
        this.isCustomArray=true;
        this.data=data;
        notifyDataSetChanged();
    }

    /**
     * Must be called for every view getView returns, recycled ones included, so the view's tag
     * always holds the row it currently shows.
     */
    public void setUpDragNDrop(final int position, final View view){

    // A recycled view already has a holder, so only its position is overwritten; listeners read
    // the tag at event time and therefore see the row the view shows now.
    if(view.getTag()==null)view.setTag(new DNDViewHolder(position));
        else ((DNDViewHolder)view.getTag()).position=position;

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                Intent i=new Intent();
                // The source position travels inside the clip data, so the drop handler on another
                // row can recover it.
                i.putExtra("position",((DNDViewHolder)view.getTag()).position);

                // The pressed view is passed as local state and drawn as the shadow.
                view.startDrag(
                        ClipData.newIntent("data",i),//data to be dragged
                        new View.DragShadowBuilder(v),  //drag shadow
                        v,                              //local data
                        0                               //flags (not used)
                );
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });

        view.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {

                Object sourceItem;
                GridView gv;


                // Handled actions return true, so every row that answers ACTION_DRAG_STARTED keeps
                // getting events for that drag; unlisted actions return false.
                switch (event.getAction()) {

                    case DragEvent.ACTION_DRAG_STARTED:
                    case DragEvent.ACTION_DRAG_LOCATION:
                    case DragEvent.ACTION_DRAG_ENDED:
                        break;

                    case DragEvent.ACTION_DROP:
                        int i=event.getClipData().getItemAt(0).getIntent().getIntExtra("position",-1);
                        // A clip without the position extra gives -1 and the drop is refused.
                        if(i<0) return false;

                        if(isCustomArray)sourceItem = data.get(i);
                        else sourceItem=getItem(i);

                        // The target index applies after removal; for example [A,B,C,D] dragged
                        // from 0 onto row 2 gives [B,C,A,D], and from 3 onto row 1 gives
                        // [A,D,B,C].
                        if(isCustomArray){
                            data.remove(i);
                            data.add(((DNDViewHolder) v.getTag()).position,sourceItem);
                        }
                        else{
                            // Removal is by object, not index, so the source item is looked up
                            // again by equality before being inserted at the target row.
                            remove(sourceItem);
                            insert(sourceItem,((DNDViewHolder)v.getTag()).position);
                        }

                        // Direct edits to the custom ArrayList do not notify the adapter, so this
                        // refresh is what redraws the grid.
                        notifyDataSetChanged();
                        break;

                    case DragEvent.ACTION_DRAG_ENTERED:    //text view being dragged into

                        // The row's parent is cast to GridView, so this adapter works only inside
                        // a GridView.
                        gv=(GridView)v.getParent();

                        // With 3 columns and rows 6–17 visible, entering 15–17 (above 17−3)
                        // scrolls down by an offset of one, and entering 6–8 (below 6+3) scrolls
                        // up.
                        int position=((DNDViewHolder)v.getTag()).position;

                        //if position is within the last visible row, scroll grid view down

                        if(position>(gv.getLastVisiblePosition()-gv.getNumColumns()))
                            gv.smoothScrollByOffset(1);

                        //if position is within the first visible row, scroll grid view up
                        if(position<(gv.getFirstVisiblePosition()+gv.getNumColumns()))
                            gv.smoothScrollByOffset(-1);

                        break;

                    default:
                        return false;

                }
                return true;
            }
        });
    }

}
