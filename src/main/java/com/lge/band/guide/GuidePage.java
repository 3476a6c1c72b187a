/*
 * Holds one guide page's number and the resource ids for its title, three images and description.
 * The short constructor sets the left and right images to -1, the marker the guide fragments use
 * for an absent image.
 */
package com.lge.band.guide;

public class GuidePage {

    int mPageId;
    int mTitleId;
    int mLeftImageId;
    int mCenterImageId;
    int mRightImageId;
    int mDescId;

    public GuidePage(int page, int titleId, int image, int desc) {

        this(page, titleId, -1, image, -1, desc);
    }

    public GuidePage(int page, int titleId, int leftImageId, int centerImageId, int rightImageId,
            int descId) {

        super();

        mPageId = page;

        mTitleId = titleId;

        mLeftImageId = leftImageId;
        mCenterImageId = centerImageId;
        mRightImageId = rightImageId;

        mDescId = descId;
    }

    public int getTitleId() {
        return mTitleId;
    }

    public int getCenterImageId() {
        return mCenterImageId;
    }

    public int getLeftImageId() {
        return mLeftImageId;
    }

    public int getRightImageId() {
        return mRightImageId;
    }

    public int getDescId() {
        return mDescId;
    }

    public int getPage() {
        return mPageId;
    }

}
