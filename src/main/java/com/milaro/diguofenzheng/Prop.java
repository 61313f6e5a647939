/*
 * Holds one purchase request: order id, amount and product name, all set by the constructor.
 */
package com.milaro.diguofenzheng;

public class Prop{
    String cpOrderId ="";
    public int moneyPay = 0;
    public String product = "";
       public Prop (String cporderid,int moneypay,String pro)
     {
         cpOrderId = cporderid;
         moneyPay = moneypay;
         product = pro;
     }
       
}
