/*
 * Carries one payment through the SDK. fromJson fills the product, price, server, role and wallet
 * fields from the page's pay JSON, and setters add the user, order, channel, game and pay-way
 * values later. Every field starts as an empty string, so anything neither read nor set stays
 * empty rather than null. WWTHttpUtil.getOrder reads the role, server, product, price, channel and
 * pay-way values to request an order.
 */
package com.quasarel.proxy.framework.bean;

import org.json.JSONObject;

/**
 * One payment: what the page asked for, and what the order and the SDK add to it.
 */
public class WDPayParam {
    private String uid = "";
    private String orderID = "";
    private String serverId = "";
    private String roleId = "";
    private String productId = "";
    private String productName = "";
    private String price = "";
    private String applePrdId = "";
    private String payChannel = "";
    private String payWalletName = "";
    private String gameId = "";
    private String gameKey = "";
    private String orientation = "";
    private String payWay = "";

    /**
     * Reads the page's pay JSON.
     */
    public static WDPayParam fromJson(JSONObject json) {
        WDPayParam param = new WDPayParam();
        // optString gives an empty string for a missing key and the text form of a non-string
        // value, so {"price": 0.99} yields "0.99".
        param.productId = json.optString("product_id");
        param.productName = json.optString("product_name");
        param.price = json.optString("price");
        param.serverId = json.optString("server_id");
        param.roleId = json.optString("role_id");
        // The page's keys differ from the field names: apple_product_id fills applePrdId and
        // wallet_name fills payWalletName.
        param.applePrdId = json.optString("apple_product_id");
        param.payWalletName = json.optString("wallet_name");
        return param;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getPrice() {
        return price;
    }

    public String getApplePrdId() {
        return applePrdId;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public String getPayWalletName() {
        return payWalletName;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameKey() {
        return gameKey;
    }

    public void setGameKey(String gameKey) {
        this.gameKey = gameKey;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    @Override
    public String toString() {
        // Prints seven fields; the product name, Apple product id, channel, wallet, game id, game
        // key and pay way are left out.
        return "WDPayParam{uid=" + uid + ", orderID=" + orderID + ", productId=" + productId + ", serverId=" + serverId
                + ", roleId=" + roleId + ", price=" + price + ", orientation=" + orientation + "}";
    }
}
