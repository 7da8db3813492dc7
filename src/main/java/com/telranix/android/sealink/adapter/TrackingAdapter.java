/*
 * Backs a list of saved test states, one row per entry, each showing a section name, an attempt
 * text and a marker image. getView reuses rows through a ViewHolder kept in the view tag and
 * renders both texts from HTML. Images embedded in the attempt HTML are drawn from app drawables
 * whose resource name matches the image source.
 */
package com.telranix.android.sealink.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.testplatform.SaveCurrentState;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.Objects;

public class TrackingAdapter extends BaseAdapter {
	public static final String TAG = "TrackingAdapter";
	/**
	 * Held by reference, not copied, so later changes the caller makes to this list show at the
	 * next refresh; getCount, getItem and getView all index into it.
	 */
	private final ArrayList<SaveCurrentState> searchAttemptedTests;
	private final LayoutInflater inflater;
	Context context;

	public TrackingAdapter(Context context, ArrayList<SaveCurrentState> l) {
		searchAttemptedTests = l;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@SuppressWarnings("deprecation") public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A null convertView means there is no row to reuse, so the layout is inflated once and
		// its child views are cached in a holder stored as the tag. Reused rows take that holder
		// back instead of searching the view tree again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.rowdialog, null);
			holder = new ViewHolder();

			holder.section = convertView.findViewById(R.id.diagtext1);
			holder.attempt = convertView.findViewById(R.id.diagtext2);
			holder.image = convertView.findViewById(R.id.markview);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CommonUtilities.setTypeface(context, holder.section,
						CommonUtilities.VIEW_TYPE.TEXTVIEW,
						CommonUtilities.TYPE_FACE.CALIBRI, 0);

		CommonUtilities.setTypeface(context, holder.attempt, CommonUtilities.VIEW_TYPE.TEXTVIEW,
						CommonUtilities.TYPE_FACE.CALIBRI, 0);

		holder.section.setText(Html.fromHtml(searchAttemptedTests.get(position).getSectionName()));

		// Image sources in the HTML are resolved as drawable resource names
		holder.attempt.setText(Html.fromHtml(searchAttemptedTests.get(position).getAttempt(),
				        source -> {
							// getIdentifier maps the source string to a drawable id in this app's
							// package, so an img tag with src "tick" draws R.drawable.tick. Bounds
							// are set to the drawable's own size because Html needs explicit
							// bounds to lay the image out.
							int p = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
							Drawable d = ContextCompat.getDrawable(context, p);
							Objects.requireNonNull(d).setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
							return d;
						}, null));

		// An image id of 0 means there is no marker; the background is painted white so a reused
		// row does not keep the previous entry's image.
		if (searchAttemptedTests.get(position).getImage() != 0)
			holder.image.setBackgroundResource(searchAttemptedTests.get(position).getImage());
		else
			holder.image.setBackgroundColor(Color.WHITE);

		return convertView;
	}

	@Override
	public int getCount() {
		return searchAttemptedTests.size();
	}

	@Override
	public Object getItem(int position) {
		return searchAttemptedTests.get(position);
	}

	@Override
	public long getItemId(int i) {
		// Ids are simply the positions.
		return i;
	}

	static class ViewHolder {
		TextView section, attempt;
		ImageView image;

	}
}
