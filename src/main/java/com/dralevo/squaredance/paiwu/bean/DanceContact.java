/*
 * Merges a phone-book entry with optional app-account data such as userid, avatar and
 * group_status, and orders contacts for display. compareTo puts entries that have a userid ahead
 * of those without one, and sorts by firstSpell within each group.
 */
package com.dralevo.squaredance.paiwu.bean;

import android.graphics.Bitmap;
import android.text.TextUtils;

public class DanceContact implements Comparable<DanceContact> {

    public String userid;
    public String nickname;
    public String phoneNumber;
    public String displayName;
    public String firstSpell;
    public String fullSpell;
    public String avatar;
    public Bitmap photo;
    public int group_status;
    public long contactsId;

    @Override
    public int compareTo(DanceContact another) {
        // When both sides are in the same group, the order comes from firstSpell, which must be
        // non-null on this object or a NullPointerException is thrown.
        if (TextUtils.isEmpty(userid) && TextUtils.isEmpty(another.userid)){
            return firstSpell.compareTo(another.firstSpell);
        }
        if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(another.userid)){
            return firstSpell.compareTo(another.firstSpell);
        }
        // In mixed groups the entry that holds a userid sorts first; for example, userid "12"
        // against an empty one gives -1.
        if (!TextUtils.isEmpty(userid))return -1;
        if (!TextUtils.isEmpty(another.userid))return 1;
        return 0;
    }

    @Override
    public String toString() {
        // Leaves out photo and contactsId.
        return "DanceContact{" +
                ", userid='" + userid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", displayName='" + displayName + '\'' +
                ", firstSpell='" + firstSpell + '\'' +
                ", fullSpell='" + fullSpell + '\'' +
                ", avatar=" + avatar +
                ", group_status=" + group_status +
                '}';
    }

}
