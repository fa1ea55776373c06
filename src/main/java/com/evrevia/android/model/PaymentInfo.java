package com.evrevia.android.model;

/**
 * 支付方式。
 */
public class PaymentInfo {
}
