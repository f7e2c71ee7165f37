/*
 * Each setter just stores its argument in the matching public field for later reading.
 */
package com.fenrotec.entity;

/**
 * Stand-in for the sign-in/billing SDK's order: it keeps what the game sets.
 */
public class QGOrderInfo {
    public String amount;
    public int count;
    public String productOrderId;
    public String payParam;
    public String orderSubject;
    public String extrasParams;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setProductOrderId(String productOrderId) {
        this.productOrderId = productOrderId;
    }

    public void setPayParam(String payParam) {
        this.payParam = payParam;
    }

    public void setOrderSubject(String orderSubject) {
        this.orderSubject = orderSubject;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }
}
