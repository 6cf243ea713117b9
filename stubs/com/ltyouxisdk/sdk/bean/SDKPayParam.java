/* Stand-in for the platform SDK's pay parameters. */
package com.ltyouxisdk.sdk.bean;

public class SDKPayParam {
    private String cp_order_id;
    private String amount;
    private String goods_id;
    private String goods_desc;
    private String ext;

    public void setCp_order_id(String cp_order_id) {
        this.cp_order_id = cp_order_id;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public void setGoods_desc(String goods_desc) {
        this.goods_desc = goods_desc;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
