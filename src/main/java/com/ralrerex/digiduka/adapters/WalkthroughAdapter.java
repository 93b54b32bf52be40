/*
 * Supplies the pages of a ViewPager walkthrough from four parallel arrays indexed by page
 * position: image, header, optional subheader and message. instantiateItem inflates a page, adds
 * it to the container and returns the view itself as the page key. isViewFromObject compares that
 * key by identity, and destroyItem removes it. The page count comes from message, so every array
 * must have at least that many entries.
 */
package com.ralrerex.digiduka.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.ralrerex.digiduka.R;

public class WalkthroughAdapter extends PagerAdapter {

    Context ctx;
    LayoutInflater layoutInflater;
    /**
     * Parallel arrays: entry i of each array describes page i.
     */
    private int[] images = {
            R.drawable.ic_walkthrough_img_two,
            R.drawable.ic_walkthrough_img_three
    };
    private String[] headers = {
            "Instant Commissions",
            "Collect Payment"
    };
    private String[] subHeaders = {
            "",
            ""
    };
    private String[] message = {
            "When you process a bill\npayment (eg: pay a power\nbill), you receive an\ninstant commission",

            "We help you collect\npayments from your\ncustomers"
    };


    public WalkthroughAdapter(Context c) {
        this.ctx = c;
    }

    @Override
    public int getCount() {
        // Two messages give two pages; a shorter images, headers or subHeaders array would throw
        // in instantiateItem.
        return message.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key is the page view itself cast to LinearLayout, so the root of single_walk_view
        // has to be a LinearLayout for this cast and the one in destroyItem to succeed.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching and then added below, because a PagerAdapter has to add its
        // page to the container itself.
        View itemView = layoutInflater.inflate(R.layout.single_walk_view, container, false);

        ImageView imageView = itemView.findViewById(R.id.singleWalkImage);
        TextView titleTV = itemView.findViewById(R.id.singleWalkTitle);
        TextView subTitleTV = itemView.findViewById(R.id.singleWalkSubTitle);
        TextView descriptionTV = itemView.findViewById(R.id.singleWalkDescription);
        imageView.setImageResource(images[position]);
        titleTV.setText(headers[position]);
        descriptionTV.setText(message[position]);
        // An empty subheader hides the subtitle with GONE so it takes no space; both current
        // subheaders are empty, so neither page shows a subtitle.
        if (subHeaders[position].equalsIgnoreCase("")){
            subTitleTV.setVisibility(View.GONE );
        }else{
            subTitleTV.setVisibility(View.VISIBLE );
            subTitleTV.setText(subHeaders[position]);
        }
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);

    }
}
