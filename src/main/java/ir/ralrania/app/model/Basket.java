/*
 * Holds a shopping basket, whose line items are Comment objects, along with the chosen shipping,
 * payment and coupon, and can be passed between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor must handle the fields in the same order: items first, then shipping,
 * payment and coupon. Changing one without the other breaks reading.
 */
package ir.ralrania.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class Basket implements Parcelable ,Serializable {

    private ArticleItem shipping;
    private ResumeItem payment;
    private Entry coupon;

    /**
     * Null on a new Basket; writeTypedList then writes a null list, which createTypedArrayList
     * reads back as null.
     */
    private ArrayList<Comment> items;

    public Basket() {
    }

    public ArrayList<Comment> getItems() {
        return items;
    }


    public void setShipping(ArticleItem shipping) {
        this.shipping = shipping;
    }

    public void setCoupon(Entry coupon) {
        this.coupon = coupon;
    }

    public void setPayment(ResumeItem payment) {
        this.payment = payment;
    }

    public void setItems(ArrayList<Comment> items) {
        this.items = items;
    }

    public ArticleItem getShipping() {
        return shipping;
    }


    public ResumeItem getPayment() {
        return payment;
    }



    public Entry getCoupon() {
        return coupon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(items);
        dest.writeParcelable(shipping,flags);
        dest.writeParcelable(payment,flags);
        dest.writeParcelable(coupon,flags);

    }

    /**
     * Each nested object is read with its own class's loader, so the Parcel can instantiate that
     * type.
     */
    protected Basket(Parcel in) {
        items = in.createTypedArrayList(Comment.CREATOR);
        shipping = in.readParcelable(ArticleItem.class.getClassLoader());
        payment = in.readParcelable(ResumeItem.class.getClassLoader());
        coupon = in.readParcelable(Entry.class.getClassLoader());
    }

    public static final Parcelable.Creator<Basket> CREATOR = new Parcelable.Creator<Basket>() {
        @Override
        public Basket createFromParcel(Parcel in) {
            return new Basket(in);
        }

        @Override
        public Basket[] newArray(int size) {
            return new Basket[size];
        }
    };
}
