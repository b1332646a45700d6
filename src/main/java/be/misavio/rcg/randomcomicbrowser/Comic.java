/*
 * Holds a comic's ID, rank, and plus and minus ratings as plain mutable fields with getters and
 * setters.
 */
package be.misavio.rcg.randomcomicbrowser;

/**
 * Comic entity
 */
public class Comic {

    private String mId;
    private int mRank;
    private int mPlusRating;
    /**
     * The constructor does not set this, so it stays 0 until setMinRating is called.
     */
    private int mMinRating;

    public Comic(String id, int rank, int plusrating) {
        mId = id;
        mRank = rank;
        mPlusRating = plusrating;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public int getRank() {
        return mRank;
    }

    public void setRank(int rank) {
        mRank = rank;
    }

    public int getPlusRating() {
        return mPlusRating;
    }

    public void setPlusRating(int plusRating) {
        mPlusRating = plusRating;
    }

    public int getMinRating() {
        return mMinRating;
    }

    public void setMinRating(int minRating) {
        mMinRating = minRating;
    }
}
