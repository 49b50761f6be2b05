package com.bralevo.data.bean;

/**
 * The reply of need8/goldconvertbalance; nothing in this code reads it.
 */
public class GoldConvertBalanceBean {
}
