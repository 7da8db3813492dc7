/*
 * Fills a ListView-style list with one row per test section, showing the section name, question
 * count, correct and negative marks and the section time. Rows are inflated once and reused
 * through a tagged holder, and each bind rewrites the texts and fonts from the section at that
 * position. When the list has more than one section, every row starts with its details collapsed
 * and a tap on the summary area expands or collapses them; with a single section the summary area
 * is hidden.
 */
package com.telranix.android.sealink.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.customViews.CustomTextviews;
import com.telranix.android.sealink.testplatform.SectionInfo;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.ArrayList;

public class MultiSectionAdapter extends BaseAdapter {
	/**
	 * Stays 0 when the two-argument constructor is used, which leaves the section time visible.
	 */
	private int allowSection ;
	/**
	 * Overwritten on every getView call with the section being bound; it only holds the last bound
	 * section.
	 */
	SectionInfo secInfo;
	Context mContext;
	LayoutInflater inflater;
	ArrayList<SectionInfo> sInfo;
	
	public MultiSectionAdapter(Context context,	ArrayList<SectionInfo> _sInfo) {
		this.sInfo=_sInfo;
		this.mContext=context;
		this.inflater=LayoutInflater.from(context);
	}
	public MultiSectionAdapter(Context context,	ArrayList<SectionInfo> _sInfo,int allowSection){
		this.allowSection=allowSection;
		this.sInfo=_sInfo;
		this.mContext=context;
		this.inflater=LayoutInflater.from(context);
		
	}
	@Override
	public int getCount() {
		// The row count also decides the collapse behavior below, since that check uses the whole
		// list size.
		return sInfo.size();
	}

	@Override
	public Object getItem(int arg0) {
		return sInfo.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {

		ViewHolder viewHolder;
		if(view==null){
			viewHolder=new ViewHolder();
			// Inflating with a null parent means the layout parameters of the row's root come from
			// the ListView, not the layout file.
			view=inflater.inflate(R.layout.multiple_sections, null);
			viewHolder.dropDownIcon=(ImageView) view.findViewById(R.id.expand_indicator);
			viewHolder.secBrf=(RelativeLayout) view.findViewById(R.id.section_brief);
			viewHolder.secDet=(RelativeLayout) view.findViewById(R.id.section_detail);
			viewHolder.secName=(CustomTextviews) view.findViewById(R.id.section_name);
			viewHolder.secQuesTitle=(CustomTextviews) view.findViewById(R.id.title_col1);
			viewHolder.secCorrTitle=(CustomTextviews) view.findViewById(R.id.title_col2);
			viewHolder.secIncorrTitle=(CustomTextviews) view.findViewById(R.id.title_col3);
			viewHolder.secQues=(CustomTextviews) view.findViewById(R.id.col_val1);
			viewHolder.secCorr=(CustomTextviews) view.findViewById(R.id.col_val2);
			viewHolder.secIncorr=(CustomTextviews) view.findViewById(R.id.col_val3);

			viewHolder.custTvsectionTime=(CustomTextviews) view.findViewById(R.id.custTvsectionTime);

			// These fonts are set only when a row is first inflated. The four lines after the
			// holder lookup switch the name and value fields to CALIBRI on every bind, so in
			// practice only the three column titles keep BEBAS.
			viewHolder.secQuesTitle.setCustomTypeface(CommonUtilities.TYPE_FACE.BEBAS, Typeface.NORMAL);
			viewHolder.secCorrTitle.setCustomTypeface(CommonUtilities.TYPE_FACE.BEBAS, Typeface.NORMAL);
			viewHolder.secIncorrTitle.setCustomTypeface(CommonUtilities.TYPE_FACE.BEBAS, Typeface.NORMAL);
			viewHolder.secName.setCustomTypeface(CommonUtilities.TYPE_FACE.BEBAS, Typeface.NORMAL);
			viewHolder.secQues.setCustomTypeface(CommonUtilities.TYPE_FACE.BEBAS, Typeface.NORMAL);
			viewHolder.secCorr.setCustomTypeface(CommonUtilities.TYPE_FACE.BEBAS, Typeface.NORMAL);
			viewHolder.secIncorr.setCustomTypeface(CommonUtilities.TYPE_FACE.BEBAS, Typeface.NORMAL);
			viewHolder.custTvsectionTime.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI,Typeface.NORMAL);
			view.setTag(viewHolder);
				
		}else{
			viewHolder=(ViewHolder) view.getTag();
		}
		secInfo=sInfo.get(pos);

		viewHolder.secName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
		viewHolder.secQues.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
		viewHolder.secCorr.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
		viewHolder.secIncorr.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);


		viewHolder.secName.setText(secInfo.getSectionName());
		viewHolder.secQues.setText(secInfo.getQuesCount());
		viewHolder.secCorr.setText(secInfo.getCorrectMark());

		// The time field is shown only when allowSection is 0; any other value, such as 1, hides
		// it.
		viewHolder.custTvsectionTime.setVisibility(allowSection!=0?View.GONE:View.VISIBLE);
		viewHolder.custTvsectionTime.setText(secInfo.getSecTime());
		viewHolder.secIncorr.setText(secInfo.getNegativeMark());
		
		// Resets the background on every bind so a reused row does not keep a color set elsewhere.
		view.setBackgroundColor(Color.WHITE);
		if(sInfo.size()>1){
			// With several sections the details start collapsed and toggle on tapping the brief row
			viewHolder.secDet.setVisibility(View.GONE);
	        // A fresh listener replaces the previous one on each bind. It captures this row's
	        // holder, so a tap toggles the detail panel of the row it belongs to.
	        viewHolder.secBrf.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// isShown is false if the panel or any ancestor is hidden. A collapsed panel
					// hides the arrow when it expands, and the arrow reappears when the panel
					// collapses.
					if(viewHolder.secDet.isShown()){
						viewHolder.dropDownIcon.setVisibility(View.VISIBLE);
						CommonUtilities.collapse(viewHolder.secDet);
					}else{
						viewHolder.dropDownIcon.setVisibility(View.GONE);
						CommonUtilities.expand(viewHolder.secDet);
					}
					
				}
			});
		}else{
			// With a single section there is nothing to toggle, so the summary is hidden and the
			// detail panel keeps the visibility given in the layout.
			viewHolder.secBrf.setVisibility(View.GONE);
		}
		return view;
	}
	
	/**
	 * Plain holder kept in the row's tag, so a reused view skips the findViewById lookups and the
	 * first-time font setup.
	 */
	static class ViewHolder{
		ImageView dropDownIcon; 
		RelativeLayout secBrf, secDet;
		CustomTextviews secName, secQuesTitle, secCorrTitle, secIncorrTitle,
				secQues, secCorr, secIncorr, custTvsectionTime;
	}
}
