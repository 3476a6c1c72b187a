/*
 * Shows one guide page made of an optional title, a description and up to three images, all given
 * as resource ids, where -1 marks an absent title or image. The ids come from the constructors and
 * are written to and read back from the saved bundle. onCreateView inflates the layout, and
 * setupGuideImageView then shows or hides each image. The protected fields and setup methods are
 * open to subclasses, which can override single image steps.
 */
package com.lge.band.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.band.R;

public class GuideBasicFragment extends Fragment {
    protected TextView mTitieView;
    protected TextView mDescView;
    protected View mView;
    protected int mTitleId;
    protected ImageView mImageViewCenter;
    protected ImageView mImageViewLeft;
    protected ImageView mImageViewRight;
    protected int mLeftImageId;
    protected int mCenterImageId;
    protected int mRightImageId;
    protected int mDescId;

    private static final String TITLE_ID_KEY = "titleId";
    private static final String LEFT_IMAGE_ID_KEY = "leftImageId";
    private static final String CENTER_IMAGE_ID_KEY = "centerImageId";
    private static final String RIGHT_IMAGE_ID_KEY = "rightImageId";
    private static final String DESC_ID_KEY = "descId";
    protected View mImageViewSection;

    public GuideBasicFragment() {
    }

    /**
     * The three-argument form sets the left and right images to -1, so at most the center image
     * shows.
     */
    public GuideBasicFragment(int titleId, int centerImageId, int descId) {
        this(titleId, -1, centerImageId, -1, descId);
    }

    public GuideBasicFragment(int titleId, int leftImageId, int centerImageId, int rightImageId,
            int descId) {
        mTitleId = titleId;
        mLeftImageId  = leftImageId;
        mCenterImageId = centerImageId;
        mRightImageId = rightImageId;
        mDescId = descId;
        // Retaining keeps this instance and its ids across configuration changes; the bundle
        // covers re-creation through the empty constructor.
        setRetainInstance(true);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Bundle values, when present, replace the fields before any view uses them.
        if (savedInstanceState != null) {
            mTitleId = savedInstanceState.getInt(TITLE_ID_KEY);
            mLeftImageId = savedInstanceState.getInt(LEFT_IMAGE_ID_KEY);
            mCenterImageId = savedInstanceState.getInt(CENTER_IMAGE_ID_KEY);
            mRightImageId = savedInstanceState.getInt(RIGHT_IMAGE_ID_KEY);
            mDescId = savedInstanceState.getInt(DESC_ID_KEY);
        }

        mView = inflater.inflate(R.layout.guide_basic, container, false);
        mTitieView = (TextView)mView.findViewById(R.id.guide_basic_title);
        // A title id of -1 makes the title INVISIBLE, so it keeps its space, whereas absent images
        // are set GONE.
        if (mTitleId == -1) {
            mTitieView.setVisibility(View.INVISIBLE);
        } else {
            mTitieView.setText(mTitleId);
        }

        mDescView = (TextView)mView.findViewById(R.id.guide_basic_description);
        // The description id is used as given, with no -1 case.
        mDescView.setText(mDescId);

        mImageViewSection =  mView.findViewById(R.id.guide_basic_image);

        setupGuideImageView();
        return mView;
    }

    protected void setupGuideImageView() {
        // If all three ids are -1, the whole image section is hidden; otherwise each image is
        // shown or hidden on its own, so (-1, id, -1) shows only the center image.
        if (mLeftImageId == -1 && mCenterImageId == -1 && mRightImageId == -1) {
            mImageViewSection.setVisibility(View.GONE);
        } else {
            mImageViewSection.setVisibility(View.VISIBLE);

            setupLeftImage();
            setupCenterImage();
            setupRightImage();
        }
    }

    /**
     * Looks the view up from mView, so it must run after onCreateView has inflated the layout; the
     * same holds for the left and center setups.
     */
    protected void setupRightImage() {
        mImageViewRight = (ImageView)mView.findViewById(R.id.guide_basic_image_right);
        if (mRightImageId == -1) {
            mImageViewRight.setVisibility(View.GONE);
        } else {
            mImageViewRight.setVisibility(View.VISIBLE);
            mImageViewRight.setImageResource(mRightImageId);
        }
    }

    protected void setupLeftImage() {
        mImageViewLeft = (ImageView)mView.findViewById(R.id.guide_basic_image_left);
        if (mLeftImageId == -1) {
            mImageViewLeft.setVisibility(View.GONE);
        } else {
            mImageViewLeft.setVisibility(View.VISIBLE);
            mImageViewLeft.setImageResource(mLeftImageId);
        }
    }

    protected void setupCenterImage() {
        mImageViewCenter = (ImageView)mView.findViewById(R.id.guide_basic_image_center);
        if (mCenterImageId == -1) {
            mImageViewCenter.setVisibility(View.GONE);
        } else {
            mImageViewCenter.setVisibility(View.VISIBLE);
            mImageViewCenter.setImageResource(mCenterImageId);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreateView; the write order does not
        // matter.
        outState.putInt(TITLE_ID_KEY, mTitleId);
        outState.putInt(CENTER_IMAGE_ID_KEY, mCenterImageId);
        outState.putInt(LEFT_IMAGE_ID_KEY, mLeftImageId);
        outState.putInt(RIGHT_IMAGE_ID_KEY, mRightImageId);
        outState.putInt(DESC_ID_KEY, mDescId);
    }
}
