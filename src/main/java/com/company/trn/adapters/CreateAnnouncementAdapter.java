/*
 * Supplies the pages of a ViewPager for building an announcement, one page per inner list in ad. A
 * page whose list has entries shows them in a RecyclerView; that list's adapter reports clicks
 * back here, and they go on to the static listener. An empty page instead reveals title and text
 * fields, whose edits reach the same listener. Because the listener is static, the most recent
 * constructor call decides where every page's events go.
 */
package com.company.trn.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.company.trn.R;
import com.company.trn.create.OnElementViewPagerClick;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

public class CreateAnnouncementAdapter extends PagerAdapter
        implements CreateAnnouncementRvAdapter.OnElementRecyclerViewClickListener {

    public Context context;
    /**
     * Shared by all instances and replaced by each construction, so events from pages of an older
     * adapter reach the newest listener.
     */
    public static OnElementViewPagerClick mElementViewPagerClickListener;
    /**
     * Holds only the page inflated last, since instantiateItem overwrites it on each call.
     */
    public View itemView;

    public List<List<CreateAnnouncementRvList>> ad;

    public CreateAnnouncementAdapter(Context context, List<List<CreateAnnouncementRvList>> ad, OnElementViewPagerClick mElementViewPagerClickListener) {
        this.context = context;
        this.ad = ad;
        CreateAnnouncementAdapter.mElementViewPagerClickListener = mElementViewPagerClickListener;
    }

    @Override
    public void OnElementRecyclerViewClickListener(View view, String text, int lastPos) {
        mElementViewPagerClickListener.onElementViewPagerClick(view, text, lastPos);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast expects the root view of template_create_announcement to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getCount() {
        return ad.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching, so addView below adds the page exactly once.
        itemView = inflater.inflate(R.layout.template_create_announcement, container, false);

        // The last item of the first page, or null when that page is empty.
        String s = ad.get(0).isEmpty() ? null : ad.get(0).get(ad.get(0).size() - 1).text;

        // An empty list sends the page down the free-text path.
        if (!ad.get(position).isEmpty()) {
            RecyclerView recyclerView = itemView.findViewById(R.id.ad_rv);
            recyclerView.setAdapter(new CreateAnnouncementRvAdapter(context, ad.get(position), this));
        } else {
            TextInputLayout title_lt = itemView.findViewById(R.id.tit);
            TextInputLayout text_lt = itemView.findViewById(R.id.template_text_layout);
            TextView title = itemView.findViewById(R.id.title);
            TextView text = itemView.findViewById(R.id.template_text);

            // These fields are made visible only on this path; a list page leaves them as the
            // template sets them.
            title_lt.setVisibility(View.VISIBLE);
            text_lt.setVisibility(View.VISIBLE);

            title.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Sends the new title together with the current body text, so the listener
                    // always gets both values at once.
                    mElementViewPagerClickListener.onTextViewType(charSequence.toString(), text.getText().toString());
                }
                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The body is reported after the edit is applied, paired with the current
                    // title.
                    mElementViewPagerClickListener.onTextViewType(title.getText().toString(), editable.toString());
                }
            });

        }

        container.addView(itemView);

        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This identity check works because instantiateItem returns the page view itself as the
        // key object.
        return view == object;
    }

}
