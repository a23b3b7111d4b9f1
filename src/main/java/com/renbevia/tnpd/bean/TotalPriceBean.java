/*
 * Carries a flat record of three ints, two longs and twelve doubles and passes it between
 * components as a Parcelable. Nothing in the class works out totalPrice, allmoney or any other
 * value from the rest; each field holds exactly what a setter or the parcel supplied. The only
 * rule the code keeps is that writeToParcel and the Parcel constructor go through all seventeen
 * fields in the same order, each with the same primitive width.
 */
package com.renbevia.tnpd.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TotalPriceBean implements Parcelable{

    /**
     * All fields start at 0 until a setter or the Parcel constructor assigns them.
     */
    private int distance;
    private int ordertype;
    private long lastestTimeM;
    private long lastestTime;
    /**
     * The amounts are doubles, so sums can carry binary rounding; for example 0.1 + 0.2 gives
     * 0.30000000000000004. Round before displaying or comparing them.
     */
    private double serviceFee;
    private double priceTianqi;
    private double moneyGive;
    private double fristOrder;
    private double moneyPay;
    private double buymeService;
    private double allmoney;
    /**
     * isBook is an int flag rather than a boolean, and it is parceled with writeInt in the middle
     * of the doubles.
     */
    private int isBook;
    private double tagsaddprice;
    private double rateDiscount;
    private double freight;
    private double discountExpense;
    /**
     * totalPrice is stored as given, not derived from the amounts above it.
     */
    private double totalPrice;

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public double getDiscountExpense() {
        return discountExpense;
    }

    public void setDiscountExpense(double discountExpense) {
        this.discountExpense = discountExpense;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getOrdertype() {
        return ordertype;
    }

    public void setOrdertype(int ordertype) {
        this.ordertype = ordertype;
    }

    public long getLastestTimeM() {
        return lastestTimeM;
    }

    public void setLastestTimeM(long lastestTimeM) {
        this.lastestTimeM = lastestTimeM;
    }

    public long getLastestTime() {
        return lastestTime;
    }

    public void setLastestTime(long lastestTime) {
        this.lastestTime = lastestTime;
    }

    public double getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(double serviceFee) {
        this.serviceFee = serviceFee;
    }

    public double getPriceTianqi() {
        return priceTianqi;
    }

    public void setPriceTianqi(double priceTianqi) {
        this.priceTianqi = priceTianqi;
    }

    public double getMoneyGive() {
        return moneyGive;
    }

    public void setMoneyGive(double moneyGive) {
        this.moneyGive = moneyGive;
    }

    public double getFristOrder() {
        return fristOrder;
    }

    public void setFristOrder(double fristOrder) {
        this.fristOrder = fristOrder;
    }

    public double getMoneyPay() {
        return moneyPay;
    }

    public void setMoneyPay(double moneyPay) {
        this.moneyPay = moneyPay;
    }

    public double getBuymeService() {
        return buymeService;
    }

    public void setBuymeService(double buymeService) {
        this.buymeService = buymeService;
    }

    public double getAllmoney() {
        return allmoney;
    }

    public void setAllmoney(double allmoney) {
        this.allmoney = allmoney;
    }

    public int getIsBook() {
        return isBook;
    }

    public void setIsBook(int isBook) {
        this.isBook = isBook;
    }

    public double getTagsaddprice() {
        return tagsaddprice;
    }

    public void setTagsaddprice(double tagsaddprice) {
        this.tagsaddprice = tagsaddprice;
    }

    public double getRateDiscount() {
        return rateDiscount;
    }

    public void setRateDiscount(double rateDiscount) {
        this.rateDiscount = rateDiscount;
    }

    public double getFreight() {
        return freight;
    }

    public void setFreight(double freight) {
        this.freight = freight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write sequence is: ints distance and ordertype; longs lastestTimeM and lastestTime;
        // seven doubles serviceFee through allmoney; int isBook; five doubles tagsaddprice through
        // totalPrice. If one side reads a different width than the other side wrote, the values
        // come out wrong with no error.
        dest.writeInt(this.distance);
        dest.writeInt(this.ordertype);
        dest.writeLong(this.lastestTimeM);
        dest.writeLong(this.lastestTime);
        dest.writeDouble(this.serviceFee);
        dest.writeDouble(this.priceTianqi);
        dest.writeDouble(this.moneyGive);
        dest.writeDouble(this.fristOrder);
        dest.writeDouble(this.moneyPay);
        dest.writeDouble(this.buymeService);
        dest.writeDouble(this.allmoney);
        dest.writeInt(this.isBook);
        dest.writeDouble(this.tagsaddprice);
        dest.writeDouble(this.rateDiscount);
        dest.writeDouble(this.freight);
        dest.writeDouble(this.discountExpense);
        dest.writeDouble(this.totalPrice);
    }

    /**
     * Every field keeps its zero default until it is set.
     */
    public TotalPriceBean() {
    }

    /**
     * Mirrors writeToParcel field for field; keep the two lists of calls aligned whenever a field
     * is added or moved.
     */
    protected TotalPriceBean(Parcel in) {
        this.distance = in.readInt();
        this.ordertype = in.readInt();
        this.lastestTimeM = in.readLong();
        this.lastestTime = in.readLong();
        this.serviceFee = in.readDouble();
        this.priceTianqi = in.readDouble();
        this.moneyGive = in.readDouble();
        this.fristOrder = in.readDouble();
        this.moneyPay = in.readDouble();
        this.buymeService = in.readDouble();
        this.allmoney = in.readDouble();
        this.isBook = in.readInt();
        this.tagsaddprice = in.readDouble();
        this.rateDiscount = in.readDouble();
        this.freight = in.readDouble();
        this.discountExpense = in.readDouble();
        this.totalPrice = in.readDouble();
    }

    public static final Parcelable.Creator<TotalPriceBean> CREATOR = new Parcelable.Creator<TotalPriceBean>() {
        @Override
        public TotalPriceBean createFromParcel(Parcel source) {
            return new TotalPriceBean(source);
        }

        @Override
        public TotalPriceBean[] newArray(int size) {
            return new TotalPriceBean[size];
        }
    };
}
