/*
 * Lists followed users, and each row shows a name, a company and an avatar that AsyncImageLoader
 * fetches while a placeholder is shown. resetData either appends new users to the held array or
 * swaps in the given one. getView binds each row and tags the ImageView with its row object, so a
 * late download only lands on a row that still shows that user.
 */
package com.rallaren.wealthmall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AsyncImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsAttentionAdapter extends BaseAdapter {

    private Context currentContext = null;
    private JSONArray data = null;
    private AsyncImageLoader asyncImageLoader = null;

    public NewsAttentionAdapter(Context context, JSONArray dataList) {
        this.currentContext = context;
        this.data = dataList;

        this.asyncImageLoader = new AsyncImageLoader();
    }

    public void resetData(JSONArray dataList, boolean append) {
        try {
            // A null or empty list changes nothing but still notifies. Appending puts each object
            // into the held array in order; replacing holds the caller's array itself, so the
            // adapter sees any later changes to it.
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

    @Override
    public int getCount() {
        return this.data.length();
    }

    @Override
    public Object getItem(int position) {
        try {
            // Offset by one: position 1 returns element 0, and position 0 asks for index -1, which
            // throws and returns null. getView uses positions without this offset.
            return this.data.get(position - 1);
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
            convertView = ((LayoutInflater) this.currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.new_item_attentionuser, null);

        try {
            // Each element must be a JSONObject. Any exception while binding, such as a failed
            // cast or a missing gustName or company key, is swallowed and the row is returned as
            // far as it was filled.
            final JSONObject objUser = (JSONObject) this.data.get(position);

            TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
            TextView txtCompany = (TextView) convertView.findViewById(R.id.txtCompany);
            final ImageView imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
            // Tagged with the row object itself; the callback compares by identity, so an equal
            // but distinct object would not match.
            imgPhoto.setTag(objUser);

            if (objUser.has("creatorImg")
                    && objUser.getString("creatorImg") != null
                    && !objUser.getString("creatorImg").equals("")) {
                // The base address and creatorImg are joined with one added slash.
                String imageUrl = AppContext.getWebSiteBaseAddress() + "/" + objUser.getString("creatorImg");
                Drawable cachedImage = this.asyncImageLoader.getCache(imageUrl);
                if (cachedImage != null)
                    imgPhoto.setImageDrawable(cachedImage);
                else {
                    // The placeholder shows until the download finishes and stays if the download
                    // returns null.
                    imgPhoto.setImageResource(R.drawable.nophoto);
                    this.asyncImageLoader.loadDrawable(imageUrl,
                            new AsyncImageLoader.ImageCallback() {
                                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                                    // The tag tells whether the row still shows this item.
                                    if (imageDrawable != null && imgPhoto.getTag() == objUser)
                                        imgPhoto.setImageDrawable(imageDrawable);
                                }
                            }
                            , R.drawable.nophoto);
                }
            } else
                imgPhoto.setImageResource(R.drawable.nophoto);

            txtName.setText(objUser.getString("gustName"));
            txtCompany.setText(objUser.getString("company"));
        } catch (Exception e) {
        }

        return convertView;
    }
}
