/*
 * Collects a star rating, an optional message and, for low ratings, at least one reason, then
 * posts them as a form to the dashboard rating service. onCreate wires the views and reads the
 * serialized DashboardServiceHandler passed in the intent. Each click goes through onClick: the
 * four reason buttons flip their flags, and submit runs rating(), which validates before
 * executeQuery() sends the request. getWebResponse receives the reply, hides the loading dialog
 * and closes the screen only on success.
 */
package com.telranix.android.sealink.classes;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.DashboardServiceHandler;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.FormBody;

public class UserRating extends AppCompatActivity implements View.OnClickListener,OnWebServiceResult {
TextView user_rating_heading;
    EditText message;
    RatingBar userRating;
    Animation fadeIn,fadeOut;
    LinearLayout buttonContainer;
    Button checkingQuality,contentQuality,easeToOperate,anyOther,submitRating;
    View view_space;
    private Dialog customProcessing;
    /**
     * One flag per reason button, mirroring whether that button is currently shown as selected;
     * executeQuery reads them to build the reasons list.
     */
    boolean checkingQualityFlag=false,contentQualityFlag=false,easeToOperateFlag=false,anyOtherFlag=false;
    CallAddr Task;
    FormBody.Builder body;
    String URL;
    DashboardServiceHandler bean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_rating);

        customProcessing = new Dialog(this);

        Toolbar tb = (Toolbar) findViewById(R.id.user_rating_header);
        setSupportActionBar(tb);
        Drawable upArrow=ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        Objects.requireNonNull(upArrow).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(upArrow);

        fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

        message= findViewById(R.id.message);
        userRating= findViewById(R.id.user_rating_bar);
        buttonContainer= findViewById(R.id.button_container);
        user_rating_heading= findViewById(R.id.user_rating_heading);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

         // The passed-in item supplies the title, the heading and later the test_id sent to the
         // server; without it the layout's own title and heading stay.
         bean=(DashboardServiceHandler) getIntent().getSerializableExtra("data");
        if(bean!=null){
            setTitle(bean.getTitle());
            user_rating_heading.setText(bean.getTest_name());
        }

        view_space= findViewById(R.id.view_space);
        checkingQuality= findViewById(R.id.checking_quality);
        contentQuality= findViewById(R.id.content_quality);
        easeToOperate= findViewById(R.id.ease_to_operate);
        anyOther= findViewById(R.id.any_other);
        submitRating= findViewById(R.id.submit_rating);

        submitRating.setOnClickListener(this);
        checkingQuality.setOnClickListener(this);
        contentQuality.setOnClickListener(this);
        easeToOperate.setOnClickListener(this);
        anyOther.setOnClickListener(this);

        // Ratings of three stars or less reveal the functional area buttons
        userRating.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            // The float rating is truncated, so a half-star value such as 3.5 becomes 3 and still
            // counts as a low rating that reveals the reason buttons.
            int star = (int) rating;
            if(star<=3) {
                    // Showing only from GONE means view_space is hidden just on that transition,
                    // while the fade-in is reattached on every low rating change.
                    if (buttonContainer.getVisibility() == View.GONE) {
                        buttonContainer.setVisibility(View.VISIBLE);
                        view_space.setVisibility(View.GONE);
                    }
                    buttonContainer.setAnimation(fadeIn);
            }else{
                // Hiding only when visible keeps repeated high ratings from replaying the
                // fade-out; reason flags already toggled are not cleared here and are still sent.
                if(buttonContainer.getVisibility()==View.VISIBLE) {
                    buttonContainer.setAnimation(fadeOut);
                    buttonContainer.setVisibility(View.GONE);
                    view_space.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Each reason button toggles between the blue selected style with white text and the white
        // unselected style, flipping its flag in step so the look and the flag never disagree.
        switch (v.getId()){
            case R.id.checking_quality:{
                if(!checkingQualityFlag) {
                    checkingQuality.setBackgroundResource(R.drawable.blue_btn_user_rating);
                    checkingQuality.setTextColor(ContextCompat.getColor(this, R.color.white));
                    checkingQualityFlag=true;
                }else{
                    checkingQuality.setBackgroundResource(R.drawable.white_btn_user_rating);
                    checkingQuality.setTextColor(ContextCompat.getColor(this, R.color.user_rating_btn_text));
                    checkingQualityFlag=false;
                }
            }
            break;
            case R.id.content_quality:{
                if(!contentQualityFlag) {
                    contentQuality.setBackgroundResource(R.drawable.blue_btn_user_rating);
                    contentQuality.setTextColor(ContextCompat.getColor(this, R.color.white));
                    contentQualityFlag=true;
                }else{
                    contentQuality.setBackgroundResource(R.drawable.white_btn_user_rating);
                    contentQuality.setTextColor(ContextCompat.getColor(this, R.color.user_rating_btn_text));
                    contentQualityFlag=false;
                }
            }
            break;
            case R.id.ease_to_operate:{
                if(!easeToOperateFlag) {
                    easeToOperate.setBackgroundResource(R.drawable.blue_btn_user_rating);
                    easeToOperate.setTextColor(ContextCompat.getColor(this, R.color.white));
                    easeToOperateFlag=true;
                }else{
                    easeToOperate.setBackgroundResource(R.drawable.white_btn_user_rating);
                    easeToOperate.setTextColor(ContextCompat.getColor(this, R.color.user_rating_btn_text));
                    easeToOperateFlag=false;
                }
            }
            break;
            case R.id.any_other:{
                if(!anyOtherFlag) {
                    anyOther.setBackgroundResource(R.drawable.blue_btn_user_rating);
                    anyOther.setTextColor(ContextCompat.getColor(this, R.color.white));
                    anyOtherFlag=true;
                }else{
                    anyOther.setBackgroundResource(R.drawable.white_btn_user_rating);
                    anyOther.setTextColor(ContextCompat.getColor(this, R.color.user_rating_btn_text));
                    anyOtherFlag=false;
                }
            }
            break;
            case R.id.submit_rating:{
                rating();
            }
            break;
        }
    }

    private void rating() {
        List<String> msg=new ArrayList<>();
        // Same truncation as the listener: 0 means no stars, 1 to 3 is low, 4 and above needs no
        // reason.
        int rating= (int) userRating.getRating();
        if(rating==0) msg.add("Please provide rating");
        // A low rating with no reason selected is rejected, e.g. 2 stars and all four flags false
        // gives the functional area prompt.
        if(rating>=1 && rating<=3){
            if(!checkingQualityFlag && !contentQualityFlag && !easeToOperateFlag && !anyOtherFlag) msg.add("Please select any functional area");
        }
        // Only the first problem is shown; the two checks cannot both fail, since they need a
        // rating of 0 and 1 to 3 respectively.
        if(msg.size()>0) Toast.makeText(this,msg.get(0),Toast.LENGTH_SHORT).show();
        else executeQuery();
    }

    private void executeQuery() {
        List<String> mylist = new ArrayList<String>();
        if(checkingQualityFlag) mylist.add("Checking Quality");
        if(contentQualityFlag) mylist.add("Content Quality");
        if(easeToOperateFlag) mylist.add("Ease To Operate");
        if(anyOtherFlag) mylist.add("Any Other");
        // Selected reasons are joined in fixed button order, e.g. checking and ease flags give
        // "Checking Quality,Ease To Operate"; none selected gives an empty string.
        String reasons= TextUtils.join(",",mylist);
        if(NetworkStatus.getInstance(this).isConnectedToInternet()){
            // The rating field is the raw float as text, so four stars are sent as "4.0", and the
            // message is sent as typed, empty when blank.
            body=new FormBody.Builder()
                    .add("action","dashboard_rating")
                    .add("user_id", SharedPrefManager.getPrefVal(this,"user_id"))
                    .add("test_id",bean.getTest_id())
                    .add("rating",""+userRating.getRating())
                    .add("message",!message.getText().toString().isEmpty()?message.getText().toString():"")
                    .add("reasons",reasons);
            URL= CommonUtilities.getDomainOneUrl(this) + "/app/sas_wts_Services/k12_app_services_20.php";
            Task = new CallAddr(this,URL,body,CommonUtilities.SERVICE_TYPE.DASHBOARD_RATING,this);
            // The loading dialog is shown before the task starts and is only dismissed in
            // getWebResponse.
            CommonUtilities.showLoading(customProcessing,this,Task,"Loading...",false,false);
            Task.execute();
        }else{
            Toast.makeText(this,"Network Problem",Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean isSuccessful) {
        // The dialog is hidden first, whatever the service type or outcome, so a failed reply does
        // not leave it on screen.
        CommonUtilities.hideLoading(customProcessing);
        if(serviceType== CommonUtilities.SERVICE_TYPE.DASHBOARD_RATING){
            // On success the server's message is shown and the screen closes; otherwise the
            // message is shown and the screen stays open so the user can resubmit.
            if(CommonUtilities.checkSuccess(result)){
                Toast.makeText(this,CommonUtilities.checkErrorMessage(result),Toast.LENGTH_SHORT).show();
                finish();
            }else{
                Toast.makeText(this,CommonUtilities.checkErrorMessage(result),Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch(id){
            case android.R.id.home:
                // The toolbar's up arrow is routed through the back action, so it closes the
                // screen the same way as the back key.
                this.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
