package com.qualetra.ihaoxue.model;

/**
 * One of the user's favourite classes, as MainDbHelper.getShopCartList gives it.
 */
public class ShopClassListItemDetail {
}
