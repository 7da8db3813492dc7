/*
 * Shows the detail of one vocket word inside a fragment. onCreateView inflates the detail layout
 * and binds its views. A host then calls executeQuery with a context and an AlphabetHandler, which
 * posts the word id and stored user id while a loading dialog is up. getWebResponse hides the
 * dialog, updates the host pager's hint and fills the WebView, or switches to an error state
 * through showView. The context and handler from the last executeQuery are kept so that tapping
 * the no-network image repeats the same request.
 */
package com.telranix.android.sealink.vocket;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONObject;

public class VocketDetailFragment extends Fragment implements OnWebServiceResult, View.OnClickListener {

    /**
     * Replaced on each executeQuery, and the previous dialog is dismissed first so it is not left
     * showing.
     */
    private Dialog customProcessing;
    private CardView cardView;
    private View blankView;
    private WebView wvDetail;
    private TextView noItemText, tvAlphabet, tvWord;
    private ImageView noNetwork;

    private FormBody.Builder body;
    private final int SERVER_ERROR = 0, NETWORK_ERROR = 1, CONTENT_VIEW = 2;
    private AlphabetHandler handler;
    private String word;
    /**
     * This is the context passed to executeQuery, not the fragment's own. getWebResponse casts it
     * to VocketDetailPager, so callers must pass that activity.
     */
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.vocket_detail, container, false);

        init(root);

        return root;
    }

    private void init(View root){
        cardView = root.findViewById(R.id.cardView);
        blankView = root.findViewById(R.id.blankView);
        noItemText = root.findViewById(R.id.noItemText);
        noNetwork = root.findViewById(R.id.noNetwork);
        noNetwork.setOnClickListener(this);

        wvDetail = root.findViewById(R.id.wvDetail);
        tvAlphabet = root.findViewById(R.id.tvAlphabet);
        tvWord = root.findViewById(R.id.tvWord);

        CommonUtilities.setTypeface(getActivity(), tvAlphabet, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 1);
        CommonUtilities.setTypeface(getActivity(), tvWord, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(getActivity(), noItemText, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void executeQuery(Context context, AlphabetHandler handler) {
        CommonUtilities._Log(CommonUtilities.logs.e, "VDF", "line 78");
        // Saved before the connectivity check, so a retry from onClick has them even when the
        // first attempt fails offline.
        this.context = context;
        this.handler = handler;
        if(NetworkStatus.getInstance(context).isConnectedToInternet()){
            CommonUtilities._Log(CommonUtilities.logs.e, "VDF", "line 81");

            // The word is shown before the request is sent. setWordText tolerates views that
            // onCreateView has not created yet.
            setWordText(handler.getWord());

            body = new FormBody.Builder();

            body.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
            body.add("id", ""+handler.getId());

            // This fragment posts to the domain-one URL and receives the callback itself.
            CallAddr callAddr = new CallAddr(
                    context,
                    CommonUtilities.getDomainOneUrl(context) + "/api/api_init.php?api=vocket&action=getvocket",
                    body,
                    CommonUtilities.SERVICE_TYPE.VOCKET_WORD_LIST,
                    this);

            if(customProcessing != null){
                customProcessing.dismiss();
            }
            this.customProcessing = new Dialog(context);
            CommonUtilities.showLoading( customProcessing,  context, "Please wait...", callAddr, false);
            callAddr.execute();
        }else{
            CommonUtilities._Log(CommonUtilities.logs.e, "VM", "executeQuery no internet");
            showView(NETWORK_ERROR, "");
        }
        CommonUtilities._Log(CommonUtilities.logs.e, "VDF", "line 94");
    }

    private void setWordText(String word){
        this.word = word;
        // The word must be non-empty; for example, "boat" gives "B".
        String firstAlphabet = word.substring(0, 1).toUpperCase();

        // The null checks let executeQuery run before onCreateView. On success getWebResponse
        // calls setWordText again with the saved word, so the views get filled once they exist.
        if(tvAlphabet != null)
            tvAlphabet.setText(firstAlphabet);

        if(tvWord != null)
            tvWord.setText(word);
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean status) {
        CommonUtilities.hideLoading(customProcessing);
        try{
            // An empty result or any exception shows the generic error, and success equal to 1
            // shows the content. Any other success value shows the text from checkErrorMessage. If
            // the context is not a VocketDetailPager, the cast fails and also lands in the catch.
            if(result.isEmpty()){
                showView(SERVER_ERROR, "Something went wrong. Please try later");
            }else{
                JSONObject jsonObject = new JSONObject(result);
                int success = jsonObject.getInt("success");
                if(success == 1){
                    // hint stays hidden once the vocket_detail_hint pref is set
                    ((VocketDetailPager)context).vocketDetailHint.setVisibility(SharedPrefManager.getBooleanPrefVal(context, "vocket_detail_hint")?View.GONE:View.VISIBLE);

                    showView(CONTENT_VIEW, "");

                    setWordText(word);
                    loadWebView(jsonObject.getString("data"));
                }else{
                    showView(SERVER_ERROR, CommonUtilities.checkErrorMessage(result));
                }
            }
        }catch (Exception e){
            showView(SERVER_ERROR, "Something went wrong. Please try later");
            // Only failures that throw are reported, with the service type, the request body and
            // the raw result attached.
            CommonUtilities.sendErrorReport(this.getContext(), serviceType, body, result, e);
            e.printStackTrace();
        }
    }

    private void loadWebView(String data) {
        CommonUtilities._Log(CommonUtilities.logs.e, "VDF", "loadWebView data="+data);
        // Consuming the long press keeps the WebView's default long-press handling from starting.
        wvDetail.setOnLongClickListener(view -> true);
        wvDetail.setLongClickable(false);
        wvDetail.getSettings().setBuiltInZoomControls(false);
        wvDetail.loadDataWithBaseURL("", data, null, "text/html", "");
    }

    /**
     * Uses the same three states as the pager adapter, but also hides the card in both error
     * states and shows it with the content.
     */
    public void showView(int id, String errorMessage){
        switch (id){
            case SERVER_ERROR:
                noItemText.setText(errorMessage);
                cardView.setVisibility(View.GONE);
                blankView.setVisibility(View.VISIBLE);
                noItemText.setVisibility(View.VISIBLE);
                noNetwork.setVisibility(View.GONE);
                break;
            case NETWORK_ERROR:
                cardView.setVisibility(View.GONE);
                blankView.setVisibility(View.VISIBLE);
                noItemText.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                break;
            case CONTENT_VIEW:
                cardView.setVisibility(View.VISIBLE);
                blankView.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides any loading dialog still showing, so it does not outlive the fragment.
        CommonUtilities.hideLoading(customProcessing);
    }

    @Override
    public void onClick(View view) {
        // Retries with the context and handler saved by the last executeQuery.
        if(view.getId() == R.id.noNetwork)
            executeQuery(context, handler);
    }

}
