/*
 * Holds one relationship choice: a numeric id, a string resource id for its label and a code
 * string, all set once in the constructor.
 */
package com.lge.band.relation;

public class RelationShip {
    int mId;
    int mStrId;
    String mCode;
    
	public RelationShip(int id, int strId, String code) {
        mId = id;
        mStrId = strId;
        mCode = code;
    }

    public int getId() {
        return mId;
    }

    public int getStrId() {
        return mStrId;
    }

    public String getRelationCode() {
        return mCode;
    }
}
