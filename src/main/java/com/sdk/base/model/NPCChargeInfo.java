/*
 * Holds a charge request's item name, unit price and default quantity. It sits on top of the role,
 * extension and description data kept by CallbackInfo, which the constructor passes to the
 * superclass before setting its own fields.
 */
package com.sdk.base.model;

public class NPCChargeInfo extends CallbackInfo
{
    private String itemName;//商品名
    private int unitPrice;//单价
    private int defaultCount;//默认数量

    public String toString()
    {
        // Puts its own fields ahead of the superclass text, so logs show both.
        return "mItemName='" + this.itemName + '\'' +
                ", mUnitPrice=" + this.unitPrice +
                ", mDefaultCount=" + this.defaultCount +
                ", " + super.toString();
    }

    public NPCChargeInfo(String itemName, int unitPrice, int count, NPCRoleInfo roleInfo, String extension, String description) {
        super(roleInfo, extension, description);
        setItemName(itemName);
        setUnitPrice(unitPrice);
        setDefaultCount(count);
    }

    public String getItemName() {
        return this.itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getUnitPrice() {
        return this.unitPrice;
    }

    public void setUnitPrice(int unitPrice) {
        this.unitPrice = unitPrice;
    }

    public int getDefaultCount() {
        return this.defaultCount;
    }

    public void setDefaultCount(int defaultCount) {
        this.defaultCount = defaultCount;
    }
}
