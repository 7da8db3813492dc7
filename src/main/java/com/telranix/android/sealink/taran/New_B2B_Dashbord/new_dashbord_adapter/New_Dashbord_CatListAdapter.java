/*
 * Lays out category names as chips in one row and measures each bound chip to find where the total
 * width passes the available width. The chip at that point shows "+N More" instead of a name.
 * Binding is split into two phases: an immediate phase sets the name and hides the card, and a
 * posted phase runs after layout, adds up the measured widths, picks the label and sets the click
 * target. Tapping a normal chip opens NewProductCourseListActivity for that category with isMore
 * 0. Tapping the overflow chip opens the same activity with isMore 1 and no category. The isLive
 * flag switches between a shimmer placeholder and the text.
 */
package com.telranix.android.sealink.taran.New_B2B_Dashbord.new_dashbord_adapter;

import android.content.Intent;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.taran.ProductCart.Classes.NewProductCourseListActivity;
import com.telranix.android.sealink.taran.ProductCart.Model.Category;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.ArrayList;

public class New_Dashbord_CatListAdapter extends RecyclerView.Adapter<New_Dashbord_CatListAdapter.ViewHolder> {

    /**
     * Replaced by categoriesArrayListForMore once a chip overflows, so item count and click
     * lookups then use that shorter list.
     */
    private ArrayList<Category> categoriesArrayList;
    private int width;
    private boolean isLive;
    /**
     * Collects categories in the order they are first bound, from position 0 upward, forming the
     * prefix up to the overflow chip.
     */
    private ArrayList<Category> categoriesArrayListForMore;
    private int itemViewWidth;
    /**
     * Measured chip width plus 8, keyed by position; positions not yet measured read as 0.
     */
    private final SparseIntArray itemWidths = new SparseIntArray();

    public New_Dashbord_CatListAdapter(ArrayList<Category> categoriesArrayList, int width, boolean isLive){
        this.categoriesArrayList = categoriesArrayList;
        this.width=width;
        this.isLive=isLive;
        categoriesArrayListForMore = new ArrayList<Category>();
        itemViewWidth=0;
    }

    /**
     * Replaces the whole data set instead of appending, and resets all measurement state so
     * overflow detection starts again from the first chip.
     */
    public void add(ArrayList<Category> categoriesArrayList, int width, boolean isLive){
        this.categoriesArrayList = categoriesArrayList;
        this.width=width;
        this.isLive=isLive;
        categoriesArrayListForMore = new ArrayList<Category>();
        itemViewWidth=0;
        itemWidths.clear();
    }

    @Override
    public New_Dashbord_CatListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cat_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(New_Dashbord_CatListAdapter.ViewHolder holder, int position) {

        // The card stays invisible until the posted block has chosen between the category name and
        // the "+N More" label.
        holder.cardView.setVisibility(View.INVISIBLE);
        holder.catname.setText(categoriesArrayList.get(position).getCategory_name());
        // Adds only when the position is the next one in sequence, so rebinding an earlier
        // position never adds a duplicate.
        if (categoriesArrayListForMore.size() == position) {
            categoriesArrayListForMore.add(categoriesArrayList.get(position));
        }
        // Posting delays this work until after layout, when getWidth returns the chip's real
        // measured width.
        holder.itemView.post(() -> {

            // Sum up the laid-out item widths; once the row overflows, this item becomes a "+N More" chip
            itemWidths.put(position, holder.itemView.getWidth() + 8);
            // Recomputed from zero on each pass as the sum over positions 0..position. For
            // example, widths 100, 120 and 110 give running totals of 100, 220 and 330.
            itemViewWidth = 0;
            for (int i = 0; i <= position; i++) {
                itemViewWidth = itemViewWidth + itemWidths.get(i);
            }
            // With a width of 300, the totals above overflow at position 2; if the list has 5
            // items, that chip reads "+3 More".
            final boolean isOverflow = itemViewWidth > width;
            CommonUtilities._Log(CommonUtilities.logs.e, "TARAN", width + " " + itemViewWidth);
            if (isOverflow) {
                holder.catname.setText("+" + (categoriesArrayList.size() - position) + " More");
                // The prefix list holds positions 0..position at this point, so its size minus one
                // equals this position, and the click test below selects the "more" branch.
                categoriesArrayList = categoriesArrayListForMore;
            } else {
                holder.catname.setText(categoriesArrayList.get(position).getCategory_name());
            }
            holder.cardView.setVisibility(View.VISIBLE);

            holder.itemView.setOnClickListener(view -> {

                // Both conditions must hold, so an earlier chip whose posted block saw no overflow
                // still opens its own category.
                if (isOverflow && categoriesArrayList.size()-1==position) {
                    Intent intent = new Intent(holder.itemView.getContext(), NewProductCourseListActivity.class);
                    intent.putExtra("isMore",1);
                    holder.itemView.getContext().startActivity(intent);
                } else {
                    Intent intent = new Intent(holder.itemView.getContext(), NewProductCourseListActivity.class);
                    intent.putExtra("data", categoriesArrayList.get(position));
                    intent.putExtra("isMore",0);
                    holder.itemView.getContext().startActivity(intent);
                }

            });

        });

        // When not live, the shimmer covers the name; once live, only the name text is shown.
        if(isLive) {
            holder.shimmerFrameLayout.setVisibility(View.GONE);
            holder.catname.setVisibility(View.VISIBLE);
        } else {
            holder.shimmerFrameLayout.setVisibility(View.VISIBLE);
            holder.catname.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return categoriesArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView catname;
        CardView cardView;
        ShimmerFrameLayout shimmerFrameLayout;

        public ViewHolder(View view) {
            super(view);

            catname = view.findViewById(R.id.catname);
            cardView = view.findViewById(R.id.card);
            shimmerFrameLayout = view.findViewById(R.id.pp);


        }
    }
}
