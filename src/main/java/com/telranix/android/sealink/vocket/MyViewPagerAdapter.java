/*
 * Supplies ViewPager pages that each show one word from the list, with its capitalised first
 * letter and an HTML detail fetched from the server. instantiateItem inflates a page, binds its
 * views into shared fields through init and starts executeQuery for that word's id. The response
 * callback restores the requesting page's views into those fields and then hands off to
 * getWebResponse. getWebResponse either loads the HTML into the WebView or switches the page to an
 * error state through showView. One loading dialog is shared by all pages.
 */
package com.telranix.android.sealink.vocket;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.List;

import okhttp3.FormBody;

import org.json.JSONObject;

public class MyViewPagerAdapter extends PagerAdapter implements View.OnClickListener, OnWebServiceResult {

    private final Context context;
    /**
     * A single dialog for every page. Each executeQuery shows it, and each response hides it.
     */
    private final Dialog customProcessing;
    private final List<AlphabetHandler> list;
    private final LayoutInflater inflater;

    /**
     * These fields point at the page most recently bound by init or restored by a response
     * callback. ViewPager instantiates neighbouring pages ahead of time, so the fields are
     * overwritten often.
     */
    private WebView wvDetail;
    private View root, blankView;
    private TextView noItemText, tvAlphabet, tvWord;
    private ImageView noNetwork;

    private FormBody.Builder body;
    private final int SERVER_ERROR = 0, NETWORK_ERROR = 1, CONTENT_VIEW = 2;
    private String alphabet, word;

    public MyViewPagerAdapter(Context context, List<AlphabetHandler> list) {
        customProcessing = new Dialog(context);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the inflated page view itself as the page key, so an identity
        // comparison is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final View view = inflater.inflate(R.layout.vocket_detail, container, false);

        init(view);

        word = (this.list.get(position).getWord());

        //first character
        alphabet = word.substring(0, 1).toUpperCase();
        tvAlphabet.setText(alphabet);
        tvWord.setText(word);

        // The request starts while the page is being built, so each page fetches its own detail as
        // soon as the pager creates it.
        executeQuery(this.list.get(position).getId());

        container.addView(view);

        return view;
    }

    private void init(View root){
        blankView = root.findViewById(R.id.blankView);
        noItemText = root.findViewById(R.id.noItemText);
        noNetwork = root.findViewById(R.id.noNetwork);
        noNetwork.setOnClickListener(this);

        wvDetail = root.findViewById(R.id.wvDetail);
        tvAlphabet = root.findViewById(R.id.tvAlphabet);
        tvWord = root.findViewById(R.id.tvWord);

        CommonUtilities.setTypeface(context, tvAlphabet, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 1);
        CommonUtilities.setTypeface(context, tvWord, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context, noItemText, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the page view returned by instantiateItem, so it can be removed from the
        // container directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    public void executeQuery(int id) {
        CommonUtilities._Log(CommonUtilities.logs.e, "VDF", "line 78");
        if(NetworkStatus.getInstance(context).isConnectedToInternet()){
            CommonUtilities._Log(CommonUtilities.logs.e, "VDF", "line 81");

            // A fresh builder is created for each request because the form's id differs from page
            // to page.
            body = new FormBody.Builder();

            body.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
            body.add("id", ""+id);

            // keep this page's views so its response is drawn into the same page
            final View pageBlankView = blankView;
            final TextView pageNoItemText = noItemText;
            final ImageView pageNoNetwork = noNetwork;
            final WebView pageWvDetail = wvDetail;
            OnWebServiceResult pageResult = new OnWebServiceResult() {
                @Override
                public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean status) {
                    // All four fields must be restored before delegating, because showView and
                    // loadWebView read them and other pages may have been instantiated since this
                    // request began.
                    blankView = pageBlankView;
                    noItemText = pageNoItemText;
                    noNetwork = pageNoNetwork;
                    wvDetail = pageWvDetail;
                    MyViewPagerAdapter.this.getWebResponse(result, serviceType, status);
                }
            };

            CallAddr callAddr = new CallAddr(
                    context,
                    CommonUtilities.getDomainTwoUrl(context) + "/api/api_init.php?api=vocket&action=getvocket",
                    body,
                    CommonUtilities.SERVICE_TYPE.VOCKET_WORD_LIST,
                    pageResult);

            CommonUtilities.showLoading( customProcessing,  context, "Please wait...", callAddr, false);
            callAddr.execute();
        }else{
            CommonUtilities._Log(CommonUtilities.logs.e, "VM", "executeQuery no internet");
            // Without a connection no request is made, and the page shows the no-network state at
            // once.
            showView(NETWORK_ERROR, "");
        }
        CommonUtilities._Log(CommonUtilities.logs.e, "VDF", "line 94");
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean status) {
        // The shared dialog is hidden first, on every outcome.
        CommonUtilities.hideLoading(customProcessing);
        try{
            // An empty result shows a generic error, and success equal to 1 shows the content and
            // loads the data. Any other success value shows the server message extracted by
            // checkErrorMessage. Any exception, including a JSON parse failure, a missing key or a
            // null result, falls through to the generic error.
            if(result.isEmpty()){
                showView(SERVER_ERROR, "Something went wrong. Please try later");
            }else{
                JSONObject jsonObject = new JSONObject(result);
                int success = jsonObject.getInt("success");
                if(success == 1){
                    showView(CONTENT_VIEW, "");

                    loadWebView(jsonObject.getString("data"));
                }else{
                    showView(SERVER_ERROR, CommonUtilities.checkErrorMessage(result));
                }
            }
        }catch (Exception e){
            showView(SERVER_ERROR, "Something went wrong. Please try later");
            e.printStackTrace();
        }
    }

    /**
     * Switches among three page states, and only SERVER_ERROR uses errorMessage. An id other than
     * SERVER_ERROR, NETWORK_ERROR or CONTENT_VIEW changes nothing.
     */
    public void showView(int id, String errorMessage){
        switch (id){
            case SERVER_ERROR:
                noItemText.setText(errorMessage);
                blankView.setVisibility(View.VISIBLE);
                noItemText.setVisibility(View.VISIBLE);
                noNetwork.setVisibility(View.GONE);
                break;
            case NETWORK_ERROR:
                blankView.setVisibility(View.VISIBLE);
                noItemText.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                break;
            case CONTENT_VIEW:
                blankView.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);
                break;
        }
    }

    private void loadWebView(String data) {
        // Returning true consumes the long press, so the WebView's default long-press handling
        // does not start.
        wvDetail.setOnLongClickListener(view -> true);
        wvDetail.setLongClickable(false);
        wvDetail.getSettings().setBuiltInZoomControls(false);
        // The HTML is loaded with empty base and history URLs, and a line break is appended after
        // it.
        wvDetail.loadDataWithBaseURL("", data + "<br/>", "text/html", null, "");
    }

    @Override
    public void onClick(View view) {

    }

}
