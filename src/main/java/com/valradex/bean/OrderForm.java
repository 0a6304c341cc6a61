/*
 * Serializable record of one product order: customer, product, quantity, prices, hospital, payment
 * reference and a paid flag, each with a getter and setter. Counts and prices are kept as strings,
 * and nothing here computes total_price from product_price and product_cnt, so keeping them
 * consistent is up to whoever fills the form. It is not a RequestBean, so it carries no address or
 * switch type.
 */
package com.valradex.bean;

import java.io.Serializable;

public class OrderForm implements Serializable{
    private String    customer_name ;
    private String    product_name ;
    /**
     * A String, not a number, so it must be parsed before any arithmetic.
     */
    private String    product_cnt ;
    private String    product_id ;
    private String    mobile ;
    private String    product_price ;
    private String    total_price ;
    private String    hospital_name ;
    /**
     * String identifier for the hospital address, stored apart from hospital_name and not checked
     * against it.
     */
    private String    hospital_addr_id ;
    /**
     * Kept as text, with no date format enforced here.
     */
    private String    dateadd ;
    private String    remark ;
    private String    paymentid ;
    /**
     * Plain text, and no format is checked here.
     */
    private String    product_url ;
    /**
     * The only non-string field. It is 0 until setIs_pay runs, so an order read before that shows
     * 0.
     */
    private int       is_pay ;

    public String getHospital_addr_id() {
        return hospital_addr_id;
    }

    public void setHospital_addr_id(String hospital_addr_id) {
        this.hospital_addr_id = hospital_addr_id;
    }

    public int getIs_pay() {
        return is_pay;
    }

    public void setIs_pay(int is_pay) {
        this.is_pay = is_pay;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_cnt() {
        return product_cnt;
    }

    public void setProduct_cnt(String product_cnt) {
        this.product_cnt = product_cnt;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProduct_price() {
        return product_price;
    }

    public void setProduct_price(String product_price) {
        this.product_price = product_price;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public String getHospital_name() {
        return hospital_name;
    }

    public void setHospital_name(String hospital_name) {
        this.hospital_name = hospital_name;
    }

    public String getDateadd() {
        return dateadd;
    }

    public void setDateadd(String dateadd) {
        this.dateadd = dateadd;
    }

    public String getPaymentid() {
        return paymentid;
    }

    public void setPaymentid(String paymentid) {
        this.paymentid = paymentid;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getProduct_url() {
        return product_url;
    }

    public void setProduct_url(String product_url) {
        this.product_url = product_url;
    }
}
