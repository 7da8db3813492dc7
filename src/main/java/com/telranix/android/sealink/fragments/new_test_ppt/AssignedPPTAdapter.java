/*
 * Binds ScheduleHandler rows to cards that each embed a WebView preview of a presentation, plus a
 * status icon and a rating button. Rows live in a static list shared by every instance, so the
 * fragment's addItem calls and its clearing of AssignedPPTAdapter.list act on the same data the
 * RecyclerView reads. Tapping a card opens PPTWebView. Tapping the rating button goes to the
 * ClickListener given to setClickListener.
 */
package com.telranix.android.sealink.fragments.new_test_ppt;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class AssignedPPTAdapter extends RecyclerView.Adapter<AssignedPPTAdapter.ScheduleHolder>
{
    /**
     * Static: the one-argument constructor leaves it untouched, so rows persist across adapter
     * instances until a caller clears them, while the two-argument constructor replaces it for all
     * instances.
     */
    public static List<ScheduleHandler> list = new ArrayList<>();
    Context context;
    ClickListener clickListener;
    String date = "";
    /**
     * Holds the most recently built HTML; each bind of a row without a pptlink overwrites it.
     */
    private String sb_new = "";

    public AssignedPPTAdapter(Context context, List<ScheduleHandler> list)
    {
        AssignedPPTAdapter.list = list;
        this.context = context;
    }

    public AssignedPPTAdapter(Context context)
    {
        this.context = context;
    }

    /**
     * Appends and redraws the whole list; the fragment calls it once per row while parsing a page.
     */
    public void addItem(ScheduleHandler item)
    {
        list.add(item);
        notifyDataSetChanged();
    }

    @Override
    public ScheduleHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.assigned_ppt_row_new, parent, false);
        return new ScheduleHolder(view);
    }

    @Override
    public void onBindViewHolder(final ScheduleHolder holder, int position)
    {
        holder.text1.setText(list.get(position).getTopic());
        holder.text2.setText(list.get(position).getPpt_name());
        // Rows without a pptlink are drawn from the myhtml.html asset with the embed id filled in;
        // rows with one load that URL directly.
        if(list.get(position).getPptlink().equalsIgnoreCase(""))
        {
            CommonUtilities._Log(CommonUtilities.logs.e,"AssignedPPT", "if link=" + list.get(position).getPptlink());
            // The context must be a TutorAssignedPPTs activity, because its window manager is
            // reached through a cast that throws ClassCastException otherwise. The preview size
            // follows the screen: for 1080x1920, the height is 1920 / 7 = 274 and the width is
            // 1080 - 45 = 1035.
            DisplayMetrics metrics = new DisplayMetrics();
            ((TutorAssignedPPTs) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int cardHeight = (metrics.heightPixels / 7);
            int cardWidth = metrics.widthPixels - 45;

            CommonUtilities._Log(CommonUtilities.logs.e,"card=", "h=" + cardHeight + " w=" + cardWidth);

            String htmlText = "";
            try
            {
                // If the asset can't be read, htmlText stays "" and an empty page is loaded.
                htmlText = CommonUtilities.readFromAssets(context, "myhtml.html");
            }
            catch (Exception e)
            {
            }
            // Every "change" in the template becomes the HTML-escaped embed id, and every "WxH"
            // becomes the size, for example "1035x274". replaceAll treats its pattern as a regex,
            // but "WxH" holds no special characters.
            sb_new = htmlText.replace("change", TextUtils.htmlEncode(list.get(position).getEmbedid()));
            sb_new = sb_new.replaceAll("WxH", cardWidth + "x" + cardHeight);

            //Load the embed template sized to the card
            startWebView(holder.ppt_webview, sb_new);
        }
        else
        {
            CommonUtilities._Log(CommonUtilities.logs.e,"AssignedPPT", "else link=" + list.get(position).getPptlink());
            startNewPPTWebView(holder.ppt_webview, list.get(position).getPptlink());
        }


        // Positions are read at tap time through getAdapterPosition, so the extras match the row's
        // current place in the list.
        holder.rl.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                context.startActivity(new Intent(context, PPTWebView.class)
                        .putExtra("header_text", list.get(holder.getAdapterPosition()).getPpt_name())
                        .putExtra("link", list.get(holder.getAdapterPosition()).getEmbedid())
                        .putExtra("ppt_link", list.get(holder.getAdapterPosition()).getPptlink())
                );
            }
        });

        // rating_alert 1 means done and rateable, and 0 means done with the button hidden. Any
        // other value shows the row as upcoming with a disabled button that has no background.
        if (list.get(position).getRating_alert() == 1)
        {
            holder.status_image.setImageResource(R.drawable.tick);
            holder.rate_btn.setVisibility(View.VISIBLE);
            holder.rate_btn.setEnabled(true);
            holder.rate_btn.setText("Rate it");
            holder.rate_btn.setBackground(ContextCompat.getDrawable(context, R.drawable.white_with_blue_stroke_btn_states));
            holder.rate_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.star_icon, 0, 0, 0);
        }
        else if (list.get(position).getRating_alert() == 0)
        {
            holder.status_image.setImageResource(R.drawable.tick);
            holder.rate_btn.setVisibility(View.GONE);
        }
        else
        {
            holder.status_image.setImageResource(R.drawable.next);
            holder.rate_btn.setText("Upcoming");
            holder.rate_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.upcoming, 0, 0, 0);
            holder.rate_btn.setEnabled(false);
            holder.rate_btn.setBackground(null);
        }

        holder.rate_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickListener is used without a null check, so setClickListener must have run
                // before this fires.
                clickListener.ItemClicked(v, holder.getAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount()
    {
        return list.size();
    }

    public class ScheduleHolder extends RecyclerView.ViewHolder
    {
        CardView card_view;
        RelativeLayout rl, ppt_view;
        WebView ppt_webview;
        TextView text1, text2;
        ImageView status_image;
        Button rate_btn;

        public ScheduleHolder(View view)
        {
            super(view);
            rl =  view.findViewById(R.id.ss);
            card_view =  view.findViewById(R.id.card_view);
            ppt_view =  view.findViewById(R.id.ppt_view);
            ppt_webview =  view.findViewById(R.id.ppt_webview);
            rate_btn =  view.findViewById(R.id.rate_it);
            status_image = view.findViewById(R.id.status_img);
            text1 = view.findViewById(R.id.text1);
            text2 = view.findViewById(R.id.text2);
        }
    }


    /**
     * Loads an HTML string into the WebView with JavaScript on and a wide viewport; links followed
     * inside the page load in the same WebView. Nothing is loaded while offline, so the view keeps
     * what it showed before.
     */
    private void startWebView(WebView webView, String string)
    {
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearDisappearingChildren();
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });

        if (NetworkStatus.getInstance(context).isConnectedToInternet())
        {
            webView.loadUrl("");
            webView.loadData(string, "text/html", null);
        }
    }

    /**
     * Uses the same settings and link handling as startWebView, but loads the pptlink URL itself,
     * again only when online.
     */
    private void startNewPPTWebView(WebView webView, String url)
    {
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearDisappearingChildren();
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });

        if (NetworkStatus.getInstance(context).isConnectedToInternet())
        {
            webView.loadUrl(url);
        }
    }

    public void setClickListener(ClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    /**
     * Receives rating-button taps with the row's position at the time of the tap.
     */
    public interface ClickListener {
        void ItemClicked(View v, int position);
    }
}
