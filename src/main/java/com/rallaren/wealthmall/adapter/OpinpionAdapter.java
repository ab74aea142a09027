/*
 * Lists expert opinions, and each row shows the author's name, company, question text and round
 * avatar, with comment, favorite and share buttons. objOpinion is shared between getView and the
 * click listener. Binding a row sets it and builds share content from it. A share tap sets it to
 * the tapped row's object, builds the content again and opens the share panel. initShareController
 * only acts when a current user id exists; it fills WeiXin friend and circle content and registers
 * the matching handlers on mController.
 */
package com.rallaren.wealthmall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.control.CircularImage;
import com.rallaren.wealthmall.control.ImageButtonEx;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AsyncImageLoader;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpinpionAdapter extends BaseAdapter {

    private JSONArray data = null;
    /**
     * Holds the row most recently bound by getView, or the row whose share button was tapped.
     * initShareController builds share content from it.
     */
    private JSONObject objOpinion = null;
    private Context currentContext = null;
    private AsyncImageLoader asyncImageLoader = null;
    /**
     * These three hold the buttons of the row bound most recently; each getView call overwrites
     * them.
     */
    private ImageButtonEx btnComments = null;
    private ImageButtonEx btnShare = null;
    private ImageButtonEx btnFavorite = null;

    /**
     * One social service object, fetched by descriptor, carries the share media that openShare
     * shows.
     */
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    /**
     * The tag is parsed as an int and compared with R.id values, so each button's tag must hold
     * its id as a decimal string. A non-numeric tag throws NumberFormatException. Only the share
     * button acts; it shares the row its ImageButtonEx carries.
     */
    private View.OnClickListener OnClickExtensionFunctions = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (Integer.parseInt(v.getTag().toString())) {
                case R.id.btnShare:
                    View button = v;
                    // Climbs from the clicked view up through its parents to the enclosing
                    // ImageButtonEx, whose tag getView set to the row's JSON object.
                    while (!(button instanceof ImageButtonEx))
                        button = (View) button.getParent();
                    objOpinion = (JSONObject) button.getTag();
                    try {
                        // A missing question or title key aborts the build, and the panel still
                        // opens with whatever media mController already holds.
                        initShareController();
                    } catch (JSONException e) {
                    }
                    // 打开分享面板
                    mController.openShare(AppContext.getExpertCommentsListActivity(),false);
                    break;
            }
        }
    };

    public OpinpionAdapter(Context context, JSONArray dataList) {
        this.currentContext = context;
        this.data = dataList;

        this.asyncImageLoader = new AsyncImageLoader();
    }

    public void resetData(JSONArray dataList, boolean append) {
        try {
            // A null or empty list leaves data untouched but still refreshes. Appending adds each
            // object at the end; replacing keeps the caller's array by reference.
            if (dataList != null && dataList.length() > 0)
                if (append)
                    for (int i = 0; i < dataList.length(); i++)
                        this.data.put(dataList.getJSONObject(i));
                else
                    this.data = dataList;

            this.notifyDataSetChanged();
        } catch (JSONException e) {
        }
    }

    private void initShareController() throws JSONException{
        // Without a current user id nothing is set, and mController keeps whatever media an
        // earlier call gave it.
        if(AppContext.getCurrentUserId()!=null){
            WeiXinShareContent weixinContent = new WeiXinShareContent();
            // Share text is the opinion's question and title, but the target URL points to the
            // current user's personal card page, not to the opinion.
            weixinContent.setShareContent(objOpinion.getString("question"));
            weixinContent.setTitle(objOpinion.getString("title"));
            weixinContent.setTargetUrl(AppContext.getWebSiteBaseAddress() + "/app/user/personalCard.jsp?viewmode=0&userId=" + AppContext.getCurrentUserId());
            // The same fixed sample image from the site is used for every share.
            UMImage mUMImgBitmap = new UMImage(AppContext.getExpertCommentsListActivity(),AppContext.getWebSiteBaseAddress() + "/app/upload/user/sample.jpg");
            weixinContent.setShareImage(mUMImgBitmap);
            // Friend-chat content is set first and circle content second, both on the same
            // mController.
            mController.setShareMedia(weixinContent);

            CircleShareContent circleMedia = new CircleShareContent();
            circleMedia.setShareContent(objOpinion.getString("question"));
            circleMedia.setTitle(objOpinion.getString("title"));
            circleMedia.setShareImage(mUMImgBitmap);
            circleMedia.setTargetUrl(AppContext.getWebSiteBaseAddress() + "/app/user/personalCard.jsp?viewmode=0&userId=" + AppContext.getCurrentUserId());
            mController.setShareMedia(circleMedia);

            // Both handlers use the same dev key and secret; the second is switched to circle mode
            // before it is added to the SDK.
            UMWXHandler wxHandler = new UMWXHandler(AppContext.getExpertCommentsListActivity(), AppContext.getWebxinDevKey());
            wxHandler.addToSocialSDK();
            wxHandler.setSecret(AppContext.getWebxinSecret());

            UMWXHandler wxCircleHandler = new UMWXHandler(AppContext.getExpertCommentsListActivity(), AppContext.getWebxinDevKey());
            wxCircleHandler.setToCircle(true);
            wxCircleHandler.addToSocialSDK();
            wxCircleHandler.setSecret(AppContext.getWebxinSecret());
        }
    }

    @Override
    public int getCount() {
        return this.data.length();
    }

    @Override
    public Object getItem(int position) {
        try {
            // A position out of range throws inside get and yields null.
            return this.data.get(position);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = ((LayoutInflater) this.currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_opinion, null);

        try {
            // Sets the shared field to this row, so after scrolling objOpinion refers to whichever
            // row was bound last.
            objOpinion = (JSONObject) this.data.get(position);

            TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
            TextView txtCompany = (TextView) convertView.findViewById(R.id.txtCompany);
            TextView txtOpinion = (TextView) convertView.findViewById(R.id.txtOpinion);

            btnComments = (ImageButtonEx) convertView.findViewById(R.id.btnComments);
            btnFavorite = (ImageButtonEx) convertView.findViewById(R.id.btnFavorite);
            btnShare = (ImageButtonEx) convertView.findViewById(R.id.btnShare);
            // All three buttons get the same listener, but only the share id is handled in it.
            btnComments.setOnClickButton(this.OnClickExtensionFunctions);
            btnFavorite.setOnClickButton(this.OnClickExtensionFunctions);
            btnShare.setOnClickButton(this.OnClickExtensionFunctions);
            // The share tap reads this object back through the button's tag rather than
            // objOpinion, which may by then belong to another row.
            btnShare.setTag(objOpinion);

            final CircularImage btnImage = (CircularImage) convertView.findViewById(R.id.ItemImage);
            // Tagged with the row object so the download callback can check by identity that this
            // view still shows it.
            btnImage.setTag(objOpinion);

            if (objOpinion.has("creatorImg")
                    && objOpinion.getString("creatorImg") != null
                    && !objOpinion.getString("creatorImg").equals("")) {
                // The base address and creatorImg are joined with one added slash.
                String imageUrl = AppContext.getWebSiteBaseAddress() + "/" + objOpinion.getString("creatorImg");
                Drawable cachedImage = this.asyncImageLoader.getCache(imageUrl);
                if (cachedImage != null)
                    btnImage.setImageDrawable(cachedImage);
                else {
                    btnImage.setImageResource(R.drawable.nophoto);
                    // Captured in a final local because objOpinion will change before the download
                    // ends.
                    final JSONObject row = objOpinion;
                    this.asyncImageLoader.loadDrawable(imageUrl,
                            new AsyncImageLoader.ImageCallback() {
                                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                                    // The tag tells whether the row still shows this item.
                                    if (imageDrawable != null && btnImage.getTag() == row)
                                        btnImage.setImageDrawable(imageDrawable);
                                }
                            }
                            , R.drawable.nophoto);
                }
            } else
                btnImage.setImageResource(R.drawable.nophoto);

            txtName.setText(objOpinion.getString("gustName"));
            txtCompany.setText(objOpinion.getString("company"));
            txtOpinion.setText(objOpinion.getString("question"));

            // Rebuilds the share content for every bound row when a user is set, and creates and
            // registers two new handlers each time.
            initShareController();
        } catch (Exception e) {
        }

        return convertView;
    }


}
