package com.bralevo.data.bean;

/**
 * The reply of share/init; nothing in this code reads it.
 */
public class FxData {
}
