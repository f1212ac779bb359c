/*
 * Shows one image in a fragment, from a drawable resource or from a URL loaded through JVolley,
 * with an optional click listener set by the constructor.
 */
package com.jaldaren.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.JVolley;
import com.jaldaren.R;

@SuppressLint("ValidFragment")
public class FragmentImage extends FragmentBase {
    @SuppressLint("ValidFragment")
    public FragmentImage(int imageRes, View.OnClickListener onClickListener) {
        this.imageRes = imageRes;
        this.onClickListener = onClickListener;
    }

    public FragmentImage() {
    }

    public FragmentImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public FragmentImage(String imageUrl, View.OnClickListener onClickListener) {
        this.imageUrl = imageUrl;
        this.onClickListener = onClickListener;
    }

    private ImageView imageView;
    private int imageRes = 0;
    private String imageUrl = "";
    private View.OnClickListener onClickListener;

    @Override
    public void initView() {
        setContentView(R.layout.fragment_image);
        imageView = (ImageView) contentView.findViewById(R.id.imageview_fragment);
        // The image takes taps only when a listener was given. Otherwise it stays a plain view.
        if (onClickListener != null) {
            imageView.setClickable(true);
            imageView.setOnClickListener(onClickListener);
        }
        // A non-zero resource id takes precedence. When imageRes is 0, as it is after any of the
        // String or no-argument constructors, imageUrl is loaded instead.
        if (imageRes != 0) {
            imageView.setImageResource(imageRes);
        } else {
            JVolley.getInstance(getActivity()).LoadImage(imageUrl, imageView, 0, 0);
        }
    }

}
