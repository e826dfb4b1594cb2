/*
 * A phone-book entry whose identity is its phone number. equals and hashCode look only at
 * phoneNumber, so two entries with the same number count as duplicates in sets and maps. compareTo
 * orders by firstSpell for display.
 */
package com.dralevo.squaredance.paiwu.bean;

import android.graphics.Bitmap;

public class PhoneContact implements Comparable<PhoneContact> {

    public PhoneContact(){

    }
    public long contactsId;
    public String phoneNumber;
    public String displayName;
    public String firstSpell;
    public String fullSpell;
    public Bitmap photo;

    @Override
    public int compareTo(PhoneContact another) {
        // firstSpell must be non-null on this side, or a NullPointerException is thrown.
        return this.firstSpell.compareTo(another.firstSpell);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PhoneContact){
            PhoneContact other= (PhoneContact) o;
            // phoneNumber must be non-null here, while hashCode tolerates null by returning 0.
            return phoneNumber.equals(other.phoneNumber);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return phoneNumber != null ? phoneNumber.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "PhoneContact{" +
                "contactsId=" + contactsId +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", displayName='" + displayName + '\'' +
                ", firstSpell='" + firstSpell + '\'' +
                ", fullSpell='" + fullSpell + '\'' +
                ", photo=" + photo +
                '}';
    }
}
